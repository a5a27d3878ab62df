/*
 * Connects one Vetta amp to the shared L6 device framework by supplying its bank layout, sysex
 * header, connection polling, and the patch manager, MIDI transcoder and param map that the
 * framework calls through. The constructor builds those three helpers around this device. OnInit
 * must then install the sysex header before UpdateGlobals sends its blocking request.
 * UpdateGlobals reads the global settings dump into a VettaGlobals record and copies each field
 * into the param map. The connected Variax ID is shared state: UpdateConnectedVariaxID sets it by
 * scanning detected MIDI devices, and the patch manager updates it when a Variax attach or detach
 * sysex arrives.
 */
package modules.vetta.device;

import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.L6StaticUtils;

import modules.vetta.device.tonetranslation.L6VettaToneTranslation;

public class L6VettaDevice extends L6Device
{
		/**
		 * Product ID passed to the constructor; it stays -1 only until the constructor runs, and
		 * it selects the display name through L6ProductConstants.
		 */
		private int m_device_ID = -1;
	
		public final static long CAPABILITIES = 3L;
      
  private int m_minimum_fw_version = L6Version.ParseVersionString("2.50");
	
 	private L6VettaMIDITranscoder m_midi_transcoder = null;
	private L6VettaPatchManager m_patch_manager = null;
	private L6VettaParamMap m_param_map = null;
	private VettaGlobals m_globals = new VettaGlobals();
	private L6Model m_globals_model = new L6Model(0,0,false,0);
  /**
   * Two banks of 64 tones each, with bank index 0 as User Tones and 1 as Factory Tones. This
   * matches the b*64+p location numbers used by the patch manager, so locations run from 0 to 127.
   */
  private L6Device.DeviceTopology m_topology = 
  		new L6Device.DeviceTopology(
  				new L6Device.BankTopology[] {
  						new L6Device.BankTopology("User Tones",   64,0,0),
  						new L6Device.BankTopology("Factory Tones",64,0,0)
  				});
    

  /**
   * Installed as the MIDI manager's sysex header in OnInit, before any sysex request is sent.
   */
  private final static byte[] SYSEX_HEADER =
  {
      (byte)0xF0,
      (byte)0x00,
      (byte)0x01,
      (byte)0x0C,
      (byte)0x03
  };
  
  /**
   * Body of the request sent by UpdateGlobals; the reply is recognised by its length and by byte
   * 5, not by anything in this message.
   */
  private final static byte[] GLOBALS_REQ_MSG = { 0x0C, 0x00 };
  
  // CTOR
	public L6VettaDevice( L6MIDIManager mgr, int productID )
	{
			super( mgr, false );
			m_device_ID = productID;
			// The default tone resource is loaded from this class's package before the three
			// helpers are created, and each helper is built around this device.
			LoadDefaultPatch( getClass(), "Default Tone.l6t" );
      m_patch_manager = new L6VettaPatchManager(this);
      m_midi_transcoder = new L6VettaMIDITranscoder(this);
      m_param_map = new L6VettaParamMap(this);
 			// The "Vetta" field initializer of m_dev_name has already run by this point, so the
 			// product-table name replaces it.
 			m_dev_name = L6ProductConstants.GetNameForID(m_device_ID);     
	}

 	public void AddTranslators( L6PatchFilter filter )
	{    
      filter.AddTranslator( new L6VettaToneTranslation() );
	}

	/**
	 * -1 means no Variax is known to be attached; this is written by UpdateConnectedVariaxID and
	 * by SetConnectedVariaxID from the patch manager's sysex handler.
	 */
	private int m_connectedVariaxID = -1;
	
