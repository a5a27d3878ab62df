/*
 * Builds and tears down a fixed catalogue of parameter definitions, each held in a public static
 * field that other code reads directly. Init first brings up L6VettaParamFormats, then calls
 * Set(false), which builds a new L6ParamDefinition for each field. Each definition gets two names,
 * the shared NEEDS_DESC value, two numbers and an optional format object. Destroy runs the same
 * steps in reverse: Set(true) sets each field back to null, then the formats are destroyed.
 * Nothing here synchronizes these assignments, so callers must order Init, the reads and Destroy
 * themselves, and a read before Init or after Destroy gets null.
 */
package modules.vetta.device;

import cmn.l6java.patch.L6ParamDefinition;

/**
 * L6 parameter definitions for Vetta II.
 */
public class L6VettaParamDefs
{
	/**
	 * Every constructor call in Set passes this constant as its third argument, so every
	 * definition receives null there. Because it is a single constant, changing it here changes
	 * that argument for all definitions at once.
	 */
	private static final String NEEDS_DESC = null;
	
	/**
	 * Set to true only after Set(false) has assigned every field, and set back to false before
	 * Set(true) clears them. It therefore reads true only while the definitions are in place.
	 */
	private static boolean m_inited = false;
	
	// AMP PARAMS
	public static L6ParamDefinition AMP1_ENABLE = null;
	/**
	 * These fields stay null from class load until Init runs. They are public and not final, so
	 * any code can reassign them, and a later Init or Destroy overwrites whatever was put there.
	 * Holders of an earlier reference keep the old object after a second Init, because Set builds
	 * new instances rather than updating the existing ones.
	 */
	public static L6ParamDefinition AMP1_MODEL = null;
	public static L6ParamDefinition AMP1_DRIVE = null;
	public static L6ParamDefinition AMP1_BASS = null;
	public static L6ParamDefinition AMP1_MID = null;
	public static L6ParamDefinition AMP1_TREBLE = null;
	public static L6ParamDefinition AMP1_PRESENCE = null;
	public static L6ParamDefinition AMP1_VOLUME = null;
	public static L6ParamDefinition AMP1_MIX_PAN = null;
	public static L6ParamDefinition AMP1_ONLY_PAN = null;
	public static L6ParamDefinition AMP2_ENABLE = null;
	public static L6ParamDefinition AMP2_MODEL = null;
	public static L6ParamDefinition AMP2_DRIVE = null;
	public static L6ParamDefinition AMP2_BASS = null;
	public static L6ParamDefinition AMP2_MID = null;
	public static L6ParamDefinition AMP2_TREBLE = null;
	public static L6ParamDefinition AMP2_PRESENCE = null;
	public static L6ParamDefinition AMP2_VOLUME = null;
	public static L6ParamDefinition AMP2_MIX_PAN = null;
	public static L6ParamDefinition AMP2_ONLY_PAN = null;

	// CAB PARAMS
	public static L6ParamDefinition CAB1_MODEL = null;
	/**
	 * CAB1_MODEL and CAB2_MODEL are declared here but assigned in Set next to the amp definitions.
	 * Declaration order has no effect, because Set assigns each field independently and no
	 * definition refers to another.
	 */
	public static L6ParamDefinition CAB2_MODEL = null;
	public static L6ParamDefinition MIC_MODEL = null;
	
	// STOMP PARAMS
	public static L6ParamDefinition STOMP1_MODEL = null;
	/**
	 * The stomp slots repeat the same three kinds of definition once per slot. Model and position
	 * pass 0, 0 with a null format, while enable passes 0, 1 with the ENABLE format.
	 */
	public static L6ParamDefinition STOMP2_MODEL = null;
	public static L6ParamDefinition STOMP3_MODEL = null;
	public static L6ParamDefinition STOMP1_POSITION = null;
	public static L6ParamDefinition STOMP2_POSITION = null;
	public static L6ParamDefinition STOMP3_POSITION = null;
	public static L6ParamDefinition STOMP1_ENABLE = null;
	public static L6ParamDefinition STOMP2_ENABLE = null;
	public static L6ParamDefinition STOMP3_ENABLE = null;
	
	// TREMOLO PARAMS
	public static L6ParamDefinition TREM_ENABLE = null;
	/**
	 * The tremolo block pairs shared settings (enable, sync, phase) with two parallel sets of
	 * model, speed, lock, note and depth. The second set has the same numbers and formats as the
	 * first.
	 */
	public static L6ParamDefinition TREM_SYNC = null;
	public static L6ParamDefinition TREM_PHASE = null;
	public static L6ParamDefinition TREM1_MODEL = null;
	public static L6ParamDefinition TREM1_SPEED = null;
	public static L6ParamDefinition TREM1_LOCK = null;
	public static L6ParamDefinition TREM1_NOTE = null;
	public static L6ParamDefinition TREM1_DEPTH = null;
	public static L6ParamDefinition TREM2_MODEL = null;
	public static L6ParamDefinition TREM2_SPEED = null;
	public static L6ParamDefinition TREM2_LOCK = null;
	public static L6ParamDefinition TREM2_NOTE = null;
	public static L6ParamDefinition TREM2_DEPTH = null;
	
	// NOISE GATE PARAMS
	public static L6ParamDefinition GATE_ENABLE = null;
	/**
	 * The gate threshold and release use the same format objects as the compressor thresholds and
	 * releases. Their numeric bounds differ from the compressor ones, though, as shown in Set.
	 */
	public static L6ParamDefinition GATE_THRESH = null;
	public static L6ParamDefinition GATE_RELEASE = null;
	
	// COMPRESSOR PARAMS
	public static L6ParamDefinition COMP_ENABLE = null;
	/**
	 * COMP_ENABLE is a single switch, while each of the two compressor sets has its own five
	 * definitions. The two sets have identical bounds and formats.
	 */
	public static L6ParamDefinition COMP1_THRESH = null;
	public static L6ParamDefinition COMP1_RATIO = null;
	public static L6ParamDefinition COMP1_ATTACK = null;
	public static L6ParamDefinition COMP1_RELEASE = null;
	public static L6ParamDefinition COMP1_GAIN = null;
	public static L6ParamDefinition COMP2_THRESH = null;
	public static L6ParamDefinition COMP2_RATIO = null;
	public static L6ParamDefinition COMP2_ATTACK = null;
	public static L6ParamDefinition COMP2_RELEASE = null;
	public static L6ParamDefinition COMP2_GAIN = null;
	
	// EQ PARAMS
	public static L6ParamDefinition EQ_ENABLE = null;
	/**
	 * The EQ has one enable and one model definition, plus two bands of settings per EQ. One band
	 * is graphic (four gains) and the other is four-band (low, high and two mid sections, each
	 * with frequency, Q and gain). All of them exist side by side, whatever the model value.
	 */
	public static L6ParamDefinition EQ_MODEL = null;
	public static L6ParamDefinition EQ1_GRAPHIC_LOW = null;
	public static L6ParamDefinition EQ1_GRAPHIC_LOWMID = null;
	public static L6ParamDefinition EQ1_GRAPHIC_HIGHMID = null;
	public static L6ParamDefinition EQ1_GRAPHIC_HIGH = null;
	public static L6ParamDefinition EQ1_4BAND_LOW = null;
	public static L6ParamDefinition EQ1_4BAND_LOWMID_FREQ = null;
	public static L6ParamDefinition EQ1_4BAND_LOWMID_Q = null;
	public static L6ParamDefinition EQ1_4BAND_LOWMID_GAIN = null;
	public static L6ParamDefinition EQ1_4BAND_HIGHMID_FREQ = null;
	public static L6ParamDefinition EQ1_4BAND_HIGHMID_Q = null;
	public static L6ParamDefinition EQ1_4BAND_HIGHMID_GAIN = null;
	public static L6ParamDefinition EQ1_4BAND_HIGH = null;
	public static L6ParamDefinition EQ2_GRAPHIC_LOW = null;
	public static L6ParamDefinition EQ2_GRAPHIC_LOWMID = null;
	public static L6ParamDefinition EQ2_GRAPHIC_HIGHMID = null;
	public static L6ParamDefinition EQ2_GRAPHIC_HIGH = null;
	public static L6ParamDefinition EQ2_4BAND_LOW = null;
	public static L6ParamDefinition EQ2_4BAND_LOWMID_FREQ = null;
	public static L6ParamDefinition EQ2_4BAND_LOWMID_Q = null;
	public static L6ParamDefinition EQ2_4BAND_LOWMID_GAIN = null;
	public static L6ParamDefinition EQ2_4BAND_HIGHMID_FREQ = null;
	public static L6ParamDefinition EQ2_4BAND_HIGHMID_Q = null;
	public static L6ParamDefinition EQ2_4BAND_HIGHMID_GAIN = null;
	public static L6ParamDefinition EQ2_4BAND_HIGH = null;
	
