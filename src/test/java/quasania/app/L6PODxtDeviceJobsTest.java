/*
 * Starts the program once for every test, using the PODxt unit from L6StandInDeviceProvider with
 * program 2 named "Xt Tone" and a tone folder under the user's home, and stops it after all tests.
 * The tests work through the GUI with L6DeviceJobsDriver helpers: opening a tone from the device
 * tree, dragging a knob, using the Templates menu and answering dialogs, with WaitIdle between
 * steps. Both tests share one app, unit and folder, and the second test deletes the Templates
 * folder, including any template the first one saved.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.patch.L6PatchManager;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.midi.L6StandInDeviceProvider;
import stubs.midi.L6StandInSharcToneUnit;

/**
 * Device jobs from the program's start against the stand-in PODxt unit: editing a stored tone
 * and the editor's Templates menu.
 */
public class L6PODxtDeviceJobsTest
{
    private static L6EditorApp g_app;
    private static L6StandInSharcToneUnit g_unit;
    private static File g_tones;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        g_unit = (L6StandInSharcToneUnit)L6StandInDeviceProvider.GetUnit("PODxt");
        g_unit.NameProgram(2, "Xt Tone");
        // Templates are saved in a "Templates" subfolder of this folder.
        g_tones = new File(System.getProperty("user.home"), "podxt-jobs-tones");
        g_app = Start("PODxt", 0x30002, g_tones);
    }

    @AfterAll
    static void StopProgram()
    {
        Stop(g_app);
    }

    /**
     * Gives the current patch index and per-slot synchronization state that the assertions read.
     */
    private static L6PatchManager Manager()
    {
        return g_app.GetDevice().GetPatchManager();
    }

    // opens the editor's Templates menu (it lists the folder when opened)
    private static JMenu OpenTemplatesMenu() throws Exception
    {
        JMenu menu = (JMenu)MenuItem(g_app.m_editor, "Templates");
        // Selecting and then deselecting the menu on the event thread triggers its listing of the
        // folder without leaving it open.
        EventQueue.invokeAndWait(() -> { menu.setSelected(true); menu.setSelected(false); });
        return menu;
    }

    // opens the Templates menu and clicks item
    private static void TemplatesMenu(String item) throws Exception
    {
        OpenTemplatesMenu();
        Click(MenuItem(g_app.m_editor, item));
    }

    @Test
    public void CreateTemplateSavesOneAndPickingItAppliesItsItems() throws Exception
    {
        // edit the unit's second tone, as stored in the unit
        DoubleClickTone(DeviceTree(g_app), 0, 2);
        // The editor can be showing before the chosen tone is current, so both conditions are
        // awaited.
        WaitFor("the editor to show the tone", () -> g_app.m_editor.isShowing() && Manager().GetCurrentPatchIndex() == 2);
        WaitIdle(g_app);
        assertEquals("Xt Tone", g_app.m_editor.GetCurrentPatch().GetName().trim());

        // Takes the first visible knob that has a parameter definition.
        L6Knob knob = Find(g_app.m_editor, L6Knob.class, k -> k.GetCore().GetParamDefinition() != null && k.isShowing());
        DragKnob(knob, 75);
        WaitIdle(g_app);
        // These bits, after the 75 drag, are the value that applying the template must restore.
        int bits = knob.GetCore().GetValueRef().GetBits();

        TemplatesMenu("Create Template");
        Dialog create = WaitDialog("Create Template");
        EventQueue.invokeAndWait(() -> Find(create, JTextField.class, f -> true).setText("Half Way"));
        Press("Create Template", "OK");
        File dir = new File(g_tones, "Templates");
        // Waits for exactly one entry, which relies on the folder holding nothing else.
        WaitFor("the template file", () -> dir.listFiles() != null && dir.listFiles().length == 1);
        // Only the name and the dot are checked, not the extension.
        assertTrue(dir.listFiles()[0].getName().startsWith("Half Way."));

        // back to the stored tone, then apply the template
        DragKnob(knob, -150);
        WaitIdle(g_app);
        // Dragging back by 150 must move the knob off the saved value, or the later equality check
        // would prove nothing.
        assertNotEquals(bits, knob.GetCore().GetValueRef().GetBits());
        TemplatesMenu("Half Way");
        Press("Apply Template", "OK");
        WaitIdle(g_app);
        assertEquals(bits, knob.GetCore().GetValueRef().GetBits());
        // After the template is applied, bank 0 slot 2 differs from the copy stored in the unit.
        assertFalse(Manager().IsPatchSynchronized(0, 2));
    }

    @Test
    public void TemplatesMenuListsTheFolderAgainOnceAMissingFolderIsBack() throws Exception
    {
        File dir = new File(g_tones, "Templates");
        TemplatesMenu("Refresh");
        // This loop relies on Refresh leaving the folder present, because listFiles returns null
        // for a missing folder.
        for (File f : dir.listFiles())
            f.delete();
        // delete only removes an empty folder, which is why its files go first.
        assertTrue(dir.delete());

        // opened while the folder is missing: no items at all
        assertEquals(0, OpenTemplatesMenu().getMenuComponentCount());

        File sub = new File(dir, "Live");
        // mkdirs recreates both Templates and Live.
        assertTrue(sub.mkdirs());
        // The subfolder listed as the first item shows that the menu reads the folder again once
        // it exists.
        assertEquals("Live", OpenTemplatesMenu().getItem(0).getText());
        // Afterwards Templates is left empty, and Refresh lists it again for any later test.
        sub.delete();
        TemplatesMenu("Refresh");
    }
}
