package cmn.l6java.device;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6ToneFileIFFMap;

import java.io.InputStream;
import java.util.BitSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Base of the device classes: one unit on the MIDI link, with its bank layout (topology),
 * default patch, connection state (polled on a thread of its own) and busy flag. Subclasses
 * supply the transcoder, param map, patch manager and the connection check.
 */
public abstract class L6Device
{
	// Class constants
	private static final int DETECT_TIMEOUT = 300; // ms to wait for identity replies

	// When set, patch managers skip slow device reads where they can
	public static boolean IMPATIENT_MODE = false;

	// Member variables
	private L6MIDIManager m_midi_manager = null;
	private boolean m_ctor_flag = false; // always false in callers; meaning unknown, kept only
	/**
	 * Holds 1, -1 or -2 as CheckConnectionStatus returns them. It is written only under this
	 * object's lock.
	 */
	private int m_connection_status = -1;
	private boolean m_busy = false;
	private L6MIDIDeviceInfo m_device_info = null;
	private L6Patch m_default_patch = null;
	private Properties m_properties = new Properties();
	private Vector m_status_listeners = new Vector();

	// Connection polling
	private Object m_poll_lock = new Object();
	private L6Thread m_poll_thread = null;
	/**
	 * m_polling and m_poll_thread_exit are read and written only under m_poll_lock.
	 */
	private boolean m_polling = false;
	private boolean m_poll_thread_exit = false;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	/**
	 * Calls no abstract method: subclasses set up their parts after this.
	 */
	protected L6Device(L6MIDIManager mgr, boolean b)
	{
		m_midi_manager = mgr;
		m_ctor_flag = b;
	}

	//----------------------------------------------------------------------
	// Abstract methods
	//----------------------------------------------------------------------
	public abstract int GetDeviceID();
	public abstract String GetName();
	public abstract long GetDeviceCapabilities();

	/**
	 * 1 = connected, -1 = no matching unit, -2 = matching unit with too old firmware.
	 */
	public abstract int CheckConnectionStatus();

	/**
	 * Milliseconds between two PollConnection calls.
	 */
	public abstract int GetConnectionPollInterval();

	/**
	 * Called on the polling thread; true when the unit is there.
	 */
	public abstract boolean PollConnection();

	public abstract L6MIDITranscoder GetMIDITranscoder();
	public abstract L6ParamMap GetParamMap();
	public abstract L6PatchManager GetPatchManager();
	public abstract DeviceTopology GetTopology();
	public abstract boolean OnInit();
	public abstract void OnClose();
	public abstract void OnDisconnect();
	public abstract void OnReconnect();

	//----------------------------------------------------------------------
	// Overridable methods
	//----------------------------------------------------------------------
	/**
	 * Adds the device's tone translators to the filter; none by default.
	 */
	public void AddTranslators(L6PatchFilter filter)
	{
	}

	/**
	 * A bundle in the shape of the topology, each slot a copy of the default patch.
	 */
	public L6Bundle CreateDefaultBundle()
	{
		return GetTopology().CreateBundle(GetDefaultPatch());
	}

	//----------------------------------------------------------------------
	// Life cycle
	//----------------------------------------------------------------------
	public L6MIDIManager GetMIDIManager()
	{
		return m_midi_manager;
	}

	/**
	 * Initializes the patch manager (which registers its MIDI handler), then the device.
	 */
	public boolean Init()
	{
		// OnInit stands first in the && so it still runs when the patch manager fails. Both
		// results count.
		boolean ok = GetPatchManager().Init();
		ok = OnInit() && ok;
		return ok;
	}

	/**
	 * Ends polling and releases the patch manager; the device is not used after this.
	 */
	public void Destroy()
	{
		// Polling is stopped before the patch manager it works with is released.
		StopConnectionPolling();
		GetPatchManager().Destroy();
		OnClose();
	}

	/**
	 * Drops the connection after a failure (e.g. a MIDI timeout): polling stops and the device
	 * counts as not connected until it is initialized or checked again.
	 */
	public void Close()
	{
		// Polling is suspended, not stopped: the thread stays, and ResumeConnectionPolling lets it
		// go on.
		SuspendConnectionPolling();
		synchronized (this)
		{
			m_connection_status = -1;
		}
		OnClose();
	}

