package stubs.midi;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Stand-in for the hardware unit: the part common to every unit on the cable. It owns the unit's
 * port pair, answers the universal identity request with the unit's id and firmware version, puts
 * back together sysex that arrives in pieces, and handles each complete message on the unit's own
 * worker thread a few ms after it arrived, so replies reach the program asynchronously. The family
 * subclasses keep the unit's memory and answer the family's own messages.
 */
public abstract class L6StandInUnit
{
	private static final int REPLY_DELAY_MS = 3;

	private int m_device_id = -1;
	private int m_version = 0;
	private L6StandInPort m_in_port = null;	// the unit's output: a MIDI IN port for the program
	private L6StandInPort m_out_port = null;	// the unit's input: a MIDI OUT port for the program

	private LinkedBlockingQueue<byte[]> m_queue = new LinkedBlockingQueue<byte[]>();
	private Thread m_thread = null;
	private ByteArrayOutputStream m_sysex = null;	// sysex being put back together

	protected L6StandInUnit(String name, int device_id, int version)
	{
		m_device_id = device_id;
		m_version = version;
		m_in_port = new L6StandInPort(this, true, "L6 Stand-in " + name + " In");
		m_out_port = new L6StandInPort(this, false, "L6 Stand-in " + name + " Out");
	}

	public int GetDeviceID() { return m_device_id; }
	public int GetVersion() { return m_version; }
	public L6StandInPort GetInPort() { return m_in_port; }
	public L6StandInPort GetOutPort() { return m_out_port; }

// FAMILY HANDLERS (worker thread only)
	// a complete F0..F7 message that is not an identity request
	protected abstract void OnSysex(byte[] msg);
	protected abstract void OnCC(int channel, int cc, int value);
	protected abstract void OnPC(int channel, int program);

// RECEIVING
	// called by the OUT port's receivers on the program's thread
	void Receive(MidiMessage msg)
	{
		synchronized (this)
		{
			if (m_thread == null)
			{
				m_thread = new Thread("L6 stand-in unit " + m_in_port.getDeviceInfo().getName())
				{
					public void run() { RunWorker(); }
				};
				m_thread.setDaemon(true);
				m_thread.start();
			}
		}
		m_queue.offer(msg.getMessage());
	}

	private void RunWorker()
	{
		try
		{
			while (true)
				HandleRaw(m_queue.take());
		}
		catch (InterruptedException e) { }
	}

	private void HandleRaw(byte[] data) throws InterruptedException
	{
		if (data.length == 0)
			return;
		int status = data[0] & 0xFF;
		if (status == 0xF0)
		{
			m_sysex = new ByteArrayOutputStream();
			m_sysex.write(data, 0, data.length);
		}
		else if (status == 0xF7)
		{
			// continuation of a sysex sent in pieces; a lone F7 ends it
			if (m_sysex == null)
				return;
			if (data.length == 1)
				m_sysex.write(0xF7);
			else
				m_sysex.write(data, 1, data.length - 1);
		}
		else if (status < 0xF0 && data.length >= 2)
		{
			Thread.sleep(REPLY_DELAY_MS);
			int channel = status & 0x0F;
			switch (status & 0xF0)
			{
			case 0xB0:
				if (data.length >= 3)
					OnCC(channel, data[1] & 0x7F, data[2] & 0x7F);
				break;
			case 0xC0:
				OnPC(channel, data[1] & 0x7F);
				break;
			}
			return;
		}
		else
			return;	// real-time and other system messages

		byte[] sysex = m_sysex.toByteArray();
		if ((sysex[sysex.length - 1] & 0xFF) != 0xF7)
			return;	// more pieces to come
		m_sysex = null;

		Thread.sleep(REPLY_DELAY_MS);
		// universal device inquiry: F0 7E <ch> 06 01 F7, any channel
		if (sysex.length == 6 && sysex[1] == 0x7E && sysex[3] == 0x06 && sysex[4] == 0x01)
			SendIdentity(sysex[2]);
		else
			OnSysex(sysex);
	}

	// F0 7E <ch> 06 02 00 01 0C <famLo> <famHi> <memLo> <memHi> <v0> <v1> <v2> <v3> F7, where
	// id = famHi<<24 | famLo<<16 | memHi<<8 | memLo and version = v0<<24 | v1<<16 | v2<<8 | v3
	private void SendIdentity(byte channel)
	{
		int id = m_device_id, ver = m_version;
		// The reply repeats the request's channel byte, so a 7F all-call request gets 7F back. The
		// MIDI standard has a unit answer with its own device ID instead.
		Send(new byte[]
			{
				(byte)0xF0, 0x7E, channel, 0x06, 0x02, 0x00, 0x01, 0x0C,
				(byte)((id >> 16) & 0x7F), (byte)((id >> 24) & 0x7F), (byte)(id & 0x7F), (byte)((id >> 8) & 0x7F),
				(byte)((ver >> 24) & 0x7F), (byte)((ver >> 16) & 0x7F), (byte)((ver >> 8) & 0x7F), (byte)(ver & 0x7F),
				(byte)0xF7
			});
	}

// FRONT PANEL (what a player does on the unit itself; callable from any thread)
	// turns a knob: the unit's edit buffer changes and the unit sends the knob's CC
	public void TurnKnob(int channel, int cc, int value)
	{
		OnCC(channel, cc, value);
		Send(new byte[] { (byte)(0xB0 | (channel & 0x0F)), (byte)cc, (byte)value });
	}

	// picks a program: the unit loads it and sends the program change
	public void SelectProgram(int channel, int program)
	{
		OnPC(channel, program);
		Send(new byte[] { (byte)(0xC0 | (channel & 0x0F)), (byte)program });
	}

// SENDING
	// sends one complete message (sysex F0..F7 or a short message) out of the unit
	protected void Send(byte[] msg)
	{
		try
		{
			MidiMessage m;
			if ((msg[0] & 0xFF) == 0xF0)
				m = new SysexMessage(msg, msg.length);
			else
			{
				ShortMessage sm = new ShortMessage();
				sm.setMessage(msg[0] & 0xFF, msg.length > 1 ? msg[1] : 0, msg.length > 2 ? msg[2] : 0);
				m = sm;
			}
			m_in_port.Deliver(m);
		}
		catch (InvalidMidiDataException e)
		{
			System.err.println("L6 stand-in: cannot send " + e);
		}
	}

// HELPERS
	// header + body parts + F7
	protected static byte[] Frame(byte[] header, byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header, 0, header.length);
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		out.write(0xF7);
		return out.toByteArray();
	}

	protected static boolean HasHeader(byte[] msg, byte[] header)
	{
		if (msg.length < header.length + 1)
			return false;
		for (int i = 0; i < header.length; i++)
			if (msg[i] != header[i])
				return false;
		return true;
	}

	// each byte as two nibbles, high first
	protected static byte[] ExpandNibbles(byte[] data)
	{
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			out[i * 2] = (byte)((data[i] >> 4) & 0x0F);
			out[i * 2 + 1] = (byte)(data[i] & 0x0F);
		}
		return out;
	}

	// count bytes from nibble pairs starting at msg[offset]
	protected static byte[] CollapseNibbles(byte[] msg, int offset, int count)
	{
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++)
			out[i] = (byte)(((msg[offset + i * 2] & 0x0F) << 4) | (msg[offset + i * 2 + 1] & 0x0F));
		return out;
	}

	protected static void PutName(byte[] data, int offset, int size, String name)
	{
		for (int i = 0; i < size; i++)
			data[offset + i] = (byte)(i < name.length() ? name.charAt(i) : ' ');
	}
}
