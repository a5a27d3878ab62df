/*
 * Maps this class's packed parameter IDs onto the models and model parameters of an L6Patch, and
 * onto the MIDI CC numbers, sysex offsets and value coders used to transfer each value. Each ID
 * packs a flag, a group, a PID type and a number: GetParam and SetParam use the flag to choose
 * model id, enable state, slot or plain parameter, the group to pick the model via
 * GetModelForParam, and ParamToPID to find the parameter inside it. Init builds MIDIParamDef
 * records once, indexes them by param ID and by CC, and keeps per-FX-model arrays of four defs so
 * the shared FX params and their CCs resolve through whichever FX model the patch holds. The
 * ParamCoder subclasses convert between patch values, often float bits held in an int, and CC or
 * sysex words. Reading a parameter can add a default model to the patch when its slot is empty.
 */
package modules.pod2.device;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6IntToIntMap;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

public class L6POD2ParamMap extends L6ParamMap
{
	// stuff for unpacking the param ID into separate parts
	private static final int PARAM_MASK = 0xFFFF;
		/**
		 * Bits 8–15 select which kind of PID the number addresses; ParamToPID turns this field
		 * into the high part of the patch PID.
		 */
		private static final int PIDTYPE_MASK = 0xFF00;
			private static final int PIDNUM_MASK = 0xFF;
			/**
			 * KNOB is zero, so an ID with no type bits set falls to the default branch of
			 * ParamToPID and gets 0x100000.
			 */
			private static final int PIDTYPE_KNOB = 0;
			private static final int PIDTYPE_PATCH = 0x100;
			private static final int PIDTYPE_R1 = 0x200;
			private static final int PIDTYPE_PID = 0x300;
		/**
		 * Bits 16–23 name the model group; GetModelForParam switches on this field to choose which
		 * slot's model holds the value.
		 */
		private static final int GROUP_MASK = 0xFF0000;
			private static final int GROUP_AMP = 0;
			private static final int GROUP_CAB = 0x10000;
			private static final int GROUP_AIR = 0x20000;
			private static final int GROUP_GATE = 0x30000;
			private static final int GROUP_FX = 0x40000;
			private static final int GROUP_DELAY = 0x50000;
			private static final int GROUP_REVERB = 0x60000;
			private static final int GROUP_WAH = 0x70000;
			private static final int GROUP_VOL = 0x80000;
	/**
	 * Bits 24–31: when nonzero the ID addresses a property of the model itself instead of a
	 * parameter, and GetModelParam returns null for it.
	 */
	private static final int FLAG_MASK = 0xFF000000;
		private static final int FLAG_MODELSELECT = 0x1000000;	// set/get the model ID
		private static final int FLAG_SLOTSELECT = 0x2000000;	// set/get slot that model is in
		private static final int FLAG_MODELENABLE = 0x3000000;	// set/get model's enable state

	// the parameter IDs
	public static final int AMP_MODEL = 0 | GROUP_AMP | PIDTYPE_KNOB | FLAG_MODELSELECT;
	/**
	 * Example: DRIVE = 3 | 0 | 0 = 0x3, so it reads PID 0x100003 in the amp model. BASS is 0x0 and
	 * AMP_MODEL differs from it only in its flag bits, which is what routes AMP_MODEL to the model
	 * id.
	 */
	public static final int DRIVE = 3 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int DRIVE2 = 6 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int BASS = 0 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int MID = 1 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int TREBLE = 2 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int PRESENCE = 4 | GROUP_AMP | PIDTYPE_KNOB;
	public static final int CHANVOL = 5 | GROUP_AMP | PIDTYPE_KNOB;
	/**
	 * PID-type IDs map to PID 0 | number; DISTORTION_ENABLE = 0x307 reads PID 7 of the amp model.
	 */
	public static final int DISTORTION_ENABLE = 7 | GROUP_AMP | PIDTYPE_PID;
	public static final int DRIVE_ENABLE = 8 | GROUP_AMP | PIDTYPE_PID;
	public static final int EQ_ENABLE = 9 | GROUP_AMP | PIDTYPE_PID;
	public static final int BRIGHT_ENABLE = 10 | GROUP_AMP | PIDTYPE_PID;
	public static final int CAB_MODEL = 0 | GROUP_CAB | PIDTYPE_KNOB | FLAG_MODELSELECT;
	public static final int AIR_LEVEL = 0 | GROUP_AIR | PIDTYPE_KNOB;
	/**
	 * Enable IDs carry FLAG_MODELENABLE, so GetParam returns the enable state of the whole model
	 * (1 or 0) rather than a parameter value.
	 */
	public static final int GATE_ENABLE = 0 | GROUP_GATE | PIDTYPE_KNOB | FLAG_MODELENABLE;
	public static final int GATE_THRESH = 0 | GROUP_GATE | PIDTYPE_PID;
	public static final int GATE_DECAY = 3 | GROUP_GATE | PIDTYPE_PID;
	public static final int WAH_ENABLE = 0 | GROUP_WAH | PIDTYPE_KNOB | FLAG_MODELENABLE;
	public static final int WAH_POSITION = 1 | GROUP_WAH | PIDTYPE_PID;
	public static final int WAH_LOWER_FREQ = 3 | GROUP_WAH | PIDTYPE_PID;
	public static final int WAH_UPPER_FREQ = 2 | GROUP_WAH | PIDTYPE_PID;
	/**
	 * The only FLAG_SLOTSELECT ID; GetParam and SetParam special-case it by testing or moving the
	 * volume model between two slots.
	 */
	public static final int VOL_PEDAL_PREPOST = 0 | GROUP_VOL | PIDTYPE_KNOB | FLAG_SLOTSELECT;
	public static final int VOL_PEDAL_POSITION = 3 | GROUP_VOL | PIDTYPE_PID;
	public static final int VOL_PEDAL_MIN = 4 | GROUP_VOL | PIDTYPE_PID;
	public static final int DELAY_ENABLE = 0 | GROUP_DELAY | PIDTYPE_KNOB | FLAG_MODELENABLE;
	/**
	 * Same low 24 bits as DELAY_ENABLE; only the flag byte tells them apart, so DELAY_TIME is the
	 * plain parameter with PID 0x100000.
	 */
	public static final int DELAY_TIME = 0 | GROUP_DELAY | PIDTYPE_KNOB;
	public static final int DELAY_FEEDBACK = 1 | GROUP_DELAY | PIDTYPE_KNOB;
	/**
	 * R1 type: 0x50201 resolves to PID 0x10001 in the delay model.
	 */
	public static final int DELAY_LEVEL = 1 | GROUP_DELAY | PIDTYPE_R1;
	public static final int REVERB_ENABLE = 0 | GROUP_REVERB | PIDTYPE_KNOB | FLAG_MODELENABLE;
	public static final int REVERB_TYPE = 0 | GROUP_REVERB | PIDTYPE_KNOB | FLAG_MODELSELECT;
	public static final int REVERB_DECAY = 0 | GROUP_REVERB | PIDTYPE_KNOB;
	public static final int REVERB_TONE = 2 | GROUP_REVERB | PIDTYPE_KNOB;
	public static final int REVERB_DIFFUSION = 3 | GROUP_REVERB | PIDTYPE_KNOB;
	public static final int REVERB_DENSITY = 4 | GROUP_REVERB | PIDTYPE_KNOB;
	public static final int REVERB_LEVEL = 2 | GROUP_REVERB | PIDTYPE_R1;
	public static final int FX_ENABLE = 0 | GROUP_FX | PIDTYPE_KNOB | FLAG_MODELENABLE;
	public static final int FX_MODEL = 0 | GROUP_FX | PIDTYPE_KNOB | FLAG_MODELSELECT;
	public static final int FX_PARAM1 = 0 | GROUP_FX | PIDTYPE_KNOB;
	public static final int FX_PARAM2 = 1 | GROUP_FX | PIDTYPE_KNOB;
	public static final int FX_PARAM3 = 2 | GROUP_FX | PIDTYPE_KNOB;
	public static final int FX_PARAM4 = 3 | GROUP_FX | PIDTYPE_KNOB;

