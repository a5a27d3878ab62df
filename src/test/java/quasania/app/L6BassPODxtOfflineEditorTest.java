/*
 * Starts the whole program once, with a saved config for a Bass PODxt in offline mode, and checks
 * its editor. The start routine writes the config, runs the program's main and keeps the app in a
 * static field that both tests share. The tests open the editor from the tone locker's menu and
 * look up controls by ID. When the tests end, the windows are closed.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.app.L6App;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SharcTone editor for a Bass PODxt in offline mode, opened from the program's start.
 */
public class L6BassPODxtOfflineEditorTest
{
    private static L6EditorApp g_app;

    @BeforeAll
    static void StartProgramOffline() throws Exception
    {
        // the prefs of a user who chose "Offline mode" for a Bass PODxt in the device dialog
        Class.forName("galririx.L6GalriRix", true, L6BassPODxtOfflineEditorTest.class.getClassLoader());
        // The data folder and config file names come from the config values that loading the app
        // class sets, so the class is loaded first.
        File data_dir = new File(L6PlatformUtils.GetApplicationDataDirectory(), L6EditorAppConfig.DATA_DIR_DESTINATION_PATH);
        data_dir.mkdirs();
        Properties p = new Properties();
        p.setProperty("midi_port_config.num_port_configurations", "1");
        p.setProperty("midi_port_config.config_1.device_ID", "196614");
        // This is the same device ID as above, but the default-device pref takes it in hex.
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_DEVICE_ID, Integer.toHexString(196614));
        // Both port fields after "MIDI|" are empty, unlike the driver's "MIDI|in|out" form.
        p.setProperty(L6EditorApp.PREFKEY_DEFAULT_PORTS, "MIDI||");
        p.setProperty(L6EditorApp.PREFKEY_HAS_SUCCESSFULLY_CONNECTED, "true");
        p.setProperty(L6EditorApp.PREFKEY_SHOW_HELP_ON_STARTUP, "false");
        p.setProperty(L6EditorApp.PREFKEY_LASTRUNVERSION, L6EditorAppConfig.VERSIONSTRING);
        try (FileOutputStream fos = new FileOutputStream(new File(data_dir, L6EditorAppConfig.CONFIG_FILE_NAME)))
        {
            // A null comment stores only the date header before the keys.
            p.store(fos, null);
        }

        galririx.L6GalriRix.main(new String[0]);
        g_app = (L6EditorApp)L6App.GetAppInstance();
        // If the editor is missing here, every test would fail later and less clearly.
        assertNotNull(g_app.m_editor, "no editor for the offline Bass PODxt");
        // This waits until no device task runs and the action threads have waited on five checks
        // in a row.
        WaitIdle(g_app);
    }

    @AfterAll
    static void StopProgram()
    {
        // The program's own shutdown is skipped because it would ask about unsaved tones.
        Stop(g_app);
    }

    @Test
    public void EditorOpensWithSixEQBandsAndTheSingleKnobCompressor() throws Exception
    {
        // The device is offline, so nothing counts as connected.
        assertFalse(g_app.GetDevice().IsConnected(false));
        // Click posts to the event thread and returns, hence the wait for the editor below.
        Click(MenuItem(g_app.m_librarian, "Show Editor"));
        WaitFor("the editor", () -> g_app.m_editor.isShowing());

        // amp, amp drive, cab, mic, stomp, mod, delay/verb, single comp knob, gate
        L6PODxtEditorJobsTest.AssertPanels(g_app, L6PODxtEditorJobsTest.MapIDs(g_app),
            new int[] { 268500992, 65538, 268566528, 131073, 268632064, 268697600, 268763136, 393219, 458752 });
        // Only the control's presence is checked, not its value.
        assertNotNull(g_app.m_editor.GetParamRouter().GetControl(589835), "6th EQ band");
    }

    @Test
    public void EQPrePostToggleReadsPostWhenOnAndPreWhenOff() throws Exception
    {
        Click(MenuItem(g_app.m_librarian, "Show Editor"));
        WaitFor("the editor", () -> g_app.m_editor.isShowing());
        // The cast fails if the control with this ID is not a toggle button.
        L6ToggleButton toggle = (L6ToggleButton)g_app.m_editor.GetParamRouter().GetControl(537460749);
        // hover, then click twice: the status bar shows the toggle's state each time
        for (int click = 0; click < 2; click++)
        {
            // The events run on the event thread, and the call waits, so the state read below
            // already includes the click.
            EventQueue.invokeAndWait(() -> {
                // The enter event comes first so the status bar shows the hovered control, and the
                // press and release then flip it.
                for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                    toggle.dispatchEvent(new MouseEvent(toggle, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            });
            // The expected suffix follows whatever value the click left: a true value means
            // "(Post)". Two clicks therefore cover both states whatever the start value.
            String state = toggle.GetCore().GetBooleanValue() ? "(Post)" : "(Pre)";
            assertFalse(FindAll(g_app.m_editor, JLabel.class, l -> l.getText() != null && l.getText().startsWith("EQ Pre/Post") && l.getText().endsWith(state)).isEmpty(),
                "status bar does not read " + state);
        }
    }
}
