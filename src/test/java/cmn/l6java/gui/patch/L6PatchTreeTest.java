/*
 * Builds an L6PatchTree on a bundle of two banks with two tones each, shows it in a real frame,
 * and drives it with Robot mouse drags and the Rename prompt. Every structural question the tree
 * asks goes to a Validator. Its m_allow field decides the answer, and its m_asked field records
 * the last swap or rename, so each test can check both what was asked and whether the bundle
 * changed. Helpers map bank and tone indexes to tree rows, find dialogs and components, and poll
 * with a 5 s limit. Polling is needed because drags and dialogs finish on the event thread after
 * the test thread has moved on.
 */
package cmn.l6java.gui.patch;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A patch tree on a two-bank bundle: a tone dragged onto another swaps the two, and a tone is
 * renamed, each only when the bundle's validator approves.
 */
public class L6PatchTreeTest
{
    private L6Bundle m_bundle;
    private L6PatchTree m_tree;
    private JFrame m_frame;
    /**
     * Attached to the tree for the whole test. Tests flip m_allow before acting, and Drag and
     * Rename clear m_asked first so a stale answer cannot satisfy a wait.
     */
    private Validator m_validator = new Validator();

    @BeforeEach
    void ShowTree() throws Exception
    {
        m_bundle = new L6Bundle(true);
        String[][] names = { { "Clean", "Crunch" }, { "Lead", "Bass" } };
        for (int b = 0; b < 2; b++)
        {
            L6PatchBank bank = new L6PatchBank("Bank " + (b + 1), 0, true);
            for (String n : names[b])
                bank.AddPatch(new L6Patch(n, 196610, 0));
            m_bundle.AddBank(bank);
        }
        m_bundle.ValidateChildren();
        EventQueue.invokeAndWait(() -> {
            m_tree = new L6PatchTree(m_bundle, null, new L6PatchTreeRenderer());
            m_tree.SetValidator(m_validator);
            // Expanding while the row count grows opens both banks, giving six rows in all.
            for (int r = 0; r < m_tree.getRowCount(); r++)
                m_tree.expandRow(r);
            m_frame = new JFrame("tree");
            m_frame.add(new JScrollPane(m_tree));
            m_frame.setSize(300, 300);
            m_frame.setVisible(true);
        });
        // Waits until the frame is on screen and both banks are expanded, because the Robot drags
        // need real screen positions.
        WaitFor("tree shown", () -> m_tree.isShowing() && m_tree.getRowCount() == 6);
    }

    @AfterEach
    void DisposeWindows() throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void ToneDraggedOntoAToneOfTheOtherBankSwapsWithItWhenApproved() throws Exception
    {
        // Drags row 1, Clean, onto row 5, Bass.
        Drag(Tone(0, 0), Tone(1, 1));
        WaitFor("swap", () -> Name(1, 1).equals("Clean"));
        assertEquals("Bass", Name(0, 0));
        // The swap is reported as bank name and index: Bank 1 tone 0 exchanged with Bank 2 tone 1.
        assertEquals("Bank 1:0 <-> Bank 2:1", m_validator.m_asked);
    }

    @Test
    public void ToneDragRefusedByTheValidatorChangesNothing() throws Exception
    {
        m_validator.m_allow = false;
        Drag(Tone(0, 1), Tone(1, 0));
        // A refused drag changes nothing, so the only thing to wait for is the validator being
        // asked. The empty invokeAndWait then flushes any event still queued before the names are
        // read.
        WaitFor("validator asked", () -> m_validator.m_asked != null);
        EventQueue.invokeAndWait(() -> {});
        assertEquals("Crunch", Name(0, 1));
        assertEquals("Lead", Name(1, 0));
    }

    @Test
    public void RenameAppliesTheNewNameOnlyWhenApproved() throws Exception
    {
        Rename(1, 0, "Solo");
        assertEquals("Solo", Name(1, 0));
        // The rename question records the target as bank name and index, plus the proposed name.
        assertEquals("Bank 2:0 = Solo", m_validator.m_asked);

        m_validator.m_allow = false;
        Rename(0, 1, "Dirty");
        assertEquals("Bank 1:1 = Dirty", m_validator.m_asked);
        // The rename is refused, yet the validator was still asked with the proposed name.
        assertEquals("Crunch", Name(0, 1));
    }

