/*
 * Decides whether a tone made for one device id may go to another, acting as a patch translator
 * for L6PatchFilter. TranslatePatch reads the tone's target MIDI id and the device's id, asks
 * GetCompatibility, and either throws or returns the same patch untouched. GetCompatibility ranks
 * a pair by checking IsDataCompatible and then CanTranslate, each a fixed table of id groups keyed
 * on the target id, plus one extra rule behind the static flag.
 */
package quasania.tonetranslation;

import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchFilter;

/**
 * The L6ToneCompatibilityFilter is a PatchTranslator that
 * rejects Tones that are incompatible with the target device.
 */
public class L6ToneCompatibilityFilter implements L6PatchFilter.PatchTranslator
{
	/**
	 * Non-final and shared by all callers; it is read only at the end of CanTranslate, so changing
	 * it alters every later result.
	 */
	public static boolean OPT_ALLOW_BPXT_TRANSLATION = false;
	/**
	 * Levels returned by GetCompatibility, ordered from weakest to strongest.
	 */
	public static final int NOT_COMPATIBLE = 0;
	public static final int CAN_TRANSLATE = 1;
	public static final int DATA_COMPATIBLE = 2;
	/**
	 * The only thing this translator ever does is return a patch object.
	 * It never modifies them
	 * @param info PatchTranslationInfo shared between translator calls
	 * @param old The original Patch object
	 * @param deviceEntry The Device object
	 */
	public L6Patch TranslatePatch(L6PatchFilter.PatchTranslationInfo info,
								  L6Patch old, 
								  L6Device deviceEntry)
				throws L6PatchFilter.PatchTranslationException
	{
		int patchDeviceId = old.GetTargetMIDIID();
		int fsDeviceId = deviceEntry.GetDeviceID();
		// Both CAN_TRANSLATE and DATA_COMPATIBLE pass here, and the patch comes back unchanged
		// even when the result is only CAN_TRANSLATE.
		if (GetCompatibility(patchDeviceId, fsDeviceId)==NOT_COMPATIBLE)
		{
			throw new L6PatchFilter.PatchTranslationException("This tone was not created for " +
											L6ProductConstants.GetNameForID(fsDeviceId));
		}
		return old;
	}
	/**
	 * Data compatibility is tested first because CanTranslate also accepts some data-compatible
	 * pairs. For example, tone 524289 on target 196610 gives DATA_COMPATIBLE, while tone 524290 on
	 * 196610 is missing from the data table but listed for translation, giving CAN_TRANSLATE.
	 */
	public static int GetCompatibility(int toneDeviceId, int targetDeviceId)
	{
		if (IsDataCompatible(toneDeviceId, targetDeviceId))
			return DATA_COMPATIBLE;
		if (CanTranslate(toneDeviceId, targetDeviceId))
			return CAN_TRANSLATE;
		return NOT_COMPATIBLE;
	}
	/**
	 * The relation is not symmetric: tone 524289 is data-compatible with targets 196610, 196613
	 * and 196618, but target 524289 falls to the default case, so tone 196610 on target 524289
	 * returns false.
	 */
	public static boolean IsDataCompatible(int toneDeviceId, int targetDeviceId)
	{
		// exact match always compatible
		if (toneDeviceId == targetDeviceId)
			return true;
		// products' data is compatible within their own group and 
		// everything else is incompatible
		switch(targetDeviceId)
		{
			case 512:
			case 768:
			case 1024:
				switch(toneDeviceId)
				{
					case 512:
					case 768:
					case 1024:
					return true;
					default: break;
				}
				break;
			case 196608:
			case 196616:
			case 196617:
				switch(toneDeviceId)
				{
					case 196608:
					case 196616:
					case 196617:
					return true;
					default: break;
				}
				break;
			case 196610:
			case 196613:
			case 196618:
				switch(toneDeviceId)
				{
					case 196610:
					case 196613:
					case 196618:
					case 524289:
					return true;
					default: break;
				}
				break;
			case 196614:
			case 196615:
			case 196619:
				switch(toneDeviceId)
				{
					case 196614:
					case 196615:
					case 196619:
					return true;
					default: break;
				}
				break;
			case 458752:
			case 458756:
			case 458757:
				switch(toneDeviceId)
				{
					case 458752:
					case 458756:
					case 458757:
					return true;
					default: break;
				}
				break;
			default: break;
		}
		return false;
	}
	/**
	 * The first parameter is the tone's device id. Targets outside the listed groups succeed only
	 * on an exact match.
	 */
	public static boolean CanTranslate(int filterDeviceId, int targetDeviceId)
	{
		// exact match always compatible
		if (filterDeviceId == targetDeviceId)
			return true;
		switch(targetDeviceId)
		{
			case 512:
			case 768:
			case 1024:
				switch(filterDeviceId)
				{
					case 524288:
					return true;
					default: break;
				}
				break;
			case 196608:
			case 196616:
			case 196617:
				switch(filterDeviceId)
				{
					case 196610:
					case 196611:
					case 196612:
					case 196613:
					case 196618:
					case 524289:
					case 524290:
					case 524291:
					return true;
					default: break;
				}
				break;
			case 196610:
			case 196613:
			case 196618:
				switch(filterDeviceId)
				{
					case 196610:
					case 196611:
					case 196612:
					case 196613:
					case 196614:
					case 196615:
					case 196618:
					case 196619:
					case 524289:
					case 524290:
					case 524291:
					return true;
					default: break;
				}
				break;
			// Targets 196611 and 196612 have no data-compatible group, so a tone from any other id
			// reaches at most CAN_TRANSLATE.
			case 196611:
			case 196612:
				switch(filterDeviceId)
				{
					case 196610:
					case 196611:
					case 196612:
					case 196613:
					case 196618:
					case 524289:
					case 524290:
					case 524291:
					return true;
					default: break;
				}
				break;
			case 196614:
			case 196615:
			case 196619:
				switch(filterDeviceId)
				{
					case 524290:
					case 524291:
					return true;
					default: break;
				}
				break;
			default: break;
		}
		// when enabled, these target devices accept a tone from any source
		if (OPT_ALLOW_BPXT_TRANSLATION)
		{
			// For these three targets, a tone from any id returns true, so GetCompatibility gives
			// at least CAN_TRANSLATE.
			switch(targetDeviceId)
			{
				case 196614:
				case 196615:
				case 196619:
					return true;
				default: break;
			}
		}
		return false;
	}
}