	//----------------------------------------------------------------------
	// Connection status
	//----------------------------------------------------------------------
	/**
	 * With refresh, runs CheckConnectionStatus and keeps the result; otherwise returns the kept
	 * status (-1 until checked).
	 */
	public int GetConnectionStatus(boolean refresh)
	{
		if (refresh)
		{
			int status = CheckConnectionStatus();
			synchronized (this)
			{
				m_connection_status = status;
			}
		}
		return m_connection_status;
	}

	public boolean IsConnected(boolean refresh)
	{
		return (GetConnectionStatus(refresh) == 1);
	}

	/**
	 * Sets the kept status. Listeners are not called: they hear only of changes found by
	 * polling, while the caller here already knows the new state.
	 */
	public void SetConnectionStatus(int status)
	{
		synchronized (this)
		{
			m_connection_status = status;
		}
	}

	public void AddDeviceConnectionStatusListener(DeviceConnectionStatusListener l)
	{
		// Adding the same listener twice has no effect, so it is called once per change.
		if (!m_status_listeners.contains(l))
		{
			m_status_listeners.add(l);
		}
	}

	public void RemoveDeviceConnectionStatusListener(DeviceConnectionStatusListener l)
	{
		m_status_listeners.remove(l);
	}

	/**
	 * Starts (or resumes) calling PollConnection every GetConnectionPollInterval ms on a
	 * thread of its own. A change of state calls OnDisconnect/OnReconnect and the listeners.
	 */
	public void ResumeConnectionPolling()
	{
		synchronized (m_poll_lock)
		{
			m_polling = true;
			// There is at most one poll thread. A resume while it exists only sets the flag and
			// wakes it.
			if (m_poll_thread == null)
			{
				m_poll_thread_exit = false;
				m_poll_thread = new L6Thread(new Runnable() {
					public void run()
					{
						PollLoop();
					}
				}, "L6Device connection polling");
				// A daemon thread, so polling alone never keeps the JVM running.
				m_poll_thread.setDaemon(true);
				m_poll_thread.Start();
			}
			// This wakes a loop parked while suspended, and also ends the interval wait early. The
			// first poll after a resume therefore comes at once.
			m_poll_lock.notifyAll();
		}
	}

	public void SuspendConnectionPolling()
	{
		synchronized (m_poll_lock)
		{
			m_polling = false;
		}
	}

	private void StopConnectionPolling()
	{
		synchronized (m_poll_lock)
		{
			m_polling = false;
			// The exit flag is set under the lock before the notify. The loop checks it after
			// every wake, so it returns instead of waiting again.
			m_poll_thread_exit = true;
			m_poll_lock.notifyAll();
			if (m_poll_thread != null)
			{
				// Stop interrupts the thread but does not wait for it to end.
				m_poll_thread.Stop();
				m_poll_thread = null;
			}
		}
	}

	private void PollLoop()
	{
		while (true)
		{
			synchronized (m_poll_lock)
			{
				try
				{
					// The interval is waited first, so a new thread polls one interval after it
					// starts. At least 1 ms is used, since wait(0) would wait without limit.
					m_poll_lock.wait(Math.max(GetConnectionPollInterval(), 1));
					// While suspended, the loop waits with no timeout until it is resumed or
					// stopped.
					while (!m_polling && !m_poll_thread_exit)
					{
						m_poll_lock.wait();
					}
				}
				catch (InterruptedException e)
				{
				}
				// Checked after every wake, including an interrupt from Stop, so the thread ends
				// without polling again.
				if (m_poll_thread_exit)
				{
					return;
				}
			}

			// Leave the link alone while a transfer uses it
			if (IsBusy() || GetMIDIManager().IsLocked())
			{
				// A skipped poll leaves the kept status as it is and waits for the next interval.
				continue;
			}

			try
			{
				// The change is judged against the kept status. A status set meanwhile by a
				// refresh or SetConnectionStatus counts as the old state.
				boolean was_connected = (m_connection_status == 1);
				boolean connected = PollConnection();
				synchronized (m_poll_lock)
				{
					// A suspend or stop that came during the poll drops its result, so a closed
					// device is not marked connected again.
					if (!m_polling || m_poll_thread_exit)
					{
						continue;
					}
				}
				synchronized (this)
				{
					// Success sets 1. A failed poll turns only 1 into -1, so a -2 from a full
					// check is kept.
					if (connected)
					{
						m_connection_status = 1;
					}
					else if (m_connection_status == 1)
					{
						m_connection_status = -1;
					}
				}
				// Callbacks and listeners run on the poll thread, outside both locks.
				if (connected != was_connected)
				{
					if (connected)
					{
						OnReconnect();
					}
					else
					{
						OnDisconnect();
					}
					FireConnectionStatusChanged(connected);
				}
			}
			catch (Throwable t)
			{
				// Any error is logged and the loop goes on, so one failing poll does not end
				// polling.
				L6Dbg.ex(t);
			}
		}
	}

