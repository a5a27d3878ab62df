/*
 * Holds the POD 2 parameter definitions as static fields that are built and discarded under a
 * reference count. Init creates the shared display formats and then every definition, but only on
 * the first call; Destroy clears them on the last matching call. Each field holds one
 * L6ParamDefinition made of a long name, a short label, a description, a minimum, a maximum and a
 * display format. Before the first Init and after the last Destroy every field is null, so callers
 * must pair each Init with one Destroy and read fields only in between.
 */
package modules.pod2.device;

import cmn.l6java.patch.L6ParamDefinition;

public class L6POD2ParamDefs
{
// PRIVATE CONSTANTS
	private static final String NEEDS_DESC = null;

// PUBLIC CONSTANTS
	// Amp
	public static L6ParamDefinition AMP_MODEL = null;
	/**
	 * Continuous controls like this one span 0.0 to 1.0 and are displayed through the shared
	 * PERCENT format.
	 */
	public static L6ParamDefinition DRIVE = null;
	public static L6ParamDefinition DRIVE2 = null;
	public static L6ParamDefinition BASS = null;
	public static L6ParamDefinition MID = null;
	public static L6ParamDefinition TREBLE = null;
	public static L6ParamDefinition PRESENCE = null;
	public static L6ParamDefinition CHANVOL = null;

	// Enables
	public static L6ParamDefinition DISTORTION_ENABLE = null;
	/**
	 * The enable flags are two-value definitions, 0 to 1, displayed through ENABLE.
	 */
	public static L6ParamDefinition DRIVE_ENABLE = null;
	public static L6ParamDefinition EQ_ENABLE = null;
	public static L6ParamDefinition BRIGHT_ENABLE = null;

	// Cab
	public static L6ParamDefinition CAB_MODEL = null;
	public static L6ParamDefinition AIR_LEVEL = null;

	// Noise Gate
	public static L6ParamDefinition GATE_ENABLE = null;
	/**
	 * Gate threshold is the only definition in decibels, spanning -96.0 to 0.0.
	 */
	public static L6ParamDefinition GATE_THRESH = null;
	public static L6ParamDefinition GATE_DECAY = null;

	// Wah
	public static L6ParamDefinition WAH_ENABLE = null;
	public static L6ParamDefinition WAH_POSITION = null;
	/**
	 * Set builds the upper frequency before the lower one; the order does not matter because each
	 * assignment is independent.
	 */
	public static L6ParamDefinition WAH_LOWER_FREQ = null;
	public static L6ParamDefinition WAH_UPPER_FREQ = null;

	// Volume Pedal
	public static L6ParamDefinition VOL_PEDAL_PREPOST = null;
	public static L6ParamDefinition VOL_PEDAL_POSITION = null;
	public static L6ParamDefinition VOL_PEDAL_MIN = null;

	// Delay
	public static L6ParamDefinition DELAY_ENABLE = null;
	/**
	 * Delay time is in milliseconds, 0 to 3150, unlike the other delay controls.
	 */
	public static L6ParamDefinition DELAY_TIME = null;
	public static L6ParamDefinition DELAY_FEEDBACK = null;
	public static L6ParamDefinition DELAY_LEVEL = null;

	// Reverb
	public static L6ParamDefinition REVERB_ENABLE = null;
	public static L6ParamDefinition REVERB_TYPE = null;
	public static L6ParamDefinition REVERB_DECAY = null;
	public static L6ParamDefinition REVERB_TONE = null;
	public static L6ParamDefinition REVERB_DIFFUSION = null;
	public static L6ParamDefinition REVERB_DENSITY = null;
	public static L6ParamDefinition REVERB_LEVEL = null;

