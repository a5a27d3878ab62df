/*
 * Converts between a patch's parameter IDs, read and written through an L6SharcToneParamMap, and
 * the MIDI CC numbers of the unit. DecodeCCParamChange turns one incoming CC into a parameter ID
 * and value, and DecodePatch turns a 168-byte received dump into a new L6Patch. EncodeParamChange
 * sends one edit as one or two CCs or a short sysex, and EncodePatch sends a header plus a
 * 160-byte body. Continuous values are floats in 0..1, scaled to 0..127 or split into a 14-bit MSB
 * and LSB pair, and models are stored as IDs but sent as list indices. The bass flag fixed in the
 * constructor picks the EQ and volume pedal CC numbers that every one of these paths uses.
 */
package modules.sharctone.device;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDISender;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.utils.L6StaticUtils;

import java.util.Arrays;

/**
 * Each instance is bound to one device. The public CC_ constants hold CC numbers shared by both
 * unit types. The private DYNCC_ fields start with the guitar-unit numbers and are overwritten for
 * bass units in the constructor, so code must read them through the instance and never copy the
 * initial values into constants.
 */
public class L6SharcToneMIDITranscoder extends L6MIDITranscoder {
	/**
	 * Set only in the constructor. It decides which compressor parameter CC 5 belongs to and
	 * whether CC 91 is the wah model or the volume pedal minimum. It also decides whether the EQ
	 * pre/post flag is read from and written to a dump.
	 */
	private boolean					m_bass					= false;
	private static final boolean	FORCE_AMP_SETUP_MODEL	= true;
	private static final boolean	ALWAYS_SEND_MAX_VOL		= true;
	public static final int			CC_AMP_MODEL			= 12;
	/**
	 * Amp model selection can arrive on this CC or on CC_AMP_MODEL, and both decode to the same
	 * parameter. EncodeParamChange sends on this one while m_load_amp_defaults is true.
	 */
	public static final int			CC_AMP_MODEL_LOAD_DEFS	= 11;
	public static final int			CC_AMP_ENABLE			= 111;
	public static final int			CC_DRIVE				= 13;
	public static final int			CC_BASS					= 14;
	public static final int			CC_MID					= 15;
	public static final int			CC_TREBLE				= 16;
	public static final int			CC_PRESENCE				= 21;
	public static final int			CC_CHANVOL				= 17;
	public static final int			CC_AMP_SW_MODE			= 84;
	public static final int			CC_BYPASS_VOL			= 105;
	public static final int			CC_CAB_MODEL			= 71;
	public static final int			CC_MIC_MODEL			= 70;
	public static final int			CC_ROOM_LEVEL			= 76;
	public static final int			CC_COMP_GAIN			= 5;
	public static final int			CC_COMP_THRESH			= 9;
	/**
	 * Same CC number as CC_COMP_GAIN. A live CC 5 decodes to this parameter only on bass units,
	 * and dumps read or write it in place of the threshold and gain pair only when m_bass is set.
	 */
	public static final int			CC_BASS_COMP_AMOUNT		= 5;
	public static final int			CC_COMP_ENABLE			= 26;
	public static final int			CC_GATE_THRESH			= 23;
	public static final int			CC_GATE_DECAY			= 24;
	public static final int			CC_GATE_ENABLE			= 22;
	public static final int			CC_STOMP_MODEL			= 75;
	public static final int			CC_STOMP_PARAM2			= 79;
	public static final int			CC_STOMP_PARAM3			= 80;
	public static final int			CC_STOMP_PARAM4			= 81;
	public static final int			CC_STOMP_PARAM5			= 82;
	public static final int			CC_STOMP_PARAM6			= 83;
	public static final int			CC_STOMP_ENABLE			= 25;
	public static final int			CC_MOD_MODEL			= 58;
	public static final int			CC_MOD_SPEED_MSB		= 29;
	public static final int			CC_MOD_SPEED_LSB		= 61;
	public static final int			CC_MOD_NOTE				= 51;
	public static final int			CC_MOD_PARAM2			= 52;
	public static final int			CC_MOD_PARAM3			= 53;
	public static final int			CC_MOD_PARAM4			= 54;
	public static final int			CC_MOD_PARAM5			= 55;
	public static final int			CC_MOD_MIX				= 56;
	public static final int			CC_MOD_PREPOST			= 57;
	public static final int			CC_MOD_ENABLE			= 50;
	public static final int			CC_DELAY_MODEL			= 88;
	public static final int			CC_DELAY_TIME_MSB		= 30;
	public static final int			CC_DELAY_TIME_LSB		= 62;
	public static final int			CC_DELAY_NOTE			= 31;
	public static final int			CC_DELAY_PARAM2			= 33;
	public static final int			CC_DELAY_PARAM3			= 35;
	public static final int			CC_DELAY_PARAM4			= 85;
	public static final int			CC_DELAY_PARAM5			= 86;
	public static final int			CC_DELAY_MIX			= 34;
	public static final int			CC_DELAY_PREPOST		= 87;
	public static final int			CC_DELAY_ENABLE			= 28;
	public static final int			CC_REVERB_MODEL			= 37;
	public static final int			CC_REVERB_DECAY			= 38;
	public static final int			CC_REVERB_PREDELAY		= 40;
	public static final int			CC_REVERB_TONE			= 39;
	public static final int			CC_REVERB_MIX			= 18;
	public static final int			CC_REVERB_PREPOST		= 41;
	public static final int			CC_REVERB_ENABLE		= 36;
	public static final int			CC_WAH_POSITION			= 4;
	public static final int			CC_WAH_ENABLE			= 43;
	public static final int			CC_WAH_MODEL			= 91;
	/**
	 * Not final because the CC moves: it is 46 on guitar units and 91 on bass units, where it
	 * takes the number CC_WAH_MODEL has. Every encode and decode path reads this field rather than
	 * a constant.
	 */
	private int						DYNCC_VOL_PEDAL_MIN		= 46;
	public static final int			CC_VOL_PEDAL_PREPOST	= 47;
	public static final int			CC_VOL_PEDAL_LEVEL		= 7;
	public static final int			CC_PEDAL_ASSIGN			= 65;
	public static final int			CC_TEMPO_MSB			= 89;
	public static final int			CC_TEMPO_LSB			= 90;
	public static final int			CC_TWEAK				= 1;
	public static final int			CC_TWEAK_PARAM			= 108;
	public static final int			CC_FX_SETUP				= 19;
	public static final int			CC_TAP					= 64;
	public static final int			CC_FXLOOP_ENABLE		= 107;
	public static final int			CC_DELAY_TWEAK			= 2;
	public static final int			CC_MOD_TWEAK			= 3;
	public static final int			CC_EQ_ENABLE			= 63;

	/**
	 * Bass-unit EQ layout with six bands; the constructor copies these into the DYNCC_EQ_ fields.
	 */
	public static final int			CC_BASSEQ_FREQ1			= 20;
	public static final int			CC_BASSEQ_GAIN1			= 114;
	public static final int			CC_BASSEQ_FREQ2			= 32;
	public static final int			CC_BASSEQ_GAIN2			= 115;
	public static final int			CC_BASSEQ_FREQ3			= 42;
	public static final int			CC_BASSEQ_GAIN3			= 116;
	public static final int			CC_BASSEQ_FREQ4			= 60;
	public static final int			CC_BASSEQ_GAIN4			= 117;
	public static final int			CC_BASSEQ_FREQ5			= 68;
	public static final int			CC_BASSEQ_GAIN5			= 118;
	public static final int			CC_BASSEQ_FREQ6			= 77;
	public static final int			CC_BASSEQ_GAIN6			= 119;

	/**
	 * Guitar-unit EQ layout with four bands. The values equal the initial DYNCC_EQ_ field values,
	 * which guitar units keep.
	 */
	public static final int			CC_XTEQ_FREQ1			= 20;
	public static final int			CC_XTEQ_GAIN1			= 114;
	public static final int			CC_XTEQ_FREQ2			= 42;
	public static final int			CC_XTEQ_GAIN2			= 116;
	public static final int			CC_XTEQ_FREQ3			= 60;
	public static final int			CC_XTEQ_GAIN3			= 117;
	public static final int			CC_XTEQ_FREQ4			= 77;
	public static final int			CC_XTEQ_GAIN4			= 119;
	// EQ CCs differ between guitar and bass units; -1 means the unit has no such CC
	private int						DYNCC_EQ_FREQ1			= 20;
	private int						DYNCC_EQ_FREQ2			= 42;
	private int						DYNCC_EQ_FREQ3			= 60;
	private int						DYNCC_EQ_FREQ4			= 77;
	private int						DYNCC_EQ_FREQ5			= -1;
	private int						DYNCC_EQ_FREQ6			= -1;
	private int						DYNCC_EQ_GAIN1			= 114;
	private int						DYNCC_EQ_GAIN2			= 116;
	private int						DYNCC_EQ_GAIN3			= 117;
	private int						DYNCC_EQ_GAIN4			= 119;
	private int						DYNCC_EQ_GAIN5			= -1;
	private int						DYNCC_EQ_GAIN6			= -1;
	/**
	 * Stays -1 on guitar units, so the dump writers skip it and DecodePatch stores true instead;
	 * bass units set it to 46.
	 */
	private int						DYNCC_EQ_PREPOST		= -1;
	public static final int			CC_MOD_XOVER			= 44;
	public static final int			CC_DELAY_XOVER			= 45;
	public static final int			CC_DI_MODEL				= 48;
	public static final int			CC_DI_DELAY				= 49;
	public static final int			CC_VARIAX_FAMILY		= 101;
	public static final int			CC_VARIAX_FAMILY_0_MODEL= 120;
	public static final int			CC_VARIAX_FAMILY_0_PARAM1= 121;
	public static final int			CC_VARIAX_FAMILY_1_MODEL= 96;
	public static final int			CC_VARIAX_FAMILY_1_PARAM1= 97;
	public static final int			CC_VARIAX_FAMILY_1_PARAM2= 98;
	public static final int			CC_VARIAX_FAMILY_2_MODEL= 122;
	public static final int			CC_VARIAX_FAMILY_2_PARAM1= 123;
	public static final int			CC_VARIAX_FAMILY_2_PARAM2= 124;
	public static final int			CC_VARIAX_FAMILY_2_PARAM3= 125;
	public static final int			CC_VARIAX_FAMILY_3_MODEL= 126;
	public static final int			CC_VARIAX_FAMILY_3_PARAM1= 127;
	public static final int			CC_VARIAX_FAMILY_4_MODEL= 99;
	public static final int			CC_VARIAX_FAMILY_4_PARAM1= 100;
	/**
	 * Default true. SetLoadAmpDefaults changes it; IsLoadAmpDefaults and EncodeParamChange read
	 * it, the latter to choose between CC_AMP_MODEL_LOAD_DEFS and CC_AMP_MODEL.
	 */
	private boolean					m_load_amp_defaults		= true;