	public int UpdateConnectedVariaxID( boolean update_device_info )
	{
			if( update_device_info )
					UpdateMIDIDeviceInfo();

    	int cur_variax_id = -1;
    	L6MIDIManager mgr = GetMIDIManager();
    	// The first detected ID in the Variax family wins, and a null list or a list with no
    	// Variax stores -1. For example, detected IDs {A, V1, V2}, where V1 and V2 are Variax IDs,
    	// give V1.
    	int[] devIDs = mgr.GetMIDIEngine().GetAllDetectedDevices();
    	if( devIDs != null )
      {
      		for( int i = 0; i < devIDs.length; i++ )
      		{
   						if( L6ProductConstants.IsVariaxFamily( devIDs[i] ) )
   						{
    							cur_variax_id = devIDs[i];
    							break;
    					}
    			}
    	}
    	
      m_connectedVariaxID = cur_variax_id;
    	
    	// A value of -1 prints as FFFFFFFF.
    	System.out.println( "Connected variax: " + Integer.toHexString(m_connectedVariaxID).toUpperCase() );
    	
    	return m_connectedVariaxID;
	}
	
	public int GetConnectedVariaxID()
	{
			return m_connectedVariaxID;
	}
	
	public void SetConnectedVariaxID( int id )
	{
			m_connectedVariaxID = id;
	}
	
	/**
	 * Runs when the patch manager reports an overflow. If the lock can't be taken within the 3000
	 * passed to Lock, nothing is resent. Otherwise the method pauses, resends the current edit
	 * buffer and releases the lock; a MIDI failure during the resend is ignored, so Unlock still
	 * runs.
	 */
	public void HandleMIDIOverflow()
	{
			System.out.println( "Warning: Vetta MIDI Overflow!" );
			L6MIDIManager mgr = GetMIDIManager();
			if( mgr.Lock( 3000 ) )
			{
					L6StaticUtils.Sleep( 2000 );
					try { GetPatchManager().SendEditBuffer(); }  // resend the edit buffer after the overflow
					catch( L6MIDIException _e ){}
					mgr.Unlock();
			}
	}

  public boolean OnInit()
	{
			boolean result = true;
      // The header must be in place before UpdateGlobals issues its sysex request below.
      GetMIDIManager().SetSysexHeader( SYSEX_HEADER );
      ResumeConnectionPolling();
      // Passing false skips refreshing MIDI device info, so the scan uses the devices the engine
      // already reports.
      UpdateConnectedVariaxID( false );
      		
      // Initialization succeeds only if the globals reply arrived before a wait timed out.
      result &= UpdateGlobals();
      
  		return result;
	}

  public void OnClose()
  {
  
  }
 
	public long GetDeviceCapabilities()
	{
			return CAPABILITIES;
	}

	private String m_dev_name = "Vetta";
 
	public String GetName()
	{
			return m_dev_name;
	}
	
	public DeviceTopology GetTopology()
	{
			return m_topology;
	}
 
  public void OnDisconnect()
  {
  
  }
  
  public void OnReconnect()
  {
  
  }
  
  public int CheckConnectionStatus()
  {
      // Status 1 is reported unconditionally, so PollConnection returns true on every poll.
      return 1;
  } 

	public int GetConnectionPollInterval()
	{
			return 2000;
	}
	
 	public boolean PollConnection()
	{
      int status = CheckConnectionStatus();
      return (status == 1);
	}     
	
	public int GetDeviceID()
	{
			return m_device_ID;
	}
	
  public L6MIDITranscoder GetMIDITranscoder() 
  { 
      return m_midi_transcoder; 
  }  
	
  public L6PatchManager GetPatchManager() 
  { 
      return m_patch_manager; 
  }
  
  public L6ParamMap GetParamMap() 
  { 
      return m_param_map; 
  }

  public L6Model GetGlobalsModel()
  {
      return m_globals_model;
  }

