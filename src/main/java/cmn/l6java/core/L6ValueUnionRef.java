package cmn.l6java.core;

/**
 * Holds one 32-bit parameter value, as int, float or boolean, mostly used as an out-parameter.
 * The value is kept as raw bits (floats as their float bits). The setter that stored the value
 * is remembered, so GetAsInt/GetAsFloat convert a typed int or float instead of
 * reinterpreting its bits. Raw bits (SetBits, or the int constructor) are read as they are.
 */
public class L6ValueUnionRef {

    private static final int TYPE_RAW   = 0;
    private static final int TYPE_INT   = 1;
    private static final int TYPE_FLOAT = 2;

    private int m_bits = 0;
    private int m_type = TYPE_RAW;

    public L6ValueUnionRef() {}

    /**
     * This stores raw bits, not a typed int. GetAsFloat therefore reinterprets them.
     */
    public L6ValueUnionRef(int bits) { m_bits = bits; }

    //**************************************************************************
    // SETTERS
    //**************************************************************************

    public void SetInt(int value) {
        m_bits = value;
        m_type = TYPE_INT;
    }

    public void SetFloat(float value) {
        m_bits = Float.floatToIntBits(value);
        m_type = TYPE_FLOAT;
    }

    public void SetBoolean(boolean value) {
        m_bits = value ? 1 : 0;
        // A boolean counts as an int, so GetAsFloat gives 1.0f or 0.0f.
        m_type = TYPE_INT;
    }

    public void SetBits(int bits) {
        m_bits = bits;
        m_type = TYPE_RAW;
    }

    //**************************************************************************
    // GETTERS
    //**************************************************************************

    public int GetBits() { return m_bits; }

    public int GetAsInt() {
        if (m_type == TYPE_FLOAT)
            return (int)Float.intBitsToFloat(m_bits);
        return m_bits;
    }

    public float GetAsFloat() {
        if (m_type == TYPE_INT)
            return (float)m_bits;
        // Raw bits are reinterpreted. SetBits(0x3F800000) reads as 1.0f.
        return Float.intBitsToFloat(m_bits);
    }

    public String toString() { return "0x" + Integer.toHexString(m_bits); }

}
