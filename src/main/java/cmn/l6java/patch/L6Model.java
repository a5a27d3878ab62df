package cmn.l6java.patch;

import java.util.Vector;

/**
 * A model (amp, cab, effect...) loaded in one slot of a patch: the model id, the slot it
 * occupies, an enabled flag, an ordinal (a per-device extra number, e.g. the stomp order
 * or a tempo setting) and its parameter values keyed by model param id.
 */
public class L6Model {

    private int     m_id = -1;
    private int     m_slot = 0;
    private boolean m_enabled = true;
    private int     m_ordinal = 0;

    /**
     * The params, in the order they were created.
     */
    private Vector  m_params = new Vector();

    /**
     * @param model_id The model (asset) id, -1 for none.
     * @param slot The slot id the model is loaded in.
     * @param enabled The enabled flag.
     * @param ordinal The ordinal / extra value.
     */
    public L6Model(int model_id, int slot, boolean enabled, int ordinal) {
        m_id = model_id;
        m_slot = slot;
        m_enabled = enabled;
        m_ordinal = ordinal;
    }

    /**
     * @return A deep copy of this model.
     */
    public L6Model Clone() {
        L6Model m = new L6Model(m_id, m_slot, m_enabled, m_ordinal);
        for (int i = 0; i < m_params.size(); i++)
            m.m_params.add(((L6ModelParam)m_params.get(i)).Clone());
        return m;
    }

    public int GetID() { return m_id; }
    public void SetID(int id) { m_id = id; }

    public int GetSlot() { return m_slot; }
    public void SetSlot(int slot) { m_slot = slot; }

    public int GetOrdinal() { return m_ordinal; }
    public void SetOrdinal(int ordinal) { m_ordinal = ordinal; }

    public boolean IsEnabled() { return m_enabled; }
    public void SetEnabled(boolean enabled) { m_enabled = enabled; }

    //**************************************************************************
    // PARAMS
    //**************************************************************************

    /**
     * Finds a param by id.
     * @param create If true, a missing param is created (int, value 0).
     * @return The param, or null if it is missing and create is false.
     */
    public L6ModelParam FindParam(int param_id, boolean create) {
        for (int i = 0; i < m_params.size(); i++) {
            L6ModelParam p = (L6ModelParam)m_params.get(i);
            if (p.GetID() == param_id)
                return p;
        }

        if (!create)
            return null;

        L6ModelParam p = new L6ModelParam(param_id);
        m_params.add(p);
        return p;
    }

    public void RemoveParam(L6ModelParam p) {
        for (int i = 0; i < m_params.size(); i++) {
            if (m_params.get(i) == p) {
                m_params.remove(i);
                return;
            }
        }
    }

    public void ClearParams() {
        m_params.clear();
    }

    /**
     * @return The number of params (for iteration with GetParamAt).
     */
    int NumParams() {
        return m_params.size();
    }

    L6ModelParam GetParamAt(int i) {
        return (L6ModelParam)m_params.get(i);
    }

    void AddParam(L6ModelParam p) {
        m_params.add(p);
    }

    /**
     * @param create If true, a missing param is created first.
     * @return The param value as a float, 0 if the param is missing.
     */
    public float GetParamFloat(int param_id, boolean create) {
        L6ModelParam p = FindParam(param_id, create);
        return (p == null) ? 0.0f : p.GetFloatValue();
    }

    /**
     * @param create If true, a missing param is created first.
     * @return The param value as an int, 0 if the param is missing.
     */
    public int GetParamInt(int param_id, boolean create) {
        L6ModelParam p = FindParam(param_id, create);
        return (p == null) ? 0 : p.GetIntValue();
    }

    /**
     * Sets a float value. Nothing is done if the param is missing and create is false.
     */
    public void SetParamFloat(int param_id, float v, boolean create) {
        L6ModelParam p = FindParam(param_id, create);
        if (p != null)
            p.SetFloatValue(v);
    }

    /**
     * Sets an int value. Nothing is done if the param is missing and create is false.
     */
    public void SetParamInt(int param_id, int v, boolean create) {
        L6ModelParam p = FindParam(param_id, create);
        if (p != null)
            p.SetIntValue(v);
    }

    /**
     * Sets a boolean value: 1.0/0.0 on a float param, else the int 1 or 0.
     */
    public void SetParamBoolean(int param_id, boolean v, boolean create) {
        L6ModelParam p = FindParam(param_id, create);
        if (p == null)
            return;
        if (p.GetValueType() == L6ModelParam.TYPE_FLOAT)
            p.SetFloatValue(v ? 1.0f : 0.0f);
        else
            p.SetIntValue(v ? 1 : 0);
    }
}
