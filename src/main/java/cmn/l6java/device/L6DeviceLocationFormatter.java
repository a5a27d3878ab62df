package cmn.l6java.device;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6Patch;

/**
 * Formats where a patch sits on a device (e.g. "2B") for lists and trees.
 */
public interface L6DeviceLocationFormatter
{
	/**
	 * Fills info with the location label and an icon for the patch at bank/patch.
	 * @param style 0 = synced, 2 = modified (not synced).
	 */
	public void GetDeviceLocationFormat(Info info, int device_id, L6Patch patch, int bank_index, int patch_index, int style);

	/**
	 * What GetDeviceLocationFormat fills in.
	 */
	public static class Info
	{
		/**
		 * Both fields start null, so one the formatter leaves unset stays null and callers check
		 * for it.
		 */
		public String prefix = null;
		public L6Image icon = null;

		public Info()
		{
		}
	}
}
