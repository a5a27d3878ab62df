/*
 * Checks that a text field and a text area send a commit to their listeners on focus loss only
 * when the text has changed. Each test calls the registered FocusListeners directly instead of
 * moving real focus. Text set with setText and then losing focus commits nothing. An edit made
 * after it commits once, and a second focus loss with no edit in between commits nothing more.
 */
package cmn.l6java.gui.components;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tone's meta fields mark the tone modified on every commit, so a focus move alone must not
 * commit (otherwise a saved tone asks to be saved again on Quit).
 */
public class L6TextFieldTest
{
    @Test
    void FocusLossCommitsOnlyChangedText()
    {
        L6TextField tf = new L6TextField(32);
        List<Boolean> commits = new ArrayList<Boolean>();
        // Only commit notifications are recorded; notifications without a commit are ignored.
        tf.AddTextFieldListener((f, commit) -> { if (commit) commits.add(commit); });

        tf.setText("Round Trip");
        LoseFocus(tf);
        assertTrue(commits.isEmpty(), "unchanged text committed on focus loss");

        // Putting the caret at the end and calling replaceSelection appends " 2" the way typing
        // would.
        tf.setCaretPosition(tf.getText().length());
        tf.replaceSelection(" 2");
        LoseFocus(tf);
        assertEquals(1, commits.size());
        LoseFocus(tf);
        assertEquals(1, commits.size());
    }

    @Test
    void TextAreaFocusLossCommitsOnlyChangedText()
    {
        L6TextArea ta = new L6TextArea();
        List<Boolean> commits = new ArrayList<Boolean>();
        ta.AddTextAreaListener((a, commit) -> { if (commit) commits.add(commit); });

        ta.setText("notes");
        LoseFocus(ta);
        assertTrue(commits.isEmpty());

        ta.append(" more");
        LoseFocus(ta);
        assertEquals(1, commits.size());
    }

    /**
     * Builds a synthetic FOCUS_LOST event and hands it straight to each listener, so no visible
     * window or focus owner is needed.
     */
    private static void LoseFocus(java.awt.Component c)
    {
        FocusEvent e = new FocusEvent(c, FocusEvent.FOCUS_LOST, false);
        for (FocusListener l : c.getFocusListeners())
            l.focusLost(e);
    }
}
