/*
 * An abstract device base that creates its MIDI transcoder and patch manager, then detects the
 * unit by polling every 2000 ms and checking its ID and firmware version, and reads single global
 * values back over sysex. The param map and topology start null, so a subclass must set them
 * through SetParamMap and SetTopology before CreateDefaultBundle or GetTopology is used. The tuner
 * and edited-state queries all go through QueryGlobalValue, which shares the busy flag with
 * SetTunerMode, so these calls do not overlap.
 */
package modules.sharctone.device;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchManager;

import modules.sharctone.device.tonetranslation.L6SharcToneModelSubstitution;

public abstract class L6SharcToneDevice extends L6Device
{	
	/**
	 * Stays -1 until the constructor stores the ID; CheckConnectionStatus compares the ID the
	 * hardware reports against it.
	 */
	private int								m_device_ID = -1;
	public static final long				CAPABILITIES = 7L;
	
	private L6SharcToneMIDITranscoder		m_midi_transcoder = null;
	private L6SharcTonePatchManager			m_patch_manager = null;
	private L6SharcToneParamMap				m_param_map = null;
	private L6Device.DeviceTopology			m_topology = null;
	
	/**
	 * Installed on the MIDI manager in OnInit, before connection polling starts, so the sysex
	 * messages that follow use this header.
	 */
	private static final byte[] 	SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x03 };
	
	private boolean							m_in_tuner_mode = false;
	
	private String							m_dev_name = "Sharctone Device";
	
	/**
	 * The firmware version must be at least this value; the default 0 accepts any version that is
	 * not negative.
	 */
	private int								m_minimum_fw_version = 0;
	
	// global indices for communication with the hardware
	public final static int	GLOBAL_VERSION_NUMBER = 0x00;
	/**
	 * Each index is sent as the second byte of a 'W' query, and QueryGlobalValue matches it
	 * against byte 6 of the reply.
	 */
	public final static int	GLOBAL_CLIP_STATUS = 0x01;
	public final static int	GLOBAL_CHECKSUM_MSW = 0x02;
	public final static int	GLOBAL_CHECKSUM_LSW = 0x03;
	public final static int	GLOBAL_USB_MIX = 0x04;
	public final static int	GLOBAL_USB_MODE = 0x05;
	public final static int	GLOBAL_DIGIN_MODE = 0x06;
	public final static int	GLOBAL_DIGOUT_DIS = 0x07;
	// (free)
	public final static int	GLOBAL_MIDI_CH = 0x10;
	public final static int	GLOBAL_PATCH_NB = 0x11;
	public final static int	GLOBAL_UI_MODE = 0x12;
	public final static int	GLOBAL_TUNER_MODE = 0x13;
	public final static int	GLOBAL_TUNER_LEVEL = 0x14;
	public final static int	GLOBAL_TUNER_REF = 0x15;
	public final static int	GLOBAL_TUNER_NOTE = 0x16;
	public final static int	GLOBAL_TUNER_DEV = 0x17;      // signed integer in hundredths
	public final static int	GLOBAL_AIR_MODE = 0x18;
	public final static int	GLOBAL_AIR_MODEL = 0x19;
	public final static int	GLOBAL_PCHG_SCHEME = 0x1A;
	public final static int	GLOBAL_MIDI_THRU = 0x1B;
	public final static int	GLOBAL_EDITED = 0x1C;
	public final static int	GLOBAL_FAV_CH = 0x1D;
	public final static int	GLOBAL_LCD_CONTRST = 0x1E;
	public final static int	GLOBAL_OUTPUT_MODE = 0x1F;
	public final static int	GLOBAL_FX_SETUP = 0x20;
	public final static int	GLOBAL_POTS_MODE = 0x21;
	public final static int	GLOBAL_INPUT_SELECT = 0x22;
	public final static int	GLOBAL_DIGOUT_FS = 0x23;
	public final static int	GLOBAL_DIGOUT_ROUT = 0x24;
	public final static int	GLOBAL_DIGOUT_GAIN = 0x25;
	public final static int	GLOBAL_DIGOUT_CS = 0x26;	
	public final static int	GLOBAL_FXLOOP_MODE = 0x27;

	/**
	 * The transcoder and patch manager both receive this object while it is still being built, and
	 * the patch manager reads the device ID, so m_device_ID is assigned before either one is
	 * created.
	 */
	public L6SharcToneDevice(L6MIDIManager midiman, int device_id, int min_fw_version)
	{
		super(midiman, false);
		
		m_minimum_fw_version = min_fw_version;
		m_device_ID = device_id;
				
		m_midi_transcoder = new L6SharcToneMIDITranscoder(this);
				
		m_dev_name = L6ProductConstants.GetNameForID(m_device_ID);
		
		m_patch_manager = new L6SharcTonePatchManager(this);
	}		
	
	/**
	 * CreateDefaultBundle casts the stored map to L6SharcToneParamMap, so this must be called
	 * first.
	 */
	protected void SetParamMap(L6SharcToneParamMap map){ m_param_map = map; }

	protected void SetTopology(L6Device.DeviceTopology topology){ m_topology = topology; }
		
	@Override
	public boolean OnInit()
	{
		// Set the sysex header here so it's ready before we start polling, etc.
		GetMIDIManager().SetSysexHeader(SYSEX_HEADER);

		// Set up connection polling.
		ResumeConnectionPolling();
		
		return true;
	}
	
	@Override
	public void OnClose(){}
	
	@Override
	public void AddTranslators(L6PatchFilter filter)
	{
		filter.AddTranslator(new L6SharcToneModelSubstitution());
	}

	@Override
	public long GetDeviceCapabilities(){ return CAPABILITIES; }

	@Override
	public String GetName(){ return m_dev_name; }
	
	@Override
	public L6Device.DeviceTopology GetTopology(){ return m_topology; }
		
	@Override
	public L6Bundle CreateDefaultBundle()
	{
		// Create a bundle with some 'preset' patches in the amps and FX setups
		L6Bundle bundle = super.CreateDefaultBundle();		
			
		// Create a preset patch for each of the Amps to capture the sound of each Amp
		
	    L6PatchBank stompBank = bundle.GetBank(2);
	    // Bank 1 gets type 2 (amp) patches and bank 2 gets type 1 (FX setup) patches, the same
	    // types the patch manager assigns when it reads these banks.
	    L6PatchBank ampBank = bundle.GetBank(1);			    

		if(null != ampBank)
		{				
			int[] ampModels = ((L6SharcToneParamMap)GetParamMap()).GetAmpModelList();
			
			// The loop stops at the shorter of the bank and the model list; with 10 patches and 6
			// models, patches 6 to 9 stay at their defaults.
			for(int i = 0; i < ampBank.NumPatches() && i < ampModels.length; i++)
			{
				L6Patch patch = ampBank.GetPatch(i);
				
				patch.SetType(2); // Mark this as an amp patch
				
				// Set the amp model param to a corresponding one from the list
				GetParamMap().SetParamValueInt(patch,	0x10010000, ampModels[i]);
							
				// Get the name of the model to use as the name
				patch.SetName(L6Assets.GetAssetName(ampModels[i], GetDeviceID()));
			}
		}
		
		if(null != stompBank)
		{
			for(int i = 0; i < stompBank.NumPatches(); i++)
			{
				L6Patch patch = stompBank.GetPatch(i);
				
				patch.SetType(1); // This is an FX setup patch
				patch.SetName("Default FX Setup");
			}
		}
		
		return bundle;
	}
				
	@Override
	public void OnDisconnect(){}
	@Override
	public void OnReconnect(){}
	@Override
	public int CheckConnectionStatus()
	{
		// Is device present with with the correct ID and OS version?
		UpdateMIDIDeviceInfo();
		// Returns 1 when the device is present with current firmware, -2 when its firmware is too
		// old and -1 for a wrong or missing device; PollConnection counts only 1 as connected.
		if(GetMIDIDeviceInfo().GetID() == GetDeviceID())
		{
			// check OS version
			if(GetMIDIDeviceInfo().GetVersion().GetInt() < m_minimum_fw_version)
				return -2;

			return 1;
		}
		return -1;
	}
	
	@Override
	public int GetConnectionPollInterval(){ return 2000; }
	@Override
	public boolean PollConnection(){ return (CheckConnectionStatus() == 1); } // base class calls this in its own thread
	
	@Override
	public int GetDeviceID(){ return m_device_ID; }
		
	
	@Override
	public L6MIDITranscoder GetMIDITranscoder(){ return m_midi_transcoder; }
	@Override
	public L6PatchManager GetPatchManager(){ return m_patch_manager; }
	@Override
	public L6ParamMap GetParamMap(){ return m_param_map; }	
			
	/**
	 * Returns -1 when the device is busy or no matching reply arrives. The dispatch thread is
	 * suspended so this loop receives the replies itself, and any other message is passed on to
	 * normal dispatch. Waiting stops after the first 100 ms without data.
	 */
	private int QueryGlobalValue(int arg)
	{
		if(IsBusy())
			return -1;
		
		SetBusy(true);

		L6MIDIManager man = GetMIDIManager();
		man.SuspendMIDIDispatchThread();
		man.SendSysex(new byte[]{ 'W', (byte)arg }, true);
		
		byte[] response = null;
		int value = -1;
	
		while( (response = man.WaitForSysexData(100)) != null )
		{
			if(response.length == 12 && response[6] == (byte)arg)
			{
				// Each of bytes 7 to 10 carries one 4-bit nibble; for example 0x0F, 0x0F, 0x0F,
				// 0x0E gives 0xFFFE.
				value = (((int)response[7] << 12) | ((int)response[8] << 8) | ((int)response[9] << 4) | (int)response[10]) & 0xFFFF;
				break;
			}
			else
				man.DispatchMIDI(response);
		}
		
		man.ResumeMIDIDispatchThread();
		
		SetBusy(false);		
		
		return value;
	}
	
	public int GetTunerNote()
	{
		// Get tuner note
		// Result is in range 1 - 12, 0 = NONE, -1 = Nothing detected
		
		// convert result from device-specific format
		int note = QueryGlobalValue(GLOBAL_TUNER_NOTE);
	
		if(note == -1)
			return -1;
		
		// For example, 0xFFFE becomes -2.
		if((note&0x8000)!=0) note -=0x10000;	// sign extend to integer
		
		// A raw -2 gives ((0) % 12) + 1 = 1, a raw 10 gives 1 again, and a raw 9 gives 12; any raw
		// value of -3 or less means no note.
		if(note <= -3) return 0;
		else	note = ((note + 2) % 12)+1;
    
		return note;
	}

	public float GetTunerDeviation()
	{
		// get tuner deviation
		int deviation = QueryGlobalValue(GLOBAL_TUNER_DEV);
		
		if(deviation == -1)
			return -1.0f;
		
		// For example, 0xFF38 becomes -200, which is returned as -2.0 in hundredths.
		if((deviation&0x8000)!=0) deviation -=0x10000;	// sign extend to integer
		return ((float)deviation) / 100.0f; 
	}
	
	public boolean SetTunerMode(boolean on) // enter/leave tuner mode
	{
		if(IsBusy())
			return false;
		
		SetBusy(true);
		
		boolean success = false;
		
		// The patch manager reads an incoming CC 69 above 0x3F as tuner on, so 0x7F and 0x00 match
		// that rule; the cached mode changes only when the send succeeds.
		if(GetMIDIManager().SendCC(69, (on) ? (byte)0x7F : 0x00))
		{
			m_in_tuner_mode = on;
			success = true;
		}

		SetBusy(false);
		return success;
	}

	public int QueryCurrentProgramNumber()
	{
		return QueryGlobalValue(GLOBAL_PATCH_NB);
	}
	
	public boolean QueryEditedState()
	{
		int value = QueryGlobalValue(GLOBAL_EDITED);
		
		// A failed query is reported the same as an unedited patch.
		if(value == -1)
			return false;
		
		return (value != 0);
	}	
}
