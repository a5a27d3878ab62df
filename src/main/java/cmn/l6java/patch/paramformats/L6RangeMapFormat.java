package cmn.l6java.patch.paramformats;

import cmn.l6java.patch.L6ParamDefinition;

/**
 * Shows a value mapped linearly from a stored range in_low..in_high onto a display range
 * out_low..out_high, e.g. 10..1500 shown as 0.10..15.00 Hz.
 */
public class L6RangeMapFormat extends L6SimpleFormat {

    protected float     m_in_low;
    protected float     m_in_high;
    protected float     m_out_low;
    protected float     m_out_high;
    protected boolean   m_clamp;

    /**
     * @param clamp If true, displayed and parsed values are kept within the display range.
     */
    public L6RangeMapFormat(int decimals, String unit, float in_low, float in_high, float out_low, float out_high, boolean clamp) {
        super(decimals, unit, false);
        m_in_low = in_low;
        m_in_high = in_high;
        m_out_low = out_low;
        m_out_high = out_high;
        m_clamp = clamp;
    }

    /**
     * Shows positive values with a "+".
     */
    public void EnablePositivePrefix() {
        m_plus_sign = true;
    }

    protected double ToDisplayValue(float value, L6ParamDefinition def) {
        double in_span = m_in_high - m_in_low;
        double n = (in_span == 0.0) ? 0.0 : (value - m_in_low) / in_span;
        return Clamp(m_out_low + n * (m_out_high - m_out_low));
    }

    protected float FromDisplayValue(double display, L6ParamDefinition def) {
        double out_span = m_out_high - m_out_low;
        double n = (out_span == 0.0) ? 0.0 : (Clamp(display) - m_out_low) / out_span;
        return (float)(m_in_low + n * (m_in_high - m_in_low));
    }

    private double Clamp(double d) {
        if (!m_clamp)
            return d;
        double lo = Math.min(m_out_low, m_out_high);
        double hi = Math.max(m_out_low, m_out_high);
        return Math.max(lo, Math.min(hi, d));
    }
}
