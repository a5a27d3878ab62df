/*
 * Runs the SharcTone family through the calls the app makes. Four model ids are built on a
 * port-less manager to check their slot counts and default tones. A shared manager and PODxt
 * device, opened before all tests, then carry detection, bundle refresh, write and read-back, an
 * edit buffer round trip and the tuner. The tuner test switches tuner mode off in finally, so
 * later tests find the shared device as before.
 */
package modules.sharctone.device;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import modules.sharctone.device.podxt.L6PODxtDevice;
import quasania.app.L6EditorAppDeviceMap;

/**
 * The SharcTone device jobs: offline creation of each model, and detection, connection, the patch
 * manager's transfers and the tuner with the stand-in PODxt unit.
 */
public class L6SharcToneDeviceTest
{
	/**
	 * The tuner test casts the device built for this id to L6PODxtDevice.
	 */
	private static final int ID = 196610;
	private static final String IN = "L6 Stand-in PODxt In", OUT = "L6 Stand-in PODxt Out";
	private static final int AMP_SLOT = 196608;

	private static L6MIDIManager g_mgr = null;
	private static L6Device g_dev = null;

	// as the program does it: the device map creates the device for the detected id
	static L6Device CreateDevice(L6MIDIManager mgr, int id)
	{
		L6EditorAppDeviceMap map = new L6EditorAppDeviceMap();
		map.TestAllDeviceClasses();
		return map.CreateDeviceForID(null, mgr, id);
	}

	@BeforeAll
	static void Connect()
	{
		g_mgr = new L6MIDIManager();
		assertTrue(g_mgr.Open(IN, OUT));
		g_dev = CreateDevice(g_mgr, ID);
		assertTrue(g_dev.Init());
		assertTrue(g_dev.IsConnected(true));
	}

	@AfterAll
	static void Disconnect()
	{
		g_dev.Destroy();
		g_mgr.Shutdown();
	}

	@Test
	void OfflineDevicesGiveTopologyParamMapAndDefaultTone()
	{
		L6MIDIManager mgr = new L6MIDIManager();
		// The result is not checked; the devices are built either way.
		mgr.Open((String)null, (String)null);
		// { id, slots, tone target id or 0 for the base's blank fallback }
		int[][] models = { { 196610, 299, 196610 }, { 196614, 157, 196614 }, { 196611, 68, 0 }, { 196612, 68, 0 } };
		for (int[] m : models)
		{
			L6Device dev = CreateDevice(mgr, m[0]);
			assertNotNull(dev, "no device for " + m[0]);
			assertEquals(m[1], dev.GetTopology().GetTotalNumPatches());
			assertTrue(dev.GetParamMap().GetAllParamIDs().length > 0);
			L6Patch tone = dev.GetDefaultPatch();
			assertNotNull(tone);
			if (m[2] != 0)
			{
				assertEquals("New Tone", tone.GetName());
				assertEquals(m[2], tone.GetTargetMIDIID());
				assertNotNull(tone.GetModel(AMP_SLOT), "default tone has no amp model");
			}
		}
		mgr.Shutdown();
	}

	@Test
	void DetectionFindsTheUnitOnItsPortPair()
	{
		// the device dialog's scan; the lock keeps the device's polling off the link meanwhile
		L6MIDIJava engine = new L6MIDIJava();
		// Lock keeps g_mgr off the ports while the engine opens the same pair. Closing the engine,
		// reopening and only then unlocking keeps the link unused until it is open again.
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
		// After the scan and reopen, the shared device still reports a connection.
		assertTrue(g_dev.IsConnected(true));
	}

	@Test
	void RefreshBundleReadsEverySlot() throws Exception
	{
		L6Bundle bundle = g_dev.GetPatchManager().RefreshBundle(new L6ProgressSignal(0));
		assertTrue(g_dev.GetTopology().IsValidBundleShape(bundle));
		// Bank and slot counts come from the returned bundle, so the loop covers whatever shape
		// IsValidBundleShape accepted.
		for (int b = 0; b < bundle.NumBanks(); b++)
			for (int p = 0; p < bundle.GetBank(b).NumPatches(); p++)
				assertTrue(g_dev.GetPatchManager().IsPatchSynchronized(b, p));
	}

	@Test
	void ChangedToneWrittenBySyncReadsBackChanged() throws Exception
	{
		L6PatchManager pm = g_dev.GetPatchManager();
		L6ParamMap map = g_dev.GetParamMap();
		pm.RefreshBundle(new L6ProgressSignal(0));
		// Slot 70 of bank 0 is cloned, so the stored entry changes only through SetPatchData.
		L6Patch tone = (L6Patch)pm.GetPatch(0, 70).clone();
		tone.SetName("Changed");
		map.SetParamValueFloat(tone, L6SharcToneParamMap.DRIVE, 0.75f);
		pm.SetPatchData(tone, 0, 70, false);
		pm.Synchronize_Write(new L6ProgressSignal(0));
		assertTrue(pm.IsPatchSynchronized(0, 70));

		// The slot is marked out of sync before Synchronize_Read, so that the read is asked to
		// fill it again.
		pm.SetPatchSyncStatus(0, 70, false);
		pm.Synchronize_Read(new L6ProgressSignal(0));
		L6Patch back = pm.GetPatch(0, 70);
		assertEquals("Changed", back.GetName());
		// The 0.01 tolerance allows for rounding in the unit's format.
		assertEquals(0.75f, map.GetParamValueFloat(back, L6SharcToneParamMap.DRIVE), 0.01f);
	}

	@Test
	void EditBufferSentThenRequestedHasTheSameValues() throws Exception
	{
		L6PatchManager pm = g_dev.GetPatchManager();
		L6ParamMap map = g_dev.GetParamMap();
		L6Patch tone = (L6Patch)g_dev.GetDefaultPatch().clone();
		map.SetParamValueFloat(tone, L6SharcToneParamMap.DRIVE, 1.0f);	// a value the wire format holds exactly
		pm.SetCurrentPatch(tone, false);
		pm.SendEditBuffer();
		L6Patch eb = pm.RequestEditBuffer();
		for (int id : map.GetAllParamIDs())
			assertEquals(map.GetParam(pm.GetCurrentPatch(), id), map.GetParam(eb, id), "param 0x" + Integer.toHexString(id));
	}

	@Test
	void TunerModeOnGivesNoteAndDeviation()
	{
		L6PODxtDevice xt = (L6PODxtDevice)g_dev;
		assertTrue(xt.SetTunerMode(true));
		try
		{
			int note = xt.GetTunerNote();
			// A note must fall in 1..12 and a deviation in (-0.5, 0.5], so 0.5 passes and -0.5
			// fails.
			assertTrue(note >= 1 && note <= 12, "note " + note);
			float deviation = xt.GetTunerDeviation();
			assertTrue(deviation > -0.5f && deviation <= 0.5f, "deviation " + deviation);
		}
		finally
		{
			// Turned off in finally, even after a failed check, so later tests on the shared
			// device do not run in tuner mode.
			assertTrue(xt.SetTunerMode(false));
		}
	}
}
