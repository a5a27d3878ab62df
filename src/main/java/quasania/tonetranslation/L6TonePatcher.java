package quasania.tonetranslation;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchFilter;

/** A PatchTranslator implementation that, depending on the creator application,
 *  its version and the target tone, moves and rescales parameter values of
 *  older patches to their current IDs and ranges.
 *  @see L6Assets#GetFamily(int) */
public class L6TonePatcher implements L6PatchFilter.PatchTranslator {

    private static final int UNKNOWN = -1;
    private static final int LINE6EDIT = 0;
    private static final int MONKEY = 1;
    private static final int GUITARPORT = 2;
    private static final int VARIAXWORKBENCH = 3;

    private static final int KNOB = 0x100000;
    private static final int PATCH = 0x200000;

    /**
     * When true, every fix that runs also marks the patch as translated.
     */
    public static boolean OPT_SET_TRANSLATED_FLAG_FOR_TONE_PATCHING = false;

    public L6Patch TranslatePatch(L6PatchFilter.PatchTranslationInfo Info, L6Patch TranslatedPatch, L6Device TargetDev) throws L6PatchFilter.PatchTranslationException {

        int modelID = TranslatedPatch.GetTargetMIDIID();
        int devID = TargetDev.GetDeviceID();
        String app = TranslatedPatch.GetCreatorApp();
        int appVersion = TranslatedPatch.GetCreatorAppVersion();
        int appID;

        if ("Line 6 Edit".equals(app))
            appID = LINE6EDIT;
        else
            if ("Line 6 Monkey".equals(app))
                appID = MONKEY;
            else
                if ("GuitarPort".equals(app))
                    appID = GUITARPORT;
                else
                    if ("Variax Workbench".equals(app))
                        appID = VARIAXWORKBENCH;
                    else
                        appID = UNKNOWN;

        // Translate old (pre-2_10_2) Variax params from knob values to MIDI bytes
        if (appID == LINE6EDIT && appVersion < 0x02100200 && L6ProductConstants.IsSharcTone(modelID))
            FixVariaxParams_L6E_Pre_2_10_2(TranslatedPatch);

        switch (appID) {
            case LINE6EDIT:
            case UNKNOWN:
                // Tone-specific changes
                if (L6ProductConstants.IsSharcTone(modelID)) {
                    // Transfer old BPxt parameters to new parameter IDs
                    if (L6ProductConstants.IsBassPODxt(modelID) && appVersion < 0x02100000)
                        FixOldBPxt(TranslatedPatch);

                    // Swap the two old reverb params
                    if (appVersion < 0x02120C00)
                        FixSharcToneReverb_L6E_Pre_2_12_12(TranslatedPatch);

                    // Translate old noise gate threshold param to a dB level
                    if (appVersion < 0x02090900)
                        FixSharcToneNoiseGate_L6E_Pre_2_09_09(TranslatedPatch);

                    // Re-set all params of the patch through the device's param map
                    if (appVersion < 0x02091200)
                        GetSetAllParams(TargetDev, TranslatedPatch);
                }
                // Tone-specific changes
                else if (L6ProductConstants.IsVetta(modelID)) {
                    if (appVersion < 0x02100000)
                        // Map all the old Vetta patch params to the new model param IDs
                        FixOldVettaPatch(TranslatedPatch);
                }
                // Tone-specific changes
                else if (L6ProductConstants.IsPOD2(modelID)) {
                    if (appVersion < 0x02100000)
                        // Map all the old POD 2.0 model param IDs to the new parameter IDs
                        FixOldPOD2Patch(TranslatedPatch);
                }

                break;

            // Patches from this app are passed through unchanged apart from the creator info.
            case MONKEY:
                break;

            case GUITARPORT:
                break;

            case VARIAXWORKBENCH :
                // Remap model IDs for Variax top-level models from Workbench versions before 0.01.29
                if (L6ProductConstants.IsVariax(modelID))
                    if (L6ProductConstants.IsVariax(devID))
                        if (appVersion  < 0x00011D00)
                            FixVariaxModels_WB_Pre_0_01_29(TranslatedPatch);

                break;

        }


        // Overwrite the patch's creator info
        TranslatedPatch.OverwriteCreatorInfo();

        return(TranslatedPatch);
    }

