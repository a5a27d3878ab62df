/*
 * Holds one shared set of parameter formatters in public static fields, built all at once and torn
 * down all at once. Init calls Set(false), which constructs each format and fills its lookup data:
 * text labels, keys derived from 0–127 controller values, or nine frequency points. Destroy calls
 * Set(true), which puts the same fields back to null. Between those calls other code reads the
 * fields directly, and before Init or after Destroy each field holds null. The Variax family 3 and
 * 4 model fields end up pointing at the family 0 object rather than at their own tables.
 */
package modules.sharctone.device;

import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.patch.paramformats.L6NinePointTableFormat;
import cmn.l6java.patch.paramformats.L6RangeFormat;
import cmn.l6java.patch.paramformats.L6RangeMapFormat;
import cmn.l6java.patch.paramformats.L6SimpleFormat;
import cmn.l6java.patch.paramformats.L6TwoStateFormat;

/**
 * All state here is static and shared by every caller, so Init and Destroy change what every user
 * of these formats sees at once.
 */
public class L6AX3ParamFormats
{
    /**
     * Set to true once Init has built the formats, and back to false at the start of Destroy,
     * before the fields are nulled.
     */
    private static boolean m_inited = false;
    /**
     * Each call runs Set(false), which assigns a fresh instance to every field before filling it.
     * A second Init therefore replaces the tables rather than adding duplicate entries to the old
     * ones.
     */
    public static void Init( )
    {
        Set( false );
        // Raised only after Set returns, so an exception thrown inside Set leaves the flag false.
        m_inited = true;
    }
    /**
     * Lowers the flag first, then nulls every field through Set(true). Code that already holds a
     * format reference keeps its object, but any later read through this class sees null until
     * Init runs again.
     */
    public static void Destroy( )
    {
        m_inited = false;
        Set( true );
    }
 
    /**
     * Each of these is null until Init, replaced on every Init, and null again after Destroy. Set
     * reassigns the family 3 and 4 fields to the family 0 object, so editing one of those tables
     * edits all three.
     */
    public static L6AssociationFormat VARIAX_FAMILY_4_MODEL;
    public static L6AssociationFormat VARIAX_FAMILY_3_MODEL;
    public static L6AssociationFormat VARIAX_FAMILY_2_MODEL;
    public static L6AssociationFormat VARIAX_FAMILY_1_MODEL;
    public static L6AssociationFormat VARIAX_FAMILY_0_MODEL;
    public static L6AssociationFormat VARIAX_FAMILY;
    public static L6RangeFormat DI_DELAY;
    /**
     * Each nine-point table is filled with exactly nine values at indices 0 to 8. The PODXT ones
     * are filled one value at a time with SetTableValue, and the others with a single SetTable
     * call.
     */
    public static L6NinePointTableFormat XOVER;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND6_FREQ;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND5_FREQ;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND4_FREQ;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND3_FREQ;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND2_FREQ;
    public static L6NinePointTableFormat BASSPODXT_EQ_BAND1_FREQ;
    public static L6NinePointTableFormat PODXT_EQ_BAND4_FREQ;
    public static L6NinePointTableFormat PODXT_EQ_BAND3_FREQ;
    public static L6NinePointTableFormat PODXT_EQ_BAND2_FREQ;
    public static L6NinePointTableFormat PODXT_EQ_BAND1_FREQ;
    public static L6RangeFormat POST_EQ_GAIN;
    public static L6AssociationFormat HARMONY_1457;
    public static L6AssociationFormat HARMONY_1M335;
    public static L6AssociationFormat BITS;
    public static L6AssociationFormat HEADS;
    public static L6AssociationFormat MODWAV;
    public static L6AssociationFormat TONESEL_8;
    public static L6AssociationFormat SYNWAVE_8;
    public static L6AssociationFormat NOTE;
    public static L6AssociationFormat PEDAL_ASSIGN;
    public static L6AssociationFormat MIC_MODEL_FLEX3HD147;
    public static L6AssociationFormat MIC_MODEL_BASSPODXT;
    public static L6AssociationFormat MIC_MODEL_PODXT;
    /**
     * These fields are typed as the base L6ParamFormat, although Set stores two-state, range,
     * simple, percent or nested-class instances in them.
     */
    public static L6ParamFormat COMP_GAIN;
    public static L6ParamFormat COMP_THRESH;
    public static L6ParamFormat GATE_THRESH;
    public static L6ParamFormat TEMPO;
    public static L6ParamFormat DELAYTIME;
    public static L6ParamFormat MODSPEED;
    public static L6ParamFormat AMP_SW_MODE;
    public static L6ParamFormat PREPOST;
    public static L6ParamFormat ENABLE;
    public static L6ParamFormat PERCENT;
    public static L6ParamFormat WHAMMY_INTERVAL;
 