	// DOUBLETRACKER PARAMS
	public static L6ParamDefinition DBLTRKR_ENABLE = null;
	/**
	 * The three doubletracker settings all use 0.0f to 1.0f with the PERCENT format.
	 */
	public static L6ParamDefinition DBLTRKR_TIMING = null;
	public static L6ParamDefinition DBLTRKR_DYNAMICS = null;
	public static L6ParamDefinition DBLTRKR_PITCH = null;
	
	// MODULATION PARAMS
	public static L6ParamDefinition MOD_ENABLE = null;
	/**
	 * Modulation, pitch, delay, reverb and loop each carry the same routing trio of RMODE, BUS and
	 * POSITION. In every one of these blocks the trio uses the same numbers and formats.
	 */
	public static L6ParamDefinition MOD_MODEL = null;
	public static L6ParamDefinition MOD_IN1 = null;
	public static L6ParamDefinition MOD_IN2 = null;
	public static L6ParamDefinition MOD_PAN = null;
	public static L6ParamDefinition MOD_RMODE = null;
	public static L6ParamDefinition MOD_BUS = null;
	public static L6ParamDefinition MOD_POSITION = null;
	public static L6ParamDefinition MOD_SPEED = null;
	public static L6ParamDefinition MOD_LOCK = null;
	public static L6ParamDefinition MOD_NOTE = null;
	
	// PITCH SHIFT PARAMS
	public static L6ParamDefinition PITCH_ENABLE = null;
	/**
	 * Pitch has two voices, each with its own pan, coarse and fine definition, plus a single mix
	 * definition.
	 */
	public static L6ParamDefinition PITCH_IN1 = null;
	public static L6ParamDefinition PITCH_IN2 = null;
	public static L6ParamDefinition PITCH_VOICE1_PAN = null;
	public static L6ParamDefinition PITCH_VOICE1_COARSE = null;
	public static L6ParamDefinition PITCH_VOICE1_FINE = null;
	public static L6ParamDefinition PITCH_VOICE2_PAN = null;
	public static L6ParamDefinition PITCH_VOICE2_COARSE = null;
	public static L6ParamDefinition PITCH_VOICE2_FINE = null;
	public static L6ParamDefinition PITCH_RMODE = null;
	public static L6ParamDefinition PITCH_BUS = null;
	public static L6ParamDefinition PITCH_POSITION = null;
	public static L6ParamDefinition PITCH_MIX = null;
	
	// DELAY PARAMS
	public static L6ParamDefinition DELAY_ENABLE = null;
	/**
	 * DELAY_TIME here has its own definition, separate from the shared TIME field in the common
	 * block, even though both use the bounds 20 and 2000.
	 */
	public static L6ParamDefinition DELAY_MODEL = null;
	public static L6ParamDefinition DELAY_IN1 = null;
	public static L6ParamDefinition DELAY_IN2 = null;
	public static L6ParamDefinition DELAY_PAN = null;
	public static L6ParamDefinition DELAY_RMODE = null;
	public static L6ParamDefinition DELAY_BUS = null;
	public static L6ParamDefinition DELAY_POSITION = null;
	public static L6ParamDefinition DELAY_TIME = null;
	public static L6ParamDefinition DELAY_LOCK = null;
	public static L6ParamDefinition DELAY_NOTE = null;
	
	// REVERB PARAMS
	public static L6ParamDefinition REVERB_ENABLE = null;
	/**
	 * Reverb has only enable, model, inputs, pan and the routing trio. Its other controls come
	 * from the common block further down.
	 */
	public static L6ParamDefinition REVERB_MODEL = null;
	public static L6ParamDefinition REVERB_IN1 = null;
	public static L6ParamDefinition REVERB_IN2 = null;
	public static L6ParamDefinition REVERB_PAN = null;
	public static L6ParamDefinition REVERB_RMODE = null;
	public static L6ParamDefinition REVERB_BUS = null;
	public static L6ParamDefinition REVERB_POSITION = null;
	
	// LOOP PARAMS
	public static L6ParamDefinition LOOP_ENABLE = null;
	/**
	 * The loop return gain uses COMP_DB, the same format as the compressor gain, but its bounds
	 * run from 0 to 24 instead of -40 to 40.
	 */
	public static L6ParamDefinition LOOP_SEND1 = null;
	public static L6ParamDefinition LOOP_SEND2 = null;
	public static L6ParamDefinition LOOP_RETURN_GAIN = null;
	public static L6ParamDefinition LOOP_RETURN_MIX = null;
	public static L6ParamDefinition LOOP_RMODE = null;
	public static L6ParamDefinition LOOP_BUS = null;
	public static L6ParamDefinition LOOP_POSITION = null;
	
	// VOLUME PEDAL PARAMS
	public static L6ParamDefinition VOL_PEDAL_TAPER = null;
	/**
	 * The volume pedal taper and both amp modes pass 0, 0 and still supply a format. This differs
	 * from the model and position rows, which pass 0, 0 with a null format.
	 */
	public static L6ParamDefinition VOL_PEDAL_AMP1_MODE = null;
	public static L6ParamDefinition VOL_PEDAL_AMP1_MIN = null;
	public static L6ParamDefinition VOL_PEDAL_AMP2_MODE = null;
	public static L6ParamDefinition VOL_PEDAL_AMP2_MIN = null;
	
	// PEDAL PARAMS
	public static L6ParamDefinition PEDAL1_FUNCTION = null;
	/**
	 * Pedals 1 and 2 differ only in their function format (PEDAL1_FUNCTION versus
	 * PEDAL2_FUNCTION). Destination, depth, response and position use the same formats for both
	 * pedals.
	 */
	public static L6ParamDefinition PEDAL1_ENABLE = null;
	public static L6ParamDefinition PEDAL1_DESTINATION = null;
	public static L6ParamDefinition PEDAL1_DEPTH = null;
	public static L6ParamDefinition PEDAL1_RESPONSE = null;
	public static L6ParamDefinition PEDAL1_POSITION = null;
	public static L6ParamDefinition PEDAL2_FUNCTION = null;
	public static L6ParamDefinition PEDAL2_ENABLE = null;
	public static L6ParamDefinition PEDAL2_DESTINATION = null;
	public static L6ParamDefinition PEDAL2_DEPTH = null;
	public static L6ParamDefinition PEDAL2_RESPONSE = null;
	public static L6ParamDefinition PEDAL2_POSITION = null;
	public static L6ParamDefinition FB_MODSW_FUNCTION = null;
	public static L6ParamDefinition FB_LOOP_FUNCTION = null;
	public static L6ParamDefinition FB_TREMOLO_FUNCTION = null;
	
	// BOOST PARAMS
	public static L6ParamDefinition BOOST_AMOUNT = null;
	/**
	 * BOOST_AMOUNT uses the DB format, not COMP_DB, even though its 0 to 24 bounds match
	 * LOOP_RETURN_GAIN.
	 */
	public static L6ParamDefinition BOOST_ENABLE = null;
	
