package cmn.l6java.io;

import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchTemplate;

import java.io.File;
import java.util.Vector;

/**
 * File filters for the tone file types (by extension): tones (patches, including the
 * alternate tone extensions and templates), bundles and collections.
 */
public class L6ToneFileFilter extends L6FileChooser.Filter {

    /**
     * The type values are separate bits so they can be OR'ed into the mask given to
     * MultiTypeFileFilter.
     */
    public static final int TYPE_PATCH = 1;
    public static final int TYPE_BUNDLE = 2;
    public static final int TYPE_COLLECTION = 4;

    /**
     * These are mutable statics read on every call, so changing one affects every existing filter.
     */
    public static String DEFAULT_PATCH_EXT = "l6t";
    public static String DEFAULT_BUNDLE_EXT = "l6b";
    public static String DEFAULT_TEMPLATE_EXT = "l6te";

    private static String g_collection_ext = "l6c";

    /**
     * Extra extensions that are read as tones.
     */
    private static Vector g_alternate_patch_exts = new Vector();

    //**************************************************************************
    // FILTER TYPES
    //**************************************************************************

    public static class PatchFileFilter extends L6ToneFileFilter {
        /**
         * The single-type filters save with their only type and generate their description.
         */
        public PatchFileFilter() { super(TYPE_PATCH, 0, null); }
    }

    public static class BundleFileFilter extends L6ToneFileFilter {
        public BundleFileFilter() { super(TYPE_BUNDLE, 0, null); }
    }

    public static class CollectionFileFilter extends L6ToneFileFilter {
        public CollectionFileFilter() { super(TYPE_COLLECTION, 0, null); }
    }

    public static class MultiTypeFileFilter extends L6ToneFileFilter {
        /**
         * @param type_mask TYPE_* bits.
         * @param save_type_index Which of the accepted types (0 = the first) gives the
         * extension added when saving.
         * @param description The text shown; empty or null for a generated one.
         */
        public MultiTypeFileFilter(int type_mask, int save_type_index, String description) {
            super(type_mask, save_type_index, description);
        }
    }

    //**************************************************************************
    // MEMBERS
    //**************************************************************************

    private int     m_type_mask;
    private int     m_save_type_index;
    private String  m_description;

    protected L6ToneFileFilter(int type_mask, int save_type_index, String description) {
        m_type_mask = type_mask;
        m_save_type_index = save_type_index;
        m_description = description;
    }

    /**
     * Makes an extra extension be read as a tone.
     */
    public static void AddAlternatePatchExt(String ext) {
        // Stored lower case, so an extension differing only in case is added once; matching
        // ignores case anyway.
        if ((ext != null) && !g_alternate_patch_exts.contains(ext.toLowerCase()))
            g_alternate_patch_exts.add(ext.toLowerCase());
    }

    /**
     * @return The extension to save an object with: a template, patch, bundle or
     * collection; null for anything else.
     */
    public static String GetDefaultExtensionForObject(Object obj) {
        // Checked before L6Patch, so an object matching both gets the template extension.
        if (obj instanceof L6PatchTemplate)
            return DEFAULT_TEMPLATE_EXT;
        if (obj instanceof L6Patch)
            return DEFAULT_PATCH_EXT;
        // A fixed bundle saves as a bundle; any other bundle saves as a collection.
        if (obj instanceof L6Bundle)
            return ((L6Bundle)obj).IsFixed() ? DEFAULT_BUNDLE_EXT : g_collection_ext;
        return null;
    }

    /**
     * @return The extensions this filter accepts; for each type its default one first.
     */
    private Vector GetExtensions() {
        // Order matters: it is the order shown in the description, with each type's default
        // extension first.
        Vector v = new Vector();
        if ((m_type_mask & TYPE_PATCH) != 0) {
            v.add(DEFAULT_PATCH_EXT);
            v.addAll(g_alternate_patch_exts);
            v.add(DEFAULT_TEMPLATE_EXT);
        }
        if ((m_type_mask & TYPE_BUNDLE) != 0)
            v.add(DEFAULT_BUNDLE_EXT);
        if ((m_type_mask & TYPE_COLLECTION) != 0)
            v.add(g_collection_ext);
        return v;
    }

    /**
     * @return The extension added when saving.
     */
    private String GetSaveExtension() {
        // n counts the accepted types in TYPE_* order. E.g. mask TYPE_PATCH|TYPE_COLLECTION with
        // index 1 gives the collection extension; an index past the last accepted type falls back
        // to the first, and mask 0 gives null.
        int n = 0;
        int types[] = { TYPE_PATCH, TYPE_BUNDLE, TYPE_COLLECTION };
        String exts[] = { DEFAULT_PATCH_EXT, DEFAULT_BUNDLE_EXT, g_collection_ext };
        String first = null;
        for (int i = 0; i < types.length; i++) {
            if ((m_type_mask & types[i]) == 0)
                continue;
            if (first == null)
                first = exts[i];
            if (n++ == m_save_type_index)
                return exts[i];
        }
        return first;
    }

    /**
     * @param ext An extension without the dot (any case).
     * @return True if this filter accepts it.
     */
    public boolean IsValidExtension(String ext) {
        if (ext == null)
            return false;
        Vector v = GetExtensions();
        for (int i = 0; i < v.size(); i++) {
            // Case-insensitive, so "A.L6T" matches "l6t".
            if (ext.equalsIgnoreCase((String)v.get(i)))
                return true;
        }
        return false;
    }

    public boolean AcceptFileChooserFile(File file) {
        // Directories are always shown so the chooser can navigate into them.
        if (file.isDirectory())
            return true;
        return IsValidExtension(L6FileUtils.GetFileExtension(file.getName()));
    }

    /**
     * Adds the filter's extension unless the file already has an accepted one.
     */
    public File ModifyFileChooserSaveFile(File file) {
        // Any accepted extension is kept, even one of another accepted type; e.g. "a.l6te" stays
        // as it is under a patch filter.
        if (IsValidExtension(L6FileUtils.GetFileExtension(file.getName())))
            return file;
        // Keeps the chosen directory and only appends the save extension to the name.
        return new File(file.getParentFile(), L6FileUtils.AddExtension(file.getName(), GetSaveExtension()));
    }

    public String GetFileChooserFilterDescription() {
        StringBuffer sb = new StringBuffer();
        // With no description, mask TYPE_PATCH|TYPE_BUNDLE and no alternate extensions gives "Tone
        // / Bundle files (*.l6t, *.l6te, *.l6b)". The extension list is appended to a given
        // description too.
        if ((m_description != null) && (m_description.length() > 0))
            sb.append(m_description);
        else {
            if ((m_type_mask & TYPE_PATCH) != 0)
                sb.append("Tone");
            if ((m_type_mask & TYPE_BUNDLE) != 0)
                sb.append((sb.length() > 0) ? " / " : "").append("Bundle");
            if ((m_type_mask & TYPE_COLLECTION) != 0)
                sb.append((sb.length() > 0) ? " / " : "").append("Collection");
            sb.append(" files");
        }
        Vector v = GetExtensions();
        sb.append(" (");
        for (int i = 0; i < v.size(); i++)
            sb.append((i > 0) ? ", " : "").append("*.").append(v.get(i));
        sb.append(")");
        return sb.toString();
    }
}
