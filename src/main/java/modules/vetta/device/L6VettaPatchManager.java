/*
 * Handles the Vetta's live MIDI traffic and its patch transfers for the L6 patch framework.
 * Incoming CC, program-change and sysex events are sorted here and decoded into param or
 * patch-change notifications through the inner MIDIParamChangeHandler. Certain CCs and PCs that
 * arrive within 100 ms of a related param change are consumed, using timestamps recorded by
 * SendDeviceParamChange and MaybeUpdateAuxPCTimer. Patch reads and writes lock the MIDI manager,
 * suspend its dispatch thread and read replies directly, dispatching any unrelated message by
 * hand. Tone locations are numbered bank*64 + patch.
 */
package modules.vetta.device;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;

public class L6VettaPatchManager extends L6PatchManager
{
  /**
   * A single shared handler forwards every decoded change to the listeners.
   */
  private MIDIParamChangeHandler m_midi_paramchange_handler = new MIDIParamChangeHandler();

	public L6VettaPatchManager( L6Device device ){ super(device); }
	public boolean OnInit(){ return true; }
	public void OnDestroy(){}
	public String GetLocationString( int b, int p ) { return "";  }
  
  public int OnCC( L6MIDIManager.CCEvent e )
  {
      // eat CC 1,2,4,7 that were just sent
      switch( e.m_cc )
      {
          case(1):
           // CC 1 and 4 are consumed unread when param 1638402 was sent less than 100 ms ago, and
           // CC 2 and 7 likewise for param 1638408. For example, a CC 4 arriving 40 ms after
           // sending 1638402 returns without decoding, while one arriving at 150 ms is decoded.
           case(4): if( m_last_sent_param_id == 1638402 &&
                        System.currentTimeMillis() - m_last_sent_param_time < 100 )
                      {return 1;}
                      break;

          case(2):
          case(7):
            if( m_last_sent_param_id == 1638408 &&
                System.currentTimeMillis() - m_last_sent_param_time < 100 )
                {return 1;}
                break;

          default: break;
      }
      // All other CCs, and matching CCs outside the window, are decoded against the current patch
      // and param map, with the resulting changes reported through the shared handler.
      GetMIDITranscoder().DecodeCCParamChange( m_midi_paramchange_handler, GetCurrentPatch(), GetParamMap(),
            (byte)e.m_cc, (byte)e.m_val, null );

      return 1;
  }

  private boolean IsThisPCNearAuxPC()
  {
      // true within 100 ms of an aux PC param change
      long now = System.currentTimeMillis();
      // m_last_auxpc_time starts at 0, so no PC is suppressed before the first aux change.
      return (now - m_last_auxpc_time < 100);
  }

  private boolean IsPC( byte [] data )
  {
    // A status byte whose high nibble is C marks a program change, and at least two bytes are
    // needed to read the program number.
    return ((data != null && data.length >= 2) && ((data[0]&0xF0)==0xC0));
  }

  private boolean IsSameChannel( byte [] data )
  {
	// -1 accepts any channel; otherwise the low nibble of the status byte must equal the input
	// channel.
	return (m_input_channel == -1 || (data[0]&0x0F)==m_input_channel);
  }

  private boolean IsPCSameChannel( int pcch )
  {
  	return (m_input_channel == -1 || pcch==m_input_channel);
  }

  private boolean IsAuxPCParamMsg( byte [] data )
  {
      // Only a 14-byte sysex with ID 7 at byte 5 qualifies. The param ID is built from bytes 6 to
      // 8, each masked to 7 bits and shifted by a whole byte, so bytes 0x01, 0x02, 0x03 give
      // 0x010203.
      if(data == null || ((data[0]&0xF0) != 0xF0) || (data.length != 14) || (data[5] != 0x07))
          return false;
      int id = 0;
      id |= ((int)data[6]&0x7F) << 16;
      id |= ((int)data[7]&0x7F) << 8;
      id |= ((int)data[8]&0x7F);
      if( id == 1050113 ||
          id == 1050115 ||
          id == 1050369 ||
          id == 1050371 )
          return true;
      return false;
  }

