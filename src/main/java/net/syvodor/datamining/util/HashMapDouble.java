package net.syvodor.datamining.util;

import java.io.Serializable;

/**
 * A simple copy of Java's HashMap,
 * with all Object values replaced by double primitives.
 * Use this data structure if you have a very large
 * number of double values (hundreds of millions and more)
 * and waste too much space through boxed values.
 */
public class HashMapDouble<K> implements Serializable {

	/**
	 * The length is always a power of two, and indexFor relies on this for masking.
	 */
	Entry<K>[] table;

	/**
	 * get returns this for absent keys and put returns it for new keys. So get cannot tell an
	 * absent key from one stored with this value; use containsKey for that.
	 */
	double defaultValue;

	int size;

	/**
	 * The entry count at which the table doubles, capacity * loadFactor. For example, 16 * 0.75 =
	 * 12.
	 */
	int threshold;
	final float loadFactor;

	/**
	 * Incremented only when an entry is added; replacing a value leaves it unchanged.
	 */
	int modCount;

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and load factor.
	 * 
	 * @param initialCapacity
	 *            the initial capacity
	 * @param loadFactor
	 *            the load factor
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative or the load factor is
	 *             nonpositive
	 */
	@SuppressWarnings("unchecked")
	public HashMapDouble(int initialCapacity, float loadFactor,
			double defaultValue) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal initial capacity: "
					+ initialCapacity);
		if (initialCapacity > MAXIMUM_CAPACITY)
			initialCapacity = MAXIMUM_CAPACITY;
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			throw new IllegalArgumentException("Illegal load factor: "
					+ loadFactor);

		// Find a power of 2 >= initialCapacity
		int capacity = 1;
		// Rounds up, so initialCapacity 100 gives 128 and 0 gives 1.
		while (capacity < initialCapacity)
			capacity <<= 1;

		this.loadFactor = loadFactor;
		threshold = (int) (capacity * loadFactor);
		table = new Entry[capacity];
		this.defaultValue = defaultValue;
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and the default load factor (0.75).
	 * 
	 * @param initialCapacity
	 *            the initial capacity.
	 * @throws IllegalArgumentException
	 *             if the initial capacity is negative.
	 */
	public HashMapDouble(int initialCapacity, double defaultValue) {
		this(initialCapacity, DEFAULT_LOAD_FACTOR, defaultValue);
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the default initial capacity
	 * (16), the default load factor (0.75) and a default value of 0.
	 */
	public HashMapDouble() {
		this(DEFAULT_INITIAL_CAPACITY,
				DEFAULT_LOAD_FACTOR, 0d);
	}

	/**
	 * Returns the number of key-value mappings in this map.
	 * 
	 * @return the number of key-value mappings in this map
	 */
	public int size() {
		return size;
	}

	/**
	 * Returns the defaultValue used by get for keys that are not
	 * associated with any value.
	 * 
	 * @return the default value
	 */
	public double defaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the value to which the specified key is mapped, or
	 * {@code defaultValue} if this map contains no mapping for the key.
	 * 
	 * <p>
	 * More formally, if this map contains a mapping from a key {@code k} to
	 * a value {@code v} such that {@code (key==null ? k==null :
	 * key.equals(k))}, then this method returns {@code v}; otherwise it returns
	 * {@code defaultValue}. (There can be at most one such mapping.)
	 * 
	 * @see #put(Object, double)
	 */
	public double get(K key) {
		if (key == null) {
			return getForNullKey();
		}
		final int hash = hash(key.hashCode());
		for (Entry<K> e = table[indexFor(hash,
				table.length)]; e != null; e = e.next) {
			Object k;
			// The cached hash is compared first, so equals runs only on likely matches.
			if (e.hash == hash
					&& ((k = e.key) == key || key.equals(k)))
				return e.value;
		}
		return defaultValue;

	}

	/**
	 * Offloaded version of get() to look up null keys. Null keys map to index 0.
	 * This null case is split out into separate methods for the sake of
	 * performance in the two most commonly used operations (get and put), but
	 * incorporated with conditionals in others.
	 */
	private double getForNullKey() {
		for (Entry<K> e = table[0]; e != null; e = e.next) {
			if (e.key == null)
				return e.value;
		}
		return defaultValue;
	}

	/**
	 * Returns <tt>true</tt> if this map contains a mapping for the specified
	 * key.
	 * 
	 * @param key
	 *            The key whose presence in this map is to be tested
	 * @return <tt>true</tt> if this map contains a mapping for the specified
	 *         key.
	 */
	public boolean containsKey(K key) {
		return getEntry(key) != null;
	}

	/**
	 * Returns the entry associated with the specified key in the HashMap. Returns
	 * null if the HashMap contains no mapping for the key.
	 */
	final Entry<K> getEntry(K key) {
		// A null key uses hash 0 and bucket 0, matching where putForNullKey stores it.
		final int hash = key == null ? 0 : hash(key.hashCode());
		for (Entry<K> e = table[indexFor(hash,
				table.length)]; e != null; e = e.next) {
			Object k;
			if (e.hash == hash
					&& ((k = e.key) == key || (key != null && key.equals(k))))
				return e;
		}
		return null;
	}

	/**
	 * Associates the specified value with the specified key in this map. If
	 * the map previously contained a mapping for the key, the old value is
	 * replaced. If not, {@code defaultValue} is returned.
	 * 
	 * @param key
	 *            key with which the specified value is to be associated
	 * @param value
	 *            value to be associated with the specified key
	 * 
	 * @return the previous value associated with {@code key}, or
	 *         {@code defaultValue} if there was no mapping for {@code key}.
	 */
	public double put(K key, double value) {
		if (key == null) {
			return putForNullKey(value);
		}
		final int hash = hash(key.hashCode());
		final int i = indexFor(hash, table.length);
		for (Entry<K> e = table[i]; e != null; e = e.next) {
			Object k;
			if (e.hash == hash
					&& ((k = e.key) == key || key.equals(k))) {
				final double oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}

		// Reached only for a new key; an existing key returns above with its old value.
		++modCount;
		addEntry(hash, key, value, i);
		return defaultValue;

	}

	/**
	 * Offloaded version of put for null keys
	 */
	private double putForNullKey(double value) {
		for (Entry<K> e = table[0]; e != null; e = e.next) {
			if (e.key == null) {
				final double oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}
		++modCount;
		addEntry(0, null, value, 0);
		return defaultValue;
	}

	/**
	 * Rehashes the contents of this map into a new array with a larger capacity.
	 * This method is called automatically when the number of keys in this map
	 * reaches its threshold.
	 * 
	 * If current capacity is MAXIMUM_CAPACITY, this method does not resize the
	 * map, but sets threshold to Integer.MAX_VALUE. This has the effect of
	 * preventing future calls.
	 * 
	 * @param newCapacity
	 *            the new capacity, MUST be a power of two; must be greater than
	 *            current capacity unless current capacity is MAXIMUM_CAPACITY (in
	 *            which case value is irrelevant).
	 */
	void resize(int newCapacity) {
		final Entry<K>[] oldTable = table;
		final int oldCapacity = oldTable.length;
		// At maximum capacity the table stays as it is and the threshold becomes
		// Integer.MAX_VALUE, so addEntry never calls resize again.
		if (oldCapacity == MAXIMUM_CAPACITY) {
			threshold = Integer.MAX_VALUE;
			return;
		}

		@SuppressWarnings("unchecked")
		final Entry<K>[] newTable = new Entry[newCapacity];
		transfer(newTable);
		table = newTable;
		threshold = (int) (newCapacity * loadFactor);
	}

	/**
	 * Transfers all entries from current table to newTable.
	 */
	void transfer(Entry<K>[] newTable) {
		final Entry<K>[] src = table;
		final int newCapacity = newTable.length;
		// Entries are relinked, not copied, and each chain ends up in reverse order in its new
		// bucket. Clearing src[j] drops the old table's references.
		for (int j = 0; j < src.length; j++) {
			Entry<K> e = src[j];
			if (e != null) {
				src[j] = null;
				do {
					final Entry<K> next = e.next;
					final int i = indexFor(e.hash, newCapacity);
					e.next = newTable[i];
					newTable[i] = e;
					e = next;
				} while (e != null);
			}
		}
	}

	/**
	 * Adds a new entry with the specified key, value and hash code to the
	 * specified bucket. It is the responsibility of this method to resize the
	 * table if appropriate.
	 */
	void addEntry(int hash, K key, double value, int bucketIndex) {
		// New entries go to the head of the bucket's chain.
		final Entry<K> e = table[bucketIndex];
		table[bucketIndex] = new Entry<K>(hash, key, value,
				e);
		// The post-increment compares the size from before this insertion. With threshold 12, the
		// 13th entry doubles the table from 16 to 32.
		if (size++ >= threshold)
			resize(2 * table.length);
	}

	/**
	 * Applies a supplemental hash function to a given hashCode, which defends
	 * against poor quality hash functions. This is critical because HashMap uses
	 * power-of-two length hash tables, that otherwise encounter collisions for
	 * hashCodes that do not differ in lower bits.
	 */
	static int hash(int h) {
		// This function ensures that hashCodes that differ only by
		// constant multiples at each bit position have a bounded
		// number of collisions (approximately 8 at default load factor).
		h ^= h >>> 20 ^ h >>> 12;
		// Shifts bind tighter than ^, so this is h ^ (h >>> 7) ^ (h >>> 4). It folds high bits
		// into the low bits that indexFor keeps.
		return h ^ h >>> 7 ^ h >>> 4;
	}

	/**
	 * Returns index for hash code h.
	 */
	static int indexFor(int h, int length) {
		// Subtraction binds tighter than &, so this is h & (length - 1). That equals h mod length
		// only for power-of-two lengths; for example, 43 with length 16 gives 11.
		return h & length - 1;
	}

	/**
	 * The default initial capacity - MUST be a power of two.
	 */
	static final int DEFAULT_INITIAL_CAPACITY = 16;
	/**
	 * The maximum capacity, used if a higher value is implicitly specified by
	 * either of the constructors with arguments. MUST be a power of two <= 1<<30.
	 */
	static final int MAXIMUM_CAPACITY = 1 << 30;

	/**
	 * The load factor used when none specified in constructor.
	 */
	static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * A map entry: key, double value and the next entry of the same bucket.
	 */
	public static class Entry<K> implements Serializable {
		final K key;
		double value;
		Entry<K> next;
		final int hash;

		/**
		 * Creates new entry.
		 */
		Entry(int h, K k, double v, Entry<K> n) {
			value = v;
			next = n;
			key = k;
			hash = h;
		}

		public final K getKey() {
			return key;
		}

		public final double getValue() {
			return value;
		}

		public final boolean equals(Object o) {
			if (!(o instanceof Entry))
				return false;
			final Entry<K> e = (Entry<K>) o;
			final K k1 = getKey();
			final Object k2 = e.getKey();
			// Keys and values must both match. Values are compared with ==, so an entry holding
			// NaN never equals another.
			if (k1 == k2 || k1 != null && k1.equals(k2)) {
				final double v1 = getValue();
				final double v2 = e.getValue();
				if (v1 == v2)
					return true;
			}
			return false;
		}

		public final int hashCode() {
			final long bits = Double.doubleToLongBits(value);
			// + binds tighter than ^, so this is keyHash ^ (valueHash + 31).
			return (key == null ? 0 : key.hashCode())
					^ (int) (bits ^ bits >>> 32) + 31;
		}

		public final String toString() {
			return getKey() + "=" + getValue();
		}
	}
}
