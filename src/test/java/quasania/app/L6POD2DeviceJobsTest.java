package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6PatchManager;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6ToneFileIFFMap;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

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
        // a job the last test left running (e.g. Get Edit Buffer still sending) holds the unit busy
        WaitIdle(g_app);
        // The Overwrite prompt comes only when something is unsynced, so the count is read before
        // the click.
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
        // Unit programs count from 1 and patch indices from 0: program 7 shows as (0, 6). Likewise
        // 5 → 4, 3 → 2, 2 → 1 below.
        g_unit.NameProgram(7, "Refreshed");
        Refresh();

        L6Bundle shown = DeviceTree(g_app).GetBundle();
        int count = 0;
        for (int b = 0; b < shown.NumBanks(); b++)
            count += shown.GetBank(b).NumPatches();
        // Every tone across all banks: 36 in total.
        assertEquals(36, count);
        assertEquals("Refreshed", Manager().GetPatch(0, 6).GetName().trim());
    }

    // the editor's knob of the param named name
    private static L6Knob Knob(String name)
    {
        // Knobs with no param definition are skipped before their name is compared.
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
        // The double-click is handled later, so the wait needs the editor showing and both indices
        // moved.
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
        // The refresh before each test leaves the tone synced, so the knob change is what unsyncs
        // it.
        assertTrue(Manager().IsPatchSynchronized(0, 10));
        L6Knob drive = Knob("Drive");
        DragKnob(drive, 60);
        WaitIdle(g_app);

        float value = Value(g_app.m_editor.GetCurrentPatch(), drive);
        // The asserts expect drags of 30, 45, 60 and 90 to give 0.2, 0.3, 0.4 and 0.6, one step of
        // 1/150 per unit.
        assertEquals(0.4f, value, 0.02f);
        assertFalse(Manager().IsPatchSynchronized(0, 10));
        // the unit's edit buffer, read back through Get Edit Buffer, holds the new value
        Click(MenuItem(g_app.m_librarian, "Get Edit Buffer"));
        WaitIdle(g_app);
        assertEquals(value, Value(g_app.m_editor.GetCurrentPatch(), drive), 0.02f);
    }

    @Test
    public void AlwaysOnFXModelPickedInTheEditorMarksTheToneModified() throws Exception
    {
        EditTone(0, 11);
        L6ComboBox fx = Find(g_app.m_editor, L6ComboBox.class, c -> c.GetCore().GetID() == 17039360);
        // a pick from the FX model list: model 02:00:0000 keeps the FX block on
        EventQueue.invokeAndWait(() -> fx.GetCore().SetValueBits(33554432, true));
        WaitIdle(g_app);
        assertFalse(Manager().IsPatchSynchronized(0, 11));
        assertEquals(33554432, g_app.GetDevice().GetParamMap().GetParam(g_app.m_editor.GetCurrentPatch(), 17039360));
        EditTone(0, 12);
    }

    // the tones the program holds as modified, by name
    private static void Modify(int bank, int patch, String name, int knob_dy) throws Exception
    {
        EditTone(bank, patch);
        // The name is set on the manager's patch; the drag that follows marks it modified.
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
        // Exactly two, because the refresh before each test dropped earlier changes.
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
        // The reverted slot takes the unit's content back, which has a blank name.
        assertEquals("", Manager().GetPatch(0, 21).GetName().trim());

        // a refresh shows what the unit stored
        Refresh();
        assertEquals("Written", Manager().GetPatch(0, 20).GetName().trim());
        // 0.2 is what the 30-unit drag set before the write.
        assertEquals(0.2f, Value(Manager().GetPatch(0, 20), Knob("Drive")), 0.02f);
    }

    @Test
    public void UnitProgramChangeAndKnobMoveTheEditor() throws Exception
    {
        g_unit.NameProgram(3, "From Unit");
        Refresh();
        EditTone(0, 0);

        // Unit program 3 is patch index 2.
        g_unit.SelectProgram(0, 3);
        WaitFor("the editor to follow the unit", () -> Manager().GetCurrentPatchIndex() == 2);
        WaitIdle(g_app);
        assertEquals("From Unit", g_app.m_editor.GetCurrentPatch().GetName().trim());

        // drive is CC 13, 0..126 for the full range
        L6Knob drive = Knob("Drive");
        // 63 of 0..126 is 63 / 126 = 0.5.
        g_unit.TurnKnob(0, 13, 63);
        WaitFor("the editor's knob to move", () -> Math.abs(drive.GetCore().GetFloatValue() - 0.5f) < 0.02f);
        assertEquals(0.5f, Value(g_app.m_editor.GetCurrentPatch(), drive), 0.02f);
    }

    private static void SelectTone(int bank, int patch) throws Exception
    {
        // Selection is changed on the event thread.
        EventQueue.invokeAndWait(() -> DeviceTree(g_app).SetSelection(bank, patch));
    }

    @Test
    public void TransferMenuMovesTonesAndBundlesBetweenFilesAndTheUnit() throws Exception
    {
        g_unit.NameProgram(2, "Getme");
        Refresh();

        // Get Selected: the device tone into a .l6t file
        SelectTone(0, 1);
        Click(MenuItem(g_app.m_librarian, "Get Selected"));
        File tone = ChooseFile(new File(g_tones, "getme.l6t"));
        // The file is written after the chooser closes, so wait until it has content.
        WaitFor("the tone file", () -> tone.length() > 0);

        // Send Selected: the file into the selected slot, marked unsynced
        SelectFile(g_app, tone);
        SelectTone(0, 3);
        Click(MenuItem(g_app.m_librarian, "Send Selected"));
        WaitFor("the tone in slot 4", () -> "Getme".equals(Manager().GetPatch(0, 3).GetName().trim()));
        assertFalse(Manager().IsPatchSynchronized(0, 3));

        // Get Bundle: the device bundle as the program holds it into a .l6b file
        Click(MenuItem(g_app.m_librarian, "Get Bundle"));
        File bundle = ChooseFile(new File(g_tones, "device.l6b"));
        WaitFor("the bundle file", () -> bundle.length() > 0);

        // Send Bundle: the file replaces the device bundle
        Manager().GetPatch(0, 5).SetName("Replaced");
        SelectFile(g_app, bundle);
        Click(MenuItem(g_app.m_librarian, "Send Bundle"));
        Press("Replace bundle?", "Yes");
        // Declining the sync leaves the sent bundle in the program only, unsynced.
        Press("Sync?", "No");
        WaitIdle(g_app);
        // The bundle file was saved before the rename, so sending it clears "Replaced" and keeps
        // "Getme" in slot 4.
        assertEquals("", Manager().GetPatch(0, 5).GetName().trim());
        assertEquals("Getme", Manager().GetPatch(0, 3).GetName().trim());

        // Save Backup Bundle: read fresh from the unit, which holds no "Getme" in slot 4
        Click(MenuItem(g_app.m_librarian, "Save Backup Bundle"));
        // The proposed name is accepted; it must lie in Backups under the tones folder.
        File backup = ChooseFile(null);
        assertEquals(new File(g_tones, "Backups"), backup.getParentFile());
        WaitIdle(g_app);
        L6Bundle read = (L6Bundle)L6IFFUtils.LoadFile(backup, L6ToneFileIFFMap.GetInstance());
        // Read from the unit: program 2's "Getme" sits at index 1, and slot 4 is blank because the
        // sent bundle was never synced.
        assertEquals("Getme", read.GetBank(0).GetPatch(1).GetName().trim());
        assertEquals("", read.GetBank(0).GetPatch(3).GetName().trim());

        // Send Edit Buffer / Get Edit Buffer
        g_app.m_editor.GetCurrentPatch().SetName("Sent");
        Click(MenuItem(g_app.m_librarian, "Send Edit Buffer"));
        WaitFor("the unit's edit buffer", () -> "Sent".equals(g_unit.GetEditBufferName()));
        g_unit.NameProgram(9, "Gotten");
        g_unit.SelectProgram(0, 9);
        // Lets the editor finish following the program change before the edit buffer is read.
        WaitIdle(g_app);
        Click(MenuItem(g_app.m_librarian, "Get Edit Buffer"));
        WaitFor("the editor to get the edit buffer", () -> "Gotten".equals(g_app.m_editor.GetCurrentPatch().GetName().trim()));
    }

    private static String Name(int patch)
    {
        return Manager().GetPatch(0, patch).GetName().trim();
    }

    @Test
    public void DeviceTreeEditsGoThroughTheValidatorAndMarkSlotsUnsynced() throws Exception
    {
        g_unit.NameProgram(1, "One");
        g_unit.NameProgram(2, "Two");
        Refresh();
        L6PatchTree tree = DeviceTree(g_app);
        // the tone locker over the editor, for the mouse; placed anew, since with no window manager
        // its bounds can miss where the server showed it at start (then the drag misses the tree)
        EventQueue.invokeAndWait(() -> { g_app.m_librarian.setLocation(10, 10); g_app.m_librarian.toFront(); });
        // No event marks the move and raise as done, so a short pause lets them settle before the
        // drag.
        Thread.sleep(300);

        // drag swaps the two slots
        DragTone(tree, 0, 1, false);
        WaitFor("the swap", () -> "Two".equals(Name(0)) && "One".equals(Name(1)));
        assertFalse(Manager().IsPatchSynchronized(0, 0));
        assertFalse(Manager().IsPatchSynchronized(0, 1));

        // Ctrl-drag copies onto the target slot
        DragTone(tree, 0, 2, true);
        // A copy leaves the source slot as it was.
        WaitFor("the copy", () -> "Two".equals(Name(2)) && "Two".equals(Name(0)));
        assertFalse(Manager().IsPatchSynchronized(0, 2));

        // Rename through the popup's command
        SelectTone(0, 4);
        // Called directly on the test thread with the tree as source, as the popup's command would
        // be.
        g_app.m_librarian.actionPerformed(new ActionEvent(tree, 0, L6Librarian.kRENAMEPATCH));
        Dialog rename = WaitDialog("Rename");
        EventQueue.invokeAndWait(() -> Find(rename, JTextField.class, f -> true).setText("Renamed"));
        Press("Rename", "OK");
        WaitFor("the rename", () -> "Renamed".equals(Name(4)));
        assertFalse(Manager().IsPatchSynchronized(0, 4));

        // Copy / Paste through the popup's commands
        SelectTone(0, 4);
        g_app.m_librarian.actionPerformed(new ActionEvent(tree, 0, L6Librarian.kCOPYPATCH));
        SelectTone(0, 6);
        g_app.m_librarian.actionPerformed(new ActionEvent(tree, 0, L6Librarian.kPASTEPATCH));
        // The paste is expected to apply at once, so there is no wait here.
        assertEquals("Renamed", Name(6));
        assertFalse(Manager().IsPatchSynchronized(0, 6));
    }

    private static float Drive()
    {
        return Value(g_app.m_editor.GetCurrentPatch(), Knob("Drive"));
    }

    private static void EditorMenu(String item) throws Exception
    {
        Click(MenuItem(g_app.m_editor, item));
        WaitIdle(g_app);
    }

    @Test
    public void EditorMenuCopiesPastesAndSwapsSettings() throws Exception
    {
        EditTone(0, 14);
        DragKnob(Knob("Drive"), 45);
        EditorMenu("Copy All Settings");
        EditTone(0, 15);
        // The target tone comes straight from the refresh with drive at 0.
        assertEquals(0f, Drive(), 0.02f);
        EditorMenu("Paste All Settings");
        assertEquals(0.3f, Drive(), 0.02f);

        EditTone(0, 16);
        // The buffer holds drive 0. After the drag to 0.6, the swap brings 0 back and leaves 0.6
        // in the buffer; the paste restores 0.6.
        EditorMenu("Copy current Tone to 'Swap Buffer'");
        DragKnob(Knob("Drive"), 90);
        EditorMenu("Swap current Tone with 'Swap Buffer'");
        assertEquals(0f, Drive(), 0.02f);
        EditorMenu("Paste 'Swap Buffer' to current Tone");
        assertEquals(0.6f, Drive(), 0.02f);
        // what the editor shows went to the unit
        Click(MenuItem(g_app.m_editor, "Get Edit Buffer"));
        WaitIdle(g_app);
        assertEquals(0.6f, Drive(), 0.02f);
    }
}
