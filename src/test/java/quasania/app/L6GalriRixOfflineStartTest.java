/*
 * Starts the program once through its main with a fresh home folder and an offline POD 2.0 config,
 * then checks the opened windows and a save-and-reopen round trip through the tone locker. The
 * start code sets system properties, writes the config and runs main, and the app is kept in a
 * static field for both tests. The file has its own menu lookup and wait helpers, which do not
 * answer any dialogs. When the tests end, the program shuts down and all windows are disposed.
 */
package quasania.app;

import cmn.l6java.app.L6App;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.platform.L6PlatformUtils;
import modules.pod2.device.L6POD2ParamMap;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the program as galririx.L6GalriRix.main does, for a user who chose "Offline mode" for
 * the POD 2.0 unit before (saved port config without ports, no first-run dialog, no help at
 * startup), and runs the tone locker's tone file jobs on it.
 */
public class L6GalriRixOfflineStartTest
{
    /**
     * This value serves as the device ID in the config and is checked against the device at start.
     */
    private static final int POD2_ID = 768;

    private static Path g_home;
    private static File g_tones_dir;
    private static L6EditorApp g_app;

    @BeforeAll
    static void StartOffline() throws Exception
    {
        // A new temp folder becomes the home on each run, set before the app class loads.
        g_home = Files.createTempDirectory("l6start");
        System.setProperty("user.home", g_home.toString());
        // a failed start returns instead of exiting the VM
        System.setProperty("l6java.context", "1");

        // This loads the app class so that its static config block fills the names used for the
        // data folder and config file.
        Class.forName("galririx.L6GalriRix");
        File data_dir = new File(L6PlatformUtils.GetApplicationDataDirectory(), L6EditorAppConfig.DATA_DIR_DESTINATION_PATH);
        data_dir.mkdirs();
        g_tones_dir = new File(g_home.toFile(), "tones");
        g_tones_dir.mkdirs();

        // what the MIDI Devices dialog saves for an "Offline mode" entry
        Properties p = new Properties();
        p.setProperty("midi_port_config.num_port_configurations", "1");
        // The device ID is written in decimal here and in hex in the default-device pref.
        p.setProperty("midi_port_config.config_1.device_ID", Integer.toString(POD2_ID));
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_DEVICE_ID, Integer.toHexString(POD2_ID));
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_PORTS, "MIDI||");
        p.setProperty(L6EditorApp.PREFKEY_HAS_SUCCESSFULLY_CONNECTED, "true");
        p.setProperty(L6EditorApp.PREFKEY_SHOW_HELP_ON_STARTUP, "false");
        p.setProperty(L6EditorApp.PREFKEY_LASTRUNVERSION, L6EditorAppConfig.VERSIONSTRING);
        // This points the tone locker at the empty tones folder made above.
        p.setProperty("librarian.home_dir", g_tones_dir.getPath());
        try (FileOutputStream out = new FileOutputStream(new File(data_dir, L6EditorAppConfig.CONFIG_FILE_NAME)))
        {
            p.store(out, null);
        }

        galririx.L6GalriRix.main(new String[0]);
        g_app = (L6EditorApp)L6App.GetAppInstance();
        // The app instance is null if the start returned without creating it.
        assertNotNull(g_app, "program did not start");
    }

    @AfterAll
    static void Stop()
    {
        // The null check keeps a failed start from throwing here as well.
        if (g_app != null)
            g_app.Shutdown();
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    void OfflineStartShowsToneLockerAndEditorNotConnected() throws Exception
    {
        assertNotNull(g_app.GetDevice(), "no device configured");
        assertEquals(POD2_ID, g_app.GetDevice().GetDeviceID());
        assertFalse(g_app.GetDevice().IsConnected(false));
        assertTrue(g_app.m_librarian.isShowing(), "tone locker not shown");

        JMenuItem show_editor = FindMenuItem(g_app.m_librarian.getJMenuBar(), "Show Editor");
        // The click runs on the event thread, and the call waits for it, unlike a click that is
        // only posted.
        EventQueue.invokeAndWait(show_editor::doClick);
        WaitFor("editor window", () -> g_app.m_editor.isShowing());
        assertEquals("modules.pod2.editor.L6POD2Editor", g_app.m_editor.getClass().getName());

        // the editor's Window menu lists the open windows when it opens
        JMenuBar bar = g_app.m_editor.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++)
            if ("Window".equals(bar.getMenu(m).getText()))
                EventQueue.invokeAndWait(bar.getMenu(m)::doClick);
        // Both titles must appear as items, since a missing one fails the lookup. Equal titles
        // would return the same item and fail the inequality.
        assertTrue(FindMenuItem(bar, g_app.m_librarian.getTitle()) != FindMenuItem(bar, g_app.m_editor.getTitle()));
        // This closes the menu that was opened so it stays closed for the next test.
        EventQueue.invokeAndWait(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    void ToneSavedThroughLibrarianReopensWithNameAndValues() throws Exception
    {
        L6PatchManager pm = g_app.GetDevice().GetPatchManager();
        L6ParamMap map = g_app.GetDevice().GetParamMap();
        L6Patch tone = pm.GetCurrentPatch();
        // The drive value is picked to differ from the current one: 40 becomes 20, and anything
        // else becomes 40.
        int drive = (map.GetParam(tone, L6POD2ParamMap.DRIVE) == 40) ? 20 : 40;
        tone.SetName("Round Trip");
        map.SetParam(tone, L6POD2ParamMap.DRIVE, drive);

        File file = new File(g_tones_dir, "Round Trip.l6t");
        // The save returns the file it wrote, which must be the requested path.
        assertEquals(file, g_app.m_librarian.SaveCurrentPatch(file));

        // change the tone in memory, then open the file again
        tone.SetName("Changed");
        // Zero never equals the saved drive (20 or 40), so a reopen that kept memory values would
        // fail the checks below.
        map.SetParam(tone, L6POD2ParamMap.DRIVE, 0);
        assertTrue(g_app.m_librarian.OpenFile(file, true));
        // Reopening puts a new patch object in place, so the wait compares identity rather than
        // contents.
        WaitFor("tone opened", () -> pm.GetCurrentPatch() != tone);

        L6Patch reopened = pm.GetCurrentPatch();
        assertEquals("Round Trip", reopened.GetName());
        assertEquals(drive, map.GetParam(reopened, L6POD2ParamMap.DRIVE));
        assertEquals(file, g_app.m_editor.GetCurrentFile());
        // A freshly opened file must not count as modified.
        assertFalse(g_app.m_editor.GetDirtyStatus());
    }

    /**
     * Only the direct items of each top-level menu are searched, not nested submenus. The return
     * after the failure is never reached.
     */
    private static JMenuItem FindMenuItem(JMenuBar bar, String text)
    {
        for (int m = 0; m < bar.getMenuCount(); m++)
        {
            JMenu menu = bar.getMenu(m);
            for (Component c : menu.getMenuComponents())
                if (c instanceof JMenuItem && text.equals(((JMenuItem)c).getText()))
                    return (JMenuItem)c;
        }
        fail("no menu item " + text);
        return null;
    }

    /**
     * Polls every 20 ms for up to 15 s and fails with the given description on timeout.
     */
    private static void WaitFor(String what, BooleanSupplier cond) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
