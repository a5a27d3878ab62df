package cmn.l6java.core;

/**
 * Something that shows a one-line status message, e.g. a progress dialog.
 */
public interface IL6MessageDisplayer {

    /**
     * The interface sets no rule for a null msg.
     */
    public void SetMessage(String msg);

}