    private final void FixOldBPxt(L6Patch p) {

        L6Model Cab1 = p.GetModel(0x10000);

        if (Cab1 != null) {
            MoveParam(Cab1, 0x200008, 0x200019, false);
            MoveParam(Cab1, 0x200009, 0x20001A, false);
        }

        MaybeSetTranslatedFlag(p);
    }

    private final void FixSharcToneNoiseGate_L6E_Pre_2_09_09(L6Patch p) {

        L6Model m = p.GetModel(0x20000);
        if (m == null)
            return;

        // Move param 1 to ID 3
        MoveParam(m, 1, 3, false);

        // Translate the old [0,1] threshold to a dB level
        L6ModelParam threshold = m.FindParam(0, false);
        if (threshold != null) {
            float pct = threshold.GetFloatValue();
            if (pct >= 0) {
                final float MAX_DB = -96.f;
                // Example: an old threshold of 0.25 gives (1 - 0.25) * -96 = -72 dB; 1.0 gives 0
                // dB and 0.0 gives -96 dB. Negative old values are left unchanged.
                float db = (1.f - pct) * MAX_DB;
                // The clamp keeps the result within [-96, 0] when the old value lies outside [0,
                // 1].
                if (db > 0)
                    db = 0;
                else if (db < MAX_DB)
                    db = MAX_DB;
                threshold.SetFloatValue(db);
            }
        }

        MaybeSetTranslatedFlag(p);
    }

    private final void FixSharcToneReverb_L6E_Pre_2_12_12(L6Patch p) {

        // Look for the reverb model in either of its two locations
        L6Model m = p.GetModel(0x50005);
        // The reverb may sit at either location; the first one is preferred.
        if (m == null)
            m = p.GetModel(0x20006);

        // If this patch doesn't have a reverb model, then quit
        if (m == null)
            return;

        // Get the old decay value and ...
        float decay = m.GetParamFloat(0x100000, false);

        // .. swap it with the neighbouring parameter
        m.SetParamFloat(0x100000,
                m.GetParamFloat(0x100001, false), false);
        m.SetParamFloat(0x100001, decay, false);

        MaybeSetTranslatedFlag(p);
    }

    private final void FixVariaxModels_WB_Pre_0_01_29(L6Patch p) {
        L6Model guitar1 = p.GetModel(0);
        L6Model guitar2 = p.GetModel(1);
        L6Model m1 = p.GetModel(2);
        L6Model m2 = p.GetModel(3);
        L6Model m3 = p.GetModel(4);
        L6Model m4 = p.GetModel(5);

        // Pairs of old and new model IDs
        int[] remap = new int[] {
                0x03118010, 0x03110015,
                0x03110020, 0x03110012,
                0x03110021, 0x03110013,
                0x03110010, 0x03110011,
        };

        if (guitar1 != null) {
            // Both guitar models are moved and then have their IDs remapped through the old/new
            // pairs.
            p.MoveModel(guitar1, 0x02010001);
            MapModelIDs(guitar1, remap);
        }
        if (guitar2 != null) {
            p.MoveModel(guitar2, 0x02010002);
            MapModelIDs(guitar2, remap);
        }
        // The remaining models are moved only into free slots, so existing models there are never
        // overwritten and a model with no free slot stays where it is.
        if (m1 != null && !p.IsModelLoaded(0x02010003))    p.MoveModel(m1, 0x02010003);
        if (m2 != null && !p.IsModelLoaded(0x02010004))    p.MoveModel(m2, 0x02010004);
        if (m3 != null && !p.IsModelLoaded(0x02010000))    p.MoveModel(m3, 0x02010000);
        if (m4 != null && !p.IsModelLoaded(0x02010005))    p.MoveModel(m4, 0x02010005);

        MaybeSetTranslatedFlag(p);
    }

    /** Converts the knob (float) values of a set of Variax parameters
     *  to MIDI byte values.
     *  @param p The patch
     */
    private void FixVariaxParams_L6E_Pre_2_10_2(L6Patch p) {
        L6Model m2 = p.GetModel(0x10000);

        if (m2 != null) {
            MapKnobParamToMIDIByte(m2, 0x20000A);
            MapKnobParamToMIDIByte(m2, 0x20000C);
            MapKnobParamToMIDIByte(m2, 0x20000D);
            MapKnobParamToMIDIByte(m2, 0x20000F);
            MapKnobParamToMIDIByte(m2, 0x200010);
            MapKnobParamToMIDIByte(m2, 0x200011);
            MapKnobParamToMIDIByte(m2, 0x200013);
            MapKnobParamToMIDIByte(m2, 0x200015);
        }
        MaybeSetTranslatedFlag(p);
    }

