package cmn.l6java.patch;

import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;

import java.util.Random;
import java.util.Vector;

/**
 * The parameter map of a device: maps the device's flat param ids onto the models and
 * model params of a patch, and gives each param its definition. Values travel as raw
 * 32-bit values (float params as Float.floatToIntBits). Subclassed per device.
 */
public abstract class L6ParamMap {

    private boolean m_can_create_templates;
    private Random  m_random = new Random();

    /**
     * @param can_create_templates True if this map implements the template methods.
     */
    protected L6ParamMap(boolean can_create_templates) {
        m_can_create_templates = can_create_templates;
    }

    //**************************************************************************
    // ABSTRACT INTERFACE
    //**************************************************************************

    /**
     * @return The raw value of a param (0 if unknown).
     */
    public abstract int GetParam(L6Patch patch, int id);

    /**
     * Reads a param.
     * @param value Receives the value.
     * @param def Receives the L6ParamDefinition.
     * @return True if the value was read.
     */
    public abstract boolean GetParam(L6Patch patch, int id, L6ValueUnionRef value, L6ObjectRef def);

    /**
     * @return The definition of a param, or null.
     */
    public abstract L6ParamDefinition GetParamDefinition(L6Patch patch, int id);

    /**
     * Sets the raw value of a param.
     * @return True if the param was set.
     */
    public abstract boolean SetParam(L6Patch patch, int id, int value);

    //**************************************************************************
    // OVERRIDABLE DEFAULTS
    //**************************************************************************

    /**
     * @return The ids of all params of the device, or null if the map does not list them.
     */
    public int[] GetAllParamIDs() {
        return null;
    }

    /**
     * Prepares a new patch for this device. The default does nothing.
     */
    public void InitPatch(L6Patch patch) {
    }

    public boolean CanCreateTemplates() {
        return m_can_create_templates;
    }

    /**
     * @return The template items found in a patch, or null if templates are not supported.
     */
    public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromPatch(L6Patch patch) {
        return null;
    }

    /**
     * @return The template items a template holds, or null if templates are not supported.
     */
    public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromTemplate(L6PatchTemplate template) {
        return null;
    }

    /**
     * Copies the chosen items of a template into a patch. The default does nothing.
     */
    public void ApplyTemplateItems(L6Patch dest, L6PatchTemplate src, L6PatchTemplate.TemplateItem[] items) {
    }

    /**
     * @return A template holding the chosen items of a patch, or null if templates are not supported.
     */
    public L6PatchTemplate CreateTemplate(L6Patch src, L6PatchTemplate.TemplateItem[] items) {
        return null;
    }

    //**************************************************************************
    // TYPED VALUE HELPERS
    //**************************************************************************

    private boolean IsFloatParam(L6Patch patch, int id) {
        L6ParamDefinition def = GetParamDefinition(patch, id);
        return (def == null) || def.IsFloat();
    }

    /**
     * @return The value of a param as a boolean (non-zero = true).
     */
    public boolean GetParamValueBoolean(L6Patch patch, int id) {
        int bits = GetParam(patch, id);
        if (IsFloatParam(patch, id))
            return Float.intBitsToFloat(bits) != 0.0f;
        return bits != 0;
    }

    /**
     * @return The value of a param as a float (an int param is converted).
     */
    public float GetParamValueFloat(L6Patch patch, int id) {
        int bits = GetParam(patch, id);
        if (IsFloatParam(patch, id))
            return Float.intBitsToFloat(bits);
        return (float)bits;
    }

    /**
     * @return The value of a param as an int (a float param is rounded).
     */
    public int GetParamValueInt(L6Patch patch, int id) {
        L6ParamDefinition def = GetParamDefinition(patch, id);
        int bits = GetParam(patch, id);
        if ((def != null) && def.IsFloat())
            return Math.round(Float.intBitsToFloat(bits));
        return bits;
    }

    public void SetParamValueBoolean(L6Patch patch, int id, boolean v) {
        if (IsFloatParam(patch, id))
            SetParam(patch, id, Float.floatToIntBits(v ? 1.0f : 0.0f));
        else
            SetParam(patch, id, v ? 1 : 0);
    }

    public void SetParamValueFloat(L6Patch patch, int id, float v) {
        if (IsFloatParam(patch, id))
            SetParam(patch, id, Float.floatToIntBits(v));
        else
            SetParam(patch, id, Math.round(v));
    }

    public void SetParamValueInt(L6Patch patch, int id, int v) {
        L6ParamDefinition def = GetParamDefinition(patch, id);
        if ((def != null) && def.IsFloat())
            SetParam(patch, id, Float.floatToIntBits((float)v));
        else
            SetParam(patch, id, v);
    }

    //**************************************************************************
    // RANDOMIZE
    //**************************************************************************

    /**
     * Randomizes the params of a patch.
     * @param param_ids The params to change; null for GetAllParamIDs() (nothing is done if
     * the map does not list its params).
     * @param factor 0..1: continuous params move by up to factor times their range, and
     * list params (model selects etc.) change with the probability factor; 1 = fully random.
     * @param override_constraints If true, on/off switches are changed too (with the
     * probability factor); if false they are left as they are.
     */
    public void Randomize(L6Patch patch, int[] param_ids, float factor, boolean override_constraints) {
        int ids[] = (param_ids != null) ? param_ids : GetAllParamIDs();
        if ((ids == null) || (patch == null))
            return;

        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            L6ParamDefinition def = GetParamDefinition(patch, id);
            if (def == null)
                continue;
            L6ParamDefinition.Range range = def.GetRange();

            if (def.IsBoolean()) {
                if (override_constraints && (m_random.nextFloat() < factor))
                    SetParam(patch, id, m_random.nextBoolean() ? 1 : 0);
            }
            else if (def.GetFormat() instanceof L6AssociationFormat) {
                if (m_random.nextFloat() >= factor)
                    continue;
                Vector pairs = ((L6AssociationFormat)def.GetFormat()).GetAllPairsOrdered();
                if (pairs.size() == 0)
                    continue;
                L6AssociationFormat.ObjectValuePair pair = (L6AssociationFormat.ObjectValuePair)pairs.get(m_random.nextInt(pairs.size()));
                if (def.IsFloat())
                    SetParam(patch, id, Float.floatToIntBits((float)pair.GetKey()));
                else
                    SetParam(patch, id, (int)pair.GetKey());
            }
            else if (def.IsFloat()) {
                float n = range.Normalize(GetParamValueFloat(patch, id), true);
                n += (m_random.nextFloat() * 2.0f - 1.0f) * factor;
                float v = def.QuantizeValue(range.DeNormalize(n, true));
                SetParam(patch, id, Float.floatToIntBits(range.BoundFloat(v)));
            }
            else {
                float n = range.Normalize(GetParam(patch, id), true);
                n += (m_random.nextFloat() * 2.0f - 1.0f) * factor;
                SetParam(patch, id, range.BoundInt(Math.round(range.DeNormalize(n, true))));
            }
        }
    }

    //**************************************************************************
    // STATIC HELPERS
    //**************************************************************************

    /**
     * @return The index of a model id in a model list, or -1.
     */
    public static int GetModelIndex(int model_id, int[] model_list) {
        if (model_list == null)
            return -1;
        for (int i = 0; i < model_list.length; i++) {
            if (model_list[i] == model_id)
                return i;
        }
        return -1;
    }
}