  public int OnPC( L6MIDIManager.PCEvent e )
  {
			if( IsThisPCNearAuxPC() ) //  ignore PC messages right after an aux PC param change
          return 1;
  		if( IsPCSameChannel(e.m_channel) )
  		{
        // The PC is not acted on at once. Incoming MIDI is drained until 500 ms pass with nothing;
        // a later PC on the same channel replaces the program and saves the previous one, and an
        // aux PC param message is dispatched and rolls the program back to the saved one. For
        // example, PC 70, then PC 5, then an aux message leaves 70, while a lone PC followed by an
        // aux message leaves -1 and no change is reported.
        int new_prog = e.m_prog;
        int saved_prog = -1;

        byte [] data = null;
        while( (data = GetMIDIManager().WaitForMIDIData( 500 )) != null )
        {
          	if( IsPC(data))
          	{
                if( IsSameChannel(data))
                {
                    saved_prog = new_prog;
                    new_prog = data[1];
                }
            }
            else if( IsAuxPCParamMsg(data) )
            {
                GetMIDIManager().DispatchMIDI(data);
                new_prog = saved_prog;
            }
            else
            {
                GetMIDIManager().DispatchMIDI(data);
            }
        }
        // The loop exits only after a 500 ms silence, so this check comes down to whether a
        // program survived; program 70 is reported as bank 1, patch 6.
        if( data == null && new_prog != -1 )
        {
            NotifyListenersOfPatchChange( (int)(new_prog/64), new_prog%64 );
        }
      }
      return 1;
  }

  public int OnSysex( L6MIDIManager.SysexEvent e )
  {
      // Param-change messages are picked out by length and by the ID at byte 5 (14/7, 12/9, 22/14
      // and 9/8), and all of them go to the same decoder. Any message not matched by a branch here
      // is ignored.
      if(e.m_data.length == 14 && e.m_data[5] == 7)
      {
        GetMIDITranscoder().DecodeSysexParamChange( m_midi_paramchange_handler, GetCurrentPatch(), GetParamMap(),
            			e.m_data, null );
      }
      else if( e.m_data.length == 12 && e.m_data[5] == 9)
      {
     		  GetMIDITranscoder().DecodeSysexParamChange( m_midi_paramchange_handler, GetCurrentPatch(),
           GetParamMap(), e.m_data, null );
      }
      else if( e.m_data.length == 22 && e.m_data[5] == 14)
      {
        GetMIDITranscoder().DecodeSysexParamChange( m_midi_paramchange_handler, GetCurrentPatch(),
            GetParamMap(), e.m_data, null );
      }
      else if( e.m_data.length == 9 && e.m_data[5] == 8)
      {
        GetMIDITranscoder().DecodeSysexParamChange( m_midi_paramchange_handler, GetCurrentPatch(),
            GetParamMap(), e.m_data, null );
      }
      else if( e.m_data.length == 11 && e.m_data[5] == 17 ) // variax info changes
      {
        // The Variax ID is built from bytes 6 to 8 as in IsAuxPCParamMsg, and a nonzero byte 9
        // means attached; a detach is stored as -1.
        int variax_ID = 0;
        variax_ID |= ((int)e.m_data[6]&0x7F) << 16;
        variax_ID |= ((int)e.m_data[7]&0x7F) << 8;
        variax_ID |= ((int)e.m_data[8]&0x7F);
        boolean attached = (e.m_data[9] != 0) ? true : false;

        int id_to_test = attached ? variax_ID : -1;

        // Only an ID that differs from the stored one updates the device and reports param 1441805
        // with the ID's Variax family, so a repeated report of the same attach sends nothing.
        if( id_to_test != ((L6VettaDevice)GetDevice()).GetConnectedVariaxID() )
        {
          	System.out.println( "variaxIDchange: " + Integer.toHexString(id_to_test).toUpperCase() );

          	((L6VettaDevice)GetDevice()).SetConnectedVariaxID( id_to_test );

          	int variax_family = L6VettaParamMap.MapVariaxIDToFamily( id_to_test );

          	// Going through the handler also runs MaybeUpdateAuxPCTimer on this ID before the
          	// listeners are notified.
          	m_midi_paramchange_handler.OnHandleParamChange( 1441805, variax_family, 0 );
        }
      }
      else if( e.m_data.length == 7 && e.m_data[5] == 19 ) // MIDI overflow
      {
        	((L6VettaDevice)GetDevice()).HandleMIDIOverflow();
      }
      return 1;
  }


