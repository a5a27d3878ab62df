package cmn.l6java.core;

import java.util.Arrays;

/**
 * Growable list of ints.
 */
public class L6IntVector {

    private int[] m_data;
    private int   m_size = 0;

    public L6IntVector(int capacity) {
        // At least 1, so the doubling in Add always grows the array; 0 * 2 would stay 0.
        m_data = new int[Math.max(capacity, 1)];
    }

    public void Add(int value) {
        // Doubles when full. For example, capacity 4 becomes 8 on the fifth Add.
        if (m_size == m_data.length)
            m_data = Arrays.copyOf(m_data, m_data.length * 2);
        m_data[m_size++] = value;
    }

    /**
     * @return a new array holding the values added so far, in order
     */
    public int[] GetArrayCopy() { return Arrays.copyOf(m_data, m_size); }

}
