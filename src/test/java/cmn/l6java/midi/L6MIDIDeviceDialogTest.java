/*
 * Drives the MIDI Devices dialog end to end. The dialog's blocking Show runs on a pool thread. The
 * test adds a port pair through the Add Device dialog, waits for the scan to find the unit there,
 * refreshes, selects the entry and presses OK. It then checks Show's result and the port and
 * device info the dialog hands back. Scans run on a thread of their own, so each step waits on
 * Scanning, which watches both that thread and the scan button's label. Components are found by
 * class and position, and buttons by their text.
 */
package cmn.l6java.midi;

import static org.junit.jupiter.api.Assertions.*;

import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The MIDI Devices dialog on the MIDI engine: a port pair added by hand is scanned, the stand-in
 * unit on it is found with its name, and OK hands the pair and the device back.
 */
public class L6MIDIDeviceDialogTest
{
    /**
     * One of the two IDs given to the dialog, and the one expected for the unit on the added
     * ports.
     */
    private static final int PODXT = 196610;
    private L6MIDIDeviceDialog m_dlg;

    @AfterEach
    void DisposeWindows()
    {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    public void RefreshScanFindsTheUnitOnAnAddedPortPairAndOKHandsItBack() throws Exception
    {
        // Called before the manager and the dialog are created.
        L6MIDIJava.Static_Init(0x7d010002);
        L6MIDIManager midi = new L6MIDIManager();
        m_dlg = new L6MIDIDeviceDialog(null, midi.GetMIDIEngine(), new int[] { PODXT, 768 });
        // Show runs off the test thread because it returns only when the dialog closes; the future
        // yields its result at the end.
        CompletableFuture<Boolean> shown = CompletableFuture.supplyAsync(() -> m_dlg.Show(null));
        // Waits for the dialog to appear and for its first scan to end.
        WaitFor("dialog", () -> m_dlg.isShowing() && !Scanning());

        // Add -> the stand-in's port pair, device left on auto detect
        EventQueue.invokeLater(() -> Button(m_dlg, "Add").doClick());
        WaitFor("Add Device dialog", () -> AddDialog() != null);
        JDialog add = AddDialog();
        EventQueue.invokeAndWait(() -> {
            // Combo 0 and combo 1 are the first and second combo boxes found in the Add Device
            // dialog, used here as the in and out port lists.
            Combo(add, 0).setSelectedItem("L6 Stand-in PODxt In");
            Combo(add, 1).setSelectedItem("L6 Stand-in PODxt Out");
            Button(add, "Add").doClick();
        });
        // The new entry is scanned on adding, and its ID is read once that scan ends.
        WaitFor("entry", () -> List().getModel().getSize() == 1 && !Scanning());
        L6MIDIDeviceDialog.DeviceEntry entry = (L6MIDIDeviceDialog.DeviceEntry)List().getModel().getElementAt(0);
        assertEquals(PODXT, entry.GetID());

        // Refresh scans the entry again
        EventQueue.invokeAndWait(() -> Button(m_dlg, "Refresh").doClick());
        // After the refresh scan ends, the scan button reads Refresh again and is enabled.
        WaitFor("refresh", () -> !Scanning() && Button(m_dlg, "Refresh").isEnabled());
        entry = (L6MIDIDeviceDialog.DeviceEntry)List().getModel().getElementAt(0);
        assertEquals(PODXT, entry.GetID());
        assertEquals(L6ProductConstants.GetNameForID(PODXT), entry.GetName());

        EventQueue.invokeAndWait(() -> { List().setSelectedIndex(0); });
        // OK may become enabled only after the selection is handled, so it is polled.
        WaitFor("OK enabled", () -> Button(m_dlg, "OK").isEnabled());
        EventQueue.invokeAndWait(() -> Button(m_dlg, "OK").doClick());
        // get blocks until Show returns, which the OK click brings about; Show yields true here.
        assertTrue(shown.get());
        assertEquals("L6 Stand-in PODxt In", m_dlg.GetPortState().GetMIDIInPortName());
        assertEquals("L6 Stand-in PODxt Out", m_dlg.GetPortState().GetMIDIOutPortName());
        assertEquals(PODXT, m_dlg.GetDeviceInfo().GetID());
    }

    // a scan thread runs, or the dialog still shows itself busy
    private boolean Scanning()
    {
        // A scan counts as live while a thread carrying the dialog's scan-thread name is alive.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().equals("L6MIDIDeviceDialog scan thread"))
                return true;
        AbstractButton b = Button(m_dlg, null);
        // Otherwise the dialog counts as busy unless the scan button exists and reads Refresh. A
        // Stop label, or no such button, counts as scanning.
        return b == null || !"Refresh".equals(b.getText());
    }

    private JList List()
    {
        return Find(m_dlg, JList.class, 0);
    }

    private static JDialog AddDialog()
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && "Add Device".equals(((JDialog)w).getTitle()))
                return (JDialog)w;
        return null;
    }

    private static JComboBox Combo(Container root, int index)
    {
        return Find(root, JComboBox.class, index);
    }

    // the button with that text, or (text null) the scan button, which reads Refresh or Stop
    private static AbstractButton Button(Container root, String text)
    {
        // Walks the buttons by index in depth-first order until one matches or none is left.
        for (int i = 0; ; i++)
        {
            AbstractButton b = Find(root, AbstractButton.class, i);
            if (b == null)
                return null;
            if (text == null ? ("Refresh".equals(b.getText()) || "Stop".equals(b.getText())) : text.equals(b.getText()))
                return b;
        }
    }

    private static <T> T Find(Container root, Class<T> cls, int index)
    {
        // The index lives in a one-element array so every level of the recursion counts down the
        // same counter.
        int[] n = { index };
        return Find(root, cls, n);
    }

    private static <T> T Find(Container c, Class<T> cls, int[] n)
    {
        for (Component child : c.getComponents())
        {
            // The post-decrement picks the match at which the counter is zero. Index 1 skips the
            // first JComboBox and returns the second.
            if (cls.isInstance(child) && n[0]-- == 0)
                return cls.cast(child);
            if (child instanceof Container)
            {
                T found = Find((Container)child, cls, n);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void WaitFor(String what, BooleanSupplier cond) throws Exception
    {
        // A 10 s deadline, checked every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