	// temp param index used to store the translated FX type
	private static final int TEMPPARAM_FXTYPE = 0;

	// stuff for which amp models have what features
	private static final int AMPFEAT_DRIVE2 = 1;	// amp also has DRIVE2 feature
	private static final int AMPFEAT_PRESENCE = 2;	// amp also has PRESENCE feature
	private static final int AMPFEAT_BRIGHTSW = 4;	// amp also has BRIGHTSW feature

	// list of all the param IDs
	private static final int ALL_PARAMS [] =
	{
		AMP_MODEL, DRIVE, DRIVE2, BASS, MID, TREBLE, PRESENCE, CHANVOL, DISTORTION_ENABLE, DRIVE_ENABLE, EQ_ENABLE, BRIGHT_ENABLE, CAB_MODEL, AIR_LEVEL,
		GATE_ENABLE, GATE_THRESH, GATE_DECAY, WAH_ENABLE, WAH_POSITION, WAH_LOWER_FREQ, WAH_UPPER_FREQ, VOL_PEDAL_PREPOST, VOL_PEDAL_POSITION, VOL_PEDAL_MIN,
		DELAY_ENABLE, DELAY_TIME, DELAY_FEEDBACK, DELAY_LEVEL, REVERB_ENABLE, REVERB_TYPE, REVERB_DECAY, REVERB_TONE, REVERB_DIFFUSION, REVERB_DENSITY, REVERB_LEVEL,
		FX_ENABLE, FX_MODEL, FX_PARAM1, FX_PARAM2, FX_PARAM3, FX_PARAM4
	};

	// mappings between FX model id and the fx type
	protected static final int FXTYPE_CHORUS1 = 8;
	/**
	 * These codes are the words FXModelCoder sends for each FX model; UpdateFXType stores them in
	 * the patch and MapFXType converts them to and from aggregate codes.
	 */
	protected static final int FXTYPE_CHORUS2 = 0;
	protected static final int FXTYPE_FLANGER1 = 1;
	protected static final int FXTYPE_FLANGER2 = 3;
	protected static final int FXTYPE_COMPRESSOR = 11;
	protected static final int FXTYPE_ROTARY = 2;
	protected static final int FXTYPE_TREMOLO = 9;
	protected static final int FXTYPE_SWELL = 14;
	protected static final int FXTYPE_BYPASS = 10;

	// the CC/sysex encoding info for one param
	public class MIDIParamDef
	{
			public static final int SYXTYPE_BOOL = 0;
			public static final int SYXTYPE_INT = 1;
			public static final int SYXTYPE_KNOB = 2;
			public static final int SYXTYPE_HALFKNOB = 3;
			public static final int SYXTYPE_MODEL = 4;
		public static final int CCTYPE_MODEL = 0;
		public static final int CCTYPE_BOOL = 1;
		public static final int CCTYPE_KNOB = 2;
		public static final int CCTYPE_INT = 3;
		public static final int SET_AMP = 0;
		public static final int SET_CAB = 1;
		public static final int SET_FX = 2;
		public static final int SET_REVERB = 3;
		public int sysex_offset = 0;	// offset into set data
		public int sysex_size = 1;		// data size in sysex packet
		/**
		 * Applied to the sysex word; CreateParam replaces this -1 with a mask of sysex_size bytes,
		 * and SetSyxMask can narrow it.
		 */
		public int sysex_mask = -1;
		public int cc = 0;				// target CC
		public int cc2 = -1;			// -1 if none
		public int paramID = 0;
		/**
		 * Converts between the patch value and the CC or sysex word for this param; several defs
		 * share one coder instance.
		 */
		ParamCoder coder = null;
		/**
		 * The patch-side definition that GetParamDefinition hands out for this param.
		 */
		L6ParamDefinition pdef = null;

		/**
		 * Returns the def itself so it can be chained onto CreateParam or DefineParam; it
		 * overrides the mask computed from the size, e.g. 8191 keeps 13 of the 16 bits of a
		 * two-byte field.
		 */
		public MIDIParamDef SetSyxMask(int mask)
		{
			sysex_mask = mask;
			return this;
		}
	};

	/**
	 * Java runs the three map field initializers below after super(false) returns and before this
	 * body, so Init can fill them.
	 */
	public L6POD2ParamMap()
	{
		super(false);
		Init();
	}

	// this maps the FX model ID onto a list of MIDIParamDefs corresponding to that effect's parameters
	private L6IntHashMap m_fxparam_def_map = new L6IntHashMap(6,6);
	// maps the PID onto one MIDIParamDef
	private L6IntHashMap m_param_to_def_map = new L6IntHashMap(6,6);
	// maps the CC onto one MIDIParamDef
	private L6IntHashMap m_cc_to_def_map = new L6IntHashMap(6,6);

