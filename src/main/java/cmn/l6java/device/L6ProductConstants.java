package cmn.l6java.device;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6Patch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Product ids of the supported units and what is known per product: names, families,
 * name lengths and the location formatter.
 */
public final class L6ProductConstants
{
	// Families (high 16 bits of the id)
	private static final int FAMILY_MASK = 0xFFFF0000;
	/**
	 * Family id 0x00070000 is 458752. IsVariax takes any id with these high bits, so
	 * 458752..458757 all match, and so would any later id in that range.
	 */
	private static final int FAMILY_VARIAX = 0x00070000;
	/**
	 * Family id 0x00080000 is 524288. IsTonePort takes every id from 524288 to 589823, listed or
	 * not.
	 */
	private static final int FAMILY_TONEPORT = 0x00080000;

	private static final int DEFAULT_MAX_NAME_CHARS = 16;
	private static final int DEFAULT_MAX_BANK_NAME_CHARS = 16;

	// Formatter kinds
	private static final int FORMAT_FOUR_PER_ROW = 0;
	private static final int FORMAT_SHARCTONE = 1;
	private static final int FORMAT_USER_FACTORY = 2;

	// Display names. Neutral descriptive names are used here; the ids are what matter.
	private static final Object[][] PRODUCTS =
	{
		{ Integer.valueOf(512),    "Desktop Modeler 1" },
		{ Integer.valueOf(768),    "Desktop Modeler 2" },
		{ Integer.valueOf(1024),   "Rack Modeler 2" },
		{ Integer.valueOf(196608), "Amp Head Family" },
		{ Integer.valueOf(196610), "XT Modeler" },
		{ Integer.valueOf(196611), "XT Combo Amp" },
		{ Integer.valueOf(196612), "XT Amp Head" },
		{ Integer.valueOf(196613), "XT Rack Modeler" },
		{ Integer.valueOf(196614), "XT Bass Modeler" },
		{ Integer.valueOf(196615), "XT Bass Rack Modeler" },
		{ Integer.valueOf(196616), "Amp Head" },
		{ Integer.valueOf(196617), "Amp Head II" },
		{ Integer.valueOf(196618), "XT Floor Modeler" },
		{ Integer.valueOf(196619), "XT Bass Floor Modeler" },
		{ Integer.valueOf(458752), "Modeling Guitar" },
		{ Integer.valueOf(458753), "Modeling Acoustic Guitar" },
		{ Integer.valueOf(458754), "Modeling Bass Guitar" },
		{ Integer.valueOf(458756), "Modeling Guitar 2" },
		{ Integer.valueOf(458757), "Modeling Guitar 3" },
		{ Integer.valueOf(524288), "USB Guitar Interface" },
		{ Integer.valueOf(524289), "USB Recording Interface 1" },
		{ Integer.valueOf(524290), "USB Recording Interface 2" },
		{ Integer.valueOf(524291), "USB Recording Interface 3" },
	};

	private static L6Image g_synced_icon = null;
	private static L6Image g_modified_icon = null;

	private L6ProductConstants()
	{
	}

	//----------------------------------------------------------------------
	// Names
	//----------------------------------------------------------------------
	/**
	 * The display name, or null for an unknown id.
	 */
	public static String GetNameForID(int id)
	{
		// This is a linear search and the first matching row wins. An id missing from PRODUCTS
		// falls through to null.
		for (int idx = 0; idx < PRODUCTS.length; idx++)
		{
			if (((Integer)PRODUCTS[idx][0]).intValue() == id)
			{
				return (String)PRODUCTS[idx][1];
			}
		}
		return null;
	}

	/**
	 * A name without spaces, usable in preference keys.
	 */
	public static String GetShortNameForID(int id)
	{
		String name = GetNameForID(id);
		if (name == null)
		{
			// Unknown ids still get a stable key, e.g. 0x30003 gives "Device30003".
			return "Device" + Integer.toHexString(id).toUpperCase();
		}
		// All whitespace is removed, e.g. "XT Combo Amp" becomes "XTComboAmp".
		return name.replaceAll("\\s", "");
	}

	//----------------------------------------------------------------------
	// Families
	//----------------------------------------------------------------------
	public static boolean IsPOD2(int id)
	{
		return (id == 512) || (id == 768) || (id == 1024);
	}

	public static boolean IsPODxt(int id)
	{
		return (id == 196610) || (id == 196613) || (id == 196618);
	}

	public static boolean IsBassPODxt(int id)
	{
		return (id == 196614) || (id == 196615) || (id == 196619);
	}

	/**
	 * The XT family (guitar and bass) plus the combo amp and the amp head; not the Vetta ids.
	 */
	public static boolean IsSharcTone(int id)
	{
		// The ids 196608..196619 share high bits 0x0003, so the family is decided here by exact
		// ids and not by FAMILY_MASK.
		return IsPODxt(id) || IsBassPODxt(id) || (id == 196611) || (id == 196612);
	}

