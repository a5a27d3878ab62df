package cmn.l6java.midi;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The program's MIDI link to a unit: owns the engine and its port pair, sends CC/PC/sysex,
 * queues what is received and delivers it to the registered handlers on a dispatch thread.
 * Transfers suspend the dispatch and pick their replies from the queue with WaitFor...;
 * Lock gives one thread exclusive use of the link. Opened without ports it is offline mode:
 * nothing is sent or received and nothing throws.
 */
public class L6MIDIManager implements L6MIDISender
{
	// Class constants
	private static final int DETECT_TIMEOUT = 500; // ms to wait for identity replies on open
	private static final int MAX_CONSOLE_CHARS = 200000;

	// Engine and ports
	private L6MIDIJava m_engine = new L6MIDIJava();
	private L6MIDIJava.PortState m_last_ports = null;
	private int m_current_device_id = -1;

	// Sending
	private byte[] m_sysex_header = { (byte)0xF0 };
	private ByteArrayOutputStream m_sysex_out = new ByteArrayOutputStream();
	private int m_transmit_channel = 0;
	private int m_receive_channel = -1; // -1 = all channels

	// Receiving; m_queue is the monitor for all of these
	private LinkedList m_queue = new LinkedList();
	private int m_suspend_count = 0;
	private int m_queue_count = 0;
	private boolean m_tracking = false;
	private Vector m_tracked = new Vector();
	private Vector m_handlers = new Vector();
	private L6Thread m_dispatch_thread = null;
	private volatile boolean m_dispatch_running = false;

	// Exclusive use of the link
	private ReentrantLock m_lock = new ReentrantLock();

	// Traffic log and monitor window
	private PrintWriter m_log = null;
	private JFrame m_console = null;
	private JTextArea m_console_text = null;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------
	public L6MIDIManager()
	{
		m_engine.SetReceiveHandler(new L6MIDIJava.MIDIReceiveHandler() {
			public void OnMIDIReceive(byte[] data)
			{
				OnReceive(data);
			}
		});

		m_dispatch_running = true;
		m_dispatch_thread = new L6Thread(new Runnable() {
			public void run()
			{
				DispatchLoop();
			}
		}, "L6MIDIManager dispatch thread");
		// Daemon, so the JVM can exit even if Shutdown is never called.
		m_dispatch_thread.setDaemon(true);
		m_dispatch_thread.Start();
	}

	public L6MIDIJava GetMIDIEngine()
	{
		return m_engine;
	}

	//----------------------------------------------------------------------
	// Ports
	//----------------------------------------------------------------------
	/**
	 * Opens the port pair and detects the unit on it. An offline state (or null) closes the
	 * ports and returns false: the manager then runs in offline mode.
	 */
	public boolean Open(L6MIDIJava.PortState ps)
	{
		// Stored before any check, so Reopen repeats even a failed or offline port state.
		m_last_ports = ps;
		m_current_device_id = -1;
		// Messages and any unfinished sysex from the previous ports are dropped.
		ClearBuffers();

		if (ps == null)
		{
			m_engine.Close();
			return false;
		}
		boolean ok = m_engine.Open(ps);
		if (!ok || ps.IsOfflineMode())
		{
			Log("MIDI: " + (ok ? "offline mode" : ("failed to open " + ps)));
			m_engine.Close();
			return false;
		}

		// Blocks up to DETECT_TIMEOUT ms; a device id of -1 still counts as opened.
		m_current_device_id = m_engine.DetectDevice(DETECT_TIMEOUT);
		Log("MIDI: opened " + ps + ", device ID " + ((m_current_device_id == -1) ? "none" : ("0x" + Integer.toHexString(m_current_device_id))));
		return true;
	}

	/**
	 * Open(null, null) is offline mode (returns false).
	 */
	public boolean Open(String in_port, String out_port)
	{
		return Open(new L6MIDIJava.PortState(in_port, out_port));
	}

	/**
	 * Opens the port state of the last Open again.
	 */
	public boolean Reopen()
	{
		if (m_last_ports == null)
		{
			return false;
		}
		return Open(m_last_ports);
	}

	public boolean IsOpen()
	{
		return m_engine.IsOpen();
	}

	public void Close()
	{
		m_engine.Close();
		m_current_device_id = -1;
		ClearBuffers();
	}