	/**
	 * Plain params go through DefineParam and are indexed by param ID and CC; the per-effect FX
	 * params go through CreateParam only and are grouped by FX model id with DefineFXParams,
	 * because FX_PARAM1–4 and their CCs mean different things per effect.
	 */
	private void Init()
	{
		// Runs first so the L6POD2ParamDefs definitions are set up before they are attached to
		// defs and given formats below.
		L6POD2ParamDefs.Init();

		// These coders hold only values fixed at construction, so one instance serves every param
		// that uses it.
		HalfKnobCoder halfknob = new HalfKnobCoder();
		RangeMapCoder val0_1 = new RangeMapCoder(0f, 1f, 0, 127);
		BooleanCoder bool = new BooleanCoder(false);
		// The model list coder maps each amp asset id to its list index (0–31) and gives the
		// AMP_MODEL definition a format naming each model.
		DefineParam(AMP_MODEL, 11, -1, 0x08, 1, CreateModelListCoderAndParamDef(L6POD2ParamDefs.AMP_MODEL, GetAmpModelList(), false, null), L6POD2ParamDefs.AMP_MODEL);
		DefineParam(DRIVE, 13, -1, 0x09, 1, halfknob, L6POD2ParamDefs.DRIVE);
		DefineParam(DRIVE2, 20, -1, 0x0A, 1, halfknob, L6POD2ParamDefs.DRIVE2);
		DefineParam(BASS, 14, -1, 0x0B, 1, halfknob, L6POD2ParamDefs.BASS);
		DefineParam(MID, 15, -1, 0x0C, 1, halfknob, L6POD2ParamDefs.MID);
		DefineParam(TREBLE, 16, -1, 0x0D, 1, halfknob, L6POD2ParamDefs.TREBLE);
		DefineParam(PRESENCE, 21, -1, 0x0E, 1, halfknob, L6POD2ParamDefs.PRESENCE);
		DefineParam(CHANVOL, 17, -1, 0x0F, 1, halfknob, L6POD2ParamDefs.CHANVOL);
		// BooleanCoder(false): CC 64–127 reads as on, and on is sent as 127 over CC and 1 over
		// sysex.
		DefineParam(DISTORTION_ENABLE, 25, -1, 0x00, 1, bool, L6POD2ParamDefs.DISTORTION_ENABLE);
		DefineParam(DRIVE_ENABLE, 26, -1, 0x01, 1, bool, L6POD2ParamDefs.DRIVE_ENABLE);
		DefineParam(EQ_ENABLE, 27, -1, 0x02, 1, bool, L6POD2ParamDefs.EQ_ENABLE);
		DefineParam(BRIGHT_ENABLE, 73, -1, 0x07, 1, bool, L6POD2ParamDefs.BRIGHT_ENABLE);
		DefineParam(CAB_MODEL, 71, -1, 0x2C, 1, CreateModelListCoderAndParamDef(L6POD2ParamDefs.CAB_MODEL, GetCabModelList(), false, null), L6POD2ParamDefs.CAB_MODEL);
		DefineParam(AIR_LEVEL, 72, -1, 0x2D, 1, halfknob, L6POD2ParamDefs.AIR_LEVEL);
		// Maps −96..0 onto CC 127..0 (reversed) and sysex 0..96: −48 encodes as CC 63 and sysex
		// 48, and 0 as CC 0.
		RangeMapCoder thresh = new RangeMapCoder(-96f, 0f, 127, 0, 0, 96);
		DefineParam(GATE_ENABLE, 22, -1, 0x06, 1, bool, L6POD2ParamDefs.GATE_ENABLE);
		DefineParam(GATE_THRESH, 23, -1, 0x10, 1, thresh, L6POD2ParamDefs.GATE_THRESH);
		DefineParam(GATE_DECAY, 24, -1, 0x11, 1, halfknob, L6POD2ParamDefs.GATE_DECAY);
		// Registered with cc -1 and sysex offset -1, so it sits in the CC map under key -1; its
		// value comes from the wah model's enable state.
		DefineParam(WAH_ENABLE, -1, -1, -1, 1, bool, L6POD2ParamDefs.WAH_ENABLE);
		DefineParam(WAH_POSITION, 4, -1, 0x12, 1, val0_1, L6POD2ParamDefs.WAH_POSITION);
		DefineParam(WAH_LOWER_FREQ, 44, -1, 0x13, 1, val0_1, L6POD2ParamDefs.WAH_LOWER_FREQ);
		DefineParam(WAH_UPPER_FREQ, 45, -1, 0x14, 1, val0_1, L6POD2ParamDefs.WAH_UPPER_FREQ);
		DefineParam(VOL_PEDAL_PREPOST, 47, -1, 0x18, 1, bool, L6POD2ParamDefs.VOL_PEDAL_PREPOST);
		DefineParam(VOL_PEDAL_POSITION, 7, -1, 0x16, 1, val0_1, L6POD2ParamDefs.VOL_PEDAL_POSITION);
		DefineParam(VOL_PEDAL_MIN, 46, -1, 0x17, 1, val0_1, L6POD2ParamDefs.VOL_PEDAL_MIN);
		DelayTimeCoder delaytime = new DelayTimeCoder();
		DefineParam(DELAY_ENABLE, 28, -1, 0x03, 1, bool, L6POD2ParamDefs.DELAY_ENABLE);
		// Four-byte field: Java masks an int shift count to five bits, so CreateParam's (1 << 32)
		// - 1 is (1 << 0) - 1 = 0; SetSyxMask sets the 17-bit mask that DelayTimeCoder's sysex
		// decode also applies. cc2 0x1E is registered as a second CC for this def.
		DefineParam(DELAY_TIME, 62, 0x1E, 0x1A, 4, delaytime, L6POD2ParamDefs.DELAY_TIME).SetSyxMask(0x1FFFF);
		DefineParam(DELAY_FEEDBACK, 32, -1, 0x22, 1, halfknob, L6POD2ParamDefs.DELAY_FEEDBACK);
		DefineParam(DELAY_LEVEL, 34, -1, 0x24, 1, halfknob, L6POD2ParamDefs.DELAY_LEVEL);
		// Called for the format it sets on the REVERB_TYPE definition; the param itself is coded
		// by ReverbTypeCoder, which knows only the two reverb ids.
		CreateModelListCoderAndParamDef(L6POD2ParamDefs.REVERB_TYPE, GetReverbModelList(), false, null);
		ReverbTypeCoder reverbtype = new ReverbTypeCoder();
		DefineParam(REVERB_ENABLE, 36, -1, 0x05, 1, bool, L6POD2ParamDefs.REVERB_ENABLE);
		DefineParam(REVERB_TYPE, 37, -1, 0x26, 1, reverbtype, L6POD2ParamDefs.REVERB_TYPE);
		DefineParam(REVERB_DECAY, 38, -1, 0x27, 1, halfknob, L6POD2ParamDefs.REVERB_DECAY);
		DefineParam(REVERB_TONE, 39, -1, 0x28, 1, halfknob, L6POD2ParamDefs.REVERB_TONE);
		DefineParam(REVERB_DIFFUSION, 40, -1, 0x29, 1, halfknob, L6POD2ParamDefs.REVERB_DIFFUSION);
		DefineParam(REVERB_DENSITY, 41, -1, 0x2A, 1, halfknob, L6POD2ParamDefs.REVERB_DENSITY);
		DefineParam(REVERB_LEVEL, 18, -1, 0x2B, 1, halfknob, L6POD2ParamDefs.REVERB_LEVEL);
		// As for reverb, this gives FX_MODEL its model-name format, while FXModelCoder turns the
		// FX asset id into an FXTYPE code.
		CreateModelListCoderAndParamDef(L6POD2ParamDefs.FX_MODEL, GetFXModelList(), false, null);
		FXModelCoder fxtype = new FXModelCoder();
		DefineParam(FX_ENABLE, 50, -1, 0x04, 1, bool, L6POD2ParamDefs.FX_ENABLE);
		DefineParam(FX_MODEL, 19, -1, 0x2E, 1, fxtype, L6POD2ParamDefs.FX_MODEL);
		// Int literals select the int constructor, so the ratio is an integer: 0..5 maps to CC
		// 0..127 and sysex 0..5, e.g. 2 becomes CC 50.
		RangeMapCoder compratio = new RangeMapCoder(0, 5, 0, 127, 0, 5);
		// Sysex limits for the speed words: modspeed tops out at 6400 inside its 13-bit mask 8191,
		// limspeed at 3175 and rotaryspeed at 2894 inside 4095.
		ModSpeedCoder modspeed = new ModSpeedCoder(200, 6400);
		ModSpeedCoder limspeed = new ModSpeedCoder(150, 3175);
		ModSpeedCoder rotaryspeed = new ModSpeedCoder(100, 2894);
		// Depth 0..1 becomes CC 0..127 but sysex 0..312, which the 0x1ff mask (511) covers;
		// predelay's 1..780 fits its 1023 mask.
		RangeMapCoder depthval = new RangeMapCoder(0f, 1f, 0, 127, 0, 312);
		RangeMapCoder feedbackval = new RangeMapCoder(-1f, 1f, 0, 127, 0, 127);
		// The FX defs below are built with CreateParam only, so they sit in neither the param map
		// nor the CC map; GetFXParamDef reaches them through the patch's current FX model. A null
		// entry means that effect has no such param: swell and compressor fill only position 0,
		// tremolo positions 0 and 1. CCs 0x33–0x36 repeat across effects, which works because
		// lookup goes through the active model first.
		RangeMapCoder predelay = new RangeMapCoder(0f, 1f, 0, 127, 1, 780);
		// swell
		DefineFXParams(33554440, CreateParam(FX_PARAM1, 0x31, -1, 0x30, 1, halfknob, L6POD2ParamDefs.FXPARAM_SWELL_TIME), null, null, null);
		// compressor
		DefineFXParams(33554432, CreateParam(FX_PARAM1, 0x2A, -1, 0x30, 1, compratio, L6POD2ParamDefs.FXPARAM_COMP_RATIO), null, null, null);
		// chorus 1
		DefineFXParams(33751040,
			CreateParam(FX_PARAM1, 0x33, -1, 0x30, 2, modspeed, L6POD2ParamDefs.FXPARAM_SPEED1).SetSyxMask(8191),
			CreateParam(FX_PARAM2, 0x34, -1, 0x32, 2, depthval, L6POD2ParamDefs.FXPARAM_DEPTH).SetSyxMask(0x1ff),
			CreateParam(FX_PARAM3, 0x35, -1, 0x34, 1, feedbackval, L6POD2ParamDefs.FXPARAM_FEEDBK),
			CreateParam(FX_PARAM4, 0x36, -1, 0x35, 2, predelay, L6POD2ParamDefs.FXPARAM_PREDLY).SetSyxMask(1023));
		// chorus 2
		DefineFXParams(33751055,
			CreateParam(FX_PARAM1, 0x33, -1, 0x30, 2, modspeed, L6POD2ParamDefs.FXPARAM_SPEED1).SetSyxMask(8191),
			CreateParam(FX_PARAM2, 0x34, -1, 0x32, 2, depthval, L6POD2ParamDefs.FXPARAM_DEPTH).SetSyxMask(0x1ff),
			CreateParam(FX_PARAM3, 0x35, -1, 0x34, 1, feedbackval, L6POD2ParamDefs.FXPARAM_FEEDBK),
			CreateParam(FX_PARAM4, 0x36, -1, 0x35, 2, predelay, L6POD2ParamDefs.FXPARAM_PREDLY).SetSyxMask(1023));
		// flanger 1
		DefineFXParams(33751041,
			CreateParam(FX_PARAM1, 0x33, -1, 0x30, 2, modspeed, L6POD2ParamDefs.FXPARAM_SPEED1).SetSyxMask(8191),
			CreateParam(FX_PARAM2, 0x34, -1, 0x32, 2, depthval, L6POD2ParamDefs.FXPARAM_DEPTH).SetSyxMask(0x1ff),
			CreateParam(FX_PARAM3, 0x35, -1, 0x34, 1, feedbackval, L6POD2ParamDefs.FXPARAM_FEEDBK),
			CreateParam(FX_PARAM4, 0x36, -1, 0x35, 2, predelay, L6POD2ParamDefs.FXPARAM_PREDLY).SetSyxMask(1023));
		// flanger 2
		DefineFXParams(33751056,
			CreateParam(FX_PARAM1, 0x33, -1, 0x30, 2, modspeed, L6POD2ParamDefs.FXPARAM_SPEED1).SetSyxMask(8191),
			CreateParam(FX_PARAM2, 0x34, -1, 0x32, 2, depthval, L6POD2ParamDefs.FXPARAM_DEPTH).SetSyxMask(0x1ff),
			CreateParam(FX_PARAM3, 0x35, -1, 0x34, 1, feedbackval, L6POD2ParamDefs.FXPARAM_FEEDBK),
			CreateParam(FX_PARAM4, 0x36, -1, 0x35, 2, predelay, L6POD2ParamDefs.FXPARAM_PREDLY).SetSyxMask(1023));
		// rotary
		DefineFXParams(33751042,
			CreateParam(FX_PARAM1, 0x37, -1, 0x30, 1, bool, L6POD2ParamDefs.FXPARAM_FASTSLOW),
			CreateParam(FX_PARAM2, 0x38, -1, 0x31, 2, rotaryspeed, L6POD2ParamDefs.FXPARAM_FASTSPD).SetSyxMask(4095),
			CreateParam(FX_PARAM3, 0x39, -1, 0x33, 2, rotaryspeed, L6POD2ParamDefs.FXPARAM_SLOWSPD).SetSyxMask(4095),
			CreateParam(FX_PARAM4, 0x01, -1, 0x2F, 1, halfknob, L6POD2ParamDefs.FXPARAM_DEPTH));
		// tremolo
		DefineFXParams(33751043,
			CreateParam(FX_PARAM1, 0x3A, -1, 0x30, 2, limspeed, L6POD2ParamDefs.FXPARAM_SPEED2).SetSyxMask(4095),
			CreateParam(FX_PARAM2, 0x3B, -1, 0x32, 1, val0_1, L6POD2ParamDefs.FXPARAM_DEPTH),
			null,
			null);
	}

