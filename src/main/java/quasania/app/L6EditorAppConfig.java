/*
 * Holds application-wide settings as mutable statics, derives file and folder names from APP_NAME,
 * and passes the name and build string to the bug reporter.
 */
package quasania.app;

import cmn.l6java.utils.L6BugReporter;

public class L6EditorAppConfig {
	public static String APP_NAME = "APP_NAME";
	public static String VERSIONSTRING = "VERSIONSTRING";
	public static int BUILD = 0;
	public static String BUILDSTRING = "BUILDSTRING";
	public static boolean RELEASE = false;

	public static String SECRETWORD = "SECRETWORD";
	public static String APP_CLASSNAME = "APP_CLASSNAME";
	public static int APP_ID = 0;
	public static boolean ENABLE_TIPS = false;
	public static boolean ENABLE_TEMPLATES = true;
	
	public static String PATCH_CREATOR_APP_NAME = "APP_NAME";
	public static String DEFAULT_TONES_FOLDER = "Line 6/Tones/APP_NAME";
	public static String CONFIG_FILE_NAME = "APP_NAME.cfg";
	public static String LOG_FILE_NAME = "APP_NAME.log";
	public static String DATA_DIR_DESTINATION_PATH = "Line 6/APP_NAME/";
	
	/**
	 * Must run after APP_NAME is assigned, since these five names are only recomputed here;
	 * APP_NAME "Foo" yields config "Foo.cfg" and log "Foo.log".
	 */
	public static void UpdateConfigFromVersionInfo() {
		PATCH_CREATOR_APP_NAME = APP_NAME;
		DEFAULT_TONES_FOLDER = "Line 6/Tones/" + APP_NAME;
		CONFIG_FILE_NAME = APP_NAME + ".cfg";
		LOG_FILE_NAME = APP_NAME + ".log";
		DATA_DIR_DESTINATION_PATH = "Line 6/" + APP_NAME + "/";
	}
	
	public static void UpdateDependantClasses() {
		// The name and build string are joined by one space.
		L6BugReporter.SetAppInfoString(APP_NAME + " " + BUILDSTRING);
	}
}
