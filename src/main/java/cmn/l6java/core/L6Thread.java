package cmn.l6java.core;

/**
 * Thread with a cooperative stop request. Subclasses override Run(); by default Run() runs the
 * Runnable given to the constructor. Code running on the thread polls IsStopping() or
 * IsCurrentThreadStopping().
 */
public class L6Thread extends Thread {

    /** Log each thread start and end. */
    public static boolean PRINT_THREAD_STATES = false;
    /** Add id, priority and daemon state to those messages. */
    public static boolean PRINT_THREAD_STATES_DETAIL = false;

    private Runnable m_runnable = null;
    private volatile boolean m_stopping = false;

    public L6Thread() { super(); }

    public L6Thread(String name) { super(name); }

    public L6Thread(Runnable r, String name) {
        super(name);
        m_runnable = r;
    }

    /**
     * The thread body.
     */
    public void Run() {
        if (m_runnable != null)
            m_runnable.run();
    }

    /**
     * The end is logged in finally, so it is logged even when Run throws.
     */
    public void run() {
        PrintState("started");
        try {
            Run();
        } finally {
            PrintState("ended");
        }
    }

    public void Start() {
        // The flag is cleared so a Stop from before the start doesn't end the new run at once. A
        // second Start on the same object throws IllegalThreadStateException.
        m_stopping = false;
        start();
    }

    /**
     * Requests the stop and interrupts the thread. Does not wait.
     */
    public void Stop() {
        m_stopping = true;
        // The interrupt wakes a run blocked in sleep, wait or join, so it sees the flag without
        // waiting out the block.
        interrupt();
    }

    /**
     * Requests the stop, then waits up to timeout_ms for the thread to end.
     * 0 (or less) does not wait.
     */
    public void Stop(int timeout_ms) {
        Stop();
        // A thread joining itself would only sit out the whole timeout, so that case is skipped.
        if (timeout_ms > 0 && Thread.currentThread() != this) {
            try { join(timeout_ms); }
            catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    public boolean IsStopping() { return m_stopping; }

    /**
     * @return true if the calling thread is an L6Thread whose stop was requested
     */
    public static boolean IsCurrentThreadStopping() {
        Thread t = Thread.currentThread();
        return (t instanceof L6Thread) && ((L6Thread)t).IsStopping();
    }

    private void PrintState(String state) {
        if (!PRINT_THREAD_STATES) return;
        String s = "Thread '" + getName() + "' " + state;
        if (PRINT_THREAD_STATES_DETAIL)
            s += " (id " + getId() + ", priority " + getPriority() + (isDaemon() ? ", daemon" : "") + ")";
        L6Dbg.pl(s);
    }

}