	/**
	 * Counterpart of the L6POD2ParamDefs.Init call made in Init.
	 */
	public void Destroy()
	{
		L6POD2ParamDefs.Destroy();
	}

	/**
	 * Returns the static array itself, so a caller that writes into it changes the list for every
	 * instance.
	 */
	public int [] GetAllParamIDs()
	{
		return ALL_PARAMS;
	}
	
	/**
	 * Amp ids 0–31, in the order that sets their words in CreateModelListCoderAndParamDef.
	 */
	public int [] GetAmpModelList()
	{
		return m_amp_model_list;
	}
	public int [] GetCabModelList()
	{
		return m_cab_model_list;
	}
	public int [] GetFXModelList()
	{
		return m_fx_model_list;
	}
	public int [] GetReverbModelList()
	{
		return m_reverb_model_list;
	}

	/**
	 * Creates a def and indexes it under the param ID and the CC so both GetMIDIParamDefForParam
	 * and GetMIDIParamDefForCC find it; returns it for SetSyxMask chaining.
	 */
	private MIDIParamDef DefineParam(int paramID, int cc, int cc2, int sysex_offset, int sysex_size, ParamCoder coder, L6ParamDefinition pdef)
	{
		MIDIParamDef def = CreateParam(paramID, cc, cc2, sysex_offset, sysex_size, coder, pdef);
		m_param_to_def_map.Put(paramID, def);
		m_cc_to_def_map.Put(cc, def);
		// Only a positive cc2 gets its own entry, so -1 (or 0) means no second CC.
		if (cc2 > 0)
			m_cc_to_def_map.Put(cc2, def);
		return def;
	}

	/**
	 * Fills a def without registering it; used directly for FX params that the plain CC or ID
	 * lookups must not find.
	 */
	private MIDIParamDef CreateParam(int paramID, int cc, int cc2, int sysex_offset, int sysex_size, ParamCoder coder, L6ParamDefinition pdef)
	{
		MIDIParamDef def = new MIDIParamDef();
		def.coder = coder;
		def.pdef = pdef;
		def.sysex_offset = sysex_offset;
		def.sysex_size = sysex_size;
		// Mask of sysex_size bytes: size 1 gives 0xFF, size 2 gives 0xFFFF.
		def.sysex_mask = (1 << (sysex_size * 8)) - 1;
		def.cc = cc;
		def.cc2 = cc2;
		def.paramID = paramID;
		return def;
	}

	/**
	 * Stores the four defs as one array keyed by FX model id; position p is what FX_PARAM(p+1) and
	 * its CC resolve to.
	 */
	private void DefineFXParams(int fxmodelid, MIDIParamDef def0, MIDIParamDef def1, MIDIParamDef def2, MIDIParamDef def3)
	{
		MIDIParamDef [] defs = new MIDIParamDef[]{ def0, def1, def2, def3 };
		m_fxparam_def_map.Put(fxmodelid, defs);
	}

	/**
	 * Gives pdef an association format listing each model id with its asset name, and fills an
	 * AssetCoder (a new one, or the one passed in, which is appended to) with model id and word
	 * pairs.
	 */
	private AssetCoder CreateModelListCoderAndParamDef(L6ParamDefinition pdef, int [] models, boolean models_have_int_value, AssetCoder previous)
	{
		AssetCoder coder = previous != null ? previous : new AssetCoder();
		L6AssociationFormat fmt = new L6AssociationFormat(0);
		pdef.SetFormat(fmt);
		int value_iter = 0;
		// The loop counter advances inside the body: by one per model, or by two when each id is
		// followed by its own word value.
		for (int model_iter = 0; model_iter < models.length; )
		{
			int model_id = models[model_iter++];
			// -1 when the list carries no values; it is then not used.
			int model_intval = models_have_int_value ? models[model_iter++] : -1;
			fmt.AddObjectValuePair(model_id, L6Assets.GetAssetName(model_id, 196608));
			// Without explicit values the word is the list position: with the cab list, 16777216
			// gets 0 and 16777231 gets 15.
			coder.AddModel(model_id, models_have_int_value ? model_intval : value_iter);
			value_iter++;
		}
		return coder;
	}