	// FX
	public static L6ParamDefinition FX_ENABLE = null;
	public static L6ParamDefinition FX_MODEL = null;
	public static L6ParamDefinition FXPARAM_SWELL_TIME = null;
	/**
	 * Compressor ratio is an index, 0 to 5, matching the six keys registered in the COMP_RATIO
	 * format.
	 */
	public static L6ParamDefinition FXPARAM_COMP_RATIO = null;
	/**
	 * Both speed definitions carry the display name "Speed" but have different ranges, 0.16 to
	 * 5.00 and 0.33 to 6.67 Hz.
	 */
	public static L6ParamDefinition FXPARAM_SPEED1 = null;
	public static L6ParamDefinition FXPARAM_SPEED2 = null;
	public static L6ParamDefinition FXPARAM_DEPTH = null;
	/**
	 * Feedback is the only bipolar control, -1.0 to 1.0, and uses NEGPERCENT rather than PERCENT.
	 */
	public static L6ParamDefinition FXPARAM_FEEDBK = null;
	public static L6ParamDefinition FXPARAM_PREDLY = null;
	public static L6ParamDefinition FXPARAM_FASTSLOW = null;
	public static L6ParamDefinition FXPARAM_FASTSPD = null;
	public static L6ParamDefinition FXPARAM_SLOWSPD = null;
	public static L6ParamDefinition FXPARAM_TREMDEPTH = null;

// PRIVATE MEMBERS
	private static volatile int g_refcount = 0;

// CONSTRUCTORS
	private L6POD2ParamDefs() { }

// PUBLIC MEMBER FUNCTIONS
	// init
	public synchronized static void Init()
	{
		// Only the first Init builds anything; later calls just raise the count.
		if (g_refcount == 0)
		{
			// Formats must exist first, because each definition reads the format field when it is
			// constructed; building definitions first would leave them holding null formats.
			L6POD2ParamFormats.Init();
			Set(false);
		}
		// Every call counts, including those that build nothing, so each needs its own Destroy.
		g_refcount++;
	}

