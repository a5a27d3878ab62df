/*
 * Converts a patch built for another device into a patch for the device passed to TranslatePatch,
 * serving as the patch filter's PatchTranslator. TranslatePatch first converts IsTonePort targets
 * in place, then sends IsSharcToneOrPODxtEquivalent targets to TranslateFromSTToVetta. That method
 * starts from a clone of a base patch loaded once by the constructor and walks the source slots in
 * a fixed order. For each one it builds destination models with new IDs and slots, filling their
 * parameters through RemapParam, CopyParamFloat, MapTable, MapSTNoteToVetta and BoundParam.
 * TranslateSTFXToStomp handles the effect slots by model family. Every parameter ID is a group
 * constant plus a small index.
 */
package modules.vetta.device.tonetranslation;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchFilter;
import cmn.l6java.patch.L6PatchUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import quasania.tonetranslation.L6ToneTranslationUtils;

/**
 * Vetta ToneTranslation filter interface.
 */
public class L6VettaToneTranslation implements L6PatchFilter.PatchTranslator
{
	/**
	 * KNOB is 16 << 16 = 1048576. Adding a small index gives a parameter ID, e.g. KNOB + 3 =
	 * 1048579. It addresses both source and destination parameters.
	 */
	private final static int KNOB	= (16 * (1<<16));
	/**
	 * PATCH is 32 << 16 = 2097152, the second parameter group. Here it is written mostly through
	 * SetParamInt and SetParamBoolean, but the expression section also stores floats in it.
	 */
	private final static int PATCH	= (32 * (1<<16));	
	/**
	 * PID is 0, so PID + n is the bare index n. It is used only for the spring reverb source
	 * parameters.
	 */
	private final static int PID = 0;
	/**
	 * PID_R1 is 1 << 16 = 65536. PID_R1 + 1 and PID_R1 + 2 read source parameters from that group.
	 */
	private final static int PID_R1 = (1 * (1<<16));
	
	/**
	 * Holds the base patch loaded once here. It is only ever read through clone(). It stays null
	 * when loading failed, and each translation then starts from an empty L6Patch instead.
	 */
	private L6Patch m_translation_base = null;
	
	public L6VettaToneTranslation()
	{
		// Try to load the base patch used for translation.
		
		try
		{
			// Attempt to load the base patch.
			m_translation_base = L6PatchUtils.LoadPatch (getClass().getResourceAsStream ("Translation Base.l6t"));
			
			// getResourceAsStream yields null for an absent resource. A null LoadPatch result is
			// turned into a FileNotFoundException, which is an IOException, so it reaches the same
			// catch as read errors: it is logged and the field stays null.
			if (m_translation_base == null)
				throw new FileNotFoundException ("Resource not found");
		}
		catch (IOException ex)
		{
			// No base patch, will create a new one during translation then.
			L6Dbg.ex (ex, "Failed to load Vetta tone translation base patch!");
		}		
	}
	
    /**
     * Returns the incoming patch object unchanged when neither check matches, or the newly built
     * patch from TranslateFromSTToVetta when the second check does.
     */
    @Override
    public L6Patch TranslatePatch (L6PatchFilter.PatchTranslationInfo tinfo, L6Patch patch, L6Device device) throws L6PatchFilter.PatchTranslationException
    {
        // targetID is a local copy. The reassignment below changes only what the second check and
        // TranslateFromSTToVetta see, including its preamp type mapping.
        int targetID = patch.GetTargetMIDIID ();
        int deviceID = device.GetDeviceID ();

        // Translate TonePort to SharcTone.
        
        if (L6ProductConstants.IsTonePort (targetID))
        {
            // The return value is not used; the conversion works on the passed patch object
            // itself.
            L6ToneTranslationUtils.TranslateTonePortPatchToSharctone (patch, false);
            // With the ID replaced, the next check tests 196610 instead of the original ID. A
            // converted patch therefore goes on to the second step only if
            // IsSharcToneOrPODxtEquivalent accepts that value.
            targetID = 196610;
        }
        
        // Translate from SharcTone or PODxt Pro
        
        if (L6ProductConstants.IsSharcToneOrPODxtEquivalent (targetID))
        {
        	// The source patch may also be changed here, because TranslateFromSTToVetta moves some
        	// models between slots with MoveModel.
        	patch = TranslateFromSTToVetta (patch, targetID, deviceID);
        }
               
        return patch;
    }
	
	/**
	 * Returns true only for the listed IDs and false for any other. Callers use it to replace amp
	 * and preamp IDs with a fixed ID and to skip the first stomp slot.
	 */
	private static boolean IsBassModel (int modelID)
	{
		switch (modelID)
		{
			case 196609:
			case 196610:
			case 196611:
			case 196612:
			case 196613:
			case 196614:
			case 196615:
			case 196616:
			case 196617:
			case 196618:
			case 196619:
			case 196620:
			case 196621:
			case 196622:
			case 196623:
			case 196624:
			case 196625:
			case 196626:
			case 196627:
			case 196628:
			case 196629:
			case 196630:
			case 196631:
			case 196632:
			case 196633:
			case 196634:
			case 196635:
			case 196636:
			case 16973825:
			case 16973826:
			case 16973827:
			case 16973828:
			case 16973829:
			case 16973830:
			case 16973831:
			case 16973832:
			case 16973833:
			case 16973834:
			case 16973835:
			case 16973836:
			case 16973837:
			case 16973838:
			case 16973839:
			case 16973840:
			case 16973841:
			case 16973842:
			case 16973843:
			case 16973844:
			case 16973845:
			case 16973846:
			case 33882120:
			case 33882121:
			case 34209805:
			    return true;
		}
		
		return false;
	}
	
