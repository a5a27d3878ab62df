package cmn.l6java.midi.L6MIDIJava;

import cmn.l6java.core.L6Dbg;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

/**
 * The MIDI engine: opens a pair of MIDI ports through javax.sound.midi, sends whole
 * messages, hands received messages (sysex parts joined) to a receive handler and
 * detects units with the Universal Device Inquiry.
 */
public class L6MIDIJava
{
	// Class constants
	private static final String SEQUENCER_NAME = "Real Time Sequencer";
	/**
	 * Sent by DetectDevice; answers are recognized by IsIdentityReply.
	 */
	private static final byte[] IDENTITY_REQUEST = { (byte)0xF0, 0x7E, 0x7F, 0x06, 0x01, (byte)0xF7 };
	/**
	 * Compared with reply bytes 5 to 7; replies that differ are ignored.
	 */
	private static final byte[] MANUFACTURER_ID = { 0x00, 0x01, 0x0C };
	private static final int DETECT_SETTLE_TIME = 50; // ms to wait for more replies after one arrived
	private static final String UNIQUE_MIDI_PREFIX = "MIDI|";
	private static final String UNIQUE_L6HW_PREFIX = "L6HW|";

	// Static state
	private static int g_app_id = 0;
	/**
	 * Static, so the mode applies to every engine instance.
	 */
	private static int g_send_wait_mode = 0;
	private static Vector g_hw_listeners = new Vector();

	// Ports
	private PortState m_port_state = null;
	private MidiDevice m_in_device = null;
	private MidiDevice m_out_device = null;
	private Transmitter m_transmitter = null;
	private Receiver m_receiver = null;
	private MIDIReceiveHandler m_receive_handler = null;
	/**
	 * Serializes sends so the parts of a split sysex from two threads are never interleaved.
	 */
	private Object m_send_lock = new Object();

	// Send/receive options
	private int m_sysex_chunk_size = 0;
	private boolean m_coalesce_sysex = true;
	/**
	 * Guarded by this; holds a sysex whose closing F7 has not arrived yet.
	 */
	private ByteArrayOutputStream m_sysex_in = null;

	// Detection
	private Object m_detect_lock = new Object();
	/**
	 * Allows one DetectDevice at a time. m_detect_lock guards the reply lists and is what the
	 * detection waits on.
	 */
	private Object m_detect_call_lock = new Object();
	private boolean m_detecting = false;
	private long m_last_reply_time = 0;
	private Vector m_reply_ids = new Vector();
	private Vector m_reply_versions = new Vector();
	private int[] m_preferred_devices = null;
	private int[] m_detected_devices = null;
	private int m_cur_device_id = -1;
	private int m_cur_device_version = 0;

	//----------------------------------------------------------------------
	// Static methods
	//----------------------------------------------------------------------
	public static void Static_Init(int app_id)
	{
		g_app_id = app_id;
		// Listing the ports makes MidiSystem enumerate its devices at startup.
		L6Dbg.pl("MIDI engine: " + GetInNames().length + " input port(s), " + GetOutNames().length + " output port(s)");
	}

	public static void Static_Destroy()
	{
		g_hw_listeners.removeAllElements();
	}

	/**
	 * Names of the ports that can be read from.
	 */
	public static String[] GetInNames()
	{
		return GetPortNames(true);
	}

	/**
	 * Names of the ports that can be written to.
	 */
	public static String[] GetOutNames()
	{
		return GetPortNames(false);
	}

	/**
	 * Line 6 USB hardware reached through a vendor driver. There is no such driver on
	 * javax.sound.midi, so the list is always empty.
	 */
	public static L6HWDevice[] GetL6HWDevices(boolean refresh)
	{
		// A new empty array on every call; refresh has no effect.
		return new L6HWDevice[0];
	}

	/**
	 * Listeners are kept, but with no vendor driver no hardware change is ever reported.
	 */
	public static void AddL6HWDeviceChangeCallbackListener(L6HWDeviceChangeCallbackListener l)
	{
		// Adding the same listener twice keeps one entry.
		if (!g_hw_listeners.contains(l))
		{
			g_hw_listeners.add(l);
		}
	}

	public static void RemoveL6HWDeviceChangeCallbackListener(L6HWDeviceChangeCallbackListener l)
	{
		g_hw_listeners.remove(l);
	}

	/**
	 * 0 = send without waiting; otherwise each send waits for the time the message takes on a
	 * 31250 baud MIDI cable, so a DIN interface is not overrun.
	 */
	public static void SetSendWaitMode(int mode)
	{
		g_send_wait_mode = mode;
	}

