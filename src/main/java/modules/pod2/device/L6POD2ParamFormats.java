/*
 * Builds the shared display formats that the parameter definitions point to, as static fields
 * created by Init and reset to null by Destroy. There is no reference count here: each call
 * rebuilds or clears at once, so L6POD2ParamDefs calls it only on its own first Init and last
 * Destroy.
 */
package modules.pod2.device;

import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.patch.paramformats.L6RangeFormat;
import cmn.l6java.patch.paramformats.L6SimpleFormat;
import cmn.l6java.patch.paramformats.L6TwoStateFormat;

public class L6POD2ParamFormats
{
// PUBLIC CONSTANTS
	public static L6ParamFormat ENABLE = null;
	public static L6ParamFormat PERCENT = null;
	public static L6ParamFormat DB = null;
	public static L6ParamFormat MS = null;
	public static L6ParamFormat HZ = null;
	public static L6ParamFormat PREPOST = null;
	public static L6ParamFormat NEGPERCENT = null;
	public static L6ParamFormat FASTSLOW = null;
	public static L6AssociationFormat COMP_RATIO = null;

// PRIVATE MEMBERS
	private static boolean g_inited = false;

// PUBLIC MEMBER FUNCTIONS
	// init
	public static void Init()
	{
		Set(false);
		g_inited = true;
	}

	// destroy
	public static void Destroy()
	{
		g_inited = false;
		Set(true);
	}

// PRIVATE MEMBER FUNCTIONS
	// set
	private static void Set(boolean bClear)
	{
		// Percent
		PERCENT = bClear ? null : new L6RangeFormat
			(0, "%", 0.0f, 100.0f, true);
		// NEGPERCENT differs from PERCENT only in the final boolean argument; it is the format for
		// the FX feedback range of -1.0 to 1.0.
		NEGPERCENT = bClear ? null : new L6RangeFormat
			(0, "%", 0.0f, 100.0f, false);

		// Enable
		ENABLE = bClear ? null : new L6TwoStateFormat("Off", "On");

		// Fast/Slow
		FASTSLOW = bClear ? null : new L6TwoStateFormat("Slow", "Fast");

		// Decibel
		DB = bClear ? null : new L6SimpleFormat(0, "dB");

		// Pre/Post
		PREPOST = bClear ? null : new L6TwoStateFormat("Pre", "Post");

		// Milliseconds
		MS = bClear ? null : new L6SimpleFormat(0, "ms");

		// Hz
		HZ = bClear ? null : new L6SimpleFormat(2, "Hz");

		// Compressor ratio
		COMP_RATIO = bClear ? null : new L6AssociationFormat();
		// Entries are added only when building, because after clearing COMP_RATIO is null.
		if (!bClear)
		{
			COMP_RATIO.SetFuzzyMode(1);
			// Keys 0 to 5 line up with the FXPARAM_COMP_RATIO range of 0 to 5.
			COMP_RATIO.AddObjectValuePair(0, "Off");
			COMP_RATIO.AddObjectValuePair(1, "1.4:1");
			COMP_RATIO.AddObjectValuePair(2, "2:1");
			COMP_RATIO.AddObjectValuePair(3, "3:1");
			COMP_RATIO.AddObjectValuePair(4, "6:1");
			COMP_RATIO.AddObjectValuePair(5, "inf:1");
		}
	}
}
