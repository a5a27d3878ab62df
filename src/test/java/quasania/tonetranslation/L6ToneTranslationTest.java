/*
 * Checks tone translation with devices made by L6EditorAppDeviceMap on a MIDI manager opened with
 * no port names. Setup registers the two essential translators once on the L6PatchFilter
 * singleton. For each translation, Translate swaps in the target device's translators, runs the
 * filter, writes the result back into the given patch and retargets it. The tests cover PODxt to
 * Vetta, a second pass over a translated tone, Bass PODxt to PODxt, a tone with a model unloaded,
 * and a refused POD 2 tone.
 */
package quasania.tonetranslation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchFilter;
import modules.sharctone.device.L6SharcToneParamMap;
import modules.vetta.device.L6VettaParamMap;
import quasania.app.L6EditorAppDeviceMap;

/**
 * Tone translation as the program wires it: the essential translators, then the target device's
 * own, applied to another device's default tone (offline devices).
 */
public class L6ToneTranslationTest
{
	/**
	 * Shared by every test, as is the filter singleton configured in Setup.
	 */
	private static L6MIDIManager g_mgr = null;
	private static L6EditorAppDeviceMap g_map = null;

	@BeforeAll
	static void Setup()
	{
		g_mgr = new L6MIDIManager();
		g_mgr.Open((String)null, (String)null);
		g_map = new L6EditorAppDeviceMap();
		g_map.TestAllDeviceClasses();
		L6PatchFilter filter = L6PatchFilter.GetInstance();
		filter.AddEssentialTranslator(new L6TonePatcher());
		filter.AddEssentialTranslator(new L6ToneCompatibilityFilter());
	}

	@AfterAll
	static void Teardown()
	{
		g_mgr.Shutdown();
	}

	// the device's translators replace the last device's, and a translated tone is retargeted
	// (L6EditorApp.InitPatchTranslators, TranslatePatch and CheckCompatibilityAndTranslate)
	private static L6Patch Translate(L6Patch patch, L6Device device) throws L6PatchFilter.PatchTranslationException
	{
		// The filter is a singleton, so the translators of the previous test's device are removed
		// before the target device adds its own.
		L6PatchFilter filter = L6PatchFilter.GetInstance();
		filter.RemoveAllTranslators();
		device.AddTranslators(filter);
		// The result of the compatibility check decides only the last argument of Translate, which
		// is true just when it equals 2.
		int match = L6ToneCompatibilityFilter.GetCompatibility(patch.GetTargetMIDIID(), device.GetDeviceID());
		L6Patch result = filter.Translate(new L6PatchFilter.PatchTranslationInfo(), patch, device, match == 2);
		assertNotNull(result);
		// Translate may return a new patch; its data and extra info are then copied into the given
		// patch, so callers always get their own object back, changed in place.
		if (result != patch)
		{
			patch.CopyFrom(result, true);
			patch.CopyExtraInfoFrom(result);
		}
		// Set last, so the target is the device's id whatever the translation returned.
		patch.SetTargetMIDIID(device.GetDeviceID());
		return patch;
	}

	@Test
	void PODxtToneForVettaIsRetargetedWithItsModelsMoved() throws Exception
	{
		L6Device xt = g_map.CreateDeviceForID(null, g_mgr, 196610);
		L6Device vetta = g_map.CreateDeviceForID(null, g_mgr, 196616);
		L6Patch tone = (L6Patch)xt.GetDefaultPatch().clone();
		// Read before translating, since Translate overwrites the tone in place.
		int amp = xt.GetParamMap().GetParam(tone, L6SharcToneParamMap.AMP_MODEL);

		L6Patch result = Translate(tone, vetta);
		assertEquals(196616, result.GetTargetMIDIID());
		// The model looked up with id 196608 must be gone after the translation.
		assertNull(result.GetModel(196608), "a PODxt amp slot is left");
		assertEquals(amp, vetta.GetParamMap().GetParam(result, L6VettaParamMap.AMP1_MODEL));
		assertNotNull(result.GetModel(0x1050003), "a slot the translation leaves does not come from the base tone");
	}

