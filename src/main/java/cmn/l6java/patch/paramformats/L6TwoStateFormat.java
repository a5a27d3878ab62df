package cmn.l6java.patch.paramformats;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

/**
 * Shows an on/off value as one of two texts, e.g. "Off"/"On" or "Slow"/"Fast".
 */
public class L6TwoStateFormat extends L6ParamFormat {

    /**
     * Both texts are kept as given; FromString compares them ignoring case, and ToString returns
     * them unchanged.
     */
    private String m_off_text;
    private String m_on_text;

    public L6TwoStateFormat(String off_text, String on_text) {
        m_off_text = off_text;
        m_on_text = on_text;
    }

    /**
     * Any value but 0 is on, as L6ParamMap.GetParamValueBoolean reads it: a toggle stores the int 1
     * even where the definition's range is float (the Bass PODxt's EQ pre/post).
     */
    private static boolean IsOn(L6ValueUnionRef value) {
        return value.GetBits() != 0;
    }

    public String ToString(L6ValueUnionRef value, L6ParamDefinition def, int flags) {
        return IsOn(value) ? m_on_text : m_off_text;
    }

    /**
     * Accepts either text (case is ignored), or 0 / 1.
     */
    public boolean FromString(String s, L6ValueUnionRef value_out, L6ParamDefinition def) {
        if (s == null)
            return false;
        String t = s.trim();
        // The on text is tested first, so if both texts are equal ignoring case, that text always
        // reads as on. The digits must be exactly "1" or "0", so "1.0" or "01" are rejected.
        if (t.equalsIgnoreCase(m_on_text) || t.equals("1"))
            SetNumber(value_out, def, 1.0f);
        else if (t.equalsIgnoreCase(m_off_text) || t.equals("0"))
            SetNumber(value_out, def, 0.0f);
        else
            return false;
        return true;
    }

    /**
     * Snaps the value to 0 or 1.
     */
    public void Quantize(L6ValueUnionRef value, L6ParamDefinition def) {
        SetNumber(value, def, IsOn(value) ? 1.0f : 0.0f);
    }
}
