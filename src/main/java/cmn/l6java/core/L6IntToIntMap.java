package cmn.l6java.core;

import java.util.HashMap;

/**
 * Map from int keys to int values.
 */
public class L6IntToIntMap {

    /**
     * Put takes an int, so values are never null. A null from get always means the key is absent.
     */
    private HashMap<Integer, Integer> m_map;

    /**
     * @param initial_size expected number of entries (a sizing hint)
     * @param grow_size    sizing hint for growth; HashMap grows by itself
     */
    public L6IntToIntMap(int initial_size, int grow_size) {
        // The max keeps a negative hint from making HashMap throw.
        m_map = new HashMap<Integer, Integer>(Math.max(initial_size, 1));
    }

    public void Put(int key, int value) { m_map.put(key, value); }

    /**
     * @return the value stored under key, or default_value when there is none
     */
    public int Get(int key, int default_value) {
        Integer v = m_map.get(key);
        return (v == null) ? default_value : v.intValue();
    }

}
