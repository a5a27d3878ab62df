/*
 * Defines the device class for the HD147 SharcTone model, which has a minimum firmware version of
 * zero, the same two banks as Flextone 3, and its own parameter map.
 */
package modules.sharctone.device.hd147;

import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;

import modules.sharctone.device.L6SharcToneDevice;

public class L6HD147Device extends L6SharcToneDevice
{
	private static final int MINIMUM_FW_VERSION = 0;

	private L6Device.DeviceTopology m_topology =
	new L6Device.DeviceTopology(
		new L6Device.BankTopology[] {
			new L6Device.BankTopology("Tones", 36, 0, 0),
			new L6Device.BankTopology("Amp Setups", 32, 0, 0)						
		});

	public L6HD147Device(L6MIDIManager midi_manager, int mode)
	{
		super(midi_manager, mode, MINIMUM_FW_VERSION);
		// m_topology is initialised only after super returns, so installing it here is the
		// earliest point at which it is non-null.
		SetTopology(m_topology);
		SetParamMap(new L6HD147ParamMap(mode));	
	}	
}
