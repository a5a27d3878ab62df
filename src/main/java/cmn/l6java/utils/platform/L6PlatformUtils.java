package cmn.l6java.utils.platform;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6StaticUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Platform folders and shell access. On Windows and macOS the usual per-user folders are
 * used; elsewhere the XDG folders under the user's home. The user's home is taken from the
 * user.home property, so it can be redirected.
 */
public final class L6PlatformUtils {

    private L6PlatformUtils() {}

    /**
     * Stays null until SetEXEPathWin32 is called; only that method writes it.
     */
    private static String g_exe_path_win32 = null;

    //**************************************************************************
    // FOLDERS
    //**************************************************************************

    private static File GetHome() { return new File(System.getProperty("user.home")); }

    /**
     * The XDG base folder named by env_var, unless user.home was redirected away from $HOME,
     * in which case the XDG default under user.home is used.
     */
    private static File GetXDGDir(String env_var, String default_sub_path) {
        // An empty variable counts as unset. The variable is used only while $HOME and user.home
        // name the same folder. For example, with user.home=/tmp/t and HOME=/home/u the result is
        // /tmp/t/.local/share, so a redirected home never reads the real user's folders.
        String env = System.getenv(env_var);
        String home_env = System.getenv("HOME");
        if (env != null && env.length() > 0 && home_env != null
            && new File(home_env).getAbsoluteFile().equals(GetHome().getAbsoluteFile()))
            return new File(env);
        return new File(GetHome(), default_sub_path);
    }

    /**
     * Per-user application data folder: %APPDATA% on Windows, ~/Library/Application Support on
     * macOS, $XDG_DATA_HOME (~/.local/share) elsewhere.
     * @return the folder, or null if it cannot be determined
     */
    public static File GetApplicationDataDirectory() {
        if (L6StaticUtils.IsWindows()) {
            String appdata = System.getenv("APPDATA");
            // APPDATA being unset falls back to the usual folder under the home.
            return (appdata != null) ? new File(appdata) : new File(GetHome(), "AppData/Roaming");
        }
        if (L6StaticUtils.IsMacOS())
            return new File(GetHome(), "Library/Application Support");
        return GetXDGDir("XDG_DATA_HOME", ".local/share");
    }

    /**
     * Folder where applications are installed: Program Files on Windows, /Applications on
     * macOS, /opt elsewhere.
     */
    public static File GetApplicationsDirectory() {
        if (L6StaticUtils.IsWindows()) {
            String pf = System.getenv("ProgramFiles");
            // ProgramFiles being unset falls back to the default Windows path.
            return new File(pf != null ? pf : "C:\\Program Files");
        }
        if (L6StaticUtils.IsMacOS())
            return new File("/Applications");
        return new File("/opt");
    }

    /**
     * The user's documents folder (on Linux XDG_DOCUMENTS_DIR from user-dirs.dirs, else
     * ~/Documents).
     * @return the folder, or null if it does not exist
     */
    public static File GetUserDocumentsDirectory() {
        File docs = null;

        // Only off Windows and macOS is user-dirs.dirs consulted. Any other result, or none, falls
        // back to ~/Documents.
        if (!L6StaticUtils.IsWindows() && !L6StaticUtils.IsMacOS())
            docs = ReadXDGUserDir("XDG_DOCUMENTS_DIR");

        if (docs == null)
            docs = new File(GetHome(), "Documents");

        // Null also when the path exists but is a file.
        return docs.isDirectory() ? docs : null;
    }

