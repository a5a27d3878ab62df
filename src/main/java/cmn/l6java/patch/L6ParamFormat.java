package cmn.l6java.patch;

import cmn.l6java.core.L6ValueUnionRef;

/**
 * Turns a parameter value into display text and back, for a given parameter definition.
 * A format may also map the stored value onto a displayed number (e.g. 0..1 onto
 * 0..100 %) and quantize values to a display resolution.
 */
public abstract class L6ParamFormat {

    /**
     * ToString flag: leave out the unit suffix.
     */
    public static final int FLAG_STRIP_UNITS = 1;

    /**
     * Steps per displayed unit (e.g. 2 = half-unit steps); 0 = no quantizing.
     */
    protected float m_resolution = 0.0f;

    protected L6ParamFormat() {
    }

    /**
     * @param value The value to show.
     * @param def The parameter definition (range, type), may be null.
     * @param flags FLAG_* bits.
     * @return The display text.
     */
    public abstract String ToString(L6ValueUnionRef value, L6ParamDefinition def, int flags);

    /**
     * Parses display text into a value.
     * @return True if the text was understood and value_out was set.
     */
    public abstract boolean FromString(String s, L6ValueUnionRef value_out, L6ParamDefinition def);

    /**
     * Snaps a value to the display resolution (see SetResolution). Without a resolution
     * the value is left as it is.
     */
    public void Quantize(L6ValueUnionRef value, L6ParamDefinition def) {
        if (m_resolution <= 0.0f)
            return;
        double d = ToDisplayValue(GetNumber(value, def), def);
        d = Math.round(d * m_resolution) / (double)m_resolution;
        SetNumber(value, def, FromDisplayValue(d, def));
    }

    /**
     * Sets the display resolution in steps per displayed unit.
     * @return This format.
     */
    public L6ParamFormat SetResolution(float steps_per_unit) {
        m_resolution = steps_per_unit;
        return this;
    }

    /**
     * Maps a stored value onto the displayed number. The default shows the value itself.
     */
    protected double ToDisplayValue(float value, L6ParamDefinition def) {
        return value;
    }

    /**
     * Maps a displayed number back onto the stored value. The default is the number itself.
     */
    protected float FromDisplayValue(double display, L6ParamDefinition def) {
        return (float)display;
    }

    //**************************************************************************
    // HELPERS
    //**************************************************************************

    /**
     * Rounds a value to an integer.
     * @param round_mode Negative = to the nearest, 0 = toward zero, positive = away from zero.
     */
    protected static double NRound(double v, int round_mode) {
        if (round_mode < 0)
            return Math.floor(v + 0.5);
        if (round_mode == 0)
            return (v < 0) ? Math.ceil(v) : Math.floor(v);
        return (v < 0) ? Math.floor(v) : Math.ceil(v);
    }

    /**
     * @return True if the flags ask to leave out the unit suffix.
     */
    protected boolean IsStripFlag(int flags) {
        return (flags & FLAG_STRIP_UNITS) != 0;
    }

    /**
     * @return The value as a number: read as an int for int definitions, else as a float.
     */
    protected static float GetNumber(L6ValueUnionRef value, L6ParamDefinition def) {
        if ((def != null) && !def.IsFloat())
            return value.GetAsInt();
        return value.GetAsFloat();
    }

    /**
     * Stores a number: rounded into an int for int definitions, else as a float.
     */
    protected static void SetNumber(L6ValueUnionRef value, L6ParamDefinition def, float v) {
        if ((def != null) && !def.IsFloat())
            value.SetInt(Math.round(v));
        else
            value.SetFloat(v);
    }

    /**
     * Formats a number.
     * @param decimals Decimal places; a negative count gives at most -decimals places with
     * trailing zeros dropped.
     * @param plus_sign Prefix positive values with "+".
     */
    protected static String FormatNumber(double v, int decimals, boolean plus_sign) {
        int places = Math.abs(decimals);
        java.math.BigDecimal bd = new java.math.BigDecimal(v).setScale(places, java.math.RoundingMode.HALF_UP);
        if (decimals < 0)
            bd = bd.stripTrailingZeros();
        if (bd.signum() == 0)
            bd = bd.abs();
        String s = (bd.scale() < 0) ? bd.setScale(0).toPlainString() : bd.toPlainString();
        if (plus_sign && (bd.signum() > 0))
            s = "+" + s;
        return s;
    }

    /**
     * Parses a number typed by the user, allowing the unit suffix and a "+" sign.
     * @throws NumberFormatException If the text is no number.
     */
    protected static double ParseNumber(String s, String unit) {
        if (s == null)
            throw new NumberFormatException("null");
        String t = s.trim();
        if ((unit != null) && (unit.trim().length() > 0)) {
            String u = unit.trim();
            if (t.toLowerCase().endsWith(u.toLowerCase()))
                t = t.substring(0, t.length() - u.length()).trim();
        }
        if (t.startsWith("+"))
            t = t.substring(1);
        return Double.parseDouble(t);
    }

    /**
     * @return The text with the unit appended, unless the flags strip it.
     */
    protected String AddUnit(String text, String unit, int flags) {
        if ((unit == null) || IsStripFlag(flags))
            return text;
        return text + unit;
    }
}
