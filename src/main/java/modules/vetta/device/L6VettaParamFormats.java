/*
 * Builds the shared set of parameter formats that turn raw device parameter values into display
 * strings and back. Init calls Set(false), which creates every format and fills each lookup table
 * of integer keys and labels; Destroy calls Set(true), which puts null back into the same public
 * static fields. Between those calls the fields are global state that other code reads directly,
 * so a field read before Init or after Destroy is null. Three nested formats add their own parsing
 * and printing: a pan value written as a left, center or right percentage, a channel number shown
 * one higher than it is stored, and a program number where zero reads as "Off".
 */
package modules.vetta.device;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.patch.paramformats.L6RangeFormat;
import cmn.l6java.patch.paramformats.L6RangeMapFormat;
import cmn.l6java.patch.paramformats.L6SimpleFormat;
import cmn.l6java.patch.paramformats.L6TwoStateFormat;

/**
 * Holds nothing but static members, so every caller shares one set of format objects; the set is
 * rebuilt or cleared only through Init and Destroy.
 */
public class L6VettaParamFormats
{
	
	/**
	 * The private constructor keeps the class from being instantiated, because all of its state is
	 * static.
	 */
	private L6VettaParamFormats() {};

// Fields:

	static private boolean m_inited = false;

	/**
	 * Every format field starts as null and gets a value only inside Set(false), so code that
	 * reads any of them must run after Init has been called.
	 */
	static public L6ParamFormat ENABLE = null;
	static public L6ParamFormat PERCENT = null;
	static public L6ParamFormat PAN = null;
	static public L6ParamFormat SPEED = null;
	static public L6ParamFormat STOMP_SPEED = null;
	static public L6ParamFormat TIME = null;
	static public L6ParamFormat ONOFF = null;
	/**
	 * Fields typed L6AssociationFormat, unlike the L6ParamFormat fields, expose
	 * AddObjectValuePair, which Set uses to fill each table with integer keys and their labels.
	 */
	static public L6AssociationFormat NOTE = null;
	static public L6AssociationFormat HEADS = null;
	static public L6AssociationFormat SYNWAVE = null;
	static public L6AssociationFormat H1M335 = null;
	static public L6AssociationFormat H1457 = null;
	static public L6ParamFormat PHASE = null;
	static public L6ParamFormat COMP_DB = null;
	static public L6ParamFormat DB = null;
	static public L6ParamFormat INT = null;
	static public L6AssociationFormat COMP_RATIO = null;
	static public L6ParamFormat MILLISECONDS = null;
	static public L6ParamFormat EQ_GR_DB = null;
	static public L6ParamFormat EQ_4BAND_DB = null;
	static public L6ParamFormat EQ_Q = null;
	static public L6ParamFormat EQ_FREQ = null;
	static public L6AssociationFormat RMODE = null;
	static public L6AssociationFormat BUS = null;
	static public L6AssociationFormat MODWAV = null;
	static public L6ParamFormat SEMITONES = null;
	static public L6ParamFormat CENTS = null;
	static public L6AssociationFormat PEDAL1_FUNCTION = null;
	static public L6AssociationFormat PEDAL2_FUNCTION = null;
	static public L6AssociationFormat PEDAL_DESTINATION = null;
	static public L6ParamFormat PERCENT_POS_NEG = null;
	static public L6AssociationFormat PEDAL_RESPONSE = null;
	static public L6AssociationFormat FB_MODSW_FUNCTION = null;
	static public L6AssociationFormat FB_LOOP_FUNCTION = null;
	static public L6AssociationFormat FB_TREMOLO_FUNCTION = null;
	static public L6AssociationFormat GLOBAL_FAVORITE_FUNCTION = null;
	static public L6AssociationFormat AIR_MODEL = null;
	static public L6ParamFormat BPM = null;
	static public L6AssociationFormat CHANNEL_OUTPUT = null;
	static public L6AssociationFormat VOL_PEDAL_TAPER = null;
	static public L6AssociationFormat VOL_PEDAL_AMP_MODE = null;
	static public L6AssociationFormat GLOBAL_AIR_MODE = null;
	static public L6AssociationFormat GLOBAL_CAB_MODE = null;
	static public L6AssociationFormat GLOBAL_MONO_STEREO = null;
	static public L6AssociationFormat GLOBAL_DIGOUT_FORMAT = null;
	static public L6AssociationFormat GLOBAL_DIGOUT_SOURCE = null;
	static public L6AssociationFormat GLOBAL_DIGOUT_JACK = null;
	static public L6ParamFormat GLOBAL_DIGOUT_GAIN = null;
	static public L6AssociationFormat GLOBAL_DIGIN_SOURCE = null;

	/**
	 * The family table and the three model tables are all created and filled in one shared block
	 * at the end of Set.
	 */
	static public L6AssociationFormat VARIAX_FAMILY = null;
	static public L6AssociationFormat VARIAX_0_MODEL = null;
	static public L6AssociationFormat VARIAX_1_MODEL = null;
	static public L6AssociationFormat VARIAX_2_MODEL = null;
	static public L6ParamFormat WHAMMY_SHIFT = null;
	
	/**
	 * Both of these fields hold the nested AuxPC formats defined below, which change how stored
	 * integers are parsed and printed.
	 */
	static public L6ParamFormat AUXPCCHAN = null;
	static public L6ParamFormat AUXPCPROG = null;

// Construction:

	// ----------------------------------------------------------------
	// Init
	// ----------------------------------------------------------------
	static public void Init()
	{
		// Every format is built before the flag is set, so the flag never reads true while fields
		// are still null; calling Init again swaps in new objects, and any code still holding the
		// old references keeps using the old ones.
		Set(false);
		m_inited = true;
	}

	// ----------------------------------------------------------------
	// Destroy
	// ----------------------------------------------------------------
	static public void Destroy()
	{
		// Runs in the reverse order from Init: the flag is cleared first, then each field is set
		// back to null, leaving the class as it was before Init.
		m_inited = false;
		Set(true);
	}

