package cmn.l6java.core;

/**
 * A task run on a worker thread (Task, then Final) while a second thread monitors it (Monitor),
 * e.g. to show progress. The task thread is an L6Thread, so the task can poll
 * L6Thread.IsCurrentThreadStopping().
 */
public abstract class L6MonitoredTask {

    private String m_name;
    private int m_task_priority = Thread.NORM_PRIORITY;
    private int m_monitor_priority = Thread.NORM_PRIORITY;

    private final Object m_sync = new Object();
    private L6Thread m_task_thread = null;
    private L6Thread m_monitor_thread = null;
    /**
     * Volatile, because other threads read these without holding m_sync.
     */
    private volatile boolean m_task_active = false;
    private volatile boolean m_monitor_stopping = false;
    /**
     * m_done and m_wait_interrupted are only touched under m_sync.
     */
    private boolean m_done = false;
    private boolean m_wait_interrupted = false;

    public L6MonitoredTask(String name) { m_name = name; }

    //**************************************************************************
    // OVERRIDES
    //**************************************************************************

    /** The work; runs on the task thread. */
    public void Task() {}

    /** Runs on the monitor thread while the task is active. */
    public void Monitor() {}

    /** Runs on the task thread after Task has returned (or thrown). */
    public void Final() {}

    //**************************************************************************
    // CONTROL
    //**************************************************************************

    public void SetTaskPriority(int priority) { m_task_priority = priority; }

    public void SetMonitorPriority(int priority) { m_monitor_priority = priority; }

    /**
     * Starts the task and the monitor, and returns at once.
     */
    public void Start() {
        synchronized(m_sync) {
            // Reset on every Start, so the object can be run again with a fresh pair of threads.
            m_done = false;
            m_wait_interrupted = false;
            m_monitor_stopping = false;
            // Set before either thread starts, so a Monitor that polls IsTaskActive does not stop
            // before the task has begun.
            m_task_active = true;

            m_task_thread = new L6Thread(m_name + " (task)") {
                public void Run() {
                    try {
                        Task();
                    } catch(Throwable t) {
                        L6Dbg.ex(t);
                    } finally {
                        // Cleared before Final, so the monitor can see the task as ended while
                        // Final is still running.
                        m_task_active = false;
                        try {
                            // Final runs even when Task threw. Its own exception is reported
                            // separately.
                            Final();
                        } catch(Throwable t) {
                            L6Dbg.ex(t);
                        }
                        // m_done is set only after Final, so StartAndWait returns after both have
                        // run.
                        synchronized(m_sync) {
                            m_done = true;
                            m_sync.notifyAll();
                        }
                    }
                }
            };
            m_monitor_thread = new L6Thread(m_name + " (monitor)") {
                public void Run() {
                    try {
                        Monitor();
                    } catch(Throwable t) {
                        L6Dbg.ex(t);
                    }
                }
            };
            // Priorities are read here, so a change after Start applies only to the next run.
            m_task_thread.setPriority(m_task_priority);
            m_monitor_thread.setPriority(m_monitor_priority);

            m_monitor_thread.Start();
            m_task_thread.Start();
        }
    }

    /**
     * Starts the task and the monitor and blocks until Task and Final have run.
     * @return false if the wait was broken by InterruptWaitingThread() or by an interrupt of
     *         the waiting thread
     */
    public boolean StartAndWait() {
        // Start clears m_wait_interrupted, so an InterruptWaitingThread call made before this has
        // no effect.
        Start();
        synchronized(m_sync) {
            // A loop, because wait may wake spuriously.
            while (!m_done && !m_wait_interrupted) {
                try {
                    m_sync.wait();
                } catch(InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Restores the interrupt flag. The task keeps running.
                    return false;
                }
            }
            // False whenever InterruptWaitingThread was called, even if the task also finished.
            return m_done && !m_wait_interrupted;
        }
    }

    /**
     * Releases the thread blocked in StartAndWait, which then returns false.
     */
    public void InterruptWaitingThread() {
        synchronized(m_sync) {
            m_wait_interrupted = true;
            m_sync.notifyAll();
        }
    }

    /**
     * Asks the task and the monitor to stop, then waits until the task thread has ended (unless
     * called on the task thread itself).
     */
    public void Stop() {
        L6Thread task_thread;
        synchronized(m_sync) {
            // The monitor has to poll IsMonitorStopping itself. The monitor thread is never
            // joined.
            m_monitor_stopping = true;
            task_thread = m_task_thread;
        }
        // A task that was never started has nothing to stop.
        if (task_thread == null) return;

        task_thread.Stop();
        // Joining its own thread would block forever.
        if (Thread.currentThread() != task_thread) {
            // The task thread also runs Final, so this waits for Final too.
            try { task_thread.join(); }
            catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    public boolean IsTaskActive() { return m_task_active; }

    public boolean IsMonitorStopping() { return m_monitor_stopping; }

}
