/*
 * Builds a device object for one product id: the base class receives a minimum firmware version,
 * then the constructor installs a three-bank topology, a parameter map for the same id and a
 * default patch resource.
 */
package modules.sharctone.device.basspodxt;

import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;

import modules.sharctone.device.L6SharcToneDevice;

public class L6BassPODxtDevice extends L6SharcToneDevice {
    private L6Device.DeviceTopology m_topology = new L6Device.DeviceTopology(new L6Device.BankTopology[]{
        new L6Device.BankTopology("Tones", 64, 0, 0),
        new L6Device.BankTopology("Amp Setups", 29, 0, 0),
        new L6Device.BankTopology("FX Setups", 64, 0, 0)
    });
    
    private static final int MINIMUM_FW_VERSION     = 0x01040000;
    private static final int MINIMUM_LIVE_FW_VERSION = 0x01040000;
    
    public L6BassPODxtDevice(L6MIDIManager midiMgr, int id) {
        // Id 0x0003000B selects the live minimum, but both constants hold the same value, so the
        // threshold is identical either way.
        super(midiMgr, id, (id == 0x0003000B) ? MINIMUM_LIVE_FW_VERSION : MINIMUM_FW_VERSION);
        
        SetTopology(m_topology);
        SetParamMap(new L6BassPODxtParamMap(id));
        LoadDefaultPatch(getClass(), "Default Tone.l6t");
    }
}
