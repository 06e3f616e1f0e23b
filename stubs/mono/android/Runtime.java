package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the Mono runtime's Runtime, which is the host's and not part of this project. Like
 * the real binding, register resolves each "name:JNI signature:handler" line to a native method
 * declared on the peer class; it binds nothing, as no managed code runs here, so calling one of
 * those natives still throws UnsatisfiedLinkError.
 */
public final class Runtime {

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaClass, String methods) {
        for (String line : methods.split("\n")) {
            if (line.isEmpty())
                continue;
            final String[] parts = line.split(":");
            if (parts.length != 3 || findNative(javaClass, parts[0], parts[1]) == null)
                throw new NoSuchMethodError(managedType + ": no native method for " + line);
        }
    }

    private static Method findNative(Class<?> javaClass, String name, String signature) {
        for (Method method : javaClass.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers()) && method.getName().equals(name)
                    && descriptor(method).equals(signature))
                return method;
        }
        return null;
    }

    private static String descriptor(Method method) {
        final StringBuilder sb = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes())
            sb.append(descriptor(type));
        return sb.append(')').append(descriptor(method.getReturnType())).toString();
    }

    private static String descriptor(Class<?> type) {
        if (type.isArray())
            return type.getName().replace('.', '/');
        if (!type.isPrimitive())
            return "L" + type.getName().replace('.', '/') + ";";
        if (type == void.class)
            return "V";
        if (type == boolean.class)
            return "Z";
        if (type == long.class)
            return "J";
        return String.valueOf(Character.toUpperCase(type.getName().charAt(0)));
    }
}
