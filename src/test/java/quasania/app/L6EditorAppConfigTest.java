package quasania.app;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The app's static initializer sets the name and version, then derives the file and folder names.
 */
public class L6EditorAppConfigTest {

    @Test
    public void DerivedNamesFollowTheValuesTheAppClassSets() throws Exception {
        // loading the app class runs its static config block, as at program start
        Class.forName("galririx.L6GalriRix", true, getClass().getClassLoader());

        String name = L6EditorAppConfig.APP_NAME;
        // A value equal to the field's own name would mean the static block did not set it.
        assertNotEquals("APP_NAME", name);
        assertEquals("galririx.L6GalriRix", L6EditorAppConfig.APP_CLASSNAME);
        assertEquals(galririx.VersionInfo.BUILD, L6EditorAppConfig.BUILD);
        assertEquals(galririx.VersionInfo.RELEASE, L6EditorAppConfig.RELEASE);

        assertEquals(name, L6EditorAppConfig.PATCH_CREATOR_APP_NAME);
        assertEquals(name + ".cfg", L6EditorAppConfig.CONFIG_FILE_NAME);
        assertEquals(name + ".log", L6EditorAppConfig.LOG_FILE_NAME);
        // The data folder path ends with a slash, the tones folder path does not.
        assertTrue(L6EditorAppConfig.DATA_DIR_DESTINATION_PATH.endsWith("/" + name + "/"));
        assertTrue(L6EditorAppConfig.DEFAULT_TONES_FOLDER.endsWith("/Tones/" + name));

        // a later name change is picked up by the next update
        try {
            L6EditorAppConfig.APP_NAME = "Other";
            // The derived names do not follow APP_NAME by themselves; only this update rederives
            // them.
            L6EditorAppConfig.UpdateConfigFromVersionInfo();
            assertEquals("Other.cfg", L6EditorAppConfig.CONFIG_FILE_NAME);
            assertTrue(L6EditorAppConfig.DATA_DIR_DESTINATION_PATH.endsWith("/Other/"));
        } finally {
            L6EditorAppConfig.APP_NAME = name;
            L6EditorAppConfig.UpdateConfigFromVersionInfo();
        }
    }
}
