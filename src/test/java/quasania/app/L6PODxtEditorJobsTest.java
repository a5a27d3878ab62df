package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamRouter;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6PatchManager;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modules.sharctone.device.L6SharcToneDevice;
import quasania.librarian.L6Librarian;

/**
 * The SharcTone editor's jobs, run from the program's start against the stand-in PODxt unit.
 */
public class L6PODxtEditorJobsTest
{
    private static final int AMP_DRIVE = 65538;

    private static L6EditorApp g_app;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        g_app = Start("PODxt", 196610, new File(System.getProperty("user.home"), "podxt-editor-tones"));
        // the editor opens on the first tone of the unit
        DoubleClickTone(DeviceTree(g_app), 0, 0);
        WaitIdle(g_app);
        WaitFor("the editor", () -> g_app.m_editor.isShowing());
    }

    @AfterAll
    static void StopProgram()
    {
        Stop(g_app);
    }

    // the ids the device's param map defines for the editor's tone
    static Set<Integer> MapIDs(L6EditorApp app)
    {
        L6ParamMap map = app.GetDevice().GetParamMap();
        Set<Integer> ids = new HashSet<Integer>();
        // Only ids with a definition for the current tone count, so ids the map lists but this
        // tone lacks are left out.
        for (int id : map.GetAllParamIDs())
            if (map.GetParamDefinition(app.m_editor.GetCurrentPatch(), id) != null)
                ids.add(id);
        return ids;
    }

    // the panels' controls the editor binds for the ids the device's param map holds
    static void AssertPanels(L6EditorApp app, Set<Integer> ids, int[] panel_ids)
    {
        L6ParamRouter router = app.m_editor.GetParamRouter();
        for (int id : panel_ids)
        {
            assertTrue(ids.contains(id), "param map lacks " + id);
            assertNotNull(router.GetControl(id), "no control for " + id);
        }
        // one frequency/gain knob pair per EQ band the map has
        for (int id = 589825; id <= 589836; id++)
            assertEquals(ids.contains(id), router.GetControl(id) != null, "EQ param " + id);
    }

    @Test
    public void EditorOpensWithAmpCabMicStompModDelayReverbEQAndCompGatePanels()
    {
        Set<Integer> ids = MapIDs(g_app);
        // amp, amp drive, cab, mic, stomp, mod, delay, reverb, comp (two knobs), gate
        AssertPanels(g_app, ids, new int[] { 268500992, AMP_DRIVE, 268566528, 131073, 268632064, 268697600, 268763136, 268959744, 393216, 393217, 458752 });
        assertNotNull(g_app.m_editor.GetParamRouter().GetControl(589831), "4th EQ band");
        assertNull(g_app.m_editor.GetParamRouter().GetControl(589833), "the PODxt has no 5th EQ band");
    }

    @Test
    public void TunerShowsTheUnitsNoteAndClosingTurnsTunerModeOff() throws Exception
    {
        Click(MenuItem(g_app.m_editor, "Tuner"));
        Dialog tuner = WaitDialog("Tuner");
        // the stand-in hears 442 Hz: an A
        WaitFor("the note", () -> !FindAll(tuner, L6SimpleLabel.class, l -> "A".equals(l.GetText())).isEmpty());

        // The close button is found by its action command, not by its label.
        Click(Find(tuner, AbstractButton.class, b -> "close".equals(b.getActionCommand())));
        // the editor's tuner button goes off once the tuner has switched the unit's tuner mode off;
        // a query before that holds the device busy and the tuner's off message is not sent
        AbstractButton button = Button(g_app.m_editor, "tuner");
        WaitFor("the tuner to close", () -> !tuner.isShowing() && !button.isSelected());
        L6SharcToneDevice dev = (L6SharcToneDevice)g_app.GetDevice();
        WaitFor("tuner mode off", () -> dev.GetTunerNote() == 0);
    }

    @Test
    public void SendCurrentPatchToASlotStoresItInTheUnit() throws Exception
    {
        L6PatchManager pm = g_app.GetDevice().GetPatchManager();
        L6ParamMap map = g_app.GetDevice().GetParamMap();
        DragKnob((L6Knob)g_app.m_editor.GetParamRouter().GetControl(AMP_DRIVE), 60);
        WaitIdle(g_app);
        float drive = map.GetParamValueFloat(g_app.m_editor.GetCurrentPatch(), AMP_DRIVE);
        assertEquals(0.4f, drive, 0.02f);

        // Editor > Send current patch to... slot 3B
        Click(MenuItem(g_app.m_editor, "Send current patch to..."));
        Dialog send = WaitDialog("Send");
        JComboBox slots = Find(send, JComboBox.class, c -> true);
        // Index 9 of the slot list is checked below as GetPatch(0, 9).
        EventQueue.invokeAndWait(() -> slots.setSelectedIndex(9));
        Press("Send", "OK");
        WaitIdle(g_app);
        // Sending changes only the program's copy of slot 9, so it is not yet in step with the
        // unit.
        assertFalse(pm.IsPatchSynchronized(0, 9));
        // The slot holds a copy of the edited tone, so the drive matches to within rounding.
        assertEquals(drive, map.GetParamValueFloat(pm.GetPatch(0, 9), AMP_DRIVE), 0.001f);

        // the tone locker's sync writes it to the unit; a refresh reads back what the unit stored
        Click(Button(g_app.m_librarian, L6Librarian.kSYNC));
        Dialog sync = WaitDialog("Sync");
        for (JCheckBox c : FindAll(sync, JCheckBox.class, c -> true))
            c.setSelected(true);
        Press("Sync", "Write selected");
        Press("Overwrite", "Yes");
        WaitIdle(g_app);
        assertTrue(pm.IsPatchSynchronized(0, 9));
        // This is read after the write. The refresh shows an Overwrite prompt only while items are
        // still unsynced, so the prompt is answered only in that case.
        boolean modified = g_app.GetDevice().GetTopology().GetNumUnsyncedItems() > 0;
        Click(Button(g_app.m_librarian, L6Librarian.kREFRESHDEVICE));
        if (modified)
            Press("Overwrite", "Yes");
        WaitIdle(g_app);
        // The value now comes back from the unit, so the wider 0.02 tolerance is used.
        assertEquals(drive, map.GetParamValueFloat(pm.GetPatch(0, 9), AMP_DRIVE), 0.02f);
    }
}
