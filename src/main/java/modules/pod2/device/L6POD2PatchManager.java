package modules.pod2.device;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDITimeoutException;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;

/**
 * POD 2 patch manager: translates bank and program addresses, requests and sends patches over
 * sysex, and turns incoming MIDI into listener notifications.
 */
public class L6POD2PatchManager extends L6PatchManager implements IL6ParamChangeHandler
{
// HANDLER INTERFACE
	static public interface Handler
	{
		/**
		 * Called on program 37, for the tuner.
		 */
		void OnTuner();
		/**
		 * Called on CC 64.
		 */
		void OnTapTempo();
		/**
		 * Called on CC 1 with its value.
		 */
		void OnTweak(byte val);
	}

// PRIVATE CONSTANTS
	private byte[] PATCH_REQUEST_MSG = new byte[] { 0x00, 0x00, 0x00 };
	private byte[] EB_REQUEST_MSG = new byte[] { 0x00, 0x01 };

// PRIVATE MEMBERS
	private L6ValueUnionRef m_ccevent_valref = new L6ValueUnionRef();
	private Handler m_handler = null;

// CONSTRUCTORS
	public L6POD2PatchManager(L6Device device) { super(device); }

// PUBLIC MEMBER FUNCTIONS
	// set the handler
	public void SetHandler(Handler handler) { m_handler = handler; }

	// on init
	public boolean OnInit() { return true; }

	// on destroy
	public void OnDestroy() { }

	// translates bank:patch into a cc addressable value
	public static int TranslateAddrCC(int nBank, int nProgram)
	{ return ((nBank == -1 || nProgram == -1) ? 0 : (nBank << 6) + nProgram + 1); }

	// translates bank:patch into a sysex addressable value
	public static int TranslateAddrSyx(int nBank, int nProgram)
	{ return ((nBank == -1 || nProgram == -1) ? -1 : ((nBank << 6) + nProgram)); }

// ABSTRACT MIDI EVENT DISPATCH FUNCTIONS
	// on cc
	public int OnCC(L6MIDIManager.CCEvent cc_event)
	{
		if (cc_event.m_cc==64) {	// tap tempo
			if (m_handler != null)
				m_handler.OnTapTempo();
		} else if (cc_event.m_cc==1) {	// tweak
			if (m_handler != null)
				m_handler.OnTweak((byte)cc_event.m_val);
		}
		// CC 64 and CC 1 are still passed to the transcoder after the handler runs, so they can
		// also change parameters.
		int param_id = GetMIDITranscoder().DecodeCCParamChange
			(this, GetCurrentPatch(), GetParamMap(), (byte)cc_event.m_cc, (byte)cc_event.m_val, m_ccevent_valref);
		if (param_id != -1)
			NotifyListenersOfParamChange(param_id, m_ccevent_valref.GetBits());
		return 1;
	}

	// on program change
	public int OnPC(L6MIDIManager.PCEvent pc_event)
	{
		// Listeners still get the patch change for program 37.
		if (pc_event.m_prog==37 && m_handler != null) // tuner
			m_handler.OnTuner();
		// Device programs are one-based; program 1 becomes index 0.
		NotifyListenersOfPatchChange(0, pc_event.m_prog - 1);
		return 1;
	}

	// on sysex
	public int OnSysex(L6MIDIManager.SysexEvent sysex_event)
	{
		// only 9-byte 'save patch' messages are handled
		if (sysex_event.m_data.length == 9 && sysex_event.m_data[5] == (byte)0x24) // patch save notification
		{
			// Queuing holds the events that arrive during the request until the save notification
			// is sent.
			GetMIDIManager().BeginQueue();

			byte bank = sysex_event.m_data[6];
			byte patch = sysex_event.m_data[7];

			// give it a little breather before requesting the patch
			String patch_name = null;
			try
			{
				// Waits 700 ms so the device can finish saving before it is asked for the patch.
				Thread.sleep(700);

				L6Patch patch_obj = RequestDevicePatch(bank, patch);
				if (patch_obj != null)
					patch_name = patch_obj.GetName();
			}
			catch (L6MIDIException e) { }
			catch (InterruptedException e) { }

			// Listeners are notified even when the request fails, with a null name.
			NotifyListenersOfSaveFromDevice(bank, patch, patch_name);
			GetMIDIManager().EndQueueAndDispatch();
		}
		return 1;
	}

// ABSTRACT BANK REQUEST FUNCTIONS
	// request a bank from the device
	protected L6PatchBank RequestDeviceBank(int nBankAddr, L6ProgressSignal sig)
		throws L6MIDIException
	{
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		mgr.SuspendMIDIDispatchThread();

		try
		{
			// create the output bank
			L6PatchBank rc = GetDeviceTopology().GetBankTopology(nBankAddr).CreateBank();

			// collect the bank with progress
			for (int i = 0, total = rc.NumPatches(); i < total; i++)
			{
				L6Patch patch = RequestDevicePatch(nBankAddr, i);
				rc.SetPatch(i, patch);
				sig.Increment();
			}
			return rc;
		}
		finally
		{
			mgr.ResumeMIDIDispatchThread();
			mgr.Unlock();
		}
	}

// ABSTRACT PATCH REQUEST FUNCTIONS
	// request the device edit buffer
	protected L6Patch RequestDeviceEditBuffer() throws L6MIDIException
	{ return RequestDevicePatch(-1, -1); }