	// destroy
	public synchronized static void Destroy()
	{
		g_refcount--;
		// Definitions are cleared only when the count returns to zero, so earlier Destroy calls
		// leave the shared instances in place for the remaining users.
		if (g_refcount == 0)
		{
			// Teardown runs in the reverse order of Init: definitions are nulled before the
			// formats they refer to are destroyed.
			Set(true);
			L6POD2ParamFormats.Destroy();
		}
	}

// PRIVATE MEMBER FUNCTIONS
	// set
	private static void Set(boolean bClear)
	{
		// Amp
		AMP_MODEL = bClear ? null : new L6ParamDefinition
			("Amp Model", "Model", NEEDS_DESC, 0, 0, null);
		// Every assignment in Set picks null or a new instance from bClear, so one list serves
		// both build and teardown; adding a parameter needs a field and a matching line here.
		DRIVE = bClear ? null : new L6ParamDefinition
			("Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		DRIVE2 = bClear ? null : new L6ParamDefinition
			("Drive 2", "Drive 2", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		BASS = bClear ? null : new L6ParamDefinition
			("Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		MID = bClear ? null : new L6ParamDefinition
			("Middle", "Mid", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		TREBLE = bClear ? null : new L6ParamDefinition
			("Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		PRESENCE = bClear ? null : new L6ParamDefinition
			("Presence", "Presence", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		CHANVOL = bClear ? null : new L6ParamDefinition
			("Channel Volume", "ChanVol", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Enables
		DISTORTION_ENABLE = bClear ? null : new L6ParamDefinition
			("Distortion Enable", "Distortion", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		DRIVE_ENABLE = bClear ? null : new L6ParamDefinition
			("Drive Enable", "Drive", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		EQ_ENABLE = bClear ? null : new L6ParamDefinition
			("EQ Enable", "EQ", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		BRIGHT_ENABLE = bClear ? null : new L6ParamDefinition
			("Bright Enable", "Bright", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);

		// Cab
		CAB_MODEL = bClear ? null : new L6ParamDefinition
			("Cabinet Model", "Model", NEEDS_DESC, 0, 0, null);
		AIR_LEVEL = bClear ? null : new L6ParamDefinition
			("AIR Level", "AIR", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Noise gate
		GATE_ENABLE = bClear ? null : new L6ParamDefinition
			("Gate Enable", "Enable", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		// The threshold range is negative, so the minimum argument is below zero here, unlike the
		// other definitions.
		GATE_THRESH = bClear ? null : new L6ParamDefinition
			("Gate Thresh", "Thresh", NEEDS_DESC, -96.0f, 0.0f, L6POD2ParamFormats.DB);
		GATE_DECAY = bClear ? null : new L6ParamDefinition
			("Gate Decay", "Decay", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Wah
		WAH_ENABLE = bClear ? null : new L6ParamDefinition
			("Wah Enable", "Enable", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		WAH_POSITION = bClear ? null : new L6ParamDefinition
			("Wah Position", "Wah Pos", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		// Upper and lower wah frequencies are stored as fractions from 0.0 to 1.0, not in hertz.
		WAH_UPPER_FREQ = bClear ? null : new L6ParamDefinition
			("Wah Upper Freq.", "Upper", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		WAH_LOWER_FREQ = bClear ? null : new L6ParamDefinition
			("Wah Lower Freq.", "Lower", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Volume Pedal
		VOL_PEDAL_PREPOST = bClear ? null : new L6ParamDefinition
			("Vol Pedal Pre/Post", "Pre/Post", NEEDS_DESC, 0, 1, L6POD2ParamFormats.PREPOST);
		// Pedal position and minimum share the same 0.0 to 1.0 range; pre/post above is a
		// two-state choice from 0 to 1.
		VOL_PEDAL_POSITION = bClear ? null : new L6ParamDefinition
			("Vol Pedal Position", "Vol Pos", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		VOL_PEDAL_MIN = bClear ? null : new L6ParamDefinition
			("Vol Pedal Minimum", "Vol Min", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Delay
		DELAY_ENABLE = bClear ? null : new L6ParamDefinition
			("Delay Enable", "Enable", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		DELAY_TIME = bClear ? null : new L6ParamDefinition
			("Delay Time", "Time", NEEDS_DESC, 0.0f, 3150.0f, L6POD2ParamFormats.MS);
		DELAY_FEEDBACK = bClear ? null : new L6ParamDefinition
			("Delay Feedback", "Feedbk", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		DELAY_LEVEL = bClear ? null : new L6ParamDefinition
			("Delay Level", "Level", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// Reverb
		REVERB_ENABLE = bClear ? null : new L6ParamDefinition
			("Reverb Enable", "Enable", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		// Like the amp, cabinet and FX model selectors, reverb type has a range of 0 to 0 and no
		// format.
		REVERB_TYPE = bClear ? null : new L6ParamDefinition
			("Reverb Type", "Type", NEEDS_DESC, 0, 0, null);
		REVERB_DECAY = bClear ? null : new L6ParamDefinition
			("Reverb Decay", "Decay", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		REVERB_TONE = bClear ? null : new L6ParamDefinition
			("Reverb Tone", "Tone", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		REVERB_DIFFUSION = bClear ? null : new L6ParamDefinition
			("Reverb Diffusion", "Diffusion", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		REVERB_DENSITY = bClear ? null : new L6ParamDefinition
			("Reverb Density", "Density", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		REVERB_LEVEL = bClear ? null : new L6ParamDefinition
			("Reverb Level", "Level", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);

		// FX
		FX_ENABLE = bClear ? null : new L6ParamDefinition
			("FX Enable", "Enable", NEEDS_DESC, 0, 1, L6POD2ParamFormats.ENABLE);
		FX_MODEL = bClear ? null : new L6ParamDefinition
			("FX Model", "Model", NEEDS_DESC, 0, 0, null);
		FXPARAM_SWELL_TIME = bClear ? null : new L6ParamDefinition
			("Swell Time", "Time", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		// The integer range 0 to 5 lets each value map directly to one COMP_RATIO key, for example
		// 3 to "3:1".
		FXPARAM_COMP_RATIO = bClear ? null : new L6ParamDefinition
			("Compressor Ratio", "Ratio", NEEDS_DESC, 0, 5, L6POD2ParamFormats.COMP_RATIO);
		FXPARAM_SPEED1 = bClear ? null : new L6ParamDefinition
			("Speed", "Speed", NEEDS_DESC, 0.16f, 5.00f, L6POD2ParamFormats.HZ);
		FXPARAM_SPEED2 = bClear ? null : new L6ParamDefinition
			("Speed", "Speed", NEEDS_DESC, 0.33f, 6.67f, L6POD2ParamFormats.HZ);
		// Fast and slow speeds share the same 0.36 to 10.0 Hz range.
		FXPARAM_FASTSPD = bClear ? null : new L6ParamDefinition
			("Fast Speed", "FastSpd", NEEDS_DESC, 0.36f, 10.0f, L6POD2ParamFormats.HZ);
		FXPARAM_SLOWSPD = bClear ? null : new L6ParamDefinition
			("Slow Speed", "SlowSpd", NEEDS_DESC, 0.36f, 10.0f, L6POD2ParamFormats.HZ);
		FXPARAM_DEPTH = bClear ? null : new L6ParamDefinition
			("Depth", "Depth", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		FXPARAM_FEEDBK = bClear ? null : new L6ParamDefinition
			("Feedback", "Feedback", NEEDS_DESC, -1.0f, 1.0f, L6POD2ParamFormats.NEGPERCENT);
		FXPARAM_PREDLY = bClear ? null : new L6ParamDefinition
			("Predelay", "Predly", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
		// Fast/slow is a two-state selector from 0 to 1 with the labels Slow and Fast.
		FXPARAM_FASTSLOW = bClear ? null : new L6ParamDefinition
			("Fast/Slow", "Speed", NEEDS_DESC, 0, 1, L6POD2ParamFormats.FASTSLOW);
		FXPARAM_TREMDEPTH = bClear ? null : new L6ParamDefinition
			("Tremolo Depth", "Depth", NEEDS_DESC, 0.0f, 1.0f, L6POD2ParamFormats.PERCENT);
	}
}
