/*
 * Each confirm test runs a dialog builder on the event thread with invokeAndWait and clicks it
 * from a 50 ms Swing Timer, which keeps firing inside the dialog's modal loop because that loop
 * still pumps events. The timer scans Window.getWindows() for a showing dialog, then presses a
 * labelled button or sends Escape, and the test checks the value that ShowConfirm returns. The
 * simple-dialog test hides the dialog while ShowDialog is still running, just before it calls
 * setVisible, and checks that ShowDialog returns.
 */
package cmn.l6java.gui;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.gui.dialogs.L6SimpleDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.time.Duration;

import javax.swing.AbstractButton;
import javax.swing.JRootPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The CustomConfirm builder shows its buttons and returns the id of the one pressed (the program
 * asks "No Device", "MIDI Port Error" and others this way).
 */
public class L6DialogTest
{
    /**
     * Disposed windows stay in Window.getWindows(), so each timer also checks isShowing to skip
     * dialogs left over from earlier tests.
     */
    @AfterEach
    void DisposeWindows()
    {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    public void CustomConfirmReturnsTheIdOfThePressedButton() throws Exception
    {
        // These two buttons have different ids, and Continue's id is 0, so a match shows the
        // result follows the pressed button.
        assertEquals(2, ConfirmPressing("Retry"));
        assertEquals(0, ConfirmPressing("Continue"));
    }

    @Test
    public void CustomConfirmLeftByEscapeReturnsTheCloseResult() throws Exception
    {
        int[] result = new int[1];
        // The timer stops itself on the first showing dialog, so later ticks send no second
        // Escape.
        Timer t = new Timer(50, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof L6Dialog && w.isShowing())
                {
                    ((Timer)e.getSource()).stop();
                    JRootPane root = ((L6Dialog)w).getRootPane();
                    // Escape is sent as KEY_PRESSED to the root pane, where the dialog's close
                    // handling is expected to pick it up.
                    root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
                }
        });
        t.start();
        EventQueue.invokeAndWait(() -> result[0] = L6Dialog.CustomConfirm(null, "No Device")
            .Msg("Could not connect").Btn("Configure", 1, true).Btn("Retry", 2).CloseRes(7).ShowConfirm());
        t.stop();
        // 7 comes only from CloseRes and matches neither button id (1, 2).
        assertEquals(7, result[0]);
    }

    @Test
    public void SimpleDialogHiddenJustBeforeItShowsDoesNotBlock()
    {
        // the worker's hide() lands between ShowDialog's check and the modal show
        L6SimpleDialog dlg = new L6SimpleDialog(null, "Please Wait", false)
        {
            // Inside ShowDialog this runs after the hide-requested check and before setVisible, so
            // hide() lands in exactly that gap.
            public void setLocationRelativeTo(Component c)
            {
                super.setLocationRelativeTo(c);
                hide();
            }
        };
        // If that hide were lost, the modal setVisible would block forever; the ten-second limit
        // turns that into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> dlg.ShowDialog());
    }

    // shows the program's "No Device" question and presses the named button from a timer
    private static int ConfirmPressing(String label) throws Exception
    {
        int[] result = new int[1];
        Timer t = new Timer(50, e -> {
            for (Window w : Window.getWindows())
            {
                AbstractButton b = w.isShowing() ? Find(w, label) : null;
                if (b != null)
                {
                    ((Timer)e.getSource()).stop();
                    b.doClick();
                }
            }
        });
        t.start();
        EventQueue.invokeAndWait(() -> result[0] = L6Dialog.CustomConfirm(null, "No Device")
            .MsgHTML("Could not connect to the unit.", 400)
            .Btn("Configure", 1, true).Btn("Retry", 2).Btn("Continue", 0).ShowConfirm(true));
        t.stop();
        return result[0];
    }

    /**
     * Depth-first search matching exact button text; the first match wins, and null means no
     * match.
     */
    private static AbstractButton Find(Container c, String label)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && label.equals(((AbstractButton)child).getText()))
                return (AbstractButton)child;
            if (child instanceof Container)
            {
                AbstractButton found = Find((Container)child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
