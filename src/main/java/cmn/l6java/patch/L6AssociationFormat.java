package cmn.l6java.patch;

import cmn.l6java.core.L6ValueUnionRef;

import java.util.Vector;

/**
 * A format that shows a value as the object (usually a name) associated with it in a
 * table of value/object pairs, e.g. model ids to model names. Keys are ints or floats
 * (normalized values).
 */
public class L6AssociationFormat extends L6ParamFormat {

    /**
     * Fuzzy modes: 0 = a value shows only when it matches a key exactly; 1 = a value
     * shows the pair with the largest key not above it.
     */
    public static final int FUZZY_EXACT = 0;
    public static final int FUZZY_LOWER = 1;

    /**
     * One entry of the table.
     */
    public static class ObjectValuePair {

        /** The key value. */
        public L6ValueUnionRef  value = new L6ValueUnionRef();

        /** The object shown for the value (String.valueOf is shown). */
        public Object           object;

        /** The sort key for GetAllPairsOrdered. */
        public int              order;

        private boolean         m_float_key = false;

        public ObjectValuePair(int value, Object object, int order) {
            this.value.SetInt(value);
            this.object = object;
            this.order = order;
        }

        private ObjectValuePair(float value, Object object, int order) {
            this.value.SetFloat(value);
            this.object = object;
            this.order = order;
            m_float_key = true;
        }

        double GetKey() {
            return m_float_key ? (double)value.GetAsFloat() : (double)value.GetAsInt();
        }

        public String toString() {
            return String.valueOf(object);
        }
    }

    private Vector  m_pairs = new Vector();
    private int     m_fuzzy_mode = FUZZY_EXACT;
    private boolean m_quantized = false;

    public L6AssociationFormat() {
    }

    /**
     * @param fuzzy_mode The initial fuzzy mode (see SetFuzzyMode).
     */
    public L6AssociationFormat(int fuzzy_mode) {
        m_fuzzy_mode = fuzzy_mode;
    }

    public static ObjectValuePair CreatePair(int value, Object object, int order) {
        return new ObjectValuePair(value, object, order);
    }

    /**
     * Adds a pair with an int key, ordered after the existing pairs.
     */
    public void AddObjectValuePair(int value, Object object) {
        m_pairs.add(new ObjectValuePair(value, object, m_pairs.size()));
    }

    /**
     * Adds a pair with a float key, ordered after the existing pairs.
     */
    public void AddObjectValuePair(float value, Object object) {
        m_pairs.add(new ObjectValuePair(value, object, m_pairs.size()));
    }

    /**
     * @param mode FUZZY_EXACT or FUZZY_LOWER. Tables with float keys are always looked up
     * with FUZZY_LOWER, since their keys mark the lower end of a range.
     */
    public void SetFuzzyMode(int mode) {
        m_fuzzy_mode = mode;
    }

    /**
     * @param quantized If true, Quantize snaps a value to the key of its pair.
     */
    public void SetQuantized(boolean quantized) {
        m_quantized = quantized;
    }

    /**
     * @return A new Vector of all pairs (ObjectValuePair), sorted by their order field.
     */
    public Vector GetAllPairsOrdered() {
        Vector v = new Vector(m_pairs);
        java.util.Collections.sort(v, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                int oa = ((ObjectValuePair)a).order;
                int ob = ((ObjectValuePair)b).order;
                return (oa < ob) ? -1 : ((oa == ob) ? 0 : 1);
            }
        });
        return v;
    }

    /**
     * @return The pair shown for a value, or null.
     */
    private ObjectValuePair FindPair(double v) {
        ObjectValuePair lower = null;
        ObjectValuePair lowest = null;
        boolean fuzzy = (m_fuzzy_mode != FUZZY_EXACT);

        for (int i = 0; i < m_pairs.size(); i++) {
            ObjectValuePair p = (ObjectValuePair)m_pairs.get(i);
            double key = p.GetKey();
            if (!p.m_float_key && (key == v))
                return p;
            if (p.m_float_key)
                fuzzy = true;
            if ((key <= v) && ((lower == null) || (key > lower.GetKey())))
                lower = p;
            if ((lowest == null) || (key < lowest.GetKey()))
                lowest = p;
        }

        if (!fuzzy)
            return null;
        return (lower != null) ? lower : lowest;
    }

    /**
     * @return The value as a key: int definitions by their exact int (a float would drop the low
     * bits of a large model id).
     */
    private static double GetKeyOf(L6ValueUnionRef value, L6ParamDefinition def) {
        return ((def != null) && !def.IsFloat()) ? (double)value.GetAsInt() : (double)value.GetAsFloat();
    }

    /**
     * Stores the key of a pair: as its exact int for int definitions.
     */
    private static void SetKeyOf(L6ValueUnionRef value, L6ParamDefinition def, ObjectValuePair p) {
        if ((def != null) && !def.IsFloat())
            value.SetInt((int)Math.round(p.GetKey()));
        else
            value.SetFloat((float)p.GetKey());
    }

    public String ToString(L6ValueUnionRef value, L6ParamDefinition def, int flags) {
        double v = GetKeyOf(value, def);
        ObjectValuePair p = FindPair(v);
        if (p != null)
            return String.valueOf(p.object);
        return ((def != null) && def.IsFloat()) ? FormatNumber(v, -3, false) : Integer.toString((int)v);
    }

    /**
     * Accepts the text of a pair's object (case is ignored).
     */
    public boolean FromString(String s, L6ValueUnionRef value_out, L6ParamDefinition def) {
        if (s == null)
            return false;
        String t = s.trim();
        for (int i = 0; i < m_pairs.size(); i++) {
            ObjectValuePair p = (ObjectValuePair)m_pairs.get(i);
            if (String.valueOf(p.object).equalsIgnoreCase(t)) {
                SetKeyOf(value_out, def, p);
                return true;
            }
        }
        return false;
    }

    public void Quantize(L6ValueUnionRef value, L6ParamDefinition def) {
        if (!m_quantized)
            return;
        ObjectValuePair p = FindPair(GetKeyOf(value, def));
        if (p != null)
            SetKeyOf(value, def, p);
    }
}
