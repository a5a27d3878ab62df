package cmn.l6java.patch;

/**
 * One parameter value of a model: an id, a value type (0 = int, 1 = float) and the
 * 32 raw value bits (floats are kept as Float.floatToIntBits).
 */
public class L6ModelParam {

    public static final int TYPE_INT = 0;
    public static final int TYPE_FLOAT = 1;

    private int m_id = 0;
    private int m_value_type = TYPE_INT;
    private int m_value = 0;

    public L6ModelParam(int id) {
        m_id = id;
    }

    public L6ModelParam(int id, int value_type, int value_bits) {
        m_id = id;
        m_value_type = value_type;
        m_value = value_bits;
    }

    public int GetID() {
        return m_id;
    }

    public void SetID(int id) {
        m_id = id;
    }

    public int GetValueType() {
        return m_value_type;
    }

    public void SetValueType(int type) {
        m_value_type = type;
    }

    /**
     * @return The raw value bits.
     */
    public int GetValue() {
        return m_value;
    }

    /**
     * Sets the raw value bits; the value type is left as it is.
     */
    public void SetValueBits(int bits) {
        m_value = bits;
    }

    /**
     * @return The value as a float, converting an int value.
     */
    public float GetFloatValue() {
        if (m_value_type == TYPE_FLOAT)
            return Float.intBitsToFloat(m_value);
        return (float)m_value;
    }

    /**
     * Stores a float value and makes this a float param.
     */
    public void SetFloatValue(float v) {
        m_value_type = TYPE_FLOAT;
        m_value = Float.floatToIntBits(v);
    }

    /**
     * @return The value as an int, converting (rounding) a float value.
     */
    public int GetIntValue() {
        if (m_value_type == TYPE_FLOAT)
            return Math.round(Float.intBitsToFloat(m_value));
        return m_value;
    }

    /**
     * Stores an int value and makes this an int param.
     */
    public void SetIntValue(int v) {
        m_value_type = TYPE_INT;
        m_value = v;
    }

    public void CopyFrom(L6ModelParam src) {
        m_id = src.m_id;
        m_value_type = src.m_value_type;
        m_value = src.m_value;
    }

    public L6ModelParam Clone() {
        return new L6ModelParam(m_id, m_value_type, m_value);
    }
}