	// AUX PROGRAM CHANGE PARAMS
	public static L6ParamDefinition AUX_PC_CHAN_1 = null;
	/**
	 * There are four parallel channel and program pairs, with channels bounded 0 to 16 and
	 * programs bounded 0 to 127.
	 */
	public static L6ParamDefinition AUX_PC_CHAN_2 = null;
	public static L6ParamDefinition AUX_PC_CHAN_3 = null;
	public static L6ParamDefinition AUX_PC_CHAN_4 = null;
	public static L6ParamDefinition AUX_PC_NUM_1 = null;
	public static L6ParamDefinition AUX_PC_NUM_2 = null;
	public static L6ParamDefinition AUX_PC_NUM_3 = null;
	public static L6ParamDefinition AUX_PC_NUM_4 = null;
	
	// WAH PARAMS
	public static L6ParamDefinition WAH_MODEL = null;
	/**
	 * WAH_Q is a separate instance from the common Q field. Both are built with 0.0f, 1.0f and
	 * PERCENT, and both have the short name "Q".
	 */
	public static L6ParamDefinition WAH_TOP = null;
	public static L6ParamDefinition WAH_BOTTOM = null;
	public static L6ParamDefinition WAH_Q = null;
	
	// CHANNEL PARAMS
	public static L6ParamDefinition CHANNEL_AIR_MODEL = null;
	/**
	 * TEMPO sits with the channel settings. Its bounds are 30 to 240 and its format is BPM.
	 */
	public static L6ParamDefinition TEMPO = null;
	public static L6ParamDefinition CHANNEL_OUTPUT = null;
	
	// VARIAX PARAMS
	public static L6ParamDefinition VARIAX_0_MODEL = null;
	/**
	 * The Variax fields come in three model groups (0, 1, 2), each with its own format and between
	 * one and three extra settings, plus one family definition.
	 */
	public static L6ParamDefinition VARIAX_0_PARAM1 = null;
	public static L6ParamDefinition VARIAX_1_MODEL = null;
	public static L6ParamDefinition VARIAX_1_PARAM1 = null;
	public static L6ParamDefinition VARIAX_1_PARAM2 = null;
	public static L6ParamDefinition VARIAX_2_MODEL = null;
	public static L6ParamDefinition VARIAX_2_PARAM1 = null;
	public static L6ParamDefinition VARIAX_2_PARAM2 = null;
	public static L6ParamDefinition VARIAX_2_PARAM3 = null;
	public static L6ParamDefinition VARIAX_FAMILY = null;
	
	// GLOBAL PARAMS
	public static L6ParamDefinition GLOBAL_AIR_MODE = null;
	/**
	 * The global fields take their formats mostly from dedicated GLOBAL_* objects, and use ENABLE
	 * for the plain on/off switches.
	 */
	public static L6ParamDefinition GLOBAL_AIR_MODEL = null;
	public static L6ParamDefinition GLOBAL_WIDE_ENABLE = null;
	public static L6ParamDefinition GLOBAL_DIRECT_TRIM = null;
	public static L6ParamDefinition GLOBAL_SPEAKERS_ENABLE = null;
	public static L6ParamDefinition GLOBAL_CAB_MODE = null;
	public static L6ParamDefinition GLOBAL_STEREO_ENABLE = null;
	public static L6ParamDefinition GLOBAL_DIGOUT_FORMAT = null;
	public static L6ParamDefinition GLOBAL_DIGOUT_SOURCE = null;
	public static L6ParamDefinition GLOBAL_DIGOUT_JACK = null;
	public static L6ParamDefinition GLOBAL_DIGOUT_GAIN = null;
	public static L6ParamDefinition GLOBAL_VARIAX_IN_ENABLE = null;
	public static L6ParamDefinition GLOBAL_DIGIN_SOURCE = null;
	public static L6ParamDefinition GLOBAL_ANAIN_ENABLE = null;
	public static L6ParamDefinition GLOBAL_VARIAX_CONTROL_ENABLE = null;
	public static L6ParamDefinition GLOBAL_FAVORITE_FUNCTION = null;
	public static L6ParamDefinition GLOBAL_LOUDNESS = null;
	public static L6ParamDefinition GLOBAL_PRESENCE = null;
	
	// other common params
	public static L6ParamDefinition SPEED = null;
	/**
	 * The common fields have no block prefix in their long names, for example "Drive" rather than
	 * "Amp 1 Drive". They are separate instances from the block-specific fields, even where bounds
	 * and format match, as with DRIVE and AMP1_DRIVE.
	 */
	public static L6ParamDefinition TIME = null;
	public static L6ParamDefinition LOCK = null;
	public static L6ParamDefinition NOTE = null;
	public static L6ParamDefinition DRIVE = null;
	public static L6ParamDefinition GAIN = null;
	public static L6ParamDefinition BASS = null;
	public static L6ParamDefinition MID = null;
	public static L6ParamDefinition MIDFREQ = null;
	public static L6ParamDefinition TREBLE = null;
	public static L6ParamDefinition MIX = null;
	public static L6ParamDefinition DEPTH = null;
	public static L6ParamDefinition FDBK = null;
	public static L6ParamDefinition PREDLY = null;
	public static L6ParamDefinition Q = null;
	public static L6ParamDefinition WOWFLUT = null;
	public static L6ParamDefinition EKODIST = null;
	public static L6ParamDefinition SHAPE = null;
	public static L6ParamDefinition MANUAL = null;
	public static L6ParamDefinition MODSPD = null;
	public static L6ParamDefinition HEADS = null;
	public static L6ParamDefinition BITS = null;
	public static L6ParamDefinition TONE = null;
	public static L6ParamDefinition LEVEL = null;
	public static L6ParamDefinition SUSTAIN = null;
	public static L6ParamDefinition SENS = null;
	public static L6ParamDefinition RAMP = null;
	public static L6ParamDefinition SYNWAVE = null;
	public static L6ParamDefinition FILTER = null;
	public static L6ParamDefinition ATTACK = null;
	public static L6ParamDefinition RMAM = null;
	public static L6ParamDefinition OCT1 = null;
	public static L6ParamDefinition OCT2 = null;
	public static L6ParamDefinition H1M335 = null;
	public static L6ParamDefinition H1457 = null;
	public static L6ParamDefinition WAVE96 = null;
	public static L6ParamDefinition DECAY = null;
	public static L6ParamDefinition MODWAV = null;
	public static L6ParamDefinition FREQRANGE = null;
	public static L6ParamDefinition OFFSET = null;
	public static L6ParamDefinition SPREAD = null;
	public static L6ParamDefinition FDBKL = null;
	public static L6ParamDefinition FDBKR = null;
	public static L6ParamDefinition DWELL = null;
	public static L6ParamDefinition RATE = null;
	public static L6ParamDefinition HICUT = null;
	public static L6ParamDefinition HEEL = null;
	public static L6ParamDefinition TOE = null;
	
	/**
	 * Private and empty, so the class cannot be instantiated. All state lives in the static fields
	 * and is managed only through Init and Destroy.
	 */
	private L6VettaParamDefs()
	{
		
	}
	
	/**
	 * Inits this stuff.
	 */
	public static void Init()
	{
		// Must run before Set(false), because each definition built there reads a field of
		// L6VettaParamFormats such as PERCENT or ENABLE at construction time. If the formats were
		// set up afterwards, the definitions would capture whatever those fields held before. The
		// call order within Init is therefore fixed.
		L6VettaParamFormats.Init();
		// Builds a new object for every definition field. Calling Init a second time without
		// Destroy replaces all of them with fresh instances, and any code still holding the
		// previous ones keeps those.
		Set(false);
		// The flag is raised only after Set has returned, so it never reads true while some fields
		// are still null from a partial build.
		m_inited = true;
	}
	
	/**
	 * Destroys this stuff.
	 */
	public static void Destroy()
	{
		// The flag is lowered first, so it already reads false while Set(true) is still clearing
		// fields.
		m_inited = false;
		// With true, every ternary in Set takes its null branch. No constructor runs and no format
		// field is read, so this step does not depend on the formats still being live. It is still
		// placed before the formats are destroyed, mirroring Init in reverse.
		Set(true);
		// Runs last, after no definition field still points at a newly built object. After this, a
		// fresh Init is needed before any definition or format is used again.
		L6VettaParamFormats.Destroy();
	}
	
