package modules.sharctone.device;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;

// SharcTone PM
// Communicates with the ST when patches are requested / sent locally.

public class L6SharcTonePatchManager extends L6PatchManager
{
	private int	m_pc_offset = 1;
	private L6ValueUnionRef m_ccevent_valref = new L6ValueUnionRef();	// cache to avoid reallocating object for every CC
	
	private byte[] SYSEX_HEADER = { (byte)0xF0, 0x00, 0x01, 0x0C, 0x03 };
	
	private static final byte[] PATCH_BLOCK_END_MSG = { 'r' };
	
	public interface SharcToneHandler
	{
		public void OnTapTempo(); // CC64
		public void OnTunerMode(boolean on);
		public void OnFXSetup(int val);
		public void OnClipIndicator();
	}
	
	private SharcToneHandler	m_handler = null;
	
	private boolean		m_wait_for_block_end = true;
	
	public L6SharcTonePatchManager(L6SharcToneDevice device)
	{
		super(device);
		
		// Check device type	
		switch(device.GetDeviceID())
		{
			case 196610:
			case 196613:
			case 196618:
				// These models number programs from 0; all others are 1-based, which OnPC and
				// ChangeDeviceProgram correct for.
				m_pc_offset = 0;	// 0 based patch numbering
				break;
			
			case 196611:
			case 196612:
				// These models never send the 'r' end-of-block message, so RequestPatch must not
				// wait for it.
				m_wait_for_block_end = false; // these models don't send the 0x72 message at the end of the patch dump
				break;
		}		
	}
	
	public void SetHandler(SharcToneHandler handler){ m_handler = handler; }
	
	/**
	 * Each bank has 64 patches per screen in one address space; e.g. bank 1 patch 70 maps to 262,
	 * bank 2 patch 5 to 133. Unknown banks, including -1 for the edit buffer, give -1.
	 */
	public static int TranslateAddr(int bank, int patch)
	{
		// Translate bank + patch index to device memory address
		
		switch(bank)
		{
			case 0:
			{
				if(patch <64)
					return patch;
				else
					return patch + 128;
			}
			case 1:
			{
				if( patch < 64)
					return patch + 64;
				else
					return patch + 192;
			}
			case 2:
			{
				if( patch < 64)
					return patch + 128;
				else
					return patch + 256;
			}
		}
		return -1; // error
	}//translate
	
	public static int GetBankIndexForAddr(int addr){ return (GetBankAndPatchIndexForAddr(addr) >> 16) & 0xFFFF; }
	public static int GetPatchIndexForAddr(int addr){ return GetBankAndPatchIndexForAddr(addr) & 0xFFFF; }
	
	/**
	 * Inverse of TranslateAddr, e.g. 262 gives bank 1 patch 70 and 133 gives bank 2 patch 5;
	 * addresses of 320 and above all fall into bank 2.
	 */
	public static int GetBankAndPatchIndexForAddr(int address) // for incoming sysex from user saves
	{
		// Convert device address to bank + patch index - inverse of TranslateAddr().
		// lower 16 bits are patch index, upper 16 bits are bank index
		
		if(address < 64)
			return (0 << 16) | address; // (bank 0)
		if(address < 128)
			return (1 << 16) | (address - 64); // (bank 1)
		if(address < 192)
			return (2 << 16) | (address - 128); // (bank 2)
		
		if(address < 256)
			return (0 << 16) | (address - 192 + 64); // (bank 0, 2nd 'screen')
		if(address < 320)
			return (1 << 16) | (address - 256 + 64); // (bank 1, "    ")
		else
			return (2 << 16) | (address - 320 + 64); // (bank 2, "    ")			
	}
	
	public boolean OnInit(){ return true; }
		
	public int OnCC(L6MIDIManager.CCEvent cc)
	{
		OnCC((byte)cc.m_cc, (byte)cc.m_val);
		return 1; // assumed handled
	}
	
	private void OnCC(byte cc, byte val)
	{
		if(cc == 64)
		{
			// Tap tempo
			if(null != m_handler)
				m_handler.OnTapTempo();
		}
		else if(cc == 69)
		{
			if(null != m_handler)
			{
				// CC values above 0x3F mean on, following the usual MIDI switch convention.
				boolean on = (val > 0x3F);
				
				// Tuner mode
				m_handler.OnTunerMode(on);
			}
		}
		else if(cc == 19)
		{			
			if(null != m_handler)
				m_handler.OnFXSetup(val);
		}
		
		else
		{				
			// Process the CC message as a normal param change.
			int param_index = GetMIDITranscoder().DecodeCCParamChange(null, GetCurrentPatch(), GetParamMap(), cc, val, m_ccevent_valref);
			
			// did we get a param ID?
			if(param_index != -1)
			{
				// Let the UI know that this has taken place.
				NotifyListenersOfParamChange(param_index, m_ccevent_valref.GetBits());
			}
		}
	}
			
