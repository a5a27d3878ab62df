package stubs.midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for the hardware unit: the MIDI driver of the attached units. It lists one IN/OUT port
 * pair per stand-in unit, so MidiSystem finds them like any other port. The units live in static
 * fields: MidiSystem may create several providers, and MidiSystem.getMidiDevice compares the
 * Info objects by identity, so every provider must hand out the same ports.
 */
public class L6StandInDeviceProvider extends MidiDeviceProvider
{
	private static L6StandInUnit[] g_units = null;

	private static synchronized L6StandInUnit[] GetUnits()
	{
		if (g_units == null)
		{
			// versions: major, minor, sub, build one byte each (3.00 = 0x03000000)
			g_units = new L6StandInUnit[]
			{
				new L6StandInPOD2Unit("POD2", 0x00000300, 0x02000000),
				new L6StandInSharcToneUnit("PODxt", 0x00030002, 0x03000000, new int[] { 128, 107, 64 }, 0x00),
				new L6StandInSharcToneUnit("BassPODxt", 0x00030006, 0x01040000, new int[] { 64, 29, 64 }, 0x00),
				new L6StandInSharcToneUnit("Flextone3", 0x00030003, 0x01000000, new int[] { 36, 32 }, 0x00),
				new L6StandInSharcToneUnit("HD147", 0x00030004, 0x01000000, new int[] { 36, 32 }, 0x00),
				new L6StandInVettaUnit("Vetta", 0x00030008, 0x03000000),
			};
		}
		return g_units;
	}

	// the unit whose ports are named "L6 Stand-in <name> In/Out", or null
	public static L6StandInUnit GetUnit(String name)
	{
		for (L6StandInUnit unit : GetUnits())
			if (unit.GetInPort().getDeviceInfo().getName().equals("L6 Stand-in " + name + " In"))
				return unit;
		return null;
	}

	public MidiDevice.Info[] getDeviceInfo()
	{
		L6StandInUnit[] units = GetUnits();
		MidiDevice.Info[] infos = new MidiDevice.Info[units.length * 2];
		for (int i = 0; i < units.length; i++)
		{
			infos[i * 2] = units[i].GetInPort().getDeviceInfo();
			infos[i * 2 + 1] = units[i].GetOutPort().getDeviceInfo();
		}
		return infos;
	}

	public MidiDevice getDevice(MidiDevice.Info info)
	{
		for (L6StandInUnit unit : GetUnits())
		{
			if (unit.GetInPort().getDeviceInfo() == info)
				return unit.GetInPort();
			if (unit.GetOutPort().getDeviceInfo() == info)
				return unit.GetOutPort();
		}
		throw new IllegalArgumentException("not a stand-in port: " + info);
	}
}