  protected boolean WaitForACK( int timeout_ms )
  {
		// An ACK is a 7-byte sysex with ID 0x14 at byte 5, and any other message received
		// meanwhile is dispatched. Each wait restarts the timeout, so false comes back only after
		// a full timeout in which no message arrives at all.
		GetMIDIManager().SuspendMIDIDispatchThread();
		byte [] data;
		boolean ack = false;
		while( (data = GetMIDIManager().WaitForSysexData(timeout_ms)) != null )
    {
			if(data.length == 7 && data[5] == 0x14)
			{
					ack = true;
					break;
			}
      else
          GetMIDIManager().DispatchMIDI(data);
    }
    GetMIDIManager().ResumeMIDIDispatchThread();
    return ack;
  }

  // patch reads and writes
  protected void BeginGetPatchBlock() throws L6MIDIException {}
  protected void EndGetPatchBlock() throws L6MIDIException {}

  protected void BeginSendPatchBlock() throws L6MIDIException {}
  protected void EndSendPatchBlock() throws L6MIDIException {}


  protected L6PatchBank RequestDeviceBank( int b, L6ProgressSignal s ) throws L6MIDIException
  {
	L6PatchBank ret = null;
	L6MIDIManager midimgr = GetMIDIManager();
    // Every patch of bank b is requested in order under one lock, and the progress signal, if one
    // is given, advances once per patch.
    midimgr.Lock();
	midimgr.SuspendMIDIDispatchThread();
	boolean cancelled = false;
	try
  	{
    		L6Device.BankTopology btop = GetDeviceTopology().GetBankTopology( b );
    		// An unknown bank index yields null without any MIDI traffic.
    		if( btop != null )
    		{
        		ret = btop.CreateBank();
  				for( int p = 0; p < btop.GetSize(); p++ )
  			    {
        	    	ret.SetPatch( p, RequestDevicePatch(b,p) );
              		if( s != null ) 
               			s.Increment();
              		// A stop request ends the loop after the current patch, and the partial bank
              		// is discarded so the caller gets null.
              		if( L6Thread.IsCurrentThreadStopping() )
              		{
                  		cancelled = true;
                  		break;
              		}
        		}
    		}
	}
	finally
  	{
    	midimgr.ResumeMIDIDispatchThread();
    	midimgr.Unlock();
  	}
	if( cancelled ) ret = null;
	return ret;
  }


  protected void SendDeviceBank( L6PatchBank b, int bankIdx, L6ProgressSignal s )
      throws L6MIDIException, BankFormatException
  {
	L6MIDIManager midimgr = GetMIDIManager();
	midimgr.Lock();
	midimgr.SuspendMIDIDispatchThread();
	try
  	{
    	// Each patch is written through SendDevicePatch (edit buffer, then save). A stop request
    	// ends the loop, leaving the patches already written on the device, and a timeout from any
    	// patch propagates after the finally block restores dispatch and the lock.
    	for( int p = 0; p < b.NumPatches(); p++ )
    	{
        	SendDevicePatch( b.GetPatch(p), bankIdx, p );
        	if( s != null ) s.Increment();
        	if( L6Thread.IsCurrentThreadStopping() )
        	{
            	break;
        	}
    	}
	}
	finally
  	{
    	midimgr.ResumeMIDIDispatchThread();
    	midimgr.Unlock();
  	}
  }