	// ----------------------------------------------------------------
	// Set
	// ----------------------------------------------------------------
	static private void Set(boolean remove)
	{
		// Each field is assigned in the same way, null when remove is true and a new instance
		// otherwise, so one method serves both Init and Destroy and the two lists of fields cannot
		// drift apart.
		ENABLE = remove ? null : new L6TwoStateFormat("Off", "On");
		PERCENT = remove ? null : new L6RangeFormat(0, "%", 0.0f, 100.0f, false);
		PAN = remove ? null : new PanFormat();
		SPEED = remove ? null : new L6SimpleFormat(2, "Hz");
		// L6RangeMapFormat receives six numbers here and for the two range-mapped formats further
		// down; their meaning is set by that class, so check its constructor before changing any
		// value.
		STOMP_SPEED = remove ? null : new L6RangeMapFormat(2, "Hz", 10.0f, 1500.0f, 0.10f, 15.001f, false);
		TIME = remove ? null : new L6SimpleFormat(0, "ms");
		
		// An association format is created first and filled on the next line only when remove is
		// false, because calling AddObjectValuePair on the null stored during removal would throw
		// a NullPointerException.
		NOTE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			// NOTE keys run from 0 to 13 with no gaps, one label per key.
			NOTE.AddObjectValuePair(0, "16th Triplet");
			NOTE.AddObjectValuePair(1, "16th");
			NOTE.AddObjectValuePair(2, "8th Triplet");
			NOTE.AddObjectValuePair(3, "16th Dotted");
			NOTE.AddObjectValuePair(4, "8th");
			NOTE.AddObjectValuePair(5, "Quarter Triplet");
			NOTE.AddObjectValuePair(6, "8th Dotted");
			NOTE.AddObjectValuePair(7, "Quarter");
			NOTE.AddObjectValuePair(8, "Half Triplet");
			NOTE.AddObjectValuePair(9, "Quarter Dotted");
			NOTE.AddObjectValuePair(10, "Half");
			NOTE.AddObjectValuePair(11, "Whole Triplet");
			NOTE.AddObjectValuePair(12, "Half Dotted");
			NOTE.AddObjectValuePair(13, "Whole");
		}
			
