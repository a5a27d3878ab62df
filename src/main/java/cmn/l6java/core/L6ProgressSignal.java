package cmn.l6java.core;

/**
 * Progress counter shared between a worker and the threads that display its progress.
 * Every change (Increment, SetMessage, End, ...) wakes the threads blocked in Wait().
 */
public class L6ProgressSignal {

    /** Wait() never blocks longer than this, so a monitor loop always gets to re-check its state. */
    private static final int WAIT_SAFETY_TIMEOUT_MS = 500;

    private int     m_value = 0;
    private int     m_max_progress;
    private String  m_message = null;
    private boolean m_indeterminate = false;
    private boolean m_ended = false;
    /**
     * Counts changes. Wait compares this counter rather than the values, so any change wakes
     * waiters, even one that stores the same value.
     */
    private long    m_changes = 0;

    public L6ProgressSignal(int max_progress) { m_max_progress = max_progress; }

    //**************************************************************************
    // CHANGES
    //**************************************************************************

    public synchronized void SetMaxProgress(int max_progress) {
        m_max_progress = max_progress;
        Changed();
    }

    public void Increment() { Increment(1); }

    /**
     * n may be negative. The value is not clamped here, only in GetNormalizedProgress.
     */
    public synchronized void Increment(int n) {
        m_value += n;
        Changed();
    }

    public synchronized void SetMessage(String msg) {
        m_message = msg;
        Changed();
    }

    public synchronized void SetIndeterminate(boolean indeterminate) {
        m_indeterminate = indeterminate;
        Changed();
    }

    /**
     * Marks the work as complete. From now on Wait() returns at once.
     */
    public synchronized void End() {
        // Never reset, so every later Wait returns at once.
        m_ended = true;
        Changed();
    }

    //**************************************************************************
    // QUERIES
    //**************************************************************************

    public synchronized int GetValue() { return m_value; }

    /**
     * @return value / max progress, clamped to 0..1
     */
    public synchronized float GetNormalizedProgress() {
        // With no usable maximum, progress reads 0 until End, then 1.
        if (m_max_progress <= 0) return m_ended ? 1.0f : 0.0f;
        // For example, 3 of 4 gives 0.75, and 5 of 4 is clamped to 1.
        float f = (float)m_value / (float)m_max_progress;
        return Math.max(0.0f, Math.min(1.0f, f));
    }

    public synchronized String GetMessage() { return m_message; }

    public synchronized boolean IsIndeterminate() { return m_indeterminate; }

    //**************************************************************************
    // WAITING
    //**************************************************************************

    /**
     * Blocks until the next change (or a safety timeout). Returns at once after End().
     */
    public void Wait() { Wait(WAIT_SAFETY_TIMEOUT_MS); }

    /**
     * Blocks until the next change, End(), or timeout_ms milliseconds.
     */
    public synchronized void Wait(int timeout_ms) {
        // Snapshot taken under the lock, so only changes made after this call end the wait.
        long changes = m_changes;
        long deadline = System.currentTimeMillis() + timeout_ms;

        // A loop, because wait may wake spuriously.
        while (!m_ended && changes == m_changes) {
            long left = deadline - System.currentTimeMillis();
            // A zero or negative timeout returns at once.
            if (left <= 0) return;
            try { wait(left); }
            catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void Changed() {
        m_changes++;
        // Wakes every thread in Wait, since each needs to see the change.
        notifyAll();
    }

}