	public static boolean IsTonePort(int id)
	{
		return (id & FAMILY_MASK) == FAMILY_TONEPORT;
	}

	public static boolean IsSharcToneOrPODxtEquivalent(int id)
	{
		return IsSharcTone(id) || IsTonePort(id);
	}

	public static boolean IsVetta(int id)
	{
		return (id == 196608) || (id == 196616) || (id == 196617);
	}

	public static boolean IsVariax(int id)
	{
		return (id & FAMILY_MASK) == FAMILY_VARIAX;
	}

	public static boolean IsVariaxFamily(int id)
	{
		return IsVariax(id);
	}

	//----------------------------------------------------------------------
	// Limits
	//----------------------------------------------------------------------
	public static int GetMaxNameCharsForDevice(int id)
	{
		// The id is ignored and every product gets 16.
		return DEFAULT_MAX_NAME_CHARS;
	}

	/**
	 * id may be -1 (unknown).
	 */
	public static int GetMaxBankNameCharsForDevice(int id)
	{
		// The id is ignored, so -1 is accepted and gives 16.
		return DEFAULT_MAX_BANK_NAME_CHARS;
	}

	/**
	 * None of the supported units takes bank names over MIDI.
	 */
	public static boolean CanRenameDeviceBanks(int id)
	{
		return false;
	}

	//----------------------------------------------------------------------
	// Location formatter
	//----------------------------------------------------------------------
	/**
	 * The location formatter for the product, or null when it has none.
	 */
	public static L6DeviceLocationFormatter GetLocationFormatter(int id)
	{
		// The three id sets do not overlap, so this order does not change the result. TonePort,
		// Variax and unknown ids get null.
		if (IsPOD2(id))
		{
			return new LocationFormatter(FORMAT_FOUR_PER_ROW);
		}
		if (IsSharcTone(id))
		{
			return new LocationFormatter(FORMAT_SHARCTONE);
		}
		if (IsVetta(id))
		{
			return new LocationFormatter(FORMAT_USER_FACTORY);
		}
		return null;
	}

	/**
	 * Four patches per row ("1A".."nD"); the XT layout adds "Amp n" and "FX n" banks; user and
	 * factory banks give "U01" / "F01".
	 */
	private static class LocationFormatter implements L6DeviceLocationFormatter
	{
		private int m_kind;

		public LocationFormatter(int kind)
		{
			m_kind = kind;
		}

		public void GetDeviceLocationFormat(Info info, int device_id, L6Patch patch, int bank_index, int patch_index, int style)
		{
			// For patch_index 5: 5/4+1 = 2 and 5&3 = 1 gives 'B', so "2B". This expects
			// patch_index >= 0.
			String four_per_row = "" + ((patch_index / 4) + 1) + (char)('A' + (patch_index & 3));
			String prefix;

			switch (m_kind)
			{
			case FORMAT_SHARCTONE:
				// Banks 1 and 2 number their patches from 1, e.g. bank 2 with index 0 gives "FX
				// 1". Every other bank uses four_per_row.
				if (bank_index == 1)
				{
					prefix = "Amp " + (patch_index + 1);
				}
				else if (bank_index == 2)
				{
					prefix = "FX " + (patch_index + 1);
				}
				else
				{
					prefix = four_per_row;
				}
				break;
			case FORMAT_USER_FACTORY:
				// Bank 0 gives "U" and any other bank gives "F". The index is padded to two
				// digits: 8 gives "09", 9 gives "10", and 99 gives "100".
				prefix = ((bank_index == 0) ? "U" : "F") + ((patch_index < 9) ? "0" : "") + (patch_index + 1);
				break;
			default:
				prefix = four_per_row;
				break;
			}

			info.prefix = prefix;
			// Any non-zero style selects the modified (orange) icon.
			info.icon = GetToneIcon(style != 0);
		}
	}

	/**
	 * A small tone icon: green when synced, orange when modified. Drawn, as there are no image
	 * resources for it.
	 */
	private static synchronized L6Image GetToneIcon(boolean modified)
	{
		// Both icons are made together under the class lock, so a non-null synced icon means the
		// modified one exists too.
		if (g_synced_icon == null)
		{
			g_synced_icon = CreateToneIcon(new Color(0x30A030));
			g_modified_icon = CreateToneIcon(new Color(0xE08020));
		}
		return modified ? g_modified_icon : g_synced_icon;
	}

	private static L6Image CreateToneIcon(Color c)
	{
		// ARGB keeps everything outside the 10 px circle transparent. The circle is inset 3 px in
		// the 16 px square.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c);
		g.fillOval(3, 3, 10, 10);
		g.setColor(c.darker());
		g.drawOval(3, 3, 10, 10);
		g.dispose();
		return new L6Image(img);
	}
}
