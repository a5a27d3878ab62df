/*
 * Rewrites a patch's models in place to translate between two tone formats, with bForward choosing
 * the direction. Models are fetched by slot, each effect falling back to a second slot, and null
 * models are skipped. Some rewrites run in both directions, while others, including moving the
 * delay and compacting the effects, run only forward. The patch is always marked as translated,
 * and the result reports whether any model was changed.
 */
package quasania.tonetranslation;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6Patch;

/**
 * Utilities to translate between tone & sharctone
 */
public class L6ToneTranslationUtils
{
    private L6ToneTranslationUtils()//non-instantiable
    {
    }

    //translates a Tone Port patch to sharctone
    public static boolean TranslateTonePortPatchToSharctone(L6Patch preset, boolean bForward)
    {
        // Starts false and becomes true once any model's ID, params or slot changes, so the caller
        // can tell whether anything was rewritten.
        boolean ret = false;

        L6Model c = preset.GetModel(131075);
        L6Model p = preset.GetModel(196608);
        L6Model p2 = preset.GetModel(196609);
        L6Model delay = preset.GetModel(196612);

        //each effect is looked up in its primary slot first, then in its fallback slot
        L6Model effect1 = preset.GetModel(327683);
        if (effect1 == null) effect1 = preset.GetModel(131076);
        L6Model effect2 = preset.GetModel(327684);
        if (effect2 == null) effect2 = preset.GetModel(131077);
        L6Model effect3 = preset.GetModel(327685);
        if (effect3 == null) effect3 = preset.GetModel(131078);

        {
            // Runs in both directions: a model from family 262144 gets an ID that depends on the
            // direction, and its first six params are set to 0.5.
            if ((p != null) && (L6Assets.GetFamily(p.GetID()) == 262144))
            {
                ret = true;
                p.SetID(bForward ? 196609 : 131118);
                p.SetParamFloat(1048576, 0.5f, true);
                p.SetParamFloat(1048577, 0.5f, true);
                p.SetParamFloat(1048578, 0.5f, true);
                p.SetParamFloat(1048579, 0.5f, true);
                p.SetParamFloat(1048580, 0.5f, true);
                p.SetParamFloat(1048581, 0.5f, true);
            }
        }

        if (c != null)
            switch (c.GetID())
            {
                // Either of these two IDs becomes 33554437 with two params reset, in both
                // directions.
                case 33554441:
                case 33554442:
                    ret = true;
                    c.SetID(33554437);
                    c.SetParamFloat(1048577, 0.f, true);
                    c.SetParamFloat(1048578, 0.5f, true);
                    break;
            }

        if (bForward)
        {
            {
                if ((p != null) && (L6Assets.GetFamily(p.GetID()) != 196608))
                {
                    ret = true;
                    p.SetID(196608);
                }

                // A second model outside family 196608 is given a fixed ID.
                if ((p2 != null) && (L6Assets.GetFamily(p2.GetID()) != 196608))
                {
                    ret = true;
                    p2.SetID(16973824);
                }

                //reset the model and move it to its new slot
                if (delay != null)
                {
                ret = true;
                // Params are cleared before the slot change and the reload, so only the twelve
                // params set below, each at 0.5, remain.
                delay.ClearParams();
                delay.SetSlot(327686);
                preset.LoadModel(delay);
                delay.SetParamFloat(1048576, 0.5f, true);
                delay.SetParamFloat(1048577, 0.5f, true);
                delay.SetParamFloat(1048578, 0.5f, true);
                delay.SetParamFloat(1048579, 0.5f, true);
                delay.SetParamFloat(1048580, 0.5f, true);
                delay.SetParamFloat(1048581, 0.5f, true);
                delay.SetParamFloat(1048582, 0.5f, true);
                delay.SetParamFloat(1048583, 0.5f, true);
                delay.SetParamFloat(1048584, 0.5f, true);
                delay.SetParamFloat(1048585, 0.5f, true);
                delay.SetParamFloat(1048586, 0.5f, true);
                delay.SetParamFloat(1048587, 0.5f, true);
                }
            }

            if (effect1 != null)
            {
                // Only these two effect IDs are swapped; any other ID leaves effect1 and ret
                // unchanged.
                switch (effect1.GetID())
                {
                    case 33751044:
                        ret = true;
                        effect1.SetID(33751062);
                        break;
                    case 33751054:
                        ret = true;
                        effect1.SetID(33751050);
                        break;
                }
            }

            if (effect2 != null)
            {
                switch (effect2.GetID())
                {
                    case 33685512:
                    case 33685513:
                        ret = true;
                        effect2.SetID(33685511);
                        break;
                }
            }

            //move effect3 into effect2's slot when effect2 is not in use, shifting its params up by one
            if (effect3 != null)
            {
                // An enabled effect3 moves only when effect2 is absent or disabled, and a disabled
                // effect2 is unloaded first.
                if (effect3.IsEnabled() && ((effect2 == null) || !effect2.IsEnabled()))
                {
                    if (effect2 != null) preset.UnloadModel(effect2);

                    // From slot 327685 it goes to 327684; from its fallback slot it goes to
                    // 131077.
                    preset.LoadModel(effect3, (effect3.GetSlot() == 327685) ? 327684 : 131077);
                    // The copies run from the highest param down, so each source is read before it
                    // is overwritten; in the opposite order, the value of param 1048576 would end
                    // up in all three.
                    RemapParam(effect3, 1048578, effect3, 1048579);
                    RemapParam(effect3, 1048577, effect3, 1048578);
                    RemapParam(effect3, 1048576, effect3, 1048577);
                }
            }
        }

        //signal translated
        preset.SetTranslatedFlag();

        return ret;
    }

    /**
     * Copies the value type and then the raw value bits from one param onto another, so the bits
     * are read under the source's type; FindParam is called with true on both sides.
     */
    private static void RemapParam(L6Model modelFrom, int paramIDFrom, L6Model modelTo, int paramIDTo)
    {
        L6ModelParam paramFrom = modelFrom.FindParam(paramIDFrom, true);
        L6ModelParam paramTo = modelTo.FindParam(paramIDTo, true);

        paramTo.SetValueType(paramFrom.GetValueType());
        paramTo.SetValueBits(paramFrom.GetValue());

    }
}
