/*
 * Stand-in for the Xamarin.Android runtime's TypeManager.Activate, which creates the managed object of
 * a Java peer made from Java, through the managed constructor the signature names. Here each
 * activation is recorded: the managed type, the signature, the peer and the constructor arguments.
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public final class TypeManager {

    public static final class Activation {
        public final String managedType;
        /**
         * The managed parameter types, ':'-separated, each assembly-qualified.
         */
        public final String signature;
        public final Object peer;
        public final Object[] arguments;

        Activation(String managedType, String signature, Object peer, Object[] arguments) {
            this.managedType = managedType;
            this.signature = signature;
            this.peer = peer;
            this.arguments = arguments;
        }
    }

    private static final List<Activation> activations = new ArrayList<>();

    private TypeManager() {
    }

    public static synchronized void Activate(String managedType, String signature, Object peer, Object[] arguments) {
        activations.add(new Activation(managedType, signature, peer, arguments.clone()));
    }

    /**
     * The activations of this peer, in order.
     */
    public static synchronized List<Activation> getActivations(Object peer) {
        List<Activation> result = new ArrayList<>();
        for (Activation activation : activations) {
            if (activation.peer == peer) {
                result.add(activation);
            }
        }
        return result;
    }
}
