/*
 * Maps numeric param ids, MIDI CC numbers and command param numbers (cpns) onto the models and
 * model params held in an L6Patch, and converts values between patch form and device form through
 * ParamCoder objects. Init fills one ModelParamDefMap, keyed by (model id, param id) and by (model
 * id, cpn), plus a CC table; params whose meaning changes with the chosen effect model are
 * registered once per model id and marked in two relevance maps. GetParam and SetParam look up a
 * definition, pick the model from the id's group bits, then read or write one model param or the
 * model's id, slot or enable state.
 */
package modules.vetta.device;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6IntToIntMap;
import cmn.l6java.core.L6LongHashMap;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchTemplate;
import cmn.l6java.utils.L6StaticUtils;

import java.util.Vector;

import quasania.tonetranslation.L6TonePatcher;

/**
 * Every param id packs a group in bits 16 to 23 (MASK_GRP) and an index below it. Only the group
 * decides which L6Model a param lives in, so ids that differ only in their low bits always reach
 * the same model. Construction runs Init, and the definition, CC and relevance tables are written
 * only from Init and the Define helpers it calls; reads and writes through GetParam and SetParam
 * may still add models and params to the patch they are given.
 */
public class L6VettaParamMap
	extends L6ParamMap
{
	// amp models the Vetta supports
	// pairs of [asset id], [device word]
	private static final int AMP_MODEL_LIST[] =
	{
		131072, 49, 131118, 45, 131122, 50, 131086, 13, 131087, 14, 131073, 0,
		131123, 51, 131074, 1, 131124, 52, 131125, 53, 131075, 2, 131076, 3, 131078, 5, 131077, 4, 131079, 6,
		131083, 10, 131126, 54, 131081, 8, 131082, 9, 131127, 55, 131080, 7, 131128, 56, 131129, 57, 131130, 58,
		131131, 59, 131132, 60, 131133, 61, 131084, 11, 131085, 12, 131120, 47, 131119, 46, 131088, 15, 131134, 62,
		131135, 63, 131136, 64, 131137, 65, 131121, 48, 131089, 16, 131090, 17, 131091, 18, 131138, 66, 131092, 19,
		131093, 20, 131139, 67, 131140, 68, 131094, 21, 131095, 22, 131096, 23, 131097, 24, 131098, 25, 131099, 26,
		131100, 27, 131101, 28, 131102, 29, 131103, 30, 131104, 31, 131141, 69, 131105, 32, 131142, 70, 131143, 71,
		131144, 72, 131106, 33, 131107, 34, 131110, 37, 131108, 35, 131109, 36, 131145, 73, 131111, 38, 131112, 39,
		131113, 40, 131114, 41, 131115, 42, 131116, 43, 131117, 44, 131146, 74, 131147, 75, 131148, 76, 131149, 77,
		131150, 78, 131151, 79,
	};
	
	// cabs the Vetta supports
	// the device word is the index in this list
	private static final int CAB_MODEL_LIST[] =
	{
		16908288, 16908289, 16908290, 16908291, 16908292, 16908294, 16908295,
		16908293, 16908311, 16908296, 16908312, 16908297, 16908313, 16908299, 16908298, 16908300, 16908301,
		16908314, 16908302, 16908304, 16908315, 16908305, 16908306, 16908307, 16908308, 16908309, 16908310,
		16908316,
	};

    //
    // group definitions
    //          groups represent amp cabs etc
    //          these map to object ids
    //
        public static final int GRP_GLOBALS     = 0x000000; // group zero is globals
        /**
         * Group values act as whole model selectors: GetModelForGroup compares the masked id
         * against each of these, so a new group needs a matching branch there or every param in it
         * resolves to no model and reads and writes fail.
         */
        public static final int GRP_AMP1        = 0x010000;
        public static final int GRP_AMP2        = 0x020000;
        public static final int GRP_CAB1        = 0x030000;
        public static final int GRP_CAB2        = 0x040000;
        public static final int GRP_STOMP1      = 0x060000;
        public static final int GRP_STOMP2      = 0x070000;
        public static final int GRP_STOMP3      = 0x080000;
        public static final int GRP_TREM1       = 0x090000;
        public static final int GRP_TREM2       = 0x0A0000;
        public static final int GRP_GATE        = 0x0B0000;
        public static final int GRP_COMP1       = 0x0C0000;
        public static final int GRP_COMP2       = 0x0D0000;
        public static final int GRP_EQ1         = 0x0E0000;
        public static final int GRP_EQ2         = 0x0F0000;

        /**
         * These post-effect groups resolve through GetPostFXModel, which finds the unit by its
         * model id among eight post slots rather than by one fixed slot, so the params follow the
         * effect wherever it has been moved.
         */
        public static final int GRP_LOOP        = 0x100000;
        public static final int GRP_MOD         = 0x110000;
        public static final int GRP_PITCH       = 0x120000;
        public static final int GRP_DELAY       = 0x130000;
        public static final int GRP_REVERB      = 0x140000;

        /**
         * GRP_DBLTRKR, GRP_SYSTEM, GRP_FLOORBOARD and GRP_AIR each resolve to a model in one fixed
         * slot via GetFixedModel; GRP_VOLPEDAL and GRP_WAHPEDAL search several slots and take the
         * first model found.
         */
        public static final int GRP_DBLTRKR     = 0x150000;
        public static final int GRP_SYSTEM      = 0x160000;
        public static final int GRP_VOLPEDAL    = 0x170000;
        public static final int GRP_WAHPEDAL    = 0x180000;
        public static final int GRP_FLOORBOARD  = 0x190000;
        public static final int GRP_AIR         = 0x1A0000;

	//
	// group part of id
        //
        public static final int MASK_GRP        = 0xFF0000;


	/***********************************
	 *									*
	 * 		parameters					*
	 *									*
	 ***********************************/
        public static final int AMP1_ENABLE         = GRP_AMP1|0x000;
	/**
	 * Index 0x001 is the model selector: its definition carries the model_select prefix, so
	 * GetParam returns the amp model's asset id itself and SetParam replaces that id instead of
	 * writing a model param.
	 */
	public static final int AMP1_MODEL          = GRP_AMP1|0x001;
	public static final int AMP1_DRIVE          = GRP_AMP1|0x002;
	public static final int AMP1_BASS           = GRP_AMP1|0x003;
	public static final int AMP1_MID            = GRP_AMP1|0x004;
	public static final int AMP1_TREBLE         = GRP_AMP1|0x005;
	public static final int AMP1_PRESENCE       = GRP_AMP1|0x006;
	public static final int AMP1_VOLUME         = GRP_AMP1|0x007;
	public static final int AMP1_MIX_PAN    	= GRP_AMP1|0x008;
	public static final int AMP1_ONLY_PAN    	= GRP_AMP1|0x009;
        
	/**
	 * A cab group holds only its model selector; the whole value is the cab model's asset id.
	 */
	public static final int CAB1_MODEL      	= GRP_CAB1|0x000;
    
	public static final int AMP2_ENABLE         = GRP_AMP2|0x000;
	public static final int AMP2_MODEL     	 	= GRP_AMP2|0x001;
	public static final int AMP2_DRIVE      	= GRP_AMP2|0x002;
	public static final int AMP2_BASS       	= GRP_AMP2|0x003;
	public static final int AMP2_MID        	= GRP_AMP2|0x004;
	public static final int AMP2_TREBLE     	= GRP_AMP2|0x005;
	public static final int AMP2_PRESENCE   	= GRP_AMP2|0x006;
	public static final int AMP2_VOLUME     	= GRP_AMP2|0x007;
	public static final int AMP2_MIX_PAN    	= GRP_AMP2|0x008;
	public static final int AMP2_ONLY_PAN    	= GRP_AMP2|0x009;
        
	public static final int CAB2_MODEL      	= GRP_CAB2|0x000;

        public static final int DBLTRKR_ENABLE      = GRP_DBLTRKR|0x000;
	public static final int DBLTRKR_TIMING      = GRP_DBLTRKR|0x001;
	public static final int DBLTRKR_DYNAMICS    = GRP_DBLTRKR|0x002;
	public static final int DBLTRKR_PITCH       = GRP_DBLTRKR|0x003;
        
	public static final int GATE_ENABLE      	= GRP_GATE|0x000;
	public static final int GATE_THRESH     	= GRP_GATE|0x001;
	public static final int GATE_RELEASE      	= GRP_GATE|0x002;

        public static final int STOMP1_ENABLE      	= GRP_STOMP1|0x000;
	/**
	 * POSITION is a slot selector: reading gives the slot id the stomp model occupies, and writing
	 * moves the model to the slot id passed in, through L6Patch.MoveModel.
	 */
	public static final int STOMP1_POSITION      	= GRP_STOMP1|0x001;
	public static final int STOMP1_CATEGORY      	= GRP_STOMP1|0x002;
	public static final int STOMP1_MODEL      		= GRP_STOMP1|0x003;
	public static final int STOMP1_TIME_SPEED      	= GRP_STOMP1|0x004;
	public static final int STOMP1_LOCK      		= GRP_STOMP1|0x005;
	public static final int STOMP1_NOTE      		= GRP_STOMP1|0x006;
	/**
	 * PARAM1 to PARAM8 are generic knobs whose meaning depends on the stomp model currently
	 * loaded; Init registers a separate definition for each knob under each stomp model's asset
	 * id.
	 */
	public static final int STOMP1_PARAM1		    = GRP_STOMP1|0x007;
	public static final int STOMP1_PARAM2		    = GRP_STOMP1|0x008;
	public static final int STOMP1_PARAM3		    = GRP_STOMP1|0x009;
	public static final int STOMP1_PARAM4		    = GRP_STOMP1|0x00A;
	public static final int STOMP1_PARAM5		    = GRP_STOMP1|0x00B;
	public static final int STOMP1_PARAM6		    = GRP_STOMP1|0x00C;
	public static final int STOMP1_PARAM7		    = GRP_STOMP1|0x00D;
	public static final int STOMP1_PARAM8		    = GRP_STOMP1|0x00E;

        public static final int STOMP2_ENABLE      	= GRP_STOMP2|0x000;
	public static final int STOMP2_POSITION      	= GRP_STOMP2|0x001;
	public static final int STOMP2_CATEGORY      	= GRP_STOMP2|0x002;
	public static final int STOMP2_MODEL      		= GRP_STOMP2|0x003;
	public static final int STOMP2_TIME_SPEED      	= GRP_STOMP2|0x004;
	public static final int STOMP2_LOCK      		= GRP_STOMP2|0x005;
	public static final int STOMP2_NOTE      		= GRP_STOMP2|0x006;
	public static final int STOMP2_PARAM1		    = GRP_STOMP2|0x007;
	public static final int STOMP2_PARAM2		    = GRP_STOMP2|0x008;
	public static final int STOMP2_PARAM3		    = GRP_STOMP2|0x009;
	public static final int STOMP2_PARAM4		    = GRP_STOMP2|0x00A;
	public static final int STOMP2_PARAM5		    = GRP_STOMP2|0x00B;
	public static final int STOMP2_PARAM6		    = GRP_STOMP2|0x00C;
	public static final int STOMP2_PARAM7		    = GRP_STOMP2|0x00D;
	public static final int STOMP2_PARAM8		    = GRP_STOMP2|0x00E;

        public static final int STOMP3_ENABLE      	= GRP_STOMP3|0x000;
	public static final int STOMP3_POSITION      	= GRP_STOMP3|0x001;
	public static final int STOMP3_CATEGORY      	= GRP_STOMP3|0x002;
	public static final int STOMP3_MODEL      		= GRP_STOMP3|0x003;
	public static final int STOMP3_TIME_SPEED      	= GRP_STOMP3|0x004;
	public static final int STOMP3_LOCK      		= GRP_STOMP3|0x005;
	public static final int STOMP3_NOTE      		= GRP_STOMP3|0x006;
	public static final int STOMP3_PARAM1		    = GRP_STOMP3|0x007;
	public static final int STOMP3_PARAM2		    = GRP_STOMP3|0x008;
	public static final int STOMP3_PARAM3		    = GRP_STOMP3|0x009;
	public static final int STOMP3_PARAM4		    = GRP_STOMP3|0x00A;
	public static final int STOMP3_PARAM5		    = GRP_STOMP3|0x00B;
	public static final int STOMP3_PARAM6		    = GRP_STOMP3|0x00C;
	public static final int STOMP3_PARAM7		    = GRP_STOMP3|0x00D;
	public static final int STOMP3_PARAM8		    = GRP_STOMP3|0x00E;

        public static final int TREM1_MODEL      	= GRP_TREM1|0x000;
	public static final int TREM1_SPEED      	= GRP_TREM1|0x001;
	public static final int TREM1_LOCK      	= GRP_TREM1|0x002;
	public static final int TREM1_NOTE      	= GRP_TREM1|0x003;
	public static final int TREM1_DEPTH      	= GRP_TREM1|0x004;
        /**
         * Indices from 0x100 upward stay clear of the per-unit 0x000 to 0x004 range. The group
         * bits still choose the model, so TREM_ENABLE and TREM_SYNC act on the first tremolo model
         * and TREM_PHASE, built on GRP_TREM2, on the second.
         */
        public static final int TREM_ENABLE      	= GRP_TREM1|0x100;
        public static final int TREM_SYNC      		= GRP_TREM1|0x101;
        public static final int TREM_PHASE      	= GRP_TREM2|0x102;

        public static final int TREM2_MODEL      	= GRP_TREM2|0x000;
	public static final int TREM2_SPEED      	= GRP_TREM2|0x001;
	public static final int TREM2_LOCK      	= GRP_TREM2|0x002;
	public static final int TREM2_NOTE      	= GRP_TREM2|0x003;
	public static final int TREM2_DEPTH      	= GRP_TREM2|0x004;

        /**
         * COMP_ENABLE sits in the first compressor group, but SetParam also writes it to the
         * second compressor model, so both units are switched together.
         */
        public static final int COMP_ENABLE         = GRP_COMP1|0x100;
	public static final int COMP1_THRESH 		= GRP_COMP1|0x000;
	public static final int COMP1_RATIO 		= GRP_COMP1|0x001;
	public static final int COMP1_GAIN 			= GRP_COMP1|0x002;
	public static final int COMP1_ATTACK 		= GRP_COMP1|0x003;
	public static final int COMP1_RELEASE		= GRP_COMP1|0x004;
	public static final int COMP2_THRESH 		= GRP_COMP2|0x000;
	public static final int COMP2_RATIO 		= GRP_COMP2|0x001;
	public static final int COMP2_GAIN 			= GRP_COMP2|0x002;
	public static final int COMP2_ATTACK 		= GRP_COMP2|0x003;
	public static final int COMP2_RELEASE		= GRP_COMP2|0x004;

        /**
         * EQ_ENABLE and EQ_MODEL sit in the first EQ group, and SetParam mirrors both onto the
         * second EQ model, which keeps the two EQ units on the same model.
         */
        public static final int EQ_ENABLE           = GRP_EQ1|0x100;
	public static final int EQ_MODEL 			= GRP_EQ1|0x101;
	/**
	 * The graphic and 4-band ids are stored under the eq_graphic or eq_4band model id, so only the
	 * set matching the EQ model currently in the patch resolves; the other set finds no definition
	 * and GetParam returns false for it.
	 */
	public static final int EQ1_GRAPHIC_LOW		= GRP_EQ1|0x000;
	public static final int EQ1_GRAPHIC_LOW_MID	= GRP_EQ1|0x001;
	public static final int EQ1_GRAPHIC_HIGH_MID= GRP_EQ1|0x002;
	public static final int EQ1_GRAPHIC_HIGH	= GRP_EQ1|0x003;
	public static final int EQ1_4BAND_LOW		= GRP_EQ1|0x004;
	public static final int EQ1_4BAND_HIGH		= GRP_EQ1|0x005;
	public static final int EQ1_4BAND_LOWMID_FREQ= GRP_EQ1|0x006;
	public static final int EQ1_4BAND_LOWMID_Q	= GRP_EQ1|0x007;
	public static final int EQ1_4BAND_LOWMID_GAIN= GRP_EQ1|0x008;
	public static final int EQ1_4BAND_HIGHMID_FREQ= GRP_EQ1|0x009;
	public static final int EQ1_4BAND_HIGHMID_Q	= GRP_EQ1|0x00A;
	public static final int EQ1_4BAND_HIGHMID_GAIN= GRP_EQ1|0x00B;
	public static final int EQ2_GRAPHIC_LOW		= GRP_EQ2|0x000;
	public static final int EQ2_GRAPHIC_LOW_MID	= GRP_EQ2|0x001;
	public static final int EQ2_GRAPHIC_HIGH_MID= GRP_EQ2|0x002;
	public static final int EQ2_GRAPHIC_HIGH	= GRP_EQ2|0x003;
	public static final int EQ2_4BAND_LOW		= GRP_EQ2|0x004;
	public static final int EQ2_4BAND_HIGH		= GRP_EQ2|0x005;
	public static final int EQ2_4BAND_LOWMID_FREQ= GRP_EQ2|0x006;
	public static final int EQ2_4BAND_LOWMID_Q	= GRP_EQ2|0x007;
	public static final int EQ2_4BAND_LOWMID_GAIN= GRP_EQ2|0x008;
	public static final int EQ2_4BAND_HIGHMID_FREQ= GRP_EQ2|0x009;
	public static final int EQ2_4BAND_HIGHMID_Q	= GRP_EQ2|0x00A;
	public static final int EQ2_4BAND_HIGHMID_GAIN= GRP_EQ2|0x00B;

        /**
         * RMODE, BUS and POSITION recur for the loop, pitch, mod, delay and reverb units; their
         * POSITION ids are slot selectors over the post-fx slots, coded by fx_slot_coder.
         */
        public static final int LOOP_ENABLE         = GRP_LOOP|0x000;
	public static final int LOOP_RMODE 			= GRP_LOOP|0x001;
	public static final int LOOP_BUS 			= GRP_LOOP|0x002;
	public static final int LOOP_POSITION 		= GRP_LOOP|0x003;
	public static final int LOOP_SEND1 			= GRP_LOOP|0x004;
	public static final int LOOP_SEND2 			= GRP_LOOP|0x005;
	public static final int LOOP_RETURN_GAIN 	= GRP_LOOP|0x006;
	public static final int LOOP_RETURN_MIX 	= GRP_LOOP|0x007;

        public static final int PITCH_ENABLE        = GRP_PITCH|0x000;
	public static final int PITCH_RMODE 		= GRP_PITCH|0x001;
	public static final int PITCH_BUS 			= GRP_PITCH|0x002;
	public static final int PITCH_POSITION 		= GRP_PITCH|0x003;
	public static final int PITCH_IN1 			= GRP_PITCH|0x004;
	public static final int PITCH_IN2 			= GRP_PITCH|0x005;
	public static final int PITCH_VOICE1_PAN 	= GRP_PITCH|0x006;
	public static final int PITCH_VOICE2_PAN 	= GRP_PITCH|0x007;
	public static final int PITCH_VOICE1_COARSE = GRP_PITCH|0x008;
	public static final int PITCH_VOICE1_FINE 	= GRP_PITCH|0x009;
	public static final int PITCH_VOICE2_COARSE = GRP_PITCH|0x00A;
	public static final int PITCH_VOICE2_FINE 	= GRP_PITCH|0x00B;
	public static final int PITCH_MIX 			= GRP_PITCH|0x00C;

	/**
	 * In the mod, delay and reverb groups MODEL is index 0 and ENABLE index 1, the reverse of the
	 * stomp layout; nothing depends on the index values beyond being distinct within a group.
	 */
	public static final int MOD_MODEL	      	= GRP_MOD|0x000;
	public static final int MOD_ENABLE	      	= GRP_MOD|0x001;
	public static final int MOD_RMODE	      	= GRP_MOD|0x002;
	public static final int MOD_BUS	      		= GRP_MOD|0x003;
	public static final int MOD_POSITION      	= GRP_MOD|0x004;
	public static final int MOD_IN1	      		= GRP_MOD|0x005;
	public static final int MOD_IN2	      		= GRP_MOD|0x006;
	public static final int MOD_PAN       	 	= GRP_MOD|0x007;
	public static final int MOD_SPEED	      	= GRP_MOD|0x008;
	public static final int MOD_LOCK	      	= GRP_MOD|0x009;
	public static final int MOD_NOTE	      	= GRP_MOD|0x00A;
	public static final int MOD_PARAM1       	= GRP_MOD|0x00B;
	public static final int MOD_PARAM2       	= GRP_MOD|0x00C;
	public static final int MOD_PARAM3       	= GRP_MOD|0x00D;
	public static final int MOD_PARAM4       	= GRP_MOD|0x00E;
	public static final int MOD_PARAM5       	= GRP_MOD|0x00F;
	public static final int MOD_PARAM6       	= GRP_MOD|0x010;
	public static final int MOD_PARAM7       	= GRP_MOD|0x011;
	public static final int MOD_PARAM8       	= GRP_MOD|0x012;

	public static final int DELAY_MODEL	      	= GRP_DELAY|0x000;
	public static final int DELAY_ENABLE      	= GRP_DELAY|0x001;
	public static final int DELAY_RMODE	      	= GRP_DELAY|0x002;
	public static final int DELAY_BUS	      	= GRP_DELAY|0x003;
	public static final int DELAY_POSITION     	= GRP_DELAY|0x004;
	public static final int DELAY_IN1	      	= GRP_DELAY|0x005;
	public static final int DELAY_IN2	      	= GRP_DELAY|0x006;
	public static final int DELAY_PAN       	= GRP_DELAY|0x007;
	public static final int DELAY_TIME      	= GRP_DELAY|0x008;
	public static final int DELAY_LOCK	      	= GRP_DELAY|0x009;
	public static final int DELAY_NOTE	      	= GRP_DELAY|0x00A;
	public static final int DELAY_PARAM1       	= GRP_DELAY|0x00B;
	public static final int DELAY_PARAM2       	= GRP_DELAY|0x00C;
	public static final int DELAY_PARAM3       	= GRP_DELAY|0x00D;
	public static final int DELAY_PARAM4       	= GRP_DELAY|0x00E;
	public static final int DELAY_PARAM5       	= GRP_DELAY|0x00F;
	public static final int DELAY_PARAM6       	= GRP_DELAY|0x010;
	public static final int DELAY_PARAM7       	= GRP_DELAY|0x011;
	public static final int DELAY_PARAM8       	= GRP_DELAY|0x012;

        public static final int REVERB_MODEL	    = GRP_REVERB|0x000;
	public static final int REVERB_ENABLE	    = GRP_REVERB|0x001;
	public static final int REVERB_RMODE	    = GRP_REVERB|0x002;
	public static final int REVERB_BUS	    	= GRP_REVERB|0x003;
	public static final int REVERB_POSITION	    = GRP_REVERB|0x004;
	public static final int REVERB_IN1	     	= GRP_REVERB|0x005;
	public static final int REVERB_IN2	     	= GRP_REVERB|0x006;
	public static final int REVERB_PAN	     	= GRP_REVERB|0x007;
	public static final int REVERB_PARAM1     	= GRP_REVERB|0x008;
	public static final int REVERB_PARAM2     	= GRP_REVERB|0x009;
	public static final int REVERB_PARAM3     	= GRP_REVERB|0x00A;
	public static final int REVERB_PARAM4     	= GRP_REVERB|0x00B;
	public static final int REVERB_PARAM5     	= GRP_REVERB|0x00C;
	public static final int REVERB_PARAM6     	= GRP_REVERB|0x00D;
	public static final int REVERB_PARAM7     	= GRP_REVERB|0x00E;
	public static final int REVERB_PARAM8     	= GRP_REVERB|0x00F;

	/**
	 * ROUTING ids are slot selectors: the value is the slot the pedal model occupies, turned into
	 * a small device number by vol_slot_coder or wah_slot_coder.
	 */
	public static final int VOL_PEDAL_ROUTING   = GRP_VOLPEDAL|0x000;
	public static final int VOL_PEDAL_TAPER   	= GRP_VOLPEDAL|0x001;
	public static final int VOL_PEDAL_AMP1_MODE = GRP_VOLPEDAL|0x002;
	public static final int VOL_PEDAL_AMP2_MODE = GRP_VOLPEDAL|0x003;
	public static final int VOL_PEDAL_AMP1_MIN 	= GRP_VOLPEDAL|0x004;
	public static final int VOL_PEDAL_AMP2_MIN 	= GRP_VOLPEDAL|0x005;

	public static final int WAH_PEDAL_ROUTING   = GRP_WAHPEDAL|0x000;
	public static final int WAH_PEDAL_MODEL     = GRP_WAHPEDAL|0x001;
	public static final int WAH_PEDAL_PARAM1    = GRP_WAHPEDAL|0x002;
	public static final int WAH_PEDAL_PARAM2    = GRP_WAHPEDAL|0x003;
	public static final int WAH_PEDAL_PARAM3    = GRP_WAHPEDAL|0x004;
 
	/**
	 * Every floorboard id, including the boost and the aux program-change entries, shares one
	 * group and so one model, found in a single fixed slot by GetFloorboardModel.
	 */
	public static final int PEDAL1_ENABLE       = GRP_FLOORBOARD|0x000;
	public static final int PEDAL1_FUNCTION 	= GRP_FLOORBOARD|0x001;
	public static final int PEDAL1_POSITION 	= GRP_FLOORBOARD|0x002;
	public static final int PEDAL1_DESTINATION 	= GRP_FLOORBOARD|0x003;
	public static final int PEDAL1_DEPTH 		= GRP_FLOORBOARD|0x004;
	public static final int PEDAL1_RESPONSE 	= GRP_FLOORBOARD|0x005;
	public static final int PEDAL2_ENABLE       = GRP_FLOORBOARD|0x006;
	public static final int PEDAL2_FUNCTION 	= GRP_FLOORBOARD|0x007;
	public static final int PEDAL2_POSITION 	= GRP_FLOORBOARD|0x008;
	public static final int PEDAL2_DESTINATION 	= GRP_FLOORBOARD|0x009;
	public static final int PEDAL2_DEPTH 		= GRP_FLOORBOARD|0x00A;
	public static final int PEDAL2_RESPONSE 	= GRP_FLOORBOARD|0x00B;
	public static final int FB_MODSW_FUNCTION   = GRP_FLOORBOARD|0x00C;
	public static final int FB_LOOP_FUNCTION    = GRP_FLOORBOARD|0x00D;
	public static final int FB_TREM_FUNCTION    = GRP_FLOORBOARD|0x00E;
	public static final int BOOST_LEVEL         = GRP_FLOORBOARD|0x00F;
	public static final int BOOST_ENABLE        = GRP_FLOORBOARD|0x010;

	public static final int AUX_PC_CHAN_1       = GRP_FLOORBOARD|0x011;
	public static final int AUX_PC_NUM_1 		= GRP_FLOORBOARD|0x012;
	public static final int AUX_PC_CHAN_2 		= GRP_FLOORBOARD|0x013;
	public static final int AUX_PC_NUM_2 		= GRP_FLOORBOARD|0x014;
	public static final int AUX_PC_CHAN_3 		= GRP_FLOORBOARD|0x015;
	public static final int AUX_PC_NUM_3 		= GRP_FLOORBOARD|0x016;
	public static final int AUX_PC_CHAN_4 		= GRP_FLOORBOARD|0x017;
	public static final int AUX_PC_NUM_4 		= GRP_FLOORBOARD|0x018;

	/**
	 * The AIR group holds one param; GetTemplateItemsFromPatch formats its value into the label of
	 * the mic template item.
	 */
	public static final int CHANNEL_AIR_MODEL	= GRP_AIR|0x000;

	// global params
	public static final int CHANNEL_OUTPUT      = GRP_SYSTEM|0x000;
	public static final int TEMPO               = GRP_SYSTEM|0x001;

	public static final int KNOBS1_STATE        = GRP_SYSTEM|0x002;
	public static final int KNOBS2_STATE        = GRP_SYSTEM|0x003;

	/**
	 * These ids live in the system group. LoadTemplateModel copies exactly the model params behind
	 * VARIAX_0_MODEL through VARIAX_2_PARAM3 when a template's system model meets one already in
	 * the patch.
	 */
	public static final int VARIAX_0_MODEL      = GRP_SYSTEM|0x004;
	public static final int VARIAX_0_PARAM1     = GRP_SYSTEM|0x005;

	public static final int VARIAX_1_MODEL      = GRP_SYSTEM|0x006;
	public static final int VARIAX_1_PARAM1     = GRP_SYSTEM|0x007;
	public static final int VARIAX_1_PARAM2     = GRP_SYSTEM|0x008;

	public static final int VARIAX_2_MODEL      = GRP_SYSTEM|0x009;
	public static final int VARIAX_2_PARAM1     = GRP_SYSTEM|0x00A;
	public static final int VARIAX_2_PARAM2     = GRP_SYSTEM|0x00B;
	public static final int VARIAX_2_PARAM3     = GRP_SYSTEM|0x00C;

	public static final int VARIAX_FAMILY       = GRP_SYSTEM|0x00D;

    /**
     * Lists the per-patch param ids grouped by unit; the GLOBAL_* device ids are not included.
     * GetAllParamsList hands out this array itself, so a caller that writes into it changes the
     * list every later caller sees.
     */
    private int[] m_all_params_list = 
	{
		// amps
		AMP1_ENABLE, AMP1_MODEL, AMP1_DRIVE, AMP1_BASS,
		AMP1_MID, AMP1_TREBLE, AMP1_PRESENCE, AMP1_VOLUME, 
		AMP1_MIX_PAN, AMP1_ONLY_PAN,
				
		CAB1_MODEL,
				
		AMP2_ENABLE, AMP2_MODEL, AMP2_DRIVE, AMP2_BASS,
		AMP2_MID, AMP2_TREBLE, AMP2_PRESENCE, AMP2_VOLUME, 
		AMP2_MIX_PAN, AMP2_ONLY_PAN,
				
		CAB2_MODEL,
			
		// dbltrkr
		DBLTRKR_ENABLE, DBLTRKR_TIMING, DBLTRKR_DYNAMICS,
		DBLTRKR_PITCH,
				
		GATE_ENABLE, GATE_THRESH, GATE_RELEASE,

        // stomp
        STOMP1_ENABLE, STOMP1_POSITION, STOMP1_CATEGORY, STOMP1_MODEL,
        STOMP1_TIME_SPEED, STOMP1_LOCK, STOMP1_NOTE,
        STOMP1_PARAM1, STOMP1_PARAM2, STOMP1_PARAM3,
        STOMP1_PARAM4, STOMP1_PARAM5, STOMP1_PARAM6,
        STOMP1_PARAM7, STOMP1_PARAM8,
            
        STOMP2_ENABLE, STOMP2_POSITION, STOMP2_CATEGORY, STOMP2_MODEL,
        STOMP2_TIME_SPEED, STOMP2_LOCK, STOMP2_NOTE,
        STOMP2_PARAM1, STOMP2_PARAM2, STOMP2_PARAM3,
        STOMP2_PARAM4, STOMP2_PARAM5, STOMP2_PARAM6,
        STOMP2_PARAM7, STOMP2_PARAM8,
            
        STOMP3_ENABLE, STOMP3_POSITION, STOMP3_CATEGORY, STOMP3_MODEL,
        STOMP3_TIME_SPEED, STOMP3_LOCK, STOMP3_NOTE,
        STOMP3_PARAM1, STOMP3_PARAM2, STOMP3_PARAM3,
        STOMP3_PARAM4, STOMP3_PARAM5, STOMP3_PARAM6,
        STOMP3_PARAM7, STOMP3_PARAM8,
            
        // modfx
        TREM1_MODEL, TREM1_SPEED, TREM1_LOCK, TREM1_NOTE,
        TREM1_DEPTH, TREM_ENABLE, TREM_SYNC, TREM_PHASE,
            
        TREM2_MODEL, TREM2_SPEED, TREM2_LOCK, TREM2_NOTE, TREM2_DEPTH,
            
        COMP_ENABLE,    
        COMP1_THRESH, COMP1_RATIO, COMP1_GAIN, COMP1_ATTACK,
        COMP1_RELEASE, 
            
        COMP2_THRESH, COMP2_RATIO, COMP2_GAIN, COMP2_ATTACK,
        COMP2_RELEASE,
            
        // eq
        EQ_ENABLE, EQ_MODEL, 
            
        EQ1_GRAPHIC_LOW, EQ1_GRAPHIC_LOW_MID, EQ1_GRAPHIC_HIGH_MID,
        EQ1_GRAPHIC_HIGH,

        EQ1_4BAND_LOW, EQ1_4BAND_HIGH, EQ1_4BAND_LOWMID_FREQ,
        EQ1_4BAND_LOWMID_Q, EQ1_4BAND_LOWMID_GAIN, EQ1_4BAND_HIGHMID_FREQ,
        EQ1_4BAND_HIGHMID_Q, EQ1_4BAND_HIGHMID_GAIN,
            
        EQ2_GRAPHIC_LOW, EQ2_GRAPHIC_LOW_MID, EQ2_GRAPHIC_HIGH_MID,
        EQ2_GRAPHIC_HIGH,

        EQ2_4BAND_LOW, EQ2_4BAND_HIGH, EQ2_4BAND_LOWMID_FREQ,
        EQ2_4BAND_LOWMID_Q, EQ2_4BAND_LOWMID_GAIN, EQ2_4BAND_HIGHMID_FREQ,
        EQ2_4BAND_HIGHMID_Q, EQ2_4BAND_HIGHMID_GAIN,

        // edit fx
        LOOP_ENABLE, LOOP_RMODE, LOOP_BUS, LOOP_POSITION, 
        
        LOOP_SEND1, LOOP_SEND2, LOOP_RETURN_GAIN, LOOP_RETURN_MIX,

        PITCH_ENABLE, PITCH_RMODE, PITCH_BUS, PITCH_POSITION, 

        PITCH_IN1, PITCH_IN2,

        PITCH_VOICE1_PAN, PITCH_VOICE2_PAN,

        PITCH_VOICE1_COARSE, PITCH_VOICE1_FINE, PITCH_VOICE2_COARSE, 
        PITCH_VOICE2_FINE, PITCH_MIX,
        
        MOD_MODEL, MOD_ENABLE, MOD_RMODE, MOD_BUS, MOD_POSITION,
        MOD_IN1, MOD_IN2, MOD_PAN,
        MOD_SPEED, MOD_LOCK, MOD_NOTE,

        MOD_PARAM1, MOD_PARAM2, MOD_PARAM3, MOD_PARAM4, MOD_PARAM5,
        MOD_PARAM6, MOD_PARAM7, MOD_PARAM8,

        DELAY_MODEL, DELAY_ENABLE, DELAY_RMODE, DELAY_BUS, DELAY_POSITION,
        DELAY_IN1, DELAY_IN2, DELAY_PAN,
        DELAY_TIME, DELAY_LOCK, DELAY_NOTE,

        DELAY_PARAM1, DELAY_PARAM2, DELAY_PARAM3, DELAY_PARAM4, DELAY_PARAM5,
        DELAY_PARAM6, DELAY_PARAM7, DELAY_PARAM8,

        REVERB_MODEL, REVERB_ENABLE, REVERB_RMODE, REVERB_BUS, REVERB_POSITION,
        REVERB_IN1, REVERB_IN2, REVERB_PAN,
        REVERB_PARAM1, 
        REVERB_PARAM2, REVERB_PARAM3, REVERB_PARAM4, REVERB_PARAM5,
        REVERB_PARAM6, REVERB_PARAM7, REVERB_PARAM8,     
        
        VARIAX_0_MODEL, VARIAX_0_PARAM1, VARIAX_1_MODEL, VARIAX_1_PARAM1,
        VARIAX_1_PARAM2, VARIAX_2_MODEL, VARIAX_2_PARAM1, VARIAX_2_PARAM2,
        VARIAX_2_PARAM3,
        VARIAX_FAMILY,

        VOL_PEDAL_ROUTING, VOL_PEDAL_TAPER, VOL_PEDAL_AMP1_MODE, VOL_PEDAL_AMP2_MODE,
        VOL_PEDAL_AMP1_MIN, VOL_PEDAL_AMP2_MIN,

        WAH_PEDAL_ROUTING, WAH_PEDAL_MODEL, WAH_PEDAL_PARAM1, WAH_PEDAL_PARAM2, WAH_PEDAL_PARAM3,
            
        PEDAL1_ENABLE, PEDAL1_FUNCTION, PEDAL1_POSITION, PEDAL1_DESTINATION,
        PEDAL1_DEPTH, PEDAL1_RESPONSE,
            
        PEDAL2_ENABLE, PEDAL2_FUNCTION, PEDAL2_POSITION, PEDAL2_DESTINATION,
        PEDAL2_DEPTH, PEDAL2_RESPONSE,
            
        BOOST_LEVEL, BOOST_ENABLE,
            
        AUX_PC_CHAN_1, AUX_PC_NUM_1,
        AUX_PC_CHAN_2, AUX_PC_NUM_2,
        AUX_PC_CHAN_3, AUX_PC_NUM_3,
        AUX_PC_CHAN_4, AUX_PC_NUM_4,
        
        CHANNEL_AIR_MODEL,

        // globals
        CHANNEL_OUTPUT,
        FB_MODSW_FUNCTION, FB_LOOP_FUNCTION, FB_TREM_FUNCTION, 
        TEMPO, KNOBS1_STATE, KNOBS2_STATE,
    };

    /**
     * Needed only for group 0, where GetModelForGroup returns the device's globals model instead
     * of a model from the patch.
     */
    private L6VettaDevice m_device = null;

    public int[] GetAllParamsList() 				{ return m_all_params_list; }   
    /**
     * Returns the same array as GetAllParamsList under the name the base class interface uses.
     */
    public int[] GetAllParamIDs() 				{ return GetAllParamsList(); }
   									    
   	/**
   	 * Scratch holders reused by the int GetParam instead of allocating per call; the value is read
   	 * out as bits before that method returns, and the definition written into m_temp_dref is never
   	 * read.
   	 */
   	private L6ValueUnionRef m_temp_vref = new L6ValueUnionRef();
   	private L6ObjectRef m_temp_dref = new L6ObjectRef();

    /**
     * The one definition map in use: GetDefMapForCPN and GetDefMapForID both return it, so every
     * lookup by id or by cpn goes through this instance.
     */
    private ModelParamDefMap m_def_map = new ModelParamDefMap();

    // indexed by midi cc number
    private VettaParamDef[] m_cc_def_table = new VettaParamDef[128];

    /**
     * Record which cpns and param ids need the current model id in their lookup key; values are
     * Boolean.TRUE and only presence is tested. An id or cpn absent here is looked up under model
     * id 0.
     */
    private L6IntHashMap m_cpn_model_relevance_map = new L6IntHashMap(6,6);
    private L6IntHashMap m_paramID_model_relevance_map = new L6IntHashMap(6,6);

    /**
     * L6VettaParamDefs.Init runs before Init because Init reads and replaces formats on those
     * shared definitions, for example copying the amp model format from AMP1_MODEL to AMP2_MODEL.
     */
    public L6VettaParamMap(L6VettaDevice device)
    {
   		super(true);
   		
   		m_device = device;

   		L6VettaParamDefs.Init();
		Init();
    }
    
    /**
     * Pairs the L6VettaParamDefs.Init call of the constructor by calling Destroy when the garbage
     * collector finalizes this instance.
     */
    public void finalize()
    {
   		L6VettaParamDefs.Destroy();
    }

		/**************************************************************************
		 *																		  *
		 * Init - Initialize parameter maps										  *
		 *																		  *
		 **************************************************************************/

	public void Init()
	{
		// Coders hold only their constructor settings and no per-call state, so one instance
		// serves many definitions. For float definitions knob96_coder scales 0..1 to 0..96 and
		// knob127_coder to 0..127; other definitions pass through.
		FloatToKnobCoder knob96_coder = new FloatToKnobCoder(96);
		FloatToKnobCoder knob127_coder = new FloatToKnobCoder(127);
		IntToIntCoder int_coder = new IntToIntCoder();
		// Maps -1.0..1.0 onto 0..96: 0.0f encodes to (1.0/2.0)*96 = 48, -1.0f to 0 and 1.0f to 96.
		RangeMapCoder pan_coder = new RangeMapCoder(-1.0f,1.0f,0,96);
		// Maps 0.1..15.0 onto 10..1500, a factor of 100: 1.0f encodes to (0.9/14.9)*1490+10 = 100,
		// and 100 decodes back to 1.0f.
		RangeMapCoder speed_coder = new RangeMapCoder(0.1f,15.0f,10,1500);
		// The plain and signed word coders differ only in Decode, where the signed one
		// sign-extends the device value by the definition's type before converting it to a float.
		FloatToIntWordCoder word_coder = new FloatToIntWordCoder(false);
		FloatToIntWordCoder signed_word_coder = new FloatToIntWordCoder(true);
		// The inverted coder flips the value both on encode and on decode; Init uses it only for
		// GLOBAL_STEREO_ENABLE.
		BooleanCoder bool_coder = new BooleanCoder(false);
		BooleanCoder inverted_bool_coder = new BooleanCoder(true);

		// Marks a table slot or param with no cpn; in the cpn tables it also stands for a knob a
		// model leaves unused.
		int none = -1;

		// Byte, word and double word sizes are stored in each definition; the size matters to
		// ConvertFromCodedSignedInt, which sign-extends 8 bits for bytes and 16 bits otherwise.
		byte t_byte = VettaParamDef.TYPE_BYTE;
		byte t_word = VettaParamDef.TYPE_WORD;
		byte t_dblword = VettaParamDef.TYPE_DBLWORD;

		// model param id prefixes
		int knob_pid = 0x100000;
		// knob_pid and switch_pid give model_PID & 0xF00000 values of 0x100000 and 0x200000, which
		// GetParam and SetParam treat as ordinary model params; alt_pid masks to 0 and is handled
		// the same way.
		int switch_pid = 0x200000;
		int alt_pid = 0x010000;

		// special model_PID values: the param is the model id, its slot or its enable state
		int model_select = 0xD00000;
		// These prefixes are tested against model_PID & 0xF00000 in GetParam and SetParam, so
		// their low 20 bits carry nothing and a selector needs no model param at all.
		int slot_select = 0xE00000;
		int enable_select = 0xF00000;

		// amps
		DefineMIDIParam(AMP1_ENABLE,enable_select,36,t_byte,111,L6VettaParamDefs.AMP1_ENABLE,bool_coder);
		// DefineMIDIParam takes a CC number where DefineParam takes a cpn. AMP1_DRIVE is reached
		// by CC 13 and stored in model param knob_pid|3 = 0x100003 of the first amp model, with
		// offset 48 and byte size.
		DefineMIDIParam(AMP1_DRIVE,knob_pid|3,48,t_byte,13,L6VettaParamDefs.AMP1_DRIVE,knob127_coder);
		DefineMIDIParam(AMP1_BASS,knob_pid|0,49,t_byte,14,L6VettaParamDefs.AMP1_BASS,knob127_coder);
		DefineMIDIParam(AMP1_MID,knob_pid|1,50,t_byte,15,L6VettaParamDefs.AMP1_MID,knob127_coder);
		DefineMIDIParam(AMP1_TREBLE,knob_pid|2,51,t_byte,16,L6VettaParamDefs.AMP1_TREBLE,knob127_coder);
		DefineMIDIParam(AMP1_PRESENCE,knob_pid|4,52,t_byte,21,L6VettaParamDefs.AMP1_PRESENCE,knob127_coder);
		DefineMIDIParam(AMP1_VOLUME,knob_pid|5,53,t_byte,17,L6VettaParamDefs.AMP1_VOLUME,knob127_coder);
		// The pans have no CC; cpn 852224 is their key for cpn lookups, and pan_coder maps the
		// stored -1..1 float onto 0..96.
		DefineParam(AMP1_MIX_PAN,knob_pid|6,56,t_byte,852224,L6VettaParamDefs.AMP1_MIX_PAN,pan_coder);
		DefineParam(AMP1_ONLY_PAN,knob_pid|7,57,t_byte,852225,L6VettaParamDefs.AMP1_ONLY_PAN,pan_coder);
		DefineMIDIParam(AMP2_ENABLE,enable_select,60,t_byte,112,L6VettaParamDefs.AMP2_ENABLE,bool_coder);
		DefineMIDIParam(AMP2_DRIVE,knob_pid|3,72,t_byte,92,L6VettaParamDefs.AMP2_DRIVE,knob127_coder);
		DefineMIDIParam(AMP2_BASS,knob_pid|0,73,t_byte,93,L6VettaParamDefs.AMP2_BASS,knob127_coder);
		DefineMIDIParam(AMP2_MID,knob_pid|1,74,t_byte,94,L6VettaParamDefs.AMP2_MID,knob127_coder);
		DefineMIDIParam(AMP2_TREBLE,knob_pid|2,75,t_byte,95,L6VettaParamDefs.AMP2_TREBLE,knob127_coder);
		DefineMIDIParam(AMP2_PRESENCE,knob_pid|4,76,t_byte,102,L6VettaParamDefs.AMP2_PRESENCE,knob127_coder);
		DefineMIDIParam(AMP2_VOLUME,knob_pid|5,77,t_byte,103,L6VettaParamDefs.AMP2_VOLUME,knob127_coder);
		DefineParam(AMP2_MIX_PAN,knob_pid|6,80,t_byte,852226,L6VettaParamDefs.AMP2_MIX_PAN,pan_coder);
		DefineParam(AMP2_ONLY_PAN,knob_pid|7,81,t_byte,852227,L6VettaParamDefs.AMP2_ONLY_PAN,pan_coder);

		// AMP_MODEL_LIST is read as pairs, so each amp asset id encodes to its listed device word
		// and an asset not in the list encodes to -1. The call also installs a fresh association
		// format on AMP1_MODEL naming every listed amp.
		AssetCoder amp_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.AMP1_MODEL,AMP_MODEL_LIST,true,null);
		L6AssociationFormat amp_format = (L6AssociationFormat)L6VettaParamDefs.AMP1_MODEL.GetFormat();
		// AMP2_MODEL gets the same format object, so both amp selectors offer identical choices;
		// this must come after the call above, which replaces AMP1_MODEL's format.
		L6VettaParamDefs.AMP2_MODEL.SetFormat(amp_format);
		// Both amps share one coder, and as model selectors CC 12 and CC 91 read or replace the
		// asset id of the amp model itself, not a param inside it.
		DefineMIDIParam(AMP1_MODEL,model_select,38,t_word,12,L6VettaParamDefs.AMP1_MODEL,amp_model_coder);
		DefineMIDIParam(AMP2_MODEL,model_select,62,t_word,91,L6VettaParamDefs.AMP2_MODEL,amp_model_coder);

		// cabs
		AssetCoder cab_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.CAB1_MODEL,CAB_MODEL_LIST,false,null);
		// CAB_MODEL_LIST is read as a plain list, so a cab's device word is its index: the first
		// entry encodes to 0, the third to 2.
		L6VettaParamDefs.CAB2_MODEL.SetFormat(L6VettaParamDefs.CAB1_MODEL.GetFormat());
		DefineParam(CAB1_MODEL,model_select,54,t_word,851968,L6VettaParamDefs.CAB1_MODEL,cab_model_coder);
		DefineParam(CAB2_MODEL,model_select,78,t_word,851970,L6VettaParamDefs.CAB2_MODEL,cab_model_coder);

		// stomps
		VettaParamDef[] stomp1_defs =
		{
			DefineModelParam(STOMP1_TIME_SPEED,knob_pid|0,106,t_word,word_coder),
			DefineModelParam(STOMP1_LOCK,switch_pid|1,108,t_byte,bool_coder),
			DefineModelParam(STOMP1_NOTE,switch_pid|2,109,t_byte,int_coder),
			DefineModelParam(STOMP1_PARAM1,knob_pid|3,118,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM2,knob_pid|4,119,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM3,knob_pid|5,120,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM4,knob_pid|6,121,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM5,knob_pid|7,122,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM6,knob_pid|8,123,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM7,knob_pid|9,124,t_byte,knob96_coder),
			DefineModelParam(STOMP1_PARAM8,knob_pid|0xA,125,t_byte,knob96_coder),
		};
		// Each stomp needs its own base defs because DefineModelsWithCatMod copies ID, model_PID,
		// offset and type from them into every per-model entry; between stomps only the ids and
		// offsets change, the offsets by 30 per stomp.
		VettaParamDef[] stomp2_defs =
		{
			DefineModelParam(STOMP2_TIME_SPEED,knob_pid|0,136,t_word,word_coder),
			DefineModelParam(STOMP2_LOCK,switch_pid|1,138,t_byte,bool_coder),
			DefineModelParam(STOMP2_NOTE,switch_pid|2,139,t_byte,int_coder),
			DefineModelParam(STOMP2_PARAM1,knob_pid|3,148,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM2,knob_pid|4,149,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM3,knob_pid|5,150,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM4,knob_pid|6,151,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM5,knob_pid|7,152,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM6,knob_pid|8,153,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM7,knob_pid|9,154,t_byte,knob96_coder),
			DefineModelParam(STOMP2_PARAM8,knob_pid|0xA,155,t_byte,knob96_coder),
		};
		VettaParamDef[] stomp3_defs =
		{
			DefineModelParam(STOMP3_TIME_SPEED,knob_pid|0,166,t_word,word_coder),
			DefineModelParam(STOMP3_LOCK,switch_pid|1,168,t_byte,bool_coder),
			DefineModelParam(STOMP3_NOTE,switch_pid|2,169,t_byte,int_coder),
			DefineModelParam(STOMP3_PARAM1,knob_pid|3,178,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM2,knob_pid|4,179,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM3,knob_pid|5,180,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM4,knob_pid|6,181,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM5,knob_pid|7,182,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM6,knob_pid|8,183,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM7,knob_pid|9,184,t_byte,knob96_coder),
			DefineModelParam(STOMP3_PARAM8,knob_pid|0xA,185,t_byte,knob96_coder),
		};

		// pairs of [asset id], [device word]
		int[] stomp_models =
		{
			33882112, 0x20000, 33882113, 0x20001, 33882114, 0x20002, 33882115, 0x20003, 33882116, 0x20004,
			33882117, 0x20005, 33882118, 0x20006, 33882119, 0x20007, 33751047, 0x30000, 33751045, 0x30001, 33751048,
			0x30002, 33751049, 0x30003, 33751057, 0x30004, 33751044, 0x30005, 33751058, 0x30006, 33751059, 0x30007,
			33751060, 0x30010, 33751061, 0x30011, 33751063, 0x30012, 33751064, 0x30013, 33751065,
			0x30014, 33751050, 0x30015, 33751051, 0x30016, 33685506, 0x40000, 33685507, 0x40001, 33685508,
			0x40002, 33685515, 0x40003, 33685509, 0x40004, 33685516, 0x40005, 33685511, 0x40006, 33685514, 0x40007,
			33685517, 0x40008, 33685518, 0x40009, 33685510, 0x4000A, 33685519, 0x4000B, 33685520, 0x4000F,
			33554434, 0x50000, 33554435, 0x50001, 33554436, 0x50002, 33554437, 0x50003, 33554438, 0x50004, 33554439,
			0x50005, 34209793, 0xE0000, 34209794, 0xE0001, 34209795, 0xE0002, 34209796, 0xE0003, 34209797, 0xE0004,
			34209798, 0xE0005, 34209799, 0xE0006, 34209800, 0xE0007, 34209801, 0xE0008, 34209792, 0xE0009, 34209802,
			0xE000A, 34209803, 0xE000B, 34209806, 0xE000C,
		};

		// cpn per model and param
		int[] stomp_cpns =
		{
			none, none, none, 2, 3, 256, 257, 258, 259, none, none, none, none, none, 2, 3, 256, 257, 258, 259, none, none, none, none, none, 2, 3,
			256, 257, 258, 259, none, none, none, none, none, 2, 3, 256, 257, 258, 259, none, none, none, none, none, 2, 3, 256, 257, 258, 259, none,
			none, none, none, none, 2, 3, 256, 257, 258, 259, none, none, none, none, none, 2, 3, 256, 257, 258, 259, none, none, none, none, none, 3, 2, 256,
			257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258,
			259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none,
			2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513,
			515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259,
			3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256,
			257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258,
			259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none, 2, 513, 515, 259, 3, 256, 257, 258, 259, none, none,
			2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515,
			3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 257,
			256, 258, none, none, none, 2, 513, 515, 3, 259, 257, 256, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none,
			none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513,
			515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, 2, 513, 515, 3, 259,
			256, 257, 258, none, none, none, 2, 513, 515, 3, 259, 256, 257, 258, none, none, none, none, none, none, 3, 2, 256, 257, 258, 259,
			none, none, none, none, none, 3, 2, 256, 257, 258, 259, none, none, none, none, none, 3, 2, 256, 257, 258, 259, none, none, none, none, none, 3, 2,
			256, 257, 258, 259, none, none, none, none, none, 3, 2, 256, 257, 258, 259, none, none, none, none, none, 2, 3, 256, 257, 258, 259, none,
			none, none, none, none, 3, 2, 257, 258, none, none, none, none, none, none, none, 3, 2, 257, 258, none, none, none, none, none, none, none, 3, 2, 257, 258, none,
			none, none, none, none, none, none, 3, 2, 257, 258, none, none, none, none, none, none, none, 3, 2, 257, 258, none, none, none, none, none, none, none, 3, 2, 257,
			258, none, none, none, none, none, none, none, 3, 2, 256, 257, none, none, none, none, none, none, none, 3, 256, 257, 258, none, none, none, none, none, none, none, 3,
			256, 257, 258, none, none, none, none, none, none, none, 3, 257, 258, 259, none, none, none, none, none, none, none, 3, 256, 257, 258, none, none, none, none,
			none, none, none, 3, 256, 257, 258, none, none, none, none, none, none, none, 3, 256, 257, 258, none, none, none, none, none, none, none, 3, none, 256, 257, 258, none, none, none,
		};

		// param def per model and param
		L6ParamDefinition[] stomp_param_defs =
		{
			null, null, null, L6VettaParamDefs.DRIVE, L6VettaParamDefs.GAIN,
			L6VettaParamDefs.BASS, L6VettaParamDefs.MID, L6VettaParamDefs.TREBLE, null, null, null, null, null,
			null, L6VettaParamDefs.DRIVE, L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS, L6VettaParamDefs.MID,
			L6VettaParamDefs.TREBLE, null, null, null, null, null, null, L6VettaParamDefs.DRIVE,
			L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS, L6VettaParamDefs.MID, L6VettaParamDefs.TREBLE, null, null,
			null, null, null, null, L6VettaParamDefs.DRIVE, L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS,
			L6VettaParamDefs.MID, L6VettaParamDefs.TREBLE, null, null, null, null, null, null,
			L6VettaParamDefs.DRIVE, L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS, L6VettaParamDefs.MID,
			L6VettaParamDefs.TREBLE, null, null, null, null, null, null, L6VettaParamDefs.DRIVE,
			L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS, L6VettaParamDefs.MID, L6VettaParamDefs.TREBLE, null, null,
			null, null, null, null, L6VettaParamDefs.DRIVE, L6VettaParamDefs.GAIN, L6VettaParamDefs.BASS,
			L6VettaParamDefs.MID, L6VettaParamDefs.MIDFREQ, L6VettaParamDefs.TREBLE, null, null, null, null, null,
			L6VettaParamDefs.GAIN, null, L6VettaParamDefs.BASS, L6VettaParamDefs.MID, L6VettaParamDefs.MIDFREQ,
			L6VettaParamDefs.TREBLE, null, null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK,
			L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MANUAL, null, null, null, null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK,
			L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS,
			L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK,
			L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, null, null, null, null, null, null,
			L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, null, null, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.PREDLY, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.SPEED,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.Q, null, null, null, null, null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK,
			L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.WOWFLUT,
			L6VettaParamDefs.EKODIST, null, null, null, null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK,
			L6VettaParamDefs.NOTE, null, L6VettaParamDefs.DEPTH, L6VettaParamDefs.SHAPE, null, null, null, null,
			null, L6VettaParamDefs.SPEED, L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, null,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.SHAPE, null, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.DRIVE, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.HEADS, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.HEADS, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.TONE, L6VettaParamDefs.BITS, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.TIME,
			L6VettaParamDefs.LOCK, L6VettaParamDefs.NOTE, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.HICUT, L6VettaParamDefs.RATE, null, null, null, null, null,
			null, L6VettaParamDefs.LEVEL, L6VettaParamDefs.SUSTAIN, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.LEVEL, L6VettaParamDefs.SUSTAIN, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.LEVEL, L6VettaParamDefs.SUSTAIN, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.LEVEL, L6VettaParamDefs.SENS, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.LEVEL, L6VettaParamDefs.SENS, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.RAMP, L6VettaParamDefs.DEPTH, null, null, null, null, null, null, null, null,
			null, L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE, L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK,
			null, null, null, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE,
			L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK, null, null, null, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE, L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK, null,
			null, null, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE,
			L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK, null, null, null, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE, L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK, null,
			null, null, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE,
			L6VettaParamDefs.FILTER, L6VettaParamDefs.ATTACK, null, null, null, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.SYNWAVE, L6VettaParamDefs.RMAM, null, null, null, null, null,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.OCT1, L6VettaParamDefs.OCT2, null, null, null,
			null, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.H1M335, L6VettaParamDefs.H1457,
			L6VettaParamDefs.WAVE96, null, null, null, null, null, null, null, null, L6VettaParamDefs.SENS,
			L6VettaParamDefs.Q, null, null, null, null, null, null, null, null, null, null, L6VettaParamDefs.SENS,
			L6VettaParamDefs.Q, null, null, null, null, null, null, null, null, L6VettaParamDefs.DECAY,
			L6VettaParamDefs.SENS, L6VettaParamDefs.Q, null, null, null, null, null, null, null,
			L6VettaParamDefs.MIX, null, L6VettaParamDefs.HEEL, L6VettaParamDefs.TOE, null, null, null, null,
		};

		// stomp_models holds asset and device-word pairs; stomp_cpns and stomp_param_defs hold one
		// row of stomp1_defs.length entries per pair, in stomp1_defs order, with none or null
		// where a model leaves a knob unused. One coder and one format serve all three stomp
		// selectors.
		AssetCoder stomp_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.STOMP1_MODEL,stomp_models,true,null);
		// Copied after the coder call above, which installs the format on STOMP1_MODEL, so all
		// three stomp selectors share that format object.
		L6VettaParamDefs.STOMP2_MODEL.SetFormat(L6VettaParamDefs.STOMP1_MODEL.GetFormat());
		L6VettaParamDefs.STOMP3_MODEL.SetFormat(L6VettaParamDefs.STOMP1_MODEL.GetFormat());
		// Stomp selectors are double words. Their cpns 1, 65537 and 131073 are 0x000001, 0x010001
		// and 0x020001: number 1 in categories CAT_STOMP1, CAT_STOMP2 and CAT_STOMP3.
		DefineParam(STOMP1_MODEL,model_select,100,t_dblword,1,L6VettaParamDefs.STOMP1_MODEL,stomp_model_coder);
		DefineParam(STOMP2_MODEL,model_select,130,t_dblword,65537,L6VettaParamDefs.STOMP2_MODEL,stomp_model_coder);
		DefineParam(STOMP3_MODEL,model_select,160,t_dblword,131073,L6VettaParamDefs.STOMP3_MODEL,stomp_model_coder);

		// stomp slot <-> device position
		AssetCoder stomp_slot_coder = new AssetCoder();
		// Maps each of the nine stomp slot ids that GetStompModel searches to a device position;
		// any other slot id encodes to -1.
		stomp_slot_coder.AddModel(16908291,1);
		stomp_slot_coder.AddModel(16908292,2);
		stomp_slot_coder.AddModel(16908293,3);
		stomp_slot_coder.AddModel(16908294,4);
		stomp_slot_coder.AddModel(16908295,5);
		stomp_slot_coder.AddModel(16908296,6);
		stomp_slot_coder.AddModel(16908297,8);
		stomp_slot_coder.AddModel(16908298,9);
		stomp_slot_coder.AddModel(16908299,10);
		// POSITION defs have cpn -1, so in practice they are found only by param id; reading
		// returns the slot id and stomp_slot_coder turns it into a device position.
		DefineParam(STOMP1_POSITION,slot_select,98,t_byte,-1,L6VettaParamDefs.STOMP1_POSITION,stomp_slot_coder);
		DefineParam(STOMP2_POSITION,slot_select,128,t_byte,-1,L6VettaParamDefs.STOMP2_POSITION,stomp_slot_coder);
		DefineParam(STOMP3_POSITION,slot_select,158,t_byte,-1,L6VettaParamDefs.STOMP3_POSITION,stomp_slot_coder);
		// Stomp enables answer CCs 25, 109 and 110 and read or write the enabled flag of the stomp
		// model whose ordinal matches the group.
		DefineMIDIParam(STOMP1_ENABLE,enable_select,96,t_byte,25,L6VettaParamDefs.STOMP1_ENABLE,bool_coder);
		DefineMIDIParam(STOMP2_ENABLE,enable_select,126,t_byte,109,L6VettaParamDefs.STOMP2_ENABLE,bool_coder);
		DefineMIDIParam(STOMP3_ENABLE,enable_select,156,t_byte,110,L6VettaParamDefs.STOMP3_ENABLE,bool_coder);
		// Adds one definition per stomp model and knob under the model's asset id, marked
		// relevant. The category bits of each cpn are replaced, so one table serves all three
		// stomps: a table cpn of 2 becomes 0x000002 here and 0x010002 for stomp 2.
		DefineModelsWithCatMod(stomp1_defs,stomp_models,CAT_STOMP1,stomp_cpns,stomp_param_defs,null);
		DefineModelsWithCatMod(stomp2_defs,stomp_models,CAT_STOMP2,stomp_cpns,stomp_param_defs,null);
		DefineModelsWithCatMod(stomp3_defs,stomp_models,CAT_STOMP3,stomp_cpns,stomp_param_defs,null);

		// tremolo
		DefineMIDIParam(TREM_ENABLE,enable_select,208,t_byte,113,L6VettaParamDefs.TREM_ENABLE,bool_coder);
		// Same range as speed_coder, 0.1..15.0 onto 10..1500, but a separate instance used only by
		// the two tremolo speeds.
		RangeMapCoder trem_speed_coder = new RangeMapCoder(0.1f,15.0f,10,1500);
		int[] trem_models = {33751050, 33751051};
		// trem_models is a plain list, so its two asset ids encode to device words 0 and 1.
		AssetCoder trem_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.TREM1_MODEL,trem_models,false,null);
		L6AssociationFormat trem_format = (L6AssociationFormat)L6VettaParamDefs.TREM1_MODEL.GetFormat();
		L6VettaParamDefs.TREM2_MODEL.SetFormat(trem_format);
		// Tremolo definitions are not per model: either tremolo asset uses the same speed, lock,
		// note and depth definitions.
		DefineParam(TREM1_MODEL,model_select,204,t_word,196608,L6VettaParamDefs.TREM1_MODEL,trem_model_coder);
		DefineParam(TREM1_SPEED,knob_pid|0,186,t_word,197120,L6VettaParamDefs.TREM1_SPEED,trem_speed_coder);
		DefineParam(TREM1_LOCK,switch_pid|1,188,t_byte,197121,L6VettaParamDefs.TREM1_LOCK,bool_coder);
		DefineParam(TREM1_NOTE,switch_pid|2,189,t_byte,197123,L6VettaParamDefs.TREM1_NOTE,int_coder);
		DefineParam(TREM1_DEPTH,knob_pid|3,198,t_byte,196609,L6VettaParamDefs.TREM1_DEPTH,knob96_coder);
		DefineParam(TREM_SYNC,switch_pid|4,201,t_byte,196865,L6VettaParamDefs.TREM_SYNC,bool_coder);
		DefineParam(TREM2_MODEL,model_select,232,t_word,196610,L6VettaParamDefs.TREM2_MODEL,trem_model_coder);
		DefineParam(TREM2_SPEED,knob_pid|0,214,t_word,197376,L6VettaParamDefs.TREM2_SPEED,trem_speed_coder);
		DefineParam(TREM2_LOCK,switch_pid|1,216,t_byte,197377,L6VettaParamDefs.TREM2_LOCK,bool_coder);
		DefineParam(TREM2_NOTE,switch_pid|2,217,t_byte,197379,L6VettaParamDefs.TREM2_NOTE,int_coder);
		DefineParam(TREM2_DEPTH,knob_pid|3,226,t_byte,196611,L6VettaParamDefs.TREM2_DEPTH,knob96_coder);
		DefineParam(TREM_PHASE,knob_pid|4,229,t_byte,196867,L6VettaParamDefs.TREM_PHASE,word_coder);

		// gate
		DefineMIDIParam(GATE_ENABLE,enable_select,90,t_byte,22,L6VettaParamDefs.GATE_ENABLE,bool_coder);
		// The gate threshold uses signed_word_coder with a byte size: Encode keeps 16 bits, so
		// -40.0f goes out as 0xFFD8, while Decode sign-extends only the low byte, so 0xD8 reads
		// back as -40.0f.
		DefineParam(GATE_THRESH,knob_pid|0,91,t_byte,262144,L6VettaParamDefs.GATE_THRESH,signed_word_coder);
		DefineParam(GATE_RELEASE,knob_pid|1,92,t_word,262146,L6VettaParamDefs.GATE_RELEASE,word_coder);

		// compressors
		DefineMIDIParam(COMP_ENABLE,enable_select,242,t_byte,26,L6VettaParamDefs.COMP_ENABLE,bool_coder);
		// Compressor params are plain definitions tied to one of the two compressor groups; only
		// COMP_ENABLE reaches both compressor models, through SetParam.
		DefineParam(COMP1_THRESH,knob_pid|0,251,t_byte,327680,L6VettaParamDefs.COMP1_THRESH,signed_word_coder);
		DefineParam(COMP1_RATIO,knob_pid|1,252,t_byte,327937,L6VettaParamDefs.COMP1_RATIO,int_coder);
		DefineParam(COMP1_GAIN,knob_pid|2,253,t_byte,327681,L6VettaParamDefs.COMP1_GAIN,signed_word_coder);
		DefineParam(COMP1_ATTACK,knob_pid|3,254,t_word,328192,L6VettaParamDefs.COMP1_ATTACK,word_coder);
		DefineParam(COMP1_RELEASE,knob_pid|4,256,t_word,328193,L6VettaParamDefs.COMP1_RELEASE,word_coder);
		DefineParam(COMP2_THRESH,knob_pid|0,269,t_byte,327682,L6VettaParamDefs.COMP2_THRESH,signed_word_coder);
		DefineParam(COMP2_RATIO,knob_pid|1,270,t_byte,327939,L6VettaParamDefs.COMP2_RATIO,int_coder);
		DefineParam(COMP2_GAIN,knob_pid|2,271,t_byte,327683,L6VettaParamDefs.COMP2_GAIN,signed_word_coder);
		DefineParam(COMP2_ATTACK,knob_pid|3,272,t_word,328194,L6VettaParamDefs.COMP2_ATTACK,word_coder);
		DefineParam(COMP2_RELEASE,knob_pid|4,274,t_word,328195,L6VettaParamDefs.COMP2_RELEASE,word_coder);

		// eq
		DefineMIDIParam(EQ_ENABLE,enable_select,286,t_byte,63,L6VettaParamDefs.EQ_ENABLE,bool_coder);
		// eq_graphic and eq_4band serve both as the EQ model list and as the model ids under which
		// the band definitions below are stored.
		int eq_graphic = 34340864;
		int eq_4band = 34340865;
		int[] eq_models = {eq_graphic, eq_4band};
		AssetCoder eq_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.EQ_MODEL,eq_models,false,null);
		DefineParam(EQ_MODEL,model_select,290,t_word,393216,L6VettaParamDefs.EQ_MODEL,eq_model_coder);
		// Maps Q 0.1..2.0 onto 1..20: 2.0f encodes to (1.9/1.9)*19+1 = 20 and 0.1f to 1.
		RangeMapCoder q_coder = new RangeMapCoder(0.1f,2.0f,1,20);
		// Maps band gain -12..12 onto 0..96: 0.0f encodes to (12/24)*96 = 48.
		RangeMapCoder eq_gain_coder = new RangeMapCoder(-12.0f,12.0f,0,96);
		// Stored under model id eq_graphic and marked relevant, so GetParamDefForID looks these up
		// with the first EQ model's current id; with eq_4band loaded the lookup finds nothing and
		// GetParam returns false.
		MakeModelRelevant(DefineParam(EQ1_GRAPHIC_LOW,knob_pid|0,295,t_byte,393472,eq_graphic,L6VettaParamDefs.EQ1_GRAPHIC_LOW,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ1_GRAPHIC_LOW_MID,knob_pid|1,296,t_byte,393473,eq_graphic,L6VettaParamDefs.EQ1_GRAPHIC_LOWMID,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ1_GRAPHIC_HIGH_MID,knob_pid|2,297,t_byte,393474,eq_graphic,L6VettaParamDefs.EQ1_GRAPHIC_HIGHMID,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ1_GRAPHIC_HIGH,knob_pid|3,298,t_byte,393475,eq_graphic,L6VettaParamDefs.EQ1_GRAPHIC_HIGH,eq_gain_coder));
		// The 4-band low shares cpn 393472 with the graphic low but under model id eq_4band, so a
		// cpn lookup picks one or the other: the cpn masks to CAT_EQ, which
		// GetParamRelevantModelIDForCPN maps to GRP_EQ1, and that model's id completes the key.
		MakeModelRelevant(DefineParam(EQ1_4BAND_LOW,knob_pid|4,294,t_byte,393472,eq_4band,L6VettaParamDefs.EQ1_4BAND_LOW,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_HIGH,knob_pid|5,295,t_byte,393474,eq_4band,L6VettaParamDefs.EQ1_4BAND_HIGH,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_LOWMID_FREQ,knob_pid|6,296,t_word,393729,eq_4band,L6VettaParamDefs.EQ1_4BAND_LOWMID_FREQ,word_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_LOWMID_Q,knob_pid|7,298,t_byte,393730,eq_4band,L6VettaParamDefs.EQ1_4BAND_LOWMID_Q,q_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_LOWMID_GAIN,knob_pid|8,299,t_byte,393731,eq_4band,L6VettaParamDefs.EQ1_4BAND_LOWMID_GAIN,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_HIGHMID_FREQ,knob_pid|9,300,t_word,393985,eq_4band,L6VettaParamDefs.EQ1_4BAND_HIGHMID_FREQ,word_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_HIGHMID_Q,knob_pid|0xA,302,t_byte,393986,eq_4band,L6VettaParamDefs.EQ1_4BAND_HIGHMID_Q,q_coder));
		MakeModelRelevant(DefineParam(EQ1_4BAND_HIGHMID_GAIN,knob_pid|0xB,303,t_byte,393987,eq_4band,L6VettaParamDefs.EQ1_4BAND_HIGHMID_GAIN,signed_word_coder));
		// EQ2 cpns also carry CAT_EQ, so cpn lookups for them use the first EQ model's id as well;
		// SetParam keeps both EQ models on one id whenever EQ_MODEL is written.
		MakeModelRelevant(DefineParam(EQ2_GRAPHIC_LOW,knob_pid|0,313,t_byte,393728,eq_graphic,L6VettaParamDefs.EQ2_GRAPHIC_LOW,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ2_GRAPHIC_LOW_MID,knob_pid|1,314,t_byte,393729,eq_graphic,L6VettaParamDefs.EQ2_GRAPHIC_LOWMID,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ2_GRAPHIC_HIGH_MID,knob_pid|2,315,t_byte,393730,eq_graphic,L6VettaParamDefs.EQ2_GRAPHIC_HIGHMID,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ2_GRAPHIC_HIGH,knob_pid|3,316,t_byte,393731,eq_graphic,L6VettaParamDefs.EQ2_GRAPHIC_HIGH,eq_gain_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_LOW,knob_pid|4,312,t_byte,394240,eq_4band,L6VettaParamDefs.EQ2_4BAND_LOW,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_HIGH,knob_pid|5,313,t_byte,394242,eq_4band,L6VettaParamDefs.EQ2_4BAND_HIGH,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_LOWMID_FREQ,knob_pid|6,314,t_word,394497,eq_4band,L6VettaParamDefs.EQ2_4BAND_LOWMID_FREQ,word_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_LOWMID_Q,knob_pid|7,316,t_byte,394498,eq_4band,L6VettaParamDefs.EQ2_4BAND_LOWMID_Q,q_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_LOWMID_GAIN,knob_pid|8,317,t_byte,394499,eq_4band,L6VettaParamDefs.EQ2_4BAND_LOWMID_GAIN,signed_word_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_HIGHMID_FREQ,knob_pid|9,318,t_word,394753,eq_4band,L6VettaParamDefs.EQ2_4BAND_HIGHMID_FREQ,word_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_HIGHMID_Q,knob_pid|0xA,320,t_byte,394754,eq_4band,L6VettaParamDefs.EQ2_4BAND_HIGHMID_Q,q_coder));
		MakeModelRelevant(DefineParam(EQ2_4BAND_HIGHMID_GAIN,knob_pid|0xB,321,t_byte,394755,eq_4band,L6VettaParamDefs.EQ2_4BAND_HIGHMID_GAIN,signed_word_coder));

		// double tracker
		DefineMIDIParam(DBLTRKR_ENABLE,enable_select,87,t_byte,73,L6VettaParamDefs.DBLTRKR_ENABLE,bool_coder);
		// The double tracker params are plain definitions on one fixed-slot model, with no
		// model-dependent entries.
		DefineParam(DBLTRKR_TIMING,knob_pid|0,84,t_byte,786432,L6VettaParamDefs.DBLTRKR_TIMING,knob96_coder);
		DefineParam(DBLTRKR_DYNAMICS,knob_pid|1,85,t_byte,786434,L6VettaParamDefs.DBLTRKR_DYNAMICS,knob96_coder);
		DefineParam(DBLTRKR_PITCH,knob_pid|2,86,t_byte,786435,L6VettaParamDefs.DBLTRKR_PITCH,knob96_coder);

		// post fx slot <-> device position
		AssetCoder fx_slot_coder = new AssetCoder();
		// Maps the eight post-fx slot ids to device positions 0 to 7, in the order GetPostFXModel
		// scans them.
		fx_slot_coder.AddModel(17104899,0);
		fx_slot_coder.AddModel(17104900,1);
		fx_slot_coder.AddModel(17104901,2);
		fx_slot_coder.AddModel(17104902,3);
		fx_slot_coder.AddModel(17104903,4);
		fx_slot_coder.AddModel(17104904,5);
		fx_slot_coder.AddModel(17104905,6);
		fx_slot_coder.AddModel(17104906,7);

		// modulation
		DefineMIDIParam(MOD_ENABLE,enable_select,384,t_byte,50,L6VettaParamDefs.MOD_ENABLE,bool_coder);
		// mod_models is a plain list, so each mod asset encodes to its index as device word.
		int[] mod_models =
		{
			33751047, 33751045, 33751048, 33751049, 33751057, 33751044, 33751058, 33751059, 33751052, 33751053,
			33751062, 33751046, 33751066, 33751067, 33751068, 33751054, 33751060, 33751061, 33751063, 33751064,
			33751065,
		};
		// One row of eight definitions per entry of mod_models, in MOD_PARAM1 to MOD_PARAM8 order;
		// null leaves that knob without a definition for that model.
		L6ParamDefinition[] mod_param_defs =
		{
			L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MANUAL, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, null, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, null, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS,
			L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.PREDLY, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.TONE, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.TONE, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.PREDLY, L6VettaParamDefs.FDBK, null, L6VettaParamDefs.MODWAV,
			null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.PREDLY,
			L6VettaParamDefs.FDBK, null, L6VettaParamDefs.MODWAV, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.Q, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.Q, L6VettaParamDefs.FREQRANGE, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.Q, null, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.SHAPE, null, null, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH, L6VettaParamDefs.BASS,
			L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.Q, null, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DEPTH,
			L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.EKODIST, null, null, null, null,
		};
		AssetCoder mod_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.MOD_MODEL,mod_models,false,null);
		// GetModModel finds the mod unit by (id & 0xFF0000) == 0x030000, so MOD_MODEL writes keep
		// the unit reachable through this group only while the new asset id keeps those bits.
		DefineParam(MOD_MODEL,model_select,380,t_word,589825,L6VettaParamDefs.MOD_MODEL,mod_model_coder);
		DefineParam(MOD_IN1,knob_pid|0,385,t_byte,590592,L6VettaParamDefs.MOD_IN1,knob96_coder);
		DefineParam(MOD_IN2,knob_pid|1,386,t_byte,590593,L6VettaParamDefs.MOD_IN2,knob96_coder);
		DefineParam(MOD_PAN,knob_pid|2,387,t_byte,590595,L6VettaParamDefs.MOD_PAN,pan_coder);
		DefineParam(MOD_SPEED,knob_pid|3,392,t_word,590336,L6VettaParamDefs.MOD_SPEED,speed_coder);
		DefineParam(MOD_LOCK,switch_pid|4,394,t_byte,590337,L6VettaParamDefs.MOD_LOCK,bool_coder);
		DefineParam(MOD_NOTE,switch_pid|5,395,t_byte,590339,L6VettaParamDefs.MOD_NOTE,int_coder);
		// RMODE has no cpn and is reached by id only; MOD_POSITION reports the post-fx slot id,
		// which fx_slot_coder turns into a position from 0 to 7.
		DefineParam(MOD_RMODE,switch_pid|6,388,t_byte,none,L6VettaParamDefs.MOD_RMODE,int_coder);
		DefineParam(MOD_BUS,switch_pid|7,389,t_byte,590594,L6VettaParamDefs.MOD_BUS,int_coder);
		DefineParam(MOD_POSITION,slot_select,390,t_byte,none,L6VettaParamDefs.MOD_POSITION,fx_slot_coder);
		// Every mod model reuses each knob's own cpn rather than a per-model cpn table; only the
		// definitions vary, taken from mod_param_defs. For example MOD_PARAM1 keeps cpn 590083,
		// which is 0x090103: CAT_MOD, page PG1, number 3.
		DefineFixedCPNModels(new VettaParamDef[]
		{
			DefineParam(MOD_PARAM1,knob_pid|8,404,t_byte,590083,null,knob96_coder),
			DefineParam(MOD_PARAM2,knob_pid|9,405,t_byte,589827,null,knob96_coder),
			DefineParam(MOD_PARAM3,knob_pid|0xA,406,t_byte,590080,null,knob96_coder),
			DefineParam(MOD_PARAM4,knob_pid|0xB,407,t_byte,590081,null,knob96_coder),
			DefineParam(MOD_PARAM5,knob_pid|0xC,408,t_byte,none,null,knob96_coder),
			DefineParam(MOD_PARAM6,knob_pid|0xD,409,t_byte,590082,null,int_coder),
			DefineParam(MOD_PARAM7,knob_pid|0xE,410,t_byte,none,null,knob96_coder),
			DefineParam(MOD_PARAM8,knob_pid|0xF,411,t_byte,none,null,knob96_coder),
		},mod_models,mod_param_defs);

		// pitch
		DefineMIDIParam(PITCH_ENABLE,enable_select,350,t_byte,72,L6VettaParamDefs.PITCH_ENABLE,bool_coder);
		// Pitch params are plain definitions on the one pitch model; nothing here varies by model.
		DefineParam(PITCH_IN1,knob_pid|0,351,t_byte,524800,L6VettaParamDefs.PITCH_IN1,knob96_coder);
		DefineParam(PITCH_IN2,knob_pid|1,352,t_byte,524801,L6VettaParamDefs.PITCH_IN2,knob96_coder);
		DefineParam(PITCH_RMODE,switch_pid|9,354,t_byte,none,L6VettaParamDefs.PITCH_RMODE,int_coder);
		DefineParam(PITCH_BUS,switch_pid|0xA,355,t_byte,524802,L6VettaParamDefs.PITCH_BUS,int_coder);
		DefineParam(PITCH_POSITION,slot_select,356,t_byte,none,L6VettaParamDefs.PITCH_POSITION,fx_slot_coder);
		DefineParam(PITCH_VOICE1_PAN,knob_pid|6,370,t_byte,524291,L6VettaParamDefs.PITCH_VOICE1_PAN,pan_coder);
		DefineParam(PITCH_VOICE2_PAN,knob_pid|7,371,t_byte,524547,L6VettaParamDefs.PITCH_VOICE2_PAN,pan_coder);
		DefineParam(PITCH_VOICE1_COARSE,knob_pid|2,372,t_byte,524289,L6VettaParamDefs.PITCH_VOICE1_COARSE,signed_word_coder);
		DefineParam(PITCH_VOICE1_FINE,knob_pid|3,373,t_byte,524290,L6VettaParamDefs.PITCH_VOICE1_FINE,signed_word_coder);
		DefineParam(PITCH_VOICE2_COARSE,knob_pid|4,374,t_byte,524545,L6VettaParamDefs.PITCH_VOICE1_COARSE,signed_word_coder);
		DefineParam(PITCH_VOICE2_FINE,knob_pid|5,375,t_byte,524546,L6VettaParamDefs.PITCH_VOICE1_FINE,signed_word_coder);
		// alt_pid|8 masks to 0 under 0xF00000, so PITCH_MIX is read and written as the ordinary
		// model param 0x010008.
		DefineParam(PITCH_MIX,alt_pid|8,377,t_byte,524803,L6VettaParamDefs.PITCH_MIX,knob96_coder);

		// delay
		DefineMIDIParam(DELAY_ENABLE,enable_select,418,t_byte,28,L6VettaParamDefs.DELAY_ENABLE,bool_coder);
		// delay_models is a plain list, so each asset's device word is its index.
		int[] delay_models =
		{
			33685506, 33685507, 33685508, 33685515, 33685509, 33685516, 33685511, 33685514, 33685517, 33685518,
			33685510, 33685519, 33685513, 33685512, 33685520,
		};
		L6ParamDefinition[] delay_param_defs =
		{
			L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.BASS,
			L6VettaParamDefs.TREBLE, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.DRIVE, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null,
			null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.WOWFLUT,
			L6VettaParamDefs.HEADS, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.WOWFLUT, L6VettaParamDefs.HEADS, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.BASS, L6VettaParamDefs.TREBLE, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.TONE,
			L6VettaParamDefs.BITS, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK,
			L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.MODSPD, L6VettaParamDefs.DEPTH, null,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.FDBK, L6VettaParamDefs.OFFSET,
			L6VettaParamDefs.SPREAD, null, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.OFFSET,
			L6VettaParamDefs.FDBKL, L6VettaParamDefs.FDBKR, null, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.FDBK, L6VettaParamDefs.DEPTH, L6VettaParamDefs.HICUT, L6VettaParamDefs.RATE, null,
			null, null,
		};
		// One row of eight cpns per delay model, in DELAY_PARAM1 to DELAY_PARAM8 order;
		// DefineModels replaces their category bits with CAT_DELAY.
		int[] delay_cpns =
		{
			3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3,
			259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259,
			256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256,
			257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257, 258, none, none, none, 3, 259, 256, 257,
			258, none, none, none, 3, 256, 258, 259, none, none, none, none, 3, 259, 256, 257, 258, none, none, none,
		};
		AssetCoder delay_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.DELAY_MODEL,delay_models,false,null);
		DefineParam(DELAY_MODEL,model_select,414,t_word,655361,L6VettaParamDefs.DELAY_MODEL,delay_model_coder);
		DefineParam(DELAY_IN1,knob_pid|0,419,t_byte,656128,L6VettaParamDefs.DELAY_IN1,knob96_coder);
		DefineParam(DELAY_IN2,knob_pid|1,420,t_byte,656129,L6VettaParamDefs.DELAY_IN2,knob96_coder);
		DefineParam(DELAY_PAN,knob_pid|2,421,t_byte,656131,L6VettaParamDefs.DELAY_PAN,pan_coder);
		// Delay time is sent through word_coder, so a float time is truncated to a 16-bit integer:
		// 350.6f goes out as 350.
		DefineParam(DELAY_TIME,knob_pid|3,426,t_word,655872,L6VettaParamDefs.DELAY_TIME,word_coder);
		DefineParam(DELAY_LOCK,switch_pid|4,428,t_byte,655873,L6VettaParamDefs.DELAY_LOCK,bool_coder);
		DefineParam(DELAY_NOTE,switch_pid|5,429,t_byte,655875,L6VettaParamDefs.DELAY_NOTE,int_coder);
		DefineParam(DELAY_RMODE,switch_pid|6,422,t_byte,none,L6VettaParamDefs.DELAY_RMODE,int_coder);
		DefineParam(DELAY_BUS,switch_pid|7,423,t_byte,656130,L6VettaParamDefs.DELAY_BUS,int_coder);
		DefineParam(DELAY_POSITION,slot_select,424,t_byte,none,L6VettaParamDefs.DELAY_POSITION,fx_slot_coder);
		// DefineModels reads delay_models as a plain list, unlike the stomp pair table, and stamps
		// CAT_DELAY into each row's cpns: a table entry of 3 becomes 0x0A0003.
		DefineModels(new VettaParamDef[]
		{
			DefineModelParam(DELAY_PARAM1,knob_pid|8,438,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM2,knob_pid|9,439,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM3,knob_pid|0xA,440,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM4,knob_pid|0xB,441,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM5,knob_pid|0xC,442,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM6,knob_pid|0xD,443,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM7,knob_pid|0xE,444,t_byte,knob96_coder),
			DefineModelParam(DELAY_PARAM8,knob_pid|0xF,445,t_byte,knob96_coder),
		},delay_models,CAT_DELAY,delay_cpns,delay_param_defs,null);

		// reverb
		DefineMIDIParam(REVERB_ENABLE,enable_select,452,t_byte,36,L6VettaParamDefs.REVERB_ENABLE,bool_coder);
		int[] reverb_models =
		{
			33816578, 33816579, 33816580, 33816581, 33816593, 33816594, 33816582, 33816595, 33816596, 33816597,
			33816598, 33816599, 33816600, 33816601, 33816602, 33816603,
		};
		// One row of eight definitions per reverb model, in REVERB_PARAM1 to REVERB_PARAM8 order;
		// nulls leave that knob without a definition.
		L6ParamDefinition[] reverb_param_defs =
		{
			L6VettaParamDefs.MIX, L6VettaParamDefs.DWELL, null, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DWELL, null, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DWELL, null, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY,
			L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY,
			L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY,
			L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX,
			L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null,
			L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE,
			null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY, L6VettaParamDefs.PREDLY, null,
			L6VettaParamDefs.TONE, null, null, null, L6VettaParamDefs.MIX, L6VettaParamDefs.DECAY,
			L6VettaParamDefs.PREDLY, null, L6VettaParamDefs.TONE, null, null, null,
		};
		// One row of eight cpns per reverb model; the category bits are replaced with CAT_REVERB
		// when DefineModels runs.
		int[] reverb_cpns =
		{
			3, 256, none, none, 258, none, none, none, 3, 256, none, none, 258, none, none, none, 3, 256, none, none, 258, none, none, none, 3, 256, 257, none,
			259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none,
			3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257,
			none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none,
			none, 3, 256, 257, none, 259, none, none, none, 3, 256, 257, none, 259, none, none, none,
		};
		AssetCoder reverb_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.REVERB_MODEL,reverb_models,false,null);
		DefineParam(REVERB_MODEL,model_select,448,t_word,720897,L6VettaParamDefs.REVERB_MODEL,reverb_model_coder);
		DefineParam(REVERB_IN1,knob_pid|0,453,t_byte,721408,L6VettaParamDefs.REVERB_IN1,knob96_coder);
		DefineParam(REVERB_IN2,knob_pid|1,454,t_byte,721409,L6VettaParamDefs.REVERB_IN2,knob96_coder);
		DefineParam(REVERB_PAN,knob_pid|2,455,t_byte,721411,L6VettaParamDefs.REVERB_PAN,pan_coder);
		DefineParam(REVERB_RMODE,switch_pid|3,456,t_byte,none,L6VettaParamDefs.REVERB_RMODE,int_coder);
		DefineParam(REVERB_BUS,switch_pid|4,457,t_byte,721410,L6VettaParamDefs.REVERB_BUS,int_coder);
		DefineParam(REVERB_POSITION,slot_select,458,t_byte,none,L6VettaParamDefs.REVERB_POSITION,fx_slot_coder);
		// Only REVERB_PARAM3 uses this range map, 0..1 onto 0..96, which scales regardless of
		// whether the definition is float: 0.5f encodes to 48.
		RangeMapCoder unit_coder = new RangeMapCoder(0.0f,1.0f,0,96);
		DefineModels(new VettaParamDef[]
		{
			DefineModelParam(REVERB_PARAM1,knob_pid|5,472,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM2,knob_pid|6,473,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM3,knob_pid|7,474,t_byte,unit_coder),
			DefineModelParam(REVERB_PARAM4,knob_pid|8,475,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM5,knob_pid|9,476,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM6,knob_pid|0xA,477,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM7,knob_pid|0xB,478,t_byte,knob96_coder),
			DefineModelParam(REVERB_PARAM8,knob_pid|0xC,479,t_byte,knob96_coder),
		},reverb_models,CAT_REVERB,reverb_cpns,reverb_param_defs,null);

		// fx loop
		DefineMIDIParam(LOOP_ENABLE,enable_select,332,t_byte,107,L6VettaParamDefs.LOOP_ENABLE,bool_coder);
		DefineParam(LOOP_SEND1,knob_pid|0,333,t_byte,458752,L6VettaParamDefs.LOOP_SEND1,knob96_coder);
		DefineParam(LOOP_SEND2,knob_pid|1,334,t_byte,458753,L6VettaParamDefs.LOOP_SEND2,knob96_coder);
		// Return gain is signed: decode sign-extends the low byte, since the definition's size is
		// byte.
		DefineParam(LOOP_RETURN_GAIN,knob_pid|2,335,t_byte,458755,L6VettaParamDefs.LOOP_RETURN_GAIN,signed_word_coder);
		DefineParam(LOOP_RETURN_MIX,knob_pid|3,336,t_byte,458754,L6VettaParamDefs.LOOP_RETURN_MIX,knob96_coder);
		DefineParam(LOOP_RMODE,switch_pid|4,337,t_byte,none,L6VettaParamDefs.LOOP_RMODE,int_coder);
		DefineParam(LOOP_BUS,switch_pid|5,338,t_byte,459008,L6VettaParamDefs.LOOP_BUS,int_coder);
		// Loop position is a slot selector over the post-fx slots, coded like the mod, delay,
		// pitch and reverb positions.
		DefineParam(LOOP_POSITION,slot_select,339,t_byte,none,L6VettaParamDefs.LOOP_POSITION,fx_slot_coder);

		// pedals
		RangeMapCoder percent_coder = new RangeMapCoder(0.0f,1.0f,0,100);
		// Maps the four slots GetVolPedalModel searches to routing values 0 to 3, in the same
		// search order.
		AssetCoder vol_slot_coder = new AssetCoder();
		vol_slot_coder.AddModel(16908289,0);
		vol_slot_coder.AddModel(16908301,1);
		vol_slot_coder.AddModel(17104897,2);
		vol_slot_coder.AddModel(17104907,3);
		// Maps the two wah slots to routing values 0 and 12; any other slot encodes to -1.
		AssetCoder wah_slot_coder = new AssetCoder();
		wah_slot_coder.AddModel(16908290,0);
		wah_slot_coder.AddModel(16908300,12);
		// The routing defs have no L6ParamDefinition; their value is simply the pedal model's slot
		// id, coded by the slot coder.
		DefineParam(VOL_PEDAL_ROUTING,slot_select,485,t_byte,none,null,vol_slot_coder);
		DefineParam(VOL_PEDAL_TAPER,switch_pid|0,35,t_byte,1048578,L6VettaParamDefs.VOL_PEDAL_TAPER,int_coder);
		DefineParam(VOL_PEDAL_AMP1_MODE,switch_pid|1,486,t_byte,918272,L6VettaParamDefs.VOL_PEDAL_AMP1_MODE,int_coder);
		DefineParam(VOL_PEDAL_AMP1_MIN,knob_pid|2,487,t_byte,918273,L6VettaParamDefs.VOL_PEDAL_AMP1_MIN,percent_coder);
		DefineParam(VOL_PEDAL_AMP2_MODE,switch_pid|3,488,t_byte,918274,L6VettaParamDefs.VOL_PEDAL_AMP2_MODE,int_coder);
		DefineParam(VOL_PEDAL_AMP2_MIN,knob_pid|4,489,t_byte,918275,L6VettaParamDefs.VOL_PEDAL_AMP2_MIN,percent_coder);
		int[] wah_models = {33947650, 33947651, 33947652, 33947653, 33947654, 33947655, 33947656, 33947657, 33947658};
		// Rows of three definitions per wah model in WAH_PEDAL_PARAM1 to PARAM3 order; every row
		// but the last holds nulls, so only the final wah model gets named knob definitions.
		L6ParamDefinition[] wah_param_defs =
		{
			null, null, null, null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null, L6VettaParamDefs.WAH_Q,
			L6VettaParamDefs.WAH_BOTTOM, L6VettaParamDefs.WAH_TOP,
		};
		// Matching rows of three cpns per wah model; every row but the last is -1, and the last
		// row's 514, 513 and 512 gain CAT_FB in DefineModels.
		int[] wah_cpns =
		{
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			514, 513, 512,
		};
		AssetCoder wah_model_coder = CreateModelListCoderAndParamDef(L6VettaParamDefs.WAH_MODEL,wah_models,false,null);
		// The wah selector is a byte, unlike the word or double-word selectors of the other units.
		DefineParam(WAH_PEDAL_MODEL,model_select,261,t_byte,1048833,L6VettaParamDefs.WAH_MODEL,wah_model_coder);
		DefineParam(WAH_PEDAL_ROUTING,slot_select,482,t_byte,none,null,wah_slot_coder);
		// Wrapping the base defs in MakeModelRelevant marks their ids, so id lookups use the
		// current wah model's id. DefineModels then adds per-model entries with CAT_FB, giving the
		// final wah model cpns 0x100202, 0x100201 and 0x100200.
		DefineModels(new VettaParamDef[]
		{
			MakeModelRelevant(DefineModelParam(WAH_PEDAL_PARAM1,knob_pid|0,262,t_byte,knob96_coder)),
			MakeModelRelevant(DefineModelParam(WAH_PEDAL_PARAM2,knob_pid|1,263,t_byte,knob96_coder)),
			MakeModelRelevant(DefineModelParam(WAH_PEDAL_PARAM3,knob_pid|2,264,t_byte,knob96_coder)),
		},wah_models,CAT_FB,wah_cpns,wah_param_defs,null);

		// floorboard
		RangeMapCoder depth_coder = new RangeMapCoder(-1.0f,1.0f,-100,100);
		// Decoding sign-extends first: device byte 0xCE becomes -50, which maps to
		// (-50+100)/200*2-1 = -0.5f. Encoding -0.5f gives -50, which leaves as 0xFFCE.
		depth_coder.SetSigned(true);
		DefineParam(PEDAL1_FUNCTION,switch_pid|0,480,t_byte,1048576,L6VettaParamDefs.PEDAL1_FUNCTION,int_coder);
		// The pedal enables answer a CC but use switch_pid rather than enable_select, so they are
		// stored as floorboard model params, not as a model's enabled flag.
		DefineMIDIParam(PEDAL1_ENABLE,switch_pid|1,481,t_byte,43,L6VettaParamDefs.PEDAL1_ENABLE,bool_coder);
		DefineParam(PEDAL1_DESTINATION,switch_pid|2,491,t_byte,1049345,L6VettaParamDefs.PEDAL1_DESTINATION,int_coder);
		DefineParam(PEDAL1_DEPTH,knob_pid|3,492,t_byte,1049346,L6VettaParamDefs.PEDAL1_DEPTH,depth_coder);
		DefineParam(PEDAL1_RESPONSE,switch_pid|4,493,t_byte,1049347,L6VettaParamDefs.PEDAL1_RESPONSE,int_coder);
		DefineParam(PEDAL2_FUNCTION,switch_pid|5,483,t_byte,1048577,L6VettaParamDefs.PEDAL2_FUNCTION,int_coder);
		DefineMIDIParam(PEDAL2_ENABLE,switch_pid|6,484,t_byte,105,L6VettaParamDefs.PEDAL2_ENABLE,bool_coder);
		DefineParam(PEDAL2_DESTINATION,switch_pid|7,499,t_byte,1049601,L6VettaParamDefs.PEDAL2_DESTINATION,int_coder);
		DefineParam(PEDAL2_DEPTH,knob_pid|8,500,t_byte,1049602,L6VettaParamDefs.PEDAL2_DEPTH,depth_coder);
		DefineParam(PEDAL2_RESPONSE,switch_pid|9,501,t_byte,1049603,L6VettaParamDefs.PEDAL2_RESPONSE,int_coder);
		// Pedal positions have no cpn and are reached by id only, with a plain 0..127 knob scale.
		DefineParam(PEDAL1_POSITION,knob_pid|0xB,510,t_byte,none,L6VettaParamDefs.PEDAL1_POSITION,knob127_coder);
		DefineParam(PEDAL2_POSITION,knob_pid|0xC,511,t_byte,none,L6VettaParamDefs.PEDAL2_POSITION,knob127_coder);
		DefineParam(FB_LOOP_FUNCTION,switch_pid|0xD,94,t_byte,1049856,L6VettaParamDefs.FB_LOOP_FUNCTION,int_coder);
		DefineParam(FB_TREM_FUNCTION,switch_pid|0xE,95,t_byte,1049857,L6VettaParamDefs.FB_TREMOLO_FUNCTION,int_coder);
		DefineParam(FB_MODSW_FUNCTION,switch_pid|0xA,507,t_byte,1049858,L6VettaParamDefs.FB_MODSW_FUNCTION,int_coder);
		DefineParam(BOOST_LEVEL,switch_pid|0xF,331,t_byte,1048579,L6VettaParamDefs.BOOST_AMOUNT,int_coder);
		// BOOST_ENABLE is CC-reachable with int_coder, so CC values pass through unchanged instead
		// of being mapped to 0 and 127 as bool_coder would.
		DefineMIDIParam(BOOST_ENABLE,switch_pid|0x10,268,t_byte,6,L6VettaParamDefs.BOOST_ENABLE,int_coder);
		DefineParam(AUX_PC_CHAN_1,switch_pid|0x11,278,t_byte,1050112,L6VettaParamDefs.AUX_PC_CHAN_1,int_coder);
		DefineParam(AUX_PC_NUM_1,switch_pid|0x12,279,t_byte,1050113,L6VettaParamDefs.AUX_PC_NUM_1,int_coder);
		DefineParam(AUX_PC_CHAN_2,switch_pid|0x13,280,t_byte,1050114,L6VettaParamDefs.AUX_PC_CHAN_2,int_coder);
		DefineParam(AUX_PC_NUM_2,switch_pid|0x14,281,t_byte,1050115,L6VettaParamDefs.AUX_PC_NUM_2,int_coder);
		DefineParam(AUX_PC_CHAN_3,switch_pid|0x15,282,t_byte,1050368,L6VettaParamDefs.AUX_PC_CHAN_3,int_coder);
		DefineParam(AUX_PC_NUM_3,switch_pid|0x16,283,t_byte,1050369,L6VettaParamDefs.AUX_PC_NUM_3,int_coder);
		DefineParam(AUX_PC_CHAN_4,switch_pid|0x17,284,t_byte,1050370,L6VettaParamDefs.AUX_PC_CHAN_4,int_coder);
		DefineParam(AUX_PC_NUM_4,switch_pid|0x18,285,t_byte,1050371,L6VettaParamDefs.AUX_PC_NUM_4,int_coder);

		// AIR
		DefineParam(CHANNEL_AIR_MODEL,switch_pid|0,59,t_byte,983041,L6VettaParamDefs.CHANNEL_AIR_MODEL,int_coder);

		// system
		TempoCoder tempo_coder = new TempoCoder();
		// Tempo is stored as a float in beats per minute and sent as a period in milliseconds:
		// 120.0f encodes to 60000/120 = 500.
		DefineParam(TEMPO,switch_pid|0,508,t_word,655874,L6VettaParamDefs.TEMPO,tempo_coder);
		DefineParam(CHANNEL_OUTPUT,switch_pid|1,5,t_byte,983042,L6VettaParamDefs.CHANNEL_OUTPUT,int_coder);
		// The knob state params have no definition and no cpn, so GetParamDefinition returns null
		// for them.
		DefineParam(KNOBS1_STATE,switch_pid|2,37,t_byte,none,null,int_coder);
		DefineParam(KNOBS2_STATE,switch_pid|3,61,t_byte,none,null,int_coder);
		// The three model defs share cpn 852480 under model id 0, and the PARAM defs likewise
		// share 852481 to 852483; each later Put replaces the earlier entry in the cpn map, so cpn
		// lookups reach the last definition while id lookups still reach each one.
		DefineParam(VARIAX_0_MODEL,switch_pid|4,2,t_byte,852480,L6VettaParamDefs.VARIAX_0_MODEL,int_coder);
		DefineParam(VARIAX_0_PARAM1,knob_pid|5,4,t_byte,852481,L6VettaParamDefs.VARIAX_0_PARAM1,knob127_coder);
		DefineParam(VARIAX_1_MODEL,switch_pid|6,6,t_byte,852480,L6VettaParamDefs.VARIAX_1_MODEL,int_coder);
		DefineParam(VARIAX_1_PARAM1,knob_pid|7,7,t_byte,852481,L6VettaParamDefs.VARIAX_1_PARAM1,knob127_coder);
		DefineParam(VARIAX_1_PARAM2,knob_pid|8,8,t_byte,852482,L6VettaParamDefs.VARIAX_1_PARAM2,knob127_coder);
		DefineParam(VARIAX_2_MODEL,switch_pid|9,9,t_byte,852480,L6VettaParamDefs.VARIAX_2_MODEL,int_coder);
		DefineParam(VARIAX_2_PARAM1,knob_pid|0xA,10,t_byte,852481,L6VettaParamDefs.VARIAX_2_PARAM1,knob127_coder);
		DefineParam(VARIAX_2_PARAM2,knob_pid|0xB,11,t_byte,852482,L6VettaParamDefs.VARIAX_2_PARAM2,knob127_coder);
		DefineParam(VARIAX_2_PARAM3,knob_pid|0xC,12,t_byte,852483,L6VettaParamDefs.VARIAX_2_PARAM3,knob127_coder);
		DefineParam(VARIAX_FAMILY,switch_pid|0xD,17,t_byte,none,L6VettaParamDefs.VARIAX_FAMILY,int_coder);

		// device globals
		DefineParam(GLOBAL_AIR_MODE,switch_pid|0,-1,t_byte,983040,L6VettaParamDefs.GLOBAL_AIR_MODE,int_coder);
		// Device globals have ids in group 0, offset -1 and no CC; GetModelForGroup serves them
		// from the device's globals model instead of the patch.
		DefineParam(GLOBAL_AIR_MODEL,switch_pid|1,-1,t_byte,983044,L6VettaParamDefs.GLOBAL_AIR_MODEL,int_coder);
		DefineParam(GLOBAL_SPEAKERS_ENABLE,switch_pid|3,-1,t_byte,983296,L6VettaParamDefs.GLOBAL_SPEAKERS_ENABLE,int_coder);
		DefineParam(GLOBAL_DIRECT_TRIM,switch_pid|4,-1,t_byte,983297,L6VettaParamDefs.GLOBAL_DIRECT_TRIM,knob96_coder);
		DefineParam(GLOBAL_WIDE_ENABLE,switch_pid|5,-1,t_byte,983298,L6VettaParamDefs.GLOBAL_WIDE_ENABLE,int_coder);
		DefineParam(GLOBAL_CAB_MODE,switch_pid|6,-1,t_byte,983552,L6VettaParamDefs.GLOBAL_CAB_MODE,int_coder);
		DefineParam(GLOBAL_STEREO_ENABLE,switch_pid|7,-1,t_byte,983553,L6VettaParamDefs.GLOBAL_STEREO_ENABLE,inverted_bool_coder);
		DefineParam(GLOBAL_LOUDNESS,switch_pid|8,-1,t_byte,983554,L6VettaParamDefs.GLOBAL_LOUDNESS,int_coder);
		DefineParam(GLOBAL_PRESENCE,switch_pid|9,-1,t_byte,983555,L6VettaParamDefs.GLOBAL_PRESENCE,int_coder);
		DefineParam(GLOBAL_DIGOUT_FORMAT,switch_pid|0xA,-1,t_byte,983808,L6VettaParamDefs.GLOBAL_DIGOUT_FORMAT,int_coder);
		DefineParam(GLOBAL_DIGOUT_SOURCE,switch_pid|0xB,-1,t_byte,983809,L6VettaParamDefs.GLOBAL_DIGOUT_SOURCE,int_coder);
		DefineParam(GLOBAL_DIGOUT_JACK,switch_pid|0xC,-1,t_byte,983810,L6VettaParamDefs.GLOBAL_DIGOUT_JACK,int_coder);
		DefineParam(GLOBAL_DIGOUT_GAIN,switch_pid|0xD,-1,t_byte,983811,L6VettaParamDefs.GLOBAL_DIGOUT_GAIN,signed_word_coder);
		DefineParam(GLOBAL_VARIAX_WIRELESS_ENABLE,switch_pid|0xE,-1,t_byte,1114368,L6VettaParamDefs.GLOBAL_VARIAX_IN_ENABLE,int_coder);
		DefineParam(GLOBAL_VARIAX_IN_ENABLE,switch_pid|0xF,-1,t_byte,1114369,L6VettaParamDefs.GLOBAL_VARIAX_IN_ENABLE,int_coder);
		DefineParam(GLOBAL_DIGIN_SOURCE,switch_pid|0x10,-1,t_byte,1114370,L6VettaParamDefs.GLOBAL_DIGIN_SOURCE,int_coder);
		DefineParam(GLOBAL_ANAIN_ENABLE,switch_pid|0x11,-1,t_byte,1114371,L6VettaParamDefs.GLOBAL_ANAIN_ENABLE,int_coder);
		DefineParam(GLOBAL_VARIAX_CONTROL_ENABLE,switch_pid|0x12,-1,t_byte,852739,L6VettaParamDefs.GLOBAL_VARIAX_CONTROL_ENABLE,int_coder);
		DefineParam(GLOBAL_FAVORITE_FUNCTION,switch_pid|0x13,-1,t_byte,1049859,L6VettaParamDefs.GLOBAL_FAVORITE_FUNCTION,int_coder);
	}

	/**
	 * Requests the three stomp ordinals with creation on, so each absent one is loaded with the
	 * default stomp asset into slot 16908291, 16908292 or 16908293; later reads through the int
	 * GetParam, which never creates, then find them.
	 */
	public void InitPatch(L6Patch patch) 
	{
		// prefetch stomp sections so that they exist
		GetStompModel(patch,0,true);
		GetStompModel(patch,1,true);
		GetStompModel(patch,2,true);
	}
    	
	/**
	 * Returns raw value bits, float bits for float params; 0 is returned both for a failed lookup
	 * and for a real zero. Creation is off, so this read never adds models or params to the patch.
	 */
	public int GetParam(L6Patch patch, int id) 
    {
		if (GetParam(patch,id,m_temp_vref,m_temp_dref,false))
		{
			int result = m_temp_vref.GetBits();
			return result;
		}
		return 0;
    }

    /**
     * Returns null both when no definition exists for the id under the current model and when the
     * definition has no L6ParamDefinition, as for the knob state and routing entries.
     */
    public L6ParamDefinition GetParamDefinition(L6Patch patch,int id) 
    {
        VettaParamDef vpdef = GetParamDefForID(patch,id);
        if (vpdef == null) { return null; }
        return vpdef.param_def;
    }

    /**
     * This public read passes true, so a model or model param absent from the patch is created
     * before it is read.
     */
    public boolean GetParam(L6Patch patch, int id, L6ValueUnionRef vref, L6ObjectRef dref)
    {
        return GetParam(patch,id,vref,dref,true);
    }

    /**
     * dref is set before the model is found, so it can hold a definition even when the method
     * returns false.
     */
    private boolean GetParam(L6Patch patch,int id, L6ValueUnionRef vref, L6ObjectRef dref, boolean get_vetta)
    {
		VettaParamDef vpdef = GetParamDefForID(patch,id);
		if (vpdef == null) { return false; }
		dref.Set(vpdef.param_def);

		// Only the top nibble of model_PID is tested: 0xD, 0xE and 0xF mark model, slot and enable
		// selectors, while knob_pid 0x1 and switch_pid 0x2 fall through to a lookup of a real
		// model param.
		int grp = vpdef.model_PID & 0xF00000;
				
        // The model comes from the param id's group bits, not from model_PID, which only names the
        // param inside that model.
        L6Model model = GetModelForParamID(patch,id,get_vetta);
        if (model == null) { return false; }

        // check model_PID value for special "IDs" which aren't
        // actual parameters but are mapped via the param map
        //
        if (grp == 0xD00000)
        {
        	// model select
        	vref.SetInt(model.GetID());
            return true;
        }
        else if (grp == 0xE00000)
        {
        	// slot select
            vref.SetInt(model.GetSlot());
            return true;
        }
        else if (grp == 0xF00000)
        {
        	// model enable
        	vref.SetBoolean(model.IsEnabled());
            return true;
        }

		// FindParam may create the param when get_vetta is true. A value type of 1 is read as
		// float bits, any other type as an int, and either way the caller receives the bits in
		// vref.
		L6ModelParam mp = model.FindParam(vpdef.model_PID,get_vetta);
		if (mp == null) { return false; }

		// value type 1 is float
		if (mp.GetValueType() == 1)
			vref.SetFloat(mp.GetFloatValue());
		else
			vref.SetInt(mp.GetIntValue());

		return true;
    }

    /**
     * Writes with creation on. n is raw bits: float bits for float params, an asset id for model
     * selectors, a slot id for slot selectors and zero or nonzero for enables.
     */
    public boolean SetParam(L6Patch patch, int id, int n)
    {
    	return SetParam(patch,id,n,true);
    }

    private boolean SetParam(L6Patch patch, int id, int n, boolean set_vetta)
    {
		VettaParamDef vpdef = GetParamDefForID(patch,id);
		if (vpdef == null) { return false; }

		int grp = vpdef.model_PID & 0xF00000;

        L6Model model = GetModelForParamID(patch,id,set_vetta);
        if (model == null) { return false; }
        
        // comp and eq enable/model also apply to the second model
        L6Model model2 = null;
        
        // Only these three ids also address the second unit; model2 is fetched with the same
        // creation flag, so a write can create the second compressor or EQ model.
        switch(id)
        {
        case L6VettaParamMap.COMP_ENABLE:
       		model2 = GetCompModel(patch,1,set_vetta);
        	break;
        	
        case L6VettaParamMap.EQ_ENABLE:
        case L6VettaParamMap.EQ_MODEL:
       		model2 = GetEQModel(patch,1,set_vetta);
        	break;
        }

        // check model_PID value for special "IDs" which aren't
        // actual parameters but are mapped via the param map
        //
        if (grp == 0xD00000)
        {
            // SetID replaces the model's asset id in place; for a post-fx unit the next family
            // search by GetModModel, GetDelayModel or GetReverbModel matches against the new id.
            model.SetID(n);
            if (model2 != null) { model2.SetID(n); }
            return true;
        }
        else if (grp == 0xE00000)
        {
            // n must be a slot id, such as an AssetCoder Decode result, not the device position;
            // MoveModel relocates the model within the patch.
            patch.MoveModel(model, n);
            return true;
        }
        else if (grp == 0xF00000)
        {
            // Any nonzero n enables, and for COMP_ENABLE and EQ_ENABLE both units follow.
            model.SetEnabled(n == 0 ? false : true);
            if (model2 != null) { model2.SetEnabled(n == 0 ? false : true); }
            return true;
        }

        // ensure specified parameter is set
		L6ModelParam mparam = model.FindParam(vpdef.model_PID,set_vetta);
		// The value type is set before the bits so the param stores them in the matching form; a
		// definition without an L6ParamDefinition counts as int.
		if (mparam == null) { return false; }

        // set the value type (1 float, 0 int) so parameter storage grows correctly if necessary
		if ((vpdef.param_def != null) && (vpdef.param_def.IsFloat()))
			mparam.SetValueType(1);
		else
			mparam.SetValueType(0);

		mparam.SetValueBits(n);
				
        // If the second model's param cannot be found or created, the method returns false after
        // the first model has already been changed.
        if (model2 != null)
        {
    		mparam = model2.FindParam(vpdef.model_PID,set_vetta);
    		if (mparam == null) { return false; }

            // set the value type so parameter storage grows correctly if necessary
    		if ((vpdef.param_def != null) && (vpdef.param_def.IsFloat()))
    			mparam.SetValueType(1);
    		else
    			mparam.SetValueType(0);

    		mparam.SetValueBits(n);
        }

		return true;
    }

    /**
     * When the cpn is marked relevant, the current id of the model for the cpn's category, or of
     * the wah model, completes the key; otherwise model id 0 is used, where DefineMIDIParam and
     * the model-free DefineParam calls store their entries.
     */
    public VettaParamDef GetParamDefForCPN(L6Patch patch, int cpn)
    {
    	ModelParamDefMap map = GetDefMapForCPN(cpn);
    	if (map == null) { return null; }
    	// A relevant cpn whose model is absent from the patch is looked up under model id -1,
    	// under which no definition is stored, so the result is null.
    	return map.GetDefFromCPN(cpn,IsModelRelevantForCPN(cpn) ? GetParamRelevantModelIDForCPN(patch,cpn) : 0);
    }

    public VettaParamDef GetParamDefForID(L6Patch patch,int id)
    {
    	ModelParamDefMap map = GetDefMapForID(id);
    	if (map == null) { return null; }
    	// Example: STOMP1_PARAM1 is relevant, so with stomp ordinal 0 holding asset 33882112 the
    	// key pairs that asset id with the param id, and the entry built for that model by
    	// DefineModelsWithCatMod answers.
    	return map.GetDefFromParamID(id,IsModelRelevantForParamID(id) ? GetParamRelevantModelIDForParamID(patch,id) : 0);
    }
    
    public VettaParamDef GetParamDefForCC(L6Patch patch,int cc_id)
    {
    	// Only the low 7 bits select the entry, so cc_id 141 reads entry 13; entries no
    	// DefineMIDIParam filled are null.
    	return m_cc_def_table[(cc_id & 0x7F)];
    }

	private ModelParamDefMap GetDefMapForCPN(int cpn)
	{
		// Every cpn and every id maps to the single m_def_map; the parameter is not consulted.
		return m_def_map;
	}
	
	private ModelParamDefMap GetDefMapForID(int id)
	{
		return m_def_map;
	}

	/** PRIVATE ********************************************************************
	 *																				  *
	 * GetModelForParamID - Get the model that this id's group represents             *
	 *																				  *
	 *******************************************************************************/

	private L6Model GetModelForParamID(L6Patch patch,int id,boolean get_vetta)
	{		
		// Masking keeps only the group bits, so all ids of a group reach the same model.
		return GetModelForGroup(patch,id & L6VettaParamMap.MASK_GRP,get_vetta);
	}
	
	/**
	 * An unknown group returns null, which GetParam and SetParam turn into false; group 0 returns
	 * the device's globals model directly and never creates anything in the patch.
	 */
	private L6Model GetModelForGroup(L6Patch patch,int grp, boolean get_vetta)
	{
		L6Model model = null;
		
        if (grp == GRP_AMP1) { model = GetAmpModel(patch,0,get_vetta); }
        else if (grp == GRP_AMP2) { model = GetAmpModel(patch,1,get_vetta); }
        else if (grp == GRP_CAB1) { model = GetCabModel(patch,0,get_vetta); }
        else if (grp == GRP_CAB2) { model = GetCabModel(patch,1,get_vetta); }
		else if (grp == GRP_STOMP1) { model = GetStompModel(patch,0,get_vetta); }
		else if (grp == GRP_STOMP2) { model = GetStompModel(patch,1,get_vetta); }
		else if (grp == GRP_STOMP3) { model = GetStompModel(patch,2,get_vetta); }
		else if (grp == GRP_TREM1) { model = GetTremModel(patch,0,get_vetta); }
		else if (grp == GRP_TREM2) { model = GetTremModel(patch,1,get_vetta); }
		else if (grp == GRP_COMP1) { model = GetCompModel(patch,0,get_vetta); }
		else if (grp == GRP_COMP2) { model = GetCompModel(patch,1,get_vetta); }
		else if (grp == GRP_GATE) { model = GetGateModel(patch,get_vetta); }
		else if (grp == GRP_DBLTRKR) { model = GetDblTrkrModel(patch,get_vetta); }
		else if (grp == GRP_EQ1) { model = GetEQModel(patch,0,get_vetta); }
		else if (grp == GRP_EQ2) { model = GetEQModel(patch,1,get_vetta); }
        else if (grp == GRP_MOD) { model = GetModModel(patch,get_vetta); }
        else if (grp == GRP_DELAY) { model = GetDelayModel(patch,get_vetta); }
        else if (grp == GRP_REVERB) { model = GetReverbModel(patch,get_vetta); }
        else if (grp == GRP_PITCH) { model = GetPitchModel(patch,get_vetta); }
        else if (grp == GRP_LOOP) { model = GetLoopModel(patch,get_vetta); }
		else if (grp == GRP_VOLPEDAL) { model = GetVolPedalModel(patch,get_vetta); }
		else if (grp == GRP_WAHPEDAL) { model = GetWahPedalModel(patch,get_vetta); }
		else if (grp == GRP_FLOORBOARD) { model = GetFloorboardModel(patch,get_vetta); }
		else if (grp == GRP_SYSTEM) { model = GetSystemModel(patch,get_vetta); }
		else if (grp == GRP_AIR) { model = GetAIRModel(patch,get_vetta); }
		else if (grp == 0) { return m_device.GetGlobalsModel(); }
		return model;
	}

	/**
	 * Any amp_id other than 0 selects the second amp slot. A created amp gets asset id -1 and is
	 * loaded into the patch at once.
	 */
	private L6Model GetAmpModel(L6Patch patch, int amp_id, boolean get_vetta)
	{
		int slot = (amp_id == 0 ? 16973824 : 17039360);

		L6Model model = patch.GetModel(slot);
		if (model == null && get_vetta)
		{
			model = new L6Model(-1,slot,true,0);
			patch.LoadModel(model);
		}
		return model;
	}
	
	private L6Model GetCabModel(L6Patch patch, int cab_id, boolean get_vetta)
	{
		// Same scheme as the amps: 0 picks the first cab slot, anything else the second, and
		// creation gives asset id -1.
		int slot = (cab_id == 0 ? 16973825 : 17039361);
		
		L6Model model = patch.GetModel(slot);
		if (model == null && get_vetta)
		{
			model = new L6Model(-1,slot,true,0);
			patch.LoadModel(model);
		}
		return model;
	}

	/**
	 * Stomps are found by ordinal rather than by slot, because a stomp may sit in any of nine
	 * slots; the search walks the slot triples in the order written and returns the first model
	 * whose ordinal matches.
	 */
	private L6Model GetStompModel(L6Patch patch, int ordinal, boolean get_vetta)
	{
		int slot = -1;
		L6Model model = null;

		model = patch.GetModel(16908291);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908292);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908293);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908297);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908298);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908299);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }
		
		model = patch.GetModel(16908294);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }

		model = patch.GetModel(16908295);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }

		model = patch.GetModel(16908296);
		if (model != null && model.GetOrdinal() == ordinal)
		{ return model; }

		// If no ordinal matches, creation places the default stomp asset in the first slot of the
		// first triple for ordinal 0, the second for 1 and the third for 2; any other ordinal also
		// gets the first slot.
		model = null;

		if (get_vetta)
		{
			slot = 16908291;
			if (ordinal == 1) { slot = 16908292; }
			if (ordinal == 2) { slot = 16908293; }
			model = new L6Model(33882112,slot,false,ordinal);
			patch.LoadModel(model);
		}

		return model;
	}
	
	/**
	 * The tremolo, compressor and EQ getters each use one fixed slot per unit, chosen by whether
	 * the index is 0, and create a fixed default asset when asked.
	 */
	private L6Model GetTremModel(L6Patch patch, int trem_id, boolean get_vetta)
	{
		int slot = (trem_id == 0 ? 16973826 : 17039362);

		L6Model model = patch.GetModel(slot);
		if (model == null && get_vetta)
		{
			model = new L6Model(33751050,slot,false,0);
			patch.LoadModel(model);
		}
		return model;
	}
	
	private L6Model GetCompModel(L6Patch patch, int comp_id, boolean get_vetta)
	{
		int slot = (comp_id == 0 ? 16973827 : 17039363);

		L6Model model = patch.GetModel(slot);
		if (model == null && get_vetta)
		{
			model = new L6Model(34275332,slot,false,0);
			patch.LoadModel(model);
		}
		return model;
	}
	
	private L6Model GetEQModel(L6Patch patch, int eq_id, boolean get_vetta)
	{
		int slot = (eq_id == 0 ? 16973828 : 17039364);

		L6Model model = patch.GetModel(slot);
		if (model == null && get_vetta)
		{
			model = new L6Model(34340864,slot,false,0);
			patch.LoadModel(model);
		}
		return model;
	}
	
	// find the post fx model whose (id & mask) equals model_match,
	// otherwise create one in the last free post fx slot
	//
	private L6Model GetPostFXModel(L6Patch patch, int mask, int model_match, int new_model_id, boolean get_vetta)
	{
		L6Model model = null;
		
		// Each empty slot overwrites slot_id, so the last empty slot scanned wins. Example: with
		// the first and fourth slots empty and no match, slot_id ends as the fourth slot's id.
		int slot_id = -1;

		// An empty slot does not stop the scan, so a matching model in a later slot is still
		// returned before anything is created.
		model = patch.GetModel(17104899);
		if (model == null) { slot_id = 17104899; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104900);
		if (model == null) { slot_id = 17104900; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104901);
		if (model == null) { slot_id = 17104901; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104902);
		if (model == null) { slot_id = 17104902; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104903);
		if (model == null) { slot_id = 17104903; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104904);
		if (model == null) { slot_id = 17104904; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104905);
		if (model == null) { slot_id = 17104905; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		model = patch.GetModel(17104906);
		if (model == null) { slot_id = 17104906; }
		else if ((model.GetID() & mask) == model_match) { return model; }

		// nothing matched so we fall through to either
		// create a new model or return null

		model = null;

		// With all eight slots occupied and none matching, the new model targets the last slot.
		if (slot_id == -1) { slot_id = 17104906; }

		if (get_vetta && slot_id != -1)
		{
			model = new L6Model(new_model_id,slot_id,false,0);
			patch.LoadModel(model);
		}

		return model;
	}

	private L6Model GetModModel(L6Patch patch, boolean get_vetta)
	{
		// Mod, delay and reverb are matched on the bits under 0xFF0000, so any asset of that
		// family counts as the unit; a new unit gets the default asset passed here.
		return GetPostFXModel(patch,0xFF0000,0x030000,33751044,get_vetta);
	}
		
	private L6Model GetDelayModel(L6Patch patch, boolean get_vetta)
	{
		return GetPostFXModel(patch,0xFF0000,0x020000,33685511,get_vetta);
	}
	
	private L6Model GetReverbModel(L6Patch patch, boolean get_vetta)
	{
		return GetPostFXModel(patch,0xFF0000,0x040000,33816593,get_vetta);
	}
	
	private L6Model GetPitchModel(L6Patch patch, boolean get_vetta)
	{
		// Pitch and loop use a full mask, so only that exact asset id matches, and the same id is
		// used when creating.
		return GetPostFXModel(patch,0xFFFFFFFF,34275337,34275337,get_vetta);
	}
	
	private L6Model GetLoopModel(L6Patch patch, boolean get_vetta)
	{
		return GetPostFXModel(patch,0xFFFFFFFF,34275335,34275335,get_vetta);
	}

	/**
	 * Returns the first model found across the four volume pedal slots, in the order
	 * vol_slot_coder numbers them; creation puts the default asset in the first of them.
	 */
	private L6Model GetVolPedalModel(L6Patch patch, boolean get_vetta)
	{
		L6Model model = null;

		model = patch.GetModel(16908289);
		if (model != null) { return model; }

		model = patch.GetModel(16908301);
		if (model != null) { return model; }

		model = patch.GetModel(17104897);
		if (model != null) { return model; }

		model = patch.GetModel(17104907);
		if (model != null) { return model; }

		if (get_vetta)
		{
			model = new L6Model(34013186,16908289,false,0);
			patch.LoadModel(model);
		}

		return model;
	}
	
	/**
	 * Returns whichever of the two wah slots holds a model, the first slot first; creation uses
	 * the first slot.
	 */
	private L6Model GetWahPedalModel(L6Patch patch, boolean get_vetta)
	{
		L6Model model = null;
		
		model = patch.GetModel(16908290);
		if (model != null) { return model; }

		model = patch.GetModel(16908300);
		if (model != null) { return model; }

		if (get_vetta)
		{
			model = new L6Model(33947650,16908290,false,0);
			patch.LoadModel(model);
		}
			
		return model;
	}

	/**
	 * id is the slot id and model_id the asset used when creating; the getters below use it for
	 * units that always sit in one slot.
	 */
	private L6Model GetFixedModel(L6Patch patch, boolean get_vetta, int id, int model_id)
	{
		L6Model model = null;
		model = patch.GetModel(id);
		if (model != null) { return model; }
		
		if (get_vetta)
		{
			model = new L6Model(model_id,id,false,0);
			patch.LoadModel(model);
		}
		return model;
	}

	private L6Model GetFloorboardModel(L6Patch patch, boolean get_vetta)
	{
		return GetFixedModel(patch,get_vetta,16842753,34275336);
	}

	private L6Model GetGateModel(L6Patch patch, boolean get_vetta)
	{
		return GetFixedModel(patch,get_vetta,16908288,34275331);
	}
	
	private L6Model GetDblTrkrModel(L6Patch patch, boolean get_vetta)
	{
		return GetFixedModel(patch,get_vetta,16842755,34275334);
	}
		
	private L6Model GetSystemModel(L6Patch patch, boolean get_vetta)
	{
		return GetFixedModel(patch,get_vetta,16842752,1047527425);
	}

	private L6Model GetAIRModel(L6Patch patch, boolean get_vetta)
	{
		return GetFixedModel(patch,get_vetta,17104896,34275333);
	}

	/**
	 * Wah cpns are checked first: 0x100202 masked with 0xFFFF00 gives 0x100200, and the id comes
	 * from the int GetParam on WAH_PEDAL_MODEL, which returns 0 when no wah model exists.
	 */
	private int GetParamRelevantModelIDForCPN(L6Patch patch, int cpn)
	{
		// wah params depend on the wah model
		if ((cpn & 0xFFFF00) == 0x100200)
		{ return GetParam(patch,L6VettaParamMap.WAH_PEDAL_MODEL); }

		// Otherwise the category bits pick the group. Example: cpn 0x010003 masks to CAT_STOMP2,
		// so the key uses the id of the stomp model with ordinal 1.
		int grp = cpn & MASK_CAT;

		int grp2 = -1;
		
		switch (grp)
		{
		case CAT_STOMP1:
			grp2 = GRP_STOMP1;
			break;
		case CAT_STOMP2:
			grp2 = GRP_STOMP2;
			break;
		case CAT_STOMP3:
			grp2 = GRP_STOMP3;
			break;
		case CAT_EQ:
			grp2 = GRP_EQ1;
			break;
		case CAT_LOOP:
			grp2 = GRP_LOOP;
			break;
		case CAT_PITCH:
			grp2 = GRP_PITCH;
			break;
		case CAT_MOD:
			grp2 = GRP_MOD;
			break;
		case CAT_DELAY:
			grp2 = GRP_DELAY;
			break;
		case CAT_REVERB:
			grp2 = GRP_REVERB;
			break;
		}
		
		// Categories without a branch above, such as CAT_TREM or CAT_COMP, give model id 0.
		if (grp2 == -1)
		{ return 0; }

		// Reads without creating; an absent model gives -1, under which no definition is stored.
		L6Model model = GetModelForGroup(patch,grp2,false);
		return model == null ? -1 : model.GetID();
	}
	
	private int GetParamRelevantModelIDForParamID(L6Patch patch,int id)
	{
		// Used only for ids already marked relevant; the whole group's model decides, so the two
		// EQ groups each use their own EQ model's id.
		int grp = (id & MASK_GRP);
		
		L6Model model = GetModelForGroup(patch,grp,false);
		return model == null ? -1 : model.GetID();
	}
	
	private boolean IsModelRelevantForParamID(int id)
	{
		// Presence in the map is the whole test; the stored Boolean value is ignored.
		return m_paramID_model_relevance_map.Get(id) != null;
	}
	
	private boolean IsModelRelevantForCPN(int cpn)
	{
		return m_cpn_model_relevance_map.Get(cpn) != null;
	}
	

		/* PRIVATE ********************************************************************
		 *																				  *
		 * DefineModels - Set up the parameter id map for this table of models, params    *
		 *																				  *
		 *******************************************************************************/

	// models_table holds pairs of [asset id], [device word]
	private void DefineModelsWithCatMod(
		VettaParamDef rmtable[],int 
		models_table[],int 
		cat,int nOffsetTable[],
		L6ParamDefinition defstab[],
		ParamCoder paramcoders[])
	{
		// models_table holds pairs, so half its length is the model count, and the row for model m
		// starts at m times the knob count in both the cpn and definition tables.
		int nNumModels = (models_table.length)/2;
		int nNumParms = rmtable.length;
					
		int ord;
		int ofs;
		L6ParamDefinition vPdef;
		ParamCoder pcoder;
		for (int m=0; m<nNumModels; m++)
		{
			for (int p=0; p<nNumParms; p++)
			{
				ofs = models_table[m*2];             // model id
				ord = nOffsetTable[(m*nNumParms)+p]; // cpn for model param
				// Example: none (-1) with cat 0x010000 becomes 0xFF01FFFF, still negative; 259
				// with CAT_STOMP2 becomes 0x010103.
				ord &= ~MASK_CAT;                    // clear category part
				ord |= cat;                          // set new category part
				vPdef = defstab[(m*nNumParms)+p];    // param def for data conversion
				// When given, paramcoders must follow the same row layout; each call in Init
				// passes null, so each knob's base coder is used.
				pcoder = (paramcoders!=null ? paramcoders[(m*nNumParms)+p]: rmtable[p].coder); // extra coder stage
				// Each entry is registered under the model's asset id and marked relevant by
				// AddModelParamDef.
				AddModelParamDef(rmtable[p],ofs,ord,vPdef,pcoder); // add and map to position table
			}
		}
	} 

	/**
	 * Same as DefineModelsWithCatMod except that models_table is a plain list with one asset id
	 * per model.
	 */
	private void DefineModels(	
		VettaParamDef rmtable[],int 
		models_table[],int cat,int nOffsetTable[],L6ParamDefinition defstab[],
		ParamCoder paramcoders[])
	{
		int nNumModels = (models_table.length);
		int nNumParms = rmtable.length;
					
		int ofs,ord;
		L6ParamDefinition vPdef;
		ParamCoder pcoder;
		for (int m=0; m<nNumModels; m++)
		{
			for (int p=0; p<nNumParms; p++)
			{
				ofs = models_table[m];               // model id
				ord = nOffsetTable[(m*nNumParms)+p]; // cpn for model param
				ord &= ~MASK_CAT;                    // clear category part
				ord |= cat;                          // set new category part
				vPdef = defstab[(m*nNumParms)+p];    // param def for data conversion
				pcoder = (paramcoders!=null ? paramcoders[(m*nNumParms)+p]: rmtable[p].coder); // extra coder stage
				AddModelParamDef(rmtable[p],ofs,ord,vPdef,pcoder); // add and map to position table
			}
		}
	} 
		
	// every model uses the cpn of the base param def
	private void DefineFixedCPNModels(VettaParamDef rmtable[],int models_table[], L6ParamDefinition defstab[])
	{
	    // Cpns are not rewritten here: each knob keeps the cpn its base def was built with, and
	    // the per-model entries differ only in definition.
	    int nNumModels = (models_table.length);
	    int nNumParms = rmtable.length;
		    
		L6ParamDefinition vPdef;
		int p,m,ofs;
		for (m=0; m<nNumModels; m++)
		{
			for (p=0; p<nNumParms; p++)
			{
				ofs = models_table[m]; // model id
				vPdef = defstab[(m*nNumParms)+p]; // param def for data conversion
				// The base def's coder is kept for every model, so all mod models share each
				// knob's coder.
				AddModelParamDef(rmtable[p],ofs,rmtable[p].cpn,vPdef,rmtable[p].coder); // add and map to position table
			}
		}
    } 

		/**************************************************************************
		 *																		  *
		 * CreateModelListCoderAndParamDef - Generic routine for adding a list of *
		 *  models to a model select parameter									  *
		 *																		  *
		 **************************************************************************/

	// with use_unique_pid the table holds pairs of [asset id], [device word],
	// otherwise the device word is the index in the table
    	private AssetCoder CreateModelListCoderAndParamDef(L6ParamDefinition vlist, int models_table[],boolean use_unique_pid,AssetCoder coder)
	{
		// A coder passed in is extended rather than replaced; each call in Init passes null and
		// gets a new one.
		if (coder == null) coder = new AssetCoder();
		
		// A new format replaces whatever vlist held, so a format shared across selectors has to be
		// copied after this call, as Init does for the second amp, cab, stomp and tremolo.
		L6AssociationFormat xformat = new L6AssociationFormat(0);
		vlist.SetFormat(xformat);
		
		int index = 0;
		int i = 0;
		int ix;
		while (i < models_table.length)
		{
			ix = models_table[i];
			i++;
			// With pairs the word is read from the next entry before i moves past it; an
			// odd-length pair table throws ArrayIndexOutOfBoundsException on its last asset.
			int unique_asset_id = (use_unique_pid ? models_table[i] : -1);
			if (use_unique_pid) i++;
			xformat.AddObjectValuePair(ix,L6Assets.GetAssetName(ix,196608));
			// Example: the pair 131072, 49 maps asset 131072 to word 49 and back; in a plain list
			// the third entry maps to word 2.
			coder.AddModel(ix,(use_unique_pid ? unique_asset_id : index));
			index++;
		}
		
		return coder;
	}

	/**
	 * Builds a model-select definition together with its list coder and format in one step,
	 * reading the list as pairs or plain according to use_unique_asset_id.
	 */
	private VettaParamDef DefineModelSelectParam(int dwID,int[] models, boolean use_unique_asset_id, int cpn_offset, byte dty, int offset, L6ParamDefinition lrc) 
	{
		return DefineParam(dwID,0xD00000,cpn_offset,dty,offset,lrc,CreateModelListCoderAndParamDef(lrc,models,use_unique_asset_id,null));
	}
	    
	/**
	 * Builds a definition and list coder in the same way as DefineModelSelectParam, with the
	 * module list as the coder's table.
	 */
	private VettaParamDef DefineSlotSelectParam
	(
		int dwID,
		int[] modules,
		boolean use_unique_id, 
		int cpn_offset,
		byte dty,
		int dwObjIDOffset,
		L6ParamDefinition lrc
	)
	{
		return DefineParam(dwID,0xD00000,cpn_offset,dty,dwObjIDOffset,lrc,CreateModelListCoderAndParamDef(lrc,modules,use_unique_id,null));
	}

	private VettaParamDef AddModelParamDef(VettaParamDef parm, int model_id, int ord_cpn, L6ParamDefinition pdef,  ParamCoder accessor)
	{
	    // Copies ID, model_PID, offset and size from the base def into a new entry keyed by
	    // model_id and ord_cpn; the base def itself stays as it was.
	    VettaParamDef rp = DefineParam(parm.ID, parm.model_PID, parm.offset, parm.type, ord_cpn, model_id, pdef, accessor);
	    MakeModelRelevant(rp);
		return rp;
	}

	private VettaParamDef AddModelParamDef(VettaParamDef parm, int model_id, int ord_cpn,  L6ParamDefinition pdef)
	{
	    // Like the five-argument form, but keeps the base def's own coder.
	    VettaParamDef rp = DefineParam(parm.ID, parm.model_PID, parm.offset, parm.type, ord_cpn, model_id, pdef, parm.coder);
	    MakeModelRelevant(rp);
		return rp;
	}
			
	/**
	 * Returns its argument so it can wrap a Define call. Marking is by id and by cpn, so once one
	 * def with a given id or cpn is relevant, every lookup by that id or cpn uses the current
	 * model id.
	 */
	private VettaParamDef MakeModelRelevant(VettaParamDef parm)
	{
		parm.model_is_relevant = true;
			
		m_paramID_model_relevance_map.Put(parm.ID,Boolean.TRUE);
		m_cpn_model_relevance_map.Put(parm.cpn,Boolean.TRUE);
			
		return parm;
	}
			
		//***********************************
		//* DefineParams					*
		//***********************************

	// defines a param that is also reachable via a midi cc
	private VettaParamDef DefineMIDIParam(int id, int model_PID, int offset, byte type, int cc, L6ParamDefinition param_def, ParamCoder coder)
	{
		// The def gets cpn -1 and model id 0, so it answers id lookups without a model id and is
		// not reachable by a real cpn.
		VettaParamDef def = new VettaParamDef();
		// Stored as a byte; a later DefineMIDIParam with the same cc replaces the table entry.
		def.cc = (byte)cc;
		def.type = type;
		def.ID = id;
		def.cpn = -1;
		def.offset = (short)offset;
		def.param_def = param_def;
		def.coder = coder;
		def.model_PID = model_PID;
		m_def_map.AddParamDef(def,0);
		// The 0x7F mask keeps the index inside the 128-entry table.
		m_cc_def_table[cc & 0x7F] = def;
		return def;
	}

	/**
	 * Builds the model-free base entry (cpn -1, model id 0, no definition) that per-model entries
	 * are copied from; the base entry also stays in the map.
	 */
	private VettaParamDef DefineModelParam(int id, int model_PID, int offset, byte type, ParamCoder coder)
	{
		return DefineParam(id,model_PID,offset,type,-1,0,null,coder);
	}

	private VettaParamDef DefineParam(int id, int model_PID, int offset, byte type, int cpn, L6ParamDefinition param_def, ParamCoder coder)
	{
		return DefineParam(id,model_PID,offset,type,cpn,0,param_def,coder);
	}

	/**
	 * cc is set to 0 and the def is not put in m_cc_def_table, so only DefineMIDIParam defs answer
	 * CC lookups.
	 */
	private VettaParamDef DefineParam(int id, int model_PID, int offset, byte type, int cpn, int model_id, L6ParamDefinition param_def, ParamCoder coder)
	{
		ModelParamDefMap map = GetDefMapForCPN(cpn);
		VettaParamDef def = new VettaParamDef();
		def.cc = 0;
		def.type = type;
		def.ID = id;
		def.cpn = cpn;
		def.offset = (short)offset;
		def.param_def = param_def;
		def.coder = coder;
		def.model_PID = model_PID;
		// A second def with the same model id and param id, or the same model id and cpn, replaces
		// the first under that key.
		map.AddParamDef(def,model_id);
		return def;
	}

		/**
		* VettaParamDef
		*/
	
	public class VettaParamDef
	{
  	    /**
  	     * TYPE_BYTE makes ConvertFromCodedSignedInt sign-extend 8 bits; any other size,
  	     * TYPE_DBLWORD included, sign-extends 16 bits.
  	     */
  	    public static final byte TYPE_BYTE = 0;
  	    public static final byte TYPE_WORD = 1;
  		public static final byte TYPE_DBLWORD = 2;

  		/**
  		 * Stored as a short; Init passes offsets up to 511 and -1 for the device globals.
  		 */
  		public short offset = 0;
		public byte type = TYPE_WORD;
		
		/**
		 * Stays -1 unless DefineMIDIParam sets it; DefineParam sets it to 0.
		 */
		public byte cc = -1;
		/**
		 * Category in bits 16 to 23, page in 8 to 15 and number in 0 to 7 (MASK_CAT, MASK_PG,
		 * MASK_NUM); -1 when the param has none.
		 */
		public int cpn = 0; // command param number
						
		public int ID = -1;
		/**
		 * Names the param inside the model, or carries a select prefix that GetParam and SetParam
		 * test with 0xF00000.
		 */
		public int model_PID = -1;
		public int group = -1;
			
		public ParamCoder coder = null;
			
		/**
		 * Set by MakeModelRelevant; lookups consult the two relevance maps rather than this flag.
		 */
		public boolean model_is_relevant = false;
			
		public L6ParamDefinition param_def = null;
	}

	// param defs keyed by (model id, param id) and by (model id, cpn)
	private class ModelParamDefMap
	{
		/**
		 * Both maps hold the same definition objects; only the second half of the key, param id or
		 * cpn, differs.
		 */
		private L6LongHashMap m_ID_cpn_map = new L6LongHashMap(8,6);
		private L6LongHashMap m_cpn_ID_map = new L6LongHashMap(8,6);

		/**
		 * Builds a fresh def from the arguments, without model_PID or cc, and registers it under
		 * both keys.
		 */
		public VettaParamDef AddParamDef(int id, int model_id, int offset, int cpn, byte type, L6ParamDefinition param_def, ParamCoder coder)
		{
			VettaParamDef def = new VettaParamDef();
			def.type = type;
			def.offset = (short)offset;
			def.cpn = cpn;
			def.ID = id;
			def.param_def = param_def;
			def.coder = coder;
			return AddParamDef(id,model_id,cpn,def);
		}

		public void AddParamDef(VettaParamDef def)
		{
			AddParamDef(def.ID,0,def.cpn,def);
		}

		public void AddParamDef(VettaParamDef def, int model_id)
		{
			AddParamDef(def.ID,model_id,def.cpn,def);
		}

		/**
		 * Overwrites def.cpn and def.ID with the arguments before storing, so the def always
		 * matches its keys.
		 */
		public VettaParamDef AddParamDef(int id, int model_id, int cpn, VettaParamDef def)
		{
			def.cpn = cpn;
			def.ID = id;
			// The model id fills the high 32 bits and the int the low 32. A negative int
			// sign-extends over the high half, so any cpn of -1 gives key -1 whatever the model
			// id, and the last such def stored wins.
			long id_key = (long)model_id << 32 | id;
			long cpn_key = (long)model_id << 32 | cpn;
			m_ID_cpn_map.Put(id_key,def);
			m_cpn_ID_map.Put(cpn_key,def);
			return def;
		}

		public VettaParamDef GetDefFromParamID(int id, int model_id)
		{
			// Returns null when no definition is stored for that model id and param id.
			return (VettaParamDef)m_ID_cpn_map.Get((long)model_id << 32 | id);
		}

		public VettaParamDef GetDefFromCPN(int cpn, int model_id)
		{
			return (VettaParamDef)m_cpn_ID_map.Get((long)model_id << 32 | cpn);
		}
	}
        
    /**
     * Checks units in fixed priority, stomps 1 to 3, then the tremolos, mod and delay, and returns
     * the tempo cpn of the first that is enabled and locked, the stomps also needing a delay or
     * modulation model; -1 when none qualifies.
     */
    public int GetValidTempoCPN(L6Patch patch)
    {
        // Fixed true, so the lock param is always required.
        boolean check_locks = true;
        
        // 0x000202 is CAT_STOMP1, page PG2, number 2; the stomp 2 and 3 results differ only in
        // category.
        if (GetParamValueBoolean(patch, L6VettaParamMap.STOMP1_ENABLE) &&
        		IsTempoModel(patch,L6VettaParamMap.STOMP1_MODEL) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.STOMP1_LOCK)))
        { return 0x000202; }

        if (GetParamValueBoolean(patch,L6VettaParamMap.STOMP2_ENABLE) &&
        		IsTempoModel(patch,L6VettaParamMap.STOMP2_MODEL) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.STOMP2_LOCK)))
        { return 0x010202; }

        if (GetParamValueBoolean(patch,L6VettaParamMap.STOMP3_ENABLE) &&
        		IsTempoModel(patch,L6VettaParamMap.STOMP3_MODEL) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.STOMP3_LOCK)))
        { return 0x020202; }

        // Both tremolo tests use the shared TREM_ENABLE; they differ by lock and by page, PG2 for
        // the first unit and PG3 for the second.
        if (GetParamValueBoolean(patch,L6VettaParamMap.TREM_ENABLE) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.TREM1_LOCK)))
        { return 0x030202; }
            
        if (GetParamValueBoolean(patch,L6VettaParamMap.TREM_ENABLE) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.TREM2_LOCK)))
        { return 0x030302; }

        // Mod and delay return PG2 number 2 in CAT_MOD and CAT_DELAY, checked after every stomp
        // and tremolo test.
        if (GetParamValueBoolean(patch,L6VettaParamMap.MOD_ENABLE) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.MOD_LOCK)))
        { return 0x090202; }

        if (GetParamValueBoolean(patch,L6VettaParamMap.DELAY_ENABLE) && 
        		(!check_locks || GetParamValueBoolean(patch,L6VettaParamMap.DELAY_LOCK)))
        { return 0x0A0202; }

        // not a valid tempo
        return -1;
    }

	private boolean IsTempoModel(L6Patch patch,int model_param_id)
	{
		// The current model id comes from the stomp's selector param, and L6Assets.GetFamily
		// reduces it to the family tested below.
		int fam = L6Assets.GetFamily(GetParamValueInt(patch,model_param_id)); // get current model id

		// delay or modulation family
		return ((fam == 0x020000) || (fam == 0x030000));
	}
    	
	//
	// SubFunc: ConvertFromCodedSignedInt()
	//
	private static int ConvertFromCodedSignedInt(int val, int size)
	{
		// Example: 0xF6 as TYPE_BYTE becomes 246 - 256 = -10; as a word, 0x00F6 stays 246 while
		// 0xFFF6 becomes -10.
		if (size == VettaParamDef.TYPE_BYTE)
		{
			val &= 0xFF;
			if ((val & 0x80) != 0)
				val -= 0x100;
		}
		else
		{
			val &= 0xFFFF;
			if ((val & 0x8000) != 0)
				val -= 0x10000;
		}
		
		return val;
	}
	
	
	/**
	 * Maps four ids to family numbers 0, 1 and 2, with two ids sharing 0, and returns 0x7F for any
	 * other id.
	 */
	public static int MapVariaxIDToFamily(int id)
	{
		switch (id)
		{
		case 0x070000:
		case 0x070004:
			return 0;

		case 0x070001:
			return 1;
			
		case 0x070002:
			return 2;
		}
		
		return 0x7F;
	}

	/**
	 * Every getter is called with creation off, so building the list never changes the patch; an
	 * absent unit just produces no item.
	 */
	public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromPatch(L6Patch patch)
	{
		Vector map = new Vector();

		L6Model gate_model = GetGateModel(patch,false);
		L6Model stomp1_model = GetStompModel(patch,0,false);
		L6Model stomp2_model = GetStompModel(patch,1,false);
		L6Model stomp3_model = GetStompModel(patch,2,false);
		L6Model amp1_model = GetAmpModel(patch,0,false);
		L6Model amp2_model = GetAmpModel(patch,1,false);
		L6Model dblt_model = GetDblTrkrModel(patch,false);
		L6Model cab1_model = GetCabModel(patch,0,false);
		L6Model cab2_model = GetCabModel(patch,1,false);
		L6Model air_model = GetAIRModel(patch,false);
		L6Model comp1_model = GetCompModel(patch,0,false);
		L6Model comp2_model = GetCompModel(patch,1,false);
		L6Model tremolo1_model = GetTremModel(patch,0,false);
		L6Model tremolo2_model = GetTremModel(patch,1,false);
		L6Model eq1_model = GetEQModel(patch,0,false);
		L6Model eq2_model = GetEQModel(patch,1,false);
		L6Model mod_model = GetModModel(patch,false);
		L6Model delay_model = GetDelayModel(patch,false);
		L6Model reverb_model = GetReverbModel(patch,false);
		L6Model pitch_model = GetPitchModel(patch,false);
		L6Model loop_model = GetLoopModel(patch,false);
		L6Model floorboard_model = GetFloorboardModel(patch,false);
		L6Model wah_model = GetWahPedalModel(patch,false);
		L6Model vol_model = GetVolPedalModel(patch,false);
		L6Model globals_model = GetSystemModel(patch,false);

		// Items appear in this order; stomps, amps, cabs and the three post effects add their
		// asset name to the label.
		MaybeAddTemplateItem(map,patch,gate_model,"Gate",false);
		MaybeAddTemplateItem(map,patch,stomp1_model,"Stomp 1",true);
		MaybeAddTemplateItem(map,patch,stomp2_model,"Stomp 2",true);
		MaybeAddTemplateItem(map,patch,stomp3_model,"Stomp 3",true);
		MaybeAddTemplateItem(map,patch,amp1_model,"Amp 1",true);
		MaybeAddTemplateItem(map,patch,amp2_model,"Amp 2",true);
		MaybeAddTemplateItem(map,patch,cab1_model,"Cab 1",true);
		MaybeAddTemplateItem(map,patch,cab2_model,"Cab 2",true);
		// The mic item is added only when a definition exists for CHANNEL_AIR_MODEL, and its label
		// carries the current value as that definition's format renders it.
		if (air_model != null)
		{
			L6ParamDefinition param_def = GetParamDefinition(patch,CHANNEL_AIR_MODEL);
			int param_value = GetParam(patch,CHANNEL_AIR_MODEL);
			if (param_def != null)
			{
				String desc = param_def.GetFormat().ToString(new L6ValueUnionRef(param_value), param_def, 0);
				MaybeAddTemplateItem(map,patch,air_model,"Mic (" + desc + ")",false);
			}
		}
		MaybeAddTemplateItem(map,patch,dblt_model,"Double Tracker",false);
		MaybeAddTemplateItem(map,patch,comp1_model,"Compressor 1",false);
		MaybeAddTemplateItem(map,patch,comp2_model,"Compressor 2", false);
		MaybeAddTemplateItem(map,patch,tremolo1_model,"Tremolo 1", false);
		MaybeAddTemplateItem(map,patch,tremolo2_model,"Tremolo 2", false);
		MaybeAddTemplateItem(map,patch,eq1_model,"EQ 1",false);
		MaybeAddTemplateItem(map,patch,eq2_model,"EQ 2",false);
		MaybeAddTemplateItem(map,patch,mod_model,"Post Modulation",true);
		MaybeAddTemplateItem(map,patch,delay_model,"Post Delay",true);
		MaybeAddTemplateItem(map,patch,reverb_model,"Post Reverb",true);
		MaybeAddTemplateItem(map,patch,pitch_model,"Pitch Shifter",false);
		MaybeAddTemplateItem(map,patch,loop_model,"FX Loop",false);
		// Floorboard, wah and volume pedal form one item holding an array, skipped only when all
		// three are null.
		MaybeAddTemplateItem(map,patch,new L6Model[]{floorboard_model,wah_model,vol_model},"Wah/Vol/Pedals",false);
		MaybeAddTemplateItem(map,patch,globals_model,"Variax",false);

		return (L6PatchTemplate.TemplateItem[])map.toArray(new L6PatchTemplate.TemplateItem[map.size()]);
	}

	public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromTemplate(L6PatchTemplate template)
	{
		// The cast throws ClassCastException for a template that is not an L6Patch.
		return GetTemplateItemsFromPatch((L6Patch)template);
	}

	public void ApplyTemplateItems(L6Patch destination,L6PatchTemplate source,L6PatchTemplate.TemplateItem[] template_items)
	{
		// Items must be VettaTemplateItem. Each model goes through LoadTemplateModel, which per
		// slot replaces, relocates or merges; the L6TonePatcher stomp-slot call below runs once,
		// after every item is loaded.
		for (int i=0; i<template_items.length; i++)
		{
			VettaTemplateItem vitem = (VettaTemplateItem)template_items[i];
				
			if (vitem.m_obj instanceof L6Model)
			{
				L6Model model = (L6Model)vitem.m_obj;
				LoadTemplateModel(destination,model);
			}
			else if (vitem.m_obj instanceof L6Model[])
			{
				L6Model[] models = (L6Model[])vitem.m_obj;
				for (int j=0; j<models.length; j++)
				{
					LoadTemplateModel(destination,models[j]);
				}
			}
		}

		// fix stomp slots if overlapping or not complete
		
		L6TonePatcher.FixVettaStompSlotOverlap(destination,true);
	}

	public L6PatchTemplate CreateTemplate(L6Patch source,L6PatchTemplate.TemplateItem[] template_items)
	{
		// The template is tagged with the source patch's target MIDI id and device version, and
		// the models of the chosen items are loaded into it in item order.
		L6PatchTemplate template = new L6PatchTemplate(null,source.GetTargetMIDIID(),source.GetTargetDeviceVersion().GetInt());
	
		for (int i=0; i<template_items.length; i++)
		{
			VettaTemplateItem vitem = (VettaTemplateItem)template_items[i];
				
			if (vitem.m_obj instanceof L6Model)
			{
				L6Model model = (L6Model)vitem.m_obj;
				template.LoadModel(model);
			}
			else if (vitem.m_obj instanceof L6Model[])
			{
				L6Model[] models = (L6Model[])vitem.m_obj;
				for (int j=0; j<models.length; j++)
				{
					template.LoadModel(models[j]);
				}
			}
		}

		return template;
	}

	/**
	* LoadTemplateModel
	*/
	
	private void LoadTemplateModel(L6Patch patch,L6Model model)
	{
		// this method may be called with a null model, so
		// check and return		
		if (model == null)
		{ return; }
		
		// The slot decides the treatment: the system slot merges, pedal slots replace as a group,
		// stomp slots and the first five post-fx slots relocate, and any other slot is loaded as
		// is.
		int slot = model.GetSlot();
	        
		// system model: keep the existing one and copy only the variax params
		if (slot == 16842752)
		{
			// An existing system model keeps its own params except the nine behind VARIAX_0_MODEL
			// to VARIAX_2_PARAM3, whose model_PIDs are the switch_pid and knob_pid values given in
			// Init, such as 0x200004 for VARIAX_0_MODEL.
			L6Model ex_model = patch.GetModel(16842752);
			if (ex_model != null)
			{
				CopyModelParam(model,ex_model,0x200004);
				CopyModelParam(model,ex_model,0x100005);
				CopyModelParam(model,ex_model,0x200006);
				CopyModelParam(model,ex_model,0x100007);
				CopyModelParam(model,ex_model,0x100008);
				CopyModelParam(model,ex_model,0x200009);
				CopyModelParam(model,ex_model,0x10000A);
				CopyModelParam(model,ex_model,0x10000B);
				CopyModelParam(model,ex_model,0x10000C);
			}
			else
			{
				// Without a system model in the patch, the template's whole system model is
				// loaded.
				patch.LoadModel(model);
			}
			return;
		}
	    
		// volume pedal slots
		if (slot == 16908289 ||
			slot == 16908301 ||
				slot == 17104897 ||
					slot == 17104907)
		{
			// remove all
			patch.UnloadModel(16908289);
			// All four volume slots are cleared first, so only one volume pedal remains, whichever
			// slot the template used.
			patch.UnloadModel(16908301);
			patch.UnloadModel(17104897);
			patch.UnloadModel(17104907);
	
			patch.LoadModel(model);
			return;
		}
	        
		// wah pedal slots
		if (slot == 16908290 ||
				slot == 16908300)
		{
			// Both wah slots are cleared first, so only one wah model remains.
			patch.UnloadModel(16908290);
			patch.UnloadModel(16908300);
			
			patch.LoadModel(model);
			return;
		}
        
		// stomp slots
		if (slot >= 16908291 && slot <= 16908299)
		{
			// -1 makes LoadStompTemplateModel keep the model's own slot and ordinal.
			LoadStompTemplateModel(patch,model,-1,-1);
			return;
		}
        
		// post fx slots
		if (slot >= 17104899 && slot <= 17104903)
		{
			// relocate model to an available fx slot
			LoadPostFXTemplateModel(patch,model,-1);
			// -1 makes LoadPostFXTemplateModel start from the model's own slot before searching
			// for a free one.
			return;
		}

		// overwrite the actual model
		patch.LoadModel(model);
	}

	private void CopyModelParam(L6Model src,L6Model dest,int p_id)
		{
			// A param absent from the source is skipped; the destination param is created when
			// absent, then takes the source's contents.
			L6ModelParam param = src.FindParam(p_id,false);
			if (param != null)
			{
				dest.FindParam(p_id,true).CopyFrom(param);
			}
		}
		
		/**
		* LoadStompTemplateModel
		*/
		
    private void LoadStompTemplateModel(L6Patch patch, L6Model model, int slot, int ord)
	{
		// slot and ord of -1 mean take them from the model itself.
		if (slot == -1)
			slot = model.GetSlot();

		if (ord == -1)
			ord = model.GetOrdinal();

		// remove any other model with the same ordinal

                L6Model ord_cmp_model = GetStompModel(patch,ord,false);

                // Removing the stomp with the same ordinal first keeps ordinals unique among
                // loaded stomps; GetStompModel with creation off returns null when there is none.
                if (ord_cmp_model != null)
                {
                        patch.UnloadModel(ord_cmp_model.GetSlot());
                }
		
		// scoot other models in slot space 
		if (patch.GetModel(slot) != null)
		{
			// When the target slot is taken, models in its triple are shifted to free it. For the
			// first slot the middle model moves to the third slot before the first moves to the
			// middle, so no move lands on a slot still occupied.
			switch(slot)
			{
			case 16908291:
				patch.MoveModel(16908292,16908293);
				patch.MoveModel(16908291,16908292);
				break;
			case 16908292:
				// For a middle slot its occupant moves to whichever neighbour is free: the first
				// slot if the third is loaded, otherwise the third.
				if (patch.IsModelLoaded(16908293)) { patch.MoveModel(16908292,16908291); }
				else { patch.MoveModel(16908292,16908293); }
				break;
			case 16908293:
				// For a last slot the middle model moves to the first slot before the last moves
				// to the middle.
				patch.MoveModel(16908292,16908291);
				patch.MoveModel(16908293,16908292);
				break;
			case 16908294:
				patch.MoveModel(16908295,16908296);
				patch.MoveModel(16908294,16908295);
				break;
			case 16908295:
				if (patch.IsModelLoaded(16908296)) { patch.MoveModel(16908295,16908294); }
				else { patch.MoveModel(16908295,16908296); }
				break;
			case 16908296:
				patch.MoveModel(16908295,16908294);
				patch.MoveModel(16908296,16908295);
				break;
			case 16908297:
				patch.MoveModel(16908298,16908299);
				patch.MoveModel(16908297,16908298);
				break;
			case 16908298:
				if (patch.IsModelLoaded(16908299)) { patch.MoveModel(16908298,16908297); }
				else { patch.MoveModel(16908298,16908299); }
				break;
			case 16908299:
				patch.MoveModel(16908298,16908297);
				patch.MoveModel(16908299,16908298);
				break;
			}
			
		}

		// The ordinal and slot are written onto the model object itself before it is loaded.
		model.SetOrdinal(ord);
		model.SetSlot(slot);
		patch.LoadModel(model);
	}


		/**
		* LoadPostFXTemplateModel
		*/
		
    private void LoadPostFXTemplateModel(L6Patch patch, L6Model model, int slot)
	{
		// -1 means start from the model's own slot, used only if no free slot is found.
		if (slot == -1)
			slot = model.GetSlot();

		// unload any existing model of the same kind
		// so the same fx isn't loaded twice

		int modid = model.GetID();
		// The same-kind unit is unloaded before the free-slot search, so its slot can be taken by
		// the incoming model.
		switch(L6Assets.GetFamily(modid))
		{
		case 0x020000: // delay
			patch.UnloadModel(GetDelayModel(patch,false));
			break;
		case 0x030000: // modulation
			patch.UnloadModel(GetModModel(patch,false));
			break;
		case 0x040000: // reverb
			patch.UnloadModel(GetReverbModel(patch,false));
			break;
		default:
			// Pitch and loop are identified by exact asset id, as in GetPitchModel and
			// GetLoopModel.
			if (modid == 34275337) { patch.UnloadModel(GetPitchModel(patch,false)); }
			else if (modid == 34275335) { patch.UnloadModel(GetLoopModel(patch,false)); }		
		}

		// move to the first free fx slot
		
		int move_slot = -1;

		// Only the first five post-fx slots are candidates, in order; if all five are taken the
		// model keeps its own slot.
		if (!patch.IsModelLoaded(17104899))
		{
			move_slot = 17104899;
		}
		else if (!patch.IsModelLoaded(17104900))
		{
			move_slot = 17104900;
		}
		else if (!patch.IsModelLoaded(17104901))
		{
			move_slot = 17104901;
		}
		else if (!patch.IsModelLoaded(17104902))
		{
			move_slot = 17104902;
		}
		else if (!patch.IsModelLoaded(17104903))
		{
			move_slot = 17104903;
		}

		if (move_slot != -1)
		{
			slot = move_slot;
		}
		
		model.SetSlot(slot);
		patch.LoadModel(model);
	}

		/**
		 * m_obj holds either one L6Model or an L6Model array, and ApplyTemplateItems and
		 * CreateTemplate handle both forms.
		 */
		private class VettaTemplateItem
			implements L6PatchTemplate.TemplateItem
		{
			public String m_name = null;
			public Object m_obj = null;
			public L6Patch m_source = null;
			
			public VettaTemplateItem(Object obj,String name)
			{
				m_obj = obj;
				m_name = name;
				m_source = null;
			}
			
			/**
			 * The label built by MaybeAddTemplateItem is what the item shows as text.
			 */
			public String toString()
			{
				return m_name;
			}
		}
		
		/**
		* MaybeAddTemplateItem
		*/
	
		private void MaybeAddTemplateItem(Vector list,L6Patch patch,Object obj,String name,boolean use_asset_name)
		{
			// An array counts as present if any element is non-null; otherwise it is treated as
			// null and no item is added.
			if (obj instanceof L6Model[])
			{
				boolean model_found = false;
				L6Model[] models = (L6Model[])obj;
				for (int i=0; i<models.length; i++)
				{
					if (models[i] != null)
					{
						model_found = true;
						break;
					}
				}
				if (!model_found)
				{ obj = null; }
			}

			if (obj != null)
			{
				// Asset names are looked up only for single models, keyed by the patch's target
				// MIDI id; a null name leaves the label unchanged.
				if (use_asset_name && (obj instanceof L6Model))
				{
					String asset_name = L6Assets.GetAssetName(((L6Model)obj).GetID(),patch.GetTargetMIDIID());
					if (asset_name != null)
					{ name = name + " (" + asset_name + ")"; }
				}
				list.add(new VettaTemplateItem(obj,name));
			}
		}



		// FRAMEWORK

	    public abstract class ParamCoder
	    {
			/**
			 * mode tells a coder which path the value travels; of the coders here only
			 * BooleanCoder changes its result by mode.
			 */
			public static final int CC = 0;
			public static final int CPN = 1;
			public static final int SYSEX = 2;

			/**
			 * Encode turns the patch value, often float bits, into the device value; Decode turns
			 * a device value back into patch form.
			 */
			public abstract int Encode(int value,int mode,VettaParamDef param_def);
			public abstract int Decode(int value,int mode,VettaParamDef param_def);

			/**
			 * Returns a wrapper that delegates to this coder and prints each conversion.
			 */
			public ParamCoder Debug()
			{
				return DebugCoder(this);
			}

			public ParamCoder Debug(String msg)
			{
				return DebugCoder(msg,this);
			}
		}
     
		private ParamCoder DebugCoder(ParamCoder coder)
		{
			return DebugCoder(null,coder);
		}

	    // wraps a coder and prints every conversion
		private ParamCoder DebugCoder(String dbg_desc,final ParamCoder src)
		{
			// The wrapper delegates first and prints after; with no message it takes the name from
			// param_def.param_def, so it needs a definition whose L6ParamDefinition is not null.
			final String name = dbg_desc;
			return new ParamCoder()
			{
				// Indexed by mode, so a mode outside 0 to 2 throws ArrayIndexOutOfBoundsException
				// when printing.
				public String[] modestr = new String[]
				{
					"CC","CPN","SYSEX",
				};

				public int Encode(int value,int mode,VettaParamDef param_def)
				{
					String pname = name != null ? name : param_def.param_def.GetName();
					int v = src.Encode(value,mode,param_def);
					System.out.println("DebugCoder: " + pname + " " + modestr[mode] + " encode(" + "0x" + L6StaticUtils.HexInt32(value) + ") = " + L6StaticUtils.HexInt32(v));
					return v;
				}

				public int Decode(int value,int mode,VettaParamDef param_def)
				{
					String pname = name != null ? name : param_def.param_def.GetName();
					int v = src.Decode(value,mode,param_def);
					System.out.println("DebugCoder: " + pname + " " + modestr[mode] + " decode(" + "0x" + L6StaticUtils.HexInt32(value) + ") = " + L6StaticUtils.HexInt32(v));
					return v;
				}
			};
		}
	    
	    /**
	     * invert flips the meaning in both directions; Init uses it for GLOBAL_STEREO_ENABLE.
	     */
	    private class BooleanCoder
	    	extends ParamCoder
	    {
	    	private boolean m_invert = false;
	    	public BooleanCoder(boolean invert)
	    	{
	        	m_invert = invert;
	    	}
	    	
	    	// true is 127 via CC, 1 otherwise
	    	public int Encode(int value,int mode,VettaParamDef param_def)
	    	{
	    		// Example: with invert set, value 0 encodes to 1, or to 127 in CC mode.
	    		return (((value != 0) ^ m_invert) ? (mode == CC ? 127 : 1) : 0);
	    	}
	    	public int Decode(int value,int mode,VettaParamDef param_def)
	    	{
	    		// CC values above 63 read as true, so 64 gives 1 and 63 gives 0 before inversion;
	    		// other modes treat any nonzero value as true.
	    		return ((mode == CC ? (value > 63) : (value != 0)) ^ m_invert) ? 1 : 0;
	    	}
	    }

	    /**
	     * Scales only when the definition's L6ParamDefinition is float; otherwise, including a
	     * null definition, the value passes through both ways.
	     */
	    private class FloatToKnobCoder
	    	extends ParamCoder
	    {
	    	private int m_maxval = 127;
	    	
	    	public FloatToKnobCoder(int maxval)
	    	{
	        	m_maxval = maxval;
	    	}
	    	
	    	public int Encode(int value,int mode,VettaParamDef param_def)
	    	{
	    		if (param_def.param_def != null && param_def.param_def.IsFloat())
	    		{
	    			// Truncates: 0.5f times 127 is 63.5, sent as 63, and decoding 63 gives 63/127,
	    			// about 0.496f, so values do not round-trip exactly.
	    			float value_f = Float.intBitsToFloat(value) * m_maxval;
	    			return (int)value_f;
	    		}
	    			
	    		return value;
	    	}
	    	
	    	public int Decode(int value,int mode,VettaParamDef param_def)
	    	{
	    		if (param_def.param_def != null && param_def.param_def.IsFloat())
	    		{
	    			float value_f = (float)value / m_maxval;
	    			return Float.floatToIntBits(value_f);
	    		}
	    		
	    		return value;
	    	}
	    }

	    /**
	     * Linear map between an input range and an output range; the float constructor treats
	     * input as float bits, the int constructor as plain ints.
	     */
	    private class RangeMapCoder
	    	extends ParamCoder
	    {
	    	private boolean m_isfloat = false;
	    	private float m_in_low = 0.0f;
	    	private float m_in_range = 1.0f;
	    	
	    	private int m_out_low = 0;
	    	private int m_out_range = 127;

            // for decode (CC to internal)
            private boolean m_signed = false; 
	    
	    	/**
	    	 * Ranges are kept as low end and width; a zero-width range divides by zero in float
	    	 * arithmetic and yields infinity or NaN rather than an exception.
	    	 */
	    	public RangeMapCoder(float in_low,float in_high,int out_low,int out_high)
	    	{
	    		m_isfloat = true;
	    		m_in_low = in_low;
	    		m_in_range = in_high - in_low;
	    		
	    		m_out_low = out_low;
	    		m_out_range = out_high - out_low;
	    	}
	    	
	    	public RangeMapCoder(int in_low,int in_high,int out_low,int out_high)
	    	{
	    		m_isfloat = false;
	    		m_in_low = in_low;
	    		m_in_range = in_high - in_low;
	    		
	    		m_out_low = out_low;
	    		m_out_range = out_high - out_low;
	    	}
	    	
            // set signed flag for word if value is signed when decoding
            public void SetSigned(boolean is_signed)
	    	{
	    		// Set on depth_coder so that negative device values decode to negative floats.
	    		m_signed = is_signed;
	    	}
	    	
	    	public int Encode(int value,int mode,VettaParamDef param_def)
	    	{
	    		float in_value = m_isfloat ? Float.intBitsToFloat(value) : value;
	    		float real_value = in_value;
	    		
				// Truncates toward zero and keeps 16 bits, so negative outputs leave as
				// two's-complement words: -50 becomes 0xFFCE.
				int new_value = (int)((real_value - m_in_low) / (float)m_in_range * (float)m_out_range + (float)m_out_low);
	    		return new_value & 0xFFFF;
	    	}
	    	
	    	public int Decode(int value,int mode,VettaParamDef param_def)
	    	{
                // Sign extension uses the definition's size: with TYPE_BYTE only the low 8 bits
                // count.
                if (m_signed) 	
                { value = L6VettaParamMap.ConvertFromCodedSignedInt(value,param_def.type); }

				// Example with speed_coder: 1500 decodes to (1490/1490)*14.9+0.1 = 15.0f.
				float out_value = (float)(value - m_out_low) / (float)m_out_range * (float)m_in_range + (float)m_in_low;
	    		return m_isfloat ? Float.floatToIntBits(out_value) : (int)out_value;
	    	}
	    }
	  
	    /**
	     * Sends a float as a truncated 16-bit integer: 3.7f goes out as 3 and -6.0f as 0xFFFA.
	     */
	    private class FloatToIntWordCoder
	    	extends ParamCoder
	    {
	    	private boolean m_signed = false;
	    
	    	public FloatToIntWordCoder(boolean is_signed)
	    	{
	    		m_signed = is_signed;
	    	}

	    	public int Encode(int value,int mode,VettaParamDef param_def)
	    	{
	    		float value_f = Float.intBitsToFloat(value);
	    		int int_value = (int)value_f;
	    		return (int_value & 0xFFFF);
	    	}
	    	public int Decode(int value,int mode,VettaParamDef param_def)
	    	{
	    		// The unsigned form keeps 16 bits, so 0xFFFA reads back as 65530.0f; the signed
	    		// form gives -6.0f.
	    		float value_f = m_signed ?
	    				ConvertFromCodedSignedInt(value,param_def.type) :
	    					value & 0xFFFF;
	    		return Float.floatToIntBits(value_f);
	    	}
	    }
	    
        // converts between a float tempo and a millisecond period
		private class TempoCoder
			extends ParamCoder
		{
            public int Encode(int value,int mode,VettaParamDef param_def)
            {
				// A tempo of 0.0f divides to infinity and the int cast yields Integer.MAX_VALUE.
				int tempo = (int)(60000.0f / Float.intBitsToFloat(value));
                return tempo;
            }
		    	
            public int Decode(int value,int mode,VettaParamDef param_def)
            {
				// The int is promoted to float, so decoding 0 gives positive infinity bits rather
				// than an exception.
				float tempo = 60000.0f / value;
				int tempo_bits = Float.floatToIntBits(tempo);
		    return tempo_bits;
            }
		}

	    // maps asset ids to device words and back, -1 if unknown
        private class AssetCoder
            extends ParamCoder
        {
        	/**
        	 * Two maps keep both directions; AddModel with a repeated asset or word overwrites
        	 * that direction's earlier entry.
        	 */
        	private L6IntToIntMap m_asset_to_word = new L6IntToIntMap(8,4);
        	private L6IntToIntMap m_word_to_asset = new L6IntToIntMap(8,4);
        	
            public void AddModel(int asset,int word)
            {
                m_asset_to_word.Put(asset,word);
                m_word_to_asset.Put(word,asset);
            }
            
            public int Encode(int value,int mode,VettaParamDef param_def)
            {
                // An asset not added encodes to -1, and Decode likewise returns -1 for an unknown
                // word.
                return m_asset_to_word.Get(value,-1);
            }

            public int Decode(int value,int mode,VettaParamDef param_def)
            {
                return m_word_to_asset.Get(value,-1);
            }
        }

        /**
         * Passes values through unchanged both ways, for enumerations and values already in device
         * form.
         */
        private class IntToIntCoder
            extends ParamCoder
        {
            public int Encode(int value,int mode,VettaParamDef param_def)
            {
                return value;
            }

            public int Decode(int value,int mode,VettaParamDef param_def)
            {
                return value;
            }
        }

    /**
     * Group 0 ids, served from the device's globals model rather than the patch; Init defines
     * them, but m_all_params_list leaves them out.
     */
    public static final int GLOBAL_AIR_MODE                 = 0x000;
    public static final int GLOBAL_AIR_MODEL                = 0x001;
    public static final int GLOBAL_WIDE_ENABLE              = 0x002;
    
    public static final int GLOBAL_DIRECT_TRIM              = 0x003;
    public static final int GLOBAL_SPEAKERS_ENABLE          = 0x004;
    public static final int GLOBAL_CAB_MODE                 = 0x005;
    public static final int GLOBAL_STEREO_ENABLE            = 0x006;
    
    public static final int GLOBAL_DIGOUT_FORMAT            = 0x007;
    public static final int GLOBAL_DIGOUT_SOURCE            = 0x008;
    public static final int GLOBAL_DIGOUT_JACK              = 0x009;
    public static final int GLOBAL_DIGOUT_GAIN              = 0x00A;
            
    public static final int GLOBAL_VARIAX_IN_ENABLE         = 0x00B;
    public static final int GLOBAL_DIGIN_SOURCE             = 0x00C;
    public static final int GLOBAL_ANAIN_ENABLE             = 0x00D;
    
    public static final int GLOBAL_VARIAX_CONTROL_ENABLE    = 0x00E;
    public static final int GLOBAL_FAVORITE_FUNCTION        = 0x00F;
    
    public static final int GLOBAL_LOUDNESS                 = 0x010;
    public static final int GLOBAL_PRESENCE                 = 0x011;

    public static final int GLOBAL_VARIAX_WIRELESS_ENABLE   = 0x012;

        // cpn categories
        private static final int CAT_STOMP1             =0x00000000;
        /**
         * Category values fill bits 16 to 23 of a cpn; DefineModels and DefineModelsWithCatMod
         * overwrite those bits, and GetParamRelevantModelIDForCPN reads them back.
         */
        private static final int CAT_STOMP2             =0x00010000;
        private static final int CAT_STOMP3             =0x00020000;
        private static final int CAT_TREM               =0x00030000;
        private static final int CAT_GATE               =0x00040000;
        private static final int CAT_COMP               =0x00050000;
        private static final int CAT_EQ                 =0x00060000;
        private static final int CAT_LOOP               =0x00070000;
        private static final int CAT_PITCH              =0x00080000;
        private static final int CAT_MOD                =0x00090000;
        private static final int CAT_DELAY              =0x000A0000;
        private static final int CAT_REVERB             =0x000B0000;
        private static final int CAT_DBLTRKR            =0x000C0000;
        private static final int CAT_AMPCAB             =0x000D0000;
        private static final int CAT_ROUTING            =0x000E0000;
        private static final int CAT_OUTPUT             =0x000F0000;
        private static final int CAT_FB                 =0x00100000;
        private static final int CAT_SYSTEM             =0x00110000;
        public static final int MASK_CAT                =0x00FF0000;


        private static final int PG0                    =0x00000000;
        /**
         * Page values fill bits 8 to 15; GetValidTempoCPN returns cpns on PG2 and PG3.
         */
        private static final int PG1                    =0x00000100; 
        private static final int PG2                    =0x00000200;
        private static final int PG3                    =0x00000300;
        private static final int PG4                    =0x00000400; 
        private static final int PG5                    =0x00000500;
        private static final int PG6                    =0x00000600;
        private static final int PG7                    =0x00000700;
        public static final int MASK_PG                 =0x0000FF00;

        /**
         * The number part of a cpn is its low 8 bits, below the page and category.
         */
        public static final int MASK_NUM                =0x000000FF;
}
