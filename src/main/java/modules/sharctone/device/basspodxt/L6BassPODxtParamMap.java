/*
 * Supplies the model catalogue and effect parameter layouts for one product family on top of the
 * shared parameter-map base class. Six getters return fixed model id lists, and the Setup methods
 * register a parameter layout through AddFXLayout for each stomp, mod and delay id. The ids
 * registered in each Setup method match the corresponding list entry for entry and in the same
 * order, so a change to one list needs the same change in its Setup method. Reverb has neither
 * models nor layouts.
 */
package modules.sharctone.device.basspodxt;

import cmn.l6java.patch.L6ParamDefinition;

import modules.sharctone.device.L6AX3ParamDefs.FXParams;
import modules.sharctone.device.L6SharcToneParamMap;

public class L6BassPODxtParamMap extends L6SharcToneParamMap {
    /**
     * Twenty-nine consecutive ids, 0x00030000 up to 0x0003001C, in ascending order.
     */
    private static final int AMP_MODELS[] = {0x00030000, 0x00030001, 0x00030002, 0x00030003, 
                                             0x00030004, 0x00030005, 0x00030006, 0x00030007, 
                                             0x00030008, 0x00030009, 0x0003000A, 0x0003000B,
                                             0x0003000C, 0x0003000D, 0x0003000E, 0x0003000F,
                                             0x00030010, 0x00030011, 0x00030012, 0x00030013,
                                             0x00030014, 0x00030015, 0x00030016, 0x00030017,
                                             0x00030018, 0x00030019, 0x0003001A, 0x0003001B,
                                             0x0003001C};
    /**
     * Twenty-three consecutive ids, 0x01030000 up to 0x01030016.
     */
    private static final int CAB_MODELS[] = {0x01030000, 0x01030001, 0x01030002, 0x01030003,
                                             0x01030004, 0x01030005, 0x01030006, 0x01030007,
                                             0x01030008, 0x01030009, 0x0103000A, 0x0103000B,
                                             0x0103000C, 0x0103000D, 0x0103000E, 0x0103000F,
                                             0x01030010, 0x01030011, 0x01030012, 0x01030013,
                                             0x01030014, 0x01030015, 0x01030016};
    /**
     * Twenty-two ids from three id groups, not sorted; the order is the same as the AddFXLayout
     * calls in SetupStompLayouts.
     */
    private static final int STOMP_MODELS[] = {0x02050008, 0x02050003, 0x02050005, 0x02050000,
                                               0x02050002, 0x02050004, 0x02050009, 0x02000002,
                                               0x02000004, 0x02000005, 0x020A0000, 0x020A000A,
                                               0x020A0005, 0x020A000C, 0x020A0006, 0x020A0007,
                                               0x020A0003, 0x020A0004, 0x020A0009, 0x020A0001,
                                               0x020A0002, 0x020A0008};
    /**
     * Thirteen ids, all in the 0x0203 group, listed in the same order that SetupModLayouts
     * registers them.
     */
    private static final int MOD_MODELS[] = {0x02030016, 0x02030005, 0x02030006, 0x02030007,
                                             0x02030008, 0x02030009, 0x0203000A, 0x0203000B,
                                             0x0203000C, 0x0203001A, 0x0203001B, 0x02030018, 
                                             0x02030019};
    /**
     * Twenty-two ids from two groups, seven 0x0202 ids then fifteen 0x0204 ids; SetupDelayLayouts
     * registers a layout for every id in both groups.
     */
    private static final int DELAY_MODELS[] = {0x02020002, 0x02020003, 0x02020004, 0x02020005,
                                               0x02020006, 0x02020007, 0x0202000A, 0x02040002,
                                               0x02040003, 0x02040004, 0x02040005, 0x02040006,
                                               0x02040007, 0x02040008, 0x02040009, 0x0204000A,
                                               0x0204000B, 0x0204000C, 0x0204000D, 0x0204000E,
                                               0x0204000F, 0x02040010};
    /**
     * Empty rather than null, so GetReverbModelList hands callers a zero-length array and
     * SetupReverbLayouts has nothing to register.
     */
    private static final int REVERB_MODELS[] = {};
    
