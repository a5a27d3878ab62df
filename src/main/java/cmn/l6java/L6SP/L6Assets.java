package cmn.l6java.L6SP;

import cmn.l6java.core.L6IntHashMap;

/**
 * Model (asset) ids and their names. An asset id holds a category in its top byte, a family in
 * the next byte (see GetFamily) and an index in the low 16 bits. Names come from the extra map
 * (model id to name, filled from device config files); ids it does not name get a neutral
 * label built from the id.
 */
public final class L6Assets {

    private L6Assets() {}

    private static L6IntHashMap g_extra_map = null;

    /**
     * @return the family bits of asset_id (asset_id &amp; 0x00FF0000), e.g. 0x20000 = delay,
     *         0x30000 = modulation, 0x40000 = reverb
     */
    public static int GetFamily(int asset_id) { return asset_id & 0x00FF0000; }

    /**
     * @param product_id the product the name is for
     * @return the display name of the model; never null
     */
    public static String GetAssetName(int asset_id, int product_id) {
        // Read the field once, so a SetExtraMap(null) on another thread between the null check and
        // Get cannot cause a NullPointerException.
        L6IntHashMap extra = g_extra_map;
        if (extra != null) {
            Object name = extra.Get(asset_id);
            if (name != null) return name.toString();
        }
        // Label for ids the map does not name. For example, asset_id 0x01020003 gives "Model
        // 01:02:0003". The >>> keeps the top byte unsigned for ids with the high bit set.
        return String.format("Model %02X:%02X:%04X", asset_id >>> 24, GetFamily(asset_id) >>> 16, asset_id & 0xFFFF);
    }

    /**
     * @return the extra model-name map, or null if none was set
     */
    public static L6IntHashMap GetExtraMap() { return g_extra_map; }

    public static void SetExtraMap(L6IntHashMap map) { g_extra_map = map; }

}