		HEADS = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			// HEADS is the first table here to call SetFuzzyMode(1) and SetQuantized(true);
			// SYNWAVE, H1M335, H1457, COMP_RATIO and MODWAV make the same two calls, and the other
			// tables make neither.
			HEADS.SetFuzzyMode(1);
			HEADS.SetQuantized(true);
			HEADS.AddObjectValuePair(0, "12--");
			HEADS.AddObjectValuePair(1, "1-3-");
			HEADS.AddObjectValuePair(2, "1--4");
			HEADS.AddObjectValuePair(3, "-23-");
			HEADS.AddObjectValuePair(4, "123-");
			HEADS.AddObjectValuePair(5, "12-4");
			HEADS.AddObjectValuePair(6, "1-34");
			HEADS.AddObjectValuePair(7, "-234");
			HEADS.AddObjectValuePair(8, "1234");
		}
		
		SYNWAVE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			SYNWAVE.SetFuzzyMode(1);
			SYNWAVE.SetQuantized(true);
			SYNWAVE.AddObjectValuePair(0, "WAVE 1");
			SYNWAVE.AddObjectValuePair(1, "WAVE 2");
			SYNWAVE.AddObjectValuePair(2, "WAVE 3");
			SYNWAVE.AddObjectValuePair(3, "WAVE 4");
			SYNWAVE.AddObjectValuePair(4, "WAVE 5");
			SYNWAVE.AddObjectValuePair(5, "WAVE 6");
			SYNWAVE.AddObjectValuePair(6, "WAVE 7");
			SYNWAVE.AddObjectValuePair(7, "WAVE 8");
		}

		H1M335 = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			H1M335.SetFuzzyMode(1);
			H1M335.SetQuantized(true);
			// H1M335 and H1457 both use keys 0 to 8 and share the labels at keys 0, 4 and 8, so
			// only keys 1 to 3 and 5 to 7 differ between the two.
			H1M335.AddObjectValuePair(0, "-1Oct");
			H1M335.AddObjectValuePair(1, "-Maj6");
			H1M335.AddObjectValuePair(2, "-Min6");
			H1M335.AddObjectValuePair(3, "-4th");
			H1M335.AddObjectValuePair(4, "Unison");
			H1M335.AddObjectValuePair(5, "Min3");
			H1M335.AddObjectValuePair(6, "Maj3");
			H1M335.AddObjectValuePair(7, "5th");
			H1M335.AddObjectValuePair(8, "1Oct");
		}
		
		H1457 = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			H1457.SetFuzzyMode(1);
			H1457.SetQuantized(true);
			H1457.AddObjectValuePair(0, "-1Oct");
			H1457.AddObjectValuePair(1, "-5th");
			H1457.AddObjectValuePair(2, "-4th");
			H1457.AddObjectValuePair(3, "-2nd");
			H1457.AddObjectValuePair(4, "Unison");
			H1457.AddObjectValuePair(5, "4th");
			H1457.AddObjectValuePair(6, "5th");
			H1457.AddObjectValuePair(7, "7th");
			H1457.AddObjectValuePair(8, "1Oct");
		}
		
		PHASE = remove ? null : new L6SimpleFormat(0, "\u00B0");
		// COMP_DB, DB, EQ_4BAND_DB and GLOBAL_DIGOUT_GAIN are built with the same arguments, but
		// each is its own instance, so changing one does not change the others.
		COMP_DB = remove ? null : new L6SimpleFormat(0, "dB", true).SetResolution(1.0f);
		DB = remove ? null : new L6SimpleFormat(0, "dB", true).SetResolution(1.0f);
		INT = remove ? null : new L6SimpleFormat(0, "", false);
		
		// These two are the nested subclasses defined at the end of this file; each replaces the
		// L6SimpleFormat parsing and printing with its own rules.
		AUXPCCHAN = remove ? null : new AuxPCChanFormat();
		AUXPCPROG = remove ? null : new AuxPCProgFormat();
		
		COMP_RATIO = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			COMP_RATIO.SetFuzzyMode(1);
			COMP_RATIO.SetQuantized(true);
			COMP_RATIO.AddObjectValuePair(0, "1.0:1");
			COMP_RATIO.AddObjectValuePair(1, "1.3:1");
			COMP_RATIO.AddObjectValuePair(2, "1.6:1");
			COMP_RATIO.AddObjectValuePair(3, "2.0:1");
			COMP_RATIO.AddObjectValuePair(4, "3.2:1");
			COMP_RATIO.AddObjectValuePair(5, "6.0:1");
			COMP_RATIO.AddObjectValuePair(6, "12:1");
			COMP_RATIO.AddObjectValuePair(7, "20:1");
		}
		
		MILLISECONDS = remove ? null : new L6SimpleFormat(0, "ms");
		// The result is typed as L6ParamFormat, so the block below casts back to L6RangeMapFormat
		// to make the extra calls; the cast holds because this same branch has just assigned an
		// L6RangeMapFormat.
		WHAMMY_SHIFT = remove ? null : new L6RangeMapFormat(0, "", (float)(1.0f / 6.0f), 1.1666666f, -24.0f, 24.0f, true);
		if (!remove)
		{
			((L6RangeMapFormat)WHAMMY_SHIFT).EnablePositivePrefix();
			((L6RangeMapFormat)WHAMMY_SHIFT).SetResolution(48.0f);
		}
		
		// EQ_GR_DB and EQ_Q pass a first argument of 1 with resolutions of 2 and 10, while the
		// other EQ formats pass 0 with a resolution of 1.
		EQ_GR_DB = remove ? null : new L6SimpleFormat(1, "dB", true).SetResolution(2.0f);
		EQ_4BAND_DB = remove ? null : new L6SimpleFormat(0, "dB", true).SetResolution(1.0f);
		EQ_Q = remove ? null : new L6SimpleFormat(1, "").SetResolution(10.0f);
		EQ_FREQ = remove ? null : new L6SimpleFormat(0, "Hz").SetResolution(1.0f);
		
		// RMODE keys 0 to 2 are contiguous, so any stored value from 0 through 2 has a label.
		RMODE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{	
			RMODE.AddObjectValuePair(0, "Chain");
			RMODE.AddObjectValuePair(1, "Parallel");
			RMODE.AddObjectValuePair(2, "Series");
		}
		
		BUS = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			// BUS has no key 0; its labels start at key 1.
			BUS.AddObjectValuePair(1, "Main");
			BUS.AddObjectValuePair(2, "Wide");
		}
		
		MODWAV = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			MODWAV.SetFuzzyMode(1);
			MODWAV.SetQuantized(true);
			// MODWAV uses only the even keys 0, 2 and 4, so the odd values 1 and 3 have no entry
			// of their own.
			MODWAV.AddObjectValuePair(0, "Sine");
			MODWAV.AddObjectValuePair(2, "Square");
			MODWAV.AddObjectValuePair(4, "Expo");
		}
		
		SEMITONES = remove ? null : new L6SimpleFormat(0, "semi", true).SetResolution(1.0f);
		CENTS = remove ? null : new L6SimpleFormat(0, "cents", true).SetResolution(1.0f);
		
		PEDAL1_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			PEDAL1_FUNCTION.AddObjectValuePair(0, "Wah");
			PEDAL1_FUNCTION.AddObjectValuePair(1, "Pedal 1");
			PEDAL1_FUNCTION.AddObjectValuePair(2, "Bender");
		}
		
		PEDAL2_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			PEDAL2_FUNCTION.AddObjectValuePair(0, "Volume");
			PEDAL2_FUNCTION.AddObjectValuePair(1, "Pedal 2");
		}

		PEDAL_DESTINATION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			// Keys are added out of numeric order, with each stomp's two destinations placed next
			// to each other, such as 0 then 12 and 1 then 13; after all 17 calls the keys cover 0
			// through 16 with no gaps.
			PEDAL_DESTINATION.AddObjectValuePair(0, "Stomp 1 Mix/Gain/Lvl");
			PEDAL_DESTINATION.AddObjectValuePair(12, "Stomp 1 Time/Spd/Drv");
			PEDAL_DESTINATION.AddObjectValuePair(1, "Stomp 2 Mix/Gain/Lvl");
			PEDAL_DESTINATION.AddObjectValuePair(13, "Stomp 2 Time/Spd/Drv");
			PEDAL_DESTINATION.AddObjectValuePair(2, "Stomp 3 Mix/Gain/Lvl");
			PEDAL_DESTINATION.AddObjectValuePair(14, "Stomp 3 Time/Spd/Drv");
			PEDAL_DESTINATION.AddObjectValuePair(3, "Tremolo 1 Depth");
			PEDAL_DESTINATION.AddObjectValuePair(4, "Tremolo 2 Depth");
			PEDAL_DESTINATION.AddObjectValuePair(5, "Loop Mix");
			PEDAL_DESTINATION.AddObjectValuePair(6, "Pitch Mix");
			PEDAL_DESTINATION.AddObjectValuePair(7, "Post Mod Mix");
			PEDAL_DESTINATION.AddObjectValuePair(10, "Post Mod Speed");
			PEDAL_DESTINATION.AddObjectValuePair(8, "Post Delay Mix");
			PEDAL_DESTINATION.AddObjectValuePair(11, "Post Delay Time");
			PEDAL_DESTINATION.AddObjectValuePair(9, "Reverb Mix");
			PEDAL_DESTINATION.AddObjectValuePair(15, "Amp 1 Drive");
			PEDAL_DESTINATION.AddObjectValuePair(16, "Amp 2 Drive");
		}
		
		// The PERCENT_POS_NEG format is range-mapped like WHAMMY_SHIFT and gets the same positive
		// prefix, but it keeps the default resolution.
		PERCENT_POS_NEG = remove ? null : new L6RangeMapFormat(0, "%", -1.0f, 1.0f, -100.0f, 100.0f, false);
		if (!remove)
		{
			((L6RangeMapFormat)PERCENT_POS_NEG).EnablePositivePrefix();
		}

		PEDAL_RESPONSE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			PEDAL_RESPONSE.AddObjectValuePair(0, "Continuous");
			PEDAL_RESPONSE.AddObjectValuePair(1, "Switch");
		}
		
		FB_MODSW_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			FB_MODSW_FUNCTION.AddObjectValuePair(0, "Mod");
			FB_MODSW_FUNCTION.AddObjectValuePair(1, "Pitch");
			FB_MODSW_FUNCTION.AddObjectValuePair(2, "Tremolo");		
		}

		FB_LOOP_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			FB_LOOP_FUNCTION.AddObjectValuePair(0, "Loop");
			FB_LOOP_FUNCTION.AddObjectValuePair(1, "Boost");
		}

		FB_TREMOLO_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			FB_TREMOLO_FUNCTION.AddObjectValuePair(0, "Tremolo");
			FB_TREMOLO_FUNCTION.AddObjectValuePair(1, "Pitch");
			FB_TREMOLO_FUNCTION.AddObjectValuePair(2, "Mod");
			FB_TREMOLO_FUNCTION.AddObjectValuePair(3, "Boost");
		}
		
		AIR_MODEL = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			AIR_MODEL.AddObjectValuePair(0, "57 On Axis");
			AIR_MODEL.AddObjectValuePair(1, "57 Off Axis");
			AIR_MODEL.AddObjectValuePair(2, "421 On Axis");
			AIR_MODEL.AddObjectValuePair(3, "421 Off Axis");
			AIR_MODEL.AddObjectValuePair(4, "67 On Axis");
			AIR_MODEL.AddObjectValuePair(5, "67 Off Axis");
			AIR_MODEL.AddObjectValuePair(6, "AIR Off");
		}
		
		// The BPM unit string starts with a space, unlike the other unit strings here, so any text
		// placed before it is separated from it by that space.
		BPM = remove ? null : new L6SimpleFormat(1, " BPM").SetResolution(10.0f);
		
		CHANNEL_OUTPUT = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			CHANNEL_OUTPUT.AddObjectValuePair(0, "Normal");
			CHANNEL_OUTPUT.AddObjectValuePair(1, "Speakers");
			CHANNEL_OUTPUT.AddObjectValuePair(2, "Direct");
		}
		
		VOL_PEDAL_TAPER = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			VOL_PEDAL_TAPER.AddObjectValuePair(0, "Log");
			VOL_PEDAL_TAPER.AddObjectValuePair(1, "Dbl-Log");
			VOL_PEDAL_TAPER.AddObjectValuePair(2, "Linear");
		}

		VOL_PEDAL_AMP_MODE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			VOL_PEDAL_AMP_MODE.AddObjectValuePair(0, "Off");
			VOL_PEDAL_AMP_MODE.AddObjectValuePair(1, "On");
			VOL_PEDAL_AMP_MODE.AddObjectValuePair(2, "Reverse");
		}
		
		GLOBAL_AIR_MODE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_AIR_MODE.AddObjectValuePair(0, "Channel");
			GLOBAL_AIR_MODE.AddObjectValuePair(1, "Global");
		}
		
		GLOBAL_CAB_MODE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_CAB_MODE.AddObjectValuePair(0, "2x12");
			GLOBAL_CAB_MODE.AddObjectValuePair(1, "4x12");
		}
		
		GLOBAL_MONO_STEREO = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_MONO_STEREO.AddObjectValuePair(0, "Mono");
			GLOBAL_MONO_STEREO.AddObjectValuePair(1, "Stereo");
		}
		
		// Keys 0 to 11 go through the sample rates in groups of four, one group per bit depth,
		// followed by the two "Match" entries at keys 12 and 13.
		GLOBAL_DIGOUT_FORMAT = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(0, "44.1 kHz / 16 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(1, "48 kHz / 16 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(2, "88.2 kHz / 16 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(3, "96 kHz / 16 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(4, "44.1 kHz / 20 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(5, "48 kHz / 20 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(6, "88.2 kHz / 20 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(7, "96 kHz / 20 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(8, "44.1 kHz / 24 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(9, "48 kHz / 24 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(10, "88.2 kHz / 24 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(11, "96 kHz / 24 bit");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(12, "Match AES/EBU");
			GLOBAL_DIGOUT_FORMAT.AddObjectValuePair(13, "Match S/PDIF");
		}
		
		GLOBAL_DIGOUT_SOURCE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_DIGOUT_SOURCE.AddObjectValuePair(0, "Normal");
			GLOBAL_DIGOUT_SOURCE.AddObjectValuePair(1, "Dry");
			GLOBAL_DIGOUT_SOURCE.AddObjectValuePair(2, "Loop");
		}

		GLOBAL_DIGOUT_JACK = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_DIGOUT_JACK.AddObjectValuePair(0, "AES/EBU");
			GLOBAL_DIGOUT_JACK.AddObjectValuePair(1, "S/PDIF");
		}
		
		// GLOBAL_DIGOUT_GAIN uses the same arguments as the other dB formats and is set up here,
		// between the two tables for digital output jack and digital input source.
		GLOBAL_DIGOUT_GAIN = remove ? null : new L6SimpleFormat(0, "dB", true).SetResolution(1.0f);
		
		// GLOBAL_DIGIN_SOURCE keys 0 to 6 start with "Off", then list left, right and left+right
		// for each of the two inputs.
		GLOBAL_DIGIN_SOURCE = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(0, "Off");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(1, "AES/EBU Left");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(2, "AES/EBU Right");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(3, "AES/EBU Left+Right");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(4, "S/PDIF Left");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(5, "S/PDIF Right");
			GLOBAL_DIGIN_SOURCE.AddObjectValuePair(6, "S/PDIF Left+Right");
		}
		
		GLOBAL_FAVORITE_FUNCTION = remove ? null : new L6AssociationFormat();
		if (!remove)
		{
			GLOBAL_FAVORITE_FUNCTION.AddObjectValuePair(0, "Favorite");
			GLOBAL_FAVORITE_FUNCTION.AddObjectValuePair(1, "Tuner");
			GLOBAL_FAVORITE_FUNCTION.AddObjectValuePair(2, "Boost");
		}
		
		// All four tables are created before any of them is filled, so the single guarded block
		// below can fill all four together.
		VARIAX_FAMILY = remove ? null : new L6AssociationFormat();
		VARIAX_0_MODEL = remove ? null : new L6AssociationFormat();
		VARIAX_1_MODEL = remove ? null : new L6AssociationFormat();
		VARIAX_2_MODEL = remove ? null : new L6AssociationFormat();
		
		if (!remove)
		{
			// The family table adds key 127 first and then keys 0 to 2, so its keys are not
			// contiguous.
			VARIAX_FAMILY.AddObjectValuePair(127, "(No Variax)");
			VARIAX_FAMILY.AddObjectValuePair(0, "Variax 300/500/700");
			VARIAX_FAMILY.AddObjectValuePair(1, "Variax Acoustic");
			VARIAX_FAMILY.AddObjectValuePair(2, "Variax Bass");
			
			VARIAX_0_MODEL.AddObjectValuePair(0, "(Don't Control)");
			VARIAX_0_MODEL.AddObjectValuePair(1, "Custom 1 - 5");
			VARIAX_0_MODEL.AddObjectValuePair(2, "Custom 1 - 4");
			VARIAX_0_MODEL.AddObjectValuePair(3, "Custom 1 - 3");
			VARIAX_0_MODEL.AddObjectValuePair(4, "Custom 1 - 2");
			VARIAX_0_MODEL.AddObjectValuePair(5, "Custom 1 - 1");
			VARIAX_0_MODEL.AddObjectValuePair(6, "F-T-Model - 5");
			VARIAX_0_MODEL.AddObjectValuePair(7, "F-T-Model - 4");
			VARIAX_0_MODEL.AddObjectValuePair(8, "F-T-Model - 3");
			VARIAX_0_MODEL.AddObjectValuePair(9, "F-T-Model - 2");
			VARIAX_0_MODEL.AddObjectValuePair(10, "F-T-Model - 1");
			VARIAX_0_MODEL.AddObjectValuePair(11, "F-Spank - 5");
			VARIAX_0_MODEL.AddObjectValuePair(12, "F-Spank - 4");
			VARIAX_0_MODEL.AddObjectValuePair(13, "F-Spank - 3");
			VARIAX_0_MODEL.AddObjectValuePair(14, "F-Spank - 2");
			VARIAX_0_MODEL.AddObjectValuePair(15, "F-Spank - 1");
			VARIAX_0_MODEL.AddObjectValuePair(16, "F-Lester - 5");
			VARIAX_0_MODEL.AddObjectValuePair(17, "F-Lester - 4");
			VARIAX_0_MODEL.AddObjectValuePair(18, "F-Lester - 3");
			VARIAX_0_MODEL.AddObjectValuePair(19, "F-Lester - 2");
			VARIAX_0_MODEL.AddObjectValuePair(20, "F-Lester - 1");
			VARIAX_0_MODEL.AddObjectValuePair(21, "F-Special - 5");
			VARIAX_0_MODEL.AddObjectValuePair(22, "F-Special - 4");
			VARIAX_0_MODEL.AddObjectValuePair(23, "F-Special - 3");
			VARIAX_0_MODEL.AddObjectValuePair(24, "F-Special - 2");
			VARIAX_0_MODEL.AddObjectValuePair(25, "F-Special - 1");
			VARIAX_0_MODEL.AddObjectValuePair(26, "F-R-Billy - 5");
			VARIAX_0_MODEL.AddObjectValuePair(27, "F-R-Billy - 4");
			VARIAX_0_MODEL.AddObjectValuePair(28, "F-R-Billy - 3");
			VARIAX_0_MODEL.AddObjectValuePair(29, "F-R-Billy - 2");
			VARIAX_0_MODEL.AddObjectValuePair(30, "F-R-Billy - 1");
			VARIAX_0_MODEL.AddObjectValuePair(31, "F-Chime - 5");
			VARIAX_0_MODEL.AddObjectValuePair(32, "F-Chime - 4");
			VARIAX_0_MODEL.AddObjectValuePair(33, "F-Chime - 3");
			VARIAX_0_MODEL.AddObjectValuePair(34, "F-Chime - 2");
			VARIAX_0_MODEL.AddObjectValuePair(35, "F-Chime - 1");
			VARIAX_0_MODEL.AddObjectValuePair(36, "F-Semi - 5");
			VARIAX_0_MODEL.AddObjectValuePair(37, "F-Semi - 4");
			VARIAX_0_MODEL.AddObjectValuePair(38, "F-Semi - 3");
			VARIAX_0_MODEL.AddObjectValuePair(39, "F-Semi - 2");
			VARIAX_0_MODEL.AddObjectValuePair(40, "F-Semi - 1");
			VARIAX_0_MODEL.AddObjectValuePair(41, "F-Jazzbox - 5");
			VARIAX_0_MODEL.AddObjectValuePair(42, "F-Jazzbox - 4");
			VARIAX_0_MODEL.AddObjectValuePair(43, "F-Jazzbox - 3");
			VARIAX_0_MODEL.AddObjectValuePair(44, "F-Jazzbox - 2");
			VARIAX_0_MODEL.AddObjectValuePair(45, "F-Jazzbox - 1");
			VARIAX_0_MODEL.AddObjectValuePair(46, "F-Acoustic - 5");
			VARIAX_0_MODEL.AddObjectValuePair(47, "F-Acoustic - 4");
			VARIAX_0_MODEL.AddObjectValuePair(48, "F-Acoustic - 3");
			VARIAX_0_MODEL.AddObjectValuePair(49, "F-Acoustic - 2");
			VARIAX_0_MODEL.AddObjectValuePair(50, "F-Acoustic - 1");
			VARIAX_0_MODEL.AddObjectValuePair(51, "F-Reso - 5");
			VARIAX_0_MODEL.AddObjectValuePair(52, "F-Reso - 4");
			VARIAX_0_MODEL.AddObjectValuePair(53, "F-Reso - 3");
			VARIAX_0_MODEL.AddObjectValuePair(54, "F-Reso - 2");
			VARIAX_0_MODEL.AddObjectValuePair(55, "F-Reso - 1");
			// This model table skips keys 56 to 60 here and adds them at the end of the block, so
			// the keys run from 0 to 110 without gaps only once every call has run.
			VARIAX_0_MODEL.AddObjectValuePair(61, "U-T-Model - 5");
			VARIAX_0_MODEL.AddObjectValuePair(62, "U-T-Model - 4");
			VARIAX_0_MODEL.AddObjectValuePair(63, "U-T-Model - 3");
			VARIAX_0_MODEL.AddObjectValuePair(64, "U-T-Model - 2");
			VARIAX_0_MODEL.AddObjectValuePair(65, "U-T-Model - 1");
			VARIAX_0_MODEL.AddObjectValuePair(66, "U-Spank - 5");
			VARIAX_0_MODEL.AddObjectValuePair(67, "U-Spank - 4");
			VARIAX_0_MODEL.AddObjectValuePair(68, "U-Spank - 3");
			VARIAX_0_MODEL.AddObjectValuePair(69, "U-Spank - 2");
			VARIAX_0_MODEL.AddObjectValuePair(70, "U-Spank - 1");
			VARIAX_0_MODEL.AddObjectValuePair(71, "U-Lester - 5");
			VARIAX_0_MODEL.AddObjectValuePair(72, "U-Lester - 4");
			VARIAX_0_MODEL.AddObjectValuePair(73, "U-Lester - 3");
			VARIAX_0_MODEL.AddObjectValuePair(74, "U-Lester - 2");
			VARIAX_0_MODEL.AddObjectValuePair(75, "U-Lester - 1");
			VARIAX_0_MODEL.AddObjectValuePair(76, "U-Special - 5");
			VARIAX_0_MODEL.AddObjectValuePair(77, "U-Special - 4");
			VARIAX_0_MODEL.AddObjectValuePair(78, "U-Special - 3");
			VARIAX_0_MODEL.AddObjectValuePair(79, "U-Special - 2");
			VARIAX_0_MODEL.AddObjectValuePair(80, "U-Special - 1");
			VARIAX_0_MODEL.AddObjectValuePair(81, "U-R-Billy - 5");
			VARIAX_0_MODEL.AddObjectValuePair(82, "U-R-Billy - 4");
			VARIAX_0_MODEL.AddObjectValuePair(83, "U-R-Billy - 3");
			VARIAX_0_MODEL.AddObjectValuePair(84, "U-R-Billy - 2");
			VARIAX_0_MODEL.AddObjectValuePair(85, "U-R-Billy - 1");
			VARIAX_0_MODEL.AddObjectValuePair(86, "U-Chime - 5");
			VARIAX_0_MODEL.AddObjectValuePair(87, "U-Chime - 4");
			VARIAX_0_MODEL.AddObjectValuePair(88, "U-Chime - 3");
			VARIAX_0_MODEL.AddObjectValuePair(89, "U-Chime - 2");
			VARIAX_0_MODEL.AddObjectValuePair(90, "U-Chime - 1");
			VARIAX_0_MODEL.AddObjectValuePair(91, "U-Semi - 5");
			VARIAX_0_MODEL.AddObjectValuePair(92, "U-Semi - 4");
			VARIAX_0_MODEL.AddObjectValuePair(93, "U-Semi - 3");
			VARIAX_0_MODEL.AddObjectValuePair(94, "U-Semi - 2");
			VARIAX_0_MODEL.AddObjectValuePair(95, "U-Semi - 1");
			VARIAX_0_MODEL.AddObjectValuePair(96, "U-Jazzbox - 5");
			VARIAX_0_MODEL.AddObjectValuePair(97, "U-Jazzbox - 4");
			VARIAX_0_MODEL.AddObjectValuePair(98, "U-Jazzbox - 3");
			VARIAX_0_MODEL.AddObjectValuePair(99, "U-Jazzbox - 2");
			VARIAX_0_MODEL.AddObjectValuePair(100, "U-Jazzbox - 1");
			VARIAX_0_MODEL.AddObjectValuePair(101, "U-Acoustic - 5");
			VARIAX_0_MODEL.AddObjectValuePair(102, "U-Acoustic - 4");
			VARIAX_0_MODEL.AddObjectValuePair(103, "U-Acoustic - 3");
			VARIAX_0_MODEL.AddObjectValuePair(104, "U-Acoustic - 2");
			VARIAX_0_MODEL.AddObjectValuePair(105, "U-Acoustic - 1");
			VARIAX_0_MODEL.AddObjectValuePair(106, "U-Reso - 5");
			VARIAX_0_MODEL.AddObjectValuePair(107, "U-Reso - 4");
			VARIAX_0_MODEL.AddObjectValuePair(108, "U-Reso - 3");
			VARIAX_0_MODEL.AddObjectValuePair(109, "U-Reso - 2");
			VARIAX_0_MODEL.AddObjectValuePair(110, "U-Reso - 1");
			// These last five keys fill the gap between 55 and 61 that was left above.
			VARIAX_0_MODEL.AddObjectValuePair(56, "Custom 2 - 5");
			VARIAX_0_MODEL.AddObjectValuePair(57, "Custom 2 - 4");
			VARIAX_0_MODEL.AddObjectValuePair(58, "Custom 2 - 3");
			VARIAX_0_MODEL.AddObjectValuePair(59, "Custom 2 - 2");
			VARIAX_0_MODEL.AddObjectValuePair(60, "Custom 2 - 1");
			
			// The second model table uses keys 0 to 32 in order, with key 0 for no control.
			VARIAX_1_MODEL.AddObjectValuePair(0, "(Don't Control)");
			VARIAX_1_MODEL.AddObjectValuePair(1, "F-Parlor");
			VARIAX_1_MODEL.AddObjectValuePair(2, "F-Triple O");
			VARIAX_1_MODEL.AddObjectValuePair(3, "F-Dread");
			VARIAX_1_MODEL.AddObjectValuePair(4, "F-Jumbo");
			VARIAX_1_MODEL.AddObjectValuePair(5, "F-C & W");
			VARIAX_1_MODEL.AddObjectValuePair(6, "F-Gypsy");
			VARIAX_1_MODEL.AddObjectValuePair(7, "F-Jazz");
			VARIAX_1_MODEL.AddObjectValuePair(8, "F-Nylon");
			VARIAX_1_MODEL.AddObjectValuePair(9, "F-Folk 12");
			VARIAX_1_MODEL.AddObjectValuePair(10, "F-Blues 12");
			VARIAX_1_MODEL.AddObjectValuePair(11, "F-Rnd Neck");
			VARIAX_1_MODEL.AddObjectValuePair(12, "F-Sqr Neck");
			VARIAX_1_MODEL.AddObjectValuePair(13, "F-Banjo");
			VARIAX_1_MODEL.AddObjectValuePair(14, "F-Mandola");
			VARIAX_1_MODEL.AddObjectValuePair(15, "F-Shamisen");
			VARIAX_1_MODEL.AddObjectValuePair(16, "F-Sitar");
			VARIAX_1_MODEL.AddObjectValuePair(17, "U-Parlor");
			VARIAX_1_MODEL.AddObjectValuePair(18, "U-Triple O");
			VARIAX_1_MODEL.AddObjectValuePair(19, "U-Dread");
			VARIAX_1_MODEL.AddObjectValuePair(20, "U-Jumbo");
			VARIAX_1_MODEL.AddObjectValuePair(21, "U-C & W");
			VARIAX_1_MODEL.AddObjectValuePair(22, "U-Gypsy");
			VARIAX_1_MODEL.AddObjectValuePair(23, "U-Jazz");
			VARIAX_1_MODEL.AddObjectValuePair(24, "U-Nylon");
			VARIAX_1_MODEL.AddObjectValuePair(25, "U-Folk 12");
			VARIAX_1_MODEL.AddObjectValuePair(26, "U-Blues 12");
			VARIAX_1_MODEL.AddObjectValuePair(27, "U-Rnd Neck");
			VARIAX_1_MODEL.AddObjectValuePair(28, "U-Sqr Neck");
			VARIAX_1_MODEL.AddObjectValuePair(29, "U-Banjo");
			VARIAX_1_MODEL.AddObjectValuePair(30, "U-Mandola");
			VARIAX_1_MODEL.AddObjectValuePair(31, "U-Shamisen");
			VARIAX_1_MODEL.AddObjectValuePair(32, "U-Sitar");
			
			// The third model table uses keys 0 to 48 in order, with key 0 for no control; the
			// labels after it alternate between two variants of each name.
			VARIAX_2_MODEL.AddObjectValuePair(0, "(Don't Control)");
			VARIAX_2_MODEL.AddObjectValuePair(1, "U-VinJ-Green");
			VARIAX_2_MODEL.AddObjectValuePair(2, "U-VinJ-Red");
			VARIAX_2_MODEL.AddObjectValuePair(3, "U-ModJ-Green");
			VARIAX_2_MODEL.AddObjectValuePair(4, "U-ModJ-Red");
			VARIAX_2_MODEL.AddObjectValuePair(5, "U-PreBass-Green");
			VARIAX_2_MODEL.AddObjectValuePair(6, "U-PreBass-Red");
			VARIAX_2_MODEL.AddObjectValuePair(7, "U-Manta-Green");
			VARIAX_2_MODEL.AddObjectValuePair(8, "U-Manta-Red");
			VARIAX_2_MODEL.AddObjectValuePair(9, "U-Clang-Green");
			VARIAX_2_MODEL.AddObjectValuePair(10, "U-Clang-Red");
			VARIAX_2_MODEL.AddObjectValuePair(11, "U-Hollow-Green");
			VARIAX_2_MODEL.AddObjectValuePair(12, "U-Hollow-Red");
			VARIAX_2_MODEL.AddObjectValuePair(13, "U-Thump-Green");
			VARIAX_2_MODEL.AddObjectValuePair(14, "U-Thump-Red");
			VARIAX_2_MODEL.AddObjectValuePair(15, "U-Modern-Green");
			VARIAX_2_MODEL.AddObjectValuePair(16, "U-Modern-Red");
			VARIAX_2_MODEL.AddObjectValuePair(17, "U-Alchemy-Green");
			VARIAX_2_MODEL.AddObjectValuePair(18, "U-Alchemy-Ref");
			VARIAX_2_MODEL.AddObjectValuePair(19, "U-8 & 12-Green");
			VARIAX_2_MODEL.AddObjectValuePair(20, "U-8 & 12-Red");
			VARIAX_2_MODEL.AddObjectValuePair(21, "U-Acoustic-Green");
			VARIAX_2_MODEL.AddObjectValuePair(22, "U-Acoustic-Red");
			VARIAX_2_MODEL.AddObjectValuePair(23, "U-Synth-Green");
			VARIAX_2_MODEL.AddObjectValuePair(24, "U-Synth-Red");
			VARIAX_2_MODEL.AddObjectValuePair(25, "F-VinJ-Green");
			VARIAX_2_MODEL.AddObjectValuePair(26, "F-VinJ-Red");
			VARIAX_2_MODEL.AddObjectValuePair(27, "F-ModJ-Green");
			VARIAX_2_MODEL.AddObjectValuePair(28, "F-ModJ-Red");
			VARIAX_2_MODEL.AddObjectValuePair(29, "F-PreBass-Green");
			VARIAX_2_MODEL.AddObjectValuePair(30, "F-PreBass-Red");
			VARIAX_2_MODEL.AddObjectValuePair(31, "F-Manta-Green");
			VARIAX_2_MODEL.AddObjectValuePair(32, "F-Manta-Red");
			VARIAX_2_MODEL.AddObjectValuePair(33, "F-Clang-Green");
			VARIAX_2_MODEL.AddObjectValuePair(34, "F-Clang-Red");
			VARIAX_2_MODEL.AddObjectValuePair(35, "F-Hollow-Green");
			VARIAX_2_MODEL.AddObjectValuePair(36, "F-Hollow-Red");
			VARIAX_2_MODEL.AddObjectValuePair(37, "F-Thump-Green");
			VARIAX_2_MODEL.AddObjectValuePair(38, "F-Thump-Red");
			VARIAX_2_MODEL.AddObjectValuePair(39, "F-Modern-Green");
			VARIAX_2_MODEL.AddObjectValuePair(40, "F-Modern-Red");
			VARIAX_2_MODEL.AddObjectValuePair(41, "F-Alchemy-Green");
			VARIAX_2_MODEL.AddObjectValuePair(42, "F-Alchemy-Ref");
			VARIAX_2_MODEL.AddObjectValuePair(43, "F-8 & 12-Green");
			VARIAX_2_MODEL.AddObjectValuePair(44, "F-8 & 12-Red");
			VARIAX_2_MODEL.AddObjectValuePair(45, "F-Acoustic-Green");
			VARIAX_2_MODEL.AddObjectValuePair(46, "F-Acoustic-Red");
			VARIAX_2_MODEL.AddObjectValuePair(47, "F-Synth-Green");
			VARIAX_2_MODEL.AddObjectValuePair(48, "F-Synth-Red");
		}
		
	}
	
	static private void AddCCValuePair(L6AssociationFormat format, int value, Object valueobject)
	{
		format.AddObjectValuePair((((float)value - 0.5f) / 127.0f), valueobject);
	}
	
	/**
	 * Shows a stored integer from 0 to 127 as text, with 0 written as "Off", and parses text back
	 * into that same range.
	 */
	static public class AuxPCProgFormat extends L6SimpleFormat
	{
		/**
		 * Calls the L6SimpleFormat constructor with the same arguments that INT uses, so any
		 * behaviour it does not override matches a plain integer format.
		 */
		public AuxPCProgFormat() { super(0, "", false); }
		
		@Override
		public boolean FromString(String string, L6ValueUnionRef value, L6ParamDefinition paramDefinition)
		{
			// A null string fails the parse before any string method is called, so a
			// NullPointerException cannot occur here.
			if (string == null)
				return false;
			
			try
			{
				// Only the check for "off" uses the lowercased copy, so "OFF" and "Off" are
				// accepted too; the number itself is parsed from the original string.
				String lower = string.toLowerCase();
				int val;
				
				if (lower.equals("off")) val = 0;
				else
				{
					// A string that is not an integer, such as "12a" or an empty string, throws a
					// NumberFormatException, and the catch below turns that into a return of
					// false.
					val = Integer.parseInt(string);
				}
				
				// Values out of range are clamped rather than rejected: "200" stores 127, and "-5"
				// stores 0, which is then printed back as "Off".
				if (val < 0) val = 0;
				if (val > 127) val = 127;
				
				// The value is stored only after parsing and clamping both succeed, so a failed
				// parse leaves it as it was.
				value.SetInt(val);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		
		@Override
		public String ToString(L6ValueUnionRef value, L6ParamDefinition paramDefinition, int valueMode)
		{
			StringBuffer buffer = new StringBuffer(6);
			// The stored value is read as an int whatever type it holds, and the result is built
			// from that int.
			int versionValue = value.GetAsInt();
			
			// Zero is the only value that prints as text; every other value prints as its plain
			// decimal number with no unit.
			if (versionValue == 0)
				return "Off";
			else buffer.append(versionValue);
			return buffer.toString();
		}
	}
	
	/**
	 * Shows a stored value from 0 to 15 as a number from 1 to 16, and parses text back the other
	 * way.
	 */
	static public class AuxPCChanFormat extends L6SimpleFormat
	{
		public AuxPCChanFormat() { super(0, "", false); }
		
		@Override
		public boolean FromString(String string, L6ValueUnionRef value, L6ParamDefinition paramDefinition)
		{
			if (string == null)
				return false;
			
			try
			{
				// Only plain integers are accepted; unlike the program format there is no "off"
				// word, so "off" fails and returns false.
				int val = Integer.parseInt(string);
				// Clamping is done in the 1 to 16 range that the user sees, before the offset is
				// removed: "0" becomes 1, and "20" becomes 16.
				if (val < 1) val = 1;
				if (val > 16) val = 16;
				// The stored value is one less than the displayed one, so "16" is stored as 15 and
				// "1" as 0.
				value.SetInt(val-1);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		
		@Override
		public String ToString(L6ValueUnionRef value, L6ParamDefinition paramDefinition, int valueMode)
		{
			StringBuffer buffer = new StringBuffer(6);
			int versionValue = value.GetAsInt();
			// Adds back the 1 taken off in FromString, so a stored 15 prints as "16"; no clamping
			// happens on this side, so a stored 20 would print as "21".
			buffer.append(versionValue + 1);
			return buffer.toString();
		}
	}
	
	/**
	 * Converts a stored pan value between -1 and 1 to text such as "35L", "C" or "25R", and back;
	 * the percentage is written before the side letter.
	 */
	static public class PanFormat extends L6ParamFormat
	{
		@Override
		public boolean FromString(String string, L6ValueUnionRef value, L6ParamDefinition paramDefinition)
		{
			// A null string fails at once, before toLowerCase could throw.
			if (string == null)
				return false;
			
			try
			{
				String lower = string.toLowerCase();
				float floatValue = 0.0f;
				
				// Only the exact strings "0" and "c", in either case, mean center; strings such as
				// "0l" go through the branches below instead.
				if (lower.equals("0") || lower.equals("c"))
				{
					floatValue = 0;
				}
				else if (lower.endsWith("r"))
				{
					// Removes the trailing side letter and parses the rest as a float, so "35r"
					// gives 35 and then 0.35; a bare "r" leaves an empty string, which throws and
					// makes the method return false.
					String numberString = lower.substring(0, lower.length()-1);
					floatValue = Float.parseFloat(numberString);
					floatValue /= 100.0f;
				}
				else if (lower.endsWith("l"))
				{
					// Parses the part before the letter in the same way as the right branch, then
					// negates it, so "35l" gives -35 and then -0.35.
					String numberString = lower.substring(0, lower.length()-1);
					floatValue = Float.parseFloat(numberString);
					floatValue = -floatValue;
					floatValue /= 100.0f;
				}
				else
					return false;
				
				// the value is already scaled to -1..1
				if (floatValue < -1.0f) floatValue = -1.0f;
				if (floatValue > 1.0f) floatValue = 1.0f;
				
				// After the clamp, an input such as "150r" is stored as 1.0, which prints back as
				// "100R".
				value.SetFloat(floatValue);
				return true;
			}
			catch (NumberFormatException e)
			{
				// Any text with no side letter already returned false above; this catch handles
				// text that has a letter but cannot be parsed as a number, such as "abr".
				return false;
			}
		}
		
		@Override
		public String ToString(L6ValueUnionRef value, L6ParamDefinition paramDefinition, int valueMode)
		{
			StringBuffer buffer = new StringBuffer(6);
			// Reads the stored value as a float; each branch below turns it into a whole
			// percentage with the side letter after it.
			float floatValue = value.GetAsFloat();
			
			// Negative values go left: -0.257 times 100 is 25.7, which the int cast truncates to
			// 25, giving "25L".
			if (floatValue < 0.0f)
			{
				buffer.append((int)(-floatValue * 100.0f));
				buffer.append('L');
			}
			else if (floatValue == 0.0f)
			{
				// Only an exact zero prints "C"; negative zero also lands here, because -0.0f <
				// 0.0f is false and -0.0f == 0.0f is true.
				buffer.append('C');
			}
			else
			{
				// The cast to int truncates toward zero, so 0.257 prints as "25R", and a value
				// between 0 and 0.01, such as 0.004, prints as "0R" rather than "C".
				buffer.append((int)(floatValue * 100.0f));
				buffer.append('R');
			}
			return buffer.toString();
		}
	}
		
}