    /**
     * Shared body of Init and Destroy. With clear true, every field becomes null and every fill
     * block is skipped. With clear false, each field gets a new object and the !clear block after
     * it fills that object. A fill block must stay below its field's assignment, because the block
     * dereferences the field; on the first Init, moving it above would throw a
     * NullPointerException.
     */
    private static void Set( boolean clear )
    {
 
        PERCENT = ( clear ) ? null : new L6SharcTonePercentFormat( );
        // The two-state formats each get a pair of labels in this order: Off/On, Pre/Post,
        // Amp/Comp.
        ENABLE = ( clear ) ? null : new L6TwoStateFormat( "Off", "On" );
        PREPOST = ( clear ) ? null : new L6TwoStateFormat( "Pre", "Post" );
        AMP_SW_MODE = ( clear ) ? null : new L6TwoStateFormat( "Amp", "Comp" );
        // MODSPEED spans 0.1 to 15.0 Hz and DELAYTIME spans 20 to 2000 ms.
        MODSPEED = ( clear ) ? null : new L6RangeFormat( 2, "Hz", 0.1f, 15.0f, true );
        DELAYTIME = ( clear ) ? null : new L6RangeFormat( 0, "ms", 20.0f, 2000.0f, true );
        // The TEMPO unit carries its own leading space (" BPM"), unlike "dB" on the next line.
        TEMPO = ( clear ) ? null : new L6SimpleFormat( 1, " BPM" );
        GATE_THRESH = ( clear ) ? null : new L6SimpleFormat( 0, "dB" );
        // The compressor threshold runs from -63 dB up to 0 dB and the compressor gain from 0 to
        // 16 dB. GATE_THRESH above is a simple format with no bounds given here.
        COMP_THRESH = ( clear ) ? null : new L6RangeFormat( 0, "dB", -63.0f, 0.0f, true );
        COMP_GAIN = ( clear ) ? null : new L6RangeFormat( 0, "dB", 0.0f, 16.0f, true );
        // The mic-model tables use plain integer keys starting at 0. The first two have four
        // entries each (keys 0–3), and the FLEX3HD147 table has six (keys 0–5).
        MIC_MODEL_PODXT = ( clear ) ? null : new L6AssociationFormat();
        MIC_MODEL_BASSPODXT = ( clear ) ? null : new L6AssociationFormat();
        MIC_MODEL_FLEX3HD147 = ( clear ) ? null : new L6AssociationFormat();
        // Each fill block repeats the clear test rather than sharing one. A block can therefore be
        // moved on its own, as long as it stays below the assignment of the field it fills.
        if ( !clear )
        {
            MIC_MODEL_PODXT.AddObjectValuePair( 0, "57 On Axis" );
            MIC_MODEL_PODXT.AddObjectValuePair( 1, "57 Off Axis" );
            MIC_MODEL_PODXT.AddObjectValuePair( 2, "421 Dynamic" );
            MIC_MODEL_PODXT.AddObjectValuePair( 3, "67 Condenser" );  
        }
        if ( !clear )
        {            
            MIC_MODEL_BASSPODXT.AddObjectValuePair( 0, "Tube 47 Close" );
            MIC_MODEL_BASSPODXT.AddObjectValuePair( 1, "Tube 47 Far" );
            MIC_MODEL_BASSPODXT.AddObjectValuePair( 2, "112 Dynamic" );
            MIC_MODEL_BASSPODXT.AddObjectValuePair( 3, "20 Dynamic" );
        }
        if ( !clear )
        {            
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 0, "57 On Axis" );
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 1, "57 Off Axis" );
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 2, "421 On Axis" );
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 3, "421 Off Axis" );
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 4, "67 On Axis" );
            MIC_MODEL_FLEX3HD147.AddObjectValuePair( 5, "67 Off Axis" );
        }
        // Three pedal layouts, keyed 0 to 2.
        PEDAL_ASSIGN = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            PEDAL_ASSIGN.AddObjectValuePair( 0, "1-Wah  2-Vol" );
            PEDAL_ASSIGN.AddObjectValuePair( 1, "1-Tweak  2-Vol" );
            PEDAL_ASSIGN.AddObjectValuePair( 2, "1-Wah/Vol  2-Tweak" );
        }
        // Fourteen note lengths keyed 0 to 13, with 0 meaning Off. From key 2 on, each note value
        // appears as dotted, then plain, then triplet; for example 5, 6 and 7 are the quarter-note
        // variants.
        NOTE = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            NOTE.AddObjectValuePair( 0, "Off" );
            NOTE.AddObjectValuePair( 1, "Whole" );
            NOTE.AddObjectValuePair( 2, "Half Dotted" );
            NOTE.AddObjectValuePair( 3, "Half" );
            NOTE.AddObjectValuePair( 4, "Half Triplet" );
            NOTE.AddObjectValuePair( 5, "Quarter Dotted" );
            NOTE.AddObjectValuePair( 6, "Quarter" );
            NOTE.AddObjectValuePair( 7, "Quarter Triplet" );
            NOTE.AddObjectValuePair( 8, "8th Dotted" );
            NOTE.AddObjectValuePair( 9, "8th" );
            NOTE.AddObjectValuePair( 10, "8th Triplet" );
            NOTE.AddObjectValuePair( 11, "16th Dotted" );
            NOTE.AddObjectValuePair( 12, "16th" );
            NOTE.AddObjectValuePair( 13, "16th Triplet" );
        }
        // Like every table filled through AddCCValuePair, this one gets SetFuzzyMode(1) and
        // SetQuantized(true) before any pair is added. The eight waves sit at CC 0, 16, 32, … 112,
        // one every 16 steps, since 128 / 8 = 16.
        SYNWAVE_8 = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            SYNWAVE_8.SetFuzzyMode( 1 );
            SYNWAVE_8.SetQuantized( true );
            AddCCValuePair( SYNWAVE_8, 0, "WAVE 1" );
            AddCCValuePair( SYNWAVE_8, 16, "WAVE 2" );
            AddCCValuePair( SYNWAVE_8, 32, "WAVE 3" );
            AddCCValuePair( SYNWAVE_8, 48, "WAVE 4" );
            AddCCValuePair( SYNWAVE_8, 64, "WAVE 5" );
            AddCCValuePair( SYNWAVE_8, 80, "WAVE 6" );
            AddCCValuePair( SYNWAVE_8, 96, "WAVE 7" );
            AddCCValuePair( SYNWAVE_8, 112, "WAVE 8" );
        }
        // Same layout as SYNWAVE_8: eight labels at CC steps of 16, with the last at 112.
        TONESEL_8 = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            TONESEL_8.SetFuzzyMode( 1 );
            TONESEL_8.SetQuantized( true );
            AddCCValuePair( TONESEL_8, 0, "TONE 1" );
            AddCCValuePair( TONESEL_8, 16, "TONE 2" );
            AddCCValuePair( TONESEL_8, 32, "TONE 3" );
            AddCCValuePair( TONESEL_8, 48, "TONE 4" );
            AddCCValuePair( TONESEL_8, 64, "TONE 5" );
            AddCCValuePair( TONESEL_8, 80, "TONE 6" );
            AddCCValuePair( TONESEL_8, 96, "TONE 7" );
            AddCCValuePair( TONESEL_8, 112, "TONE 8" );
        }
        // Only three waveforms, spaced 32 apart at CC 0, 32 and 64; no key is added above 64.
        MODWAV = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            MODWAV.SetFuzzyMode( 1 );
            MODWAV.SetQuantized( true );
            AddCCValuePair( MODWAV, 0, "SINE" );
            AddCCValuePair( MODWAV, 32, "SQUARE" );
            AddCCValuePair( MODWAV, 64, "EXPON" );
        }
        // Nine entries: eight at steps of 16 and a ninth at 127 rather than 128, because 127 is
        // the top of the range that AddCCValuePair divides by. The last gap is therefore 15
        // instead of 16.
        HEADS = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            HEADS.SetFuzzyMode( 1 );
            HEADS.SetQuantized( true );
            AddCCValuePair( HEADS, 0, "12--" );
            AddCCValuePair( HEADS, 16, "1-3-" );
            AddCCValuePair( HEADS, 32, "1--4" );
            AddCCValuePair( HEADS, 48, "-23-" );
            AddCCValuePair( HEADS, 64, "123-" );
            AddCCValuePair( HEADS, 80, "12-4" );
            AddCCValuePair( HEADS, 96, "1-34" );
            AddCCValuePair( HEADS, 112, "-234" );
            AddCCValuePair( HEADS, 127, "1234" );
        }
        // Same nine-key layout as HEADS, with labels counting down from 12 at CC 0 to 4 at CC 127.
        BITS = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            BITS.SetFuzzyMode( 1 );
            BITS.SetQuantized( true );
            AddCCValuePair( BITS, 0, "12" );
            AddCCValuePair( BITS, 16, "11" );
            AddCCValuePair( BITS, 32, "10" );
            AddCCValuePair( BITS, 48, "9" );
            AddCCValuePair( BITS, 64, "8" );
            AddCCValuePair( BITS, 80, "7" );
            AddCCValuePair( BITS, 96, "6" );
            AddCCValuePair( BITS, 112, "5" );
            AddCCValuePair( BITS, 127, "4" );
        }
        // Both harmony formats are created before either is filled, and each has its own fill
        // block below. Both use the nine-key layout with UNISON at CC 64, whose key works out to
        // 63.5 / 127 = 0.5.
        HARMONY_1M335 = ( clear ) ? null : new L6AssociationFormat();
        HARMONY_1457 = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            HARMONY_1M335.SetFuzzyMode( 1 );
            HARMONY_1M335.SetQuantized( true );
            AddCCValuePair( HARMONY_1M335, 0, "-1 OCT" );
            AddCCValuePair( HARMONY_1M335, 16, "-MAJ6TH" );
            AddCCValuePair( HARMONY_1M335, 32, "-MIN6TH" );
            AddCCValuePair( HARMONY_1M335, 48, "-4TH" );
            AddCCValuePair( HARMONY_1M335, 64, "UNISON" );
            AddCCValuePair( HARMONY_1M335, 80, "MIN3RD" );
            AddCCValuePair( HARMONY_1M335, 96, "MAJ3RD" );
            AddCCValuePair( HARMONY_1M335, 112, "5TH" );
            AddCCValuePair( HARMONY_1M335, 127, "1 OCT" );
        }
        if ( !clear )
        {            
            HARMONY_1457.SetFuzzyMode( 1 );
            HARMONY_1457.SetQuantized( true );
            AddCCValuePair( HARMONY_1457, 0, "-1 OCT" );
            AddCCValuePair( HARMONY_1457, 16, "-5TH" );
            AddCCValuePair( HARMONY_1457, 32, "-4TH" );
            AddCCValuePair( HARMONY_1457, 48, "-2ND" );
            AddCCValuePair( HARMONY_1457, 64, "UNISON" );
            AddCCValuePair( HARMONY_1457, 80, "4TH" );
            AddCCValuePair( HARMONY_1457, 96, "5TH" );
            AddCCValuePair( HARMONY_1457, 112, "7TH" );
            AddCCValuePair( HARMONY_1457, 127, "1 OCT" );
        }
        // A nested subclass defined at the end of this class; all of its settings are fixed in its
        // constructor.
        WHAMMY_INTERVAL = ( clear ) ? null : new WhammyIntervalFormat();
        // POST_EQ_GAIN is not symmetric about zero: -12.8 dB at the low end and 12.6 dB at the
        // high end, a span of 25.4 dB.
        POST_EQ_GAIN = ( clear ) ? null : new L6RangeFormat( 1, "dB", -12.8f, 12.6f, true );
        // All ten EQ band formats share the same constructor arguments; only the tables filled
        // below differ between them.
        PODXT_EQ_BAND1_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        PODXT_EQ_BAND2_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        PODXT_EQ_BAND3_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        PODXT_EQ_BAND4_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND1_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND2_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND3_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND4_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND5_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        BASSPODXT_EQ_BAND6_FREQ = ( clear ) ? null : new L6NinePointTableFormat( -2, "Hz" );
        if ( !clear )
        {            
            // Band 1 steps evenly by 80 Hz, from 50 to 50 + 80 × 8 = 690.
            PODXT_EQ_BAND1_FREQ.SetTableValue( 0, 50.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 1, 130.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 2, 210.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 3, 290.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 4, 370.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 5, 450.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 6, 530.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 7, 610.0 );
            PODXT_EQ_BAND1_FREQ.SetTableValue( 8, 690.0 );
        }
        if ( !clear )
        {            
            // Band 2's steps widen as the index rises: 80, then 160 twice, then 800 three times,
            // then 1600 twice, ending at 6050 Hz.
            PODXT_EQ_BAND2_FREQ.SetTableValue( 0, 50.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 1, 130.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 2, 290.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 3, 450.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 4, 1250.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 5, 2050.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 6, 2850.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 7, 4450.0 );
            PODXT_EQ_BAND2_FREQ.SetTableValue( 8, 6050.0 );
        }
        if ( !clear )
        {            
            // Band 3 takes two 800 Hz steps from 100 to 1700, then climbs by 1600 each step to
            // 11300.
            PODXT_EQ_BAND3_FREQ.SetTableValue( 0, 100.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 1, 900.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 2, 1700.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 3, 3300.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 4, 4900.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 5, 6500.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 6, 8100.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 7, 9700.0 );
            PODXT_EQ_BAND3_FREQ.SetTableValue( 8, 11300.0 );
        }
        if ( !clear )
        {            
            // Band 4 climbs by 400 twice, by 800 twice, then by 1600 four times: 500, 900, 1300,
            // 2100, 2900, 4500 and on up to 9300.
            PODXT_EQ_BAND4_FREQ.SetTableValue( 0, 500.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 1, 900.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 2, 1300.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 3, 2100.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 4, 2900.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 5, 4500.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 6, 6100.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 7, 7700.0 );
            PODXT_EQ_BAND4_FREQ.SetTableValue( 8, 9300.0 );
        }
        // The bass tables are built as local arrays and passed whole to SetTable. Each array holds
        // exactly nine ascending values, one per table point.
        if ( !clear )
        {
            // Band 1 follows 50 + 6.25 × i². For example, i = 4 gives 50 + 100 = 150 and i = 8
            // gives 50 + 400 = 450.
            double BASSPODXT_EQ_BAND1_FREQ_table[] = new double[]
            {
                50.0,
                56.25,
                75.0,
                106.25,
                150.0,
                206.25,
                275.0,
                356.25,
                450.0
            };
            // Band 2 is 20 Hz plus 80 per index, so index 8 is 20 + 640 = 660.
            double BASSPODXT_EQ_BAND2_FREQ_table[] = new double[]
            {
                20.0,
                100.0,
                180.0,
                260.0,
                340.0,
                420.0,
                500.0,
                580.0,
                660.0
            };
            // Band 3 steps by 80 Hz up to 370, then by 160 Hz from 370 to 1010.
            double BASSPODXT_EQ_BAND3_FREQ_table[] = new double[]
            {
                50.0,
                130.0,
                210.0,
                290.0,
                370.0,
                530.0,
                690.0,
                850.0,
                1010.0
            };
            // Band 4 steps by 80 up to 260, by 160 up to 900, then by 800 up to 2500.
            double BASSPODXT_EQ_BAND4_FREQ_table[] = new double[]
            {
                100.0,
                180.0,
                260.0,
                420.0,
                580.0,
                740.0,
                900.0,
                1700.0,
                2500.0
            };
            // Band 5 steps by 400 Hz up to 1400, by 800 up to 3000 and by 1600 up to 6200, then
            // makes one jump of 8000 to 14200.
            double BASSPODXT_EQ_BAND5_FREQ_table[] = new double[]
            {
                200.0,
                600.0,
                1000.0,
                1400.0,
                2200.0,
                3000.0,
                4600.0,
                6200.0,
                14200.0
            };
            // Band 6 rises slowly at first: 500 to 1000 over the first four steps, then 1000 to
            // 3000 over the last four. The entries 1359.38 and 2359.38 are written to two
            // decimals, while 734.375 keeps three.
            double BASSPODXT_EQ_BAND6_FREQ_table[] = new double[]
            {
                500.0,
                525.0,
                562.5,
                734.375,
                1000.0,
                1359.38,
                1812.5,
                2359.38,
                3000.0
            };
            // Each band receives the array named after it. The local arrays are not touched again
            // after these calls.
            BASSPODXT_EQ_BAND1_FREQ.SetTable( BASSPODXT_EQ_BAND1_FREQ_table );
            BASSPODXT_EQ_BAND2_FREQ.SetTable( BASSPODXT_EQ_BAND2_FREQ_table );
            BASSPODXT_EQ_BAND3_FREQ.SetTable( BASSPODXT_EQ_BAND3_FREQ_table );
            BASSPODXT_EQ_BAND4_FREQ.SetTable( BASSPODXT_EQ_BAND4_FREQ_table );
            BASSPODXT_EQ_BAND5_FREQ.SetTable( BASSPODXT_EQ_BAND5_FREQ_table );
            BASSPODXT_EQ_BAND6_FREQ.SetTable( BASSPODXT_EQ_BAND6_FREQ_table );
        }
        // The crossover table passes 0 as its first argument where the EQ tables pass -2. Its
        // values step by 100 Hz from 0 to 800.
        XOVER = ( clear ) ? null : new L6NinePointTableFormat( 0, "Hz" );
        if ( !clear )
        {
            double XOVER_values[] = new double[]
            {
                0.0,
                100.0,
                200.0,
                300.0,
                400.0,
                500.0,
                600.0,
                700.0,
                800.0
            };
            XOVER.SetTable( XOVER_values );
        }
        // DI delay spans 0 to just over 12.7 ms. The bound is written as 12.70001f rather than
        // 12.7f, which float cannot hold exactly (12.7f is about 12.6999998).
        DI_DELAY = ( clear ) ? null : new L6RangeFormat( 1, "ms", 0.0f, 12.70001f, true );
        // All six Variax formats are created before the single fill block below, and the family 3
        // and 4 objects made here are replaced inside that block.
        VARIAX_FAMILY = ( clear ) ? null : new L6AssociationFormat();
        VARIAX_FAMILY_0_MODEL = ( clear ) ? null : new L6AssociationFormat();
        VARIAX_FAMILY_1_MODEL = ( clear ) ? null : new L6AssociationFormat();
        VARIAX_FAMILY_2_MODEL = ( clear ) ? null : new L6AssociationFormat();
        VARIAX_FAMILY_3_MODEL = ( clear ) ? null : new L6AssociationFormat();
        VARIAX_FAMILY_4_MODEL = ( clear ) ? null : new L6AssociationFormat();
        if ( !clear )
        {            
            // The family table is keyed 127, 0, 1, 2. The 127 entry, the no-instrument choice, is
            // added first and sits well above the other three keys.
            VARIAX_FAMILY.AddObjectValuePair( 127, "(No Variax)" );
            VARIAX_FAMILY.AddObjectValuePair( 0, "Variax 300/500/700" );
            VARIAX_FAMILY.AddObjectValuePair( 1, "Variax Acoustic" );
            VARIAX_FAMILY.AddObjectValuePair( 2, "Variax Bass" );
            // Family 0: key 0 is Don't Control, then each model takes five consecutive keys
            // labelled 5 down to 1; for example, keys 6–10 are F-T-Model 5 down to 1. The F-
            // models use keys 6–55 and the U- models 61–110, so each U- key is its F- counterpart
            // plus 55 (F-Reso 1 is 55, U-Reso 1 is 110).
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 0, "(Don't Control)" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 1, "Custom 1 - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 2, "Custom 1 - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 3, "Custom 1 - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 4, "Custom 1 - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 5, "Custom 1 - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 6, "F-T-Model - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 7, "F-T-Model - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 8, "F-T-Model - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 9, "F-T-Model - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 10, "F-T-Model - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 11, "F-Spank - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 12, "F-Spank - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 13, "F-Spank - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 14, "F-Spank - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 15, "F-Spank - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 16, "F-Lester - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 17, "F-Lester - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 18, "F-Lester - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 19, "F-Lester - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 20, "F-Lester - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 21, "F-Special - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 22, "F-Special - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 23, "F-Special - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 24, "F-Special - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 25, "F-Special - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 26, "F-R-Billy - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 27, "F-R-Billy - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 28, "F-R-Billy - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 29, "F-R-Billy - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 30, "F-R-Billy - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 31, "F-Chime - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 32, "F-Chime - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 33, "F-Chime - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 34, "F-Chime - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 35, "F-Chime - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 36, "F-Semi - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 37, "F-Semi - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 38, "F-Semi - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 39, "F-Semi - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 40, "F-Semi - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 41, "F-Jazzbox - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 42, "F-Jazzbox - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 43, "F-Jazzbox - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 44, "F-Jazzbox - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 45, "F-Jazzbox - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 46, "F-Acoustic - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 47, "F-Acoustic - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 48, "F-Acoustic - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 49, "F-Acoustic - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 50, "F-Acoustic - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 51, "F-Reso - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 52, "F-Reso - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 53, "F-Reso - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 54, "F-Reso - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 55, "F-Reso - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 61, "U-T-Model - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 62, "U-T-Model - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 63, "U-T-Model - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 64, "U-T-Model - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 65, "U-T-Model - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 66, "U-Spank - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 67, "U-Spank - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 68, "U-Spank - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 69, "U-Spank - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 70, "U-Spank - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 71, "U-Lester - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 72, "U-Lester - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 73, "U-Lester - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 74, "U-Lester - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 75, "U-Lester - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 76, "U-Special - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 77, "U-Special - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 78, "U-Special - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 79, "U-Special - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 80, "U-Special - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 81, "U-R-Billy - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 82, "U-R-Billy - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 83, "U-R-Billy - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 84, "U-R-Billy - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 85, "U-R-Billy - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 86, "U-Chime - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 87, "U-Chime - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 88, "U-Chime - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 89, "U-Chime - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 90, "U-Chime - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 91, "U-Semi - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 92, "U-Semi - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 93, "U-Semi - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 94, "U-Semi - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 95, "U-Semi - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 96, "U-Jazzbox - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 97, "U-Jazzbox - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 98, "U-Jazzbox - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 99, "U-Jazzbox - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 100, "U-Jazzbox - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 101, "U-Acoustic - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 102, "U-Acoustic - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 103, "U-Acoustic - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 104, "U-Acoustic - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 105, "U-Acoustic - 1" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 106, "U-Reso - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 107, "U-Reso - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 108, "U-Reso - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 109, "U-Reso - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 110, "U-Reso - 1" );
            // Custom 2 fills keys 56–60 but is added last, after key 110, so insertion order does
            // not follow key order. With it, the keys cover 0 to 110 without a gap.
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 56, "Custom 2 - 5" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 57, "Custom 2 - 4" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 58, "Custom 2 - 3" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 59, "Custom 2 - 2" );
            VARIAX_FAMILY_0_MODEL.AddObjectValuePair( 60, "Custom 2 - 1" );
            // Family 1: key 0 is Don't Control, F- models sit at 1–16 and the same sixteen U-
            // models at 17–32. Each U- key is its F- key plus 16 (F-Sitar is 16, U-Sitar is 32).
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 0, "(Don't Control)" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 1, "F-Parlor" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 2, "F-Triple O" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 3, "F-Dread" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 4, "F-Jumbo" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 5, "F-C & W" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 6, "F-Gypsy" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 7, "F-Jazz" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 8, "F-Nylon" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 9, "F-Folk 12" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 10, "F-Blues 12" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 11, "F-Rnd Neck" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 12, "F-Sqr Neck" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 13, "F-Banjo" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 14, "F-Mandola" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 15, "F-Shamisen" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 16, "F-Sitar" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 17, "U-Parlor" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 18, "U-Triple O" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 19, "U-Dread" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 20, "U-Jumbo" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 21, "U-C & W" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 22, "U-Gypsy" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 23, "U-Jazz" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 24, "U-Nylon" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 25, "U-Folk 12" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 26, "U-Blues 12" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 27, "U-Rnd Neck" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 28, "U-Sqr Neck" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 29, "U-Banjo" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 30, "U-Mandola" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 31, "U-Shamisen" );
            VARIAX_FAMILY_1_MODEL.AddObjectValuePair( 32, "U-Sitar" );
            // Family 2 reverses the order: U- models come first at 1–24 and F- models at 25–48.
            // Each model takes a pair of keys, odd then even, and each F- key is its U- key plus
            // 24 (U-VinJ-Green is 1, F-VinJ-Green is 25).
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 0, "(Don't Control)" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 1, "U-VinJ-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 2, "U-VinJ-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 3, "U-ModJ-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 4, "U-ModJ-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 5, "U-PreBass-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 6, "U-PreBass-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 7, "U-Manta-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 8, "U-Manta-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 9, "U-Clang-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 10, "U-Clang-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 11, "U-Hollow-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 12, "U-Hollow-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 13, "U-Thump-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 14, "U-Thump-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 15, "U-Modern-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 16, "U-Modern-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 17, "U-Alchemy-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 18, "U-Alchemy-Ref" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 19, "U-8 & 12-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 20, "U-8 & 12-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 21, "U-Acoustic-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 22, "U-Acoustic-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 23, "U-Synth-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 24, "U-Synth-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 25, "F-VinJ-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 26, "F-VinJ-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 27, "F-ModJ-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 28, "F-ModJ-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 29, "F-PreBass-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 30, "F-PreBass-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 31, "F-Manta-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 32, "F-Manta-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 33, "F-Clang-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 34, "F-Clang-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 35, "F-Hollow-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 36, "F-Hollow-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 37, "F-Thump-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 38, "F-Thump-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 39, "F-Modern-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 40, "F-Modern-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 41, "F-Alchemy-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 42, "F-Alchemy-Ref" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 43, "F-8 & 12-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 44, "F-8 & 12-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 45, "F-Acoustic-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 46, "F-Acoustic-Red" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 47, "F-Synth-Green" );
            VARIAX_FAMILY_2_MODEL.AddObjectValuePair( 48, "F-Synth-Red" );
            // Families 3 and 4 are given the family 0 object itself, not a copy. The instances
            // created above are dropped, and any later change to one of the three tables shows in
            // all of them. With clear true this block is skipped, and both fields stay null from
            // the assignments above.
            VARIAX_FAMILY_3_MODEL = VARIAX_FAMILY_0_MODEL;
            VARIAX_FAMILY_4_MODEL = VARIAX_FAMILY_0_MODEL;
        }
    }

    /**
     * Turns a 0–127 controller value into a float key on a 0–1 scale and adds the pair to the
     * given format. The plain tables in Set pass integer indices instead.
     */
    private static void AddCCValuePair( L6AssociationFormat format, int ccValue, Object value )
    {
        // The key is (ccValue − 0.5) / 127, so it sits half a step below the CC value. For
        // example, 0 gives −0.5 / 127 ≈ −0.0039, 16 gives 15.5 / 127 ≈ 0.1220, 64 gives 63.5 / 127
        // = 0.5, and 127 gives 126.5 / 127 ≈ 0.9961. The key for CC 0 is therefore slightly
        // negative.
        format.AddObjectValuePair( ( ( (float)ccValue ) - 0.5f ) / 127.0f, value );
    }

    /**
     * Range-map format with fixed settings. Its only constructor takes no arguments, so every
     * instance is configured the same way.
     */
    private static class WhammyIntervalFormat extends L6RangeMapFormat
    {
        public WhammyIntervalFormat( )
        {
            // The first two bounds, 48/381 ≈ 0.1260 and 336/381 ≈ 0.8819, are fractions of 381 = 3
            // × 127, and the second pair is −24 to 24. That puts 48 output units across an input
            // span of 288/381 ≈ 0.756, which is 6/381 = 2/127 of input per unit. The midpoints are
            // 192/381 ≈ 0.504 and 0.
            super( 0, "", 48.0f / 381.0f, 336.0f / 381.0f, -24.0f, 24.0f, true );
            // The resolution is 127.5 / 2 = 63.75. It is set after the super call, which Java
            // requires to come first in the constructor.
            SetResolution( 127.5f / 2.0f );
            // Enabled in the constructor, so the WHAMMY_INTERVAL instance built in Set always has
            // the positive prefix turned on.
            EnablePositivePrefix( );
        }
    }
}