	/**
	 * The bass check runs once against the device ID. All later encode and decode calls rely on
	 * the DYNCC_ fields already holding their final per-unit numbers when the constructor returns.
	 */
	public L6SharcToneMIDITranscoder(L6Device device) {
		super(device);
		if (L6ProductConstants.IsBassPODxt(device.GetDeviceID())) m_bass = true;
		if (m_bass) {
			DYNCC_EQ_FREQ1 = CC_BASSEQ_FREQ1;
			DYNCC_EQ_FREQ2 = CC_BASSEQ_FREQ2;
			DYNCC_EQ_FREQ3 = CC_BASSEQ_FREQ3;
			DYNCC_EQ_FREQ4 = CC_BASSEQ_FREQ4;
			DYNCC_EQ_FREQ5 = CC_BASSEQ_FREQ5;
			DYNCC_EQ_FREQ6 = CC_BASSEQ_FREQ6;
			DYNCC_EQ_GAIN1 = CC_BASSEQ_GAIN1;
			DYNCC_EQ_GAIN2 = CC_BASSEQ_GAIN2;
			DYNCC_EQ_GAIN3 = CC_BASSEQ_GAIN3;
			DYNCC_EQ_GAIN4 = CC_BASSEQ_GAIN4;
			DYNCC_EQ_GAIN5 = CC_BASSEQ_GAIN5;
			DYNCC_EQ_GAIN6 = CC_BASSEQ_GAIN6;
			// On bass units CC 46 carries the EQ pre/post flag and the volume pedal minimum moves
			// to 91, the number of CC_WAH_MODEL. That overlap is why the wah model case in
			// DecodeCCParamChange steps aside for bass units.
			DYNCC_EQ_PREPOST = 46;
			DYNCC_VOL_PEDAL_MIN = 91;
		}
	}

	public L6PatchBank DecodeBank(L6ParamMap param_map, byte[] bank_data) {
		return null;
	}

	/**
	 * Affects only the CC EncodeParamChange uses for the amp model; decoding accepts both amp
	 * model CCs whatever this holds.
	 */
	public void SetLoadAmpDefaults(boolean load_amp_defaults) {
		m_load_amp_defaults = load_amp_defaults;
	}

	public boolean IsLoadAmpDefaults() {
		return m_load_amp_defaults;
	}

