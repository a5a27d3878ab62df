package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6PatchManager;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import quasania.librarian.L6Librarian;
import stubs.midi.L6StandInDeviceProvider;
import stubs.midi.L6StandInPOD2Unit;

/**
 * Device jobs of the tone locker and the editor, run from the program's start against the
 * stand-in POD2 unit.
 */
public class L6POD2DeviceJobsTest
{
    private static L6EditorApp g_app;
    private static L6StandInPOD2Unit g_unit;
    private static File g_tones;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        g_unit = (L6StandInPOD2Unit)L6StandInDeviceProvider.GetUnit("POD2");
        g_tones = new File(System.getProperty("user.home"), "pod2-jobs-tones");
        g_app = Start("POD2", 0x300, g_tones);
    }

    @AfterAll
    static void StopProgram()
    {
        Stop(g_app);
    }

    // refreshes from the unit, dropping what earlier tests left modified
    @BeforeEach
    void Refresh() throws Exception
    {
        boolean modified = g_app.GetDevice().GetTopology().GetNumUnsyncedItems() > 0;
        Click(Button(g_app.m_librarian, L6Librarian.kREFRESHDEVICE));
        if (modified)
            Press("Overwrite", "Yes");
        WaitIdle(g_app);
    }

    private static L6PatchManager Manager()
    {
        return g_app.GetDevice().GetPatchManager();
    }

    @Test
    public void RefreshShowsEveryToneTheUnitHolds() throws Exception
    {
        g_unit.NameProgram(7, "Refreshed");
        Refresh();

        L6Bundle shown = DeviceTree(g_app).GetBundle();
        int count = 0;
        for (int b = 0; b < shown.NumBanks(); b++)
            count += shown.GetBank(b).NumPatches();
        assertEquals(36, count);
        assertEquals("Refreshed", Manager().GetPatch(0, 6).GetName().trim());
    }

    // the editor's knob of the param named name
    private static L6Knob Knob(String name)
    {
        return Find(g_app.m_editor, L6Knob.class, k -> k.GetCore().GetParamDefinition() != null
            && name.equals(k.GetCore().GetParamDefinition().GetName()));
    }

    private static float Value(L6Patch patch, L6Knob knob)
    {
        return g_app.GetDevice().GetParamMap().GetParamValueFloat(patch, knob.GetCore().GetID());
    }

    private static void EditTone(int bank, int patch) throws Exception
    {
        DoubleClickTone(DeviceTree(g_app), bank, patch);
        WaitFor("the editor to show the tone", () -> g_app.m_editor.isShowing()
            && Manager().GetCurrentBankIndex() == bank && Manager().GetCurrentPatchIndex() == patch);
        WaitIdle(g_app);
    }

    @Test
    public void DoubleClickEditsTheToneAndSelectsItOnTheUnit() throws Exception
    {
        g_unit.NameProgram(5, "Edit Me");
        Refresh();

        EditTone(0, 4);
        assertEquals("Edit Me", g_app.m_editor.GetCurrentPatch().GetName().trim());
        WaitFor("the unit to load program 5", () -> "Edit Me".equals(g_unit.GetEditBufferName()));
    }

    @Test
    public void KnobChangesTheUnitsEditBufferAndMarksTheToneModified() throws Exception
    {
        EditTone(0, 10);
        assertTrue(Manager().IsPatchSynchronized(0, 10));
        L6Knob drive = Knob("Drive");
        DragKnob(drive, 60);
        WaitIdle(g_app);

        float value = Value(g_app.m_editor.GetCurrentPatch(), drive);
        assertEquals(0.4f, value, 0.02f);
        assertFalse(Manager().IsPatchSynchronized(0, 10));
        // the unit's edit buffer, read back through Get Edit Buffer, holds the new value
        Click(MenuItem(g_app.m_librarian, "Get Edit Buffer"));
        WaitIdle(g_app);
        assertEquals(value, Value(g_app.m_editor.GetCurrentPatch(), drive), 0.02f);
    }

    // the tones the program holds as modified, by name
    private static void Modify(int bank, int patch, String name, int knob_dy) throws Exception
    {
        EditTone(bank, patch);
        Manager().GetPatch(bank, patch).SetName(name);
        DragKnob(Knob("Drive"), knob_dy);
        WaitIdle(g_app);
        assertFalse(Manager().IsPatchSynchronized(bank, patch));
    }

    @Test
    public void SyncWritesTheCheckedTonesAndRevertReadsTheOthersBack() throws Exception
    {
        Modify(0, 20, "Written", 30);
        Modify(0, 21, "Reverted", 90);

        // the dialog lists both; only the first stays checked for the write
        Click(Button(g_app.m_librarian, L6Librarian.kSYNC));
        Dialog d = WaitDialog("Sync");
        List<JCheckBox> listed = FindAll(d, JCheckBox.class, c -> true);
        assertEquals(2, listed.size(), Text(d));
        for (JCheckBox c : listed)
            if (c.getText().contains("Reverted"))
                c.setSelected(false);
        Press("Sync", "Write selected");
        Press("Overwrite", "Yes");
        WaitIdle(g_app);
        assertTrue(Manager().IsPatchSynchronized(0, 20));
        assertFalse(Manager().IsPatchSynchronized(0, 21));

        // revert reads the unmodified tone back from the unit
        Click(Button(g_app.m_librarian, L6Librarian.kSYNC));
        Press("Sync", "Read unmodified");
        Press("Overwrite", "Yes");
        WaitIdle(g_app);
        assertTrue(Manager().IsPatchSynchronized(0, 21));
        assertEquals("", Manager().GetPatch(0, 21).GetName().trim());

        // a refresh shows what the unit stored
        Refresh();
        assertEquals("Written", Manager().GetPatch(0, 20).GetName().trim());
        assertEquals(0.2f, Value(Manager().GetPatch(0, 20), Knob("Drive")), 0.02f);
    }

    @Test
    public void SyncWithNothingModifiedSaysSo() throws Exception
    {
        Click(Button(g_app.m_librarian, L6Librarian.kSYNC));
        assertTrue(Text(WaitDialog("Nothing to do")).contains("There are no modified"));
        Press("Nothing to do", "OK");
    }

    @Test
    public void UnitProgramChangeAndKnobMoveTheEditor() throws Exception
    {
        g_unit.NameProgram(3, "From Unit");
        Refresh();
        EditTone(0, 0);

        g_unit.SelectProgram(0, 3);
        WaitFor("the editor to follow the unit", () -> Manager().GetCurrentPatchIndex() == 2);
        WaitIdle(g_app);
        assertEquals("From Unit", g_app.m_editor.GetCurrentPatch().GetName().trim());

        // drive is CC 13, 0..126 for the full range
        L6Knob drive = Knob("Drive");
        g_unit.TurnKnob(0, 13, 63);
        WaitFor("the editor's knob to move", () -> Math.abs(drive.GetCore().GetFloatValue() - 0.5f) < 0.02f);
        assertEquals(0.5f, Value(g_app.m_editor.GetCurrentPatch(), drive), 0.02f);
    }
}
