/*
 * Runs three error paths in a fixed order against one program started for the class with the POD2
 * unit. The first sends a bundle targeted at another device, the second syncs with nothing
 * modified, and the third closes the MIDI ports while a refresh waits for them. The order matters
 * because the second test relies on the first leaving no unsynced items, and the third leaves the
 * unit disconnected. Each test starts a job through the tone locker, then reads and dismisses the
 * dialogs it raises, one after another.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import quasania.librarian.L6Librarian;
import stubs.midi.L6StandInDeviceProvider;
import stubs.midi.L6StandInUnit;

/**
 * Errors the device jobs check for, from the program's start against the stand-in POD2 unit.
 * The last one unplugs the unit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class L6POD2DeviceErrorsTest
{
    private static L6EditorApp g_app;
    private static File g_tones;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        // A folder of its own under user.home, so files this class saves do not mix with other
        // classes' tones.
        g_tones = new File(System.getProperty("user.home"), "pod2-errors-tones");
        g_app = Start("POD2", 0x300, g_tones);
    }

    @AfterAll
    static void StopProgram()
    {
        Stop(g_app);
    }

    @Test
    @Order(1)
    public void SendBundleOfAnotherDeviceTypeIsRefused() throws Exception
    {
        // the unit's bundle, retargeted to a PODxt
        L6Bundle device = g_app.GetDevice().GetPatchManager().GetBundle();
        L6Bundle other = new L6Bundle(true);
        // Copies every bank and patch and changes only the target, so the bundle differs from the
        // unit's only by device type.
        for (int b = 0; b < device.NumBanks(); b++)
        {
            L6PatchBank bank = new L6PatchBank(device.GetBank(b).GetName(), 0, true);
            for (int p = 0; p < device.GetBank(b).NumPatches(); p++)
            {
                L6Patch patch = (L6Patch)device.GetBank(b).GetPatch(p).clone();
                patch.SetTargetMIDIID(0x30002);
                bank.AddPatch(patch);
            }
            other.AddBank(bank);
        }
        File file = new File(g_tones, "other.l6b");
        L6IFFUtils.SaveFile(file, other);

        SelectFile(g_app, file);
        Click(MenuItem(g_app.m_librarian, "Send Bundle"));
        // Confirming the replace lets the job go on to validate the bundle's targets, which raises
        // the two dialogs below in turn.
        Press("Replace bundle?", "Yes");
        // the validator names the mismatch, then the tone locker refuses the bundle
        assertTrue(Text(WaitDialog("Device Mismatch")).contains("is not compatible with the Desktop Modeler 2"));
        Press("Device Mismatch", "OK");
        assertTrue(Text(WaitDialog("Error")).contains("This bundle could not be directly loaded into the connected device."));
        Press("Error", "OK");
        WaitIdle(g_app);
        // Nothing was loaded, so no slot is left unsynced, and the sync test that follows depends
        // on this.
        assertEquals(0, g_app.GetDevice().GetTopology().GetNumUnsyncedItems());
    }

    @Test
    @Order(2)
    public void SyncWithNothingModifiedSaysSo() throws Exception
    {
        Click(Button(g_app.m_librarian, L6Librarian.kSYNC));
        assertTrue(Text(WaitDialog("Nothing to do")).contains("There are no modified"));
        Press("Nothing to do", "OK");
    }

    @Test
    @Order(3)
    public void PortsClosedUnderARunningRefreshGiveTheTimeoutMessage() throws Exception
    {
        L6StandInUnit unit = L6StandInDeviceProvider.GetUnit("POD2");

        // the refresh waits for the MIDI lock held here; the ports close before it reads
        L6MIDIManager midi = g_app.GetDevice().GetMIDIManager();
        // The test holds the lock so the refresh task blocks on Lock. That gives a window in which
        // the ports can close before it reads anything.
        midi.Lock();
        try
        {
            Click(Button(g_app.m_librarian, L6Librarian.kREFRESHDEVICE));
            // Polls every thread's stack for a frame in L6MIDIManager.Lock together with a frame
            // from a class whose name contains DeviceTask. A match shows the refresh is parked on
            // the lock, not merely not yet started.
            WaitFor("the refresh to wait for MIDI", () -> Thread.getAllStackTraces().values().stream().anyMatch(st ->
                java.util.Arrays.stream(st).anyMatch(f -> f.getMethodName().equals("Lock") && f.getClassName().endsWith("L6MIDIManager"))
                && java.util.Arrays.stream(st).anyMatch(f -> f.getClassName().contains("DeviceTask"))));
            // With both ports closed, the refresh gets no reply once the lock is released.
            unit.GetInPort().close();
            unit.GetOutPort().close();
        }
        finally
        {
            // In finally so the lock is released even if the wait fails. Otherwise the program
            // would stay blocked when Stop runs.
            midi.Unlock();
        }

        assertTrue(Text(WaitDialog("MIDI Timeout")).contains("has stopped responding"));
        Press("MIDI Timeout", "OK");
        WaitIdle(g_app);
        // The timeout drops the connection, which is why this test is ordered last.
        assertFalse(g_app.GetDevice().IsConnected(false));
    }
}
