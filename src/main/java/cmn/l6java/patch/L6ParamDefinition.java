package cmn.l6java.patch;

import cmn.l6java.core.L6ValueUnionRef;

/**
 * Describes one device parameter: its names, its value range (int or float) and the
 * format that shows its value.
 */
public class L6ParamDefinition {

    /**
     * The value range of a parameter.
     */
    public static class Range {

        private float   m_min;
        private float   m_max;
        private boolean m_float;

        public Range(float min, float max, boolean is_float) {
            m_min = min;
            m_max = max;
            m_float = is_float;
        }

        public boolean IsFloat() {
            return m_float;
        }

        /**
         * @return The value clamped into the range.
         */
        public float BoundFloat(float v) {
            if (m_max < m_min)
                return v;
            if (v < m_min)
                return m_min;
            if (v > m_max)
                return m_max;
            return v;
        }

        /**
         * @return The value clamped into the range.
         */
        public int BoundInt(int v) {
            if (m_max < m_min)
                return v;
            if (v < m_min)
                return (int)Math.ceil(m_min);
            if (v > m_max)
                return (int)Math.floor(m_max);
            return v;
        }

        /**
         * Maps a value in the range onto 0..1.
         * @param clamp If true, the result is clamped to 0..1.
         */
        public float Normalize(float v, boolean clamp) {
            float span = m_max - m_min;
            float n = (span == 0.0f) ? 0.0f : (v - m_min) / span;
            if (clamp)
                n = Math.max(0.0f, Math.min(1.0f, n));
            return n;
        }

        /**
         * Maps 0..1 onto the range.
         * @param clamp If true, the input is clamped to 0..1 first.
         */
        public float DeNormalize(float n, boolean clamp) {
            if (clamp)
                n = Math.max(0.0f, Math.min(1.0f, n));
            return m_min + n * (m_max - m_min);
        }
    }

    private String          m_name;
    private String          m_short_name;
    private String          m_description;
    private Range           m_range;
    private L6ParamFormat   m_format;

    /**
     * A float parameter.
     */
    public L6ParamDefinition(String name, String short_name, String description, float min, float max, L6ParamFormat format) {
        m_name = name;
        m_short_name = short_name;
        m_description = description;
        m_range = new Range(min, max, true);
        m_format = format;
    }

    /**
     * An int parameter.
     */
    public L6ParamDefinition(String name, String short_name, String description, int min, int max, L6ParamFormat format) {
        m_name = name;
        m_short_name = short_name;
        m_description = description;
        m_range = new Range(min, max, false);
        m_format = format;
    }

    public String GetName() { return m_name; }
    public String GetDescription() { return m_description; }

    public L6ParamFormat GetFormat() { return m_format; }
    public void SetFormat(L6ParamFormat format) { m_format = format; }

    public Range GetRange() { return m_range; }

    public boolean IsFloat() {
        return m_range.IsFloat();
    }

    /**
     * @return True for an int parameter with the range 0..1.
     */
    public boolean IsBoolean() {
        return !m_range.IsFloat() && (m_range.m_min == 0.0f) && (m_range.m_max == 1.0f);
    }

    /**
     * @return The number shown for a stored value (the format's mapping, if any).
     */
    public double TranslateToDisplayedValue(float value) {
        if (m_format == null)
            return value;
        return m_format.ToDisplayValue(value, this);
    }

    /**
     * @return The stored value for a shown number (the format's mapping, if any).
     */
    public double TranslateFromDisplayedValue(double display) {
        if (m_format == null)
            return display;
        return m_format.FromDisplayValue(display, this);
    }

    /**
     * @return The value snapped by the format (and to an integer for int parameters).
     */
    public float QuantizeValue(float value) {
        L6ValueUnionRef ref = new L6ValueUnionRef();
        if (IsFloat())
            ref.SetFloat(value);
        else
            ref.SetInt(Math.round(value));

        if (m_format != null)
            m_format.Quantize(ref, this);

        return IsFloat() ? ref.GetAsFloat() : (float)ref.GetAsInt();
    }
}