    private boolean MapModelIDs(L6Model m, int[] pairs) {
        int cnt = pairs.length / 2;
        int ID = m.GetID();

        for(int i=0; i<cnt; i++)
            if (ID == pairs[i * 2]) {
                m.SetID(pairs[(i * 2) + 1]);
                return(true);
            }

        return(false);
    }

    private void MapMIDIByteParamToKnob(L6Model m, int ID) {
        final float byteMax = 127;
        L6ModelParam p = m.FindParam(ID, false);
        if (p == null)
            return;
        if (p.GetValueType() != 0)
            return;
        // Only int-typed (type 0) params are converted; for example, 127 becomes 1.0.
        p.SetFloatValue((float)p.GetIntValue() / byteMax);
    }

    private void MapKnobParamToMIDIByte(L6Model m, int ID) {
        final float byteMax = 127;
        L6ModelParam p = m.FindParam(ID, false);
        if (p == null)
            return;
        if (p.GetValueType() != 1)
            return;
        // Only float-typed (type 1) params are converted, so running this on an already translated
        // patch leaves it unchanged. Example: 0.5 * 127 = 63.5 rounds to 64.
        p.SetIntValue(Math.round(p.GetFloatValue() * byteMax));
    }

    private final void GetSetAllParams(L6Device LibDev, L6Patch NewPatch) {
        L6ParamMap pmap = LibDev.GetParamMap();
        int[] IDs = pmap.GetAllParamIDs();
        if (IDs != null) {
            for(int i=0; i<IDs.length; i++)
                pmap.SetParam(NewPatch, IDs[i], pmap.GetParam(NewPatch, IDs[i]));
        }

        MaybeSetTranslatedFlag(NewPatch);
    }

    private static final L6ModelParam MoveParam(L6Model m, int from, int to, boolean curModel) {
        L6ModelParam mp = m.FindParam(from, curModel);
        // If the source param is missing, the model is left untouched and null is returned.
        if (mp == null)
            return(null);

        // Remove the target param if it exists
        L6ModelParam toParam = m.FindParam(to, false);
        if (toParam != null)
            m.RemoveParam(toParam);

        // Move the source param to the destination location
        mp.SetID(to);

        return(mp);
    }

    // 'Grow' or 'shrink' a parameter so it fits into a new parameter-value range
    //
    // On entry:
    // m is the model holding the parameter (nothing is done if null).
    // paramID is the ID to the parameter that needs to be remapped
    // old_low is the lowest allowed value of the old (stored) parameter value
    // old_high is the largest allowed value of the old (stored) parameter value
    // newLow is the lowest allowed value of the new parameter value
    // newHigh is the largest allowed value of the new parameter value
    // clamp limits the result to the new range
    //
    // On exit, the value of paramID is remapped to new coordinates.

    private void RemapModelParamFloat(L6Model m, int paramID,
                                      float old_low, float old_high, float newLow, float newHigh, boolean clamp) {

        if (m == null)
            return;

        // This reads with curModel true, while most other accesses in this class pass false.
        float val = m.GetParamFloat(paramID, true);
        float oldRange = old_high - old_low;
        float newRange = newHigh - newLow;

        // Linear map from the old range onto the new one, e.g. 48 in [0, 96] becomes 0 in [-1, 1].
        // If old_low equals old_high the division gives infinity or NaN.
        val = (val - old_low) / oldRange * newRange + newLow;

        // Make sure val is within the new range extrema
        if (clamp) {
            // The new range may run downwards (newLow > newHigh), so the clamp bounds are chosen
            // by direction.
            if (newLow < newHigh) {
                if (val < newLow)
                    val = newLow;
                else if (val > newHigh)
                    val = newHigh;
            } else {
                if (val > newLow)
                    val = newLow;
                else if (val < newHigh)
                    val = newHigh;
            }
        }

        m.SetParamFloat(paramID, val, true);
    }

    /** Resolves overlapping stomp models between the two groups of
     *  three stomp slots by swapping models between slots.
     *
     *  @param p The patch, may be null
     *  @param mirrored  Selects which of the two slot groups is handled as the first one */

