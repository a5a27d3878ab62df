/*
 * Builds and releases a shared table of L6ParamDefinition objects for amp, stomp, gate,
 * compressor, modulation, delay, reverb, volume, wah, EQ, tempo, D.I. and Variax settings, plus
 * generic effect parameters in the nested FXParams holder. Each definition pairs labels, a value
 * range and a display format taken from L6AX3ParamFormats. Callers bracket their use with Init and
 * Destroy, which keep a reference count, so only the first Init builds the table and only the
 * matching last Destroy releases it. Both paths go through the private Set, which writes every
 * public static field in one pass. L6AX3ParamFormats is initialized before the definitions are
 * built and destroyed after they are cleared.
 */
package modules.sharctone.device;

import cmn.l6java.patch.L6ParamDefinition;

/**
 * Holds only static state: the definitions are public static fields, so every user of the class
 * shares the same objects while the table is built.
 */
public class L6AX3ParamDefs
{
    /**
     * Number of Init calls not yet matched by a Destroy, where 0 means the table is not built. All
     * changes to it in this class happen inside the two synchronized methods, so the
     * test-then-change steps in each method run as one unit per call.
     */
    private static volatile int g_refcount = 0;
    
    /**
     * Passed as the third constructor argument of every definition below, so each definition gets
     * null in that position. Giving one definition a real value means replacing this constant at
     * that definition's call site only.
     */
    private static final String NEEDS_DESC = null;
    
    /**
     * True from the first Init until the matching last Destroy, which is the span in which the
     * definition fields hold objects. It is set only after Set(false) returns and cleared before
     * Set(true) runs.
     */
    private static boolean m_inited = false;
    
    /**
     * Synchronized on the class, so concurrent callers cannot both see a count of 0 and build the
     * table twice. Each call must later be matched by exactly one Destroy.
     */
    public static synchronized void Init() 
    {
        // Only the call that finds the count at 0 builds the table. For example, three Init calls
        // in a row build once and leave the count at 3.
        if (g_refcount == 0)
        {
            // The formats must exist first, because every definition built in Set reads a
            // L6AX3ParamFormats field at construction time and keeps what it read.
            L6AX3ParamFormats.Init();
            // Creates every definition, both top-level and in FXParams. If this throws, the
            // increment below is skipped and the count stays 0, so the next Init tries to build
            // again.
            L6AX3ParamDefs.Set(false);
            // Set only after the build completes, so it stays false if Set(false) throws.
            m_inited = true;
        }
        // Runs on every call, including the one that built the table, so the first caller holds
        // one count like all later callers.
        g_refcount++;
    }
    
    /**
     * Synchronized like Init, so a release cannot overlap with a build or with another release.
     * Callers must pair each call with an earlier Init: with one Init and two Destroys the count
     * goes 1, 0, -1, and a later Init would then see -1 and skip building.
     */
    public static synchronized void Destroy() 
    {
        // The count is decremented before it is tested. With a count of 3, two Destroys leave it
        // at 1 and release nothing, and the third brings it to 0 and releases the table.
        g_refcount--;
        // Only the call that brings the count back to 0 tears the table down, mirroring the single
        // build in Init.
        if (g_refcount == 0) 
        {
            // Cleared before the fields are nulled, the reverse of the order used in Init.
            m_inited = false;
            // Nulls every definition field. Definition objects that callers copied into their own
            // variables remain reachable; only the shared fields stop pointing at them.
            L6AX3ParamDefs.Set(true);
            // Formats are released last, after no shared definition field refers to them any more,
            // which reverses the order in Init.
            L6AX3ParamFormats.Destroy();
        }
    }