  // Requests the globals dump (27 bytes, message ID 13 at byte 5) and copies it into m_globals and the param map
  public boolean UpdateGlobals()      // synchronous, blocking
  {
      boolean result = false;
     
      L6MIDIManager mgr = GetMIDIManager();
      // The manager lock is held and the dispatch thread is suspended for the whole exchange, so
      // the reply is read here instead of being dispatched. Both are restored at the end whether
      // or not a reply came.
      mgr.Lock();
     	mgr.SuspendMIDIDispatchThread();

    	mgr.SendSysex( GLOBALS_REQ_MSG, true,true,true );
    	byte[] data = null;
    	// Each wait lasts up to 1000, and any other sysex that arrives first is dispatched by hand
    	// before the wait starts over. A steady stream of other messages therefore extends the
    	// exchange.
    	while( (data = mgr.WaitForSysexData( 1000 )) != null )
    	{
    			if( data.length == 27 && data[5] == 13 )
    					break;
    			mgr.DispatchMIDI( data );
    	}
    	
    	if( data != null )   // null when the response timed out
    	{
      		result = true;
      		// Bytes 6 through 25 each hold one setting, and a boolean is true for any nonzero
      		// byte. The exception is stereo_enable, where a 0 byte means stereo is on.
      		m_globals.global_air_active    = (data[6]  != 0 ) ? true : false;
      		m_globals.global_air_model     = (int)data[7];
      		m_globals.wide_mode_enable     = (data[8]  != 0)  ? true : false;
      		// The trim is the raw byte divided by 96, so 48 gives 0.5 and 96 gives 1.0.
      		m_globals.wide_mode_trim       = (float)((int)data[9] / (float)96);
      		m_globals.speakers_enable      = (data[10] != 0 ) ? true : false;
      		m_globals.cabinet_mode         = (int)data[11];
      		m_globals.stereo_enable        = (data[12] == 0 ) ? true : false;
      		m_globals.digital_out_format   = (int)data[13];
      		m_globals.digital_out_source   = (int)data[14];
      		m_globals.digital_out_jack     = (int)data[15];
      		// Byte 16 acts as a sign flag for byte 17. When the flag is zero the gain is byte 17
      		// unchanged; otherwise 16 is subtracted, so flag 1 with byte 17 = 10 gives -6.
      		m_globals.digital_out_gain     = (int)((data[16] == 0) ? data[17] : data[17] - 16);
      		m_globals.variax_in_enable     = (data[18] != 0) ? true : false;
      		m_globals.digital_in_source    = (int)data[19];
      		m_globals.analog_in_enable     = (data[20] != 0) ? true : false;
      		m_globals.variax_control_enable= (data[21] != 0) ? true : false;
      		m_globals.variax_wl            = (data[22] != 0) ? true : false;
      		m_globals.loudness             = (data[23] != 0) ? true : false;
      		m_globals.presence             = (data[24] != 0) ? true : false;
      		m_globals.favorite_sw_function = (int)data[25];

       		// update the param map
      		m_param_map.SetParamValueBoolean(null,0, m_globals.global_air_active);
      		m_param_map.SetParamValueInt( null,1, m_globals.global_air_model );
      		m_param_map.SetParamValueBoolean(null,2, m_globals.wide_mode_enable);
      		m_param_map.SetParamValueFloat( null,3, m_globals.wide_mode_trim );
      		m_param_map.SetParamValueBoolean(null,4, m_globals.speakers_enable); 
      		m_param_map.SetParamValueInt( null,5, m_globals.cabinet_mode );
      		m_param_map.SetParamValueBoolean(null,6, m_globals.stereo_enable);        
      		m_param_map.SetParamValueInt( null,7, m_globals.digital_out_format );
      		m_param_map.SetParamValueInt( null,8, m_globals.digital_out_source );
      		m_param_map.SetParamValueInt( null,9, m_globals.digital_out_jack );
      		m_param_map.SetParamValueFloat( null,10, m_globals.digital_out_gain );
      		m_param_map.SetParamValueBoolean(null,11, m_globals.variax_in_enable);
      		m_param_map.SetParamValueInt( null,12, m_globals.digital_in_source );
      	  m_param_map.SetParamValueBoolean(null,13, m_globals.analog_in_enable);
      		m_param_map.SetParamValueBoolean(null,14, m_globals.variax_control_enable); 
      		// Param IDs 0 to 14 follow the byte order, but the last four don't: variax_wl goes to
      		// 18, loudness to 16, presence to 17 and favorite_sw_function to 15.
      		m_param_map.SetParamValueBoolean(null,18, m_globals.variax_wl);
      		m_param_map.SetParamValueBoolean(null,16, m_globals.loudness);
      		m_param_map.SetParamValueBoolean(null,17, m_globals.presence);
      		m_param_map.SetParamValueInt( null,15, m_globals.favorite_sw_function );
    	}

    	// Dispatch and the lock are restored on both the success and the timeout path before the
    	// result is returned.
    	mgr.ResumeMIDIDispatchThread();
      mgr.Unlock();
        
      return result;
  }  
     