    public static void FixVettaStompSlotOverlap(L6Patch p, boolean mirrored) {
        if (p == null)
            return;

        // The source and destination groups trade places when mirrored is set.
        final int s1 = mirrored ? 0x01020009 : 0x01020006;
        final int s2 = mirrored ? 0x0102000A : 0x01020007;
        final int s3 = mirrored ? 0x0102000B : 0x01020008;
        final int d1 = mirrored ? 0x01020006 : 0x01020009;
        final int d2 = mirrored ? 0x01020007 : 0x0102000A;
        final int d3 = mirrored ? 0x01020008 : 0x0102000B;

        boolean s1L = p.IsModelLoaded(s1);
        boolean s2L = p.IsModelLoaded(s2);
        boolean s3L = p.IsModelLoaded(s3);
        boolean d1L = p.IsModelLoaded(d1);
        boolean d2L = p.IsModelLoaded(d2);
        boolean d3L = p.IsModelLoaded(d3);

        // Resolve each overlapping pair of slots in turn

        if (s1L && d1L) {
            if (s2L)
                p.SwapModels(s2, s3);
            if (d2L)
                p.SwapModels(d2, d3);
            // This clears the overlap at the first destination slot by pushing its model to the
            // second.
            p.SwapModels(d1, d2);
        }
        // This branch picks which neighbour receives the model from the second destination slot,
        // depending on which other slots were loaded.
        if (s2L && d2L) {
            if (s1L || d1L)
                p.SwapModels(d2, d3);
            else if (s3L || d3L)
                p.SwapModels(d2, d1);
            else
                p.SwapModels(d2, d3);

        }
        if (s3L && d3L) {
            if (s2L)
                p.SwapModels(s2, s1);
            if (d2L)
                p.SwapModels(d2, d1);
            // This clears the overlap at the third destination slot by pushing its model to the
            // second.
            p.SwapModels(d3, d2);
        }
    }

    private void FixOldVettaPatch(L6Patch p) {

        L6Model amp1 = p.GetModel(0x01030000);
        L6Model amp2 = p.GetModel(0x01040000);
        L6Model spk = p.GetModel(0x01030004);
        L6Model spk2 = p.GetModel(0x01040004);
        L6Model eff = p.GetModel(0x01030002);
        L6Model fx = p.GetModel(0x01040002);

        // Model that receives values moved out of the old models
        L6Model post = new L6Model(0x3E700001, 0x01010000, true, 0);
        p.LoadModel(post);

        // Rescale parameters to their new ranges
        RemapModelParamFloat(amp1, 0x100006, 0.f, 96.f, -1.f, 1.f, true);
        RemapModelParamFloat(amp1, 0x100007, 0.f, 96.f, -1.f, 1.f, true);
        RemapModelParamFloat(amp2, 0x100006, 0.f, 96.f, -1.f, 1.f, true);
        RemapModelParamFloat(amp2, 0x100007, 0.f, 96.f, -1.f, 1.f, true);

        RemapModelParamFloat(spk, 0x100000, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk, 0x100001, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk, 0x100002, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk, 0x100003, 0.f, 1.f, -12.f, 12.f, true);

        RemapModelParamFloat(spk2, 0x100000, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk2, 0x100001, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk2, 0x100002, 0.f, 1.f, -12.f, 12.f, true);
        RemapModelParamFloat(spk2, 0x100003, 0.f, 1.f, -12.f, 12.f, true);

        RemapModelParamFloat(spk, 0x100007, 1.f, 20.f, .1f, 2.f, true);
        RemapModelParamFloat(spk, 0x10000A, 1.f, 20.f, .1f, 2.f, true);
        RemapModelParamFloat(spk2, 0x100007, 1.f, 20.f, .1f, 2.f, true);
        RemapModelParamFloat(spk2, 0x10000A, 1.f, 20.f, .1f, 2.f, true);

        // Convert the stored tempo value (clamped to 250..2000) to a time value
        final float baseSpeed = 60000;

        if (eff != null) {
            float bpm = eff.GetParamInt(0x200040, false);
            if (bpm < 250) bpm = 250; else if (bpm > 2000) bpm = 2000;
            // The stored value is treated as beats per minute, so 60000 / bpm gives milliseconds
            // per beat. Example: 120 gives 500 ms; the clamp keeps the result within 30..240 ms.
            bpm = baseSpeed / bpm;
            post.SetParamFloat(0x200000, bpm, true);
        }

        if (amp1 != null)
            post.SetParamInt(0x200002, amp1.GetParamInt(0x200008, false), true);
        if (amp2 != null)
            post.SetParamInt(0x200003, amp2.GetParamInt(0x200008, false), true);

        RemapModelParamFloat(eff, 0x100000, 10.f, 1500.f, .1f, 15.f, true);
        RemapModelParamFloat(fx, 0x100000, 10.f, 1500.f, .1f, 15.f, true);
        RemapModelParamFloat(fx, 0x100004, 0.f, 1.f, 0.f, 180.f, true);

        FixVettaPostFX(p.GetModel(0x01050003));
        FixVettaPostFX(p.GetModel(0x01050004));
        FixVettaPostFX(p.GetModel(0x01050005));
        FixVettaPostFX(p.GetModel(0x01050006));
        FixVettaPostFX(p.GetModel(0x01050007));

        FixVettaStomp(p.GetModel(0x01020003));
        FixVettaStomp(p.GetModel(0x01020004));
        FixVettaStomp(p.GetModel(0x01020005));
        FixVettaStomp(p.GetModel(0x01020009));
        FixVettaStomp(p.GetModel(0x0102000A));
        FixVettaStomp(p.GetModel(0x0102000B));
        FixVettaStomp(p.GetModel(0x01020006));
        FixVettaStomp(p.GetModel(0x01020007));
        FixVettaStomp(p.GetModel(0x01020008));

        // These copies read from amp1 only, so any matching values in amp2 are not carried over.
        if (amp1 != null) {
            post.SetParamInt(0x200004, amp1.GetParamInt(0x200040, false), true);
            post.SetParamFloat(0x100005, amp1.GetParamFloat(0x100041, false), true);
            post.SetParamInt(0x200006, amp1.GetParamInt(0x200042, false), true);
            post.SetParamFloat(0x100007, amp1.GetParamFloat(0x100043, false), true);
            post.SetParamFloat(0x100008, amp1.GetParamFloat(0x100044, false), true);
            post.SetParamInt(0x200009, amp1.GetParamInt(0x200045, false), true);
            post.SetParamFloat(0x10000A, amp1.GetParamFloat(0x100046, false), true);
            post.SetParamFloat(0x10000B, amp1.GetParamFloat(0x100047, false), true);
            post.SetParamFloat(0x10000C, amp1.GetParamFloat(0x100048, false), true);
        }

        MaybeSetTranslatedFlag(p);
    }

