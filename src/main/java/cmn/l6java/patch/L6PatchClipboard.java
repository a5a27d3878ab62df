package cmn.l6java.patch;

/**
 * The application-wide patch clipboard. It keeps its own detached copy of the patch.
 */
public class L6PatchClipboard {

    private static L6PatchClipboard g_instance = null;

    private L6Patch m_contents = null;

    private L6PatchClipboard() {}

    public static synchronized L6PatchClipboard GetInstance() {
        if (g_instance == null)
            g_instance = new L6PatchClipboard();
        return g_instance;
    }

    /**
     * Copies a patch into the clipboard.
     */
    public void CopyFrom(L6Patch patch) {
        m_contents = (patch == null) ? null : (L6Patch)patch.clone();
    }

    /**
     * @return A copy of the clipboard patch, or null if the clipboard is empty.
     */
    public L6Patch GetContents() {
        return (m_contents == null) ? null : (L6Patch)m_contents.clone();
    }

    public boolean HasData() {
        return m_contents != null;
    }

    /**
     * Copies all the clipboard data into a patch. Nothing is done if the clipboard is empty.
     */
    public void PasteTo(L6Patch dest) {
        if ((m_contents == null) || (dest == null))
            return;
        dest.CopyFrom(m_contents, true);
        dest.CopyExtraInfoFrom(m_contents);
    }

    public void Clear() {
        m_contents = null;
    }
}
