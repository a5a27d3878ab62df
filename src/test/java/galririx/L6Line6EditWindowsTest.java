/*
 * Drives two Swing windows by clicking their buttons on the event dispatch thread, then checks
 * what they show. Help page buttons are found by action command, and each click is checked through
 * the current page, button selection and which page image is visible. The tip pane's HTML is
 * reduced to words and matched against the tip array, so each step can be checked as an index.
 */
package galririx;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import quasania.app.L6EditorAppHelp;
import quasania.app.L6TipDialog;

/**
 * The help window's page buttons switch pages, and the tips dialog steps through the tips.
 */
public class L6Line6EditWindowsTest
{
    /**
     * Runs on the event thread after every test and disposes every window Java still lists, so no
     * window from one test is left for the next.
     */
    @AfterEach
    void DisposeWindows() throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void HelpPageButtonsSwitchThePage() throws Exception
    {
        // invokeAndWait blocks until the window is built, so GetInstance on the test thread finds
        // it.
        EventQueue.invokeAndWait(() -> L6EditorAppHelp.ShowInstance(L6Line6EditHelp.class, null, null));
        L6EditorAppHelp help = L6EditorAppHelp.GetInstance();
        assertNotNull(help);
        // the page buttons carry the page names as their commands
        List<AbstractButton> pages = new ArrayList<AbstractButton>();
        for (String ref : new String[] { "setup", "tonelocker", "editor", "online", "etc" })
            pages.add(Find(help, AbstractButton.class, b -> ref.equals(b.getActionCommand())));
        assertEquals(5, help.GetNumPages());
        assertEquals(0, help.GetCurrentPage());

        // invokeAndWait returns only after the click's handlers have run on the event thread, so
        // the checks that follow see the new page.
        EventQueue.invokeAndWait(() -> pages.get(2).doClick());
        assertEquals(2, help.GetCurrentPage());
        assertTrue(pages.get(2).isSelected());
        assertFalse(pages.get(0).isSelected());
        // only the third page image is shown
        List<L6ImageLabel> images = new ArrayList<L6ImageLabel>();
        // Collect keeps tree order, and the check relies on the labels appearing one per page, in
        // page order.
        Collect(help, L6ImageLabel.class, images);
        assertEquals(5, images.size());
        for (int i = 0; i < images.size(); i++)
            assertEquals(i == 2, images.get(i).isVisible());

        EventQueue.invokeAndWait(() -> pages.get(4).doClick());
        assertEquals(4, help.GetCurrentPage());
    }

    @Test
    public void TipsNextAndPreviousStepThroughTheTips() throws Exception
    {
        L6TipDialog[] dlg = new L6TipDialog[1];
        EventQueue.invokeAndWait(() -> {
            dlg[0] = new L6TipDialog(L6Line6EditTips.TIPS, null, null, null);
            dlg[0].Show();
        });
        JEditorPane pane = Find(dlg[0], JEditorPane.class, p -> true);
        L6ActionButton next = Find(dlg[0], L6ActionButton.class, b -> "Next".equals(b.getText()));
        L6ActionButton prev = Find(dlg[0], L6ActionButton.class, b -> "Previous".equals(b.getText()));

        int first = TipShown(pane);
        EventQueue.invokeAndWait(() -> next.doClick());
        // The step wraps: if first is the last index, next gives (last + 1) % length = 0.
        assertEquals((first + 1) % L6Line6EditTips.TIPS.length, TipShown(pane));
        EventQueue.invokeAndWait(() -> { prev.doClick(); prev.doClick(); });
        // After next, two steps back land one before first. The length is added so the left side
        // of % stays non-negative: with first 0 and 10 tips, (0 - 1 + 10) % 10 = 9, while -1 % 10
        // would be -1.
        assertEquals((first - 1 + L6Line6EditTips.TIPS.length) % L6Line6EditTips.TIPS.length, TipShown(pane));
    }

    // index of the tip whose first words the pane shows
    private static int TipShown(JEditorPane pane) throws Exception
    {
        String[] text = new String[1];
        // The text is read on the event thread, and the one-element array lets the lambda hand it
        // back.
        EventQueue.invokeAndWait(() -> text[0] = Plain(pane.getText()));
        int found = -1;
        // The whole plain text must equal a tip's plain text. If two tips are equal, the last
        // index wins.
        for (int i = 0; i < L6Line6EditTips.TIPS.length; i++)
            if (text[0].equals(Plain(L6Line6EditTips.TIPS[i])))
                found = i;
        assertNotEquals(-1, found, "no tip shown");
        return found;
    }

    private static String Plain(String html)
    {
        // (?s) lets the lazy match cross newlines, so the head block goes. Tags and named entities
        // then become spaces and runs of spaces collapse: "<p>Hi&nbsp;there</p>" becomes "
        // Hi&nbsp;there ", then " Hi there ", then "Hi there".
        return html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ").replaceAll("&[a-z]+;", " ").replaceAll("\\s+", " ").trim();
    }

    private static <T> void Collect(Container c, Class<T> cls, List<T> found)
    {
        // Depth first, in preorder: a match is added before its own children are searched, so a
        // matching container and its matching children all land in the list.
        for (Component child : c.getComponents())
        {
            if (cls.isInstance(child))
                found.add(cls.cast(child));
            if (child instanceof Container)
                Collect((Container)child, cls, found);
        }
    }

    private static <T> T Find(Container c, Class<T> cls, java.util.function.Predicate<T> p)
    {
        for (Component child : c.getComponents())
        {
            if (cls.isInstance(child) && p.test(cls.cast(child)))
                return cls.cast(child);
            if (child instanceof Container)
            {
                T found = Find((Container)child, cls, p);
                if (found != null)
                    return found;
            }
        }
        // Null means nothing in this subtree matched.
        return null;
    }
}