    /**
     * The product id only goes to the base class; the model lists and layouts here are the same
     * for every id.
     */
    public L6BassPODxtParamMap(int productID) {
        super(productID);
    }
    
    /**
     * Each getter returns the static array itself, shared by all instances, so callers must read
     * it and not write into it.
     */
    public int[] GetAmpModelList() {
        return AMP_MODELS;
    }
    
    public int[] GetCabModelList() {
        return CAB_MODELS;
    }
    
    public int[] GetStompModelList() {
        return STOMP_MODELS;
    }
    
    public int[] GetModModelList() {
        return MOD_MODELS;
    }
    
    public int[] GetDelayModelList() {
        return DELAY_MODELS;
    }
    
    public int[] GetReverbModelList() {
        return REVERB_MODELS;
    }

    /**
     * Each call keys one layout by model id; slot 0 is null in every layout and parameters start
     * at slot 1, with a null slot leaving that position empty, so for 0x02050008 BASS sits in slot
     * 1 and GAIN in slot 4.
     */
    protected void SetupStompLayouts() {
        L6ParamDefinition noParams[] = null;
        // Arrays shared by models with identical layouts: DRIVE_GAIN_TONE serves five ids and
        // SYN_FILT_DEC_MIX serves five.
        L6ParamDefinition DRIVE_GAIN_TONE[] = {null, FXParams.DRIVE, FXParams.GAIN, FXParams.TONE};
        L6ParamDefinition SYN_FILT_DEC_MIX[] = {null, FXParams.SYNWAVE, FXParams.FILTER, FXParams.DECAY, FXParams.MIX};
        
        AddFXLayout(0x02050008,   null, FXParams.BASS, FXParams.TREBLE, FXParams.DRIVE, FXParams.GAIN);
        AddFXLayout(0x02050003, DRIVE_GAIN_TONE);
        AddFXLayout(0x02050005, DRIVE_GAIN_TONE);
        AddFXLayout(0x02050000, DRIVE_GAIN_TONE);
        AddFXLayout(0x02050002, DRIVE_GAIN_TONE);
        AddFXLayout(0x02050004, DRIVE_GAIN_TONE);
        // Slot 3 is left empty here, so BLEND lands in slot 4 after DRIVE at 1 and TONESEL at 2.
        AddFXLayout(0x02050009,   null, FXParams.DRIVE, FXParams.TONESEL, null, FXParams.BLEND);
        AddFXLayout(0x02000002,   null, FXParams.SUSTAIN, FXParams.LEVEL);
        AddFXLayout(0x02000004,   null, FXParams.SUSTAIN, FXParams.LEVEL);
        AddFXLayout(0x02000005,   null, FXParams.SENS, FXParams.LEVEL);
        AddFXLayout(0x020A0000,   null, FXParams.SENS, FXParams.Q);
        // The leading nulls shift SENS and Q to slots 2 and 3, one later than in the 0x020A0000
        // layout above.
        AddFXLayout(0x020A000A,   null, null, FXParams.SENS, FXParams.Q);
        AddFXLayout(0x020A0005, SYN_FILT_DEC_MIX);
        // Only slots 1 and 4 are filled, with SYNWAVE and MIX; slots 2 and 3 stay empty where the
        // shared SYN_FILT_DEC_MIX layout has FILTER and DECAY.
        AddFXLayout(0x020A000C,   null, FXParams.SYNWAVE, null, null, FXParams.MIX);
        AddFXLayout(0x020A0006, SYN_FILT_DEC_MIX);
        AddFXLayout(0x020A0007,   null, FXParams.SYNWAVE, null, null, FXParams.MIX);
        AddFXLayout(0x020A0003, SYN_FILT_DEC_MIX);
        AddFXLayout(0x020A0004, SYN_FILT_DEC_MIX);
        AddFXLayout(0x020A0009,   null, FXParams.H1M335, FXParams.H1457, FXParams.WAVE, FXParams.MIX);
        AddFXLayout(0x020A0001, SYN_FILT_DEC_MIX);
        AddFXLayout(0x020A0002,   null, FXParams.SYNWAVE, FXParams.FILTER, FXParams.ATTACK, FXParams.MIX);
        AddFXLayout(0x020A0008,   null, FXParams.S1OG, FXParams.S2OG, null, FXParams.MIX);
    }
    
