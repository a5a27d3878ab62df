/*
 * Models one device in this family: construction builds its MIDI transcoder, parameter map and
 * patch manager, plus a single bank of 36 tones, then loads the default tone resource found next
 * to this class. The device counts as connected only while the MIDI manager's current device ID
 * equals the ID passed in, and it reports a 1000 ms poll interval. OnInit puts the five-byte sysex
 * header on the shared MIDI manager and reports success.
 */
package modules.pod2.device;

import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6PatchManager;

public class L6POD2Device extends L6Device
{
	private int m_device_id=-1;
	private String m_name="POD2.0 Device";
	private long m_capabilities=3L;

	private byte[] SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x01 };

	private L6MIDITranscoder m_transcoder=null;
	private L6ParamMap m_param_map=null;
	private L6PatchManager m_patch_manager=null;
	private DeviceTopology m_topology=null;

	public L6POD2Device(L6MIDIManager midi_manager, int device_id)
	{
		super(midi_manager, false);
		m_device_id=device_id;
		// The display name comes from the product ID and overwrites the initial value.
		m_name=L6ProductConstants.GetNameForID(m_device_id);

		m_transcoder=new L6POD2MIDITranscoder(this);
		m_param_map=new L6POD2ParamMap();
		m_patch_manager=new L6POD2PatchManager(this);
		m_topology=new DeviceTopology(new BankTopology[]
			{
				new BankTopology("Tones", 36, 0, 0),
			});
		
		LoadDefaultPatch(this.getClass(), "Default Tone.l6t");
	}

	public int GetDeviceID()
	{
		return m_device_id;
	}

	public String GetName()
	{
		return m_name;
	}

	public long GetDeviceCapabilities()
	{
		return m_capabilities;
	}

	public int CheckConnectionStatus()
	{
		// Returns 1 when this device is the MIDI manager's current device and -1 otherwise.
		return ((GetMIDIManager().GetCurrentDeviceID()==GetDeviceID()) ? 1 : -1);
	}

	public int GetConnectionPollInterval()
	{
		return 1000;
	}

	public boolean PollConnection()
	{
		// Polling succeeds only when the forced status check gives the same value 1 that
		// CheckConnectionStatus returns for a match.
		return (GetConnectionStatus(true)==1);
	}

	public L6MIDITranscoder GetMIDITranscoder()
	{
		return m_transcoder;
	}

	public L6ParamMap GetParamMap()
	{
		return m_param_map;
	}

	public L6PatchManager GetPatchManager()
	{
		return m_patch_manager;
	}
	
	public DeviceTopology GetTopology()
	{
		return m_topology;
	}

	public void OnClose()
	{
	}

	public boolean OnInit()
	{
		GetMIDIManager().SetSysexHeader(SYSEX_HEADER);
		return true;
	}

	public void OnDisconnect()
	{
	}

	public void OnReconnect()
	{
	}
}