	public int OnPC(L6MIDIManager.PCEvent pc)
	{
		// Program numbers are turned into 0-based patch indices, always in bank 0.
		NotifyListenersOfPatchChange(0, pc.m_prog - m_pc_offset);
		return 1;
	}
	
	public int OnSysex(L6MIDIManager.SysexEvent sysex)
	{
		if(null == sysex.m_data)
			return 1;

		// This can be a 'granular update' for an individual value, a store notification or a clip indicator.		 
		if(sysex.m_data.length >5)
		{
			// A 10-byte message with 0x10 at index 5 carries a CC number and value at indices 7
			// and 8, decoded like a live CC.
			if(sysex.m_data.length == 10 && sysex.m_data[5] == 0x10)
			{
				// Granular update
				// This may be a parameter that we moved on the device.
				
				// We decode it as a CC value. If we receive a valid param we broadcast it.
				
				OnCC(sysex.m_data[7], sysex.m_data[8]);
			}
			else if(sysex.m_data.length == 9 && sysex.m_data[5] == '$')
			{
				// 0x24 'store notify' from the device
				
				int index = sysex.m_data[6] - 1;
				int slot = sysex.m_data[7];
				
				String name = null;
								
				// Patches in bank 1 are not read back, so their name is reported as null.
				if(index != 1)
				{
					try
					{
						// Wait a bit before reading the stored patch back.
						Thread.sleep(2500);
						
						// Now get the name from the device
						L6Patch patch = RequestDevicePatch(index, slot);
						
						if(null != patch)
							name = patch.GetName();
					}
					catch(L6MIDIException e){}
					catch(InterruptedException e){}
				}			
				
				// Notify the listener(s)
				NotifyListenersOfSaveFromDevice(index, slot, name);
			}
			else if(sysex.m_data.length == 7 && sysex.m_data[5] == 0x0F)
			{
				// Clip indicator
				if(null != m_handler)
					m_handler.OnClipIndicator();
			}
		}
		return 1; // assume we handled it
	}
			
	protected L6PatchBank RequestDeviceBank(int index, L6ProgressSignal signal) throws L6MIDIException
	{
		// Keep the MIDI Dispatch thread quiet for the duration of this routine.

		L6MIDIManager midi = GetMIDIManager();
		
		midi.SuspendMIDIDispatchThread();
		
		try
		{		
			L6PatchBank bank = GetDeviceTopology().GetBankTopology(index).CreateBank();
			
			int num_patches = bank.NumPatches();
			
			for(int i =0; i < num_patches; i++)
			{
				L6Patch patch = RequestPatch(index, i);
				
				bank.SetPatch(i,  patch);
				
				signal.Increment();
				
				if(L6Thread.IsCurrentThreadStopping())
					return null;
			}
			
			return bank;
		}
		finally
		{
			midi.ResumeMIDIDispatchThread();
		}
	}
	
	protected void SendDeviceBank(L6PatchBank bank, int device_bank_index, L6ProgressSignal signal) throws L6MIDIException, L6PatchManager.BankFormatException
	{
		// Sending a whole bank is not supported.
	}
			
	protected L6Patch RequestDeviceEditBuffer() throws L6MIDIException
	{
		// signal the edit buffer with 'bank/slot -1'
		return RequestPatch(-1, -1);
	}
	
	protected L6Patch RequestDevicePatch(int bank_index, int patch_index) throws L6MIDIException
	{
		return RequestPatch(bank_index, patch_index);
	}
	
	private L6Patch RequestPatch(int bank_id, int patch_id) throws L6MIDIException
	{
		if(L6Device.IMPATIENT_MODE)
		{
			L6Patch p = GetDevice().GetDefaultPatch();
			
			return new L6Patch(p, "Calm down!", GetDevice().GetDeviceID(), GetDevice().GetDeviceVersion());
		}
		
		
		L6MIDIManager man = GetMIDIManager();
		
		// The header is set again here so this request uses the correct framing whatever was set
		// before.
		man.SetSysexHeader(SYSEX_HEADER);
		
		man.SuspendMIDIDispatchThread();
		
		int device_id = TranslateAddr(bank_id, patch_id);

		byte[] request = null;

		if(device_id == -1)
			request = new byte[] { 'u' }; // Edit buffer 
		else
			request = new byte[] { 's', (byte)(device_id >> 7), (byte)(device_id  & 0x7F), 0, 0 };
	
		int tries = 3;
		byte[] response = null, block = null;
		// Edit buffer requests get no end message, so they count as already ended.
		boolean got_block = false, got_end = (device_id == -1);
		
		boolean send = true; // first time
		
		try
		{
		
		// The request is resent only after a 1 s timeout, at most three times; unrelated messages
		// are dispatched without using up a try.
		while(tries > 0 && (!got_block || !got_end))
		{
			if(send)
				man.SendSysex(request, true);
			
			send = false;
			
			response = man.WaitForSysexData(1000);
			
			if(null!=response)
			{
				if(response.length == 168 && response[5] == 't')
				{
					got_block = true;
					block = response;
					
					if(!m_wait_for_block_end)
					{
						got_end = true; // Pretend we got the end for devices which do not send it
						// A short pause lets the device finish its output before the next request
						// on models that send no end message.
						man.Pause(100);
					}
				}
				else if(response.length == 7 && response[5] == 'r')
				{
					got_end = true;
				}
				else
					man.DispatchMIDI(response);
			}
			else
			{
				send = true; // send again if timed out
				tries--;
			}
		}
		
		}
		finally
		{
			response = null;
			
			man.ResumeMIDIDispatchThread();
		}
		
		// A block with no end message is still decoded; only a missing block throws a timeout.
		if(got_block)
		{				
			if(!got_end)
				L6Dbg.pl("Warning: did not receive block end msg!");
			
			// Decode the patch
			L6Patch patch = GetMIDITranscoder().DecodePatch(GetParamMap(), block);
			
			if(null != patch)
			{
				// The patch type is determined by the bank the patch was read from.
				switch(bank_id)
				{
					case 1:
						patch.SetType(2);
						break;
						
					case 2:
						patch.SetType(1);
						break;
						
					default:
						patch.SetType(0);
						break;
				}
			}
			
			return patch;
		}
		
		throw new L6MIDITimeoutException();
	}
	
