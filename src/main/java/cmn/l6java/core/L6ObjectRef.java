package cmn.l6java.core;

/**
 * Mutable holder for one object, used as an out-parameter or to hand a result between threads.
 */
public class L6ObjectRef {

    /**
     * Volatile, so a value Set on one thread is visible to Get on another without locking.
     */
    private volatile Object m_object = null;

    public L6ObjectRef() {}

    public L6ObjectRef(Object initial) { m_object = initial; }

    public void Set(Object o) { m_object = o; }

    public Object Get() { return m_object; }

}
