package stubs.midi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

/**
 * Stand-in for the hardware unit: one of its MIDI ports as the program sees it. An input port
 * (transmitters only) carries what the unit sends, i.e. a MIDI IN for the program; an output port
 * (receivers only) carries what the program sends to the unit, i.e. a MIDI OUT for the program.
 */
public class L6StandInPort implements MidiDevice
{
	public static class PortInfo extends MidiDevice.Info
	{
		public PortInfo(String name, String description)
		{
			super(name, "L6 stand-in", description, "1.0");
		}
	}

	private L6StandInUnit m_unit = null;
	private boolean m_input = false;
	private PortInfo m_info = null;
	private volatile boolean m_open = false;
	private List<PortTransmitter> m_transmitters = new CopyOnWriteArrayList<PortTransmitter>();
	private List<PortReceiver> m_receivers = new CopyOnWriteArrayList<PortReceiver>();

	public L6StandInPort(L6StandInUnit unit, boolean input, String name)
	{
		m_unit = unit;
		m_input = input;
		m_info = new PortInfo(name, input
			? "Stand-in unit output (a MIDI IN port for the program)"
			: "Stand-in unit input (a MIDI OUT port for the program)");
	}

	// sends a message from the unit to every open transmitter's receiver (input ports only)
	void Deliver(MidiMessage msg)
	{
		if (!m_open)
			return;
		for (PortTransmitter t : m_transmitters)
		{
			Receiver r = t.getReceiver();
			if (r != null)
				r.send(msg, -1);
		}
	}

// MidiDevice
	public MidiDevice.Info getDeviceInfo() { return m_info; }
	public void open() { m_open = true; }
	public boolean isOpen() { return m_open; }
	public long getMicrosecondPosition() { return -1; }
	public int getMaxReceivers() { return m_input ? 0 : -1; }
	public int getMaxTransmitters() { return m_input ? -1 : 0; }

	public void close()
	{
		m_open = false;
		for (PortTransmitter t : m_transmitters)
			t.close();
		for (PortReceiver r : m_receivers)
			r.close();
	}

	public Receiver getReceiver() throws MidiUnavailableException
	{
		if (m_input)
			throw new MidiUnavailableException("input port has no receiver");
		PortReceiver r = new PortReceiver();
		m_receivers.add(r);
		return r;
	}

	public List<Receiver> getReceivers() { return new ArrayList<Receiver>(m_receivers); }

	public Transmitter getTransmitter() throws MidiUnavailableException
	{
		if (!m_input)
			throw new MidiUnavailableException("output port has no transmitter");
		PortTransmitter t = new PortTransmitter();
		m_transmitters.add(t);
		return t;
	}

	public List<Transmitter> getTransmitters() { return new ArrayList<Transmitter>(m_transmitters); }

	public String toString() { return m_info.getName(); }

// receiver of an output port: hands the program's messages to the unit
	private class PortReceiver implements Receiver
	{
		private boolean m_closed = false;

		public void send(MidiMessage msg, long timestamp)
		{
			if (m_closed)
				throw new IllegalStateException("receiver is closed");
			if (m_open)
				m_unit.Receive(msg);
		}

		public void close()
		{
			m_closed = true;
			m_receivers.remove(this);
		}
	}

// transmitter of an input port: passes the unit's messages to the program's receiver
	private class PortTransmitter implements Transmitter
	{
		private volatile Receiver m_receiver = null;

		public void setReceiver(Receiver receiver) { m_receiver = receiver; }
		public Receiver getReceiver() { return m_receiver; }

		public void close()
		{
			m_receiver = null;
			m_transmitters.remove(this);
		}
	}
}