	private static String[] GetPortNames(boolean input)
	{
		Vector names = new Vector();
		MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		for (int idx = 0; idx < infos.length; idx++)
		{
			MidiDevice dev = GetPortDevice(infos[idx], input);
			// Several device infos may share a name; each name is listed once, and FindPort opens
			// the first match of the wanted direction.
			if (dev != null && !names.contains(infos[idx].getName()))
			{
				names.add(infos[idx].getName());
			}
		}
		return (String[])names.toArray(new String[names.size()]);
	}

	/**
	 * The device for info if it is a real port of the wanted direction, or null.
	 */
	private static MidiDevice GetPortDevice(MidiDevice.Info info, boolean input)
	{
		try
		{
			// The sequencer is skipped by name before getMidiDevice, and any sequencer or
			// synthesizer by type after it.
			if (SEQUENCER_NAME.equals(info.getName()))
			{
				return null;
			}
			MidiDevice dev = MidiSystem.getMidiDevice(info);
			if ((dev instanceof Sequencer) || (dev instanceof Synthesizer))
			{
				return null;
			}
			// getMaxTransmitters and getMaxReceivers return -1 for unlimited, so any nonzero value
			// counts. An input port is one that transmits to us.
			if (input ? (dev.getMaxTransmitters() != 0) : (dev.getMaxReceivers() != 0))
			{
				return dev;
			}
		}
		catch (Exception e)
		{
			// A device that fails to answer is treated as no port, so one bad device does not
			// break the list.
			L6Dbg.pl("MIDI engine: cannot query port " + info.getName() + ": " + e);
		}
		return null;
	}

	private static MidiDevice FindPort(String name, boolean input)
	{
		MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		for (int idx = 0; idx < infos.length; idx++)
		{
			if (infos[idx].getName().equals(name))
			{
				MidiDevice dev = GetPortDevice(infos[idx], input);
				if (dev != null)
				{
					return dev;
				}
			}
		}
		return null;
	}

