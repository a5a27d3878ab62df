package cmn.l6java.patch.paramformats;

import cmn.l6java.patch.L6ParamDefinition;

/**
 * Shows a value through a table of nine display values placed evenly over the
 * normalized range (0, 1/8, ... 1), interpolating linearly between them, e.g. the
 * frequency of an EQ band.
 */
public class L6NinePointTableFormat extends L6SimpleFormat {

    private double m_table[] = new double[9];

    /**
     * @param decimals Decimal places; negative for at most -decimals places without
     * trailing zeros.
     * @param unit Unit suffix.
     */
    public L6NinePointTableFormat(int decimals, String unit) {
        super(decimals, unit, false);
    }

    /**
     * @param index 0..8.
     */
    public void SetTableValue(int index, double v) {
        m_table[index] = v;
    }

    /**
     * @param table Nine values.
     */
    public void SetTable(double[] table) {
        System.arraycopy(table, 0, m_table, 0, 9);
    }

    protected double ToDisplayValue(float value, L6ParamDefinition def) {
        float n = (def != null) ? def.GetRange().Normalize(value, true) : Math.max(0.0f, Math.min(1.0f, value));
        double pos = n * 8.0;
        int i = Math.min(7, (int)Math.floor(pos));
        double frac = pos - i;
        return m_table[i] + frac * (m_table[i + 1] - m_table[i]);
    }

    protected float FromDisplayValue(double display, L6ParamDefinition def) {
        // find the segment holding the value (the table may rise or fall)
        double best_pos = 0.0;
        double best_dist = Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            double a = m_table[i];
            double b = m_table[i + 1];
            double frac = (b == a) ? 0.0 : (display - a) / (b - a);
            frac = Math.max(0.0, Math.min(1.0, frac));
            double dist = Math.abs(a + frac * (b - a) - display);
            if (dist < best_dist) {
                best_dist = dist;
                best_pos = i + frac;
            }
        }
        float n = (float)(best_pos / 8.0);
        return (def != null) ? def.GetRange().DeNormalize(n, true) : n;
    }
}
