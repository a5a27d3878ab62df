package cmn.l6java.resources;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6Image;

import java.util.HashMap;

/**
 * Images shared by the whole application (status icons, product pictures, file
 * icons), loaded once by Load from this package's images/ folder.
 */
public final class L6CommonResources
{
	public static L6Image USB_ICON_SMALL = null;
	public static L6Image MIDI_BAD_ICON_SMALL = null;

	private L6CommonResources() {}

	/**
	 * Loads the shared images. Missing images become placeholders.
	 */
	public static void Load(L6ProgressSignal p)
	{
		USB_ICON_SMALL = LoadImage("images/usb_small.png", p);
		MIDI_BAD_ICON_SMALL = LoadImage("images/midi_bad_small.png", p);
		// These fields stay null until Load runs, so anything that reads them earlier gets null.
		ProductIcons64x64.UNKNOWN = LoadImage("images/products64/unknown.png", p);
		SmallFileIcons.TONE_BANK = LoadImage("images/files/tone_bank.png", p);
		SmallFileIcons.MODIFIED_TONE_BANK = LoadImage("images/files/modified_tone_bank.png", p);
	}

	private static L6Image LoadImage(String path, L6ProgressSignal p)
	{
		L6Image img = new L6Image(L6CommonResources.class, path);
		// A null p loads without progress reports. Otherwise each image counts one step, five in
		// all, which a progress bar must allow for.
		if (p != null)
			p.Increment();
		return img;
	}

	//----------------------------------------------------------------------
	// 64x64 pictures of the devices
	//----------------------------------------------------------------------
	public static class ProductIcons64x64
	{
		public static L6Image UNKNOWN = null;

		private static final HashMap<Integer, L6Image> g_icons = new HashMap<Integer, L6Image>();

		/**
		 * The picture of a device, images/products64/XXXXXXXX.png (the device ID in
		 * 8 hex digits), or null if there is none.
		 */
		public static synchronized L6Image GetIconForDeviceID(int device_id)
		{
			Integer key = Integer.valueOf(device_id);
			// containsKey rather than a null check on get: a device without a picture caches null,
			// so its resource is looked up only once.
			if (g_icons.containsKey(key))
				return g_icons.get(key);

			// E.g. ID 0x00030002 gives "images/products64/00030002.png". A negative ID prints its
			// two's complement, e.g. -1 gives FFFFFFFF.
			String path = String.format("images/products64/%08X.png", device_id);
			L6Image img = null;
			// Checked first so that a device without a picture gets null, not an L6Image built
			// from a missing path.
			if (L6CommonResources.class.getResource(path) != null)
				img = new L6Image(L6CommonResources.class, path);
			g_icons.put(key, img);
			return img;
		}
	}

	//----------------------------------------------------------------------
	// Small icons of the file and device trees
	//----------------------------------------------------------------------
	public static class SmallFileIcons
	{
		public static L6Image TONE_BANK = null;
		public static L6Image MODIFIED_TONE_BANK = null;
	}
}
