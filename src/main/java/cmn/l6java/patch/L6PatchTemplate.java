package cmn.l6java.patch;

import cmn.l6java.io.iff.L6IFF_FCC;

/**
 * A patch template: a patch that holds only a selection of models, to be applied onto
 * other patches through the param map (L6ParamMap.ApplyTemplateItems). Saved as an
 * IFF form of type L6TE.
 */
public class L6PatchTemplate extends L6Patch {

    /**
     * One selectable part of a template (e.g. "Amp" or "Delay"), defined by each param
     * map and shown by its toString().
     */
    public interface TemplateItem {
    }

    public L6PatchTemplate() {
    }

    /**
     * Creates a template holding all the data of a patch.
     */
    public L6PatchTemplate(L6Patch src) {
        CopyFrom(src, true);
        CopyExtraInfoFrom(src);
    }

    /**
     * @param name The template name, may be null.
     * @param target_midi_id The target device, -1 if unknown.
     * @param device_version The target device version.
     */
    public L6PatchTemplate(String name, int target_midi_id, int device_version) {
        super(name, target_midi_id, device_version);
    }

    public int GetIFFType() {
        return L6IFF_FCC.L6TE;
    }
}
