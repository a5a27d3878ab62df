/*
 * Runs the POD2 device through the calls the app makes. The device map builds the device for its
 * id, the manager opens a named port pair, and the patch manager reads and writes tones over that
 * link. One manager and one device are opened before all tests and closed after them, so the
 * connected tests share their state. The timeout test closes the unit's input and reopens the link
 * in finally, so later tests still have a working link.
 */
package modules.pod2.device;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import quasania.app.L6EditorAppDeviceMap;

/**
 * The POD2 device jobs: offline creation, and detection, connection and the patch manager's
 * transfers with the stand-in POD2 unit.
 */
public class L6POD2DeviceTest
{
	/**
	 * The id given to the device map, and the one expected from detection and from the default
	 * tone's target.
	 */
	private static final int ID = 768;
	private static final String IN = "L6 Stand-in POD2 In", OUT = "L6 Stand-in POD2 Out";
	/**
	 * Slot key passed to GetModel to find the default tone's amp.
	 */
	private static final int AMP_SLOT = 196608;

	private static L6MIDIManager g_mgr = null;
	private static L6Device g_dev = null;

	// as the program does it: the device map creates the device for the detected id
	static L6Device CreateDevice(L6MIDIManager mgr, int id)
	{
		L6EditorAppDeviceMap map = new L6EditorAppDeviceMap();
		// Every device class is tested on the fresh map before CreateDeviceForID picks one for the
		// id. The offline test shows a device comes back even with no ports open.
		map.TestAllDeviceClasses();
		return map.CreateDeviceForID(null, mgr, id);
	}

	@BeforeAll
	static void Connect()
	{
		g_mgr = new L6MIDIManager();
		// A failure here fails all the connected tests, since they use g_mgr or g_dev.
		assertTrue(g_mgr.Open(IN, OUT));
		g_dev = CreateDevice(g_mgr, ID);
		assertTrue(g_dev.Init());
		assertTrue(g_dev.IsConnected(true));
	}

	@AfterAll
	static void Disconnect()
	{
		// The device is destroyed before the manager it was built on is shut down.
		g_dev.Destroy();
		g_mgr.Shutdown();
	}

	@Test
	void OfflineDeviceGivesTopologyParamMapAndDefaultTone()
	{
		L6MIDIManager mgr = new L6MIDIManager();
		// Open reports false with null ports, yet the device map still builds a device with its
		// topology, param map and default tone.
		assertFalse(mgr.Open((String)null, (String)null));
		L6Device dev = CreateDevice(mgr, ID);
		assertNotNull(dev);
		assertEquals(1, dev.GetTopology().GetSize());
		// One bank of 36 slots, the same 36 the refresh test walks.
		assertEquals(36, dev.GetTopology().GetTotalNumPatches());
		assertTrue(dev.GetParamMap().GetAllParamIDs().length > 0);
		L6Patch tone = dev.GetDefaultPatch();
		assertEquals("New Tone", tone.GetName());
		assertEquals(ID, tone.GetTargetMIDIID());
		assertNotNull(tone.GetModel(AMP_SLOT), "default tone has no amp model");
		assertFalse(dev.IsConnected(true));
		mgr.Shutdown();
	}

	@Test
	void DetectionFindsTheUnitOnItsPortPair()
	{
		// the device dialog's scan; the lock keeps the connected link idle meanwhile
		L6MIDIJava engine = new L6MIDIJava();
		// Lock keeps g_mgr off the ports while a second engine opens the same pair. In finally the
		// engine closes first, then the manager reopens and only then unlocks, so nothing uses the
		// link while it is shut.
		g_mgr.Lock();
		try
		{
			assertTrue(engine.Open(new L6MIDIJava.PortState(IN, OUT)));
			assertEquals(ID, engine.DetectDevice(100));
		}
		finally
		{
			engine.Close();
			g_mgr.Reopen();
			g_mgr.Unlock();
		}
		// After the reopen the manager still reports ID.
		assertEquals(ID, g_mgr.GetCurrentDeviceID());
	}

	@Test
	void RefreshBundleReadsEverySlot() throws Exception
	{
		L6Bundle bundle = g_dev.GetPatchManager().RefreshBundle(new L6ProgressSignal(0));
		assertTrue(g_dev.GetTopology().IsValidBundleShape(bundle));
		for (int p = 0; p < 36; p++)
		{
			assertNotNull(bundle.GetBank(0).GetPatch(p));
			assertTrue(g_dev.GetPatchManager().IsPatchSynchronized(0, p));
		}
	}