    private void FixVettaPostFX(L6Model m) {
        if (m == null) return;
        final int mID = m.GetID();

        switch(L6Assets.GetFamily(mID)) {
            case 0x20000 :
                RemapModelParamFloat(m, 0x100002, 0.f, 1.f, -1.f, 1.f, true);
                break;
            case 0x30000 :
                RemapModelParamFloat(m, 0x100002, 0.f, 1.f, -1.f, 1.f, true);
                RemapModelParamFloat(m, 0x100003, 10.f, 1500.f, .1f, 15.f, true);
                switch(mID) {
                    case 0x02030006 :
                    case 0x02030016 :
                        // Quantize the old fraction to a step, at most 4
                        int val = (int)(m.GetParamFloat(0x10000D, false) * 8.f + 0.5f);
                        if (val > 4) val = 4;
                        m.SetParamInt(0x10000D, val, true);
                        break;
                    default:
                        break;
                }
                break;

            case 0x40000 :
                RemapModelParamFloat(m, 0x100002, 0.f, 1.f, -1.f, 1.f, true);
                break;

            default:
                break;
        }

        switch(mID) {

            case 0x020B0007 :
                RemapModelParamFloat(m, 0x100002, 0.f, 1.f, 0.f, 24.f, true);
                break;

            case 0x020B0009 :
                RemapModelParamFloat(m, 0x100002, 0.f, 1.f, -12.f, 12.f, true);
                RemapModelParamFloat(m, 0x100003, 0.f, 1.f, -50.f, 50.f, true);
                RemapModelParamFloat(m, 0x100004, 0.f, 1.f, -12.f, 12.f, true);
                RemapModelParamFloat(m, 0x100005, 0.f, 1.f, -50.f, 50.f, true);
                RemapModelParamFloat(m, 0x100006, 0.f, 1.f, -1.f, 1.f, true);
                RemapModelParamFloat(m, 0x100007, 0.f, 1.f, -1.f, 1.f, true);
                break;

            default:
                break;
        }
    }