	/**
	 * Reads one value as an int. Model-select IDs return the model's asset id (-1 if none), enable
	 * IDs 1 or 0, and plain IDs the parameter's raw value, which for float params holds float
	 * bits.
	 */
	public int GetParam(L6Patch patch, int paramID)
	{
		// is this a contains-param or get model thing?
		int ptype = paramID & FLAG_MASK;
		if (ptype == FLAG_MODELSELECT)
			return GetModelID(patch, paramID);
		if (ptype == FLAG_MODELENABLE)
			return GetModelEnabled(patch, paramID) ? 1 : 0;
		// is it a slot selection?
		if (ptype == FLAG_SLOTSELECT)
		{
			switch (paramID)
			{
			// Reads 1 when the volume model sits in slot 327682 and 0 otherwise; because
			// GetVolModel prefers slot 131073, a model there always reads 0.
			case VOL_PEDAL_PREPOST: return GetModelPrePost(patch, paramID, 131073, 327682) ? 1 : 0;
			}
			// Any other slot-select ID reads as 0.
			return 0;
		}
		// just a plain numeric value
		L6ModelParam par = GetModelParam(patch, paramID);
		// A missing model or parameter reads as 0.
		return par == null ? 0 : par.GetValue();
	}
	/**
	 * Writes one value; returns false only for an unknown slot-select ID or a plain ID whose
	 * parameter cannot be found. Model-select and enable writes report true even when no model is
	 * found.
	 */
	public boolean SetParam(L6Patch patch, int paramID, int value)
	{
		// is this a contains-param or get model thing?
		int ptype = paramID & FLAG_MASK;
		if (ptype == FLAG_MODELSELECT)
		{
			SetModelID(patch, paramID, value);
			return true;
		}
		if (ptype == FLAG_MODELENABLE)
		{
			SetModelEnabled(patch, paramID, value != 0);
			return true;
		}
		// is it a slot selection?
		if (ptype == FLAG_SLOTSELECT)
		{
			// Any nonzero value means the post slot.
			boolean enable = value != 0;
			switch (paramID)
			{
			case VOL_PEDAL_PREPOST: SetModelPrePost(patch, paramID, enable, 131073, 327682); return true;
			}
			return false;
		}
		// just a plain numeric value
		L6ModelParam par = GetModelParam(patch, paramID);
		if (par == null)
			return false;
		// The value is stored as raw bits, so a float parameter expects Float.floatToIntBits of
		// the float.
		par.SetValueBits(value);
		return true;
	}

	/**
	 * Resolves the definition first and uses its type to interpret the int from GetParam: float
	 * bits are unpacked, nonzero becomes true for booleans, otherwise the int is kept. def
	 * receives null when the param has no definition, and the int path is taken; the result is
	 * true in every case.
	 */
	public boolean GetParam(L6Patch patch, int paramID, L6ValueUnionRef value, L6ObjectRef def)
	{
		L6ParamDefinition pdef = GetParamDefinition(patch, paramID);
		def.Set(pdef);
		int val = GetParam(patch, paramID);
		if (pdef != null && pdef.IsFloat())
			value.SetFloat(Float.intBitsToFloat(val));
		else if (pdef != null && pdef.IsBoolean())
			value.SetBoolean(val != 0);
		else
			value.SetInt(val);
		return true;
	}

	/**
	 * Goes through the FX-aware lookup, so FX_PARAM1–4 answer for the patch's current effect; e.g.
	 * FX_PARAM2 with the compressor loaded has no def and yields null.
	 */
	public L6ParamDefinition GetParamDefinition(L6Patch patch, int paramID)
	{
		MIDIParamDef mpd = GetMIDIParamDefForParam(patch, paramID);
		if (mpd == null)
			return null;
		switch (paramID)
		{
		// don't return the definition if the param isn't there
		case PRESENCE:
			// Presence, second drive and bright switch exist only on some amps: with amp model 5
			// all three return null, with model 4 all three return their definitions.
			return (GetAmpFeatures(GetAmpModelID(patch)) & AMPFEAT_PRESENCE) != 0 ? mpd.pdef : null;
		case DRIVE2:
			return (GetAmpFeatures(GetAmpModelID(patch)) & AMPFEAT_DRIVE2) != 0 ? mpd.pdef : null;
		case BRIGHT_ENABLE:
			return (GetAmpFeatures(GetAmpModelID(patch)) & AMPFEAT_BRIGHTSW) != 0 ? mpd.pdef : null;
		default:
			return mpd.pdef;
		}
	}

	// these define which extra features are present in each amp model
	private int GetAmpModelID(L6Patch patch)
	{
		// GetAmpModel adds a default amp model (asset 0) to an empty slot, so even this read can
		// change the patch.
		L6Model model = GetAmpModel(patch);
		return model == null ? -1 : model.GetID();
	}
	/**
	 * Bit set of AMPFEAT_ flags per amp asset id; e.g. id 1 gives 2|4 = 6, presence and bright
	 * switch. Ids outside 0–31, including -1 for no model, get 0.
	 */
	private int GetAmpFeatures(int assetID)
	{
		switch (assetID)
		{
		case 0: return AMPFEAT_PRESENCE;
		case 1: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 2: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 3: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 4: return AMPFEAT_DRIVE2|AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 5: return 0;
		case 6: return AMPFEAT_PRESENCE;
		case 7: return 0;
		case 8: return AMPFEAT_PRESENCE;
		case 9: return 0;
		case 10: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 11: return AMPFEAT_PRESENCE;
		case 12: return AMPFEAT_PRESENCE;
		case 13: return AMPFEAT_PRESENCE;
		case 14: return 0;
		case 15: return AMPFEAT_PRESENCE;
		case 16: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 17: return AMPFEAT_PRESENCE;
		case 18: return 0;
		case 19: return 0;
		case 20: return 0;
		case 21: return 0;
		case 22: return AMPFEAT_BRIGHTSW;
		case 23: return AMPFEAT_PRESENCE;
		case 24: return AMPFEAT_PRESENCE|AMPFEAT_BRIGHTSW;
		case 25: return AMPFEAT_PRESENCE;
		case 26: return AMPFEAT_PRESENCE;
		case 27: return AMPFEAT_PRESENCE;
		case 28: return 0;
		case 29: return 0;
		case 30: return 0;
		case 31: return 0;
		default: return 0;
		}
	}

	// is this effect always enabled?
	public static boolean IsFXModelAlwaysOn(int fxmodelid)
	{
		// Compressor, swell and the no-effect id Integer.MAX_VALUE count as always on; every other
		// id returns false.
		switch (fxmodelid)
		{
		case 33554432:
		case 33554440:
		case Integer.MAX_VALUE:
			return true;
		default:
			return false;
		}
	}

	// returns the param definition for the given FX slot's given param index
	private MIDIParamDef GetFXParamDef(L6Patch patch, int p)
	{
		// Reading FX_MODEL creates a default FX model with asset -1 if the slot is empty; -1 and
		// Integer.MAX_VALUE have no entry in the map, so both give null, as does an index outside
		// 0–3.
		MIDIParamDef [] defs = (MIDIParamDef [])m_fxparam_def_map.Get(GetParam(patch, FX_MODEL));
		if (defs == null || p < 0 || p >= defs.length)
			return null;
		return defs[p];
	}

	private L6Model GetModelForParam(L6Patch patch, int paramid)
	{
		// Only the group byte is tested; an ID whose group is not one of the nine listed gets
		// null, which every caller treats as no model.
		switch (paramid & GROUP_MASK)
		{
		case GROUP_AMP: return GetAmpModel(patch);
		case GROUP_CAB: return GetCabModel(patch);
		case GROUP_AIR: return GetAIRModel(patch);
		case GROUP_GATE: return GetGateModel(patch);
		case GROUP_FX: return GetFXModel(patch);
		case GROUP_DELAY: return GetDelayModel(patch);
		case GROUP_REVERB: return GetReverbModel(patch);
		case GROUP_WAH: return GetWahModel(patch);
		case GROUP_VOL: return GetVolModel(patch);
		default: return null;
		}
	}