	protected void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException
	{
		// send the 'edit version' of the patch
		GetMIDITranscoder().EncodePatch(GetMIDIManager(), patch, GetParamMap(), -1, -1, 1);
	}
	
	protected void SendDeviceParamChange(int index, int new_val) throws L6MIDIException
	{
		GetMIDITranscoder().EncodeParamChange(GetMIDIManager(), GetCurrentPatch(), GetParamMap(), index, new_val, 0);
	}
	
	protected void SendDevicePatch(L6Patch patch, int device_bank, int device_patch) throws L6MIDIException
	{
		// send the 'storable' version of the patch
		GetMIDITranscoder().EncodePatch(GetMIDIManager(), patch, GetParamMap(), device_bank, device_patch, 2);
	}
		
	protected void SendDeviceBankAttributes(L6PatchBank bank, int device_bank_index) throws L6MIDIException{}

	protected void RequestDeviceBankAttributes(L6PatchBank bank, int device_bank_index) throws L6MIDIException{}
	
	protected boolean ChangeDeviceProgram(int bank, int patch) throws L6MIDIException
	{
		// Only bank 0 patches can be selected by program change.
		if(bank > 0)
			return false;
		
		GetMIDIManager().SendPC((byte)(patch + m_pc_offset));
		return true; // assumed done
	}

	protected void BeginGetPatchBlock() throws L6MIDIException{}
	protected void EndGetPatchBlock() throws L6MIDIException{}
	protected void BeginSendPatchBlock() throws L6MIDIException{}
	
	protected void EndSendPatchBlock() throws L6MIDIException
	{
		L6MIDIManager man = GetMIDIManager();
		
		man.SuspendMIDIDispatchThread();
		
		try
		{
		man.SendSysex(PATCH_BLOCK_END_MSG, true); // block end message (ASCII $72 = 'r')
		
		byte[] response = null;
		
		boolean timeout = false, fail = false;
		
		// Each reply may take up to 7 s while the device writes to flash; 'P' is success and 'Q'
		// is failure.
		while( (response = man.WaitForSysexData(7000)) != null)
		{
			if(response.length == 7 && response[5] == 'P')
				break;
			else if(response.length == 7 && response[5] == 'Q')
			{
				fail = true;
				break;
			}
			else
				man.DispatchMIDI(response);
		}
		
		// A null response can only mean the loop ended on a timeout, since the other exits break
		// with a response.
		if(response == null)
			timeout = true;
		
		if(timeout)
			throw new L6MIDITimeoutException("Timed out waiting for write ack!");
		else if (fail)
			throw new L6MIDIException("Failed writing to flash!");
		}
		finally
		{
			man.ResumeMIDIDispatchThread();
		}
	}
	
		
	public String GetLocationString(int bank_type, int patch_index)
	{
		StringBuffer buff = new StringBuffer(8);
		
		switch(bank_type)
		{
			case 0:
			{
				// Format is 'na' where n == group of four, 1-based; a == A to D
				
				buff.append(Integer.toString((patch_index / 4) + 1)); // group of four
				// Example: index 5 gives "2B", index 0 gives "1A".
				buff.append((char)('A' + (patch_index & 3))); // position within the group
			}
				break;
				
			case 1:
			{
				buff.append("Amp "); 
				buff.append(Integer.toString(patch_index + 1)); // 1 based for these
			}
				break;
				
			case 2:
			{
				buff.append("FX "); 
				buff.append(Integer.toString(patch_index + 1)); // 1 based for these
				break;
			}
			
			default:
				buff.append("???");
				break;
		}
		return buff.toString();
	}

	public void OnDestroy(){}

}//L6SharcTonePatchManager