	/**
	 * Uses translation base.
	 * 
	 * @param src Source patch.
	 * @return Target Vetta patch.
	 */
 	private L6Patch TranslateFromSTToVetta (L6Patch src, int targetID, int deviceID)
	{
 		boolean FORCE_PORT_INTEGRATION = true;
 		
		// With a base patch, dst is a clone, so slots this method never touches keep the base
		// content and the shared field itself is not loaded into. Each section below reads one
		// source slot; a missing source model skips that section and leaves dst as it was.
		L6Patch dst = ((FORCE_PORT_INTEGRATION) && (m_translation_base != null)) ?
			(L6Patch) m_translation_base.clone() :
			new L6Patch();
		
		// Force some slots about which we know already
		int effectSlot1 = 17104901;
		// effectSlot1, effectSlot2 and ctrlSlot are the destination slots for the general pitch
		// paths and the noise gate.
		int effectSlot2 = 17104902;
		int ctrlSlot	= 17104903;
		
		// Create name and assign the target MIDI ID

		dst.SetName (src.GetName ());
		// The target MIDI ID becomes the device's ID, not the one the source patch carried.
		dst.SetTargetMIDIID (deviceID);
		dst.SetMeta (src.GetMeta ());	

		//
		// AMP/CAB
		//
			
		L6Model st_amp = src.GetModel (196608);
		
		// Without an amp model in the source, neither the amp slot nor its bypass slot is loaded
		// here, so dst keeps whatever the base patch had there.
		if (st_amp != null)
		{
			//
			// AMP
			//
			
			L6Model v_amp = new L6Model (st_amp.GetID (), 16973824, true, 0);
			
			// The test uses the source ID, because v_amp was created with st_amp.GetID().
			if (IsBassModel (v_amp.GetID ()))
				v_amp.SetID (131072);
			
			// Copies knobs 0 to 5 one to one through GetParamFloat/SetParamFloat. The source value
			// type is not copied, unlike RemapParam.
			CopyParamFloat (st_amp, KNOB + 0, v_amp, KNOB + 0);
			CopyParamFloat (st_amp, KNOB + 1, v_amp, KNOB + 1);
			CopyParamFloat (st_amp, KNOB + 2, v_amp, KNOB + 2);
			CopyParamFloat (st_amp, KNOB + 3, v_amp, KNOB + 3);
			CopyParamFloat (st_amp, KNOB + 4, v_amp, KNOB + 4);
			CopyParamFloat (st_amp, KNOB + 5, v_amp, KNOB + 5);

			// Fix other values.
			v_amp.SetParamFloat (KNOB + 6, -1.0f, true);
			v_amp.SetParamFloat (KNOB + 7, 0.0f, true);
			
			// The clone is taken after KNOB + 6 and + 7 are set, so it inherits both values. It
			// then differs only in being disabled and having KNOB + 6 = 1.0 instead of -1.0.
			L6Model v_amp_bypass = v_amp.Clone ();
			v_amp_bypass.SetEnabled (false);		
			v_amp_bypass.SetParamFloat (KNOB + 6, 1.0f, true);
			
			// Store the amp and bypass model
			dst.LoadModel (v_amp, 16973824);
			// The two-argument LoadModel places each model in the slot given here.
			dst.LoadModel (v_amp_bypass, 17039360);			
		}
		
		/////////////////////////////////////////////////////////
		
		//
		// Pre-amp
		//
		
		L6Model st_preamp = src.GetModel (196609);
				
		if (st_preamp != null)
		{
			int id = st_preamp.GetID ();

			// Two source IDs are swapped for others before the bass test, so a swapped ID is
			// tested as well.
			switch (id)
			{
				case 16908303:
					id = 16908304;
					break;
				case 16908317:
					id = 16908299;
					break;											
			}			
			
			if (IsBassModel (id))
				id = 16908288;
			
			// Both preamp models take only the ID and are always enabled, whatever the source's
			// enabled state. No parameters are copied into them.
			L6Model v_preamp1 = new L6Model (id, 16973825, true, 0);
			L6Model v_preamp_bypass1 = new L6Model (id, 17039361, true, 0);
			
			dst.LoadModel (v_preamp1);
			dst.LoadModel (v_preamp_bypass1);
			
			L6Model v_preamp_global = new L6Model (34275333, 17104896, true, 0);
						
			// The source type is read from parameter index 0, with no group offset.
			int type = st_preamp.GetParamInt (0, false);
			
			// For IsPODxt targets 1 and 2 stay, 3 becomes 4 and anything else becomes 0. Otherwise
			// 1 to 5 shift down by one and anything else becomes 5; for example 3 gives 2 and 0
			// gives 5.
			if (L6ProductConstants.IsPODxt (targetID))
			{
				switch (type)
				{
					case 1: type = 1; break;
					case 2: type = 2; break;
					case 3: type = 4; break;
					default: type = 0; break;
				}
			}
			else
			{
				switch (type)
				{
					case 1: type = 0; break;
					case 2: type = 1; break;
					case 3: type = 2; break;
					case 4: type = 3; break;
					case 5: type = 4; break;
					default:type = 5; break;
				}				
			}
			
			v_preamp_global.SetParamInt (PATCH + 0, type, true);
			
			dst.LoadModel (v_preamp_global);
		}			
		
		/////////////////////////////////////////////////////////
		
		//
		// SPRING REVERB
		//
		
		L6Model st_spring = src.GetModel (131072);
		
		if (st_spring != null)
		{
			// The spring reverb keeps the source's enabled state. PID + 0 is copied raw into KNOB
			// + 0 below.
			L6Model v_reverb1 = new L6Model (34275331, 16908288, st_spring.IsEnabled (), 0);
			
			RemapParam (st_spring, PID + 0, v_reverb1, KNOB + 0);

			// A source value in 0..1 is scaled to 1..5000 and clamped. For example 0.5 gives 1 +
			// 0.5 * 4999 = 2500.5.
			RemapParam (st_spring, PID + 3, v_reverb1, KNOB + 1, 0, 1, 1, 5000, true);
			
			dst.LoadModel (v_reverb1);
		}
		
		/////////////////////////////////////////////////////////
		
		//
		// ROOM REVERB
		//
		
		L6Model st_room = src.GetModel (327680);
		
		if (st_room != null)
		{
			L6Model v_reverb2 = new L6Model (34275332, 16973827, st_room.IsEnabled (), 0);

			// Maps 0..1 to -63..0, e.g. 0.25 gives -63 + 0.25 * 63 = -47.25. The knob 1 value
			// below maps to 0..31, e.g. 0.5 gives 15.5.
			RemapParam (st_room, KNOB + 0, v_reverb2, KNOB + 0, 0.0f, 1.0f, -63, 0, true);

			// KNOB + 1, + 3 and + 4 receive fixed values that do not depend on the source.
			v_reverb2.SetParamInt (KNOB + 1, 3, true);
			
			RemapParam (st_room, KNOB + 1, v_reverb2, KNOB + 2, 0.0f, 1.0f, 0, 31, true);
			
			v_reverb2.SetParamFloat (KNOB + 3, 30, true);
			
			v_reverb2.SetParamFloat (KNOB + 4, 200, true);
			
			// The bypass copy is identical to the main model, enabled state included. Only the
			// slot it is loaded into differs.
			L6Model v_reverb2_bypass = v_reverb2.Clone ();
			
			dst.LoadModel (v_reverb2, 16973827);
			dst.LoadModel (v_reverb2_bypass, 17039363);			
		}
				
		/////////////////////////////////////////////////////////
		
		//
		// STOMP1
		//
		
		L6Model st_stomp1 = src.GetModel (131075);
		
		// Bass IDs in the first stomp slot are dropped, so no destination model is made for them.
		if ((st_stomp1 != null) && (!IsBassModel (st_stomp1.GetID ())))
		{
			L6Model v_stomp1 = TranslateSTFXToStomp (st_stomp1, 16908291, 0);
			
			dst.LoadModel (v_stomp1);
		}
		
		/////////////////////////////////////////////////////////
		
		//
		// STOMP2
		//
		
		L6Model st_stomp2 = src.GetModel (131076);
		
		if (st_stomp2 != null)
		{
			// The listed IDs are not translated here. They are moved into source slot 327683,
			// which the PITCH1 section reads. This changes the caller's patch, and it works only
			// because this section runs before PITCH1.
			switch (st_stomp2.GetID ())
			{
				case 33751052:
				case 33751053:
				case 33751054:
				case 33751058:
				case 33751066:
				case 33751067:
				case 33751068:
				case 33751070:
				case 33751071:
					// Handled below together with the PITCH1 slot
					src.MoveModel (st_stomp2, 327683);
					break;
				default:
					L6Model v_stomp2 = TranslateSTFXToStomp (st_stomp2, 16908292, 1);
					dst.LoadModel (v_stomp2);
					break;
			}
		}
		
		/////////////////////////////////////////////////////////
		
		//
		// STOMP3
		//
		
		L6Model st_stomp3 = src.GetModel (131077);
		
		if (st_stomp3 != null)
		{
			// Same scheme as STOMP2: the two listed IDs move to source slot 327684 so that the
			// PITCH2 section picks them up.
			switch (st_stomp3.GetID ())
			{
				case 33685512:
				case 33685513:
					// Handled below together with the PITCH2 slot
					src.MoveModel (st_stomp3, 327684);
					break;
				default:
					L6Model v_stomp3 = TranslateSTFXToStomp (st_stomp3, 16908293, 2);
					dst.LoadModel (v_stomp3);
					break;
			}
		}	
		
		/////////////////////////////////////////////////////////
		
		//
		// PITCH1
		//
		
		L6Model st_pitch1 = src.GetModel (327683);
		
		if (st_pitch1 != null)
		{
			int id = st_pitch1.GetID ();
			
			// These two IDs get a dedicated slot and a bypass copy. Every other ID goes to
			// effectSlot1 with no bypass.
			if ((id == 33751051) || (id == 33751050))
			{
				L6Model v_pitch1 = new L6Model (id, 16973826, st_pitch1.IsEnabled (), 0);
				
				// A nonzero source note sets the PATCH + 1 flag, and MapSTNoteToVetta converts the
				// note. For example note 0 gives flag 0 and value 7.
				int note = st_pitch1.GetParamInt (PATCH + 0, false);
				
				// Maps 0..1 to 10..1500, e.g. 0.5 gives 10 + 0.5 * 1490 = 755.
				RemapParam (st_pitch1, KNOB + 0, v_pitch1, KNOB + 0, 0, 1, 10, 1500, true);
				v_pitch1.SetParamInt (PATCH + 1, note != 0 ? 1 : 0, true);
				v_pitch1.SetParamInt (PATCH + 2, MapSTNoteToVetta (note), true);
				
				RemapParam (st_pitch1, PID_R1 + 1, v_pitch1, KNOB + 3);
				
				// The clone is taken before the two differing assignments, so the main model gets
				// only PATCH + 4 = 1 and the bypass gets only KNOB + 4 = 0.
				L6Model v_pitch1_bypass = v_pitch1.Clone ();
				
				v_pitch1.SetParamInt (PATCH + 4, 1, true);
				v_pitch1_bypass.SetParamFloat (KNOB + 4, 0.0f, true);
				
				dst.LoadModel (v_pitch1, 16973826);
				dst.LoadModel (v_pitch1_bypass, 17039362);
			}
			else
			{
				L6Model v_pitch1 = new L6Model (id, effectSlot1, st_pitch1.IsEnabled (), 0);
				
				// Source note to Vetta note (see below)
				int note = st_pitch1.GetParamInt (PATCH + 0, false);
				
				// Knobs 0 to 2 are fixed values that do not depend on the source.
				v_pitch1.SetParamFloat (KNOB + 0, 1.0f, true);
				v_pitch1.SetParamFloat (KNOB + 1, 1.0f, true);
				v_pitch1.SetParamFloat (KNOB + 2, 0.0f, true);
				
				// Maps 0..1 to 0.1..15, e.g. 0.5 gives 0.1 + 0.5 * 14.9 = 7.55.
				RemapParam (st_pitch1, KNOB + 0, v_pitch1, KNOB + 3, 0, 1, 0.1f, 15, true);
				v_pitch1.SetParamInt (PATCH + 4, note != 0 ? 1 : 0, true);
				v_pitch1.SetParamInt (PATCH + 5, MapSTNoteToVetta (note), true);
				v_pitch1.SetParamInt (PATCH + 6, 2, true);
				v_pitch1.SetParamInt (PATCH + 7, 1, true);
				
				RemapParam (st_pitch1, PID_R1 + 1, v_pitch1, KNOB + 8);
				
				// The source ID decides which source knobs land in destination knobs 9 to 11, or
				// which of them are filled with fixed values. IDs not listed take the plain 1, 2,
				// 3 to 9, 10, 11 mapping.
				switch (id)
				{
					case 33751046:
						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 9);
						v_pitch1.SetParamFloat (KNOB + 10, 0.5f, true);
						v_pitch1.SetParamFloat (KNOB + 11, 0.5f, true);
						break;
						
					case 33751052:
					case 33751053:
						v_pitch1.SetParamFloat (KNOB + 9, 0.5f, true);
						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 10);
						break;
						
					case 33751058:	
					case 33751071:
						// 33751071 is renamed to 33751046 but still gets the three-knob mapping
						// and KNOB + 13 = 3.
						if (id == 33751071)
							v_pitch1.SetID (33751046);						

						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 9);
						RemapParam (st_pitch1, KNOB + 2, v_pitch1, KNOB + 10);
						RemapParam (st_pitch1, KNOB + 3, v_pitch1, KNOB + 11);
						v_pitch1.SetParamInt (KNOB + 13, 3, true);
						break;
						
					case 33751064:
					case 33751066:
					case 33751067:
					case 33751068:
						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 9);
						RemapParam (st_pitch1, KNOB + 3, v_pitch1, KNOB + 10);
						break;
						