	private static boolean Contains(String[] list, String s)
	{
		for (int idx = 0; idx < list.length; idx++)
		{
			// Exact, case-sensitive match.
			if (list[idx].equals(s))
			{
				return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------------------
	// Port handling
	//----------------------------------------------------------------------
	/**
	 * Opens the ports of ps (closing any open ones first). An offline state opens nothing and
	 * succeeds; hardware states fail, since there is no vendor driver.
	 */
	public boolean Open(PortState ps)
	{
		// Closing first means a failed Open leaves no port open.
		Close();
		if (ps == null)
		{
			return false;
		}
		// Recorded before any check, so GetPortState reports the last attempt even when it failed.
		// The copy is not affected by later changes to ps.
		m_port_state = ps.Copy();
		if (ps.IsL6HW())
		{
			L6Dbg.pl("MIDI engine: no driver for L6HW device " + ps.GetL6HWDevice().GetName());
			return false;
		}
		if (ps.IsOfflineMode())
		{
			return true;
		}

		try
		{
			// Either name may be null, which opens an input-only or output-only engine.
			if (ps.GetMIDIInPortName() != null)
			{
				MidiDevice dev = FindPort(ps.GetMIDIInPortName(), true);
				if (dev == null)
				{
					L6Dbg.pl("MIDI engine: no input port named " + ps.GetMIDIInPortName());
					Close();
					return false;
				}
				dev.open();
				m_in_device = dev;
				m_transmitter = dev.getTransmitter();
				// From here on messages can arrive on the MIDI implementation's thread.
				m_transmitter.setReceiver(new InputReceiver());
			}
			if (ps.GetMIDIOutPortName() != null)
			{
				MidiDevice dev = FindPort(ps.GetMIDIOutPortName(), false);
				if (dev == null)
				{
					L6Dbg.pl("MIDI engine: no output port named " + ps.GetMIDIOutPortName());
					Close();
					return false;
				}
				dev.open();
				m_out_device = dev;
				m_receiver = dev.getReceiver();
			}
		}
		catch (Exception e)
		{
			L6Dbg.pl("MIDI engine: failed to open " + ps + ": " + e);
			// Releases whichever port was opened before the failure.
			Close();
			return false;
		}
		return true;
	}

	/**
	 * Closes the ports. The last port state is kept for GetPortState.
	 */
	public void Close()
	{
		// The transmitter is closed before its device, and the receiver before its device.
		if (m_transmitter != null)
		{
			m_transmitter.close();
			m_transmitter = null;
		}
		if (m_in_device != null)
		{
			m_in_device.close();
			m_in_device = null;
		}
		if (m_receiver != null)
		{
			m_receiver.close();
			m_receiver = null;
		}
		if (m_out_device != null)
		{
			m_out_device.close();
			m_out_device = null;
		}
		synchronized (this)
		{
			// Same lock as OnReceive; drops an unfinished sysex so it is not joined with data
			// after the next Open.
			m_sysex_in = null;
		}
	}

	public boolean IsOpen()
	{
		// An offline Open succeeds but leaves IsOpen false.
		return (m_transmitter != null) || (m_receiver != null);
	}

	public boolean IsInputOpen()
	{
		return (m_transmitter != null);
	}

	/**
	 * A copy of the last opened port state, or null.
	 */
	public PortState GetPortState()
	{
		return (m_port_state == null) ? null : m_port_state.Copy();
	}

	/**
	 * Received messages go to this handler (identity replies excepted).
	 */
	public void SetReceiveHandler(MIDIReceiveHandler h)
	{
		m_receive_handler = h;
	}

	public void SetSysexChunkSize(int n)
	{
		m_sysex_chunk_size = n;
	}

	/**
	 * When true (the default), a sysex received in several parts is joined into one message.
	 */
	public void SetCoalesceSysex(boolean b)
	{
		m_coalesce_sysex = b;
	}

	//----------------------------------------------------------------------
	// Sending
	//----------------------------------------------------------------------
	/**
	 * Sends one whole message: a sysex F0..F7 or a short message [status, d1, d2].
	 */
	public boolean SendMessage(byte[] data)
	{
		// Read once, so a concurrent Close cannot null it between the check and the send.
		Receiver rcv = m_receiver;
		if (rcv == null || data == null || data.length == 0)
		{
			return false;
		}
		try
		{
			synchronized (m_send_lock)
			{
				int status = data[0] & 0xFF;
				if (status == 0xF0)
				{
					// E.g. 300 bytes with chunk size 128 are sent as parts of 128, 128 and 44 data
					// bytes. The later parts get an F7 in front, making them 129 and 45 bytes.
					int chunk = (m_sysex_chunk_size > 0) ? m_sysex_chunk_size : data.length;
					for (int pos = 0; pos < data.length; pos += chunk)
					{
						int len = Math.min(chunk, data.length - pos);
						SysexMessage msg = new SysexMessage();
						if (pos == 0)
						{
							// The first part keeps the original F0 start.
							msg.setMessage(data, len);
						}
						else
						{
							// Continuation parts start with F7
							byte[] part = new byte[len + 1];
							part[0] = (byte)0xF7;
							System.arraycopy(data, pos, part, 1, len);
							msg.setMessage(part, part.length);
						}
						rcv.send(msg, -1);
					}
				}
				else
				{
					ShortMessage msg = new ShortMessage();
					// One byte sends a status-only message. Data bytes are masked to 7 bits, and a
					// missing d2 is sent as 0.
					if (data.length == 1)
					{
						msg.setMessage(status);
					}
					else
					{
						msg.setMessage(status, data[1] & 0x7F, (data.length > 2) ? (data[2] & 0x7F) : 0);
					}
					rcv.send(msg, -1);
				}
				// The wait happens while the send lock is held, so the next send waits as well.
				if (g_send_wait_mode != 0)
				{
					// 10 bits per byte at 31250 baud
					Thread.sleep((data.length * 10 * 1000L + 31249) / 31250);
				}
			}
			return true;
		}
		catch (InterruptedException e)
		{
			// The message was already sent, so an interrupted wait still counts as success.
			return true;
		}
		catch (Exception e)
		{
			L6Dbg.pl("MIDI engine: send failed: " + e);
			return false;
		}
	}

	//----------------------------------------------------------------------
	// Receiving
	//----------------------------------------------------------------------
	/**
	 * Joins sysex parts, drops clock and active sensing, passes identity replies to the
	 * detector and everything else to the receive handler.
	 */
	private void OnReceive(byte[] raw)
	{
		// Also guarantees that raw[0] exists below.
		if (raw.length == 0)
		{
			return;
		}
		int status = raw[0] & 0xFF;
		byte[] msg = raw;

		// Timing clock and active sensing never reach the detector or the handler.
		if (status == 0xF8 || status == 0xFE)
		{
			return;
		}
		// With coalescing off, sysex parts go to the handler exactly as received.
		if (m_coalesce_sysex && (status == 0xF0 || status == 0xF7))
		{
			synchronized (this)
			{
				if (status == 0xF0)
				{
					// A new F0 discards any unfinished earlier sysex.
					m_sysex_in = null;
					// A sysex that arrives whole falls through unchanged.
					if ((raw[raw.length - 1] & 0xFF) != 0xF7)
					{
						// First part of a split sysex
						m_sysex_in = new ByteArrayOutputStream();
						m_sysex_in.write(raw, 0, raw.length);
						return;
					}
				}
				else
				{
					if (m_sysex_in == null)
					{
						L6Dbg.pl("MIDI engine: dropped sysex continuation without start");
						return;
					}
					// The continuation's leading F7 is dropped: F0 01 02 followed by F7 03 F7
					// joins to F0 01 02 03 F7.
					m_sysex_in.write(raw, 1, raw.length - 1);
					// A continuation without the final F7 keeps buffering.
					if ((raw[raw.length - 1] & 0xFF) != 0xF7)
					{
						return;
					}
					msg = m_sysex_in.toByteArray();
					m_sysex_in = null;
				}
			}
		}

		// Identity replies never reach the handler, even when no detection is running.
		if (IsIdentityReply(msg))
		{
			OnIdentityReply(msg);
			return;
		}

		// Called on the MIDI input thread, outside any lock.
		MIDIReceiveHandler h = m_receive_handler;
		if (h != null)
		{
			h.OnMIDIReceive(msg);
		}
	}

	private static boolean IsIdentityReply(byte[] msg)
	{
		// The channel byte msg[2] is not checked, so replies on any channel match.
		return (msg.length >= 6) &&
			((msg[0] & 0xFF) == 0xF0) && (msg[1] == 0x7E) && (msg[3] == 0x06) && (msg[4] == 0x02);
	}

	/**
	 * F0 7E ch 06 02 00 01 0C famLo famHi memLo memHi v0 v1 v2 v3 F7. Replies of other makers
	 * are ignored.
	 */
	private void OnIdentityReply(byte[] msg)
	{
		// 17 bytes is the length of the layout above.
		if (msg.length < 17 || msg[5] != MANUFACTURER_ID[0] || msg[6] != MANUFACTURER_ID[1] || msg[7] != MANUFACTURER_ID[2])
		{
			return;
		}
		// famHi and famLo form the high half, memHi and memLo the low half. E.g. famLo 0x02, famHi
		// 0x00, memLo 0x05, memHi 0x00 give 0x00020005.
		int id = ((msg[9] & 0x7F) << 24) | ((msg[8] & 0x7F) << 16) | ((msg[11] & 0x7F) << 8) | (msg[10] & 0x7F);
		// The version bytes come high first, each masked to 7 bits.
		int ver = ((msg[12] & 0x7F) << 24) | ((msg[13] & 0x7F) << 16) | ((msg[14] & 0x7F) << 8) | (msg[15] & 0x7F);

		synchronized (m_detect_lock)
		{
			// Replies outside a detection are dropped.
			if (m_detecting)
			{
				// A repeated id keeps the version from its first reply but still extends the
				// settle time.
				if (!m_reply_ids.contains(Integer.valueOf(id)))
				{
					m_reply_ids.add(Integer.valueOf(id));
					m_reply_versions.add(Integer.valueOf(ver));
				}
				m_last_reply_time = System.currentTimeMillis();
				// Wakes DetectDevice so it can recompute its end time.
				m_detect_lock.notifyAll();
			}
		}
	}

	//----------------------------------------------------------------------
	// Device detection
	//----------------------------------------------------------------------
	/**
	 * Ids from this list are chosen first when several units answer.
	 */
	public void SetPreferredDeviceList(int[] ids)
	{
		// Copied, so later changes to the caller's array have no effect.
		m_preferred_devices = (ids == null) ? null : (int[])ids.clone();
	}

	/**
	 * Sends the identity request and collects replies for up to timeout ms (ending early shortly
	 * after the last reply). Returns the chosen product id, or -1 when no unit answered.
	 */
	public int DetectDevice(int timeout)
	{
		synchronized (m_detect_call_lock)
		{
			synchronized (m_detect_lock)
			{
				// The lists are reset and detection is enabled before the request is sent, so no
				// reply to it is dropped.
				m_reply_ids.removeAllElements();
				m_reply_versions.removeAllElements();
				m_last_reply_time = 0;
				m_detecting = true;
			}

			// With no input or a failed send there is no wait, and the empty list yields -1.
			if (IsInputOpen() && SendMessage(IDENTITY_REQUEST))
			{
				long end = System.currentTimeMillis() + timeout;
				synchronized (m_detect_lock)
				{
					while (true)
					{
						long now = System.currentTimeMillis();
						// E.g. timeout 1000 and a reply at 200 ms end the wait near 250 ms unless
						// another reply arrives. The loop also absorbs early wakeups.
						long until = (m_last_reply_time != 0) ? Math.min(end, m_last_reply_time + DETECT_SETTLE_TIME) : end;
						if (now >= until)
						{
							break;
						}
						try
						{
							m_detect_lock.wait(until - now);
						}
						catch (InterruptedException e)
						{
							// An interrupt ends the wait; the replies gathered so far are still
							// used.
							break;
						}
					}
				}
			}

			synchronized (m_detect_lock)
			{
				// Cleared before the lists are read, so late replies cannot change them.
				m_detecting = false;
				int num = m_reply_ids.size();
				m_detected_devices = new int[num];
				for (int idx = 0; idx < num; idx++)
				{
					m_detected_devices[idx] = ((Integer)m_reply_ids.get(idx)).intValue();
				}

				// Pick a preferred id if one answered, else the first reply
				int chosen = (num > 0) ? 0 : -1;
				if (m_preferred_devices != null)
				{
					// The first reply that is preferred wins. The order of the preferred list
					// itself does not matter.
					for (int idx = 0; idx < num; idx++)
					{
						if (IsPreferred(m_detected_devices[idx]))
						{
							chosen = idx;
							break;
						}
					}
				}
				// With no reply, the id is -1 and the version is 0.
				m_cur_device_id = (chosen == -1) ? -1 : m_detected_devices[chosen];
				m_cur_device_version = (chosen == -1) ? 0 : ((Integer)m_reply_versions.get(chosen)).intValue();
				return m_cur_device_id;
			}
		}
	}

	private boolean IsPreferred(int id)
	{
		for (int idx = 0; idx < m_preferred_devices.length; idx++)
		{
			if (m_preferred_devices[idx] == id)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Firmware version of the unit chosen by the last detection (0 when none).
	 */
	public int GetCurDeviceVersion()
	{
		return m_cur_device_version;
	}

	/**
	 * Every id that answered the last detection; null before the first detection.
	 */
	public int[] GetAllDetectedDevices()
	{
		// A copy, so callers cannot change the stored list.
		return (m_detected_devices == null) ? null : (int[])m_detected_devices.clone();
	}

	//----------------------------------------------------------------------
	// Nested classes
	//----------------------------------------------------------------------
	private class InputReceiver implements Receiver
	{
		public void send(MidiMessage message, long timestamp)
		{
			try
			{
				// Exceptions are logged here so none propagate into the MIDI implementation's
				// thread.
				OnReceive(message.getMessage());
			}
			catch (Exception e)
			{
				L6Dbg.ex(e);
			}
		}

		/**
		 * Nothing to release; Close closes the transmitter that feeds this receiver.
		 */
		public void close()
		{
		}
	}

	/**
	 * Gets every received message (whole sysex F0..F7, or [status, d1(, d2)]).
	 */
	public interface MIDIReceiveHandler
	{
		public void OnMIDIReceive(byte[] data);
	}

	public interface L6HWDeviceChangeCallbackListener
	{
		public void OnL6HWDeviceChange(L6HWDevice dev);
	}

	/**
	 * A Line 6 USB device reached through the vendor driver (never found on javax.sound.midi).
	 */
	public static class L6HWDevice
	{
		private String m_name;
		private int m_l6hw_id;
		private int m_expected_device_id;
		private int m_dev_index;
		private boolean m_connected = true;

		public L6HWDevice(String name, int l6hw_id, int expected_device_id, int dev_index)
		{
			m_name = name;
			m_l6hw_id = l6hw_id;
			m_expected_device_id = expected_device_id;
			m_dev_index = dev_index;
		}

		public String GetName()
		{
			return m_name;
		}

		public int GetL6HWID()
		{
			return m_l6hw_id;
		}

		public int GetExpectedDeviceID()
		{
			return m_expected_device_id;
		}

		public int GetDevIndex()
		{
			return m_dev_index;
		}

		public boolean IsConnected()
		{
			return m_connected;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof L6HWDevice))
			{
				return false;
			}
			L6HWDevice d = (L6HWDevice)o;
			// The name and the connected flag are ignored, and hashCode uses the same three
			// fields.
			return (d.m_l6hw_id == m_l6hw_id) && (d.m_dev_index == m_dev_index) && (d.m_expected_device_id == m_expected_device_id);
		}

		public int hashCode()
		{
			return (m_l6hw_id * 31 + m_dev_index) * 31 + m_expected_device_id;
		}
	}

	/**
	 * A MIDI in/out port pair by name, or a hardware device. No hardware and both names null
	 * is offline mode.
	 */
	public static class PortState
	{
		private String m_in_name = null;
		private String m_out_name = null;
		private L6HWDevice m_hw = null;

		public PortState(String in_name, String out_name)
		{
			this(in_name, out_name, null);
		}

		public PortState(String in_name, String out_name, L6HWDevice hw)
		{
			m_in_name = in_name;
			m_out_name = out_name;
			m_hw = hw;
		}

		public PortState(L6HWDevice hw)
		{
			this(null, null, hw);
		}

		/**
		 * A shallow copy: the hardware device object is shared.
		 */
		private PortState Copy()
		{
			return new PortState(m_in_name, m_out_name, m_hw);
		}

		public String GetMIDIInPortName()
		{
			return m_in_name;
		}

		public String GetMIDIOutPortName()
		{
			return m_out_name;
		}

		public boolean IsL6HW()
		{
			return (m_hw != null);
		}

		public L6HWDevice GetL6HWDevice()
		{
			return m_hw;
		}

		public boolean IsOfflineMode()
		{
			return (m_hw == null) && (m_in_name == null) && (m_out_name == null);
		}

		/**
		 * "MIDI|in|out" (an empty name is null, so offline is "MIDI||"), or
		 * "L6HW|l6hw_id|expected_id|index" for hardware.
		 */
		public String GetUniquePortString()
		{
			if (m_hw != null)
			{
				return UNIQUE_L6HW_PREFIX + m_hw.GetL6HWID() + "|" + m_hw.GetExpectedDeviceID() + "|" + m_hw.GetDevIndex();
			}
			// An empty name and a null name both become "", e.g. "MIDI|In A|" for input only.
			return UNIQUE_MIDI_PREFIX + ((m_in_name == null) ? "" : m_in_name) + "|" + ((m_out_name == null) ? "" : m_out_name);
		}

		/**
		 * Fills this state from a GetUniquePortString result. False when s is null or
		 * unparsable, or when the ports it names are not present now.
		 */
		public boolean ParseUniquePortString(L6MIDIJava engine, String s)
		{
			if (s == null)
			{
				return false;
			}
			if (s.startsWith(UNIQUE_L6HW_PREFIX))
			{
				// The hardware list is always empty, so hardware strings always fail to parse
				// here.
				L6HWDevice[] devs = GetL6HWDevices(false);
				for (int idx = 0; idx < devs.length; idx++)
				{
					L6HWDevice d = devs[idx];
					if (s.equals(UNIQUE_L6HW_PREFIX + d.GetL6HWID() + "|" + d.GetExpectedDeviceID() + "|" + d.GetDevIndex()))
					{
						m_in_name = null;
						m_out_name = null;
						m_hw = d;
						return true;
					}
				}
				return false;
			}
			if (!s.startsWith(UNIQUE_MIDI_PREFIX))
			{
				return false;
			}

			// Port names may contain '|', so try every split that names existing ports
			String rest = s.substring(UNIQUE_MIDI_PREFIX.length());
			String[] in_names = GetInNames();
			String[] out_names = GetOutNames();
			// Splits are tried at each '|' from left to right. E.g. for "MIDI|A|B|C" with input
			// "A|B" and output "C", the split "A" / "B|C" is tried before "A|B" / "C".
			for (int pos = rest.indexOf('|'); pos != -1; pos = rest.indexOf('|', pos + 1))
			{
				String in = rest.substring(0, pos);
				String out = rest.substring(pos + 1);
				// "MIDI||" parses as offline mode.
				if ((in.length() == 0 || Contains(in_names, in)) && (out.length() == 0 || Contains(out_names, out)))
				{
					m_in_name = (in.length() == 0) ? null : in;
					m_out_name = (out.length() == 0) ? null : out;
					m_hw = null;
					return true;
				}
			}
			return false;
		}

		public String toString()
		{
			if (m_hw != null)
			{
				return "L6HW: " + m_hw.GetName();
			}
			if (IsOfflineMode())
			{
				return "offline";
			}
			// A missing name prints as "null".
			return "IN: " + m_in_name + ", OUT: " + m_out_name;
		}
	}
}