	// File > Open takes the translated tone through the translators once more
	// (L6Librarian.OpenFile -> L6EditorApp.OnLoadFilePatch): the values stay the translation's
	@Test
	void PODxtToneTranslatedForVettaKeepsItsValuesOnASecondPass() throws Exception
	{
		L6Device xt = g_map.CreateDeviceForID(null, g_mgr, 196610);
		L6Device vetta = g_map.CreateDeviceForID(null, g_mgr, 196616);
		L6Patch once = Translate((L6Patch)xt.GetDefaultPatch().clone(), vetta);
		// The second pass works on a clone, because Translate writes into its argument and would
		// otherwise change once too.
		L6Patch twice = Translate((L6Patch)once.clone(), vetta);
		L6ParamMap map = vetta.GetParamMap();
		// Compares every parameter id of the Vetta map as a float and names a failing id in hex.
		for (int id : map.GetAllParamIDs())
			assertEquals(map.GetParamValueFloat(once, id), map.GetParamValueFloat(twice, id), "param 0x" + Integer.toHexString(id));
	}

	@Test
	void BassPODxtToneForPODxtIsRetargetedWithGuitarModels() throws Exception
	{
		L6Device bass = g_map.CreateDeviceForID(null, g_mgr, 196614);
		L6Device xt = g_map.CreateDeviceForID(null, g_mgr, 196610);
		L6Patch tone = (L6Patch)bass.GetDefaultPatch().clone();
		int bass_amp = bass.GetParamMap().GetParam(tone, L6SharcToneParamMap.AMP_MODEL);

		L6Patch result = Translate(tone, xt);
		assertEquals(196610, result.GetTargetMIDIID());
		L6ParamMap map = xt.GetParamMap();
		int amp = map.GetParam(result, L6SharcToneParamMap.AMP_MODEL);
		assertNotEquals(bass_amp, amp);
		// An index of 0 or more means the new amp was found in the PODxt's amp model list.
		assertTrue(L6ParamMap.GetModelIndex(amp, ((L6SharcToneParamMap)map).GetAmpModelList()) >= 0, "not a PODxt amp: " + amp);
	}

	// a guitar interface's tone keeps its delay in 0x30004; without one it still translates
	@Test
	void GuitarInterfaceToneWithoutADelayTranslatesForBassPODxt() throws Exception
	{
		L6Device bass = g_map.CreateDeviceForID(null, g_mgr, 196614);
		L6Patch tone = (L6Patch)bass.GetDefaultPatch().clone();
		// The tone is retargeted to id 524290 and model 0x30004 is unloaded before it is
		// translated back to the Bass PODxt.
		tone.SetTargetMIDIID(524290);
		tone.UnloadModel(0x30004);
		assertEquals(196614, Translate(tone, bass).GetTargetMIDIID());
	}

	@Test
	void POD2ToneForPODxtIsRefused()
	{
		L6Device pod2 = g_map.CreateDeviceForID(null, g_mgr, 768);
		L6Device xt = g_map.CreateDeviceForID(null, g_mgr, 196610);
		L6Patch tone = (L6Patch)pod2.GetDefaultPatch().clone();
		// The compatibility check already returns NOT_COMPATIBLE, and the filter must then throw
		// instead of returning a patch.
		assertEquals(L6ToneCompatibilityFilter.NOT_COMPATIBLE, L6ToneCompatibilityFilter.GetCompatibility(768, 196610));
		L6PatchFilter filter = L6PatchFilter.GetInstance();
		filter.RemoveAllTranslators();
		xt.AddTranslators(filter);
		assertThrows(L6PatchFilter.PatchTranslationException.class,
			() -> filter.Translate(new L6PatchFilter.PatchTranslationInfo(), tone, xt, false));
	}
}