    // selects the tone, asks to rename it and types the new name into the prompt
    private void Rename(int bank, int patch, String name) throws Exception
    {
        m_validator.m_asked = null;
        // invokeLater keeps the test thread free while RenameSelected's prompt is open; the prompt
        // is then found by polling.
        EventQueue.invokeLater(() -> {
            m_tree.setSelectionRow(Tone(bank, patch));
            m_tree.RenameSelected();
        });
        WaitFor("rename prompt", () -> Prompt() != null);
        JDialog prompt = Prompt();
        EventQueue.invokeAndWait(() -> {
            // Takes the first text field in the prompt; Find ignores the text argument for any
            // class other than JButton.
            Find(prompt, JTextField.class, "").setText(name);
            Find(prompt, JButton.class, "OK").doClick();
        });
        // Waits for the prompt to close and for the validator to have been asked. The empty
        // invokeAndWait then lets queued rename work finish before callers read names.
        WaitFor("prompt closed", () -> Prompt() == null && m_validator.m_asked != null);
        EventQueue.invokeAndWait(() -> {});
    }

    private void Drag(int from_row, int to_row) throws Exception
    {
        m_validator.m_asked = null;
        // Both points are computed on the event thread, in screen coordinates.
        Point from = RowCenter(from_row), to = RowCenter(to_row);
        Robot robot = new Robot();
        // A 20 ms gap between Robot events gives Swing time to handle the press, each move and the
        // release.
        robot.setAutoDelay(20);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Moves in ten steps, shifted 2 px sideways, so the tree gets a run of drag events before
        // the drop point. From y 20 to y 100, step i goes to 20 + 80*i/10.
        for (int i = 1; i <= 10; i++)
            robot.mouseMove(from.x + 2, from.y + (to.y - from.y) * i / 10);
        robot.mouseMove(to.x, to.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Returns once the event queue has handled the release.
        robot.waitForIdle();
    }

    private Point RowCenter(int row) throws Exception
    {
        Point[] p = new Point[1];
        EventQueue.invokeAndWait(() -> {
            Rectangle r = m_tree.getRowBounds(row);
            Point origin = m_tree.getLocationOnScreen();
            // x lies at most 20 px into the row so it stays on the label: a 200 px wide row gives
            // min(100, 20) = 20. y is the row's vertical middle.
            p[0] = new Point(origin.x + r.x + Math.min(r.width / 2, 20), origin.y + r.y + r.height / 2);
        });
        return p[0];
    }

    // tree row of a tone: each bank row is followed by its tones
    private static int Tone(int bank, int patch)
    {
        // Bank rows are 0 and 3. Bank 1, tone 1 gives 1*3+1+1 = 5. This holds only while each bank
        // has two tones and both banks are expanded.
        return bank * 3 + 1 + patch;
    }

    private String Name(int bank, int patch)
    {
        // Reads the bundle model rather than the tree, so checks see what the drop or rename
        // actually changed.
        return m_bundle.GetBank(bank).GetPatch(patch).GetName();
    }

    private static JDialog Prompt()
    {
        // Returns a showing dialog titled Rename, or null once it has closed.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && "Rename".equals(((JDialog)w).getTitle()))
                return (JDialog)w;
        return null;
    }

    private static <T extends Component> T Find(Container c, Class<T> cls, String text)
    {
        for (Component child : c.getComponents())
        {
            // Depth-first search. Any component of the wanted class matches, except that a button
            // must also carry the given text.
            if (cls.isInstance(child) && (cls != JButton.class || text.equals(((JButton)child).getText())))
                return cls.cast(child);
            if (child instanceof Container)
            {
                T found = Find((Container)child, cls, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void WaitFor(String what, BooleanSupplier cond) throws Exception
    {
        // A 5 s deadline, checked every 10 ms. The fail message names the step that timed out.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    // answers every question with m_allow and notes the last swap or rename asked
    private static class Validator implements L6PatchTree.BundleStructureValidator
    {
        /**
         * volatile because the tree calls the validator on the event thread while the test thread
         * sets and reads these fields.
         */
        volatile boolean m_allow = true;
        volatile String m_asked = null;

        /**
         * Other structure changes are answered with m_allow but not recorded.
         */
        public boolean ValidateChangeBankStructure(L6Bundle parent_bundle, L6PatchBank old_bank, Vector new_patches) { return m_allow; }
        public boolean ValidateChangeBundleStructure(L6Bundle parent_bundle, Vector new_banks, boolean is_paste) { return m_allow; }
        public boolean ValidateReplace(L6Patch new_patch, L6PatchPath target) { return m_allow; }
        public boolean ValidateReplace(L6PatchBank new_bank, L6PatchPath target) { return m_allow; }

        public boolean ValidateSwap(L6PatchPath a, L6PatchPath b)
        {
            m_asked = Where(a) + " <-> " + Where(b);
            return m_allow;
        }

        public boolean ValidateRename(L6PatchPath path, String new_name)
        {
            m_asked = Where(path) + " = " + new_name;
            return m_allow;
        }

        private static String Where(L6PatchPath p)
        {
            // Bank name plus the tone's index in that bank, for example Bank 2:1 for Bass.
            return p.GetBank().GetName() + ":" + p.GetPatchIndex();
        }
    }
}
