/*
 * Stand-in for the Xamarin.Android runtime's Runtime.register, which binds a Java peer class to its
 * managed type and binds the peer's native methods to managed handlers. Here each registration is
 * recorded, and, as the JNI registration of natives would, each listed method must be a native method
 * the class declares with that name and JNI signature.
 */
package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Runtime {

    /**
     * One method of a registration: "name:JNI signature:handler".
     */
    public static final class RegisteredMethod {
        public final String name;
        public final String signature;
        public final String handler;

        RegisteredMethod(String name, String signature, String handler) {
            this.name = name;
            this.signature = signature;
            this.handler = handler;
        }
    }

    public static final class Registration {
        public final String managedType;
        public final Class<?> javaClass;
        public final List<RegisteredMethod> methods;

        Registration(String managedType, Class<?> javaClass, List<RegisteredMethod> methods) {
            this.managedType = managedType;
            this.javaClass = javaClass;
            this.methods = methods;
        }
    }

    private static final List<Registration> registrations = new ArrayList<>();

    private Runtime() {
    }

    /**
     * Unlike the Xamarin.Android runtime, which binds each listed native method to its managed
     * handler, this stub only checks and records the entries, so calling a registered native
     * method afterwards still finds no implementation and the JVM throws UnsatisfiedLinkError.
     */
    public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
        List<RegisteredMethod> parsed = new ArrayList<>();
        for (String entry : methods.split("\n")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(":", 3);
            RegisteredMethod method = new RegisteredMethod(parts[0], parts[1], parts[2]);
            if (!declaresNative(javaClass, method)) {
                throw new NoSuchMethodError(javaClass.getName() + "." + method.name + method.signature);
            }
            parsed.add(method);
        }
        registrations.add(new Registration(managedType, javaClass, Collections.unmodifiableList(parsed)));
    }

    /**
     * The registrations so far, in order.
     */
    public static synchronized List<Registration> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private static boolean declaresNative(Class<?> javaClass, RegisteredMethod method) {
        for (Method declared : javaClass.getDeclaredMethods()) {
            if (Modifier.isNative(declared.getModifiers()) && declared.getName().equals(method.name)
                    && jniSignature(declared).equals(method.signature)) {
                return true;
            }
        }
        return false;
    }

    private static String jniSignature(Method method) {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            signature.append(descriptor(parameter));
        }
        return signature.append(')').append(descriptor(method.getReturnType())).toString();
    }

    private static String descriptor(Class<?> type) {
        if (type.isArray()) {
            return type.getName().replace('.', '/');
        }
        if (!type.isPrimitive()) {
            return "L" + type.getName().replace('.', '/') + ";";
        }
        if (type == void.class) return "V";
        if (type == boolean.class) return "Z";
        if (type == byte.class) return "B";
        if (type == char.class) return "C";
        if (type == short.class) return "S";
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == float.class) return "F";
        return "D";
    }
}