	/**
	 * Builds the patch PID from the type byte and number byte, dropping group and flags. Example:
	 * REVERB_TONE (0x60002) has type KNOB and gives 0x100002; REVERB_LEVEL (0x60202) has type R1
	 * and gives 0x10002.
	 */
	private int ParamToPID(int paramid)
	{
		int pidtype = 0;
		switch (paramid & PIDTYPE_MASK)
		{
		case PIDTYPE_PATCH: pidtype = 0x200000; break;
		case PIDTYPE_R1: pidtype = 0x10000; break;
		case PIDTYPE_PID: pidtype = 0; break;
		// PIDTYPE_KNOB (0) lands here, as would any type value not listed.
		default: pidtype = 0x100000; break;
		}
		return pidtype | (paramid & PIDNUM_MASK);
	}

	private L6ModelParam GetModelParam(L6Patch patch, int paramid)
	{
		// Flagged IDs address the model itself, never a parameter.
		if ((paramid & FLAG_MASK) != 0)
			return null;
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return null;
		return model.FindParam(ParamToPID(paramid), true);
	}
	private int GetModelID(L6Patch patch, int paramid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		// -1 stands for no model; for FX it is also the default asset GetFXModel creates.
		return model == null ? -1 : model.GetID();
	}
	private void SetModelID(L6Patch patch, int paramid, int assetid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return;
		model.SetID(assetid);
	}
	private boolean GetModelEnabled(L6Patch patch, int paramid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		// A missing model reads as disabled.
		return model != null && model.IsEnabled();
	}
	private void SetModelEnabled(L6Patch patch, int paramid, boolean enable)
	{
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return;
		model.SetEnabled(enable);
	}
	private int GetModelSlot(L6Patch patch, int paramid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		return model == null ? -1 : model.GetSlot();
	}
	private void SetModelSlot(L6Patch patch, int paramid, int slotid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return;
		// Moving a model is done by loading it into the patch again at the new slot id.
		patch.LoadModel(model, slotid);
	}
	private boolean GetModelPrePost(L6Patch patch, int paramid, int preslot, int postslot)
	{
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return false;
		return model.GetSlot() == postslot;
	}
	private void SetModelPrePost(L6Patch patch, int paramid, boolean postslot, int preslot, int postslotid)
	{
		L6Model model = GetModelForParam(patch, paramid);
		if (model == null)
			return;
		// true loads the model into postslotid, false into preslot.
		patch.LoadModel(model, postslot ? postslotid : preslot);
	}

	private static L6Model GetModel(L6Patch patch, int slotid, int defassetid, boolean canbeaggregate, int deftempo)
	{
		// Fetches the model in a slot and, when the slot is empty, creates one with the given
		// default asset, aggregate flag and tempo and loads it into the patch, so later reads find
		// that same model.
		L6Model model = patch.GetModel(slotid);
		if (model == null)
		{
			model = new L6Model(defassetid, slotid, canbeaggregate, deftempo);
			patch.LoadModel(model);
		}
		return model;
	}
	/**
	 * Each group is tied to one fixed slot id and default asset; FX defaults to asset -1, which
	 * UpdateFXType maps to bypass.
	 */
	private static L6Model GetAmpModel(L6Patch patch) { return GetModel(patch, 196608, 0, true, 0); }
	private static L6Model GetCabModel(L6Patch patch) { return GetModel(patch, 196609, 16777231, true, 0); }
	private static L6Model GetGateModel(L6Patch patch) { return GetModel(patch, 131072, 33554433, true, 0); }
	private static L6Model GetAIRModel(L6Patch patch) { return GetModel(patch, 196611, 34275330, true, 0); }
	private static L6Model GetDelayModel(L6Patch patch) { return GetModel(patch, 327684, 33685504, false, 0); }
	private static L6Model GetReverbModel(L6Patch patch) { return GetModel(patch, 327685, 33816576, false, 0); }
	private static L6Model GetFXModel(L6Patch patch) { return GetModel(patch, 327683, -1, false, 0); }
	private static L6Model GetVolModel(L6Patch patch) {
		// use the volume pedal in the pre slot if there is one, otherwise the one in the post slot
		L6Model model = patch.GetModel(131073);
		if (model != null)
			return model;
		return GetModel(patch, 327682, 34013185, true, 0);
	}
	private static L6Model GetWahModel(L6Patch patch) { return GetModel(patch, 131074, 33947649, false, 0); }

	// looks at the current FX model and stores the translated FX type in a temp param; returns the translated FX type as well.
	protected static int UpdateFXType(L6POD2ParamMap map, L6Patch patch)
	{
		// The temp param caches the FX type in the patch so GetFXType can read it without
		// switching on the model again.
		L6ModelParam temppar = patch.GetTempParam(TEMPPARAM_FXTYPE);
		if (temppar == null)
			temppar = patch.CreateTempParam(TEMPPARAM_FXTYPE);
		int fxtype = 0;
		// Reading FX_MODEL may itself create a default FX model with asset -1.
		switch (map.GetParam(patch, FX_MODEL))
		{
		case 33554440: fxtype = FXTYPE_SWELL; break;
		case 33554432: fxtype = FXTYPE_COMPRESSOR; break;
		// No effect (Integer.MAX_VALUE) and no model id (-1) both map to bypass; an id matching no
		// case stores the initial 0.
		case Integer.MAX_VALUE:
		case -1: fxtype = FXTYPE_BYPASS; break;

		case 33751040: fxtype = FXTYPE_CHORUS1; break;
		case 33751055: fxtype = FXTYPE_CHORUS2; break;
		case 33751041: fxtype = FXTYPE_FLANGER1; break;
		case 33751056: fxtype = FXTYPE_FLANGER2; break;
		case 33751042: fxtype = FXTYPE_ROTARY; break;
		case 33751043: fxtype = FXTYPE_TREMOLO; break;
		};
		temppar.SetIntValue(fxtype);
		return fxtype;
	}
	// just gets the fx type stored in the temp param
	protected static int GetFXType(L6POD2ParamMap map, L6Patch patch)
	{
		// Returns the cached type without looking at the model, so after the FX model changes
		// UpdateFXType must run for this to reflect it.
		L6ModelParam temppar = patch.GetTempParam(TEMPPARAM_FXTYPE);
		// First use on a patch computes and stores the value.
		if (temppar == null)
			return UpdateFXType(map, patch);
		return temppar.GetIntValue();
	}

	/**
	 * CCs whose meaning depends on the active effect resolve to that effect's def by position
	 * only; CCs 0x33, 0x2A and 0x31 all pick position 0 because chorus or flanger speed,
	 * compressor ratio and swell time each sit first in their effect's array, and CC 0x34 picks
	 * position 1, the depth def for chorus or flanger.
	 */
	public MIDIParamDef GetMIDIParamDefForCC(L6Patch patch, int cc)
	{
		// some FX param special cases - the same param has a different meaning based on the FX type so we have to special-case it here
		switch (cc)
		{
		case 0x33: return GetFXParamDef(patch, 0);
		case 0x2A: return GetFXParamDef(patch, 0);
		case 0x31: return GetFXParamDef(patch, 0);
		case 0x34: return GetFXParamDef(patch, 1);
		case 0x35: return GetFXParamDef(patch, 2);
		case 0x36: return GetFXParamDef(patch, 3);
		case 0x37: return GetFXParamDef(patch, 0);
		case 0x38: return GetFXParamDef(patch, 1);
		case 0x39: return GetFXParamDef(patch, 2);
		case 0x3A: return GetFXParamDef(patch, 0);
		case 0x3B: return GetFXParamDef(patch, 1);
		// Keys are the cc and positive cc2 values passed to DefineParam.
		default: return (MIDIParamDef)m_cc_to_def_map.Get(cc);
		}
	}

	/**
	 * FX_PARAM1–4 map to positions 0–3 of the current effect's def array; other IDs use the map
	 * filled by DefineParam.
	 */
	public MIDIParamDef GetMIDIParamDefForParam(L6Patch patch, int paramid)
	{
		// some FX param special cases - the same param has a different meaning based on the FX type so we have to special-case it here
		switch (paramid)
		{
		case L6POD2ParamMap.FX_PARAM1: return GetFXParamDef(patch, 0);
		case L6POD2ParamMap.FX_PARAM2: return GetFXParamDef(patch, 1);
		case L6POD2ParamMap.FX_PARAM3: return GetFXParamDef(patch, 2);
		case L6POD2ParamMap.FX_PARAM4: return GetFXParamDef(patch, 3);
		default: return (MIDIParamDef)m_param_to_def_map.Get(paramid);
		}
	}