  /**
   * Holds the last globals read from the amp; until UpdateGlobals succeeds, the fields keep the
   * initial values below. The int constants are the codes the default values are written with.
   */
  public static class VettaGlobals
  {
      public final static int DIG_OUT_FMT_44100_16     = 0;
      public final static int DIG_OUT_FMT_48000_16     = 1;
      public final static int DIG_OUT_FMT_88200_16     = 2;
      public final static int DIG_OUT_FMT_96000_16     = 3;
      public final static int DIG_OUT_FMT_44100_20     = 4;
      public final static int DIG_OUT_FMT_48000_20     = 5;
      public final static int DIG_OUT_FMT_88200_20     = 6;
      public final static int DIG_OUT_FMT_96000_20     = 7;
      public final static int DIG_OUT_FMT_44100_24     = 8;
      public final static int DIG_OUT_FMT_48000_24     = 9;
      public final static int DIG_OUT_FMT_88200_24     = 10;
      public final static int DIG_OUT_FMT_96000_24     = 11;
      public final static int DIG_OUT_FMT_MATCH_SPDIF  = 13; // Matched to SPDIF in

      public final static int DIG_OUT_SRC_NORMAL       = 0;
      public final static int DIG_OUT_SRC_DRY          = 1;
      public final static int DIG_OUT_SRC_FXLOOP       = 2;

      public final static int DIG_OUT_JACK_AES_EBU     = 0;
      public final static int DIG_OUT_JACK_SPDIF       = 1;

      public final static int DIG_IN_SRC_OFF           = 0;
      public final static int DIG_IN_SRC_AES_EBU_L     = 1;
      public final static int DIG_IN_SRC_AES_EBU_R     = 2;
      public final static int DIG_IN_SRC_AES_EBU_LR    = 3;
      public final static int DIG_IN_SRC_SPDIF_L       = 4;
      public final static int DIG_IN_SRC_SPDIF_R       = 5;
      public final static int DIG_IN_SRC_SPDIF_LR      = 6;

      public final static int CAB_MODE_2x12            = 0;
      public final static int CAB_MODE_4x12            = 1;

      public boolean global_air_active = false;
      public int global_air_model = 0;
      public boolean wide_mode_enable = false;
      /**
       * Derived in UpdateGlobals as the raw byte divided by 96.
       */
      public float wide_mode_trim = 0.0f;
      public boolean speakers_enable = true;
      public int cabinet_mode = CAB_MODE_2x12;
      public boolean stereo_enable = true;
      public int digital_out_format = DIG_OUT_FMT_44100_16;
      public int digital_out_source = DIG_OUT_SRC_NORMAL;
      public int digital_out_jack = DIG_OUT_JACK_AES_EBU;
      /**
       * Can be negative; see the sign-flag handling in UpdateGlobals.
       */
      public int digital_out_gain = 0;
      public boolean variax_in_enable = false;
      public int digital_in_source = DIG_IN_SRC_OFF;
      public boolean analog_in_enable = true;
      public boolean variax_control_enable = true;
      public boolean variax_wl = false;
      public boolean loudness = false;
      public boolean presence = false;
      public int favorite_sw_function = 0;

      public VettaGlobals() {}
  }
}