	private void FireConnectionStatusChanged(boolean connected)
	{
		// Listeners are called from a copy, so they may add or remove listeners while being
		// called.
		Object[] listeners = m_status_listeners.toArray();
		for (int idx = 0; idx < listeners.length; idx++)
		{
			((DeviceConnectionStatusListener)listeners[idx]).OnDeviceConnectionStatusChanged(this, connected);
		}
	}

	//----------------------------------------------------------------------
	// Busy flag
	//----------------------------------------------------------------------
	public synchronized boolean IsBusy()
	{
		return m_busy;
	}

	/**
	 * Sets the busy flag and returns its previous value, so SetBusy(true) returning true means
	 * someone else already had the device.
	 */
	public synchronized boolean SetBusy(boolean b)
	{
		boolean old = m_busy;
		m_busy = b;
		return old;
	}

	//----------------------------------------------------------------------
	// Device info
	//----------------------------------------------------------------------
	/**
	 * Detects the unit on the open port and keeps its id and version (id -1 when none).
	 */
	public void UpdateMIDIDeviceInfo()
	{
		L6MIDIManager mgr = GetMIDIManager();
		int id = -1;
		int ver = 0;

		// When the port is closed or the lock is not obtained, nothing is sent and the info is set
		// to id -1, version 0.
		if (mgr.IsOpen() && mgr.Lock())
		{
			try
			{
				L6MIDIJava engine = mgr.GetMIDIEngine();
				id = engine.DetectDevice(DETECT_TIMEOUT);
				// The version is asked for only when a unit answered.
				ver = (id == -1) ? 0 : engine.GetCurDeviceVersion();
			}
			finally
			{
				// Unlocked in finally, so a throwing detection doesn't leave the manager locked.
				mgr.Unlock();
			}
		}

		synchronized (this)
		{
			if (m_device_info == null)
			{
				m_device_info = new L6MIDIDeviceInfo(id, ver);
			}
			else
			{
				// An existing info object is updated in place, so code holding it sees the new id,
				// name and version.
				m_device_info.SetID(id);
				m_device_info.SetName(L6ProductConstants.GetNameForID(id));
				m_device_info.GetVersion().Set(ver);
			}
		}
	}

	/**
	 * The info of the last UpdateMIDIDeviceInfo (or of the manager's detection), or null.
	 */
	public synchronized L6MIDIDeviceInfo GetMIDIDeviceInfo()
	{
		// a device that doesn't poll takes what the manager detected when it opened the ports
		if ((m_device_info == null) && (GetMIDIManager().GetCurrentDeviceID() != -1))
		{
			m_device_info = new L6MIDIDeviceInfo(GetMIDIManager().GetCurrentDeviceID(), GetMIDIManager().GetMIDIEngine().GetCurDeviceVersion());
		}
		return m_device_info;
	}

	/**
	 * The detected firmware version, 0 when unknown.
	 */
	public int GetDeviceVersion()
	{
		L6MIDIDeviceInfo info = GetMIDIDeviceInfo();
		// Id -1 means nothing was detected, so the kept version is not used.
		return (info == null || info.GetID() == -1) ? 0 : info.GetVersion().GetInt();
	}

