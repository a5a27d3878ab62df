package cmn.l6java.midi;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

/**
 * Base of the device-specific coders that turn patches and parameter changes into MIDI
 * messages and back.
 */
public abstract class L6MIDITranscoder
{
	private L6Device m_device = null;

	protected L6MIDITranscoder(L6Device device)
	{
		m_device = device;
	}

	public L6Device GetDevice()
	{
		return m_device;
	}

	/**
	 * Sends one parameter change through the sender.
	 */
	public abstract boolean EncodeParamChange(L6MIDISender sender, L6Patch patch, L6ParamMap param_map, int param_id, int value, int flags);

	/**
	 * Sends a whole patch; bank/patch -1,-1 addresses the edit buffer.
	 */
	public abstract boolean EncodePatch(L6MIDISender sender, L6Patch patch, L6ParamMap param_map, int bank, int patch_index, int flags);

	public abstract boolean EncodeBank(L6MIDISender sender, L6ParamMap param_map, L6PatchBank bank, int flags);

	/**
	 * Applies a received CC to the patch. Returns the param id, or -1 when the CC maps to none.
	 * The handler and val_ref may be null.
	 */
	public abstract int DecodeCCParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte cc, byte val, L6ValueUnionRef val_ref);

	/**
	 * Builds a patch from a received patch dump (whole sysex, F0..F7).
	 */
	public abstract L6Patch DecodePatch(L6ParamMap param_map, byte[] sysex);

	public abstract L6PatchBank DecodeBank(L6ParamMap param_map, byte[] sysex);

	/**
	 * Applies a received sysex parameter change. Returns the param id, or -1.
	 */
	public abstract int DecodeSysexParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte[] sysex, L6ValueUnionRef val_ref);

	public abstract int GetSysexType(byte[] sysex);
}
