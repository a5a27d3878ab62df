package cmn.l6java.core;

/**
 * A boolean flag whose reads and writes are synchronized on the flag itself, so it can also
 * be used as a monitor.
 */
public class L6SyncFlag {

    private boolean m_state;

    public L6SyncFlag(boolean initial) { m_state = initial; }

    public synchronized boolean GetState() { return m_state; }

    /**
     * Sets the state and wakes any thread waiting on this flag.
     */
    public synchronized void SetState(boolean state) {
        m_state = state;
        // notifyAll rather than notify, so every waiting thread rechecks the state, not just one
        // of them.
        notifyAll();
    }

}
