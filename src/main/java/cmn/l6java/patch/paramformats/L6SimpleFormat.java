package cmn.l6java.patch.paramformats;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

/**
 * Shows the value itself as a number with a fixed count of decimals and a unit,
 * e.g. "2.50Hz" or "+3dB".
 */
public class L6SimpleFormat extends L6ParamFormat {

    protected int       m_decimals;
    protected String    m_unit;
    protected boolean   m_plus_sign;

    public L6SimpleFormat(int decimals, String unit) {
        this(decimals, unit, false);
    }

    /**
     * @param decimals Decimal places shown.
     * @param unit Unit suffix (may be empty).
     * @param plus_sign If true, positive values are shown with a "+".
     */
    public L6SimpleFormat(int decimals, String unit, boolean plus_sign) {
        m_decimals = decimals;
        m_unit = unit;
        m_plus_sign = plus_sign;
    }

    public String ToString(L6ValueUnionRef value, L6ParamDefinition def, int flags) {
        L6ValueUnionRef v = new L6ValueUnionRef();
        SetNumber(v, def, GetNumber(value, def));
        Quantize(v, def);
        double d = ToDisplayValue(GetNumber(v, def), def);
        return AddUnit(FormatNumber(d, m_decimals, m_plus_sign), m_unit, flags);
    }

    public boolean FromString(String s, L6ValueUnionRef value_out, L6ParamDefinition def) {
        try {
            double d = ParseNumber(s, m_unit);
            float v = FromDisplayValue(d, def);
            if (def != null)
                v = def.GetRange().BoundFloat(v);
            SetNumber(value_out, def, v);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }
}