    private void FixVettaStomp(L6Model m) {
        if (m == null) return;

        // Convert old fractional values to rounded step values
        switch(m.GetID()) {
            case 0x020A0001 :
            case 0x020A0002 :
            case 0x020A0003 :
            case 0x020A0004 :
            case 0x020A0005 :
            case 0x020A0006 :
                m.SetParamInt(0x100004,
                        (int)(m.GetParamFloat(0x100004, false) * 7 + 0.5f), true);
                break;
            case 0x020A0009 :
                m.SetParamInt(0x100004,
                        (int)(m.GetParamFloat(0x100004, false) * 8 + 0.5f), true);
                m.SetParamInt(0x100005,
                        (int)(m.GetParamFloat(0x100005, false) * 8 + 0.5f), true);
                break;
            default:
                break;
        }
    }

    /** Map old POD 2.0 patch parameters to their current IDs and ranges.
     */
    private void FixOldPOD2Patch(L6Patch p) {
        L6Model EC_GATE = p.GetModel(0x20000);
        L6Model EC_AMP1 = p.GetModel(0x20002);
        L6Model EC_CAB1 = p.GetModel(0x30000);
        L6Model EC_CAB2 = p.GetModel(0x30001);
        L6Model EC_EQ   = p.GetModel(0x30003);
        L6Model EC_REVERB = p.GetModel(0x50005);
        L6Model EC_FX   = p.GetModel(0x20001);
        if (EC_FX == null) EC_FX = p.GetModel(0x50002);

        L6Model EC_FX4 = p.GetModel(0x50004);
        L6Model EC_FX3 = p.GetModel(0x50003);

        if (EC_FX4 != null) {
            RemapModelParamFloat(EC_FX4, 0x100000, 0.f, 1.f, 0.f, 3150.f, true);
        }

        if (EC_FX3 != null) {
            L6Model mp = EC_FX3;
            switch(mp.GetID()) {
                case 0x02000000 :
                    MoveParam(mp, 0x100005, 0x100000, false);
                    // The value is moved first so that it can then be read at its new ID and
                    // rounded to a step from 0 to 5.
                    mp.SetParamInt(0x100000, (int)(mp.GetParamFloat(0x100000, false) * 5 + 0.5f), true);
                    break;

                case 0x02000008 :
                    MoveParam(mp, 0x100004, 0x100000, false);
                    break;

                case 0x02030000 :
                case 0x02030001 :
                case 0x0203000F :
                case 0x02030010 :
                    RemapPOD2Speed(mp, 0x100000, 0, 6400);
                    RemapModelParamFloat(mp, 0x100002, 0.f, 1.f, -1.f, 1.f, true);
                    break;

                case 0x02030002 :
                    MoveParam(mp, 0x100006, 0x100000, false);
                    MoveParam(mp, 0x100007, 0x100001, false);
                    MoveParam(mp, 0x100008, 0x100002, false);
                    MoveParam(mp, 0x100009, 0x100003, false);
                    RemapPOD2Speed(mp, 0x100001, 100, 2894);
                    RemapPOD2Speed(mp, 0x100002, 100, 2894);
                    break;

                case 0x02030003 :
                    MoveParam(mp, 0x10000A, 0x100000, false);
                    MoveParam(mp, 0x10000B, 0x100001, false);
                    RemapPOD2Speed(mp, 0x100000, 0, 3175);
                    break;

                default:
                    break;
            }
        }

        MaybeSetTranslatedFlag(p);
    }

    private void RemapPOD2Speed(L6Model m, int ID, int min, int max) {
        if (m == null) return;
        float speed = m.GetParamFloat(ID, true);
        // The stored value is a fraction of [min, max] milliseconds. Example: 0.5 in [0, 6400]
        // gives 3200 ms, then 3.2 s, then 0.3125 Hz.
        speed = (max - min) * speed + min; // in ms
        speed /= 1000; // in seconds
        // A zero duration is written back as 0 rather than inverted, which avoids an infinite
        // rate.
        if (speed != 0) speed = 1 / speed; // in frequency
        m.SetParamFloat(ID, speed, true);
    }

    private void MaybeSetTranslatedFlag(L6Patch p) {
        if (OPT_SET_TRANSLATED_FLAG_FOR_TONE_PATCHING)
            p.SetTranslatedFlag();
    }

    private static final void pl(String s) { L6Dbg.pl(s); }

}