	// request a patch from the device
	protected L6Patch RequestDevicePatch(int nBankAddr, int nProgramAddr) throws L6MIDIException
	{
		L6Patch rc = null;
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		mgr.SuspendMIDIDispatchThread();

		try
		{
			// Cast to byte; the edit buffer address -1 stays -1. With bank 1 and program 3 the
			// address is 64+3=67.
			byte nDeviceAddr = (byte)TranslateAddrSyx(nBankAddr, nProgramAddr);
			if (nDeviceAddr == -1)
			{
				mgr.SendSysex(EB_REQUEST_MSG, true, true, true);
			}
			else
			{
				// Byte 2 carries the patch address; the edit buffer uses its own message.
				PATCH_REQUEST_MSG[2] = nDeviceAddr;
				mgr.SendSysex(PATCH_REQUEST_MSG, true, true, true);
			}

			// wait for message back
			byte[] data = mgr.WaitForSysexData(1000);

			if (data == null)
			{
				// Resuming here and again in finally calls resume twice on a timeout.
				mgr.ResumeMIDIDispatchThread();
				throw new L6MIDITimeoutException();
			}
			else
			{
				// decode
				rc = GetMIDITranscoder().DecodePatch(GetParamMap(), data);
			}
		}
		finally
		{
			mgr.ResumeMIDIDispatchThread();
			mgr.Unlock();
		}

		return rc;
	}

// ABSTRACT PATCH CHANGE FUNCTIONS
	// change patch at the device
	protected boolean ChangeDeviceProgram(int nBankAddr, int nProgramAddr)
		throws L6MIDIException
	{
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		try
		{
			// A CC address of 0 stands for no patch; otherwise bank 1, program 0 becomes 65.
			mgr.SendPC(TranslateAddrCC(nBankAddr, nProgramAddr));
		}
		finally
		{
			mgr.Unlock();
		}
		return true;
	}

// ABSTRACT PARAMETER CHANGE FUNCTIONS
	// send the device a param change
	protected void SendDeviceParamChange(int nParamID, int nValue) throws L6MIDIException
	{
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		try
		{
			GetMIDITranscoder().EncodeParamChange(mgr, GetCurrentPatch(), GetParamMap(), nParamID, nValue, 0);
		}
		finally
		{
			mgr.Unlock();
		}
	}

// ABSTRACT PATCH SEND FUNCTIONS
	protected void BeginSendPatchBlock() throws L6MIDIException { }
	protected void EndSendPatchBlock() throws L6MIDIException { }

	// send a patch to the device edit buffer
	protected void SendDeviceEditBuffer(L6Patch patch) throws L6MIDIException
	{ SendDevicePatch(patch, -1, -1); }

	// send a bank to the patch manager
	protected void SendDeviceBank(L6PatchBank bank, int nBankAddr, L6ProgressSignal sig)
		throws L6MIDIException, L6PatchManager.BankFormatException
	{
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		mgr.SuspendMIDIDispatchThread();

		try
		{
			for (int i = 0, total = bank.NumPatches(); i < total; i++)
			{
				SendDevicePatch(bank.GetPatch(i), nBankAddr, i);
				sig.Increment();
			}
		}
		finally
		{
			mgr.ResumeMIDIDispatchThread();
			mgr.Unlock();
		}
	}

	// send a patch to the device
	protected void SendDevicePatch(L6Patch patch, int nBankAddr, int nProgramAddr)
		throws L6MIDIException
	{
		L6MIDIManager mgr = GetMIDIManager();
		mgr.Lock();
		try
		{
			GetMIDITranscoder().EncodePatch(GetMIDIManager(), patch, GetParamMap(), nBankAddr, nProgramAddr, 0);

			// give the device time to take the patch
			try { Thread.sleep(700); }
			catch (InterruptedException e) { }
		}
		finally
		{
			mgr.Unlock();
		}
	}

	// get the location string
	public String GetLocationString(int nBank, int nProgram)
	{
		// Four programs per row: program 5 shows as "2B".
		if (nProgram == -1 || nBank == -1)
			return null;
		else
			return "" + (1 + (nProgram>>2)) + "" + (char)('A' + (nProgram & 0x03));
	}

	protected void BeginGetPatchBlock() throws L6MIDIException { }
	protected void EndGetPatchBlock() throws L6MIDIException { }

	protected void RequestDeviceBankAttributes(L6PatchBank bank, int nBank) throws L6MIDIException { }
	protected void SendDeviceBankAttributes(L6PatchBank bank, int nBank) throws L6MIDIException { }

// IL6ParamChangeHandler FUNCTIONS
	// on begin multiple param changes
	public boolean OnBeginMultipleParamChanges()
	{
		NotifyListenersOfBeginMultipleParamChanges();
		return true;
	}

	// on end multiple param changes
	public boolean OnEndMultipleParamChanges()
	{
		NotifyListenersOfEndMultipleParamChanges();
		return true;
	}

	// on handle param change
	public boolean OnHandleParamChange(int nParamID, int nValue, int nFlags)
	{
		NotifyListenersOfParamChange(nParamID, nValue);
		return true;
	}
}