	// cc conversion routines
	private int Float2CC(float f)
	{
		// Scales 0..1 to 0..127, rounding to nearest for non-negative input: 0.5 gives (int)64.0 =
		// 64.
		return (int)(f * 127f + 0.5f);
	}
	private int Float2HalfCC(float f)
	{
		// Same on 0..63: 0.5 gives 32.
		return (int)(f * 63f + 0.5f);
	}
	private float CC2Float(int cc)
	{
		return (float)cc / 127f;
	}
	private float HalfCC2Float(int cc)
	{
		return (float)cc / 63f;
	}
	private int Float2DblCC(float f)
	{
		// 14-bit version, 0..1 to 0..16383 (0x3fff): 0.5 gives 8192.
		return (int)(f * 0x3fff + 0.5f);
	}
	private float DblCC2Float(int cc)
	{
		return (float)cc / 0x3fff;
	}

	// is the delay enabled for this (aggregate mode) FX type?
	public static boolean IsDelayEnabledForFXType(int fxtype)
	{
		// Aggregate-mode codes 4–7 and 12–15 return true; any other value returns false.
		switch (fxtype)
		{
		case 4:
		case 5:
		case 6:
		case 7:
		case 12:
		case 13:
		case 14:
		case 15:
			return true;
		default:
			return false;
		}
	}

	// maps FX types to and from aggregate mode
	public static int MapFXType(int fxtype, boolean fwddir, boolean aggregate)
	{
		// from original type to aggregate mode
		if (fwddir)
		{
			// Only with aggregate set are plain types converted, e.g. FXTYPE_CHORUS1 (8) becomes
			// 4; types without a case here, such as rotary (2) or swell (14), fall through
			// unchanged.
			if (aggregate) {
				switch (fxtype)
				{
				case FXTYPE_CHORUS2: return 12;
				case FXTYPE_FLANGER1: return 13;
				case FXTYPE_FLANGER2: return 15;
				case FXTYPE_CHORUS1: return 4;
				case FXTYPE_TREMOLO: return 5;
				case FXTYPE_BYPASS: return 6;
				case FXTYPE_COMPRESSOR: return 7;
				}
			}
		}
		// from aggregate mode to original type
		else
		{
			// The reverse direction ignores the aggregate flag; 4 maps back to 8, so
			// MapFXType(MapFXType(8, true, true), false, x) is 8 again.
			switch (fxtype)
			{
			case 4: return FXTYPE_CHORUS1;
			case 5: return FXTYPE_TREMOLO;
			case 6: return FXTYPE_BYPASS;
			case 7: return FXTYPE_COMPRESSOR;
			case 12: return FXTYPE_CHORUS2;
			case 13: return FXTYPE_FLANGER1;
			case 15: return FXTYPE_FLANGER2;
			}
		}
		// Values with no mapping in the chosen direction are returned as given.
		return fxtype;
	}

