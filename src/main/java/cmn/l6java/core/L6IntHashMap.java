package cmn.l6java.core;

import java.util.HashMap;

/**
 * Map from int keys to objects.
 */
public class L6IntHashMap {

    /**
     * Null values can be stored, and Get cannot tell them apart from a missing key.
     */
    private HashMap<Integer, Object> m_map;

    /**
     * @param initial_size expected number of entries (a sizing hint)
     * @param grow_size    sizing hint for growth; HashMap grows by itself
     */
    public L6IntHashMap(int initial_size, int grow_size) {
        // The max keeps a zero or negative hint from reaching HashMap, which throws on a negative
        // capacity.
        m_map = new HashMap<Integer, Object>(Math.max(initial_size, 1));
    }

    /**
     * Stores value under key; an existing entry for the key is replaced.
     */
    public void Put(int key, Object value) { m_map.put(key, value); }

    /**
     * @return the value stored under key, or null
     */
    public Object Get(int key) { return m_map.get(key); }

}