	// Returns the ID of the parameter changed by the CC, or -1 if the CC is not handled
	public int DecodeCCParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte cc, byte cc_val, L6ValueUnionRef out_val) {
		// Returned when neither a switch case nor a per-unit CC matches; out_val is left untouched
		// then. Callers get the value through out_val as a float, boolean or int depending on the
		// parameter, and handler is not used here.
		int negint = -1;

		byte value = cc_val;

		// Linear 0..127 to 0..1 scale: 64 gives 64 / 127, about 0.504, and 127 gives exactly 1.0.
		float val_float = (float) value / 127.0f;
		// Switch parameters are on for 64..127 and off for 0..63.
		boolean val_boolean = value > 63;
		// The cast requires the map passed in to be an L6SharcToneParamMap; the model lists used
		// below come from it.
		L6SharcToneParamMap sharctone_param_map = (L6SharcToneParamMap) param_map;
		// Every case label fits in a byte, 0..127. The fixed CCs are matched here first, and the
		// per-unit DYNCC_ numbers are checked only after the switch.
		switch (cc) {
			case CC_TWEAK:
				out_val.SetFloat(val_float);
				return 786434;
			case CC_DELAY_TWEAK:
				out_val.SetFloat(val_float);
				return 786455;
			case CC_MOD_TWEAK:
				out_val.SetFloat(val_float);
				return 786456;
			case CC_WAH_POSITION:
				out_val.SetFloat(val_float);
				return 720896;
			// Both amp model CCs land on the same parameter. The CC value is an index into the amp
			// model list, and an index past the end selects entry 0.
			case CC_AMP_MODEL_LOAD_DEFS:
			case CC_AMP_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetAmpModelList()));
				return 268500992;
			case CC_DRIVE:
				out_val.SetFloat(val_float);
				return 65538;
			case CC_BASS:
				out_val.SetFloat(val_float);
				return 65539;
			case CC_MID:
				out_val.SetFloat(val_float);
				return 65540;
			case CC_TREBLE:
				out_val.SetFloat(val_float);
				return 65541;
			case CC_PRESENCE:
				out_val.SetFloat(val_float);
				return 65542;
			case CC_CHANVOL:
				out_val.SetFloat(val_float);
				return 65543;
			case CC_AMP_SW_MODE:
				out_val.SetBoolean(val_boolean);
				return 786454;
			case CC_BYPASS_VOL:
				out_val.SetFloat(val_float);
				return 786439;
			case CC_CAB_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetCabModelList()));
				return 268566528;
			case CC_MIC_MODEL:
				// The mic model is passed through as the raw CC value, not looked up in a model
				// list like the other models.
				out_val.SetInt(value);
				return 131073;
			case CC_ROOM_LEVEL:
				out_val.SetFloat(val_float);
				return 851968;
			case CC_COMP_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074135042;
			case CC_COMP_GAIN:
				out_val.SetFloat(val_float);
				// CC 5 is shared with CC_BASS_COMP_AMOUNT, so the parameter returned depends on
				// the unit type.
				return m_bass ? 393219 : 393216;
			case CC_COMP_THRESH:
				out_val.SetFloat(val_float);
				return 393217;
			case CC_GATE_THRESH:
				// The gate threshold is stored as the negated CC value, not scaled to 0..1: CC 40
				// gives -40.0.
				out_val.SetFloat(-(float) value);
				return 458752;
			case CC_GATE_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074200578;
			case CC_GATE_DECAY:
				out_val.SetFloat(val_float);
				return 458753;
			case CC_STOMP_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetStompModelList()));
				return 268632064;
			case CC_STOMP_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1073938438;
			case CC_STOMP_PARAM2:
				out_val.SetFloat(val_float);
				return 196609;
			case CC_STOMP_PARAM3:
				out_val.SetFloat(val_float);
				return 196610;
			case CC_STOMP_PARAM4:
				out_val.SetFloat(val_float);
				return 196611;
			case CC_STOMP_PARAM5:
				out_val.SetFloat(val_float);
				return 196612;
			case CC_STOMP_PARAM6:
				out_val.SetFloat(val_float);
				return 196613;
			case CC_MOD_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074003977;
			case CC_MOD_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetModModelList()));
				return 268697600;
			case CC_MOD_SPEED_MSB:
				// Speed is a 14-bit value split over two CCs. Each half is merged with the other
				// half of the value already in the patch, so every arriving CC yields a complete
				// value to store.
				out_val.SetFloat(ApplyDblFloatMSB(262145, value, patch, sharctone_param_map));
				return 262145;
			case CC_MOD_SPEED_LSB:
				out_val.SetFloat(ApplyDblFloatLSB(262145, value, patch, sharctone_param_map));
				return 262145;
			case CC_MOD_NOTE:
				// The note value is kept as the raw integer sent.
				out_val.SetInt( value );
				return 262146;
			case CC_MOD_PARAM2:
				out_val.SetFloat(val_float);
				return 262147;
			case CC_MOD_PARAM3:
				out_val.SetFloat(val_float);
				return 262148;
			case CC_MOD_PARAM4:
				out_val.SetFloat(val_float);
				return 262149;
			case CC_MOD_PARAM5:
				out_val.SetFloat(val_float);
				return 262150;
			case CC_MOD_MIX:
				out_val.SetFloat(val_float);
				return 262151;
			case CC_MOD_XOVER:
				out_val.SetFloat(val_float);
				return 262154;
			case CC_MOD_PREPOST:
				out_val.SetBoolean(val_boolean);
				return 537133064;
			case CC_DELAY_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074069513;
			case CC_DELAY_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetDelayModelList()));
				return 268763136;
			case CC_DELAY_TIME_LSB:
				out_val.SetFloat(ApplyDblFloatLSB(327681,value,patch,sharctone_param_map));
				return 327681;
			case CC_DELAY_TIME_MSB:
				out_val.SetFloat(ApplyDblFloatMSB(327681,value,patch,sharctone_param_map));
				return 327681;
			case CC_DELAY_NOTE:
				out_val.SetInt( value );
				return 327682;
			case CC_DELAY_PARAM2:
				out_val.SetFloat(val_float);
				return 327683;
			case CC_DELAY_PARAM3:
				out_val.SetFloat(val_float);
				return 327684;
			case CC_DELAY_PARAM4:
				out_val.SetFloat(val_float);
				return 327685;
			case CC_DELAY_PARAM5:
				out_val.SetFloat(val_float);
				return 327686;
			case CC_DELAY_MIX:
				out_val.SetFloat(val_float);
				return 327687;
			case CC_DELAY_XOVER:
				out_val.SetFloat(val_float);
				return 327690;
			case CC_DELAY_PREPOST:
				out_val.SetBoolean(val_boolean);
				return 537198600;
			case CC_REVERB_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074266118;
			case CC_REVERB_MODEL:
				out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetReverbModelList()));
				return 268959744;
			case CC_REVERB_DECAY:
				out_val.SetFloat(val_float);
				return 524289;
			case CC_REVERB_TONE:
				out_val.SetFloat(val_float);
				return 524291;
			case CC_REVERB_PREDELAY:
				out_val.SetFloat(val_float);
				return 524290;
			case CC_REVERB_PREPOST:
				out_val.SetBoolean(val_boolean);
				return 537395205;
			case CC_REVERB_MIX:
				out_val.SetFloat(val_float);
				return 524292;
			case CC_VOL_PEDAL_PREPOST:
				out_val.SetBoolean(val_boolean);
				return 537526273;
			case CC_WAH_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074462721;
			case CC_EQ_ENABLE:
				out_val.SetBoolean(val_boolean);
				return 1074331648;
			case CC_VOL_PEDAL_LEVEL:
				out_val.SetFloat(val_float);
				return 655362;
			case CC_PEDAL_ASSIGN:
				// A three-way setting: 0..63 gives 0, 64..126 gives 1, and only 127 gives 2.
				out_val.SetInt(KnobToThreeState(value));
				return 786432;
			case CC_DI_MODEL:
				out_val.SetFloat(val_float);
				return 786436;
			case CC_DI_DELAY:
				out_val.SetFloat(val_float);
				return 786437;
			case CC_TEMPO_LSB:
				// Tempo also arrives in two halves, each merged with the patch's current tempo in
				// tenths.
				out_val.SetFloat(ApplyTempoLSB(value,patch,sharctone_param_map));
				return 786433;
			case CC_TEMPO_MSB:
				out_val.SetFloat(ApplyTempoMSB(value,patch,sharctone_param_map));
				return 786433;
			case CC_TWEAK_PARAM:
				out_val.SetInt( value );
				return 786435;
			case CC_AMP_ENABLE:
				// The amp enable CC is inverted: a value of 64 or more turns the amp parameter
				// off.
				out_val.SetBoolean(!val_boolean);
				return 1073807361;
			case CC_WAH_MODEL:
				// on bass units this CC is the volume pedal minimum, handled below
				if (!m_bass) {
					out_val.SetInt(GetModelIDFromCC((byte) value, sharctone_param_map.GetWahModelList()));
					return 269156354;
				} else break;
			// These CCs are kept as raw integers. EncodeParamChange sends them back inside a sysex
			// through WrapVariaxMessage, not as plain CCs.
			case CC_VARIAX_FAMILY_1_MODEL:
				out_val.SetInt(value);
				return 786443;
			case CC_VARIAX_FAMILY_1_PARAM1:
				out_val.SetInt(value);
				return 786444;
			case CC_VARIAX_FAMILY_1_PARAM2:
				out_val.SetInt(value);
				return 786445;
			case CC_VARIAX_FAMILY_4_MODEL:
				out_val.SetInt(value);
				return 786452;
			case CC_VARIAX_FAMILY_4_PARAM1:
				out_val.SetInt(value);
				return 786453;
			case CC_VARIAX_FAMILY_0_MODEL:
				out_val.SetInt(value);
				return 786441;
			case CC_VARIAX_FAMILY_0_PARAM1:
				out_val.SetInt(value);
				return 786442;
			case CC_VARIAX_FAMILY_2_MODEL:
				out_val.SetInt(value);
				return 786446;
			case CC_VARIAX_FAMILY_2_PARAM1:
				out_val.SetInt(value);
				return 786447;
			case CC_VARIAX_FAMILY_2_PARAM2:
				out_val.SetInt(value);
				return 786448;
			case CC_VARIAX_FAMILY_2_PARAM3:
				out_val.SetInt(value);
				return 786449;
			case CC_VARIAX_FAMILY_3_MODEL:
				out_val.SetInt(value);
				return 786450;
			case CC_VARIAX_FAMILY_3_PARAM1:
				out_val.SetInt(value);
				return 786451;
			case CC_VARIAX_FAMILY:
				out_val.SetInt(value);
				return 786440;
			case CC_FXLOOP_ENABLE:
				out_val.SetBoolean( val_boolean);
				return 786438;
		}
		// The per-unit CCs are compared here because they are fields, which cannot be case labels.
		// On guitar units FREQ5/6 and GAIN5/6 hold -1, which no CC in 0..127 can match.
		if (cc == DYNCC_EQ_FREQ1) {
			out_val.SetFloat(val_float);
			return 589825;
		}
		if (cc == DYNCC_EQ_FREQ2) {
			out_val.SetFloat(val_float);
			return 589827;
		}
		if (cc == DYNCC_EQ_FREQ3) {
			out_val.SetFloat(val_float);
			return 589829;
		}
		if (cc == DYNCC_EQ_FREQ4) {
			out_val.SetFloat(val_float);
			return 589831;
		}
		if (cc == DYNCC_EQ_FREQ5) {
			out_val.SetFloat(val_float);
			return 589833;
		}
		if (cc == DYNCC_EQ_FREQ6) {
			out_val.SetFloat(val_float);
			return 589835;
		}
		if (cc == DYNCC_EQ_GAIN1) {
			out_val.SetFloat(val_float);
			return 589826;
		}
		if (cc == DYNCC_EQ_GAIN2) {
			out_val.SetFloat(val_float);
			return 589828;
		}
		if (cc == DYNCC_EQ_GAIN3) {
			out_val.SetFloat(val_float);
			return 589830;
		}
		if (cc == DYNCC_EQ_GAIN4) {
			out_val.SetFloat(val_float);
			return 589832;
		}
		if (cc == DYNCC_EQ_GAIN5) {
			out_val.SetFloat(val_float);
			return 589834;
		}
		if (cc == DYNCC_EQ_GAIN6) {
			out_val.SetFloat(val_float);
			return 589836;
		}
		// On bass units this is CC 91, reached because the wah model case breaks out of the switch
		// for them.
		if (cc == DYNCC_VOL_PEDAL_MIN) {
			out_val.SetFloat(val_float);
			return 655360;
		}
		// Only bass units give this field a real CC number.
		if (cc == DYNCC_EQ_PREPOST) {
			out_val.SetBoolean(val_boolean);
			return 537460749;
		}
		return negint;
	}

	/**
	 * Splits the 0..127 knob range into three states. ThreeStateToKnob maps 0, 1 and 2 back to 0,
	 * 64 and 127, and each of those lands in the same state again, so the pair round-trips.
	 */
	private int KnobToThreeState(int knob_val) {
		if (knob_val < 64) return 0;
		if (knob_val < 127) return 1;
		return 2;
	}

	/**
	 * Any state other than 0 and 1 becomes 127.
	 */
	private int ThreeStateToKnob(int threestate_val) {
		if (threestate_val == 0) return 0;
		if (threestate_val == 1) return 64;
		return 127;
	}

	/**
	 * Builds a new patch from a received dump and sets every parameter. Anything but a 168-byte
	 * array gives null, and CC values sit at 39 + cc, so the highest CC, 127, reads index 166.
	 */
	public L6Patch DecodePatch(L6ParamMap param_map, byte[] patch_data) {
		if ((patch_data == null) || (patch_data.length != 168)) {
			return null;
		}

		// The name comes from the bytes before the CC block, with trailing nulls and spaces
		// removed.
		String patch_name = L6StaticUtils.StripTrailingNullsAndSpaces(patch_data, 7, 16);
		L6SharcToneParamMap sharctone_param_map = (L6SharcToneParamMap) param_map;
		// The patch takes the ID and version of this transcoder's device, not any value from the
		// dump.
		L6Patch patch = new L6Patch(patch_name, GetDevice().GetDeviceID(), GetDevice().GetDeviceVersion());
		param_map.SetParamValueInt(patch, 268500992, GetModelIDFromCC(CC_AMP_MODEL, patch_data, sharctone_param_map.GetAmpModelList()));
		// Inverted like the live CC: a stored byte above 63 means the amp is off.
		param_map.SetParamValueBoolean(patch, 1073807361, !GetBooleanCC(CC_AMP_ENABLE, patch_data));
		param_map.SetParamValueFloat(patch, 65538, GetFloatCC(CC_DRIVE, patch_data));
		param_map.SetParamValueFloat(patch, 65539, GetFloatCC(CC_BASS, patch_data));
		param_map.SetParamValueFloat(patch, 65540, GetFloatCC(CC_MID, patch_data));
		param_map.SetParamValueFloat(patch, 65541, GetFloatCC(CC_TREBLE, patch_data));
		param_map.SetParamValueFloat(patch, 65542, GetFloatCC(CC_PRESENCE, patch_data));
		param_map.SetParamValueFloat(patch, 65543, GetFloatCC(CC_CHANVOL, patch_data));
		param_map.SetParamValueFloat(patch, 786439, GetFloatCC(CC_BYPASS_VOL, patch_data));
		param_map.SetParamValueBoolean(patch, 786454, GetBooleanCC(CC_AMP_SW_MODE, patch_data));
		param_map.SetParamValueInt(patch, 268566528, GetModelIDFromCC(CC_CAB_MODEL, patch_data, sharctone_param_map.GetCabModelList()));
		param_map.SetParamValueInt(patch, 131073, GetIntCC(CC_MIC_MODEL, patch_data));
		param_map.SetParamValueFloat(patch, 851968, GetFloatCC(CC_ROOM_LEVEL, patch_data));
		param_map.SetParamValueBoolean(patch, 1074135042, GetBooleanCC(CC_COMP_ENABLE, patch_data));
		// Bass dumps hold a single compressor amount at CC 5; guitar dumps hold the threshold at
		// CC 9 and the gain at CC 5.
		if (m_bass) {
			param_map.SetParamValueFloat(patch, 393219, GetFloatCC(CC_BASS_COMP_AMOUNT, patch_data));
		} else {
			param_map.SetParamValueFloat(patch, 393217, GetFloatCC(CC_COMP_THRESH, patch_data));
			param_map.SetParamValueFloat(patch, 393216, GetFloatCC(CC_COMP_GAIN, patch_data));
		}
		param_map.SetParamValueBoolean(patch, 1074200578, GetBooleanCC(CC_GATE_ENABLE, patch_data));
		// Negated as in DecodeCCParamChange: byte 40 becomes -40.0.
		param_map.SetParamValueFloat(patch, 458752, -(float) GetIntCC(CC_GATE_THRESH, patch_data));
		param_map.SetParamValueFloat(patch, 458753, GetFloatCC(CC_GATE_DECAY, patch_data));
		param_map.SetParamValueInt(patch, 268632064, GetModelIDFromCC(CC_STOMP_MODEL, patch_data, sharctone_param_map.GetStompModelList()));
		param_map.SetParamValueBoolean(patch, 1073938438, GetBooleanCC(CC_STOMP_ENABLE, patch_data));
		param_map.SetParamValueFloat(patch, 196609, GetFloatCC(CC_STOMP_PARAM2, patch_data));
		param_map.SetParamValueFloat(patch, 196610, GetFloatCC(CC_STOMP_PARAM3, patch_data));
		param_map.SetParamValueFloat(patch, 196611, GetFloatCC(CC_STOMP_PARAM4, patch_data));
		param_map.SetParamValueFloat(patch, 196612, GetFloatCC(CC_STOMP_PARAM5, patch_data));
		param_map.SetParamValueFloat(patch, 196613, GetFloatCC(CC_STOMP_PARAM6, patch_data));
		param_map.SetParamValueInt(patch, 268697600, GetModelIDFromCC(CC_MOD_MODEL, patch_data, sharctone_param_map.GetModModelList()));
		param_map.SetParamValueBoolean(patch, 1074003977, GetBooleanCC(CC_MOD_ENABLE, patch_data));
		param_map.SetParamValueBoolean(patch, 537133064, GetBooleanCC(CC_MOD_PREPOST, patch_data));
		// Joins the two halves into 0..1: MSB 64 and LSB 0 give 8192 / 16383, about 0.50003.
		param_map.SetParamValueFloat(patch, 262145, GetDblFloatCC(CC_MOD_SPEED_MSB, CC_MOD_SPEED_LSB, patch_data));
		param_map.SetParamValueFloat(patch, 262147, GetFloatCC(CC_MOD_PARAM2, patch_data));
		param_map.SetParamValueFloat(patch, 262148, GetFloatCC(CC_MOD_PARAM3, patch_data));
		param_map.SetParamValueFloat(patch, 262149, GetFloatCC(CC_MOD_PARAM4, patch_data));
		param_map.SetParamValueFloat(patch, 262150, GetFloatCC(CC_MOD_PARAM5, patch_data));
		param_map.SetParamValueInt(patch, 262146, GetIntCC(CC_MOD_NOTE, patch_data));
		param_map.SetParamValueFloat(patch, 262151, GetFloatCC(CC_MOD_MIX, patch_data));
		param_map.SetParamValueFloat(patch, 262154, GetFloatCC(CC_MOD_XOVER, patch_data));
		param_map.SetParamValueInt(patch, 268763136, GetModelIDFromCC(CC_DELAY_MODEL, patch_data, sharctone_param_map.GetDelayModelList()));
		param_map.SetParamValueBoolean(patch, 1074069513, GetBooleanCC(CC_DELAY_ENABLE, patch_data));
		param_map.SetParamValueBoolean(patch, 537198600, GetBooleanCC(CC_DELAY_PREPOST, patch_data));
		param_map.SetParamValueFloat(patch, 327681, GetDblFloatCC(CC_DELAY_TIME_MSB, CC_DELAY_TIME_LSB, patch_data));
		param_map.SetParamValueFloat(patch, 327683, GetFloatCC(CC_DELAY_PARAM2, patch_data));
		param_map.SetParamValueFloat(patch, 327684, GetFloatCC(CC_DELAY_PARAM3, patch_data));
		param_map.SetParamValueFloat(patch, 327685, GetFloatCC(CC_DELAY_PARAM4, patch_data));
		param_map.SetParamValueFloat(patch, 327686, GetFloatCC(CC_DELAY_PARAM5, patch_data));
		param_map.SetParamValueInt(patch, 327682, GetIntCC(CC_DELAY_NOTE, patch_data));
		param_map.SetParamValueFloat(patch, 327687, GetFloatCC(CC_DELAY_MIX, patch_data));
		param_map.SetParamValueFloat(patch, 327690, GetFloatCC(CC_DELAY_XOVER, patch_data));
		param_map.SetParamValueBoolean(patch, 1074331648, GetBooleanCC(CC_EQ_ENABLE, patch_data));
		// Guitar units have no EQ pre/post CC, so the flag is set to true for them.
		param_map.SetParamValueBoolean(patch, 537460749, m_bass ? GetBooleanCC(DYNCC_EQ_PREPOST, patch_data) : true);
		// On guitar units FREQ5/6 and GAIN5/6 are -1 and GetFloatCC returns 0 for them, so those
		// bands read as 0.
		param_map.SetParamValueFloat(patch, 589825, GetFloatCC(DYNCC_EQ_FREQ1, patch_data));
		param_map.SetParamValueFloat(patch, 589827, GetFloatCC(DYNCC_EQ_FREQ2, patch_data));
		param_map.SetParamValueFloat(patch, 589829, GetFloatCC(DYNCC_EQ_FREQ3, patch_data));
		param_map.SetParamValueFloat(patch, 589831, GetFloatCC(DYNCC_EQ_FREQ4, patch_data));
		param_map.SetParamValueFloat(patch, 589833, GetFloatCC(DYNCC_EQ_FREQ5, patch_data));
		param_map.SetParamValueFloat(patch, 589835, GetFloatCC(DYNCC_EQ_FREQ6, patch_data));
		param_map.SetParamValueFloat(patch, 589826, GetFloatCC(DYNCC_EQ_GAIN1, patch_data));
		param_map.SetParamValueFloat(patch, 589828, GetFloatCC(DYNCC_EQ_GAIN2, patch_data));
		param_map.SetParamValueFloat(patch, 589830, GetFloatCC(DYNCC_EQ_GAIN3, patch_data));
		param_map.SetParamValueFloat(patch, 589832, GetFloatCC(DYNCC_EQ_GAIN4, patch_data));
		param_map.SetParamValueFloat(patch, 589834, GetFloatCC(DYNCC_EQ_GAIN5, patch_data));
		param_map.SetParamValueFloat(patch, 589836, GetFloatCC(DYNCC_EQ_GAIN6, patch_data));
		param_map.SetParamValueInt(patch, 268959744, GetModelIDFromCC(CC_REVERB_MODEL, patch_data, sharctone_param_map.GetReverbModelList()));
		param_map.SetParamValueBoolean(patch, 1074266118, GetBooleanCC(CC_REVERB_ENABLE, patch_data));
		param_map.SetParamValueBoolean(patch, 537395205, GetBooleanCC(CC_REVERB_PREPOST, patch_data));
		param_map.SetParamValueFloat(patch, 524290, GetFloatCC(CC_REVERB_PREDELAY, patch_data));
		param_map.SetParamValueFloat(patch, 524289, GetFloatCC(CC_REVERB_DECAY, patch_data));
		param_map.SetParamValueFloat(patch, 524291, GetFloatCC(CC_REVERB_TONE, patch_data));
		param_map.SetParamValueFloat(patch, 524292, GetFloatCC(CC_REVERB_MIX, patch_data));
		// Reads whichever CC the unit uses for the volume pedal minimum, 46 or 91.
		param_map.SetParamValueFloat(patch, 655360, GetFloatCC(DYNCC_VOL_PEDAL_MIN, patch_data));
		param_map.SetParamValueFloat(patch, 655362, GetFloatCC(CC_VOL_PEDAL_LEVEL, patch_data));
		param_map.SetParamValueBoolean(patch, 537526273, GetBooleanCC(CC_VOL_PEDAL_PREPOST, patch_data));
		param_map.SetParamValueBoolean(patch, 1074462721, GetBooleanCC(CC_WAH_ENABLE, patch_data));
		param_map.SetParamValueFloat(patch, 720896, GetFloatCC(CC_WAH_POSITION, patch_data));
		if (!m_bass) {
			param_map.SetParamValueInt(patch, 269156354, GetModelIDFromCC(CC_WAH_MODEL, patch_data, sharctone_param_map.GetWahModelList()));
		} else {
			// bass units have no wah model CC, use the first wah model
			param_map.SetParamValueInt(patch, 269156354, sharctone_param_map.GetWahModelList()[0]);
		}
		param_map.SetParamValueFloat(patch, 786437, GetFloatCC(CC_DI_DELAY, patch_data));
		param_map.SetParamValueFloat(patch, 786436, GetFloatCC(CC_DI_MODEL, patch_data));
		param_map.SetParamValueBoolean(patch, 786438, GetBooleanCC(CC_FXLOOP_ENABLE, patch_data));
		// Converted back to the three-state setting the parameter holds.
		param_map.SetParamValueInt(patch, 786432, KnobToThreeState(GetIntCC(CC_PEDAL_ASSIGN, patch_data)));
		// Tempo is read from indices 128 and 129, which are 39 + CC_TEMPO_MSB and 39 +
		// CC_TEMPO_LSB.
		param_map.SetParamValueFloat(patch, 786433, GetTempoCC(patch_data));
		param_map.SetParamValueInt(patch, 786435, GetIntCC(CC_TWEAK_PARAM, patch_data));
		param_map.SetParamValueInt(patch, 786440, GetIntCC(CC_VARIAX_FAMILY, patch_data));
		param_map.SetParamValueInt(patch, 786441, GetIntCC(CC_VARIAX_FAMILY_0_MODEL, patch_data));
		param_map.SetParamValueInt(patch, 786442, GetIntCC(CC_VARIAX_FAMILY_0_PARAM1, patch_data));
		param_map.SetParamValueInt(patch, 786443, GetIntCC(CC_VARIAX_FAMILY_1_MODEL, patch_data));
		param_map.SetParamValueInt(patch, 786444, GetIntCC(CC_VARIAX_FAMILY_1_PARAM1, patch_data));
		param_map.SetParamValueInt(patch, 786445, GetIntCC(CC_VARIAX_FAMILY_1_PARAM2, patch_data));
		param_map.SetParamValueInt(patch, 786446, GetIntCC(CC_VARIAX_FAMILY_2_MODEL, patch_data));
		param_map.SetParamValueInt(patch, 786447, GetIntCC(CC_VARIAX_FAMILY_2_PARAM1, patch_data));
		param_map.SetParamValueInt(patch, 786448, GetIntCC(CC_VARIAX_FAMILY_2_PARAM2, patch_data));
		param_map.SetParamValueInt(patch, 786449, GetIntCC(CC_VARIAX_FAMILY_2_PARAM3, patch_data));
		param_map.SetParamValueInt(patch, 786450, GetIntCC(CC_VARIAX_FAMILY_3_MODEL, patch_data));
		param_map.SetParamValueInt(patch, 786451, GetIntCC(CC_VARIAX_FAMILY_3_PARAM1, patch_data));
		param_map.SetParamValueInt(patch, 786452, GetIntCC(CC_VARIAX_FAMILY_4_MODEL, patch_data));
		param_map.SetParamValueInt(patch, 786453, GetIntCC(CC_VARIAX_FAMILY_4_PARAM1, patch_data));
		return( patch );
	}

	public int DecodeSysexParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte[] sysex, L6ValueUnionRef out_val) {
		return -1;
	}

	public boolean EncodeBank(L6MIDISender midi_sender, L6ParamMap param_map, L6PatchBank patch_bank, int bank) {
		return false;
	}

	/**
	 * Sends one parameter edit to the unit. value carries raw float bits for continuous parameters
	 * and a plain integer for switches, models and counters. Every conversion is computed up
	 * front, and each case picks the one that fits its parameter type. Unknown IDs send nothing.
	 */
	public boolean EncodeParamChange(L6MIDISender midi_sender, L6Patch patch, L6ParamMap param_map, int param_id, int value, int model_id) {
		// Meaningful only for float parameters; for integer ones it is an unrelated float that
		// those cases ignore.
		float value_float = Float.intBitsToFloat(value);
		byte value_int = (byte) value;
		// Rounds to 0..127 for inputs in 0..1: 0.5 gives (int)(63.5 + 0.5) = 64.
		byte val_cc = (byte) Float2CC(value_float);
		// The 14-bit form of the same value: 0.5 gives 8192, which splits into MSB 64 and LSB 0 on
		// the next two lines.
		int val_dbl = Float2DblCC(value_float);
		byte val_cc_msb = (byte) ((val_dbl >> 7) & 0x7f);
		byte val_cc_lsb = (byte) (val_dbl & 0x7f);
		// Any non-zero raw value counts as on and is sent as 127; zero is sent as 0.
		int val_cc_boolean = value != 0 ? 127 : 0;
		L6SharcToneParamMap sharctone_param_map = (L6SharcToneParamMap) param_map;

		switch (param_id) {
			case 268500992:
				// The model ID goes out as its index in the amp model list; an ID not in the list
				// sends 0.
				midi_sender.SendCC(m_load_amp_defaults ? CC_AMP_MODEL_LOAD_DEFS : CC_AMP_MODEL, GetCCFromModelID(value, sharctone_param_map.GetAmpModelList()));
				break;
			case 1073807361:
				// Inverted on the wire: an enabled amp sends 0 and a disabled one 127.
				midi_sender.SendCC(CC_AMP_ENABLE, 127 - val_cc_boolean);
				break;
			case 65538:
				midi_sender.SendCC(CC_DRIVE, val_cc);
				break;
			case 65539:
				midi_sender.SendCC(CC_BASS, val_cc);
				break;
			case 65540:
				midi_sender.SendCC(CC_MID, val_cc);
				break;
			case 65541:
				midi_sender.SendCC(CC_TREBLE, val_cc);
				break;
			case 65542:
				midi_sender.SendCC(CC_PRESENCE, val_cc);
				break;
			case 65543:
				midi_sender.SendCC(CC_CHANVOL, val_cc);
				break;
			case 786439:
				midi_sender.SendCC(CC_BYPASS_VOL, val_cc);
				break;
			case 786454:
				midi_sender.SendCC(CC_AMP_SW_MODE, val_cc_boolean);
				break;
			case 268566528:
				midi_sender.SendCC(CC_CAB_MODEL, GetCCFromModelID(value, sharctone_param_map.GetCabModelList()));
				break;
			case 131073:
				midi_sender.SendCC(CC_MIC_MODEL, value_int);
				break;
			case 851968:
				midi_sender.SendCC(CC_ROOM_LEVEL, val_cc);
				break;
			case 1074135042:
				midi_sender.SendCC(CC_COMP_ENABLE, val_cc_boolean);
				break;
			case 393216:
				midi_sender.SendCC(CC_COMP_GAIN, val_cc);
				break;
			case 393217:
				midi_sender.SendCC(CC_COMP_THRESH, val_cc);
				break;
			case 393219:
				midi_sender.SendCC(CC_BASS_COMP_AMOUNT, val_cc);
				break;
			case 1074200578:
				midi_sender.SendCC(CC_GATE_ENABLE, val_cc_boolean);
				break;
			case 458752:
				// Undoes the negative storage: -40.0 is sent as 40.
				midi_sender.SendCC(CC_GATE_THRESH, (int) (-value_float));
				break;
			case 458753:
				midi_sender.SendCC(CC_GATE_DECAY, val_cc);
				break;
			case 268632064:
				midi_sender.SendCC(CC_STOMP_MODEL, GetCCFromModelID(value, sharctone_param_map.GetStompModelList()));
				break;
			case 1073938438:
				midi_sender.SendCC(CC_STOMP_ENABLE, val_cc_boolean);
				break;
			case 196609:
				midi_sender.SendCC(CC_STOMP_PARAM2, val_cc);
				break;
			case 196610:
				midi_sender.SendCC(CC_STOMP_PARAM3, val_cc);
				break;
			case 196611:
				midi_sender.SendCC(CC_STOMP_PARAM4, val_cc);
				break;
			case 196612:
				midi_sender.SendCC(CC_STOMP_PARAM5, val_cc);
				break;
			case 196613:
				midi_sender.SendCC(CC_STOMP_PARAM6, val_cc);
				break;
			case 268697600:
				midi_sender.SendCC(CC_MOD_MODEL, GetCCFromModelID(value, sharctone_param_map.GetModModelList()));
				break;
			case 1074003977:
				midi_sender.SendCC(CC_MOD_ENABLE, val_cc_boolean);
				break;
			case 537133064:
				midi_sender.SendCC(CC_MOD_PREPOST, val_cc_boolean);
				break;
			case 262145:
				// The MSB goes first, then the LSB, each on its own CC.
				midi_sender.SendCC(CC_MOD_SPEED_MSB, val_cc_msb);
				midi_sender.SendCC(CC_MOD_SPEED_LSB, val_cc_lsb);
				break;
			case 262146:
				midi_sender.SendCC(CC_MOD_NOTE, value_int);
				break;
			case 262147:
				midi_sender.SendCC(CC_MOD_PARAM2, val_cc);
				break;
			case 262148:
				midi_sender.SendCC(CC_MOD_PARAM3, val_cc);
				break;
			case 262149:
				midi_sender.SendCC(CC_MOD_PARAM4, val_cc);
				break;
			case 262150:
				midi_sender.SendCC(CC_MOD_PARAM5, val_cc);
				break;
			case 262151:
				midi_sender.SendCC(CC_MOD_MIX, val_cc);
				break;
			case 262154:
				midi_sender.SendCC(CC_MOD_XOVER, val_cc);
				break;
			case 268763136:
				midi_sender.SendCC(CC_DELAY_MODEL, GetCCFromModelID(value, sharctone_param_map.GetDelayModelList()));
				break;
			case 1074069513:
				midi_sender.SendCC(CC_DELAY_ENABLE, val_cc_boolean);
				break;
			case 537198600:
				midi_sender.SendCC(CC_DELAY_PREPOST, val_cc_boolean);
				break;
			case 327681:
				midi_sender.SendCC(CC_DELAY_TIME_MSB, (int) val_cc_msb);
				midi_sender.SendCC(CC_DELAY_TIME_LSB, (int) val_cc_lsb);
				break;
			case 327682:
				midi_sender.SendCC(CC_DELAY_NOTE, value_int);
				break;
			case 327683:
				midi_sender.SendCC(CC_DELAY_PARAM2, val_cc);
				break;
			case 327684:
				midi_sender.SendCC(CC_DELAY_PARAM3, val_cc);
				break;
			case 327685:
				midi_sender.SendCC(CC_DELAY_PARAM4, val_cc);
				break;
			case 327686:
				midi_sender.SendCC(CC_DELAY_PARAM5, val_cc);
				break;
			case 327687:
				midi_sender.SendCC(CC_DELAY_MIX, val_cc);
				break;
			case 327690:
				midi_sender.SendCC(CC_DELAY_XOVER, val_cc);
				break;
			case 268959744:
				midi_sender.SendCC(CC_REVERB_MODEL, GetCCFromModelID(value, sharctone_param_map.GetReverbModelList()));
				break;
			case 1074266118:
				midi_sender.SendCC(CC_REVERB_ENABLE, val_cc_boolean);
				break;
			case 537395205:
				midi_sender.SendCC(CC_REVERB_PREPOST, val_cc_boolean);
				break;
			case 524291:
				midi_sender.SendCC(CC_REVERB_TONE, val_cc);
				break;
			case 524289:
				midi_sender.SendCC(CC_REVERB_DECAY, val_cc);
				break;
			case 524292:
				midi_sender.SendCC(CC_REVERB_MIX, val_cc);
				break;
			case 524290:
				midi_sender.SendCC(CC_REVERB_PREDELAY, val_cc);
				break;
			case 655360:
				// Uses the per-unit CC, 46 on guitar units and 91 on bass units.
				midi_sender.SendCC(DYNCC_VOL_PEDAL_MIN, val_cc);
				break;
			case 655362:
				midi_sender.SendCC(CC_VOL_PEDAL_LEVEL, val_cc);
				break;
			case 537526273:
				midi_sender.SendCC(CC_VOL_PEDAL_PREPOST, val_cc_boolean);
				break;
			case 1074462721:
				midi_sender.SendCC(CC_WAH_ENABLE, val_cc_boolean);
				break;
			case 720896:
				midi_sender.SendCC(CC_WAH_POSITION, val_cc);
				break;
			case 269156354:
				midi_sender.SendCC(CC_WAH_MODEL, GetCCFromModelID(value, sharctone_param_map.GetWahModelList()));
				break;
			case 786437:
				midi_sender.SendCC(CC_DI_DELAY, val_cc);
				break;
			case 786436:
				midi_sender.SendCC(CC_DI_MODEL, val_cc);
				break;
			case 1074331648:
				midi_sender.SendCC(CC_EQ_ENABLE, val_cc_boolean);
				break;
			case 537460749:
				midi_sender.SendCC(DYNCC_EQ_PREPOST, val_cc_boolean);
				break;
			case 589825:
				midi_sender.SendCC(DYNCC_EQ_FREQ1, val_cc);
				break;
			case 589826:
				midi_sender.SendCC(DYNCC_EQ_GAIN1, val_cc);
				break;
			case 589827:
				midi_sender.SendCC(DYNCC_EQ_FREQ2, val_cc);
				break;
			case 589828:
				midi_sender.SendCC(DYNCC_EQ_GAIN2, val_cc);
				break;
			case 589829:
				midi_sender.SendCC(DYNCC_EQ_FREQ3, val_cc);
				break;
			case 589830:
				midi_sender.SendCC(DYNCC_EQ_GAIN3, val_cc);
				break;
			case 589831:
				midi_sender.SendCC(DYNCC_EQ_FREQ4, val_cc);
				break;
			case 589832:
				midi_sender.SendCC(DYNCC_EQ_GAIN4, val_cc);
				break;
			case 589833:
				midi_sender.SendCC(DYNCC_EQ_FREQ5, val_cc);
				break;
			case 589834:
				midi_sender.SendCC(DYNCC_EQ_GAIN5, val_cc);
				break;
			case 589835:
				midi_sender.SendCC(DYNCC_EQ_FREQ6, val_cc);
				break;
			case 589836:
				midi_sender.SendCC(DYNCC_EQ_GAIN6, val_cc);
				break;
			case 786438:
				midi_sender.SendCC(CC_FXLOOP_ENABLE, val_cc_boolean);
				break;
			case 786433:
				// tempo is sent in tenths, split over two CCs
				midi_sender.SendCC(CC_TEMPO_MSB, (byte) ((((int) (value_float * 10)) >> 7) & 0x7f));
				midi_sender.SendCC(CC_TEMPO_LSB, (byte) (((int) (value_float * 10)) & 0x7f));
				break;
			case 786435:
				midi_sender.SendCC(CC_TWEAK_PARAM, value_int);
				break;
			case 786432:
				// Expands the stored three-state setting back to a knob position of 0, 64 or 127.
				midi_sender.SendCC(CC_PEDAL_ASSIGN, ThreeStateToKnob(value_int));
				break;
			case 786440:
				// Unlike the other parameters, the CC_VARIAX_ values travel inside a sysex, with
				// the CC number as a data byte.
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY, value_int);
				break;
			case 786441:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_0_MODEL, value_int);
				break;
			case 786442:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_0_PARAM1, value_int);
				break;
			case 786443:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_1_MODEL, value_int);
				break;
			case 786444:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_1_PARAM1, value_int);
				break;
			case 786445:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_1_PARAM2, value_int);
				break;
			case 786446:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_2_MODEL, value_int);
				break;
			case 786447:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_2_PARAM1, value_int);
				break;
			case 786448:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_2_PARAM2, value_int);
				break;
			case 786449:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_2_PARAM3, value_int);
				break;
			case 786450:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_3_MODEL, value_int);
				break;
			case 786451:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_3_PARAM1, value_int);
				break;
			case 786452:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_4_MODEL, value_int);
				break;
			case 786453:
				WrapVariaxMessage(midi_sender, CC_VARIAX_FAMILY_4_PARAM1, value_int);
				break;
			default:
				break;
		}
		// Reached for every ID, including unknown ones that sent nothing.
		return true;
	}

	// Variax parameters go out as a short sysex message carrying the CC number and value
	private void WrapVariaxMessage(L6MIDISender midi_sender, int cc_tx, int vx_val_int) {
		// The CC number and value follow a fixed 0x10, 0x00 prefix as two data bytes; the casts
		// keep only the low eight bits of each.
		byte[] sysex_send = {(byte) 0x10, (byte) 0x00, (byte) cc_tx, (byte) vx_val_int};
		midi_sender.SendSysex(sysex_send, true, true, true);
	}

	/**
	 * Writes a whole patch to the unit as two sysex messages: an address header, then a 160-byte
	 * body of name plus CC values. area and bank choose the header form, and area 1 also changes
	 * the amp model byte. Returns false only for a null patch.
	 */
	public boolean EncodePatch(L6MIDISender midi_sender, L6Patch patch, L6ParamMap param_map, int area, int bank, int progchg) {

		if (patch == null) {
			return( false );
		}
		// first 32 bytes hold the name, CC values follow
		byte[] sysex = new byte[160];
		// Unused name bytes default to spaces and every CC byte defaults to 0. Any CC not written
		// below, including any DYNCC_ field that is -1, therefore goes out as 0.
		Arrays.fill(sysex, 0, 32, (byte) 0x20);
		Arrays.fill(sysex, 32, sysex.length, (byte) 0x00);
		String patch_name = patch.GetName();
		if (patch_name != null) {
			int name_len2 = patch_name.length();
			byte ascii;
			for (int l = 0; l < name_len2; l++) {
				// Each char is cut to a signed byte, so char values 128..255 turn negative and
				// fall under the below-32 rule.
				ascii = (byte) patch_name.charAt(l);
				// A NUL becomes a space; a backquote and any byte outside 32..122 become an
				// underscore, so '{' (123) is sent as '_'.
				switch (ascii) {
					case 0:
						ascii = 0x20;
						break;
					case '`':
						ascii = '_';
						break;
					default:
						if (ascii < 32 || ascii > 122) ascii = (byte) '_';
				}
				sysex[l] = ascii;
			}
		}
		L6SharcToneParamMap sharctone_param_map = (L6SharcToneParamMap) param_map;
		// Written inverted, so an enabled amp stores 0, matching the live CC.
		SetSysexFromPatch_Boolean_Inverted(sysex,sharctone_param_map,patch,CC_AMP_ENABLE,1073807361);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_AMP_MODEL, 268500992, sharctone_param_map.GetAmpModelList());
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_DRIVE, 65538);
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_BASS, 65539);
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_MID, 65540);
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_TREBLE, 65541);
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_PRESENCE, 65542);
		SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_CHANVOL, 65543);
		// This must come after the amp model write, which would otherwise replace the slot number
		// with the patch's own model index.
		if (area == 1) {
			// Offset 44 is 32 + CC_AMP_MODEL. An amp setup (area 1) has one slot per amp model, so
			// its amp model byte is overwritten with its own slot number.
			sysex[44] = (byte) (bank);
		}
		SetSysexFromPatch_Float(sysex,sharctone_param_map,patch,CC_BYPASS_VOL,786439);
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map,patch,CC_AMP_SW_MODE,786454);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_CAB_MODEL, 268566528, sharctone_param_map.GetCabModelList());
		SetSysexFromPatch_Int(sysex,sharctone_param_map,patch,CC_MIC_MODEL,131073);
		SetSysexFromPatch_Float(sysex,sharctone_param_map,patch,CC_ROOM_LEVEL,851968);

		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_COMP_ENABLE, 1074135042);
		// Bass dumps carry one compressor amount at CC 5; guitar dumps carry the threshold at CC 9
		// and the gain at CC 5. Only one branch may write byte 37.
		if( m_bass ) {
			SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_BASS_COMP_AMOUNT, 393219);
		} else {
			SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_COMP_THRESH, 393217);
			SetSysexFromPatch_Float(sysex, sharctone_param_map, patch, CC_COMP_GAIN, 393216);
		}
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_GATE_ENABLE, 1074200578);
		// Maps -96..0 linearly onto 96..0: -40.0 gives (56 / 96) * -96 + 96 = 40, which
		// DecodePatch negates back to -40.0.
		SetSysexFromPatch_MapRange(sysex, sharctone_param_map, patch, CC_GATE_THRESH, 458752, -96.0f, 0.0f, 96, 0);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_GATE_DECAY, 458753);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_STOMP_MODEL, 268632064, sharctone_param_map.GetStompModelList());
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_STOMP_ENABLE, 1073938438);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_STOMP_PARAM2, 196609);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_STOMP_PARAM3, 196610);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_STOMP_PARAM4, 196611);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_STOMP_PARAM5, 196612);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_STOMP_PARAM6, 196613);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_MOD_MODEL, 268697600, sharctone_param_map.GetModModelList());
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_MOD_ENABLE, 1074003977);
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_MOD_PREPOST, 537133064);
		// With the range 0..1 this is a plain 14-bit split: 0.5 gives (int)(0.5 * 16383) = 8191,
		// stored as MSB 63 and LSB 127.
		SetSysexFromPatch_DblFloat_FromRanged(sysex, sharctone_param_map, patch, CC_MOD_SPEED_MSB, CC_MOD_SPEED_LSB, 262145, 0.0f, 1.0f);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_MOD_NOTE, 262146);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_PARAM2, 262147);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_PARAM3, 262148);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_PARAM4, 262149);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_PARAM5, 262150);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_MIX, 262151);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_MOD_XOVER, 262154);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_DELAY_MODEL, 268763136, sharctone_param_map.GetDelayModelList());
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_DELAY_ENABLE, 1074069513);
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_DELAY_PREPOST, 537198600);
		SetSysexFromPatch_DblFloat_FromRanged(sysex, sharctone_param_map, patch, CC_DELAY_TIME_MSB, CC_DELAY_TIME_LSB, 327681, 0.0f, 1.0f);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_DELAY_NOTE, 327682);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_PARAM2, 327683);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_PARAM3, 327684);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_PARAM4, 327685);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_PARAM5, 327686);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_MIX, 327687);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DELAY_XOVER, 327690);
		SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_REVERB_MODEL, 268959744, sharctone_param_map.GetReverbModelList());
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_REVERB_ENABLE, 1074266118);
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_REVERB_PREPOST, 537395205);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_REVERB_PREDELAY, 524290);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_REVERB_DECAY, 524289);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_REVERB_TONE, 524291);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_REVERB_MIX, 524292);
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_EQ_ENABLE,1074331648);
		// EQ bytes go to the per-unit CC numbers. On guitar units the FREQ5/6 and GAIN5/6 writes
		// are skipped because their CC is -1.
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ1,589825);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ2,589827);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ3,589829);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ4,589831);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ5,589833);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_FREQ6,589835);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN1,589826);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN2,589828);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN3,589830);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN4,589832);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN5,589834);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_EQ_GAIN6,589836);

		// Guitar units have no EQ pre/post CC to write.
		if( m_bass ) {
			SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, DYNCC_EQ_PREPOST, 537460749);
		}
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_WAH_ENABLE, 1074462721);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_WAH_POSITION, 720896);
		// Bass units skip the wah model because CC 91 holds their volume pedal minimum, which is
		// written a few steps later.
		if( !m_bass ) {
			SetSysexFromPatch_ModelID(sysex, sharctone_param_map, patch, CC_WAH_MODEL, 269156354, sharctone_param_map.GetWahModelList());
		}
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_VOL_PEDAL_PREPOST, 537526273);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, DYNCC_VOL_PEDAL_MIN, 655360);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_VOL_PEDAL_LEVEL, 655362);
		// volume pedal level is always stored at maximum
		SetFloatCC(CC_VOL_PEDAL_LEVEL, sysex, 1.0f);
		// Tempo goes out in tenths, clamped by SetDblCC to 0..16383. 120.0 becomes 1200, stored as
		// MSB 9 and LSB 48 at bytes 121 and 122.
		SetDblCC(CC_TEMPO_MSB, CC_TEMPO_LSB, sysex, (int) (sharctone_param_map.GetParamValueFloat(patch,786433)*10));
		SetSysexFromPatch_Boolean(sysex,sharctone_param_map, patch, CC_FXLOOP_ENABLE, 786438);
		// The stored three-state value is expanded to 0, 64 or 127 before writing.
		SetIntCC(CC_PEDAL_ASSIGN, sysex, ThreeStateToKnob(sharctone_param_map.GetParamValueInt(patch,786432)));
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_TWEAK_PARAM, 786435);

		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DI_DELAY, 786437);
		SetSysexFromPatch_Float(sysex,sharctone_param_map, patch, CC_DI_MODEL, 786436);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY, 786440);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_0_MODEL, 786441);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_0_PARAM1, 786442);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_1_MODEL, 786443);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_1_PARAM1, 786444);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_1_PARAM2, 786445);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_2_MODEL, 786446);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_2_PARAM1, 786447);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_2_PARAM2, 786448);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_2_PARAM3, 786449);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_3_MODEL, 786450);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_3_PARAM1, 786451);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_4_MODEL, 786452);
		SetSysexFromPatch_Int(sysex,sharctone_param_map, patch, CC_VARIAX_FAMILY_4_PARAM1, 786453);

		// True only when both area and bank are given, that is, when neither is -1.
		boolean b_axnrefx_list = area != -1 && bank != -1;

		byte[] sysex_out_axnrefx;
		int dev_id = GetDevice().GetDeviceID();
		int internal_addr;
		int search_addr;
		// without an area and bank the dump is sent with the short header, otherwise with a target address
		if( !b_axnrefx_list ) {
			// Short form: a 0x74 command byte and the low 7 bits of the device ID, with no target
			// address.
			sysex_out_axnrefx = new byte[]{(byte)0x74, (byte)(dev_id&0x7f)};
		} else {
			// TranslateAddr turns area and bank into one address, sent as two 7-bit bytes, high
			// part first. The masks drop any bits above the lowest 14.
			internal_addr = L6SharcTonePatchManager.TranslateAddr(area, bank);
			search_addr=internal_addr;
			sysex_out_axnrefx = new byte[]{(byte)0x71, (byte)(dev_id&0x7f), (byte)((search_addr>>7)&0x7f), (byte)(search_addr&0x7f)};
		}
		// The header goes out first and the body second, each in its own SendSysex call with its
		// own flag set.
		midi_sender.SendSysex( sysex_out_axnrefx, true,true,false );

		// The body is the buffer built above: name bytes first, then CC values at 32 + cc.
		midi_sender.SendSysex( sysex, true,false,true);

		return( true );
	}

	/**
	 * Each SetSysexFromPatch_ helper reads one parameter from the patch and passes it to the
	 * matching Set...CC writer. That writer skips a -1 CC and clamps the value.
	 */
	private void SetSysexFromPatch_Boolean(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id) {
		SetBooleanCC(cc, sysex, param_map.GetParamValueBoolean(patch, param_id));
	}

	/**
	 * Used for amp enable, whose stored flag is the opposite of its CC byte.
	 */
	private void SetSysexFromPatch_Boolean_Inverted(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id) {
		SetBooleanCC(cc, sysex, !param_map.GetParamValueBoolean(patch, param_id));
	}

	private void SetSysexFromPatch_Int(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id) {
		SetIntCC(cc, sysex, param_map.GetParamValueInt(patch, param_id));
	}

	/**
	 * Writes the model's index in model_list; an ID not in the list writes 0.
	 */
	private void SetSysexFromPatch_ModelID(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id, int[] model_list) {
		SetCCFromModelID(cc, sysex, param_map.GetParamValueInt(patch, param_id), model_list);
	}

	private void SetSysexFromPatch_Float(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id) {
		SetFloatCC(cc, sysex, param_map.GetParamValueFloat(patch, param_id));
	}

	/**
	 * Normalizes the stored value from min_val..max_val to 0..1 before the 14-bit split. With min
	 * 0 and max 1, as both calls pass, the value is unchanged.
	 */
	private void SetSysexFromPatch_DblFloat_FromRanged(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc_msb, int cc_lsb, int param_id,
			float min_val, float max_val) {
		SetDblFloatCC(cc_msb, cc_lsb, sysex, (param_map.GetParamValueFloat(patch, param_id) - min_val) / (max_val - min_val));
	}

	/**
	 * Scales a 0..1 value onto min_val..max_val and truncates: 0.5 over 0..127 gives 63.
	 */
	@SuppressWarnings("unused")
	private void SetSysexFromPatch_ToMIDIRange(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id, int min_val, int max_val) {
		SetIntCC(cc, sysex, (int) (param_map.GetParamValueFloat(patch, param_id) * (max_val - min_val) + min_val));
	}

	/**
	 * Linear remap from a float range to an integer CC range, truncated toward zero and then
	 * clamped to 0..127 by SetIntCC. The target range may run downward, as the gate threshold's
	 * 96..0 does.
	 */
	private void SetSysexFromPatch_MapRange(byte[] sysex, L6SharcToneParamMap param_map, L6Patch patch, int cc, int param_id, float min_val_pre_cc,
			float max_val_pre_cc, int min_val_post_cc, int max_val_post_cc) {
		SetIntCC(cc, sysex,
				(int) ((((param_map.GetParamValueFloat(patch, param_id) - min_val_pre_cc) / (max_val_pre_cc - min_val_pre_cc)) * (max_val_post_cc - min_val_post_cc)) + min_val_post_cc));
	}

	public int GetSysexType(byte[] sysex) {
		return -1;
	}

	// Outgoing patches keep CC values at 32 + cc, received dumps at 39 + cc; cc == -1 means not present
	private final void SetBooleanCC(int cc, byte[] sysex, boolean val) {
		if (cc == -1) return;
		// 127 for true and 0 for false, the same values EncodeParamChange sends live.
		sysex[32 + cc] = val ? (byte) 127 : (byte) 0;
	}

	private final void SetIntCC(int cc, byte[] sysex, int val) {
		if (cc == -1) return;
		// Clamped rather than wrapped: 200 is written as 127 and -5 as 0.
		if (val < 0) val = 0;
		else if (val > 127) val = 127;
		sysex[32 + cc] = (byte) val;
	}

	private final void SetCCFromModelID(int cc, byte[] sysex, int modelid, int[] model_list) {
		SetIntCC(cc, sysex, GetCCFromModelID(modelid, model_list));
	}

	/**
	 * Writes a 14-bit value as MSB and LSB bytes after clamping to 0..16383. Both CCs must be
	 * real, or neither byte is written.
	 */
	private final void SetDblCC(int cc_msb, int cc_lsb, byte[] sysex, int val) {
		if (cc_msb == -1 || cc_lsb == -1) return;
		if (val < 0) val = 0;
		else if (val > 0x3FFF) val = 0x3FFF;
		sysex[32 + cc_msb] = (byte) ((val >> 7) & 0x7F);
		sysex[32 + cc_lsb] = (byte) (val & 0x7F);
	}

	private final void SetFloatCC(int cc, byte[] sysex, float val) {
		SetIntCC(cc, sysex, Float2CC(val));
	}

	private final void SetDblFloatCC(int cc_msb, int cc_lsb, byte[] sysex, float val) {
		// Truncates rather than rounds: 0.5 gives 8191 here, where Float2DblCC gives 8192.
		SetDblCC(cc_msb, cc_lsb, sysex, (int) (val * 0x3FFF));
	}

	private final boolean GetBooleanCC(int cc, byte[] sysex) {
		if (cc == -1) return( false );
		// A byte above 63 reads as true, matching the live CC rule.
		return (sysex[39 + cc] > 63);
	}

	private final int GetIntCC(int cc, byte[] sysex) {
		if (cc == -1) return 0;
		// Returns the stored signed byte unchanged, or 0 for a missing CC.
		return sysex[39 + cc];
	}

	/**
	 * A missing CC and an empty list both give -1; an index outside the list falls back to entry
	 * 0.
	 */
	private final int GetModelIDFromCC(int cc, byte[] sysex, int[] model_list) {
		if (cc == -1) return -1;
		byte cc_val = sysex[39 + cc];
		if( model_list.length== 0 ) return( -1 );
		if (cc_val < 0 || cc_val >= model_list.length) cc_val = 0;
		return model_list[cc_val];
	}

	/**
	 * Live-CC form of the lookup. CC values 128..255 arrive as negative bytes and, like any index
	 * past the end of the list, select entry 0.
	 */
	private final int GetModelIDFromCC(byte cc_val, int[] model_list) {
		if( model_list.length== 0 ) return( -1 );
		if (cc_val < 0 || cc_val >= model_list.length) cc_val = 0;
		return model_list[cc_val];
	}

	/**
	 * Linear search for the ID. With duplicates the first match wins, and an empty list or an
	 * unknown ID gives index 0.
	 */
	private final byte GetCCFromModelID(int id, int[] model_list) {
		if( model_list.length== 0 ) return( 0 );
		for (int i = 0; i < model_list.length; i++)
			if (model_list[i] == id) {
				return (byte) i;
			}
		return 0;
	}

	/**
	 * Returns 0 when either CC is missing, so a half-defined pair never reads as a partial value.
	 */
	private final int GetDblCC(int cc_msb, int cc_lsb, byte[] sysex) {
		if (cc_msb == -1 || cc_lsb == -1) return 0;
		return (sysex[39 + cc_msb] << 7) | sysex[39 + cc_lsb];
	}

	private final float GetDblFloatCC(int cc_msb, int cc_lsb, byte[] sysex) {
		if (cc_msb == -1 || cc_lsb == -1) return 0;
		return (float) ((sysex[39 + cc_msb] << 7) | sysex[39 + cc_lsb]) / (float) 0x3FFF;
	}

	private final float GetTempoCC(byte[] sysex) {
		// Fixed-index form of the MSB and LSB join for the tempo CCs: bytes 9 and 48 give 1200,
		// that is 120.0.
		int tempo_dbl = sysex[128] << 7 | sysex[129];
		float tempo_float = tempo_dbl / 10.0f;
		return tempo_float;
	}

	private final float GetFloatCC(int cc, byte[] sysex) {
		if (cc == -1) return 0f;
		// Same scale as the live CC path: byte 127 reads as exactly 1.0.
		return ((float) sysex[39 + cc]) / 127.0f;
	}

	// Replace the high 7 bits of the current 14-bit value
	private float ApplyDblFloatMSB(int param_id,int val_cc_msb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		// Keeps the low 7 bits of the rounded current value and replaces the rest. A current value
		// of 4100 / 16383 has low bits 4, so a new MSB of 10 gives (10 << 7) | 4 = 1284, about
		// 0.078.
		return( (float)( ((Float2DblCC(param_map.GetParamValueFloat(patch,param_id))&0x7f) | (val_cc_msb<<7) )) / (float)0x3FFF );
	}

	// Replace the low 7 bits of the current 14-bit value
	private float ApplyDblFloatLSB(int param_id,int val_cc_lsb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		// Keeps the high 7 bits of the truncated current value through the 0x3f80 mask. With the
		// same 4100 and a new LSB of 9, the result is 4096 | 9 = 4105, about 0.2506.
		return( (float) (val_cc_lsb|((int)(param_map.GetParamValueFloat(patch,param_id)*(float)0x3FFF)&0x3f80)) / (float)0x3FFF );
	}

	/**
	 * Like ApplyDblFloatMSB, but for a value held in 0.10..15.00. It maps to 0..1 by (x - 0.10) /
	 * 14.90, merges the MSB and maps back, so a current 0.10 with MSB 64 gives 8192 / 16383 *
	 * 14.90 + 0.10, about 7.55.
	 */
	private float ApplySpeedMSB(int val_cc_msb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		return( (float) ((int)((Float2DblCC((param_map.GetParamValueFloat(patch,262145)-0.10f)/(float)14.90f) & 0x7f) | (val_cc_msb << 7) ))/ (float)0x3FFF * (float)14.90f+(float)0.10f);
	}

	/**
	 * LSB counterpart, keeping the high bits of the current value with the same 0.10..15.00
	 * mapping.
	 */
	private float ApplySpeedLSB(int val_cc_lsb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		return( (float) (val_cc_lsb|((int)((param_map.GetParamValueFloat(patch,262145)-(float)0.10f)/(float)14.90f*(float)0x3FFF)&0x3f80)) / (float)0x3FFF * (float) 14.90f+(float)0.10f);
	}

	/**
	 * The same merge for a value held in 20..2000, mapped to 0..1 by (x - 20) / 1980. A current 20
	 * with MSB 64 gives 8192 / 16383 * 1980 + 20, about 1010.
	 */
	@SuppressWarnings("cast")
	private float ApplyTimeMSB(int val_cc_msb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		return( (float) ((int)((Float2DblCC((float)((param_map.GetParamValueFloat(patch,327681 ) - (float) 20.0f) / (float)1980.0f)) & 0x7f) | (val_cc_msb << 7))) / (float)0x3FFF * (float)1980.0f + (float) 20.0f);
	}

	/**
	 * LSB counterpart with the same 20..2000 mapping.
	 */
	private float ApplyTimeLSB(int val_cc_lsb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		return( (float) (val_cc_lsb|((int)((param_map.GetParamValueFloat(patch,327681)-(float) 20.0f) / (float)1980.0f*(float)0x3FFF)&0x3f80)) / (float)0x3FFF * (float) 1980.0f + (float) 20.0f);
	}

	// Tempo is held in tenths as a 14-bit value
	private float ApplyTempoMSB(int val_cc_msb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		// Works in tenths: a tempo of 120.0 is 1200, whose low 7 bits are 48, so a new MSB of 10
		// gives 1328 tenths, that is 132.8.
		return( (float) ((int)((((((int)(param_map.GetParamValueFloat(patch,786433)*10.0f))&0x7F)  | (val_cc_msb<<7) ))))*0.1f );
	}

	private float ApplyTempoLSB(int val_cc_lsb,L6Patch patch,L6SharcToneParamMap param_map)
	{
		// Keeps the high bits of the tenths value: 1200 masks to 1152, and with LSB 20 the result
		// is 1172 tenths, that is 117.2.
		return( (float) ((int)((val_cc_lsb|(int)((param_map.GetParamValueFloat(patch,786433)*10.0f)) & 0x3f80))) *0.1f );
	}

	/**
	 * Rounds half up for non-negative input: 0.5 gives 64 and 1.0 gives 127.
	 */
	private int Float2CC(float value) {
		return (int) ((float) value * (float) 127 + (float) 0.5);
	}

	/**
	 * Inverse scale of Float2CC: 127 gives 1.0.
	 */
	@SuppressWarnings("unused")
	private float CC2Float(int value) {
		return (float) ((float) value / 127);
	}

	/**
	 * 14-bit counterpart of Float2CC: 1.0 gives 16383 and 0.5 gives 8192.
	 */
	private int Float2DblCC(float value) {
		return (int) ((float) value * (float) 0x3FFF + (float) 0.5);
	}

	/**
	 * Inverse of Float2DblCC: 16383 gives 1.0.
	 */
	@SuppressWarnings("unused")
	private float DblCC2Float(int value) {
		return (float) ((float) value / (float) 0x3FFF);
	}
}
