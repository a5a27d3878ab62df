package cmn.l6java.patch;

/**
 * Static named accessors for the standard meta tags of a patch.
 */
public final class L6PatchMetaTagWrapper {

    private static final String TAG_SONG            = "ISNG";
    private static final String TAG_AUTHOR          = "IAUT";
    private static final String TAG_STYLE           = "ISTL";
    private static final String TAG_GUITARIST       = "IGTR";
    private static final String TAG_PICKUP_POSITION = "IPUP";
    private static final String TAG_PICKUP_STYLE    = "IPUS";
    private static final String TAG_BAND            = "IBND";
    private static final String TAG_COMMENTS        = "ICMT";

    private L6PatchMetaTagWrapper() {}

    /** Callers pass L6Patch.GetMeta(), which is null for a patch without tags. */
    private static String Get(L6MetaTagSet meta, String tag) { return (meta == null) ? null : meta.GetTag(tag); }

    public static String GetAuthor(L6MetaTagSet meta) { return Get(meta, TAG_AUTHOR); }
    public static void SetAuthor(L6MetaTagSet meta, String v) { meta.SetTag(TAG_AUTHOR, v); }

    public static String GetBand(L6MetaTagSet meta) { return Get(meta, TAG_BAND); }
    public static String GetComments(L6MetaTagSet meta) { return Get(meta, TAG_COMMENTS); }
    public static String GetGuitarist(L6MetaTagSet meta) { return Get(meta, TAG_GUITARIST); }
    public static String GetPickupPosition(L6MetaTagSet meta) { return Get(meta, TAG_PICKUP_POSITION); }
    public static String GetPickupStyle(L6MetaTagSet meta) { return Get(meta, TAG_PICKUP_STYLE); }
    public static String GetSong(L6MetaTagSet meta) { return Get(meta, TAG_SONG); }
    public static String GetStyle(L6MetaTagSet meta) { return Get(meta, TAG_STYLE); }
}