  protected L6Patch RequestDeviceEditBuffer() throws L6MIDIException
  {
	// Passing -1 for both bank and patch makes RequestDevicePatch ask for the edit buffer.
	return RequestDevicePatch( -1, -1 );
  }

  protected void SendDeviceEditBuffer( L6Patch patch ) throws L6MIDIException
  {
      L6MIDIManager midimgr = GetMIDIManager();
      midimgr.Lock();
      midimgr.SuspendMIDIDispatchThread();
      try
      {
          GetMIDITranscoder().EncodePatch( midimgr, patch, GetParamMap(), -1, -1, 0 );
          // Unlike SendDevicePatch, a missing ACK here only logs a warning, and the call still
          // returns normally.
          boolean sndack = WaitForACK( 2000 );
          if( ! sndack ){ System.out.println("Warning: EB send ACK timeout"); }
      }
      finally
      {
          midimgr.ResumeMIDIDispatchThread();
          midimgr.Unlock();
      }
  }

  protected L6Patch RequestDevicePatch( int b, int p ) throws L6MIDIException
  {
	// With the framework's IMPATIENT_MODE flag set, no MIDI is sent, and a new patch built from
	// the default patch is returned under the name "Calm down!".
	if( L6Device.IMPATIENT_MODE )
  	{
    	L6Patch ret = GetDevice().GetDefaultPatch();
    	return new L6Patch( ret, "Calm down!", GetDevice().GetDeviceID(), GetDevice().GetDeviceVersion() );
  	}
	L6Patch ret = null;
	L6MIDIManager midimgr = GetMIDIManager();
	midimgr.Lock();
	midimgr.SuspendMIDIDispatchThread();
	try
	{
  		// If either index is -1, the edit buffer is requested.
  		boolean requesting_EB = (b == -1 || p == -1);
  		if( requesting_EB )
          midimgr.SendSysex( EB_REQUEST_MSG, true );
  		else
  		{
          // Byte 1 carries the location, so bank 1 patch 5 gives 69; the shared static array is
          // rewritten on each request.
          PATCH_REQUEST_MSG[1] =  (byte)(b*64 + p);
          midimgr.SendSysex( PATCH_REQUEST_MSG, true );
  		}
  		byte [] data = null;
  		while( (data = midimgr.WaitForSysexData(3000)) != null )
  		{
            // An edit-buffer reply is 1031 bytes with ID 1 at byte 5, and a stored patch is 1032
            // bytes with ID 3. Anything else is dispatched, and the 3000 wait starts again.
            int patch_size  = requesting_EB ? 1031 : 1032;
            byte patch_msg_id = requesting_EB ? (byte)0x1 : (byte)0x3;
            if( data.length == patch_size && data[5] == patch_msg_id )
        	{
                ret = GetMIDITranscoder().DecodePatch( GetParamMap(), data );
                break;
            }
            else
            {
                midimgr.DispatchMIDI( data );
            }
   		}
   		if( data == null ) throw new L6MIDITimeoutException();   // request timed out
	}
	finally
	{
  		midimgr.ResumeMIDIDispatchThread();
  		midimgr.Unlock();
	}
	return ret;
  }

  protected void SendDevicePatch( L6Patch patch, int b, int p ) throws L6MIDIException
  {
      L6MIDIManager midimgr = GetMIDIManager();
      midimgr.Lock();
      midimgr.SuspendMIDIDispatchThread();
      try
      {
          // The patch is first sent to the edit buffer (-1, -1), and then a save message stores
          // the edit buffer at location b*64+p. Each step must be ACKed or a timeout exception is
          // thrown, and no save is sent if the first ACK is missing.
          GetMIDITranscoder().EncodePatch( midimgr, patch, GetParamMap(), -1, -1, 0 );
          boolean sndack = WaitForACK( 3000 );
          if( ! sndack )throw new L6MIDITimeoutException("Timed out waiting for EB send ACK!");
          SAVE_CURRENT_PATCH_MSG[1] = 0x0;
          // Bank 0 patch 12 gives 12, and bank 1 patch 0 gives 64.
          SAVE_CURRENT_PATCH_MSG[2] = (byte)(b * 64 + p); 
          midimgr.SendSysex( SAVE_CURRENT_PATCH_MSG, true);
          boolean wrack = WaitForACK( 4500 );
          if( ! wrack ) throw new L6MIDITimeoutException("Timed out waiting for write ACK!");
      }
      finally
      {
          midimgr.ResumeMIDIDispatchThread();
          midimgr.Unlock();
      }
  }

