/*
 * Saves a bundle of two banks with two tones each to an .l6b file and loads it back through
 * L6PatchUtils.LoadPatchObject. The loaded bundle is shown in an L6BundleBrowser. The test then
 * checks that the rendered tree rows read bank, tones, bank, tones in order and that the browser
 * reports the file it came from. All Swing work runs on the event thread through invokeAndWait.
 * The after-each hook destroys the browser and disposes every window, so no frame outlives a test.
 */
package cmn.l6java.gui.patch;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchUtils;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A bundle file opened as the tone locker opens it, in a bundle browser of its own, shows its
 * banks and tones.
 */
public class L6BundleBrowserTest
{
    /**
     * Set on the event thread inside the test and read by the cleanup hook. It stays null if the
     * test failed before the browser was built.
     */
    private L6BundleBrowser m_browser;

    @AfterEach
    void DisposeWindows() throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            // The null check covers a test that failed before the browser was created.
            if (m_browser != null)
                m_browser.Destroy();
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void BundleOpenedFromFileShowsItsBanksAndTones() throws Exception
    {
        L6Bundle saved = new L6Bundle(true);
        String[][] names = { { "Clean", "Crunch" }, { "Lead", "Bass" } };
        for (int b = 0; b < 2; b++)
        {
            L6PatchBank bank = new L6PatchBank("Bank " + (b + 1), 0, true);
            for (String n : names[b])
                bank.AddPatch(new L6Patch(n, 196610, 0));
            saved.AddBank(bank);
        }
        // Saved under the user's home directory; mkdirs makes sure that directory exists before
        // the save.
        File file = new File(System.getProperty("user.home"), "two banks.l6b");
        file.getParentFile().mkdirs();
        L6IFFUtils.SaveFile(file, saved);

        Object loaded = L6PatchUtils.LoadPatchObject(file);
        assertTrue(loaded instanceof L6Bundle);
        ((L6Bundle)loaded).ValidateChildren();
        List<String> shown = new ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            m_browser = new L6BundleBrowser((L6Bundle)loaded, file, new Handler(), null);
            m_browser.MoveToFrame();
            L6PatchTree tree = m_browser.GetTreeComponent();
            // Expanding row by row while getRowCount grows opens every bank. Rows added by
            // expanding row r come after r, so they are reached later: expanding Bank 1 at row 0
            // pushes Bank 2 to row 3.
            for (int r = 0; r < tree.getRowCount(); r++)
                tree.expandRow(r);
            for (int r = 0; r < tree.getRowCount(); r++)
            {
                Object node = tree.getPathForRow(r).getLastPathComponent();
                // Asks the tree's own renderer for each row's label, so the check sees the text
                // the tree draws for that node.
                shown.add(((JLabel)tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, false, r, false)).getText());
            }
        });
        assertTrue(m_browser.GetParentWindow().isShowing());
        // Two banks of two tones give six rows, each bank followed by its tones.
        assertEquals(List.of("Bank 1", "Clean", "Crunch", "Bank 2", "Lead", "Bass"), shown);
        assertEquals(file, m_browser.GetSourceFile());
    }

    /**
     * Its callbacks do nothing, except that OnBundleBrowserToFrame returns true and the file
     * extension asked for is always l6t.
     */
    private static class Handler implements L6BundleBrowser.BundleBrowserHandler
    {
        public void OnBundleBrowserEdit(L6BundleBrowser browser, L6Patch patch, boolean is_edit) {}
        public void OnBundleBrowserStateChanged(L6BundleBrowser browser) {}
        public void OnBundleBrowserSelectionChanged(L6BundleBrowser browser) {}
        public boolean OnBundleBrowserToFrame(L6BundleBrowser browser) { return true; }
        public void OnBundleBrowserDestroyed(L6BundleBrowser browser) {}
        public Object OnBundleBrowserGetObjectForFile(File file) { return null; }
        public String OnBundleBrowserOnGetFileExtForPatchTreeObject(L6BundleBrowser browser, Object obj) { return "l6t"; }
    }
}