    @Override
    protected void SetupModLayouts() {
        L6ParamDefinition noParams[] = null;
        // Every mod layout is written inline and begins with the same null slot 0.
        AddFXLayout(0x02030016, null, FXParams.DEPTH, FXParams.PREDLY, FXParams.FEEDBACK, FXParams.MODWAV);
        AddFXLayout(0x02030005, null, FXParams.DEPTH, FXParams.BASS, FXParams.TREBLE);
        AddFXLayout(0x02030006, null, FXParams.DEPTH, FXParams.PREDLY, FXParams.FEEDBACK, FXParams.MODWAV);
        AddFXLayout(0x02030007, null, FXParams.DEPTH, FXParams.FEEDBACK, FXParams.MANUAL);
        AddFXLayout(0x02030008, null, FXParams.FEEDBACK);
        AddFXLayout(0x02030009, null, FXParams.DEPTH);
        AddFXLayout(0x0203000A, null, FXParams.WAVE);
        AddFXLayout(0x0203000B, null, FXParams.WAVE);
        // TONE goes to slot 2; slot 1 stays empty.
        AddFXLayout(0x0203000C, null, null, FXParams.TONE);
        AddFXLayout(0x0203001A, null, FXParams.DEPTH, FXParams.Q);
        AddFXLayout(0x0203001B, null, FXParams.DEPTH, FXParams.Q);
        AddFXLayout(0x02030018, null, FXParams.DEPTH, FXParams.Q);
        AddFXLayout(0x02030019, null, FXParams.FEEDBACK, FXParams.FLUTTER, FXParams.DIST);
    }
    
    @Override
    protected void SetupDelayLayouts() {
        L6ParamDefinition noParams[] = null;
        // FB_BASS_TREB serves two delay ids and the other three arrays one each; all of them put
        // FEEDBACK in slot 1.
        L6ParamDefinition FB_MODSP_DEP[] = {null, FXParams.FEEDBACK, FXParams.MODSPEED, FXParams.DEPTH};
        L6ParamDefinition FB_SPEED_DEPTH[] = {null, FXParams.FEEDBACK, FXParams.SPEED, FXParams.DEPTH};
        L6ParamDefinition FB_BASS_TREB[] = {null, FXParams.FEEDBACK, FXParams.BASS, FXParams.TREBLE};
        L6ParamDefinition FB_HEADS_FLUT[] = {null, FXParams.FEEDBACK, FXParams.HEADS, FXParams.FLUTTER};
        AddFXLayout(0x02020002, FB_BASS_TREB);
        AddFXLayout(0x02020003, FB_MODSP_DEP);
        AddFXLayout(0x02020004, null, FXParams.FEEDBACK, FXParams.FLUTTER, FXParams.DRIVE);
        AddFXLayout(0x02020005, FB_HEADS_FLUT);
        AddFXLayout(0x02020006, FB_SPEED_DEPTH);
        AddFXLayout(0x02020007, FB_BASS_TREB);
        AddFXLayout(0x0202000A, null, FXParams.FEEDBACK);

        // Layouts for the second id group of DELAY_MODELS; the first three leave slot 2 empty
        // between DWELL and TONE, and the rest fill slots 1 to 3 with DECAY, PREDLY and TONE.
        AddFXLayout(0x02040002, null, FXParams.DWELL, null, FXParams.TONE);
        AddFXLayout(0x02040003, null, FXParams.DWELL, null, FXParams.TONE);
        AddFXLayout(0x02040004, null, FXParams.DWELL, null, FXParams.TONE);
        AddFXLayout(0x02040005, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x02040006, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x02040007, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x02040008, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x02040009, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000A, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000B, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000C, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000D, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000E, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x0204000F, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
        AddFXLayout(0x02040010, null, FXParams.DECAY, FXParams.PREDLY, FXParams.TONE);
    }
    
    /**
     * Registers no layouts, in step with the empty REVERB_MODELS list.
     */
    @Override
    protected void SetupReverbLayouts() {
    
    }
}