  // bank attributes
  protected void RequestDeviceBankAttributes( L6PatchBank b, int bankIdx ) throws L6MIDIException {}

  protected void SendDeviceBankAttributes( L6PatchBank b, int bankIdx ) throws L6MIDIException {}

  // immediate mode

  protected boolean ChangeDeviceProgram( int b, int p ) throws L6MIDIException
  {
	// The program number is b*64 + p, so with two 64-tone banks it spans 0 to 127; for example,
	// bank 1 patch 3 gives 67. True is returned without waiting for any reply.
	GetMIDIManager().SendPC(p + b*64);
	return true;  // success
  }

  /**
   * Read by OnCC to consume CCs within 100 ms of sending param 1638402 or 1638408; the initial -1
   * matches neither.
   */
  private int m_last_sent_param_id = -1;
  private long m_last_sent_param_time = -1;

  protected void SendDeviceParamChange( int id, int value ) throws L6MIDIException
  {
      m_last_sent_param_id = id;
      m_last_sent_param_time = System.currentTimeMillis();
      // Sending one of the aux PC params also starts the 100 ms window in which OnPC ignores
      // program changes.
      MaybeUpdateAuxPCTimer( id );
	  GetMIDITranscoder().EncodeParamChange( GetMIDIManager(), GetCurrentPatch(), GetParamMap(), id, value, 0 );
  }

  private void MaybeUpdateAuxPCTimer( int id )
  {
      // Four param IDs reset m_last_auxpc_time, whether they are sent from here or received
      // through MIDIParamChangeHandler.
      switch( id )
      {
          case( 1638418 ):
           case( 1638420 ):
               case( 1638422 ):
                   case( 1638424 ):
                       m_last_auxpc_time = System.currentTimeMillis();
                       break;
          default:break;
      }
  }

  private class MIDIParamChangeHandler implements IL6ParamChangeHandler
  {
      public boolean OnHandleParamChange( int param_id, int param_val, int misc )
      {
          // Incoming changes refresh the aux PC timer just as outgoing ones do, then reach the
          // listeners; true is returned in every case.
          MaybeUpdateAuxPCTimer( param_id );
          NotifyListenersOfParamChange( param_id, param_val );
          return true;
      }

      public boolean OnBeginMultipleParamChanges()
      {
          NotifyListenersOfBeginMultipleParamChanges();
          return true;
      }

      public boolean OnEndMultipleParamChanges()
      {
          NotifyListenersOfEndMultipleParamChanges();
          return true;
      }
  }

  private static final byte[] EB_REQUEST_MSG =        { 0xC, 0x01 };
  /**
   * Byte 1 is set to the location by RequestDevicePatch before each send.
   */
  private static final byte[] PATCH_REQUEST_MSG =     { 0x00, 0x00 }; // overwritten
  /**
   * Bytes 1 and 2 are set by SendDevicePatch to 0 and to the location b*64+p.
   */
  private static final byte[] SAVE_CURRENT_PATCH_MSG = { 0x0B, 0x00, 0x00 };

  /**
   * -1 accepts program changes on every channel; any other value makes OnPC follow only that
   * channel's PCs.
   */
  private int m_input_channel = -1;

  /**
   * Time of the last aux PC param change sent or received; OnPC ignores PCs for 100 ms after it.
   */
  private long m_last_auxpc_time = 0;

  private final static int PC_LOOP_DELAY = 500;
}
