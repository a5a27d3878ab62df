package cmn.l6java.core;

import java.util.HashMap;

/**
 * Map from long keys to objects.
 */
public class L6LongHashMap {

    /**
     * Keys are boxed to Long. Null values are stored, and Get cannot tell them apart from a
     * missing key.
     */
    private HashMap<Long, Object> m_map;

    /**
     * @param initial_size expected number of entries (a sizing hint)
     * @param grow_size    sizing hint for growth; HashMap grows by itself
     */
    public L6LongHashMap(int initial_size, int grow_size) {
        // The max keeps a negative hint from making HashMap throw.
        m_map = new HashMap<Long, Object>(Math.max(initial_size, 1));
    }

    public void Put(long key, Object value) { m_map.put(key, value); }

    /**
     * @return the value stored under key, or null
     */
    public Object Get(long key) { return m_map.get(key); }

}