    /**
     * Private and called only from Init and Destroy while they hold the class lock. Each
     * assignment below follows one pattern, so a new parameter needs a field declaration and a
     * line here, or it stays null.
     */
    private static void Set(boolean clear)
    {
        //when "clear" is set every definition is released (set to null) instead of created
        
        AMP_ENABLE = clear ? null : new L6ParamDefinition("Amp Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        // Continuous controls use float bounds 0.0f to 1.0f with the PERCENT format, while on/off
        // and choice controls such as AMP_ENABLE use integer bounds.
        AMP_DRIVE = clear ? null : new L6ParamDefinition("Amp Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_BASS = clear ? null : new L6ParamDefinition("Amp Bass", "Bass", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_MID = clear ? null : new L6ParamDefinition("Amp Middle", "Mid", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_TREBLE = clear ? null : new L6ParamDefinition("Amp Treble", "Treble", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_PRESENCE = clear ? null : new L6ParamDefinition("Amp Presence", "Presence", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_CHANVOL = clear ? null : new L6ParamDefinition("Amp Channel Volume", "Chan Vol", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_LO_MID = clear ? null : new L6ParamDefinition("Amp Low Middle", "Lo Mid", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        AMP_HI_MID = clear ? null : new L6ParamDefinition("Amp High Middle", "Hi Mid", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // Two-state switch with integer bounds 0 to 1, shown through its own AMP_SW_MODE format
        // rather than ENABLE.
        AMP_SW_MODE = clear ? null : new L6ParamDefinition("Amp Switch Mode", "Amp Sw Mode", NEEDS_DESC, 0, 1, L6AX3ParamFormats.AMP_SW_MODE);
        // Labelled "Volume" here, although the field and long name tie it to the amp bypass.
        BYPASS_VOL = clear ? null : new L6ParamDefinition("Amp Bypass Volume", "Volume", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // Three microphone definitions share the same labels and the range 0 to 3, giving four
        // choices. They differ only in the format table, so a caller picks the field that matches
        // the device model.
        MIC_MODEL_PODXT = clear ? null : new L6ParamDefinition("Microphone Model", "Mic", NEEDS_DESC, 0, 3, L6AX3ParamFormats.MIC_MODEL_PODXT);
        MIC_MODEL_BASSPODXT = clear ? null : new L6ParamDefinition("Microphone Model", "Mic", NEEDS_DESC, 0, 3, L6AX3ParamFormats.MIC_MODEL_BASSPODXT);
        MIC_MODEL_FLEX3HD147 = clear ? null : new L6ParamDefinition("Microphone Model", "Mic", NEEDS_DESC, 0, 3, L6AX3ParamFormats.MIC_MODEL_FLEX3HD147);
        // Uses the same 0.0f to 1.0f PERCENT scaling as the amp tone controls above.
        ROOM_LEVEL = clear ? null : new L6ParamDefinition("Room Level", "Room", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // Stomp, gate, compressor, modulation, delay, reverb, wah, EQ and FX loop each have their
        // own enable definition. They all share the ENABLE format and the 0 to 1 range, and their
        // short labels are all "Enable".
        STOMP_ENABLE = clear ? null : new L6ParamDefinition("Stomp Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        STOMP_DRIVE = clear ? null : new L6ParamDefinition("Stomp Drive", "Drive", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        STOMP_GAIN = clear ? null : new L6ParamDefinition("Stomp Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        STOMP_TONE = clear ? null : new L6ParamDefinition("Stomp Tone", "Tone", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        GATE_ENABLE = clear ? null : new L6ParamDefinition("Noise Gate Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        // This is the only range in the class below zero: -96.0f to 0.0f, a span of 96 units shown
        // through the GATE_THRESH format.
        GATE_THRESH = clear ? null : new L6ParamDefinition("Noise Gate Threshold", "Thresh", NEEDS_DESC, -96.0f, 0.0f, L6AX3ParamFormats.GATE_THRESH);
        GATE_DECAY = clear ? null : new L6ParamDefinition("Noise Gate Decay Time", "Decay", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        COMP_ENABLE = clear ? null : new L6ParamDefinition("Compressor Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        // Unlike the gate threshold, the compressor threshold keeps the normalized 0.0f to 1.0f
        // range and relies on its COMP_THRESH format for display.
        COMP_THRESH = clear ? null : new L6ParamDefinition("Compressor Threshold", "Thresh", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.COMP_THRESH);
        COMP_AMOUNT = clear ? null : new L6ParamDefinition("Compressor Amount", "Amount", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        COMP_GAIN = clear ? null : new L6ParamDefinition("Compressor Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.COMP_GAIN);
        // Modulation speed is normalized like the other continuous controls but displayed through
        // MODSPEED instead of PERCENT.
        MOD_SPEED = clear ? null : new L6ParamDefinition("Mod Speed", "Speed", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.MODSPEED);
        MOD_MIX = clear ? null : new L6ParamDefinition("Mod Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        MOD_ENABLE = clear ? null : new L6ParamDefinition("Mod Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        MOD_PREPOST = clear ? null : new L6ParamDefinition("Mod Pre/Post", "Pre/Post", NEEDS_DESC, 0, 1, L6AX3ParamFormats.PREPOST);
        // Integer bounds 0 to 13 give 14 selectable positions. DELAY_NOTE uses the same range and
        // the same NOTE format.
        MOD_NOTE = clear ? null : new L6ParamDefinition("Mod Note", "Mod Note", NEEDS_DESC, 0, 13, L6AX3ParamFormats.NOTE);
        MOD_XOVER = clear ? null : new L6ParamDefinition("Mod Crossover Frequency", "X-Over", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.XOVER);
        // Delay time is stored normalized from 0.0f to 1.0f, and the DELAYTIME format turns it
        // into its displayed form.
        DELAY_TIME = clear ? null : new L6ParamDefinition("Delay Time", "Time", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.DELAYTIME);
        DELAY_MIX = clear ? null : new L6ParamDefinition("Delay Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        DELAY_ENABLE = clear ? null : new L6ParamDefinition("Delay Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        DELAY_PREPOST = clear ? null : new L6ParamDefinition("Delay Pre/Post", "Pre/Post", NEEDS_DESC, 0, 1, L6AX3ParamFormats.PREPOST);
        DELAY_NOTE = clear ? null : new L6ParamDefinition("Delay Note", "Delay Note", NEEDS_DESC, 0, 13, L6AX3ParamFormats.NOTE);
        DELAY_XOVER = clear ? null : new L6ParamDefinition("Delay Crossover Frequency", "X-Over", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.XOVER);
        // MOD_XOVER, DELAY_XOVER and FX_XOVER share the XOVER format and the normalized range, and
        // differ only in their long names.
        FX_XOVER = clear ? null : new L6ParamDefinition("FX Crossover Frequency", "X-Over", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.XOVER);
        REVERB_MIX = clear ? null : new L6ParamDefinition("Reverb Mix", "Mix", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        REVERB_ENABLE = clear ? null : new L6ParamDefinition("Reverb Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        REVERB_PREPOST = clear ? null : new L6ParamDefinition("Reverb Pre/Post", "Pre/Post", NEEDS_DESC, 0, 1, L6AX3ParamFormats.PREPOST);
        VOL_PREPOST = clear ? null : new L6ParamDefinition("Volume Pedal Pre/Post", "Pre/Post", NEEDS_DESC, 0, 1, L6AX3ParamFormats.PREPOST);
        VOL_LEVEL = clear ? null : new L6ParamDefinition("Volume Pedal Level", "Level", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        VOL_MIN = clear ? null : new L6ParamDefinition("Volume Pedal Minimum", "Vol Min", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        WAH_ENABLE = clear ? null : new L6ParamDefinition("Wah Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        WAH_POSITION = clear ? null : new L6ParamDefinition("Wah Position", "Wah Pos", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        EQ_ENABLE = clear ? null : new L6ParamDefinition("EQ Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        // The four XTEQ bands and the six BASSEQ bands below reuse the same long names band by
        // band. Each band has its own frequency format, so the same normalized value can display
        // differently per band and per table.
        XTEQ_FREQ1 = clear ? null : new L6ParamDefinition("EQ Band 1 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PODXT_EQ_BAND1_FREQ);
        XTEQ_FREQ2 = clear ? null : new L6ParamDefinition("EQ Band 2 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PODXT_EQ_BAND2_FREQ);
        XTEQ_FREQ3 = clear ? null : new L6ParamDefinition("EQ Band 3 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PODXT_EQ_BAND3_FREQ);
        XTEQ_FREQ4 = clear ? null : new L6ParamDefinition("EQ Band 4 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PODXT_EQ_BAND4_FREQ);
        BASSEQ_FREQ1 = clear ? null : new L6ParamDefinition("EQ Band 1 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND1_FREQ);
        BASSEQ_FREQ2 = clear ? null : new L6ParamDefinition("EQ Band 2 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND2_FREQ);
        BASSEQ_FREQ3 = clear ? null : new L6ParamDefinition("EQ Band 3 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND3_FREQ);
        BASSEQ_FREQ4 = clear ? null : new L6ParamDefinition("EQ Band 4 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND4_FREQ);
        BASSEQ_FREQ5 = clear ? null : new L6ParamDefinition("EQ Band 5 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND5_FREQ);
        BASSEQ_FREQ6 = clear ? null : new L6ParamDefinition("EQ Band 6 Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BASSPODXT_EQ_BAND6_FREQ);
        // All six gain definitions share the POST_EQ_GAIN format and the normalized range, so one
        // gain definition could serve any band. They are kept separate only for their
        // band-specific long names.
        EQ_GAIN1 = clear ? null : new L6ParamDefinition("EQ Band 1 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_GAIN2 = clear ? null : new L6ParamDefinition("EQ Band 2 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_GAIN3 = clear ? null : new L6ParamDefinition("EQ Band 3 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_GAIN4 = clear ? null : new L6ParamDefinition("EQ Band 4 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_GAIN5 = clear ? null : new L6ParamDefinition("EQ Band 5 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_GAIN6 = clear ? null : new L6ParamDefinition("EQ Band 6 Gain", "Gain", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.POST_EQ_GAIN);
        EQ_PREPOST = clear ? null : new L6ParamDefinition("EQ Pre/Post", "Pre/Post", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PREPOST);
        // One of the few ranges outside 0 to 1: bounds 30.0f to 240.0f, so the upper bound is
        // eight times the lower.
        TEMPO = clear ? null : new L6ParamDefinition("Channel Tempo", "Tempo", NEEDS_DESC, 30.0f, 240.0f, L6AX3ParamFormats.TEMPO);
        // Integer bounds 0 to 2 give three assignment choices, shown through the PEDAL_ASSIGN
        // format.
        PEDAL_ASSIGN = clear ? null : new L6ParamDefinition("Pedal Assign", "Assign", NEEDS_DESC, 0, 2, L6AX3ParamFormats.PEDAL_ASSIGN);
        TWEAK_PARAM = clear ? null : new L6ParamDefinition("Tweak Param", "Param", NEEDS_DESC, 0, 0, L6AX3ParamFormats.PERCENT);
        FXLOOP_ENABLE = clear ? null : new L6ParamDefinition("FX Loop Enable", "Enable", NEEDS_DESC, 0, 1, L6AX3ParamFormats.ENABLE);
        // Both D.I. parameters use the normalized range. DI_DELAY has its own format, while
        // DI_TO_MODEL is shown as a percentage.
        DI_TO_MODEL = clear ? null : new L6ParamDefinition("D.I. To Model", "DI>Model", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        DI_DELAY = clear ? null : new L6ParamDefinition("D.I. Delay", "DI Delay", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.DI_DELAY);
        // Variax definitions use integer bounds 0 to 0x7F, which is 0 to 127, or 128 values, the
        // largest range that fits in seven bits.
        VARIAX_FAMILY = clear ? null : new L6ParamDefinition("Variax Family", "Family", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY);
        // Each Variax family has its own model definition, told apart only by its format table.
        // The family value decides which family's model and parameter fields apply.
        VARIAX_FAMILY_0_MODEL = clear ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY_0_MODEL);
        // Per-family extra parameters pass null as the second argument, unlike most top-level
        // definitions, and reuse PERCENT over the 0 to 127 range. Families 0, 3 and 4 have one
        // extra parameter, family 1 has two and family 2 has three.
        VARIAX_FAMILY_0_PARAM1 = clear ? null : new L6ParamDefinition("Tone", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_1_MODEL = clear ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY_1_MODEL);
        VARIAX_FAMILY_1_PARAM1 = clear ? null : new L6ParamDefinition("Mic Pos", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_1_PARAM2 = clear ? null : new L6ParamDefinition("Comp", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_2_MODEL = clear ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY_2_MODEL);
        VARIAX_FAMILY_2_PARAM1 = clear ? null : new L6ParamDefinition("Blend", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_2_PARAM2 = clear ? null : new L6ParamDefinition("Bass", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_2_PARAM3 = clear ? null : new L6ParamDefinition("Treble", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_3_MODEL = clear ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY_3_MODEL);
        VARIAX_FAMILY_3_PARAM1 = clear ? null : new L6ParamDefinition("Tone", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        VARIAX_FAMILY_4_MODEL = clear ? null : new L6ParamDefinition("Variax Model", "Model", NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.VARIAX_FAMILY_4_MODEL);
        VARIAX_FAMILY_4_PARAM1 = clear ? null : new L6ParamDefinition("Tone", null, NEEDS_DESC, 0, 0x7F, L6AX3ParamFormats.PERCENT);
        
        
        //Effect parameter definitions
        FXParams.AMOUNT = clear ? null : new L6ParamDefinition("Amount", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // The FXParams entries are generic effect knobs shared by many effect models rather than
        // tied to one. Most pass null as the second argument and use the normalized PERCENT scale.
        FXParams.BASS = clear ? null : new L6ParamDefinition("Bass", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // BITS is one of the FX entries that replace PERCENT with a dedicated format. The others
        // are the two harmony entries, HEADS, SYNWAVE, TONESEL, MODWAV, HEEL and TOE.
        FXParams.BITS = clear ? null : new L6ParamDefinition("Bits", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.BITS);
        FXParams.CONTOUR = clear ? null : new L6ParamDefinition("Contour", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.DECAY = clear ? null : new L6ParamDefinition("Decay", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.DEPTH = clear ? null : new L6ParamDefinition("Depth", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.DIST = clear ? null : new L6ParamDefinition("Distortion", "Dist", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.DRIVE = clear ? null : new L6ParamDefinition("Drive", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.DWELL = clear ? null : new L6ParamDefinition("Dwell", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FDBK_L = clear ? null : new L6ParamDefinition("Feedback Left", "Fdbk L", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FDBK_R = clear ? null : new L6ParamDefinition("Feedback Right", "Fdbk R", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FEEDBACK = clear ? null : new L6ParamDefinition("Feedback", "Feedbk", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FILTER = clear ? null : new L6ParamDefinition("Filter", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FLUTTER = clear ? null : new L6ParamDefinition("Flutter", "Flut", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.FREQ = clear ? null : new L6ParamDefinition("Frequency", "Freq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.GAIN = clear ? null : new L6ParamDefinition("Gain", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // The field names and labels of these two entries are used as they stand. Each entry has
        // its own harmony format over the normalized range.
        FXParams.H1M335 = clear ? null : new L6ParamDefinition("1m335", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.HARMONY_1M335);
        FXParams.H1457 = clear ? null : new L6ParamDefinition("1457", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.HARMONY_1457);
        // Normalized value shown through the HEADS format instead of as a percentage.
        FXParams.HEADS = clear ? null : new L6ParamDefinition("Heads", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.HEADS);
        FXParams.LEVEL = clear ? null : new L6ParamDefinition("Level", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.MANUAL = clear ? null : new L6ParamDefinition("Manual", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.MID = clear ? null : new L6ParamDefinition("Mid", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.MIDFREQ = clear ? null : new L6ParamDefinition("Mid Frequency", "Midfreq", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.MIX = clear ? null : new L6ParamDefinition("Mix", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.MODSPEED = clear ? null : new L6ParamDefinition("Mod speed", "Modspd", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // SPEED repeats its long label as the second argument, whereas MODSPEED above has a
        // distinct short label.
        FXParams.SPEED = clear ? null : new L6ParamDefinition("Speed", "Speed", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.OFFSET = clear ? null : new L6ParamDefinition("Offset", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.PREDLY = clear ? null : new L6ParamDefinition("Pre-delay", "Pre", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.Q = clear ? null : new L6ParamDefinition("Q", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.RAMP = clear ? null : new L6ParamDefinition("Ramp", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.S1OG = clear ? null : new L6ParamDefinition("-1OCTG", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.S2OG = clear ? null : new L6ParamDefinition("-2OCTG", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.SENS = clear ? null : new L6ParamDefinition("Sensitivity", "Sens", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.SPREAD = clear ? null : new L6ParamDefinition("Spread", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.SUSTAIN = clear ? null : new L6ParamDefinition("Sustain", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // The long label is "Wave Select" with the short label "Wave"; the value is shown through
        // SYNWAVE_8.
        FXParams.SYNWAVE = clear ? null : new L6ParamDefinition("Wave Select", "Wave", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.SYNWAVE_8);
        FXParams.TONE = clear ? null : new L6ParamDefinition("Tone", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.TREBLE = clear ? null : new L6ParamDefinition("Treble", "Treb", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // WAVE, MODWAV and this entry share the label text "Wave" but use three different formats,
        // so the field, not the label, identifies the definition.
        FXParams.WAVE  = clear ? null : new L6ParamDefinition("Wave", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.ATTACK = clear ? null : new L6ParamDefinition("Attack", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        FXParams.BLEND = clear ? null : new L6ParamDefinition("Blend", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // Shares the long label "Tone" with FXParams.TONE but displays through TONESEL_8 instead
        // of PERCENT.
        FXParams.TONESEL = clear ? null : new L6ParamDefinition("Tone", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.TONESEL_8);
        FXParams.MODWAV = clear ? null : new L6ParamDefinition("Wave", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.MODWAV);
        FXParams.POSI = clear ? null : new L6ParamDefinition("Position", "Posi", NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.PERCENT);
        // HEEL and TOE use one shared WHAMMY_INTERVAL format and the same normalized range. Only
        // their labels differ.
        FXParams.HEEL = clear ? null : new L6ParamDefinition("Heel", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.WHAMMY_INTERVAL);
        FXParams.TOE = clear ? null : new L6ParamDefinition("Toe", null, NEEDS_DESC, 0.0f, 1.0f, L6AX3ParamFormats.WHAMMY_INTERVAL);
    }

    /**
     * Every definition field is public, static and starts as null. Class initialization runs these
     * initializers before any Init body can run, so Set(false) is never overwritten by them.
     * Reading a field before the first Init or after the last Destroy yields null.
     */
    public static L6ParamDefinition AMP_ENABLE = null;
    public static L6ParamDefinition AMP_DRIVE = null;
    public static L6ParamDefinition AMP_BASS = null;
    public static L6ParamDefinition AMP_MID = null;
    public static L6ParamDefinition AMP_TREBLE = null;
    public static L6ParamDefinition AMP_PRESENCE = null;
    public static L6ParamDefinition AMP_CHANVOL = null;
    public static L6ParamDefinition AMP_LO_MID = null;
    public static L6ParamDefinition AMP_HI_MID = null;
    public static L6ParamDefinition AMP_SW_MODE = null;
    public static L6ParamDefinition BYPASS_VOL = null;
    public static L6ParamDefinition MIC_MODEL_PODXT = null;
    public static L6ParamDefinition MIC_MODEL_BASSPODXT = null;
    public static L6ParamDefinition MIC_MODEL_FLEX3HD147 = null;
    public static L6ParamDefinition ROOM_LEVEL = null;
    public static L6ParamDefinition STOMP_ENABLE = null;
    public static L6ParamDefinition STOMP_DRIVE = null;
    public static L6ParamDefinition STOMP_GAIN = null;
    public static L6ParamDefinition STOMP_TONE = null;
    public static L6ParamDefinition GATE_ENABLE = null;
    public static L6ParamDefinition GATE_THRESH = null;
    public static L6ParamDefinition GATE_DECAY = null;
    public static L6ParamDefinition COMP_ENABLE = null;
    public static L6ParamDefinition COMP_THRESH = null;
    public static L6ParamDefinition COMP_AMOUNT = null;
    public static L6ParamDefinition COMP_GAIN = null;
    public static L6ParamDefinition MOD_SPEED = null;
    public static L6ParamDefinition MOD_MIX = null;
    public static L6ParamDefinition MOD_ENABLE = null;
    public static L6ParamDefinition MOD_PREPOST = null;
    public static L6ParamDefinition MOD_NOTE = null;
    public static L6ParamDefinition MOD_XOVER = null;
    public static L6ParamDefinition DELAY_TIME = null;
    public static L6ParamDefinition DELAY_MIX = null;
    public static L6ParamDefinition DELAY_ENABLE = null;
    public static L6ParamDefinition DELAY_PREPOST = null;
    public static L6ParamDefinition DELAY_NOTE = null;
    public static L6ParamDefinition DELAY_XOVER = null;
    public static L6ParamDefinition FX_XOVER = null;
    public static L6ParamDefinition REVERB_MIX = null;
    public static L6ParamDefinition REVERB_ENABLE = null;
    public static L6ParamDefinition REVERB_PREPOST = null;
    public static L6ParamDefinition VOL_PREPOST = null;
    public static L6ParamDefinition VOL_LEVEL = null;
    public static L6ParamDefinition VOL_MIN = null;
    public static L6ParamDefinition WAH_ENABLE = null;
    public static L6ParamDefinition WAH_POSITION = null;
    public static L6ParamDefinition EQ_ENABLE = null;
    public static L6ParamDefinition XTEQ_FREQ1 = null;
    public static L6ParamDefinition XTEQ_FREQ2 = null;
    public static L6ParamDefinition XTEQ_FREQ3 = null;
    public static L6ParamDefinition XTEQ_FREQ4 = null;
    public static L6ParamDefinition BASSEQ_FREQ1 = null;
    public static L6ParamDefinition BASSEQ_FREQ2 = null;
    public static L6ParamDefinition BASSEQ_FREQ3 = null;
    public static L6ParamDefinition BASSEQ_FREQ4 = null;
    public static L6ParamDefinition BASSEQ_FREQ5 = null;
    public static L6ParamDefinition BASSEQ_FREQ6 = null;
    public static L6ParamDefinition EQ_GAIN1 = null;
    public static L6ParamDefinition EQ_GAIN2 = null;
    public static L6ParamDefinition EQ_GAIN3 = null;
    public static L6ParamDefinition EQ_GAIN4 = null;
    public static L6ParamDefinition EQ_GAIN5 = null;
    public static L6ParamDefinition EQ_GAIN6 = null;
    public static L6ParamDefinition EQ_PREPOST = null;
    public static L6ParamDefinition TEMPO = null;
    public static L6ParamDefinition PEDAL_ASSIGN = null;
    public static L6ParamDefinition TWEAK_PARAM = null;
    public static L6ParamDefinition FXLOOP_ENABLE = null;
    public static L6ParamDefinition DI_TO_MODEL = null;
    public static L6ParamDefinition DI_DELAY = null;
    /**
     * Selects among the per-family Variax definitions that follow. It has the same 0 to 127 range
     * as the model fields but its own VARIAX_FAMILY format.
     */
    public static L6ParamDefinition VARIAX_FAMILY = null;
    public static L6ParamDefinition VARIAX_FAMILY_0_MODEL = null;
    public static L6ParamDefinition VARIAX_FAMILY_0_PARAM1 = null;
    public static L6ParamDefinition VARIAX_FAMILY_1_MODEL = null;
    public static L6ParamDefinition VARIAX_FAMILY_1_PARAM1 = null;
    public static L6ParamDefinition VARIAX_FAMILY_1_PARAM2 = null;
    public static L6ParamDefinition VARIAX_FAMILY_2_MODEL = null;
    public static L6ParamDefinition VARIAX_FAMILY_2_PARAM1 = null;
    public static L6ParamDefinition VARIAX_FAMILY_2_PARAM2 = null;
    public static L6ParamDefinition VARIAX_FAMILY_2_PARAM3 = null;
    public static L6ParamDefinition VARIAX_FAMILY_3_MODEL = null;
    public static L6ParamDefinition VARIAX_FAMILY_3_PARAM1 = null;
    public static L6ParamDefinition VARIAX_FAMILY_4_MODEL = null;
    public static L6ParamDefinition VARIAX_FAMILY_4_PARAM1 = null;
    
    /**
     * Nested holder for the generic effect parameters. It has no lifecycle of its own: the outer
     * Set fills and clears these fields in the same pass as the top-level ones.
     */
    public static class FXParams
    {
        /**
         * Like the outer fields, each entry is null until the first outer Init and again after the
         * last outer Destroy.
         */
        public static L6ParamDefinition AMOUNT = null;
        public static L6ParamDefinition BASS = null;
        public static L6ParamDefinition BITS = null;
        public static L6ParamDefinition CONTOUR = null;
        public static L6ParamDefinition DECAY = null;
        public static L6ParamDefinition DEPTH = null;
        public static L6ParamDefinition DIST = null;
        public static L6ParamDefinition DRIVE = null;
        public static L6ParamDefinition DWELL = null;
        public static L6ParamDefinition FDBK_L = null;
        public static L6ParamDefinition FDBK_R = null;
        public static L6ParamDefinition FEEDBACK = null;
        public static L6ParamDefinition FILTER = null;
        public static L6ParamDefinition FLUTTER = null;
        public static L6ParamDefinition FREQ = null;
        public static L6ParamDefinition GAIN = null;
        public static L6ParamDefinition H1M335 = null;
        public static L6ParamDefinition H1457 = null;
        public static L6ParamDefinition HEADS = null;
        public static L6ParamDefinition LEVEL = null;
        public static L6ParamDefinition MANUAL = null;
        public static L6ParamDefinition MID = null;
        public static L6ParamDefinition MIDFREQ = null;
        public static L6ParamDefinition MIX = null;
        public static L6ParamDefinition MODSPEED = null;
        public static L6ParamDefinition SPEED = null;
        public static L6ParamDefinition OFFSET = null;
        public static L6ParamDefinition PREDLY = null;
        public static L6ParamDefinition Q = null;
        public static L6ParamDefinition RAMP = null;
        public static L6ParamDefinition S1OG = null;
        public static L6ParamDefinition S2OG = null;
        public static L6ParamDefinition SENS = null;
        public static L6ParamDefinition SPREAD = null;
        public static L6ParamDefinition SUSTAIN = null;
        public static L6ParamDefinition SYNWAVE = null;
        public static L6ParamDefinition TONE = null;
        public static L6ParamDefinition TREBLE = null;
        public static L6ParamDefinition WAVE = null;
        public static L6ParamDefinition ATTACK = null;
        public static L6ParamDefinition BLEND = null;
        public static L6ParamDefinition TONESEL = null;
        public static L6ParamDefinition MODWAV = null;
        public static L6ParamDefinition POSI = null;
        public static L6ParamDefinition HEEL = null;
        /**
         * This is the last entry Set assigns. A new FX parameter needs both a field here and a
         * matching line at the end of Set.
         */
        public static L6ParamDefinition TOE = null;
    } 
    
}
