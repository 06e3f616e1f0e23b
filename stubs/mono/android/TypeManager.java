package mono.android;

/**
 * Stand-in for the Mono runtime's TypeManager, which is the host's and not part of this project.
 * Activate stands for creating the managed peer of a Java object; no managed code runs here, so it
 * only checks that the signature names one managed type per argument.
 */
public final class TypeManager {

    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] args) {
        final int types = signature.isEmpty() ? 0 : signature.split(":", -1).length;
        if (types != args.length)
            throw new IllegalArgumentException(typeName + ": signature \"" + signature + "\" names "
                    + types + " types for " + args.length + " arguments");
    }
}