	/**
	 * Each line is a ternary: with p_bNULL true it assigns null, otherwise it assigns a newly
	 * constructed L6ParamDefinition. Java evaluates only the chosen branch, so the null pass
	 * creates no objects. The fourth number is never above the fifth in any call. Many short names
	 * repeat across fields ("Enable" and "Model" appear many times), so code that finds a
	 * definition by short name cannot tell them apart.
	 */
	private static void Set(boolean p_bNULL)
	{
		// AMP PARAMS
		AMP1_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		// Model rows pass 0, 0 and a null format. In this file this pattern also appears for cab,
		// mic, stomp, position, EQ, modulation, delay, reverb and wah model or position
		// definitions.
		AMP1_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Model", "Model", NEEDS_DESC, 0, 0, null);
		// The cabinet model is assigned between amp fields here. This is harmless, because no
		// definition reads another field of this class.
		CAB1_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Cabinet Model", "Cab Model", NEEDS_DESC, 0, 0, null);
		// The pair 0.0f, 1.0f with PERCENT is the most common combination in Set, covering drive,
		// tone stack, volume, inputs, sends and most of the common block. For example, a value of
		// 0.5 lies at the midpoint of this 1.0-wide span.
		AMP1_DRIVE = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP1_BASS = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP1_MID = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Mid", "Mid", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP1_TREBLE = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP1_PRESENCE = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Presence", "Presence", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP1_VOLUME = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Volume", "Volume", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// The pan bounds -1.0f to 1.0f are centred on zero, with a span of 2.0. A value of 0.0
		// lies halfway, the same way 0.5 does for a 0.0f to 1.0f definition.
		AMP1_MIX_PAN = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Mix Pan", "Mix Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
		AMP1_ONLY_PAN = (p_bNULL) ? null : new L6ParamDefinition("Amp 1 Only Pan", "Only Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
		AMP2_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		AMP2_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Model", "Model", NEEDS_DESC, 0, 0, null);
		CAB2_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Cabinet Model", "Cab Model", NEEDS_DESC, 0, 0, null);
		// There is a single mic definition, which the two amps share. Unlike the cabinet, it has
		// no per-amp pair.
		MIC_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Mic Model", "Mic Model", NEEDS_DESC, 0, 0, null);
		AMP2_DRIVE = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_BASS = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_MID = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Mid", "Mid", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_TREBLE = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_PRESENCE = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Presence", "Presence", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_VOLUME = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Volume", "Volume", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		AMP2_MIX_PAN = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Mix Pan", "Mix Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
		AMP2_ONLY_PAN = (p_bNULL) ? null : new L6ParamDefinition("Amp 2 Only Pan", "Only Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);

		// STOMP PARAMS
		STOMP1_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Stomp 1 Model", "Model", NEEDS_DESC, 0, 0, null);
		STOMP2_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Stomp 2 Model", "Model", NEEDS_DESC, 0, 0, null);
		STOMP3_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Stomp 3 Model", "Model", NEEDS_DESC, 0, 0, null);
		// Stomp positions use the short name "Pos", which the modulation, pitch, delay, reverb and
		// loop position definitions also use.
		STOMP1_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Stomp 1 Position", "Pos", NEEDS_DESC, 0, 0, null);
		STOMP2_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Stomp 2 Position", "Pos", NEEDS_DESC, 0, 0, null);
		STOMP3_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Stomp 3 Position", "Pos", NEEDS_DESC, 0, 0, null);
		STOMP1_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Stomp 1 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		STOMP2_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Stomp 2 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		STOMP3_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Stomp 3 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		
		// TREMOLO PARAMS
	    TREM_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Tremolo Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // TREM_SYNC reuses ENABLE with 0 to 1, so it is treated as a two-state switch like the
	    // enable fields.
	    TREM_SYNC = (p_bNULL) ? null : new L6ParamDefinition("Tremolo Sync", "Sync", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // The phase runs from 0.0f to 180.0f with the PHASE format. This is the only definition
	    // with these bounds or this format.
	    TREM_PHASE = (p_bNULL) ? null : new L6ParamDefinition("Tremolo Sync Phase", "Phase", NEEDS_DESC, 0.0f, 180.0f, L6VettaParamFormats.PHASE);
	    TREM1_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 1 Model", "Model", NEEDS_DESC, 0, 0, null);
	    // Speed starts at 0.1f rather than 0, so the span is 15 - 0.1 = 14.9. The same bounds and
	    // SPEED format are used for TREM2_SPEED and MOD_SPEED.
	    TREM1_SPEED = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 1 Speed", "Speed", NEEDS_DESC, 0.1f, 15, L6VettaParamFormats.SPEED);
	    TREM1_LOCK = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 1 Lock", "Lock", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // Note definitions run from 0 to 13, which is 14 whole values, and use the NOTE format.
	    // The same numbers appear for TREM2_NOTE, MOD_NOTE, DELAY_NOTE and the common NOTE field.
	    TREM1_NOTE = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 1 Note", "Note", NEEDS_DESC, 0, 13, L6VettaParamFormats.NOTE);
	    TREM1_DEPTH = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 1 Depth", "Depth", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    TREM2_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 2 Model", "Model", NEEDS_DESC, 0, 0, null);
	    TREM2_SPEED = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 2 Speed", "Speed", NEEDS_DESC, 0.1f, 15, L6VettaParamFormats.SPEED);
	    TREM2_LOCK = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 2 Lock", "Lock", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    TREM2_NOTE = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 2 Note", "Note", NEEDS_DESC, 0, 13, L6VettaParamFormats.NOTE);
	    TREM2_DEPTH = (p_bNULL) ? null : new L6ParamDefinition("Tremolo 2 Depth", "Depth", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    
	    // NOISE GATE PARAMS
	    GATE_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Gate Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // The gate threshold runs from -90.0f up to 0.0f, while the compressor thresholds stop at
	    // -80.0f. All of them share the COMP_DB format and the upper bound 0.0f.
	    GATE_THRESH = (p_bNULL) ? null : new L6ParamDefinition("Gate Threshold", "Thresh", NEEDS_DESC, -90.0f, 0.0f, L6VettaParamFormats.COMP_DB);
	    // The gate release spans 1.0f to 5000.0f. Compressor releases use the same MILLISECONDS
	    // format but run from 10.0f to 3000.0f, so the two do not share bounds.
	    GATE_RELEASE = (p_bNULL) ? null : new L6ParamDefinition("Gate Release", "Release", NEEDS_DESC, 1.0f, 5000.0f, L6VettaParamFormats.MILLISECONDS);
	    
	    // COMPRESSOR PARAMS
	    COMP_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Compressor Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    COMP1_THRESH = (p_bNULL) ? null : new L6ParamDefinition("Compressor 1 Threshold", "Thresh", NEEDS_DESC, -80.0f, 0.0f, L6VettaParamFormats.COMP_DB);
	    // The ratio is bounded 0 to 7, which is 8 whole values, with the COMP_RATIO format.
	    // COMP2_RATIO repeats this exactly.
	    COMP1_RATIO = (p_bNULL) ? null : new L6ParamDefinition("Compressor 1 Ratio", "Ratio", NEEDS_DESC, 0, 7, L6VettaParamFormats.COMP_RATIO);
	    COMP1_ATTACK = (p_bNULL) ? null : new L6ParamDefinition("Compressor 1 Attack", "Attack", NEEDS_DESC, 1.0f, 200.0f, L6VettaParamFormats.MILLISECONDS);
	    COMP1_RELEASE = (p_bNULL) ? null : new L6ParamDefinition("Compressor 1 Release", "Release", NEEDS_DESC, 10.0f, 3000.0f, L6VettaParamFormats.MILLISECONDS);
	    // The gain spans -40.0f to 40.0f, which is 80 wide and centred on zero. It uses the same
	    // COMP_DB format as the thresholds, so that format is used for both negative-only and
	    // two-sided ranges.
	    COMP1_GAIN = (p_bNULL) ? null : new L6ParamDefinition("Compressor 1 Gain", "Gain", NEEDS_DESC, -40.0f, 40.0f, L6VettaParamFormats.COMP_DB);
	    COMP2_THRESH = (p_bNULL) ? null : new L6ParamDefinition("Compressor 2 Threshold", "Thresh", NEEDS_DESC, -80.0f, 0.0f, L6VettaParamFormats.COMP_DB);
	    COMP2_RATIO = (p_bNULL) ? null : new L6ParamDefinition("Compressor 2 Ratio", "Ratio", NEEDS_DESC, 0, 7, L6VettaParamFormats.COMP_RATIO);
	    COMP2_ATTACK = (p_bNULL) ? null : new L6ParamDefinition("Compressor 2 Attack", "Attack", NEEDS_DESC, 1.0f, 200.0f, L6VettaParamFormats.MILLISECONDS);
	    COMP2_RELEASE = (p_bNULL) ? null : new L6ParamDefinition("Compressor 2 Release", "Release", NEEDS_DESC, 10.0f, 3000.0f, L6VettaParamFormats.MILLISECONDS);
	    COMP2_GAIN = (p_bNULL) ? null : new L6ParamDefinition("Compressor 2 Gain", "Gain", NEEDS_DESC, -40.0f, 40.0f, L6VettaParamFormats.COMP_DB);
	    
	    // EQ PARAMS
	    EQ_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("EQ Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // EQ_MODEL is the only EQ definition with a null format.
	    EQ_MODEL = (p_bNULL) ? null : new L6ParamDefinition("EQ Model", "Model", NEEDS_DESC, 0, 0, null);
	    // The graphic band gains span -12.0f to 12.0f with EQ_GR_DB. The four-band gains use the
	    // same bounds but a different format object, EQ_4BAND_DB, so the two kinds of band each
	    // have their own format.
	    EQ1_GRAPHIC_LOW = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low", "Low", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
	    EQ1_GRAPHIC_LOWMID = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low Mid", "LowMid", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
	    EQ1_GRAPHIC_HIGHMID = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High Mid", "HighMid", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
	    EQ1_GRAPHIC_HIGH = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High", "High", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
	    // The long name adds "Gain" ("EQ 1 Low Gain"), while the graphic counterpart is just "EQ 1
	    // Low". The short names ("Low") are the same for both.
	    EQ1_4BAND_LOW = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low Gain", "Low", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
	    // The low-mid frequency spans 40.0f to 2000.0f and the high-mid frequency spans 100.0f to
	    // 8000.0f. Both use EQ_FREQ, and their ranges overlap between 100 and 2000.
	    EQ1_4BAND_LOWMID_FREQ = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low Mid Freq", "Freq", NEEDS_DESC, 40.0f, 2000.0f, L6VettaParamFormats.EQ_FREQ);
	    // Q runs from 0.1f to the integer literal 2. Mixing a float and an int in these two
	    // positions compiles only because the constructor accepts both. The same pair appears for
	    // every four-band Q definition.
	    EQ1_4BAND_LOWMID_Q = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low Mid Q", "Q", NEEDS_DESC, 0.1f, 2, L6VettaParamFormats.EQ_Q);
	    EQ1_4BAND_LOWMID_GAIN = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 Low Mid Gain", "Gain", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
	    EQ1_4BAND_HIGHMID_FREQ = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High Mid Freq", "Freq", NEEDS_DESC, 100.0f, 8000.0f, L6VettaParamFormats.EQ_FREQ);
	    EQ1_4BAND_HIGHMID_Q = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High Mid Q", "Q", NEEDS_DESC, 0.1f, 2, L6VettaParamFormats.EQ_Q);
	    EQ1_4BAND_HIGHMID_GAIN = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High Mid Gain", "Gain", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
	    EQ1_4BAND_HIGH = (p_bNULL) ? null : new L6ParamDefinition("EQ 1 High Gain", "High", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
	    EQ2_GRAPHIC_LOW = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low", "Low", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
		EQ2_GRAPHIC_LOWMID = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low Mid", "LowMid", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
		EQ2_GRAPHIC_HIGHMID = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High Mid", "HighMid", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
		EQ2_GRAPHIC_HIGH = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High", "High", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_GR_DB);
		EQ2_4BAND_LOW = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low Gain", "Low", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
		EQ2_4BAND_LOWMID_FREQ = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low Mid Freq", "Freq", NEEDS_DESC, 40.0f, 2000.0f, L6VettaParamFormats.EQ_FREQ);
		EQ2_4BAND_LOWMID_Q = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low Mid Q", "Q", NEEDS_DESC, 0.1f, 2, L6VettaParamFormats.EQ_Q);
		EQ2_4BAND_LOWMID_GAIN = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 Low Mid Gain", "Gain", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
		EQ2_4BAND_HIGHMID_FREQ = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High Mid Freq", "Freq", NEEDS_DESC, 100.0f, 8000.0f, L6VettaParamFormats.EQ_FREQ);
		EQ2_4BAND_HIGHMID_Q = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High Mid Q", "Q", NEEDS_DESC, 0.1f, 2, L6VettaParamFormats.EQ_Q);
		EQ2_4BAND_HIGHMID_GAIN = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High Mid Gain", "Gain", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
		EQ2_4BAND_HIGH = (p_bNULL) ? null : new L6ParamDefinition("EQ 2 High Gain", "High", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.EQ_4BAND_DB);
		
	    // DOUBLETRACKER PARAMS
		DBLTRKR_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Doubletracker Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		DBLTRKR_TIMING = (p_bNULL) ? null : new L6ParamDefinition("Doubletracker Timing", "Timing", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		DBLTRKR_DYNAMICS = (p_bNULL) ? null : new L6ParamDefinition("Doubletracker Dynamics", "Dynamics", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		DBLTRKR_PITCH = (p_bNULL) ? null : new L6ParamDefinition("Doubletracker Pitch", "Pitch", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		
		// MODULATION PARAMS
		MOD_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Modulation Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    MOD_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Modulation Model", "Model", NEEDS_DESC, 0, 0, null);
	    MOD_IN1 = (p_bNULL) ? null : new L6ParamDefinition("Modulation Input 1", "In 1", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    MOD_IN2 = (p_bNULL) ? null : new L6ParamDefinition("Modulation Input 2", "In 2", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    MOD_PAN = (p_bNULL) ? null : new L6ParamDefinition("Modulation Pan", "Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
	    // The routing mode is bounded 0 to 2, which is three whole values, with the RMODE format.
	    // The pitch, delay, reverb and loop routing modes repeat this.
	    MOD_RMODE = (p_bNULL) ? null : new L6ParamDefinition("Modulation Routing Mode", "Mode", NEEDS_DESC, 0, 2, L6VettaParamFormats.RMODE);
	    // The bus bounds start at 1, not 0, so the two allowed values are 1 and 2. This differs
	    // from the 0-based enable and note definitions.
	    MOD_BUS = (p_bNULL) ? null : new L6ParamDefinition("Modulation Output Bus", "Bus", NEEDS_DESC, 1, 2, L6VettaParamFormats.BUS);
	    // The position passes 0, 0 and a null format, the same as the stomp positions.
	    MOD_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Modulation Position", "Pos", NEEDS_DESC, 0, 0, null);
	    MOD_SPEED = (p_bNULL) ? null : new L6ParamDefinition("Modulation Speed", "Speed", NEEDS_DESC, 0.1f, 15, L6VettaParamFormats.SPEED);
	    MOD_LOCK = (p_bNULL) ? null : new L6ParamDefinition("Modulation Tempo Lock", "Lock", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    MOD_NOTE = (p_bNULL) ? null : new L6ParamDefinition("Modulation Tempo Lock Note", "Note", NEEDS_DESC, 0, 13, L6VettaParamFormats.NOTE);
	    
	    // PITCH SHIFT PARAMS
	    PITCH_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Shift Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    PITCH_IN1 = (p_bNULL) ? null : new L6ParamDefinition("Pitch Input 1", "In 1", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    PITCH_IN2 = (p_bNULL) ? null : new L6ParamDefinition("Pitch Input 2", "In 2", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    PITCH_VOICE1_PAN = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 1 Pan", "Pan 1", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
	    // Coarse shift spans -12.0f to 12.0f with SEMITONES, which is 25 whole steps counting
	    // zero. Fine shift spans -50.0f to 50.0f with CENTS. Voice 2 repeats both.
	    PITCH_VOICE1_COARSE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 1 Coarse", "Coarse 1", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.SEMITONES);
	    PITCH_VOICE1_FINE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 1 Fine", "Fine 1", NEEDS_DESC, -50.0f, 50.0f, L6VettaParamFormats.CENTS);
	    PITCH_VOICE2_PAN = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 2 Pan", "Pan 2", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
	    PITCH_VOICE2_COARSE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 2 Coarse", "Coarse 2", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.SEMITONES);
	    PITCH_VOICE2_FINE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Voice 2 Fine", "Fine 2", NEEDS_DESC, -50.0f, 50.0f, L6VettaParamFormats.CENTS);
	    PITCH_RMODE = (p_bNULL) ? null : new L6ParamDefinition("Pitch Routing Mode", "Mode", NEEDS_DESC, 0, 2, L6VettaParamFormats.RMODE);
	    PITCH_BUS = (p_bNULL) ? null : new L6ParamDefinition("Pitch Output Bus", "Bus", NEEDS_DESC, 1, 2, L6VettaParamFormats.BUS);
	    PITCH_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Pitch Position", "Pos", NEEDS_DESC, 0, 0, null);
	    // PITCH_MIX is the one pitch setting that is not repeated per voice. It uses 0.0f to 1.0f
	    // with PERCENT.
	    PITCH_MIX = (p_bNULL) ? null : new L6ParamDefinition("Pitch Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    
	    // DELAY PARAMS
	    DELAY_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Delay Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    DELAY_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Delay Model", "Model", NEEDS_DESC, 0, 0, null);
	    DELAY_IN1 = (p_bNULL) ? null : new L6ParamDefinition("Delay Input 1", "In 1", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    DELAY_IN2 = (p_bNULL) ? null : new L6ParamDefinition("Delay Input 2", "In 2", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    DELAY_PAN = (p_bNULL) ? null : new L6ParamDefinition("Delay Pan", "Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
	    DELAY_RMODE = (p_bNULL) ? null : new L6ParamDefinition("Delay Routing Mode", "Mode", NEEDS_DESC, 0, 2, L6VettaParamFormats.RMODE);
	    DELAY_BUS = (p_bNULL) ? null : new L6ParamDefinition("Delay Output Bus", "Bus", NEEDS_DESC, 1, 2, L6VettaParamFormats.BUS);
	    DELAY_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Delay Position", "Pos", NEEDS_DESC, 0, 0, null);
	    // The delay time uses 20.0f to 2000.0f with MILLISECONDS. The common TIME definition has
	    // the same bounds but the TIME format, so the two need separate edits if the range
	    // changes.
	    DELAY_TIME = (p_bNULL) ? null : new L6ParamDefinition("Delay Time", "Speed", NEEDS_DESC, 20.0f, 2000.0f, L6VettaParamFormats.MILLISECONDS);
	    DELAY_LOCK = (p_bNULL) ? null : new L6ParamDefinition("Delay Tempo Lock", "Lock", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    DELAY_NOTE = (p_bNULL) ? null : new L6ParamDefinition("Delay Tempo Lock Note", "Note", NEEDS_DESC, 0, 13, L6VettaParamFormats.NOTE);
	    
	    // REVERB PARAMS
	    REVERB_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Reverb Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    REVERB_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Reverb Model", "Model", NEEDS_DESC, 0, 0, null);
	    REVERB_IN1 = (p_bNULL) ? null : new L6ParamDefinition("Reverb Input 1", "In 1", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    REVERB_IN2 = (p_bNULL) ? null : new L6ParamDefinition("Reverb Input 2", "In 2", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    REVERB_PAN = (p_bNULL) ? null : new L6ParamDefinition("Reverb Pan", "Pan", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PAN);
	    REVERB_RMODE = (p_bNULL) ? null : new L6ParamDefinition("Reverb Routing Mode", "Mode", NEEDS_DESC, 0, 2, L6VettaParamFormats.RMODE);
	    REVERB_BUS = (p_bNULL) ? null : new L6ParamDefinition("Reverb Output Bus", "Bus", NEEDS_DESC, 1, 2, L6VettaParamFormats.BUS);
	    REVERB_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Reverb Position", "Pos", NEEDS_DESC, 0, 0, null);
	    
	    // LOOP PARAMS
	    LOOP_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    LOOP_SEND1 = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Send 1", "Send 1", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    LOOP_SEND2 = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Send 2", "Send 2", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    // The return gain is bounded 0.0f to 24.0f with COMP_DB. Its lower bound of zero means it
	    // cannot go negative, unlike COMP1_GAIN.
	    LOOP_RETURN_GAIN = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Return Gain", "Gain", NEEDS_DESC, 0.0f, 24.0f, L6VettaParamFormats.COMP_DB);
	    LOOP_RETURN_MIX = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Return Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    LOOP_RMODE = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Routing Mode", "Mode", NEEDS_DESC, 0, 2, L6VettaParamFormats.RMODE);
	    LOOP_BUS = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Output Bus", "Bus", NEEDS_DESC, 1, 2, L6VettaParamFormats.BUS);
	    LOOP_POSITION = (p_bNULL) ? null : new L6ParamDefinition("FX Loop Position", "Pos", NEEDS_DESC, 0, 0, null);
	    
	    // VOLUME PEDAL PARAMS
	    VOL_PEDAL_TAPER = (p_bNULL) ? null : new L6ParamDefinition("Vol Pedal Taper", "Taper", NEEDS_DESC, 0, 0, L6VettaParamFormats.VOL_PEDAL_TAPER);
	    VOL_PEDAL_AMP1_MODE = (p_bNULL) ? null : new L6ParamDefinition("Vol Pedal Amp 1 Mode", "Mode", NEEDS_DESC, 0, 0, L6VettaParamFormats.VOL_PEDAL_AMP_MODE);
	    VOL_PEDAL_AMP1_MIN = (p_bNULL) ? null : new L6ParamDefinition("Vol Pedal Amp 1 Min", "Min", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VOL_PEDAL_AMP2_MODE = (p_bNULL) ? null : new L6ParamDefinition("Vol Pedal Amp 2 Mode", "Mode", NEEDS_DESC, 0, 0, L6VettaParamFormats.VOL_PEDAL_AMP_MODE);
	    VOL_PEDAL_AMP2_MIN = (p_bNULL) ? null : new L6ParamDefinition("Vol Pedal Amp 2 Min", "Min", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    
	    // PEDAL PARAMS
	    PEDAL1_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Function", "Function", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL1_FUNCTION);
	    PEDAL1_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    PEDAL1_DESTINATION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Destination", "Destination", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL_DESTINATION);
	    // Depth spans -1.0f to 1.0f like the pan definitions, but with PERCENT_POS_NEG instead of
	    // PAN. Identical bounds therefore do not mean an identical format.
	    PEDAL1_DEPTH = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Depth", "Depth", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PERCENT_POS_NEG);
	    PEDAL1_RESPONSE = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Response", "Response", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL_RESPONSE);
	    PEDAL1_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 1 Position", "Position", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    PEDAL2_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Function", "Function", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL2_FUNCTION);
	    PEDAL2_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    PEDAL2_DESTINATION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Destination", "Destination", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL_DESTINATION);
	    PEDAL2_DEPTH = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Depth", "Depth", NEEDS_DESC, -1.0f, 1.0f, L6VettaParamFormats.PERCENT_POS_NEG);
	    PEDAL2_RESPONSE = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Response", "Response", NEEDS_DESC, 0, 0, L6VettaParamFormats.PEDAL_RESPONSE);
	    PEDAL2_POSITION = (p_bNULL) ? null : new L6ParamDefinition("Pedal 2 Position", "Position", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    // The three floorboard switch functions each pass 0, 0 with their own format object, one
	    // per switch.
	    FB_MODSW_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Floorboard Mod Switch Function", "Mod Sw", NEEDS_DESC, 0, 0, L6VettaParamFormats.FB_MODSW_FUNCTION);
	    FB_LOOP_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Floorboard Loop Switch Function", "Loop Sw", NEEDS_DESC, 0, 0, L6VettaParamFormats.FB_LOOP_FUNCTION);
	    FB_TREMOLO_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Floorboard Tremolo Switch Function", "Trem Sw", NEEDS_DESC, 0, 0, L6VettaParamFormats.FB_TREMOLO_FUNCTION);
	    
	    // BOOST PARAMS
	    BOOST_AMOUNT = (p_bNULL) ? null : new L6ParamDefinition("Boost Level", "Level", NEEDS_DESC, 0, 24, L6VettaParamFormats.DB);
	    BOOST_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Boost Enable", "Enable", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    
	    // AUX PROGRAM CHANGE PARAMS
	    AUX_PC_CHAN_1 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Channel 1", "Chan 1", NEEDS_DESC, 0, 16, L6VettaParamFormats.AUXPCCHAN);
	    AUX_PC_CHAN_2 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Channel 2", "Chan 2", NEEDS_DESC, 0, 16, L6VettaParamFormats.AUXPCCHAN);
	    AUX_PC_CHAN_3 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Channel 3", "Chan 3", NEEDS_DESC, 0, 16, L6VettaParamFormats.AUXPCCHAN);
	    AUX_PC_CHAN_4 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Channel 4", "Chan 4", NEEDS_DESC, 0, 16, L6VettaParamFormats.AUXPCCHAN);
	    // Program bounds 0 to 127 allow 128 whole values with AUXPCPROG. All four program
	    // definitions repeat this.
	    AUX_PC_NUM_1 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Program 1", "Prog 1", NEEDS_DESC, 0, 127, L6VettaParamFormats.AUXPCPROG);
	    AUX_PC_NUM_2 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Program 2", "Prog 2", NEEDS_DESC, 0, 127, L6VettaParamFormats.AUXPCPROG);
	    AUX_PC_NUM_3 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Program 3", "Prog 3", NEEDS_DESC, 0, 127, L6VettaParamFormats.AUXPCPROG);
	    AUX_PC_NUM_4 = (p_bNULL) ? null : new L6ParamDefinition("Aux Program Change Program 4", "Prog 4", NEEDS_DESC, 0, 127, L6VettaParamFormats.AUXPCPROG);

	    // WAH PARAMS
	    WAH_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Wah Model", "Model", NEEDS_DESC, 0, 0, null);
	    // The wah top, bottom and Q all use 0.0f to 1.0f with PERCENT, while WAH_MODEL passes null
	    // as its format.
	    WAH_TOP = (p_bNULL) ? null : new L6ParamDefinition("Wah Top", "Top", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    WAH_BOTTOM = (p_bNULL) ? null : new L6ParamDefinition("Wah Bottom", "Bottom", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    WAH_Q = (p_bNULL) ? null : new L6ParamDefinition("Wah Q", "Q", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    
	    // CHANNEL PARAMS
	    CHANNEL_AIR_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Channel AIR Model", "Chan. AIR", NEEDS_DESC, 0, 0, L6VettaParamFormats.AIR_MODEL);
	    // The tempo spans 30.0f to 240.0f with BPM. For example, the upper bound is eight times
	    // the lower one.
	    TEMPO = (p_bNULL) ? null : new L6ParamDefinition("Channel Tempo", "Tempo", NEEDS_DESC, 30.0f, 240.0f, L6VettaParamFormats.BPM);
	    // The channel AIR model shares the AIR_MODEL format with GLOBAL_AIR_MODEL. The two
	    // definitions are still separate objects.
	    CHANNEL_OUTPUT = (p_bNULL) ? null : new L6ParamDefinition("Channel Output", "Chan. Out", NEEDS_DESC, 0, 0, L6VettaParamFormats.CHANNEL_OUTPUT);

	    // VARIAX PARAMS
	    VARIAX_0_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0, L6VettaParamFormats.VARIAX_0_MODEL);
	    VARIAX_0_PARAM1 = (p_bNULL) ? null : new L6ParamDefinition("Variax Tone", "Tone", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VARIAX_1_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0, L6VettaParamFormats.VARIAX_1_MODEL);
	    // Group 1 has two extra settings and group 2 has three, each at 0.0f to 1.0f with PERCENT.
	    // Group 0 has only one, VARIAX_0_PARAM1.
	    VARIAX_1_PARAM1 = (p_bNULL) ? null : new L6ParamDefinition("Variax Mic Position", "Mic Pos", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VARIAX_1_PARAM2 = (p_bNULL) ? null : new L6ParamDefinition("Variax Compressor", "Comp", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VARIAX_2_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0, L6VettaParamFormats.VARIAX_2_MODEL);
	    VARIAX_2_PARAM1 = (p_bNULL) ? null : new L6ParamDefinition("Variax Blend", "Blend", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VARIAX_2_PARAM2 = (p_bNULL) ? null : new L6ParamDefinition("Variax Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    VARIAX_2_PARAM3 = (p_bNULL) ? null : new L6ParamDefinition("Variax Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    // The family definition passes 0, 0 with the VARIAX_FAMILY format, following the same
	    // pattern as the model fields.
	    VARIAX_FAMILY = (p_bNULL) ? null : new L6ParamDefinition("Variax Family", "Family", NEEDS_DESC, 0, 0, L6VettaParamFormats.VARIAX_FAMILY);

	    // GLOBAL PARAMS
	    GLOBAL_AIR_MODE = (p_bNULL) ? null : new L6ParamDefinition("Global Air Mode", "Mode", NEEDS_DESC, 0, 1, L6VettaParamFormats.GLOBAL_AIR_MODE);
	    GLOBAL_AIR_MODEL = (p_bNULL) ? null : new L6ParamDefinition("Global Air Model", "Model", NEEDS_DESC, 0, 0, L6VettaParamFormats.AIR_MODEL);
	    GLOBAL_WIDE_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Wide Enable", "Wide", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    GLOBAL_DIRECT_TRIM = (p_bNULL) ? null : new L6ParamDefinition("Direct Trim", "Trim", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
	    GLOBAL_SPEAKERS_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Speakers Enable", "Speakers", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    GLOBAL_CAB_MODE = (p_bNULL) ? null : new L6ParamDefinition("Cabinet Mode", "Mode", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_CAB_MODE);
	    // GLOBAL_STEREO_ENABLE passes 0, 0 with GLOBAL_MONO_STEREO. It does not follow the 0, 1
	    // plus ENABLE pattern of the other *_ENABLE globals.
	    GLOBAL_STEREO_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Mono/Stereo", "Mono/Stereo", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_MONO_STEREO);
	    GLOBAL_DIGOUT_FORMAT = (p_bNULL) ? null : new L6ParamDefinition("Digital Out Format", "DigOut Fmt", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_DIGOUT_FORMAT);
	    GLOBAL_DIGOUT_SOURCE = (p_bNULL) ? null : new L6ParamDefinition("Digital Out Source", "DigOut Src", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_DIGOUT_SOURCE);
	    GLOBAL_DIGOUT_JACK = (p_bNULL) ? null : new L6ParamDefinition("Digital Out Jack", "DigOut Jack", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_DIGOUT_JACK);
	    // The digital out gain spans -12.0f to 12.0f with its own GLOBAL_DIGOUT_GAIN format. These
	    // are the same bounds as the EQ gains, but the format object differs.
	    GLOBAL_DIGOUT_GAIN = (p_bNULL) ? null : new L6ParamDefinition("Digital Out Gain", "DigOut Gain", NEEDS_DESC, -12.0f, 12.0f, L6VettaParamFormats.GLOBAL_DIGOUT_GAIN);
	    GLOBAL_VARIAX_IN_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Variax Input Enable", "Variax In", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    GLOBAL_DIGIN_SOURCE = (p_bNULL) ? null : new L6ParamDefinition("Digital In Source", "DigIn Src", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_DIGIN_SOURCE);
	    GLOBAL_ANAIN_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Analog Input Enable", "Analog In", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    GLOBAL_VARIAX_CONTROL_ENABLE = (p_bNULL) ? null : new L6ParamDefinition("Variax Control Enable", "Variax Ctrl", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    GLOBAL_FAVORITE_FUNCTION = (p_bNULL) ? null : new L6ParamDefinition("Favorite Switch Function", "Favorite", NEEDS_DESC, 0, 0, L6VettaParamFormats.GLOBAL_FAVORITE_FUNCTION);
	    GLOBAL_LOUDNESS = (p_bNULL) ? null : new L6ParamDefinition("Loudness", "Loudness", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    // The long name "Presence" here is the same as the short name of AMP1_PRESENCE and
	    // AMP2_PRESENCE. A search by name without qualification can therefore match more than one
	    // definition.
	    GLOBAL_PRESENCE = (p_bNULL) ? null : new L6ParamDefinition("Presence", "Presence", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
	    
	    // other common params
	    SPEED = (p_bNULL) ? null : new L6ParamDefinition("Speed", "Speed", NEEDS_DESC, 10.0f, 1500.0f, L6VettaParamFormats.STOMP_SPEED);
	    TIME = (p_bNULL) ? null : new L6ParamDefinition("Time", "Time", NEEDS_DESC, 20.0f, 2000.0f, L6VettaParamFormats.TIME);
	    // LOCK and NOTE duplicate the bounds and formats of the block-specific lock and note
	    // definitions, but only their long names differ in wording.
	    LOCK = (p_bNULL) ? null : new L6ParamDefinition("Tempo lock", "Lock", NEEDS_DESC, 0, 1, L6VettaParamFormats.ENABLE);
		NOTE = (p_bNULL) ? null : new L6ParamDefinition("Tempo lock note", "Note", NEEDS_DESC, 0, 13, L6VettaParamFormats.NOTE);
		DRIVE = (p_bNULL) ? null : new L6ParamDefinition("Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		GAIN = (p_bNULL) ? null : new L6ParamDefinition("Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		BASS = (p_bNULL) ? null : new L6ParamDefinition("Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		MID = (p_bNULL) ? null : new L6ParamDefinition("Mid", "Mid", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// MIDFREQ uses 0.0f to 1.0f with PERCENT, unlike the EQ frequency definitions, which use
		// bounds in the tens to thousands with EQ_FREQ.
		MIDFREQ = (p_bNULL) ? null : new L6ParamDefinition("Mid Freq", "Midfreq", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		TREBLE = (p_bNULL) ? null : new L6ParamDefinition("Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		MIX = (p_bNULL) ? null : new L6ParamDefinition("Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		DEPTH = (p_bNULL) ? null : new L6ParamDefinition("Depth", "Depth", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		FDBK = (p_bNULL) ? null : new L6ParamDefinition("Feedback", "Fdbk", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		PREDLY = (p_bNULL) ? null : new L6ParamDefinition("Pre-delay", "Predly", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		Q = (p_bNULL) ? null : new L6ParamDefinition("Q", "Q", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		WOWFLUT = (p_bNULL) ? null : new L6ParamDefinition("Wow/flutter", "Wowflut", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		EKODIST = (p_bNULL) ? null : new L6ParamDefinition("Eko Dist", "Ekodist", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		SHAPE = (p_bNULL) ? null : new L6ParamDefinition("Shape", "Shape", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		MANUAL = (p_bNULL) ? null : new L6ParamDefinition("Manual", "Manual", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		MODSPD = (p_bNULL) ? null : new L6ParamDefinition("Mod Speed", "Modspd", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// HEADS is bounded 0 to 8, which is 9 whole values, with its own HEADS format.
		HEADS = (p_bNULL) ? null : new L6ParamDefinition("Heads", "Heads", NEEDS_DESC, 0, 8, L6VettaParamFormats.HEADS);
		BITS = (p_bNULL) ? null : new L6ParamDefinition("Bits", "Bits", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		TONE = (p_bNULL) ? null : new L6ParamDefinition("Tone", "Tone", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		LEVEL = (p_bNULL) ? null : new L6ParamDefinition("Level", "Level", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		SUSTAIN = (p_bNULL) ? null : new L6ParamDefinition("Sustain", "Sust", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		SENS = (p_bNULL) ? null : new L6ParamDefinition("Sensitivity", "Sens", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		RAMP = (p_bNULL) ? null : new L6ParamDefinition("Ramp", "Ramp", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// SYNWAVE is bounded 0 to 7, which is 8 whole values. WAVE96 further down also has the
		// short name "Wave" but uses 0.0f to 1.0f with PERCENT.
		SYNWAVE = (p_bNULL) ? null : new L6ParamDefinition("Synth Wave", "Wave", NEEDS_DESC, 0, 7, L6VettaParamFormats.SYNWAVE);
		FILTER = (p_bNULL) ? null : new L6ParamDefinition("Filter", "Filter", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		ATTACK = (p_bNULL) ? null : new L6ParamDefinition("Attack", "Attack", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		RMAM = (p_bNULL) ? null : new L6ParamDefinition("RM/AM", "RM/AM", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		OCT1 = (p_bNULL) ? null : new L6ParamDefinition("-1 Octave Level", "-1OCTG", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		OCT2 = (p_bNULL) ? null : new L6ParamDefinition("-2 Octave Level", "-2OCTG", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// H1M335 and H1457 both use 0 to 8 with formats of the same names. Their long and short
		// names are the field names unchanged.
		H1M335 = (p_bNULL) ? null : new L6ParamDefinition("H1M335", "H1M335", NEEDS_DESC, 0, 8, L6VettaParamFormats.H1M335);
		H1457 = (p_bNULL) ? null : new L6ParamDefinition("H1457", "H1457", NEEDS_DESC, 0, 8, L6VettaParamFormats.H1457);
		WAVE96 = (p_bNULL) ? null : new L6ParamDefinition("Wave", "Wave", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		DECAY = (p_bNULL) ? null : new L6ParamDefinition("Decay", "Decay", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// MODWAV is bounded 0 to 4, which is 5 whole values. Its short name "Wave" repeats that of
		// SYNWAVE and WAVE96.
		MODWAV = (p_bNULL) ? null : new L6ParamDefinition("Mod Wave", "Wave", NEEDS_DESC, 0, 4, L6VettaParamFormats.MODWAV);
		FREQRANGE = (p_bNULL) ? null : new L6ParamDefinition("Freq Range", "Range", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		OFFSET = (p_bNULL) ? null : new L6ParamDefinition("Offset", "Offset", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		SPREAD = (p_bNULL) ? null : new L6ParamDefinition("Spread", "Spread", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		FDBKL = (p_bNULL) ? null : new L6ParamDefinition("Feedback Left", "Fdbk L", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		FDBKR = (p_bNULL) ? null : new L6ParamDefinition("Feedback Right", "Fdbk R", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		DWELL = (p_bNULL) ? null : new L6ParamDefinition("Dwell", "Dwell", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		RATE = (p_bNULL) ? null : new L6ParamDefinition("Rate", "Rate", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		HICUT = (p_bNULL) ? null : new L6ParamDefinition("Hi Cut", "HiCut", NEEDS_DESC, 0.0f, 1.0f, L6VettaParamFormats.PERCENT);
		// The bounds are computed: 5 / 30.0f is an int divided by a float, so Java promotes to
		// float and gets about 0.1667, and 35 / 30.0f gives about 1.1667. The span between them is
		// exactly 30 / 30, which is 1.0. Writing 5 / 30 with two int literals would be integer
		// division and give 0.
		HEEL = (p_bNULL) ? null : new L6ParamDefinition("Heel", "Heel", NEEDS_DESC, 5 / 30.0f, 35 / 30.0f, L6VettaParamFormats.WHAMMY_SHIFT);
		// TOE uses the same computed bounds and WHAMMY_SHIFT format as HEEL, so a change to one
		// pair of bounds has to be made in both places.
		TOE = (p_bNULL) ? null : new L6ParamDefinition("Toe", "Toe", NEEDS_DESC, 5 / 30.0f, 35 / 30.0f, L6VettaParamFormats.WHAMMY_SHIFT);
	}

}
