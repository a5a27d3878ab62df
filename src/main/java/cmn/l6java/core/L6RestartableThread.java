package cmn.l6java.core;

/**
 * A thread that can be started again after it has stopped. Each Start() runs Run() on a new
 * Java thread.
 */
public abstract class L6RestartableThread {

    private String m_name;
    private volatile L6Thread m_thread = null;

    public L6RestartableThread(String name) { m_name = name; }

    /**
     * The body run on each start.
     */
    public abstract void Run();

    /**
     * Starts a new run, unless a run is still active.
     */
    public synchronized void Start() {
        // A run that is still alive is left alone, so two runs never overlap. A Java thread can be
        // started only once, so each new run gets a new L6Thread.
        if (IsActive()) return;
        m_thread = new L6Thread(m_name) {
            public void Run() {
                L6RestartableThread.this.Run();
            }
        };
        m_thread.Start();
    }

    /**
     * Requests the stop of the current run and interrupts it. When called from another thread,
     * waits until the run has ended.
     */
    public void Stop() {
        // The field is read once, so a Start on another thread that swaps it cannot change which
        // thread is stopped and joined.
        L6Thread t = m_thread;
        if (t == null) return;
        t.Stop();
        // A run that calls Stop on itself only sets the flag. Joining itself would never return.
        if (Thread.currentThread() != t) {
            try { t.join(); }
            catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /**
     * @return true while the current run has been asked to stop
     */
    public boolean IsStopping() {
        L6Thread t = m_thread;
        return t != null && t.IsStopping();
    }

    public boolean IsActive() {
        L6Thread t = m_thread;
        return t != null && t.isAlive();
    }

    public static void Sleep(int ms) throws InterruptedException { Thread.sleep(ms); }

}
