/*
 * Checks the text a param's value becomes on screen: a value is set through a device's param map,
 * read back with its definition, and passed to that definition's format. One test covers a range,
 * a two-state and an association format on POD2 and Vetta patches. The other sets each pair of a
 * POD2 association format and checks that each reads back as its own label.
 */
package cmn.l6java.patch.paramformats;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6Patch;
import modules.pod2.device.L6POD2Device;
import modules.pod2.device.L6POD2ParamMap;
import modules.vetta.device.L6VettaDevice;
import modules.vetta.device.L6VettaParamMap;

/**
 * The value text the editor shows for a param: read through the device map, then the format of
 * the param's definition (as the editor's status text does it).
 */
public class L6ParamDisplayTextTest {

    /**
     * GetParam fills both out-refs and returns false when it has no such param, which fails the
     * test here. The definition it hands back supplies the format, so every kind of param takes
     * this same path to its text.
     */
    private static String Text(L6Device dev, L6Patch patch, int id) {
        L6ValueUnionRef v = new L6ValueUnionRef();
        L6ObjectRef d = new L6ObjectRef();
        assertTrue(dev.GetParamMap().GetParam(patch, id, v, d));
        L6ParamDefinition def = (L6ParamDefinition)d.Get();
        return def.GetFormat().ToString(v, def, 0);
    }

    @Test
    public void ParamTextComesFromRangeAssociationAndTwoStateFormats() {
        L6MIDIManager midi = new L6MIDIManager();
        // The result is not checked: the offline tests elsewhere show that Open returns false with
        // no ports, and the devices are still built.
        midi.Open(null, (String)null);

        // range: a 0..1 knob shown as 0..100 %
        L6Device pod2 = new L6POD2Device(midi, 768);
        // Values are set on a clone, not on the object GetDefaultPatch returns.
        L6Patch patch = (L6Patch)pod2.GetDefaultPatch().clone();
        assertTrue(pod2.GetParamMap().GetParamDefinition(patch, L6POD2ParamMap.DRIVE).GetFormat() instanceof L6RangeFormat);
        pod2.GetParamMap().SetParamValueFloat(patch, L6POD2ParamMap.DRIVE, 0.5f);
        // A value of 0.5 on the 0..1 range times 100 gives 50, shown with no decimals and a
        // percent sign.
        assertEquals("50%", Text(pod2, patch, L6POD2ParamMap.DRIVE));
        pod2.GetParamMap().SetParamValueFloat(patch, L6POD2ParamMap.DRIVE, 1.0f);
        assertEquals("100%", Text(pod2, patch, L6POD2ParamMap.DRIVE));

        // two-state: the volume pedal's pre/post slot choice
        assertTrue(pod2.GetParamMap().GetParamDefinition(patch, L6POD2ParamMap.VOL_PEDAL_PREPOST).GetFormat() instanceof L6TwoStateFormat);
        // Int 0 selects the first of the two states' labels and 1 the second.
        pod2.GetParamMap().SetParamValueInt(patch, L6POD2ParamMap.VOL_PEDAL_PREPOST, 0);
        assertEquals("Pre", Text(pod2, patch, L6POD2ParamMap.VOL_PEDAL_PREPOST));
        pod2.GetParamMap().SetParamValueInt(patch, L6POD2ParamMap.VOL_PEDAL_PREPOST, 1);
        assertEquals("Post", Text(pod2, patch, L6POD2ParamMap.VOL_PEDAL_PREPOST));

        // association: a list value shown by its table entry
        L6Device vetta = new L6VettaDevice(midi, 196616);
        patch = (L6Patch)vetta.GetDefaultPatch().clone();
        assertTrue(vetta.GetParamMap().GetParamDefinition(patch, L6VettaParamMap.COMP1_RATIO).GetFormat() instanceof L6AssociationFormat);
        // The stored int is a table entry's value and the text is that entry's label, so 3 and 6
        // give different ratio strings.
        vetta.GetParamMap().SetParamValueInt(patch, L6VettaParamMap.COMP1_RATIO, 3);
        assertEquals("2.0:1", Text(vetta, patch, L6VettaParamMap.COMP1_RATIO));
        vetta.GetParamMap().SetParamValueInt(patch, L6VettaParamMap.COMP1_RATIO, 6);
        assertEquals("12:1", Text(vetta, patch, L6VettaParamMap.COMP1_RATIO));
    }

    @Test
    public void ModelNameIsLookedUpByTheExactModelId() {
        L6MIDIManager midi = new L6MIDIManager();
        midi.Open(null, (String)null);
        L6Device pod2 = new L6POD2Device(midi, 768);
        L6Patch patch = (L6Patch)pod2.GetDefaultPatch().clone();
        L6AssociationFormat fmt = (L6AssociationFormat)pod2.GetParamMap().GetParamDefinition(patch, L6POD2ParamMap.REVERB_TYPE).GetFormat();
        // spring 33816577 and room 33816576 differ only in a bit a float drops
        for (Object o : fmt.GetAllPairsOrdered()) {
            L6AssociationFormat.ObjectValuePair pair = (L6AssociationFormat.ObjectValuePair)o;
            // Each pair's own value is stored as an int, so the text can equal that pair's label
            // only if the format matches the exact id.
            pod2.GetParamMap().SetParamValueInt(patch, L6POD2ParamMap.REVERB_TYPE, pair.value.GetAsInt());
            assertEquals(pair.toString(), Text(pod2, patch, L6POD2ParamMap.REVERB_TYPE));
        }
        // Exactly two pairs exist, so the loop covered both ids. 33816577 is 2^25 + 2^18 + 1, and
        // a float at that size steps by 4, so read as a float it would become 33816576.
        assertEquals(2, fmt.GetAllPairsOrdered().size());
    }
}