	/**
	 * Order here fixes the word values: index i becomes word i for amp id i.
	 */
	private static final int [] m_amp_model_list =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31
	};
	/**
	 * The last id, 16777231, is also the default cab asset GetCabModel creates.
	 */
	private static final int [] m_cab_model_list =
	{
			16777216, 16777217, 16777218, 16777219, 16777220, 16777221, 16777222, 16777223,
			16777224, 16777225, 16777226, 16777227, 16777228, 16777229, 16777230, 16777231
	};
	/**
	 * Integer.MAX_VALUE stands for no effect, matching FXModelCoder's decode fallback; the words
	 * actually sent for FX_MODEL come from FXModelCoder, not from this order.
	 */
	private static final int [] m_fx_model_list =
	{
		Integer.MAX_VALUE,
		33554432,	// compressor
		33554440,	// swell
		33751040,	// chorus 1
		33751055,	// chorus 2
		33751041,	// flanger 1
		33751056,	// flanger 2
		33751043,	// tremolo
		33751042	// rotary
	};
	/**
	 * Spring is index 0 and room index 1; ReverbTypeCoder likewise sends room as 1 over sysex and
	 * anything else as 0. Room is also the default reverb asset.
	 */
	private static final int [] m_reverb_model_list =
	{
		33816577,	// spring
		33816576	// room
	};

	/**
	 * Base coder: the mode says which channel a word is for, and by default both directions pass
	 * the value unchanged.
	 */
	public abstract class ParamCoder
	{
		public static final int CC = 0;
		public static final int CC2 = 1;
		public static final int SYSEX = 2;
		public int Encode(int v, int mode, MIDIParamDef param_type) { return v; }
		public int Decode(int v, int mode, MIDIParamDef param_type) { return v; }
	};

	/**
	 * Two-state coder; with invert set, a nonzero patch value is sent as 0 and 0 is sent as on.
	 */
	private class BooleanCoder extends ParamCoder
	{
		private boolean m_invert = false;	// invert 0/1 logic
		public BooleanCoder(boolean invert) {
			m_invert = invert;
		}
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			// On encodes as 127 for CC and 1 for CC2 or sysex.
			return (v != 0)^m_invert ? (mode == CC ? 127 : 1) : 0;
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			// CC splits at the midpoint (64–127 is on); other modes treat any nonzero word as on.
			return ((mode == CC ? v > 63 : v != 0)^m_invert) ? 1 : 0;
		}
	}

	/**
	 * Linear map between an input range and separate CC and sysex output ranges; float inputs
	 * travel as float bits.
	 */
	private class RangeMapCoder extends ParamCoder
	{
		private boolean m_isfloat = false;
		private float m_in_low = 0, m_in_range = 1;
		private int m_out_low_cc = 0, m_out_range_cc = 127;
		private int m_out_low_syx = 0, m_out_range_syx = 127;
		private boolean m_signed = false;
		/**
		 * Four-argument forms use the CC range for sysex too.
		 */
		public RangeMapCoder(float inlow, float inhigh, int outlow_cc, int outhigh_cc) {
			m_isfloat = true; m_in_low = inlow; m_in_range = inhigh - inlow;
			m_out_low_cc = outlow_cc; m_out_low_syx = m_out_low_cc;
			m_out_range_syx = m_out_range_cc = outhigh_cc - m_out_low_cc;
		}
		public RangeMapCoder(float inlow, float inhigh, int outlow_cc, int outhigh_cc, int outlow_syx, int outhigh_syx) {
			m_isfloat = true; m_in_low = inlow; m_in_range = inhigh - inlow;
			m_out_low_syx = outlow_syx; m_out_range_syx = outhigh_syx - m_out_low_syx;
			m_out_low_cc = outlow_cc; m_out_range_cc = outhigh_cc - m_out_low_cc;
		}
		/**
		 * The int overloads are picked for int literals and treat v as a plain integer rather than
		 * float bits.
		 */
		public RangeMapCoder(int inlow, int inhigh, int outlow_cc, int outhigh_cc) {
			m_isfloat = false; m_in_low = inlow; m_in_range = inhigh - inlow;
			m_out_low_cc = outlow_cc; m_out_low_syx = m_out_low_cc;
			m_out_range_syx = m_out_range_cc = outhigh_cc - m_out_low_cc;
		}
		public RangeMapCoder(int inlow, int inhigh, int outlow_cc, int outhigh_cc, int outlow_syx, int outhigh_syx) {
			m_isfloat = false; m_in_low = inlow; m_in_range = inhigh - inlow;
			m_out_low_syx = outlow_syx; m_out_range_syx = outhigh_syx - m_out_low_syx;
			m_out_low_cc = outlow_cc; m_out_range_cc = outhigh_cc - m_out_low_cc;
		}
		public void SetSigned(boolean b) { m_signed = b; }
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			float out_low = mode == SYSEX ? (float)m_out_low_syx : m_out_low_cc;
			float out_range = mode == SYSEX ? (float)m_out_range_syx : m_out_range_cc;
			float in = m_isfloat ? Float.intBitsToFloat(v) : v;
			// Truncation toward zero, then the low 16 bits: a result of -1 would become 0xFFFF.
			// With 0..1 onto 0..127, 0.5 encodes as 63.
			return (int)((in - m_in_low) / m_in_range * out_range + out_low) & 0xFFFF;
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			float out_low = mode == SYSEX ? (float)m_out_low_syx : m_out_low_cc;
			float out_range = mode == SYSEX ? (float)m_out_range_syx : m_out_range_cc;
			// The inverse of Encode with no rounding; an int-range coder truncates, e.g. compratio
			// decodes CC 50 to (int)1.97 = 1.
			float out = (v - out_low) / out_range * m_in_range + m_in_low;
			return m_isfloat ? Float.floatToIntBits(out) : (int)out;
		}
	}
	/**
	 * Scales 0..1 floats onto 0..126 for CC and 0..63 for the other modes.
	 */
	private class HalfKnobCoder extends ParamCoder
	{
		private HalfKnobCoder() {}
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			float f = Float.intBitsToFloat(v);
			// 1.0 encodes as 126 over CC and 63 over sysex; 0.5 as 63 and 32.
			return mode == CC ? (int)(f * 126f + .5f) : (int)(f * 63f + .5f);
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			// Decoding CC 63 gives 0.5; CC 127 gives slightly above 1.0 since the scale is 126.
			float f = mode == CC ? (float)v / 126f : (float)v / 63f;
			return Float.floatToIntBits(f);
		}
	}
	/**
	 * Delay time with 3150 as full scale: CC sends a 14-bit fraction and any other mode six times
	 * that, which DELAY_TIME's 17-bit mask holds (98298 < 131071).
	 */
	private class DelayTimeCoder extends ParamCoder
	{
		private DelayTimeCoder() {}
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			float f = Float.intBitsToFloat(v) / 3150f;
			// 1575 is half scale: CC gives (int)8191.5 = 8191, otherwise (int)49149.0 = 49149.
			return mode == CC ? (int)(f * 16383f) : (int)(f * 98298);
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			// Sysex drops bits above 17 and divides by 6 in integers; CC2 shifts the value left 7
			// bits as the high part; CC is the 14-bit value itself. Sysex 49149 gives 8191/16383 ×
			// 3150, about 1574.9.
			float f = mode == SYSEX ? ((v & 0x1FFFF) / 6) / 16383f : (mode == CC2 ? (float)(v << 7) / 16383f: (float)v / 16383f);
			return Float.floatToIntBits(f * 3150f);
		}
	}
	/**
	 * Converts a float rate to the word 1000/rate, clamped to the coder's sysex limits; CC scales
	 * that word onto 0..127.
	 */
	private class ModSpeedCoder extends ParamCoder
	{
		private int m_lowsyx = 0;
		private int m_highsyx = 100;
		public ModSpeedCoder(int syxlow, int syxhigh) {
			m_lowsyx = syxlow;
			m_highsyx = syxhigh;
		}
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			float out = Float.intBitsToFloat(v);
			// A zero rate skips the division and then clamps up to the low limit.
			if (out != 0f)
				out = 1000f / out;
			int syx = (int)out;
			if (syx < m_lowsyx)
				syx = m_lowsyx;
			if (syx > m_highsyx)
				syx = m_highsyx;

			// With modspeed (200..6400), rate 1.0 gives word 1000, so CC is (800 × 127) / 6200 =
			// 16 in integer division and sysex is 1000.
			return mode == CC ? (syx - m_lowsyx) * 127 / (m_highsyx - m_lowsyx) : syx;
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			float out = 0f;
			if (mode == SYSEX)
				out = (float)v;
			else
			{
				// CC goes back to a word inside the limits: CC 16 gives 16 × 6200 / 127 + 200 =
				// 981, so the rate is 1/0.981, about 1.02.
				int syx = v * (m_highsyx - m_lowsyx) / 127 + m_lowsyx;
				out = (float)syx;
			}
			out /= 1000f;
			// Only a sysex word of 0 leaves out at 0, which decodes to rate 0 instead of dividing.
			if (out != 0f)
				out = 1f / out;
			return Float.floatToIntBits(out);
		}
	}
	/**
	 * Encodes the two reverb models as one bit: room is on, any other id off.
	 */
	private class ReverbTypeCoder extends ParamCoder
	{
		private static final int SPRING_ID = 33816577;
		private static final int ROOM_ID = 33816576;
		private ReverbTypeCoder() {
		}
		public int Encode(int v, int mode, MIDIParamDef param_type) {
			// Sysex uses 1/0, CC 127/0.
			if (mode == SYSEX) {
				switch (v)
				{
				case ROOM_ID: return 1;
				default: return 0;
				}
			}
			switch (v)
			{
			case ROOM_ID: return 127;
			default: return 0;
			}
		}
		public int Decode(int v, int mode, MIDIParamDef param_type) {
			// CC splits at 64 like BooleanCoder; any nonzero sysex word means room.
			return mode == SYSEX ? (v != 0 ? ROOM_ID : SPRING_ID) : (v > 63 ? ROOM_ID : SPRING_ID);
		}
	}
	/**
	 * Two-way lookup between model asset ids and the words filled by
	 * CreateModelListCoderAndParamDef.
	 */
	private class AssetCoder extends ParamCoder
	{
		private L6IntToIntMap m_asset_to_word = new L6IntToIntMap(8, 4);
		private L6IntToIntMap m_word_to_asset = new L6IntToIntMap(8, 4);
		private AssetCoder() {
		}
		/**
		 * Both maps are written so Encode and Decode stay inverse for each added pair.
		 */
		public void AddModel(int assetid, int wordval) {
			m_asset_to_word.Put(assetid, wordval);
			m_word_to_asset.Put(wordval, assetid);
		}
		public int Encode(int asset, int mode, MIDIParamDef param_type) {
			// Ids and words without an entry give the fallback -1.
			return m_asset_to_word.Get(asset, -1);
		}
		public int Decode(int word, int mode, MIDIParamDef param_type) {
			return m_word_to_asset.Get(word, -1);
		}
	}
	/**
	 * Fixed mapping between FX asset ids and FXTYPE codes, the same pairs UpdateFXType uses.
	 */
	private class FXModelCoder extends ParamCoder
	{
		private FXModelCoder() {
		}
		public int Encode(int asset, int mode, MIDIParamDef param_type) {
			switch (asset)
			{
			case 33554440: return FXTYPE_SWELL;
			case 33554432: return FXTYPE_COMPRESSOR;
			case 33751040: return FXTYPE_CHORUS1;
			case 33751055: return FXTYPE_CHORUS2;
			case 33751041: return FXTYPE_FLANGER1;
			case 33751056: return FXTYPE_FLANGER2;
			case 33751042: return FXTYPE_ROTARY;
			case 33751043: return FXTYPE_TREMOLO;
			// Unknown ids, including Integer.MAX_VALUE and -1, go out as bypass (10); decoding 10
			// gives Integer.MAX_VALUE, so no effect round-trips.
			default: return FXTYPE_BYPASS;
			}
		}
		public int Decode(int word, int mode, MIDIParamDef param_type) {
			switch (word)
			{
			case FXTYPE_SWELL: return 33554440;
			case FXTYPE_COMPRESSOR: return 33554432;
			case FXTYPE_CHORUS1: return 33751040;
			case FXTYPE_CHORUS2: return 33751055;
			case FXTYPE_FLANGER1: return 33751041;
			case FXTYPE_FLANGER2: return 33751056;
			case FXTYPE_ROTARY: return 33751042;
			case FXTYPE_TREMOLO: return 33751043;
			default: return Integer.MAX_VALUE;	// not in my list? none it is.
			}
		}
	}
}