					case 33751070:
						// The ID is replaced before loading, so the model stored in dst carries
						// 33751062 while using the three-knob mapping with KNOB + 13 = 4.
						v_pitch1.SetID (33751062);
						
						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 9);
						RemapParam (st_pitch1, KNOB + 2, v_pitch1, KNOB + 10);
						RemapParam (st_pitch1, KNOB + 3, v_pitch1, KNOB + 11);
						v_pitch1.SetParamInt (KNOB + 13, 4, true);
						break;
					default:
						RemapParam (st_pitch1, KNOB + 1, v_pitch1, KNOB + 9);
						RemapParam (st_pitch1, KNOB + 2, v_pitch1, KNOB + 10);	
						RemapParam (st_pitch1, KNOB + 3, v_pitch1, KNOB + 11);						
						break;
				}										
				
				dst.LoadModel (v_pitch1);
			}
		}			
		
		/////////////////////////////////////////////////////////
		
		//
		// PITCH2
		//
		
		L6Model st_pitch2 = src.GetModel (327684);
		
		if (st_pitch2 != null)
		{
			int id = st_pitch2.GetID ();
			
			// Every source ID in this slot goes to effectSlot2; there is no separate bypass path
			// as in PITCH1.
			L6Model v_pitch2 = new L6Model (id, effectSlot2, st_pitch2.IsEnabled (), 0);

			// Source note to Vetta note (see below)
			int note = st_pitch2.GetParamInt (PATCH + 0, false);
			
			v_pitch2.SetParamFloat (KNOB + 0, 1.0f, true);
			v_pitch2.SetParamFloat (KNOB + 1, 1.0f, true);
			v_pitch2.SetParamFloat (KNOB + 2, 0.0f, true);
			
			// Maps 0..1 to 20..2000, e.g. 0.5 gives 20 + 0.5 * 1980 = 1010.
			RemapParam (st_pitch2, KNOB + 0, v_pitch2, KNOB + 3, 0, 1, 20, 2000, true);
			v_pitch2.SetParamInt (PATCH + 4, note != 0 ? 1 : 0, true);
			v_pitch2.SetParamInt (PATCH + 5, MapSTNoteToVetta (note), true);
			v_pitch2.SetParamInt (PATCH + 6, 2, true);
			v_pitch2.SetParamInt (PATCH + 7, 1, true);
			
			RemapParam (st_pitch2, PID_R1 + 1, v_pitch2, KNOB + 8);
			
			switch (id)
			{
				// For these IDs source knobs 2 and 3 cross over, into destination knobs 11 and 10.
				case 33685509:	
				case 33685516:
					RemapParam (st_pitch2, KNOB + 1, v_pitch2, KNOB + 9);
					RemapParam (st_pitch2, KNOB + 2, v_pitch2, KNOB + 11);
					RemapParam (st_pitch2, KNOB + 3, v_pitch2, KNOB + 10);
					break;
				case 33685514:
					RemapParam (st_pitch2, KNOB + 1, v_pitch2, KNOB + 9);
					break;
				default:
					RemapParam (st_pitch2, KNOB + 1, v_pitch2, KNOB + 9);
					RemapParam (st_pitch2, KNOB + 2, v_pitch2, KNOB + 10);						
					RemapParam (st_pitch2, KNOB + 3, v_pitch2, KNOB + 11);
					break;
			}								
			
			dst.LoadModel (v_pitch2);
		}						
		
		/////////////////////////////////////////////////////////
		
		//
		// NOISE GATE
		//
		
		L6Model st_gate = src.GetModel (131078);
		
		// Fall back to the second gate slot if the first one is empty
		if (st_gate == null)
			st_gate = src.GetModel (327685);
		
		// The source comes from the first gate slot, or from the second one when the first is
		// empty. Only one gate model is ever produced.
		if (st_gate != null)
		{
			int id = st_gate.GetID ();
			
			// Listed IDs are replaced with the IDs shown; any other ID is kept as is.
			switch (id)
			{
				// Change to what we need
				case 33816583: id = 33816582; break;
				case 33816584: 
				case 33816585: 
				case 33816586: 
					id = 33816599; 
					break;
				case 33816587: 
				case 33816588: 
					id = 33816600; 
					break;
				case 33816589: id = 33816595; break;
				case 33816590: id = 33816596; break;
				case 33816591: id = 33816595; break;
				case 33816592: id = 33816597; break;
			}
			
			// The gate keeps the source's enabled state until the check below, which can only
			// disable it.
			L6Model v_gate = new L6Model (id, ctrlSlot, st_gate.IsEnabled (), 0);
			
			v_gate.SetParamFloat (KNOB + 0, 1.0f, true);
			v_gate.SetParamFloat (KNOB + 1, 1.0f, true);
			v_gate.SetParamFloat (KNOB + 2, 0.0f, true);
			
			v_gate.SetParamInt (PATCH + 3, 1, true);
			v_gate.SetParamInt (PATCH + 4, 1, true);
			
			// Disable the gate when the mapped value is zero
			RemapParam (st_gate, PID_R1 + 2, v_gate, KNOB + 5);
			// Only an exact 0.0f after the remap disables the gate; any other value leaves the
			// enabled state alone.
			if (v_gate.GetParamFloat (KNOB + 5, false) == 0.0f)
				v_gate.SetEnabled (false);
			
			RemapParam (st_gate, KNOB + 0, v_gate, KNOB + 6);
			RemapParam (st_gate, KNOB + 1, v_gate, KNOB + 7);			
				
			RemapParam (st_gate, KNOB + 2, v_gate, KNOB + 9);
			
			dst.LoadModel (v_gate);
		}
		
		/////////////////////////////////////////////////////////
		
		//
		// Unload models from these slots of the base patch.
		//
		
		dst.UnloadModel (16908289);
		// These four base-patch slots are cleared before the controller is loaded. A base-patch
		// leftover in the controller slot that goes unused therefore does not remain next to the
		// new controller.
		dst.UnloadModel (16908301);
		dst.UnloadModel (17104897);	
		dst.UnloadModel (17104907);
		
		//
		// CONTROLLER
		//
		
		L6Model st_controller = src.GetModel (327682);
		
		// The controller's slot depends only on whether the source has a controller model: absent
		// gives 16908289, present gives 17104897. No source parameters are read.
		L6Model v_controller = new L6Model (34013186, st_controller == null ? 16908289 : 17104897, true, 0);
		
		dst.LoadModel (v_controller);
		
		/////////////////////////////////////////////////////////
		
		//
    	// VOLUME
    	//
		
		L6Model st_volume = src.GetModel (131074);
		
		if (st_volume != null)
		{
			L6Model v_volume = new L6Model (34275336, 16842753, true, 0);
			
			// Every volume parameter is fixed except two. PATCH + 1 follows the source's enabled
			// state, and KNOB + 11 takes source parameter ID 1 with no group offset.
			v_volume.SetParamInt (PATCH + 0, 0, true);

			// Enabled
			v_volume.SetParamBoolean (PATCH + 1, st_volume.IsEnabled (), true);
			
			v_volume.SetParamInt (PATCH + 2, 0, true);
			
			v_volume.SetParamFloat (KNOB + 3, 0, true);
			
			v_volume.SetParamInt (PATCH + 4, 0, true);
			
			v_volume.SetParamInt (PATCH + 5, 0, true);
			
			v_volume.SetParamBoolean (PATCH + 6, false, true);
			
			v_volume.SetParamInt (PATCH + 7, 0, true);
			
			v_volume.SetParamFloat (KNOB + 8, 0, true);
			
			v_volume.SetParamInt (PATCH + 9, 0, true); 
			v_volume.SetParamInt (PATCH + 10, 0, true);
			
			// VOLUME
			v_volume.SetParamFloat (KNOB + 11, st_volume.GetParamFloat (1, false), true);
			
			v_volume.SetParamFloat (KNOB + 12, 1.0f, true);
			
			dst.LoadModel (v_volume);
		}			
		
		/////////////////////////////////////////////////////////
		
		//
		// 3-BAND EQ
		//
		
		L6Model st_3band = src.GetModel (196612);
		
		if (st_3band != null)
		{
			L6Model v_eq = new L6Model (34340865, 16973828, st_3band.IsEnabled (), 0);
			
			// Each table has 9 entries, so MapTable spreads 0..1 over 8 equal intervals.
			double eqFreqs1Concat[] = { 50, 130, 290, 450, 1250, 2050, 2850, 4450, 6050 };
			double eqFreqs2Concat[] = { 100, 900, 1700, 3300, 4900, 6500, 8100, 9700, 11300 };
			
			// Maps 0..1 to -12.8..12.6, e.g. 0.5 gives -12.8 + 0.5 * 25.4 = -0.1. BoundParam below
			// then trims the result to ±12.
			RemapParam (st_3band, KNOB + 1, v_eq, KNOB + 4, 0, 1, -12.8f, 12.6f, true);
			RemapParam (st_3band, KNOB + 7, v_eq, KNOB + 5, 0, 1, -12.8f, 12.6f, true);
			
			// Example: 0.3 gives f = 2.4, so 290 + (450 - 290) * 0.4 = 354. 0.75 gives the table
			// value 2850, which BoundParam later clamps to 2000.
			v_eq.SetParamFloat (KNOB + 6, MapTable (eqFreqs1Concat, st_3band.GetParamFloat (KNOB + 2, false)), true);		
			// The width comes from the magnitude of the same source knob that is remapped into the
			// gain right after. For example 0.4 gives 0.4 * 1.5 + 0.5 = 1.1.
			v_eq.SetParamFloat (KNOB + 7, Math.abs (st_3band.GetParamFloat (KNOB + 3, false)) * 1.5f + 0.5f, true);
			RemapParam (st_3band, KNOB + 3, v_eq, KNOB + 8, 0, 1, -12.8f, 12.6f, true);
			
			v_eq.SetParamFloat (KNOB + 9, MapTable (eqFreqs2Concat, st_3band.GetParamFloat (KNOB + 4, false)), true);
			v_eq.SetParamFloat (KNOB + 10, Math.abs (st_3band.GetParamFloat (KNOB + 5, false)) * 1.5f + 0.5f, true);
			RemapParam (st_3band, KNOB + 5, v_eq, KNOB + 11, 0, 1, -12.8f, 12.6f, true);			
			
			// The remaps above can reach 12.6, e.g. a source value of 1, which is then cut to
			// 12.0.
			BoundParam (v_eq, KNOB + 4, -12.0f, 12.0f);
			BoundParam (v_eq, KNOB + 5, -12.0f, 12.0f);
			BoundParam (v_eq, KNOB + 8, -12.0f, 12.0f);
			BoundParam (v_eq, KNOB + 11, -12.0f, 12.0f);
			// The frequency tables reach 6050 and 11300, above these bounds, so high source values
			// end up at 2000 and 8000.
			BoundParam (v_eq, KNOB + 6, 40.0f, 2000.0f);
			BoundParam (v_eq, KNOB + 9, 100.0f, 8000.0f);
			
			// The bypass copy is taken after clamping, so both slots get identical bounded values.
			L6Model v_eq_bypass = v_eq.Clone ();
			
			dst.LoadModel (v_eq, 16973828);
			dst.LoadModel (v_eq_bypass, 17039364);
		}			
		
		/////////////////////////////////////////////////////////
		
		//
		// EXPRESSION
		//
		
		L6Model st_expression = src.GetModel (65536);
		
		if (st_expression != null)
		{
			L6Model v_expression1 = new L6Model (1047527425, 16842752, true, 0);

			// Raw copies keep the source value type, while the /127.0f lines below turn 0..127
			// integers into fractions.
			RemapParam (st_expression, PATCH + 1, v_expression1, PATCH + 0);
			
			v_expression1.SetParamInt (PATCH + 1, 0, true);
			v_expression1.SetParamInt (PATCH + 2, 1, true);
			v_expression1.SetParamInt (PATCH + 3, 1, true);	
			
			dst.LoadModel (v_expression1);
			
			RemapParam (st_expression, PATCH + 9, v_expression1, PATCH + 4);
			
			// Example: a source value of 127 gives 1.0 and 64 gives about 0.504.
			v_expression1.SetParamFloat (PATCH + 5, st_expression.GetParamInt (PATCH + 10, false) / 127.0f, true);
					
			RemapParam (st_expression, PATCH + 11, v_expression1, PATCH + 6);
			
			v_expression1.SetParamFloat (PATCH + 7, st_expression.GetParamInt (PATCH + 12, false) / 127.0f, true);
			v_expression1.SetParamFloat (PATCH + 8, st_expression.GetParamInt (PATCH + 13, false) / 127.0f, true);
			
			RemapParam (st_expression, PATCH + 14, v_expression1, PATCH + 9);
			
			v_expression1.SetParamFloat (PATCH + 10, st_expression.GetParamInt (PATCH + 15, false) / 127.0f, true);
			v_expression1.SetParamFloat (PATCH + 11, st_expression.GetParamInt (PATCH + 16, false) / 127.0f, true);
			v_expression1.SetParamFloat (PATCH + 12, st_expression.GetParamInt (PATCH + 17, false) / 127.0f, true);
		}	
		
		// Mark translated patch
		dst.SetTranslatedFlag ();

		// The translated flag is set on every result, however many sections produced models.
		return dst;
	}	
	
	/**
	 * Linearly interpolates a value in range 0 - 1 over the table.
	 */
	private float MapTable (double[] table, float val)
	{
		// Values at or below 0 give the first entry and values at or above 1 give the last, so i +
		// 1 below always stays inside the table.
		if (val <= 0)
			return (float) table[0];
		else if (val >= 1.0f)
			return (float) table[table.length - 1];
		
		// Example with a 9-entry table and val 0.3: f = 2.4, i = 2, frac = 0.4, giving table[2] +
		// (table[3] - table[2]) * 0.4.
		float f = val * (table.length - 1);
		int i = (int) f;
		float frac = f - (float)i;

		return (float) (table[i] + (table[i+1] - table[i]) * frac);
	}
	
	/**
	 * Translates a ST effect model into a Vetta stomp model in the given slot.
	 */
	private L6Model TranslateSTFXToStomp (L6Model st_stomp1, int slot, int ioffset)
	{
		if (st_stomp1 == null)
			return null;
		
		// The model starts with the source ID, the given slot, the source enabled state and
		// ioffset. The first, second and third stomp slots pass 0, 1 and 2.
		L6Model v_stomp = new L6Model (st_stomp1.GetID (), slot, st_stomp1.IsEnabled (), ioffset);
		
		int modelID = st_stomp1.GetID ();
		// The family picks the mapping. Families other than the five handled cases leave the model
		// with only its constructor state.
		int tag = L6Assets.GetFamily (modelID);
		
		// i stays 0 on every path, so KNOB + n + i equals KNOB + n.
		int i = 0;
		
		switch (tag)
		{
			// For family 0 the default case stores source knobs 1 and 2 in reverse order. The
			// listed IDs keep them in order.
			case 0:
			{
				switch (modelID)
				{
				case 33554434:
				case 33554435:
				case 33554436:
				case 33554437:
					RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 3 + i);
					RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 4 + i);
					break;						
				case 33554439:
					RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 3 + i);
					// Maps 0..1 to 0..0.75, e.g. 0.8 gives 0.6.
					RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 4 + i, 0, 1, 0, 0.75f, true);
					break;
				default:
					RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 3 + i);
					RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
					break;
				}
				break;
			}
			
			case 131072:
			{				
				// Maps 0..1 to 20..2000, e.g. 0.25 gives 515. The source note then sets the flag
				// and mapped note exactly as in the pitch sections.
				RemapParam (st_stomp1, KNOB + 0, v_stomp, KNOB + 0, 0, 1, 20.0f, 2000.0f, true);
				
				int swap = st_stomp1.GetParamInt (PATCH + 0, false);
				
				v_stomp.SetParamInt (PATCH + 1, swap != 0 ? 1 : 0, true);			
				v_stomp.SetParamInt (PATCH + 2, MapSTNoteToVetta (swap), true);
				
				RemapParam (st_stomp1, PID_R1 + 1, v_stomp, KNOB + 3 + i);

				switch (modelID)
				{
					case 33685509:
					case 33685516:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 6 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 5 + i);
						break;
					case 33685514:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						v_stomp.SetParamFloat (KNOB + 5 + i, 0.5f, true);
						v_stomp.SetParamFloat (KNOB + 6 + i, 0.5f, true);
						break;
					default:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 6 + i);
						break;
				}
				
				break;
			}
			
			case 196608:
			{
				// Maps 0..1 to 10..1500. IDs not listed in the inner switch keep only KNOB + 0,
				// the two note settings and KNOB + 3.
				RemapParam (st_stomp1, KNOB + 0, v_stomp, KNOB + 0, 0, 1, 10.0f, 1500.0f, true);
				
				int swap = st_stomp1.GetParamInt (PATCH + 0, false);
				
				v_stomp.SetParamInt (PATCH + 1, swap != 0 ? 1 : 0, true);			
				v_stomp.SetParamInt (PATCH + 2, MapSTNoteToVetta (swap), true);							
				
				RemapParam (st_stomp1, PID_R1 + 1, v_stomp, KNOB + 3 + i);

				switch (modelID)
				{
					case 33751044:
					case 33751045:
					case 33751047:
					case 33751048:
					case 33751049:
					case 33751057:
					case 33751060:
					case 33751061:
					case 33751065:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 6 + i);
						break;
					case 33751046:
					case 33751059:
						// 33751046 is stored as 33751059 and shares that ID's mapping.
						v_stomp.SetID (33751059);
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						v_stomp.SetParamFloat (KNOB + 5 + i, 0.5f, true);
						v_stomp.SetParamFloat (KNOB + 6 + i, 0.5f, true);
						break;
					case 33751050:
					case 33751051:
						// PID_R1 + 1 ends up in both KNOB + 3 (above) and KNOB + 4 for these IDs.
						RemapParam (st_stomp1, PID_R1 + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 5 + i);
						break;
					case 33751063:
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 4 + i);
						v_stomp.SetParamFloat (KNOB + 5 + i, 0.5f, true);
						v_stomp.SetParamFloat (KNOB + 6 + i, 0.5f, true);
						break;
					case 33751064:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						break;
				}
				
				break;
			}					
			
			case 327680:
			{
				switch (modelID)
				{
					case 33882113: 
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 3 + i);
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 5 + i);
						v_stomp.SetParamFloat (KNOB + 6 + i, 0.5f, true);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 7 + i);
						break;
					case 33882118:
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 3 + i);
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						// Reversed target range: val = 1 - src, clamped to 0..1, e.g. 0.3 gives
						// 0.7. The same source knob is copied unscaled into KNOB + 8.
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i, 0, 1, 1, 0, true);
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 6 + i);
						RemapParam (st_stomp1, KNOB + 5, v_stomp, KNOB + 7 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 8 + i);
						break;
					case 33882119:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 3 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 6 + i);
						RemapParam (st_stomp1, KNOB + 5, v_stomp, KNOB + 7 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 8 + i);
						break;					
					default:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 3 + i);
						v_stomp.SetParamFloat (KNOB + 5 + i, 0.5f, true);
						v_stomp.SetParamFloat (KNOB + 6 + i, 0.5f, true);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 7 + i);
						break;
				}
				
				break;
			}					
			
			case 655360:
			{
				switch (modelID)
				{
					case 34209792:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						break;
					case 34209793:
					case 34209794:
					case 34209795:
					case 34209796:
					case 34209797:
					case 34209798:
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 3 + i);
						// The float is scaled by 8 and truncated to an int, e.g. 0.5 gives 4 and
						// 0.99 gives 7.
						v_stomp.SetParamInt (KNOB + 4 + i, (int) (st_stomp1.GetParamFloat (KNOB + 1, false) * 8.0f), true);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 6 + i);
						break;
					case 34209799:
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 3 + i);
						v_stomp.SetParamInt (KNOB + 4 + i, (int) (st_stomp1.GetParamFloat (KNOB + 1, false) * 8.0f), true);
						v_stomp.SetParamFloat (KNOB + 5 + i, 0.0f, true);
						break;
					case 34209800:
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 3 + i);
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						break;
					case 34209801:
						RemapParam (st_stomp1, KNOB + 4, v_stomp, KNOB + 3 + i);
						v_stomp.SetParamInt (KNOB + 4 + i, (int) (st_stomp1.GetParamFloat (KNOB + 1, false) * 8.0f), true);
						v_stomp.SetParamInt (KNOB + 5 + i, (int) (st_stomp1.GetParamFloat (KNOB + 2, false) * 8.0f), true);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 6 + i);
						break;
					case 34209802:
						// This ID fills only KNOB + 5 and + 6; KNOB + 3 and + 4 are left unset.
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 6 + i);
						break;
					case 34209803:
						RemapParam (st_stomp1, KNOB + 1, v_stomp, KNOB + 4 + i);
						RemapParam (st_stomp1, KNOB + 2, v_stomp, KNOB + 5 + i);
						RemapParam (st_stomp1, KNOB + 3, v_stomp, KNOB + 6 + i);
						break;
				}
				break;
			}
		}
		
		// Done
		return v_stomp;
	}
	
	/**
	 *  ST notes 1 - 13 map to Vetta 0 - 13; anything else maps to 7.
	 */
	private int MapSTNoteToVetta (int stnote)
	{				
		// Example: 6 gives 7 and 1 gives 13. 0, negative values and values above 13 fall through
		// to 7.
		switch (stnote)
		{
		case 1: return 13;
		case 2: return 12;
		case 3: return 10;
		case 4: return 8;
		case 5: return 9;
		case 6: return 7;
		case 7: return 5;
		case 8: return 6;
		case 9: return 4;
		case 10: return 2;
		case 11: return 3;
		case 12: return 1;
		case 13: return 0;
		}
		
		return 7;			
	}
	
	private void CopyParamFloat (L6Model src, int shid, L6Model dest, int dhid)
	{
		// Copies the value through float get/set without copying the value type.
		dest.SetParamFloat (dhid, src.GetParamFloat (shid, false), true);
	}
	
	private void CopyParamInt (L6Model src, int shid, L6Model dest, int dhid)
	{
		// Integer counterpart of CopyParamFloat.
		dest.SetParamInt (dhid, src.GetParamInt (shid, false), true);
	}
	
	/**
	 * Remaps parameter from src model to a dest model considering all the types.
	 * 
	 * @param src
	 * @param shid
	 * @param dest
	 * @param dhid
	 */
	private void RemapParam (L6Model src, int shid, L6Model dest, int dhid)
	{
		// Both lookups pass true and the result is used without a null check, so both parameters
		// are expected to be available.
		L6ModelParam src_param = src.FindParam (shid, true);
		L6ModelParam dest_param = dest.FindParam (dhid, true);		
		
		// The type is set before the raw bits, so the bits are read under the source's type rather
		// than the destination's old one.
		dest_param.SetValueType (src_param.GetValueType ());
		dest_param.SetValueBits (src_param.GetValue ());
	}
	
	/**
	 * Remaps params. 
	 * 
	 * @param shid
	 * @param dhid
	 * @param mina source min
	 * @param maxa source max
	 * @param minb target min
	 * @param maxb target max
 	 * @param limit
	 */
	private void RemapParam (L6Model src, int shid, L6Model dest, int dhid, float mina, float maxa, float minb, float maxb, boolean limit)
	{
		L6ModelParam src_param = src.FindParam (shid, true);
		L6ModelParam dest_param = dest.FindParam (dhid, true);		
		
		// The source type is copied, but the value is written through SetFloatValue after scaling,
		// unlike the raw-bits overload.
		dest_param.SetValueType (src_param.GetValueType ());	
		
		float src_val = src_param.GetFloatValue ();
		
		// Linear map from mina..maxa to minb..maxb. For example 0..1 to 1..5000 with src 0.5 gives
		// 1 + 0.5 * 4999 = 2500.5.
		float val = minb + ((src_val - mina) / (maxa - mina)) * (maxb - minb);

		if (limit)
		{
			// Clamping follows the target range's direction, so a reversed range such as minb 1,
			// maxb 0 still clamps into 0..1.
			if (minb < maxb)
			{
				if (val < minb)
					val = minb;
				else if (val > maxb)
					val = maxb;
			}
			else
			{
				// Reversed range example: minb 1, maxb 0 with val 1.2 gives 1 and -0.1 gives 0.
				if (val > minb)
					val = minb;
				else if (val < maxb)
					val = maxb;
			}
		}
		
		dest_param.SetFloatValue (val);
	}
	
	/**
	 * Limits param
	 * @param src
	 * @param shid
	 * @param min
	 * @param max
	 */
	private void BoundParam (L6Model src, int shid, float min, float max)
	{
		// The lower bound is checked first and the upper second, so if min exceeded max the result
		// would be max.
		float val = src.GetParamFloat (shid, false); 
		
		if (val < min)
			val = min;
		if (val > max)
			val = max;
		
		src.SetParamFloat (shid, val, true);
	}
}
