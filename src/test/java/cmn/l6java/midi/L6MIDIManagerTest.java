/*
 * Checks rules of L6MIDIManager that device code relies on, against a port pair opened once for
 * the whole class with a fixed sysex header. A request sent in two SendSysex parts must get a
 * reply, and WaitForSysexData must give up after its timeout. Lock must be reentrant for its
 * holder but refused to another thread. The sysex tests suspend the dispatch thread around their
 * wait and resume it in finally, so later tests see normal dispatch.
 */
package cmn.l6java.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The L6MIDIManager rules the device jobs rest on, on the stand-in POD2 unit's port pair.
 */
public class L6MIDIManagerTest
{
	private static final byte[] POD2_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x01 };
	private static L6MIDIManager g_mgr = null;

	@BeforeAll
	static void OpenPorts()
	{
		g_mgr = new L6MIDIManager();
		assertTrue(g_mgr.Open("L6 Stand-in POD2 In", "L6 Stand-in POD2 Out"));
		g_mgr.SetSysexHeader(POD2_HEADER);
	}

	@AfterAll
	static void ClosePorts()
	{
		g_mgr.Shutdown();
	}

	@Test
	void SysexSentInTwoPartsGoesOutAsOneMessage()
	{
		// as the transcoders send: header part, then body with F7 (edit buffer request 00 01)
		g_mgr.SuspendMIDIDispatchThread();
		try
		{
			assertTrue(g_mgr.SendSysex(new byte[] { 0x00 }, true, true, false));
			assertTrue(g_mgr.SendSysex(new byte[] { 0x01 }, true, false, true));
			// Waits up to 1000 ms for a reply. Its length and the byte at index 6 are checked
			// against fixed values.
			byte[] reply = g_mgr.WaitForSysexData(1000);
			assertNotNull(reply, "the unit got no whole request");
			assertEquals(151, reply.length);
			assertEquals(0x01, reply[6]);
		}
		finally
		{
			g_mgr.ResumeMIDIDispatchThread();
		}
	}

	@Test
	void WaitForSysexDataGivesUpAfterItsTimeout()
	{
		g_mgr.SuspendMIDIDispatchThread();
		try
		{
			long start = System.currentTimeMillis();
			assertNull(g_mgr.WaitForSysexData(150));
			long elapsed = System.currentTimeMillis() - start;
			// The 140 ms floor allows 10 ms slack for timer granularity; the 2 s ceiling catches a
			// wait that ran far past the timeout.
			assertTrue(elapsed >= 140 && elapsed < 2000, "waited " + elapsed + " ms");
		}
		finally
		{
			g_mgr.ResumeMIDIDispatchThread();
		}
	}

	@Test
	void LockIsReentrantPerThreadAndExcludesOthers() throws Exception
	{
		// A manager of its own that is never opened, so the lock checks leave the shared one
		// untouched.
		L6MIDIManager mgr = new L6MIDIManager();
		assertTrue(mgr.Lock());
		// The holder locks again successfully. After one Unlock the manager is still locked, so
		// holds are counted.
		assertTrue(mgr.Lock(100), "the holder could not lock again");
		mgr.Unlock();
		assertTrue(mgr.IsLocked());

		final AtomicBoolean other = new AtomicBoolean(true);
		// Another thread tries for 50 ms. other starts true, so only a false returned by Lock lets
		// the assertion pass.
		Thread t = new Thread(() -> other.set(mgr.Lock(50)));
		t.start();
		t.join();
		assertFalse(other.get(), "another thread got the held lock");

		// The second Unlock releases the last hold.
		mgr.Unlock();
		assertFalse(mgr.IsLocked());
		mgr.Shutdown();
	}
}
