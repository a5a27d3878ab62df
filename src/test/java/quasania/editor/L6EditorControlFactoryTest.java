/*
 * Builds the PODxt editor by hand instead of through the app: it initialises MIDI, opens the
 * unit's ports by name, creates and connects the device, builds the editor with a no-op handler,
 * and then makes one drive knob with L6EditorControlFactory on a panel that is never shown. Both
 * tests share this single editor, knob and unit. The first test drags the knob and checks the
 * tone, the router's own drive control and the unit's CC 13 value; the second turns the knob on
 * the unit and waits for the tone and the knob to follow.
 */
package quasania.editor;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modules.sharctone.device.L6SharcToneParamMap;
import modules.sharctone.device.podxt.L6PODxtDevice;
import modules.sharctone.editor.L6SharcToneEditor;
import stubs.midi.L6StandInDeviceProvider;
import stubs.midi.L6StandInSharcToneUnit;

/**
 * A knob made by the control factory for a PODxt parameter, in the PODxt editor connected to the
 * stand-in unit: a drag sets the tone's value through the router and the param map and the unit
 * gets it; a knob turned on the unit moves the control.
 */
public class L6EditorControlFactoryTest
{
    /**
     * CC_DRIVE is the controller number the unit uses for drive; the waits below compare its 0 to
     * 127 value with the tone's value times 127.
     */
    private static final int PODXT = 196610;
    private static final int PID_DRIVE = L6SharcToneParamMap.DRIVE;
    private static final int CC_DRIVE = 13;

    /**
     * Set once in ConnectEditor and shared by both tests.
     */
    private static L6StandInSharcToneUnit g_unit;
    private static L6MIDIManager g_midi;
    private static L6Device g_device;
    private static L6SharcToneEditor g_editor;
    private static L6Knob g_knob;

    @BeforeAll
    static void ConnectEditor() throws Exception
    {
        // as the program configures itself, connects and builds the editor for the device
        Class.forName("galririx.L6GalriRix");
        L6MIDIJava.Static_Init(0x7d010002);
        g_unit = (L6StandInSharcToneUnit)L6StandInDeviceProvider.GetUnit("PODxt");
        g_midi = new L6MIDIManager();
        // The ports must open before the device is created on this manager.
        assertTrue(g_midi.Open("L6 Stand-in PODxt In", "L6 Stand-in PODxt Out"));
        g_device = new L6PODxtDevice(g_midi, PODXT);
        // The device is initialised and connected before the editor, which is built on it.
        assertTrue(g_device.Init());
        assertTrue(g_device.IsConnected(true));
        L6PreferenceManager prefs = new L6PreferenceManager(new File(System.getProperty("user.home"), "factory-test.prefs"));
        // Any error the editor reports fails the test, with its throwable attached.
        g_editor = new L6SharcToneEditor(new Handler(), (src, t, msg) -> fail(msg, t), prefs, g_device);
        assertTrue(g_editor.Init(new L6ProgressSignal(100)));
        // the tone in the unit's edit buffer becomes the edited tone
        g_device.GetPatchManager().GetEditBuffer();

        EventQueue.invokeAndWait(() -> {
            L6Panel panel = L6Panel.CreateAbsolutePanel(false);
            g_knob = new L6EditorControlFactory(g_editor).CreateKnob(PID_DRIVE, panel, 10, 10, g_editor.m_base_images.m_black_32x32_knob);
        });
        // Updates every control, so the new knob shows the tone's value before the tests compare
        // against it.
        g_editor.UpdateAllControls();
    }

    @AfterAll
    static void Disconnect()
    {
        // The editor is destroyed before the device it was built on; the null checks cover a setup
        // that failed partway.
        if (g_editor != null)
            g_editor.Destroy();
        if (g_device != null)
            g_device.Destroy();
        g_midi.Close();
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    public void KnobDragSetsTheToneValueAndTheUnitGetsIt() throws Exception
    {
        float before = Drive(g_editor.GetCurrentPatch());
        // 40 px up, or down when the knob is past half way
        int y = (before < 0.5f) ? 20 : 100;
        EventQueue.invokeAndWait(() -> {
            // All three events go in one invokeAndWait, so the drag is complete before the values
            // are read.
            g_knob.dispatchEvent(new MouseEvent(g_knob, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 60, 1, false, MouseEvent.BUTTON1));
            g_knob.dispatchEvent(new MouseEvent(g_knob, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, y, 0, false, 0));
            g_knob.dispatchEvent(new MouseEvent(g_knob, MouseEvent.MOUSE_RELEASED, 0, 0, 5, y, 1, false, MouseEvent.BUTTON1));
        });

        float after = Drive(g_editor.GetCurrentPatch());
        assertTrue(Math.abs(after - before) > 0.2f, "tone value " + before + " -> " + after);
        // Exact equality: the knob's core must hold the same float that the tone holds.
        assertEquals(after, g_knob.GetCore().GetFloatValue());
        // the editor's own drive knob follows through the router
        assertEquals(after, ((L6Knob)g_editor.GetParamRouter().GetControl(PID_DRIVE)).GetCore().GetFloatValue());
        // Within 1 of after * 127, e.g. after 0.7 gives 88.9, so the unit must hold 88 or 89.
        WaitFor("unit's drive near " + after * 127, () -> Math.abs(g_unit.GetEditBufferValue(CC_DRIVE) - after * 127) <= 1);
    }

    @Test
    public void KnobTurnedOnTheUnitMovesTheControl() throws Exception
    {
        g_unit.TurnKnob(0, CC_DRIVE, 100);
        // The tone must reach 100/127, about 0.787, within 0.01.
        WaitFor("tone value", () -> Math.abs(Drive(g_editor.GetCurrentPatch()) - 100f / 127f) < 0.01f);
        WaitFor("knob", () -> g_knob.GetCore().GetFloatValue() == Drive(g_editor.GetCurrentPatch()));
    }

    private static float Drive(L6Patch patch)
    {
        return g_device.GetParamMap().GetParamValueFloat(patch, PID_DRIVE);
    }

    private static void WaitFor(String what, BooleanSupplier cond) throws Exception
    {
        // Polls the condition on the test thread every 10 ms and fails after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /**
     * Accepts every save, close and translate request, gives the user home as every directory, and
     * returns no file from a file choice.
     */
    private static class Handler implements L6Editor.EditorHandler
    {
        public boolean OnEditorSaveChangesToCurrentPatch(L6Editor editor, L6Patch patch, File file) { return true; }
        public void OnEditorPatchSwitched(L6Editor editor, int bank_index, int patch_index) {}
        public boolean OnEditorClosed(L6Editor editor) { return true; }
        public void OnEditorDirtyStatusChanged(L6Editor editor, L6Patch patch, boolean is_dirty) {}
        public void OnEditorChangedBundleStructure(L6Editor editor) {}
        public void OnEditorChangedMetaData(L6Editor editor, L6Patch patch) {}
        public void OnEditorSync(L6Editor editor) {}
        public void OnEditorSubmitCurrentTone(L6Editor editor, L6Patch patch) {}
        public boolean OnEditorTranslatePatch(L6Patch p) { return true; }
        public File GetEditorDataDir(L6Editor editor) { return new File(System.getProperty("user.home")); }
        public File OnEditorChooseFile(boolean choose, boolean current_file_only) { return null; }
        public File GetCurrentDir() { return new File(System.getProperty("user.home")); }
    }
}
