package cmn.l6java.utils;

/**
 * Link to the embedded launcher (context 2, see L6JavaContext). No launcher interface exists
 * outside it, so here the launcher calls do nothing and its manifest is empty.
 */
public final class L6EmbeddedUtils {

    private L6EmbeddedUtils() {}

    /**
     * The list of entries of the launcher archive.
     */
    public static class Manifest {

        private String[] m_names;

        /**
         * Package-private: only this package builds manifests.
         */
        Manifest(String[] names) { m_names = names; }

        public String[] GetNames() { return m_names; }
    }

    /**
     * One shared instance; GetNames returns its own zero-length array, the same on every call.
     */
    private static final Manifest EMPTY_MANIFEST = new Manifest(new String[0]);

    public static void HideLauncherSplash() {
        // no launcher splash outside the embedded launcher
    }

    public static void ShutdownLauncher() {
        // no launcher process to shut down outside the embedded launcher
    }

    /**
     * @return the launcher manifest; never null
     */
    public static Manifest GetManifest() { return EMPTY_MANIFEST; }

}
