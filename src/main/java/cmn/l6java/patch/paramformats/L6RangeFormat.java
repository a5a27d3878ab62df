package cmn.l6java.patch.paramformats;

import cmn.l6java.patch.L6ParamDefinition;

/**
 * Shows a value mapped onto a display range min..max, e.g. 0..1 shown as 0..100 %.
 * The value is first taken as a fraction: normalized through the definition's range,
 * or used as it is (so that -1..1 shows as -100..100 %).
 */
public class L6RangeFormat extends L6SimpleFormat {

    protected float     m_min;
    protected float     m_max;
    protected boolean   m_normalize;

    /**
     * @param decimals Decimal places shown.
     * @param unit Unit suffix.
     * @param min Display value for the fraction 0.
     * @param max Display value for the fraction 1.
     * @param normalize If true, the value is normalized through the definition's range
     * first; if false, the value itself is the fraction.
     */
    public L6RangeFormat(int decimals, String unit, float min, float max, boolean normalize) {
        super(decimals, unit, false);
        m_min = min;
        m_max = max;
        m_normalize = normalize;
    }

    protected double ToDisplayValue(float value, L6ParamDefinition def) {
        float n = (m_normalize && (def != null)) ? def.GetRange().Normalize(value, false) : value;
        return m_min + n * (double)(m_max - m_min);
    }

    protected float FromDisplayValue(double display, L6ParamDefinition def) {
        double span = m_max - m_min;
        float n = (span == 0.0) ? 0.0f : (float)((display - m_min) / span);
        return (m_normalize && (def != null)) ? def.GetRange().DeNormalize(n, false) : n;
    }
}