    /**
     * Reads NAME="$HOME/sub" from the user-dirs.dirs file of the XDG config folder.
     */
    private static File ReadXDGUserDir(String name) {
        File dirs_file = new File(GetXDGDir("XDG_CONFIG_HOME", ".config"), "user-dirs.dirs");
        if (!dirs_file.isFile()) return null;

        try (BufferedReader br = new BufferedReader(new FileReader(dirs_file))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // The first matching line wins. Commented lines ("# ...") never match because they
                // do not start with the name.
                if (!line.startsWith(name + "=")) continue;

                String value = line.substring(name.length() + 1).trim();
                // The length check keeps a lone quote from reaching substring(1, 0), which would
                // throw.
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                // Only a literal $HOME prefix is expanded: "$HOME/Docs" becomes user.home joined
                // with "/Docs". Other variables stay as written.
                if (value.startsWith("$HOME"))
                    return new File(GetHome(), value.substring(5));
                return new File(value);
            }
        } catch(IOException e) {
            // A read error is only logged. The caller then gets null and uses its fallback.
            L6Dbg._ex(e, 1, "Could not read " + dirs_file);
        }
        return null;
    }

    //**************************************************************************
    // SHELL
    //**************************************************************************

    /**
     * Opens a folder, or launches a file, with the system shell.
     * @return true if the shell command was started
     */
    public static boolean OpenShellWindow(File f) {
        if (f == null) return false;
        // elsewhere than Windows/macOS the shell opener shows a program file instead of running it
        if (!L6StaticUtils.IsWindows() && !L6StaticUtils.IsMacOS() && f.isFile() && f.canExecute()) {
            try {
                // The program shares this process's standard streams. True means only that it
                // started; its exit is not awaited.
                new ProcessBuilder(f.getAbsolutePath()).inheritIO().start();
                return true;
            } catch(IOException e) {
                L6Dbg.pl("Could not run '" + f + "': " + e.getMessage());
                return false;
            }
        }
        // Folders, non-executable files and every path on Windows and macOS go to the shell
        // opener.
        return OpenShellWindow(f.getAbsolutePath());
    }

    /**
     * Opens a path or a URL with the system shell.
     * @return true if the shell command was started
     */
    public static boolean OpenShellWindow(String path_or_url) {
        if (path_or_url == null) return false;

        String[] cmd;
        // start takes its first quoted argument as a window title, so an empty title comes first
        // and the quoted path is not mistaken for one.
        if (L6StaticUtils.IsWindows())
            cmd = new String[] { "cmd", "/c", "start", "\"\"", "\"" + path_or_url + "\"" };
        else if (L6StaticUtils.IsMacOS())
            cmd = new String[] { "open", path_or_url };
        else
            cmd = new String[] { "xdg-open", path_or_url };

        try {
            // The exit status is not checked, so a path the opener then fails on still returns
            // true.
            new ProcessBuilder(cmd).start();
            return true;
        } catch(IOException e) {
            L6Dbg.pl("Could not run " + cmd[0] + " for '" + path_or_url + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * Shows url in the system web browser.
     * @return true if the browser was started
     */
    public static boolean OpenWebBrowser(String url) { return OpenShellWindow(url); }

    /**
     * Records the path of the launcher executable (Windows), the program that file associations
     * point to.
     */
    public static void SetEXEPathWin32(String path) { g_exe_path_win32 = path; }

    //**************************************************************************
    // WINDOWS REGISTRY
    //**************************************************************************

    /**
     * One value of the Windows registry, read with the system "reg" tool. On other systems
     * there is no registry and the value is null.
     */
    public static class Win32RegValue {

        /**
         * Stays null off Windows, and when the key or value is missing or the query fails.
         */
        private String m_value = null;

        /**
         * @param hkey       root key handle, e.g. -2147483646 (0x80000002) = HKEY_LOCAL_MACHINE
         * @param key_path   key below the root
         * @param value_name name of the value
         */
        public Win32RegValue(int hkey, String key_path, String value_name) {
            if (L6StaticUtils.IsWindows())
                m_value = Query(RootName(hkey) + "\\" + key_path, value_name);
        }

        /**
         * @return the value as a string, or null if it is missing (or not on Windows)
         */
        public String GetString() { return m_value; }

        private static String RootName(int hkey) {
            // Any handle not listed below maps to HKCC.
            switch(hkey) {
                case 0x80000000: return "HKCR";
                case 0x80000001: return "HKCU";
                case 0x80000002: return "HKLM";
                case 0x80000003: return "HKU";
                default:         return "HKCC";
            }
        }

        /**
         * Runs "reg query key /v name" and takes the data after the REG_* type column.
         */
        private static String Query(String key, String name) {
            try {
                // Error output is merged into the one stream read below, so both are drained
                // before waitFor.
                Process p = new ProcessBuilder("reg", "query", key, "/v", name).redirectErrorStream(true).start();
                String result = null;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        String t = line.trim();
                        // A case-insensitive prefix match on the value name. Lines look like "name
                        // REG_SZ    data", and the last matching line wins.
                        if (!t.regionMatches(true, 0, name, 0, name.length())) continue;
                        int type = t.indexOf("REG_");
                        if (type < 0) continue;
                        // Data starts at the next run of four spaces after the type. With no such
                        // run the value has no data and the result is "".
                        int data = t.indexOf("    ", type);
                        result = (data < 0) ? "" : t.substring(data).trim();
                    }
                }
                // A non-zero exit (missing key or value) gives null even if a line matched.
                return (p.waitFor() == 0) ? result : null;
            } catch(Exception e) {
                // Any failure, including reg not being found, gives null.
                return null;
            }
        }
    }

}