	@Test
	void ChangedToneWrittenBySyncReadsBackChanged() throws Exception
	{
		L6PatchManager pm = g_dev.GetPatchManager();
		L6ParamMap map = g_dev.GetParamMap();
		pm.RefreshBundle(new L6ProgressSignal(0));
		L6Patch tone = (L6Patch)pm.GetPatch(0, 5).clone();
		tone.SetName("Changed");
		map.SetParamValueFloat(tone, L6POD2ParamMap.DRIVE, 0.75f);
		pm.SetPatchData(tone, 0, 5, false);
		pm.Synchronize_Write(new L6ProgressSignal(0));
		assertTrue(pm.IsPatchSynchronized(0, 5));

		// The slot is marked out of sync before Synchronize_Read, so that the read is asked to
		// fill it again.
		pm.SetPatchSyncStatus(0, 5, false);
		pm.Synchronize_Read(new L6ProgressSignal(0));
		L6Patch back = pm.GetPatch(0, 5);
		assertEquals("Changed", back.GetName());
		// The 0.01 tolerance allows for rounding when the float is held in the unit's format.
		assertEquals(0.75f, map.GetParamValueFloat(back, L6POD2ParamMap.DRIVE), 0.01f);
	}

	@Test
	void EditBufferSentThenRequestedHasTheSameValues() throws Exception
	{
		L6PatchManager pm = g_dev.GetPatchManager();
		L6ParamMap map = g_dev.GetParamMap();
		L6Patch tone = (L6Patch)g_dev.GetDefaultPatch().clone();
		map.SetParamValueFloat(tone, L6POD2ParamMap.DRIVE, 1.0f);	// a value the wire format holds exactly
		pm.SetCurrentPatch(tone, false);
		pm.SendEditBuffer();
		L6Patch eb = pm.RequestEditBuffer();
		// Every param id is compared between the current patch and the returned edit buffer, and a
		// failure names the id in hex.
		for (int id : map.GetAllParamIDs())
			assertEquals(map.GetParam(pm.GetCurrentPatch(), id), map.GetParam(eb, id), "param 0x" + Integer.toHexString(id));
	}

	// the rotary's fourth knob is its depth: it keeps its own value apart from the slow speed
	@Test
	void RotaryDepthAndSlowSpeedKeepTheirValuesThroughTheEditBuffer() throws Exception
	{
		L6PatchManager pm = g_dev.GetPatchManager();
		L6ParamMap map = g_dev.GetParamMap();
		L6Patch tone = (L6Patch)g_dev.GetDefaultPatch().clone();
		map.SetParam(tone, L6POD2ParamMap.FX_MODEL, 33751042);
		map.SetParamValueFloat(tone, L6POD2ParamMap.FX_PARAM3, 10.0f);
		map.SetParamValueFloat(tone, L6POD2ParamMap.FX_PARAM4, 0.0f);
		// Checked on the local patch before sending, so a failure here points at the param map,
		// not the transfer.
		assertEquals(10.0f, map.GetParamValueFloat(tone, L6POD2ParamMap.FX_PARAM3), 0.01f);
		pm.SetCurrentPatch(tone, false);
		pm.SendEditBuffer();
		L6Patch eb = pm.RequestEditBuffer();
		// A tolerance of 0.1 on the value 10 gives the same relative slack as 0.01 near 1.
		assertEquals(10.0f, map.GetParamValueFloat(eb, L6POD2ParamMap.FX_PARAM3), 0.1f);
		assertEquals(0.0f, map.GetParamValueFloat(eb, L6POD2ParamMap.FX_PARAM4), 0.01f);
	}

	@Test
	void RequestWithNoUnitOnThePortEndsInTimeout() throws Exception
	{
		// pull the unit's cable: its replies no longer reach the program
		MidiDevice in = null;
		// Looks for the system MIDI device named IN. If several share the name, the last one is
		// used.
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
			if (info.getName().equals(IN))
				in = MidiSystem.getMidiDevice(info);
		in.close();
		try
		{
			assertThrows(L6MIDITimeoutException.class,
				() -> assertTimeoutPreemptively(Duration.ofSeconds(10), () -> g_dev.GetPatchManager().RequestEditBuffer()));
			assertFalse(g_dev.IsBusy());
		}
		finally
		{
			assertTrue(g_mgr.Reopen());
		}
		// With the link reopened, a fresh request succeeds again.
		assertNotNull(g_dev.GetPatchManager().RequestEditBuffer());
	}
}
