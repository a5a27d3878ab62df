/*
 * Defines the device class for one SharcTone model, which has a minimum firmware version of zero,
 * two banks, and the Flextone 3 parameter map.
 */
package modules.sharctone.device.flex3;

import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;

import modules.sharctone.device.L6SharcToneDevice;

public class L6Flextone3Device extends L6SharcToneDevice
{
	private static final int MINIMUM_FW_VERSION = 0;

	private L6Device.DeviceTopology m_topology =
	new L6Device.DeviceTopology(
		new L6Device.BankTopology[] {
			new L6Device.BankTopology("Tones", 36, 0, 0),
			new L6Device.BankTopology("Amp Setups", 32, 0, 0)						
		});

	public L6Flextone3Device(L6MIDIManager midi_manager, int mode)
	{
		super(midi_manager, mode, MINIMUM_FW_VERSION);
		// m_topology is an instance field, so it only gets its value after super returns; it must
		// be installed here rather than relied on during the base constructor.
		SetTopology(m_topology);
		SetParamMap(new L6Flextone3ParamMap(mode));	
	}	
}
