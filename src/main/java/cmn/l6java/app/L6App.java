package cmn.l6java.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Base of an application: owns the preferences and the data/temp folders, receives menu
 * actions and preference changes, and is started through a LauncherBootstrap.
 *
 * Startup: a subclass installs its bootstrap in a static initializer (SetLauncherBootstrap);
 * main calls Launch(args), which sets the system look and feel and runs the bootstrap's
 * OnLaunch on the calling thread.
 */
public abstract class L6App implements ActionListener, L6PreferenceManager.PreferenceListener {

    //**************************************************************************
    // LAUNCHER BOOTSTRAP
    //**************************************************************************

    /**
     * Creates and starts the application.
     */
    public static abstract class LauncherBootstrap {

        public LauncherBootstrap() {}

        public abstract String GetAppName();

        /**
         * Builds and starts the application.
         * @return the started application, or null on failure
         */
        public abstract L6App OnLaunch(String[] args);
    }

    private static LauncherBootstrap g_bootstrap = null;
    private static L6App g_app_instance = null;

    /**
     * Subclasses call this from a static initializer, so the bootstrap is in place before main
     * calls Launch.
     */
    protected static void SetLauncherBootstrap(LauncherBootstrap bootstrap) { g_bootstrap = bootstrap; }

    /**
     * Sets the system look and feel, then runs the bootstrap's OnLaunch on this thread. On
     * systems where the bootstrap does not take a file argument (all but Windows), a file given
     * as first argument is then handed to OnOpenFileFromShell.
     */
    public static void Launch(String[] args) {
        // Without a bootstrap nothing can start. This is only logged, not thrown.
        if (g_bootstrap == null) {
            L6Dbg.msg("No launcher bootstrap set!");
            return;
        }

        // Set before OnLaunch, so windows created during launch already use this look and feel.
        L6StaticUtils.SetOSLookandFeel();

        L6App app = g_bootstrap.OnLaunch(args);
        // A failed launch stops here. The shell file argument is then not opened.
        if (app == null) return;
        // The constructor already set this. Storing the returned app makes the instance match what
        // OnLaunch returned.
        g_app_instance = app;

        // Only a regular file is passed on. Directories and missing paths are ignored.
        if (!L6StaticUtils.IsWindows() && args.length > 0 && args[0] != null) {
            File f = new File(args[0]);
            if (f.isFile())
                app.OnOpenFileFromShell(f);
        }
    }

    /**
     * @return the application; set as soon as its constructor runs
     */
    public static L6App GetAppInstance() { return g_app_instance; }

    //**************************************************************************
    // INSTANCE
    //**************************************************************************

    private File m_data_dir;
    private File m_temp_dir;
    private L6PreferenceManager m_prefs;

    /**
     * Creates the preference manager for data_dir/config_file_name and loads it.
     * @param data_dir the per-user data folder; may be null (the preference file is then
     *                 looked for in the working directory)
     * @param temp_dir the temp folder, cleared on shutdown
     */
    protected L6App(File data_dir, String config_file_name, File temp_dir) {
        // Set first, so GetAppInstance returns this app even while the subclass constructor is
        // still running.
        g_app_instance = this;
        m_data_dir = data_dir;
        m_temp_dir = temp_dir;
        // With a null data_dir this is a relative path, resolved against the working directory.
        m_prefs = new L6PreferenceManager(new File(data_dir, config_file_name));
    }

    public L6PreferenceManager GetPrefs() { return m_prefs; }

    public File GetAppDataDir() { return m_data_dir; }

    /**
     * @return the internal application folder of the embedded launcher (scanned for modules),
     *         or null when there is none
     */
    protected File GetInternalAppDir() {
        // The embedded launcher passes the folder as a system property. When the property is
        // unset, there is no internal folder.
        String dir = System.getProperty("l6java.internal_app_dir");
        return (dir != null) ? new File(dir) : null;
    }

    /**
     * Last step of the application shutdown: clears the temp folder.
     */
    protected void Shutdown() {
        // With no temp folder there is nothing to clear.
        if (m_temp_dir != null)
            L6StaticUtils.DeleteContents(m_temp_dir);
    }

    /**
     * Called when the shell asks the running application to open a file.
     * @return true if the file was accepted
     */
    public boolean OnOpenFileFromShell(File f) { return false; }

    //**************************************************************************
    // LISTENERS
    //**************************************************************************

    public void actionPerformed(ActionEvent e) { OnAction(e); }

    /**
     * actionPerformed forwards here. The default ignores every action, so subclasses override this
     * rather than actionPerformed.
     */
    public void OnAction(ActionEvent e) {}

    /**
     * Default ignores preference changes.
     */
    public void OnPreferenceChanged(L6PreferenceManager pm, String key) {}

    public void OnPreferencesLoaded(L6PreferenceManager pm) {}

}
