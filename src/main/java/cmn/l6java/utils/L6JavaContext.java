package cmn.l6java.utils;

/**
 * Tells in which context the VM runs: 0 = a plain VM (the app may exit it), 2 = inside the
 * embedded launcher. A launcher declares its context with the system property
 * "l6java.context"; without it the context is 0.
 */
public final class L6JavaContext {

    private L6JavaContext() {}

    /**
     * Read on every call. A value that is not an integer also gives 0.
     */
    public static int GetContext() { return Integer.getInteger("l6java.context", 0); }

}
