/*
 * Couples two values in final fields, built through of. compareTo casts both elements to
 * Comparable unchecked, so a pair with a non-Comparable element throws ClassCastException only
 * once compared. equals and hashCode use Guava's null-tolerant Objects helpers.
 */
package net.syvodor.datamining.util;

import com.google.common.base.Objects;

/**
 * An immutable pair, ordered by its first element, then by its second. Both elements must be
 * Comparable for ordering.
 */
public final class Pair<A, B> implements Comparable<Pair<A, B>> {

    public final A fst;
    public final B snd;

    private Pair(A fst, B snd) {
        this.fst = fst;
        this.snd = snd;
    }

    public static <A, B> Pair<A, B> of(A fst, B snd) {
        return new Pair<A, B>(fst, snd);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Pair<A, B> other) {
        final int res = ((Comparable<A>) fst).compareTo(other.fst);
        // The firsts decide unless they tie: (1, "b") against (1, "a") ties at 0, so the seconds
        // decide and the result is positive.
        return res != 0 ? res : ((Comparable<B>) snd).compareTo(other.snd);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null; the type arguments are not compared, only the element
        // values.
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equal(fst, other.fst) && Objects.equal(snd, other.snd);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fst, snd);
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + ")";
    }
}
