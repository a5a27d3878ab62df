package cmn.l6java.utils;

/**
 * Holds the application information that goes into bug reports.
 */
public class L6BugReporter {

    /**
     * Static and shared by the whole application; null until SetAppInfoString runs.
     */
    private static String g_app_info = null;

    /**
     * @param info e.g. application name and build string
     */
    public static void SetAppInfoString(String info) { g_app_info = info; }

}
