package cmn.l6java.core;

/**
 * A lock that can be acquired with a timeout and queried from other threads (IsLocked).
 * Its own state is guarded by a private monitor, so the object itself stays free for use
 * in synchronized blocks.
 */
public class L6Lock {

    private final Object m_sync = new Object();
    private final boolean m_reentrant;
    private Thread m_owner = null;
    private int m_count = 0;

    /**
     * @param reentrant if true, the owning thread may acquire the lock again (and must release
     *                  it as many times)
     */
    public L6Lock(boolean reentrant) { m_reentrant = reentrant; }

    /**
     * Waits for the lock.
     * @param timeout_ms maximum wait in milliseconds; -1 waits forever
     * @return true if the lock was acquired
     */
    public boolean Acquire(int timeout_ms) {
        Thread me = Thread.currentThread();
        // Unused when timeout_ms is negative. Any negative value, not only -1, waits forever.
        long deadline = System.currentTimeMillis() + timeout_ms;

        synchronized(m_sync) {
            // On a non-reentrant lock the owner falls through to the wait loop. It then waits for
            // itself until the timeout, or forever with a negative timeout.
            if (m_owner == me && m_reentrant) {
                m_count++;
                return true;
            }
            // A loop, because notifyAll wakes every waiter but only one can take the lock, and
            // waits may also wake spuriously.
            while (m_owner != null) {
                try {
                    if (timeout_ms < 0) {
                        m_sync.wait();
                    } else {
                        long left = deadline - System.currentTimeMillis();
                        // With timeout 0 the lock is taken only if it is free right now.
                        if (left <= 0) return false;
                        m_sync.wait(left);
                    }
                } catch(InterruptedException e) {
                    // Restores the interrupt flag and gives up without taking the lock.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            m_owner = me;
            m_count = 1;
            return true;
        }
    }

    /**
     * Releases one hold of the lock. Does nothing if the calling thread does not own it.
     */
    public void Release() {
        synchronized(m_sync) {
            if (m_owner != Thread.currentThread()) return;
            // The lock is freed only when every hold has been released.
            if (--m_count <= 0) {
                m_owner = null;
                m_count = 0;
                // notifyAll, so waiters with different deadlines all re-check the owner.
                m_sync.notifyAll();
            }
        }
    }

    public boolean IsLocked() {
        synchronized(m_sync) { return m_owner != null; }
    }

}