	/**
	 * Stops the dispatch thread and closes the ports and the monitor window.
	 */
	public void Shutdown()
	{
		// The flag is cleared under the monitor and followed by notifyAll, so a dispatch thread
		// waiting on the queue wakes and sees it.
		synchronized (m_queue)
		{
			m_dispatch_running = false;
			m_queue.notifyAll();
		}
		if (m_dispatch_thread != null)
		{
			m_dispatch_thread.Stop();
			m_dispatch_thread = null;
		}
		Close();
		// The window is disposed on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (m_console != null)
				{
					m_console.dispose();
					m_console = null;
				}
			}
		});
	}

	/**
	 * The product id detected when the ports were opened, or -1.
	 */
	public int GetCurrentDeviceID()
	{
		return m_current_device_id;
	}

	private void ClearBuffers()
	{
		synchronized (m_sysex_out)
		{
			m_sysex_out.reset();
		}
		synchronized (m_queue)
		{
			m_queue.clear();
			m_tracked.removeAllElements();
		}
	}

	//----------------------------------------------------------------------
	// Sending
	//----------------------------------------------------------------------
	/**
	 * The full sysex prefix, starting with F0 (e.g. F0 00 01 0C 03).
	 */
	public void SetSysexHeader(byte[] hdr)
	{
		synchronized (m_sysex_out)
		{
			// Copied so later changes to the caller's array don't alter the header.
			m_sysex_header = (byte[])hdr.clone();
		}
	}

	public boolean SendCC(int cc, int value)
	{
		// The channel goes in the low nibble of the status byte. cc and value are masked to 7
		// bits, e.g. value 200 is sent as 72.
		return Send(new byte[] { (byte)(0xB0 | m_transmit_channel), (byte)(cc & 0x7F), (byte)(value & 0x7F) });
	}

	public boolean SendPC(int prog)
	{
		return Send(new byte[] { (byte)(0xC0 | m_transmit_channel), (byte)(prog & 0x7F) });
	}

	public boolean SendSysex(byte[] data, boolean add_header_and_eox)
	{
		return SendSysex(data, true, add_header_and_eox, add_header_and_eox);
	}

	/**
	 * Pieces are collected until the F7 arrives and the message then goes out whole. A piece
	 * with the header (or raw data starting with F0) starts a new message.
	 */
	public boolean SendSysex(byte[] data, boolean send_now, boolean add_header, boolean add_eox)
	{
		byte[] msg;
		synchronized (m_sysex_out)
		{
			// A header piece or a piece starting with F0 drops any unfinished message, so a
			// message left without its F7 never prefixes the next one.
			if (add_header || (data.length > 0 && (data[0] & 0xFF) == 0xF0))
			{
				m_sysex_out.reset();
			}
			if (add_header)
			{
				m_sysex_out.write(m_sysex_header, 0, m_sysex_header.length);
			}
			m_sysex_out.write(data, 0, data.length);
			if (add_eox)
			{
				m_sysex_out.write(0xF7);
			}
			msg = m_sysex_out.toByteArray();
			// Without a final F7 the bytes stay buffered and true is returned though nothing was
			// sent. An empty piece with no header and no F7 does the same.
			if (msg.length == 0 || (msg[msg.length - 1] & 0xFF) != 0xF7)
			{
				// Wait for the rest of the message
				return true;
			}
			m_sysex_out.reset();
		}
		// A message completed from pieces that never had a header or an F0 is discarded here
		// rather than sent.
		if ((msg[0] & 0xFF) != 0xF0)
		{
			Log("MIDI OUT: dropped sysex without F0: " + Hex(msg));
			return false;
		}
		return Send(msg);
	}

	/**
	 * Sends the bytes exactly as given, split into the messages they contain.
	 */
	public void SendRawMIDI(byte[] data)
	{
		int pos = 0;
		while (pos < data.length)
		{
			int status = data[pos] & 0xFF;
			int len;
			if (status == 0xF0)
			{
				len = 1;
				// Grows until the byte before the end is F7 or the data runs out. For F0 01 F7 B0
				// 07 64 this gives len 3, and B0 07 64 follows as a 3-byte CC. A sysex without F7
				// takes all remaining bytes.
				while (pos + len < data.length && (data[pos + len - 1] & 0xFF) != 0xF7)
				{
					len++;
				}
			}
			else if (status < 0x80)
			{
				// Data byte without a status byte
				pos++;
				continue;
			}
			else if (status < 0xF0)
			{
				// Program change and channel pressure carry one data byte, the other channel
				// messages two.
				len = ((status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0) ? 2 : 3;
			}
			else if (status == 0xF1 || status == 0xF3)
			{
				len = 2;
			}
			else if (status == 0xF2)
			{
				len = 3;
			}
			else
			{
				len = 1;
			}
			// A message cut short by the end of data is sent as far as it goes.
			len = Math.min(len, data.length - pos);
			byte[] msg = new byte[len];
			System.arraycopy(data, pos, msg, 0, len);
			Send(msg);
			pos += len;
		}
	}

	/**
	 * 0-based channel for CC and PC; values outside 0..15 are ignored.
	 */
	public void SetTransmitChannel(int ch)
	{
		if (ch >= 0 && ch <= 15)
		{
			m_transmit_channel = ch;
		}
		else
		{
			L6Dbg.pl("L6MIDIManager: ignored transmit channel " + ch);
		}
	}

	/**
	 * 0-based channel whose channel messages are dispatched; -1 = all. Other values are ignored.
	 */
	public void SetReceiveChannel(int ch)
	{
		if (ch >= -1 && ch <= 15)
		{
			m_receive_channel = ch;
		}
		else
		{
			L6Dbg.pl("L6MIDIManager: ignored receive channel " + ch);
		}
	}

	public void Pause(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	private boolean Send(byte[] msg)
	{
		boolean ok = m_engine.SendMessage(msg);
		Log("MIDI OUT" + (ok ? "" : " (dropped)") + ": " + Hex(msg));
		return ok;
	}

	//----------------------------------------------------------------------
	// Receiving and dispatch
	//----------------------------------------------------------------------
	public void AddMIDIHandler(MIDIHandler h)
	{
		if (!m_handlers.contains(h))
		{
			m_handlers.add(h);
		}
	}

	public void RemoveMIDIHandler(MIDIHandler h)
	{
		m_handlers.remove(h);
	}

	/**
	 * Holds back dispatch; calls nest. While suspended, messages stay queued for WaitFor...
	 */
	public void SuspendMIDIDispatchThread()
	{
		synchronized (m_queue)
		{
			m_suspend_count++;
		}
	}

	/**
	 * Undoes one Suspend (extra calls are ignored). Ends short message tracking once dispatch
	 * runs again.
	 */
	public void ResumeMIDIDispatchThread()
	{
		synchronized (m_queue)
		{
			if (m_suspend_count > 0)
			{
				m_suspend_count--;
			}
			// Tracking ends only when the last nested Suspend is undone.
			if (m_suspend_count == 0)
			{
				m_tracking = false;
				m_tracked.removeAllElements();
			}
			m_queue.notifyAll();
		}
	}

	/**
	 * Messages received from now on are held back until EndQueueAndDispatch.
	 */
	public void BeginQueue()
	{
		synchronized (m_queue)
		{
			m_queue_count++;
		}
	}

	/**
	 * Lets the dispatch thread deliver the held back messages, in order.
	 */
	public void EndQueueAndDispatch()
	{
		synchronized (m_queue)
		{
			if (m_queue_count > 0)
			{
				m_queue_count--;
			}
			m_queue.notifyAll();
		}
	}

	/**
	 * Records the short messages received from now on (until dispatch is resumed), so that
	 * ClearPCTracking can drop the program changes among them.
	 */
	public void BeginShortMessageTracking()
	{
		synchronized (m_queue)
		{
			m_tracking = true;
			m_tracked.removeAllElements();
		}
	}

	/**
	 * Removes the tracked program changes from the queue, so they are never dispatched.
	 */
	public void ClearPCTracking()
	{
		synchronized (m_queue)
		{
			// Walks backwards so removing entry idx does not shift the entries still to be
			// checked.
			for (int idx = m_tracked.size() - 1; idx >= 0; idx--)
			{
				byte[] msg = (byte[])m_tracked.get(idx);
				if ((msg[0] & 0xF0) == 0xC0)
				{
					RemoveFromQueue(msg);
					m_tracked.remove(idx);
				}
			}
		}
	}

	/**
	 * The next received sysex (F0..F7), or null after timeout ms. Other messages stay queued.
	 */
	public byte[] WaitForSysexData(int timeout)
	{
		return WaitForData(timeout, true);
	}

	/**
	 * The next received message of any kind, or null after timeout ms.
	 */
	public byte[] WaitForMIDIData(int timeout)
	{
		return WaitForData(timeout, false);
	}

	private byte[] WaitForData(int timeout, boolean sysex_only)
	{
		// Offline returns null at once instead of sleeping out the timeout.
		if (!m_engine.IsInputOpen())
		{
			// Offline: nothing can arrive
			return null;
		}
		// The deadline is fixed once, so wakeups for messages that don't match do not extend the
		// wait. A timeout of 0 or less returns only a match already queued, else null.
		long end = System.currentTimeMillis() + timeout;
		synchronized (m_queue)
		{
			while (true)
			{
				for (Iterator it = m_queue.iterator(); it.hasNext();)
				{
					byte[] msg = (byte[])it.next();
					if (!sysex_only || (msg[0] & 0xFF) == 0xF0)
					{
						it.remove();
						m_tracked.remove(msg);
						return msg;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
				{
					return null;
				}
				try
				{
					m_queue.wait(left);
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
		}
	}

	/**
	 * Delivers one raw message to every handler on the calling thread.
	 */
	public void DispatchMIDI(byte[] msg)
	{
		if (msg == null || msg.length == 0)
		{
			return;
		}
		// A snapshot, so a handler may add or remove handlers while being called.
		MIDIHandler[] handlers = (MIDIHandler[])m_handlers.toArray(new MIDIHandler[0]);
		int status = msg[0] & 0xFF;

		if (status == 0xF0)
		{
			SysexEvent e = new SysexEvent(msg);
			for (int idx = 0; idx < handlers.length; idx++)
			{
				handlers[idx].OnSysex(e);
			}
		}
		else if (status >= 0x80 && status < 0xF0)
		{
			int ch = status & 0x0F;
			// The receive channel filters channel messages only; sysex reaches every handler
			// whatever the setting.
			if (m_receive_channel >= 0 && ch != m_receive_channel)
			{
				return;
			}
			// Short messages with too few data bytes reach no handler.
			if ((status & 0xF0) == 0xB0 && msg.length >= 3)
			{
				CCEvent e = new CCEvent(ch, msg[1] & 0x7F, msg[2] & 0x7F);
				for (int idx = 0; idx < handlers.length; idx++)
				{
					handlers[idx].OnCC(e);
				}
			}
			else if ((status & 0xF0) == 0xC0 && msg.length >= 2)
			{
				PCEvent e = new PCEvent(ch, msg[1] & 0x7F);
				for (int idx = 0; idx < handlers.length; idx++)
				{
					handlers[idx].OnPC(e);
				}
			}
		}
	}

	private void OnReceive(byte[] data)
	{
		Log("MIDI IN: " + Hex(data));
		synchronized (m_queue)
		{
			m_queue.addLast(data);
			// Only short messages are tracked, so sysex replies are never removed by
			// ClearPCTracking.
			if (m_tracking && (data[0] & 0xFF) != 0xF0)
			{
				m_tracked.add(data);
			}
			m_queue.notifyAll();
		}
	}

	private void RemoveFromQueue(byte[] msg)
	{
		for (Iterator it = m_queue.iterator(); it.hasNext();)
		{
			// Compares by identity, not content, so only the tracked array itself is removed and
			// an equal program change received outside tracking stays queued.
			if (it.next() == msg)
			{
				it.remove();
				return;
			}
		}
	}

	private void DispatchLoop()
	{
		while (m_dispatch_running)
		{
			byte[] msg;
			synchronized (m_queue)
			{
				// Dispatch waits while the queue is empty, while any Suspend is outstanding, or
				// while any BeginQueue is open. In the last two cases messages pile up for
				// WaitFor... or for EndQueueAndDispatch. Every change to these conditions calls
				// notifyAll on m_queue to wake this wait.
				while (m_dispatch_running && (m_queue.isEmpty() || m_suspend_count > 0 || m_queue_count > 0))
				{
					try
					{
						m_queue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				if (!m_dispatch_running)
				{
					break;
				}
				msg = (byte[])m_queue.removeFirst();
				// A message leaves m_tracked as it leaves the queue, so m_tracked only holds
				// messages still queued and ClearPCTracking cannot touch one already delivered.
				m_tracked.remove(msg);
			}
			try
			{
				// Handlers run outside the monitor, so they may send, suspend or wait without
				// blocking reception. Catching Throwable keeps one failing handler from ending the
				// dispatch thread.
				DispatchMIDI(msg);
			}
			catch (Throwable t)
			{
				L6Dbg.ex(t);
			}
		}
	}

	//----------------------------------------------------------------------
	// Lock
	//----------------------------------------------------------------------
	/**
	 * Exclusive use of the link; re-entrant per thread. False only when interrupted.
	 */
	public boolean Lock()
	{
		try
		{
			m_lock.lockInterruptibly();
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}

	/**
	 * As Lock, giving up (false) after timeout ms.
	 */
	public boolean Lock(int timeout)
	{
		try
		{
			return m_lock.tryLock(timeout, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}

	public void Unlock()
	{
		// Unlock from a thread that doesn't hold the lock is ignored rather than throwing
		// IllegalMonitorStateException.
		if (m_lock.isHeldByCurrentThread())
		{
			m_lock.unlock();
		}
	}

	/**
	 * True while any thread holds the lock.
	 */
	public boolean IsLocked()
	{
		return m_lock.isLocked();
	}

	//----------------------------------------------------------------------
	// Log and monitor window
	//----------------------------------------------------------------------
	/**
	 * MIDI traffic is written to w; null turns the log off.
	 */
	public void SetMIDILogPrintWriter(PrintWriter w)
	{
		synchronized (this)
		{
			m_log = w;
		}
	}

	/**
	 * Shows a window listing the MIDI traffic from now on.
	 */
	public void ShowConsole()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (m_console == null)
				{
					m_console_text = new JTextArea();
					m_console_text.setEditable(false);
					m_console_text.setFont(new Font("Monospaced", Font.PLAIN, 11));
					m_console = new JFrame("MIDI Monitor");
					m_console.getContentPane().add(new JScrollPane(m_console_text));
					m_console.setSize(600, 400);
					m_console.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				}
				m_console.setVisible(true);
				m_console.toFront();
			}
		});
	}

	public void ClearConsole()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (m_console_text != null)
				{
					m_console_text.setText("");
				}
			}
		});
	}

	private void Log(final String line)
	{
		// Same monitor as SetMIDILogPrintWriter, so lines logged from different threads are
		// printed and flushed one at a time.
		synchronized (this)
		{
			if (m_log != null)
			{
				m_log.println(line);
				m_log.flush();
			}
		}
		if (m_console != null)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					if (m_console_text != null && m_console.isVisible())
					{
						m_console_text.append(line + "\n");
						// Trims the oldest text to keep at most MAX_CONSOLE_CHARS: at 200050
						// characters the first 50 are removed.
						int extra = m_console_text.getDocument().getLength() - MAX_CONSOLE_CHARS;
						if (extra > 0)
						{
							m_console_text.replaceRange("", 0, extra);
						}
					}
				}
			});
		}
	}

	private static String Hex(byte[] data)
	{
		StringBuffer sb = new StringBuffer(data.length * 3);
		for (int idx = 0; idx < data.length; idx++)
		{
			int b = data[idx] & 0xFF;
			if (idx > 0)
			{
				sb.append(' ');
			}
			// Two upper-case hex digits per byte, e.g. 10 becomes 0A.
			sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}

	//----------------------------------------------------------------------
	// Nested types
	//----------------------------------------------------------------------
	/**
	 * Receives the dispatched messages. The return value is 1 when handled.
	 */
	public interface MIDIHandler
	{
		public int OnCC(CCEvent e);
		public int OnPC(PCEvent e);
		public int OnSysex(SysexEvent e);
	}

	public static class CCEvent
	{
		public int m_channel; // 0-based
		public int m_cc;
		public int m_val;

		public CCEvent(int channel, int cc, int val)
		{
			m_channel = channel;
			m_cc = cc;
			m_val = val;
		}
	}

	public static class PCEvent
	{
		public int m_channel; // 0-based
		public int m_prog;

		public PCEvent(int channel, int prog)
		{
			m_channel = channel;
			m_prog = prog;
		}
	}

	public static class SysexEvent
	{
		public byte[] m_data; // whole message, F0..F7

		public SysexEvent(byte[] data)
		{
			m_data = data;
		}
	}
}
