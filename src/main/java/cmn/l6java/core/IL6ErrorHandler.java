package cmn.l6java.core;

/**
 * Receives the exceptions that a component cannot handle itself.
 */
public interface IL6ErrorHandler {

    /**
     * L6Dbg.ex passes null as source, and msg may be null.
     */
    public void HandleException(Object source, Throwable t, String msg);

}