	public boolean IsSupported(long capability)
	{
		// True when any bit of capability is supported, not only when all are.
		return (GetDeviceCapabilities() & capability) != 0;
	}

	public boolean GetPropertyBool(String key, boolean def)
	{
		String value = m_properties.getProperty(key);
		// A set value counts as true only for "true" in any case. Anything else gives false, not
		// def.
		return (value == null) ? def : Boolean.valueOf(value).booleanValue();
	}

	//----------------------------------------------------------------------
	// Default patch
	//----------------------------------------------------------------------
	/**
	 * Reads a tone file resource next to c as the default patch. Failures are logged.
	 */
	protected void LoadDefaultPatch(Class c, String resource)
	{
		InputStream in = c.getResourceAsStream(resource);
		if (in == null)
		{
			L6Dbg.pl("L6Device: default patch resource not found: " + resource + " (" + c.getName() + ")");
			return;
		}
		try
		{
			IL6IFFContainer obj = new L6IFFParser(in, L6ToneFileIFFMap.GetInstance()).ParseDocument();
			if (obj instanceof L6Patch)
			{
				m_default_patch = (L6Patch)obj;
			}
			else
			{
				L6Dbg.pl("L6Device: default patch resource is not a patch: " + resource);
			}
		}
		catch (Exception e)
		{
			L6Dbg.ex(e);
		}
		finally
		{
			try
			{
				// Closed on every path. A failure while closing is ignored.
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * The loaded default patch; a blank patch for this device when none was loaded.
	 */
	public synchronized L6Patch GetDefaultPatch()
	{
		if (m_default_patch == null)
		{
			// Made once and kept, so later calls return this same blank patch until
			// SetDefaultPatch.
			m_default_patch = new L6Patch();
			m_default_patch.SetTargetMIDIID(GetDeviceID());
		}
		return m_default_patch;
	}

	public synchronized void SetDefaultPatch(L6Patch patch)
	{
		m_default_patch = patch;
	}

	//----------------------------------------------------------------------
	// Nested types
	//----------------------------------------------------------------------
	public interface DeviceConnectionStatusListener
	{
		public void OnDeviceConnectionStatusChanged(L6Device device, boolean connected);
	}

	/**
	 * The banks of a device, with the sync state and flags of every bank and patch slot.
	 */
	public static class DeviceTopology
	{
		private BankTopology[] m_banks;

		public DeviceTopology(BankTopology[] banks)
		{
			m_banks = banks;
		}

		/**
		 * Null when bank is out of range.
		 */
		public BankTopology GetBankTopology(int bank)
		{
			return (bank >= 0 && bank < m_banks.length) ? m_banks[bank] : null;
		}

		public BankTopology[] GetBankTopologies()
		{
			return m_banks;
		}

		/**
		 * The number of banks.
		 */
		public int GetSize()
		{
			return m_banks.length;
		}

		public boolean IsIndexInRange(int bank, int patch)
		{
			BankTopology b = GetBankTopology(bank);
			return (b != null) && (patch >= 0) && (patch < b.GetSize());
		}

		/**
		 * A fixed bundle of this shape; every slot holds a copy of template (a blank patch when
		 * template is null).
		 */
		public L6Bundle CreateBundle(L6Patch template)
		{
			L6Bundle bundle = new L6Bundle();
			for (int idx = 0; idx < m_banks.length; idx++)
			{
				bundle.AddBank(m_banks[idx].CreateBank(template));
			}
			bundle.SetFixed(true);
			bundle.ValidateChildren();
			return bundle;
		}

		/**
		 * True when the bundle has this topology's banks and bank sizes.
		 */
		public boolean IsValidBundleShape(L6Bundle bundle)
		{
			if (bundle == null || bundle.NumBanks() != m_banks.length)
			{
				return false;
			}
			for (int idx = 0; idx < m_banks.length; idx++)
			{
				L6PatchBank bank = bundle.GetBank(idx);
				if (bank == null || bank.NumPatches() != m_banks[idx].GetSize())
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * Banks whose attributes are not synced plus patches that are not synced.
		 */
		public int GetNumUnsyncedItems()
		{
			// For example, 2 banks of 3 patches with nothing synced give 2 + 6 = 8.
			int count = 0;
			for (int b = 0; b < m_banks.length; b++)
			{
				if (!m_banks[b].GetAttributeSyncState())
				{
					count++;
				}
				for (int p = 0; p < m_banks[b].GetSize(); p++)
				{
					// p stays below GetSize(), so GetPatchTopology never returns null here.
					if (!m_banks[b].GetPatchTopology(p).GetSyncState())
					{
						count++;
					}
				}
			}
			return count;
		}

		/**
		 * Banks plus patches with the flag set.
		 */
		public int GetNumFlaggedItems(int flag)
		{
			int count = 0;
			for (int b = 0; b < m_banks.length; b++)
			{
				if (m_banks[b].GetFlag(flag))
				{
					count++;
				}
				for (int p = 0; p < m_banks[b].GetSize(); p++)
				{
					if (m_banks[b].GetPatchTopology(p).GetFlag(flag))
					{
						count++;
					}
				}
			}
			return count;
		}

		public int GetTotalNumPatches()
		{
			int count = 0;
			for (int b = 0; b < m_banks.length; b++)
			{
				count += m_banks[b].GetSize();
			}
			return count;
		}
	}

	/**
	 * One bank of a device: default name, size, attribute sync state, flags and its patch slots.
	 */
	public static class BankTopology
	{
		private String m_default_name;
		private int m_size;
		private int m_param_a; // always 0 in callers; meaning unknown, kept only
		private int m_param_b; // always 0 in callers; meaning unknown, kept only
		private PatchTopology[] m_patches;
		private BitSet m_flags = new BitSet();
		private boolean m_attribute_sync = false;

		public BankTopology(String default_name, int size, int a, int b)
		{
			m_default_name = default_name;
			m_size = size;
			m_param_a = a;
			m_param_b = b;
			// Each slot gets its own PatchTopology, so flags and sync state are kept per slot.
			m_patches = new PatchTopology[size];
			for (int idx = 0; idx < size; idx++)
			{
				m_patches[idx] = new PatchTopology();
			}
		}

		public String GetDefaultName()
		{
			return m_default_name;
		}

		public int GetSize()
		{
			return m_size;
		}

		/**
		 * Null when idx is out of range.
		 */
		public PatchTopology GetPatchTopology(int idx)
		{
			return (idx >= 0 && idx < m_size) ? m_patches[idx] : null;
		}

		/**
		 * A fixed bank with the default name and GetSize() blank patches.
		 */
		public L6PatchBank CreateBank()
		{
			return CreateBank(null);
		}

		private L6PatchBank CreateBank(L6Patch template)
		{
			L6PatchBank bank = new L6PatchBank(m_default_name, 0, true);
			for (int idx = 0; idx < m_size; idx++)
			{
				// Each slot gets its own clone, never the template object itself.
				bank.AddPatch((template == null) ? new L6Patch() : (L6Patch)template.clone());
			}
			return bank;
		}

		public synchronized void SetFlag(int idx, boolean value)
		{
			// The BitSet grows as needed, and an unset index reads false. A negative idx throws
			// IndexOutOfBoundsException.
			m_flags.set(idx, value);
		}

		public synchronized boolean GetFlag(int idx)
		{
			return m_flags.get(idx);
		}

		public boolean GetAttributeSyncState()
		{
			return m_attribute_sync;
		}

		public void SetAttributeSyncState(boolean synced)
		{
			m_attribute_sync = synced;
		}
	}

	/**
	 * One patch slot of a bank: sync state and flags.
	 */
	public static class PatchTopology
	{
		private BitSet m_flags = new BitSet();
		private boolean m_sync = false;

		public synchronized void SetFlag(int idx, boolean value)
		{
			m_flags.set(idx, value);
		}

		public synchronized boolean GetFlag(int idx)
		{
			return m_flags.get(idx);
		}

		public boolean GetSyncState()
		{
			return m_sync;
		}

		public void SetSyncState(boolean synced)
		{
			m_sync = synced;
		}
	}
}
