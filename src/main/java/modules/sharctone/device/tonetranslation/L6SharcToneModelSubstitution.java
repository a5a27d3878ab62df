package modules.sharctone.device.tonetranslation;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchFilter;

import quasania.tonetranslation.L6ToneCompatibilityFilter;
import quasania.tonetranslation.L6ToneTranslationUtils;

import modules.sharctone.device.podxt.L6PODxtDevice;

/**
 * This class translates the Patch to the device that is about to receive the patch.
 */
public class L6SharcToneModelSubstitution implements L6PatchFilter.PatchTranslator
{
	/** If true, assume PODxt devices have all packs installed for purposes of translation. */
	public static boolean OPT_ASSUME_ALL_XTPACKS = true;
	
	@Override
	public L6Patch TranslatePatch(L6PatchFilter.PatchTranslationInfo outInfo,  L6Patch in_patch, L6Device in_device) throws L6PatchFilter.PatchTranslationException
	{
		//--Test model family difference
		int srcMIDIID = in_patch.GetTargetMIDIID();
		int dstMIDIID = in_device.GetDeviceID();
		// Only a compatibility result of 1 is translated; any other value returns the patch
		// unchanged.
		int compatibility = L6ToneCompatibilityFilter.GetCompatibility(srcMIDIID, dstMIDIID);
		if(compatibility != 1)
			return in_patch;
		
		//--Find out if we have XT packs installed, for purposes of model selection
		int packs = 0;
		// packs is a bit mask: bit 1 is the HD pack, bit 2 the expansion pack and bit 4 a third
		// pack. ~0 sets every bit, so no pack-based replacement happens. Non-PODxt devices keep 0.
		if(in_device instanceof L6PODxtDevice)
		{
			if(OPT_ASSUME_ALL_XTPACKS)
				packs = ~0;
			else
				packs = ((L6PODxtDevice)in_device).GetInstalledPacks();
		}
		
		//--Bass POD handling
		boolean bass_device = false;
		
		//--Do transformations
		if(L6ProductConstants.IsTonePort(srcMIDIID))
		{
			// For a TonePort source, the patch is turned into a bass or guitar Sharctone patch
			// depending on whether the destination is a Bass POD xt; srcMIDIID is then updated so
			// the tests below see the new family.
			boolean bass_patch = L6ProductConstants.IsBassPODxt(dstMIDIID);
			
			//--Amp/cab translation
			if(L6ToneTranslationUtils.TranslateTonePortPatchToSharctone(in_patch, bass_patch))
				outInfo.SetTranslatedFlag();
			
			//--Now that we are Sharctone, set target MIDI ID
			if(bass_patch)
				srcMIDIID = 196614;
			else
				srcMIDIID = 196610;
				
			// Written back so the patch records its new target family even when no later branch
			// matches.
			in_patch.SetTargetMIDIID(srcMIDIID);
		}
		else if(L6ProductConstants.IsBassPODxt(dstMIDIID))
		{
			//--Flag bass compatibility
			bass_device = true;
			// A Bass POD xt destination is first handled as guitar ID 196610; the bass layout is
			// applied at the end through bass_device.
			dstMIDIID = 196610;
		}

		//--Run translation tests
		if(L6ProductConstants.IsPODxt(srcMIDIID))
		{
			if(dstMIDIID == 196611)
				TranslateXTtoFlex3(outInfo, in_patch);
			else if(dstMIDIID == 196612)
				TranslateXTtoHD147(outInfo, in_patch);
		}
		else if(srcMIDIID == 196611)
		{
			//--Source is Flex 3
			if(L6ProductConstants.IsPODxt(dstMIDIID))
				TranslateFlex3toXT(outInfo, in_patch, packs);
			else if(dstMIDIID == 196612)
				TranslateFlex3toHD147(outInfo, in_patch);
		}
		else if(srcMIDIID == 196612)
		{
			if(L6ProductConstants.IsPODxt(dstMIDIID))
				TranslateHD147toXT(outInfo, in_patch, packs);
			else if(dstMIDIID == 196611)
				TranslateHD147toFlex3(outInfo, in_patch);
		}
		else if(L6ProductConstants.IsBassPODxt(srcMIDIID))
		{
			//--Source is Bass POD xt
			TranslateBassXTToGuitarXT(outInfo, in_patch);
		}

		//--Bass POD xt target: translate to the bass layout
		if(bass_device)
			TranslateSTToBassXT(outInfo, in_patch);
		
		// The input patch is changed in place and returned; no copy is made.
		return in_patch;
	}
	
	/** Return mod model, looking in the pre slot first and then the post slot. */
	private L6Model GetModModel(L6Patch in_patch)
	{
		// The pre slot wins: if both slots hold a model, the post one is never returned.
		L6Model ret = in_patch.GetModel(131076);
		if(ret == null)
			ret = in_patch.GetModel(327683);
		return ret;
	}

	/** Return whether the effect is a post effect. */
	private boolean IsModPost(L6Model in_model)
	{
		// A null model counts as not post.
		return (in_model != null) && (in_model.GetSlot() == 327683);
	}

	/** Return delay model, looking in the pre slot first and then the post slot. */
	private L6Model GetDelayModel(L6Patch in_patch)
	{
		L6Model ret = in_patch.GetModel(131077);
		if(ret == null)
			ret = in_patch.GetModel(327684);
		return ret;
	}
	
	/** Return whether the effect is a post effect. */
	private boolean IsDelayPost(L6Model in_model)
	{
		return (in_model != null) && (in_model.GetSlot() == 327684);
	}

	/** Return reverb model, looking in the pre slot first and then the post slot. */
	private L6Model GetReverbModel(L6Patch in_patch)
	{
		L6Model ret = in_patch.GetModel(131078);
		if(ret == null)
			ret = in_patch.GetModel(327685);
		return ret;
	}
	
	/** Return whether the effect is a post effect. */
	private boolean IsReverbPost(L6Model in_model)
	{
		return (in_model != null) && (in_model.GetSlot() == 327685);
	}

	/** Translate patch from XT to Flex 3. */
	private void TranslateXTtoFlex3(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		//--Get amp and cab models
		L6Patch xt_patch = in_patch;
		// Either model may be missing; each block below is skipped on null.
		L6Model amp = xt_patch.GetModel(196608);
		L6Model cab = xt_patch.GetModel(196609);

		//--Disable bass models
		ClearBassModels(xt_patch);

		//--Translate amp and cab id
		if(amp != null)
		{
			switch(amp.GetID())
			{
			case 131072:
				amp.SetID(131123);
				break;
			case 131075:
				amp.SetID(131074);
				break;
			case 131076:
				amp.SetID(131092);
				break;
			case 131077:
				amp.SetID(131126);
				break;
			case 131078:
				amp.SetID(131117);
				break;
			case 131080:
				amp.SetID(131144);
				break;
			case 131081:
				amp.SetID(131126);
				break;
			case 131083:
				amp.SetID(131079);
				break;
			case 131085:
				amp.SetID(131128);
				break;
			case 131087:
				amp.SetID(131123);
				break;
			case 131091:
				amp.SetID(131138);
				break;
			case 131094:
				amp.SetID(131092);
				break;
			case 131096:
				amp.SetID(131095);
				break;
			case 131102:
				amp.SetID(131100);
				break;
			case 131103:
				amp.SetID(131100);
				break;
			case 131105:
				amp.SetID(131141);
				break;
			case 131107:
				amp.SetID(131117);
				break;
			case 131110:
				amp.SetID(131120);
				break;
			case 131112:
				amp.SetID(131092);
				break;
			case 131115:
				amp.SetID(131114);
				break;
			case 131118:
				amp.SetID(131123);
				break;
			case 131119:
				amp.SetID(131120);
				break;
			case 131121:
				amp.SetID(131108);
				break;
			case 131122:
				amp.SetID(131123);
				break;
			case 131124:
				amp.SetID(131074);
				break;
			case 131125:
				amp.SetID(131074);
				break;
			case 131127:
				amp.SetID(131084);
				break;
			case 131129:
				amp.SetID(131108);
				break;
			case 131130:
				amp.SetID(131108);
				break;
			case 131131:
				amp.SetID(131108);
				break;
			case 131132:
				amp.SetID(131084);
				break;
			case 131133:
				amp.SetID(131079);
				break;
			case 131135:
				amp.SetID(131126);
				break;
			case 131136:
				amp.SetID(131109);
				break;
			case 131137:
				amp.SetID(131109);
				break;
			case 131139:
				amp.SetID(131093);
				break;
			case 131140:
				amp.SetID(131090);
				break;
			case 131142:
				amp.SetID(131104);
				break;
			case 131143:
				amp.SetID(131104);
				break;
			case 131145:
				amp.SetID(131141);
				break;
			}
		}

		if(cab != null)
		{
			switch(cab.GetID())
			{
			case 16908290:
				cab.SetID(16908289);
				break;
			case 16908293:
				cab.SetID(16908295);
				break;
			case 16908296:
				cab.SetID(16908294);
				break;
			case 16908297:
				cab.SetID(16908289);
				break;
			case 16908298:
				cab.SetID(16908300);
				break;
			case 16908303:
				cab.SetID(16908304);
				break;
			case 16908305:
				cab.SetID(16908308);
				break;
			case 16908312:
				cab.SetID(16908294);
				break;
			case 16908320:
				cab.SetID(16908300);
				break;
			}
			
			// Always runs once a cab exists, even when its ID matched no case.
			TranslateSTCabMicModel(cab, false);
		}
		
		//--Translate FX
		TranslateFX_XTtoST(xt_patch);
		
		//--Set flag
		xt_patch.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();
	}

	/** Translate current patch from Flex 3 to XT. */
	private void TranslateFlex3toXT(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch, int packs)
	{
		// F_SS is read but not used in this method.
		boolean F_HD = (packs & 1) != 0;
		boolean F_EXP = (packs & 2) != 0;
		boolean F_SS = (packs & 4) != 0;

		//--Get amp and cab models
		L6Patch xt_patch = in_patch;
		L6Model amp = xt_patch.GetModel(196608);
		L6Model cab = xt_patch.GetModel(196609);

		//--Translate amp and cab id
		if(amp != null)
		{
			//--Replace models of pack 1 if it is not installed
			if(!F_HD)
			{
				switch(amp.GetID())
				{
				case 131109:
					amp.SetID(131108);
					break;
				case 131128:
					amp.SetID(131080);
					break;
				case 131134:
					amp.SetID(131102);
					break;
				case 131141:
					amp.SetID(131105);
					break;
				case 131144:
					amp.SetID(131104);
					break;
				}
			}

			//--Replace models of pack 2 if it is not installed
			if(!F_EXP)
			{
				switch(amp.GetID())
				{
				case 131074:
					amp.SetID(131078);
					break;
				case 131095:
					amp.SetID(131096);
					break;
				case 131100:
					amp.SetID(131101);
					break;
				case 131120:
					amp.SetID(131110);
					break;
				case 131123:
					amp.SetID(131087);
					break;
				case 131126:
					amp.SetID(131077);
					break;
				case 131138:
					amp.SetID(131090);
					break;
				}
			}
		}

		if(cab != null)
		{
			switch(cab.GetID())
			{
			case 16908317:
				cab.SetID(16908292);
				break;
			}

			TranslateSTCabMicModel(cab, true);
		}

		//--Initialize / update FX
		InitAIR(in_patch);
		
		//--Force reverb to post
		ForcePostReverb(in_patch);

		//--Replace stomp with the default one
		LoadDefaultStomp(in_patch);

		//--Set flag
		xt_patch.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();
	}
	
	/** Translate current patch from XT to HD147. */
	private void TranslateXTtoHD147(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		//--Get amp and cab models
		L6Patch xt_patch = in_patch;
		L6Model amp = xt_patch.GetModel(196608);
		L6Model cab = xt_patch.GetModel(196609);

		//--Disable bass models
		ClearBassModels(xt_patch);

		//--Translate amp and cab id
		if(amp != null)
		{
			// 131073 maps to itself here and changes nothing.
			switch(amp.GetID())
			{
			case 131072:
				amp.SetID(131123);
				break;
			case 131073:
				amp.SetID(131073);
				break;
			case 131074:
				amp.SetID(131124);
				break;
			case 131075:
				amp.SetID(131124);
				break;
			case 131076:
				amp.SetID(131092);
				break;
			case 131077:
				amp.SetID(131126);
				break;
			case 131078:
				amp.SetID(131117);
				break;
			case 131081:
				amp.SetID(131126);
				break;
			case 131082:
				amp.SetID(131131);
				break;
			case 131087:
				amp.SetID(131124);
				break;
			case 131088:
				amp.SetID(131093);
				break;
			case 131089:
				amp.SetID(131092);
				break;
			case 131094:
				amp.SetID(131091);
				break;
			case 131095:
				amp.SetID(131091);
				break;
			case 131096:
				amp.SetID(131092);
				break;
			case 131097:
				amp.SetID(131073);
				break;
			case 131100:
				amp.SetID(131098);
				break;
			case 131101:
				amp.SetID(131099);
				break;
			case 131102:
				amp.SetID(131134);
				break;
			case 131103:
				amp.SetID(131098);
				break;
			case 131105:
				amp.SetID(131141);
				break;
			case 131106:
				amp.SetID(131092);
				break;
			case 131107:
				amp.SetID(131117);
				break;
			case 131110:
				amp.SetID(131119);
				break;
			case 131112:
				amp.SetID(131092);
				break;
			case 131113:
				amp.SetID(131120);
				break;
			case 131114:
				amp.SetID(131092);
				break;
			case 131115:
				amp.SetID(131091);
				break;
			case 131116:
				amp.SetID(131117);
				break;
			case 131118:
				amp.SetID(131123);
				break;
			case 131121:
				amp.SetID(131141);
				break;
			case 131122:
				amp.SetID(131123);
				break;
			case 131125:
				amp.SetID(131124);
				break;
			case 131128:
				amp.SetID(131133);
				break;
			case 131129:
				amp.SetID(131130);
				break;
			case 131132:
				amp.SetID(131084);
				break;
			case 131135:
				amp.SetID(131136);
				break;
			case 131138:
				amp.SetID(131092);
				break;
			case 131139:
				amp.SetID(131093);
				break;
			case 131140:
				amp.SetID(131090);
				break;
			case 131142:
				amp.SetID(131104);
				break;
			case 131143:
				amp.SetID(131104);
				break;
			}
		}

		if(cab != null)
		{
			switch(cab.GetID())
			{
			case 16908289:
				cab.SetID(16908297);
				break;
			case 16908291:
				cab.SetID(16908297);
				break;
			case 16908293:
				cab.SetID(16908295);
				break;
			case 16908294:
				cab.SetID(16908295);
				break;
			case 16908296:
				cab.SetID(16908295);
				break;
			case 16908298:
				cab.SetID(16908299);
				break;
			case 16908300:
				cab.SetID(16908302);
				break;
			case 16908303:
				cab.SetID(16908304);
				break;
			case 16908305:
				cab.SetID(16908310);
				break;
			case 16908312:
				cab.SetID(16908302);
				break;
			case 16908320:
				cab.SetID(16908302);
				break;
			}

			// Unlike the other directions, this path does not set the translated flag on the patch
			// or on outInfo.
			TranslateSTCabMicModel(cab, false);
		}

		//--Translate FX
		TranslateFX_XTtoST(xt_patch);
	}

	/** Translate current patch from HD147 to XT. */
	private void TranslateHD147toXT(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch, int packs)
	{
		boolean F_HD = (packs & 1) != 0;
		boolean F_EXP = (packs & 2) != 0;
		boolean F_SS = (packs & 4) != 0;

		//--Get amp and cab models
		L6Patch xt_patch = in_patch;
		L6Model amp = xt_patch.GetModel(196608);
		L6Model cab = xt_patch.GetModel(196609);

		//--Translate amp and cab id
		if(amp != null)
		{
			//--Replace models of pack 1 if it is not installed
			if(!F_HD)
			{
				switch(amp.GetID())
				{
				case 131085:
					amp.SetID(131108);
					break;
				case 131109:
					amp.SetID(131108);
					break;
				case 131119:
					amp.SetID(131108);
					break;
				case 131127:
					amp.SetID(131082);
					break;
				case 131130:
					amp.SetID(131108);
					break;
				case 131134:
					amp.SetID(131102);
					break;
				case 131136:
					amp.SetID(131108);
					break;
				case 131137:
					amp.SetID(131108);
					break;
				case 131141:
					amp.SetID(131102);
					break;
				case 131144:
					amp.SetID(131104);
					break;
				case 131145:
					amp.SetID(131082);
					break;
				}
			}

			//--Replace models of pack 2 if it is not installed
			if(!F_EXP)
			{
				switch(amp.GetID())
				{
				case 131083:
					amp.SetID(131108);
					break;
				case 131120:
					amp.SetID(131110);
					break;
				case 131123:
					amp.SetID(131118);
					break;
				case 131124:
					amp.SetID(131087);
					break;
				case 131126:
					amp.SetID(131077);
					break;
				}
			}
		}

		if(cab != null)
		{
			switch(cab.GetID())
			{
			case 16908318:
				cab.SetID(16908308);
				break;
			case 16908319:
				cab.SetID(16908310);
				break;
			}

			TranslateSTCabMicModel(cab, true);
		}

		//--Initialize / update FX
		InitAIR(in_patch);
		
		//--Force reverb to post
		ForcePostReverb(in_patch);

		//--Replace stomp with the default one
		LoadDefaultStomp(in_patch);

		//--Set flag
		xt_patch.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();

	}

	/** Translate Flex 3 patch to HD147 patch. */
	private void TranslateFlex3toHD147(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		//--Same mapping is used in both directions
		TranslateHD147toFlex3(outInfo, in_patch);
	}

	/** Translate HD147 patch to Flex 3 patch. */
	private void TranslateHD147toFlex3(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		//--Get amp and cab models
		L6Patch xt_patch = in_patch;
		L6Model amp = xt_patch.GetModel(196608);
		L6Model cab = xt_patch.GetModel(196609);

		//--Translate amp and cab id
		if(amp != null)
		{
			switch(amp.GetID())
			{
			case 131074:
				amp.SetID(131124);
				break;
			case 131080:
				amp.SetID(131108);
				break;
			case 131082:
				amp.SetID(131131);
				break;
			case 131083:
				amp.SetID(131108);
				break;
			case 131085:
				amp.SetID(131108);
				break;
			case 131088:
				amp.SetID(131093);
				break;
			case 131089:
				amp.SetID(131092);
				break;
			case 131091:
				amp.SetID(131089);
				break;
			case 131095:
				amp.SetID(131091);
				break;
			case 131097:
				amp.SetID(131073);
				break;
			case 131100:
				amp.SetID(131099);
				break;
			case 131106:
				amp.SetID(131092);
				break;
			case 131113:
				amp.SetID(131120);
				break;
			case 131114:
				amp.SetID(131091);
				break;
			case 131116:
				amp.SetID(131117);
				break;
			case 131119:
				amp.SetID(131108);
				break;
			case 131124:
				amp.SetID(131074);
				break;
			case 131127:
				amp.SetID(131108);
				break;
			case 131128:
				amp.SetID(131080);
				break;
			case 131130:
				amp.SetID(131108);
				break;
			case 131131:
				amp.SetID(131108);
				break;
			case 131133:
				amp.SetID(131108);
				break;
			case 131136:
				amp.SetID(131108);
				break;
			case 131138:
				amp.SetID(131091);
				break;
			case 131145:
				amp.SetID(131108);
				break;
			}
		}

		if(cab != null)
		{
			switch(cab.GetID())
			{
			case 16908289:
				cab.SetID(16908297);
				break;
			case 16908290:
				cab.SetID(16908291);
				break;
			case 16908291:
				cab.SetID(16908290);
				break;
			case 16908294:
				cab.SetID(16908295);
				break;
			case 16908295:
				cab.SetID(16908317);
				break;
			case 16908297:
				cab.SetID(16908289);
				break;
			case 16908300:
				cab.SetID(16908302);
				break;
			case 16908302:
				cab.SetID(16908300);
				break;
			case 16908305:
				cab.SetID(16908310);
				break;
			case 16908308:
				cab.SetID(16908318);
				break;
			case 16908310:
				cab.SetID(16908305);
				break;
			case 16908317:
				cab.SetID(16908295);
				break;
			case 16908318:
				cab.SetID(16908308);
				break;
			case 16908319:
				cab.SetID(16908310);
				break;
			}
		}

		//--Set flag
		xt_patch.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();
	}

	/**
	 * Translate models common to XT/ST.
	 */
	private void TranslateFX_XTtoST(L6Patch xt_patch)
	{
		//--Process mod
		L6Model mod = GetModModel(xt_patch);
		boolean is_mod_post = IsModPost(mod);

		//--Process delay
		L6Model delay = GetDelayModel(xt_patch);
		boolean is_delay_post = IsDelayPost(delay);

		//--Update mod and delay models
		if(mod != null)
		{
			// disab marks models with no close match: they get a substitute ID and are switched
			// off.
			boolean disab = false;
			switch(mod.GetID())
			{
			case 33751045:
				mod.SetID(33751044);
				mod.SetParamFloat(1048578, 0.5f, true);
				mod.SetParamFloat(1048579, 0.5f, true);
				break;
			case 33751046:
				mod.SetID(33751047);
				break;
			case 33751051:
				mod.SetID(33751050);
				break;
			case 33751054:
				mod.SetID(33751050);
				break;
			case 33751057:
				mod.SetID(33751048);
				break;
			case 33751058:
				mod.SetID(33751044);
				disab = true;
				break;
			case 33751059:
				mod.SetID(33751047);
				break;
			case 33751060:
				mod.SetID(33751044);
				break;
			case 33751061:
				mod.SetID(33751044);
				break;
			case 33751063:
				mod.SetID(33751048);
				disab = true;
				break;
			case 33751064:
				mod.SetID(33751048);
				break;
			case 33751065:
				mod.SetID(33751048);
				break;
			case 33751066:
				mod.SetID(33751048);
				break;
			case 33751067:
				mod.SetID(33751048);
				break;
			case 33751068:
				mod.SetID(33751048);
				break;
			case 33751070:
				mod.SetID(33751044);
				disab = true;
				break;
			case 33751071:
				mod.SetID(33751047);
				disab = true;
				break;
			}

			if(disab)
			{
				// Only reached for the mod IDs that set disab; the model keeps its new ID but is
				// left disabled, so the user hears no effect until re-enabling it.
				mod.SetParamFloat(1048578, 0.5f, false);
				mod.SetParamFloat(1048578, 0.5f, false);
				mod.SetEnabled(false); //Disable
			}
		}

		if(delay != null)
		{
			boolean disab = false;
			switch(delay.GetID())
			{
			case 33685506:
				delay.SetID(33685507);
				delay.SetParamFloat(1048578, 0.0f, true);
				delay.SetParamFloat(1048579, 0.0f, true);
				break;
			case 33685512:
				delay.SetID(33685513);
				delay.SetParamFloat(1048578, 0.5f, true);
				delay.SetParamFloat(1048579, 1.0f, true);
				break;
			case 33685514:
				delay.SetID(33685511);
				delay.SetParamFloat(1048578, 0.5f, true);
				delay.SetParamFloat(1048579, 0.5f, true);
				break;
			case 33685515:
				delay.SetID(33685508);
				break;
			case 33685516:
				delay.SetID(33685509);
				break;
			case 33685517:
				delay.SetID(33685507);
				break;
			case 33685518:
				delay.SetID(33685507);
				break;
			case 33685519:
				delay.SetID(33685507);
				break;
			}

			if(disab)
			{
				// Both branches here act on mod, not delay, and repeat the same parameter; disab
				// is never set true in the delay switch, so this block never runs.
				mod.SetParamFloat(1048578, 0.5f, false);
				mod.SetParamFloat(1048578, 0.5f, false);
				mod.SetEnabled(false); //Disable
			}
		}
	}

	/** Translate cab microphone model between XT and Sharctone. */
	private void TranslateSTCabMicModel(L6Model cab, boolean converting_to_xt)
	{
		// Assumes the cab always has parameter 0; a null result here would throw.
		L6ModelParam param = cab.FindParam(0, true);
		int val = param.GetIntValue();
		int new_val;

		// Going to XT squashes the wider Sharctone range: 2 becomes 1, 3 and 4 become 2, 5 and 6
		// become 3, anything else becomes 0. Going the other way, 1 becomes 2, 2 becomes 3, 3
		// becomes 5, anything else becomes 1, so a round trip does not always give back the start
		// value.
		if(converting_to_xt)
		{
			//--Squash Sharctone to XT
			switch(val)
			{
			case 2:
				new_val = 1;
				break;
			case 3:
			case 4:
				new_val = 2;
				break;
			case 5:
			case 6:
				new_val = 3;
				break;
			default:
				new_val = 0;
				break;
			}
		}
		else
		{
			//--Promote XT to Sharctone
			switch(val)
			{
			case 1:
				new_val = 2;
				break;
			case 2:
				new_val = 3;
				break;
			case 3:
				new_val = 5;
				break;
			default:
				new_val = 1;
				break;
			}
		}

		//--Set new value
		param.SetIntValue(new_val);
	}

	/** Makes sure the AIR model exists and sets its level. */
	private void InitAIR(L6Patch in_patch)
	{
		//--Check eff1 for AIR
		L6Model eff1 = in_patch.GetModel(196611);
		if(eff1 == null)
		{
			//--Generate an eff1 for AIR
			eff1 = new L6Model(34275330, 196611, true, 0);
			in_patch.LoadModel(eff1);
		}

		//--Update AIR
		eff1.SetParamFloat(1048576, 0.3f, true);
	}

	/** Moves reverb to the post fx chain. */
	private void ForcePostReverb(L6Patch in_patch)
	{
		// The trailing false is passed through unchanged; the model moves from the pre reverb slot
		// to the post reverb slot.
		in_patch.MoveModel(131078, 327685, false);
	}

	/** Loads a default stomp model. */
	private void LoadDefaultStomp(L6Patch in_patch)
	{
		L6Model stomp;

		//--Build default
		stomp = new L6Model(33882112, 131075, false, 0);
		stomp.SetParamFloat(1048577, 0.5f, true);
		stomp.SetParamFloat(1048578, 0.5f, true);
		stomp.SetParamFloat(1048579, 0.5f, true);
		stomp.SetParamFloat(1048580, 0.5f, true);
		stomp.SetParamFloat(1048581, 0.5f, true);

		in_patch.LoadModel(stomp);
	}

	// BASS POD SPECIFIC CODE

	/** Replaces bass amp, cab and stomp models with guitar defaults. */
	private void ClearBassModels(L6Patch in_patch)
	{
		L6Model amp = in_patch.GetModel(196608);
		L6Model cab = in_patch.GetModel(196609);
		L6Model stomp = in_patch.GetModel(131075);
		
		if(amp != null)
		{
			// Only IDs on the bass list are reset; guitar models are left as they are.
			if(IsBassModel(amp.GetID()))
			{
				amp.SetID(131072);
			}
		}
		if(cab != null)
		{
			if(IsBassModel(cab.GetID()))
			{
				cab.SetID(16908288);
			}
		}
		if(stomp != null)
		{
			if(IsBassModel(stomp.GetID()))
			{
				// The bass stomp is replaced by the default model rather than having its ID
				// changed.
				LoadDefaultStomp(in_patch);
			}
		}
	}

	/** Returns whether the input ID is a bass model ID. */
	private static boolean IsBassModel(int in_id)
	{
		// Lists amp, cab, stomp and one further ID range treated as bass-only.
		switch(in_id)
		{
		case 196609: case 196610: case 196611: case 196612: case 196613: case 196614: case 196615:
		case 196616: case 196617: case 196618: case 196619: case 196620: case 196621: case 196622:
		case 196623: case 196624: case 196625: case 196626: case 196627: case 196628: case 196629:
		case 196630: case 196631: case 196632: case 196633: case 196634: case 196635: case 196636:
		case 16973825: case 16973826: case 16973827: case 16973828: case 16973829: case 16973830:
		case 16973831: case 16973832: case 16973833: case 16973834: case 16973835: case 16973836:
		case 16973837: case 16973838: case 16973839: case 16973840: case 16973841: case 16973842:
		case 16973843: case 16973844: case 16973845: case 16973846:
		case 33882120: case 33882121:
		case 34209805:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Translate Sharctone to Bass POD XT.
	 */
	private void TranslateSTToBassXT(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		L6Patch hd_pod = in_patch;

		//--Get important slots
		L6Model stomp = in_patch.GetModel(131075);
		L6Model mod = GetModModel(hd_pod);
		boolean is_mod_post = IsModPost(mod);
		L6Model delay = GetDelayModel(hd_pod);
		boolean is_delay_post = IsDelayPost(delay);
		L6Model rvrb = GetReverbModel(hd_pod);
		boolean is_rvrb_post = IsReverbPost(rvrb);
		L6Model bass_fx = hd_pod.GetModel(196612);
		L6Model mixer = hd_pod.GetModel(65536);

		//--Get level
		float volume = 0.0f;
		// Without a mixer, volume stays 0.0 and that value is written to the mod, delay and reverb
		// below.
		if(mixer != null)
			volume = mixer.GetParamFloat(2097179, false);

		//--Stomp: Remap parameters
		if(stomp != null)
		{
			switch(stomp.GetID())
			{
			case 34209802:
				// Order matters: 1048578 is copied up to 1048579 before 1048577 overwrites
				// 1048578; reversing the two calls would copy the same value into both.
				RemapParamFloat(stomp, 1048578, 1048579);
				RemapParamFloat(stomp, 1048577, 1048578);
				break;
			}
		}
		//--Mod: Update mod volume
		if(mod != null)
		{
			switch(mod.GetID())
			{
			case 33751046:
				mod.SetID(33751047);
				mod.SetParamFloat(1048578, 0.0f, true);
				mod.SetParamFloat(1048579, 0.0f, true);
				break;
			case 33751052:
				RemapParamFloat(mod, 1048578, 1048577);
				break;
			}
			// Every mod, matched or not, gets the mixer volume.
			mod.SetParamFloat(65538, volume, true);
		}

		//--Delay: Keep delay, or put an enabled reverb in its place
		if(delay != null && delay.IsEnabled() || rvrb == null || !rvrb.IsEnabled())
		{
			//--Set volume
			if(delay != null)
				delay.SetParamFloat(65538, volume, true);
		}
		else
		{
			//--Clear delay slot
			hd_pod.UnloadModel(327684);
			// Both delay slots are unloaded here; the reverb then moves into the delay slot,
			// post slot if it was post and pre slot otherwise.
			hd_pod.UnloadModel(131077);

			//--Move model
			hd_pod.MoveModel(rvrb, is_rvrb_post ? 327684 : 131077);

			//--Store values
			float send = rvrb.GetParamFloat(1048576, false);
			float tone = rvrb.GetParamFloat(1048577, false);
			float level = rvrb.GetParamFloat(1048578, false);
			float short_reverb = rvrb.GetParamFloat(65538, false);

			//--Translate
			rvrb.SetParamFloat(1048576, 0.0f, true);
			rvrb.SetParamFloat(1048577, tone, true);
			rvrb.SetParamFloat(1048578, send, true);
			rvrb.SetParamFloat(1048579, level, true);
			rvrb.SetParamFloat(65537, short_reverb, true);
			rvrb.SetParamFloat(65538, volume, true);
		}

		//--Move model to its bass slot
		if(bass_fx != null)
		{
			hd_pod.MoveModel(bass_fx, 327686);

			//--Update parameters
			bass_fx.SetParamFloat(1048586, bass_fx.GetParamFloat(1048582, false), true);
			bass_fx.SetParamFloat(1048587, bass_fx.GetParamFloat(1048583, false), true);
			bass_fx.SetParamFloat(1048584, bass_fx.GetParamFloat(1048580, false), true);
			bass_fx.SetParamFloat(1048585, bass_fx.GetParamFloat(1048581, false), true);
			bass_fx.SetParamFloat(1048581, 0f, true);
			bass_fx.SetParamFloat(1048583, 0f, true);
		}

		//--Set flag
		hd_pod.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();
	}
	
	/** Copies a float parameter value to another parameter. */
	private static void RemapParamFloat(L6Model in_model, int in_old_slot, int in_new_slot)
	{
		// The old slot keeps its value; only the new slot is written.
		in_model.SetParamFloat(in_new_slot, in_model.GetParamFloat(in_old_slot, false), true);
	}

	/** Translate Bass XT to Guitar XT. */
	private void TranslateBassXTToGuitarXT(L6PatchFilter.PatchTranslationInfo outInfo, L6Patch in_patch)
	{
		//--Get important slots
		L6Model stomp = in_patch.GetModel(131075);
		L6Model mod = GetModModel(in_patch);
		boolean is_mod_post = IsModPost(mod);
		L6Model delay = GetDelayModel(in_patch);
		boolean is_delay_post = IsDelayPost(delay);
		// The return value is discarded; this call has no effect here.
		in_patch.GetModel(65536);
		L6Model amp = in_patch.GetModel(196608);
		L6Model cab = in_patch.GetModel(196609);
		L6Model post_amp = in_patch.GetModel(327680);

		//--Reset bass amp and cab to guitar ones
		if(cab != null && cab.GetID() == 16973824)
			cab.SetID(16908288);
		// Only the default bass amp and cab IDs are reset; other bass amp and cab IDs stay as they
		// are.
		if(amp != null && amp.GetID() == 196608)
			amp.SetID(131072);

		//--Stomp: Remap parameters
		if(stomp != null)
		{
			switch(stomp.GetID())
			{
			case 34209802:
				// Reverse of the bass-bound remap: 1048578 moves down into 1048577 before 1048579
				// overwrites 1048578.
				RemapParamFloat(stomp, 1048578, 1048577);
				RemapParamFloat(stomp, 1048579, 1048578);
				break;
			}
		}
		//--Mod: Replace bass mod model
		if(mod != null)
		{
			switch(mod.GetID())
			{
			case 33751062:
				mod.SetID(33751044);
				mod.SetParamFloat(1048578, 0.5f, true);
				mod.SetParamFloat(1048579, 0.5f, true);
				break;
			}
		}
		
		//--Delay: Move to the slot of its family and fill the other slot with a default model
		if(delay != null)
		{
			// A delay-slot model whose family is 262144 is moved to the reverb slot and a fresh
			// default delay fills the post delay slot; any other model stays a delay and a default
			// reverb is loaded into the post reverb slot.
			if(L6Assets.GetFamily(delay.GetID()) == 262144)
			{
				//--Move to reverb slot
				in_patch.MoveModel(delay, is_delay_post ? 327685 : 131078);
				
				//--Load a default delay
				L6Model new_delay = new L6Model(33685506, 327684, false, 0);
				in_patch.LoadModel(new_delay);
				new_delay.SetParamFloat(65537, 0.5f, true);
				new_delay.SetParamFloat(65538, 0.5f, true);
				new_delay.SetParamInt(2097152, 6, true);
				new_delay.SetParamFloat(1048576, 0.5f, true);
				new_delay.SetParamFloat(1048577, 0.5f, true);
				new_delay.SetParamFloat(1048578, 0.5f, true);
				new_delay.SetParamFloat(1048579, 0.5f, true);
				new_delay.SetParamFloat(1048580, 0.5f, true);
				new_delay.SetParamFloat(1048581, 0.5f, true);
				
				//--Remap parameters of the moved model
				RemapParamFloat(delay, 1048578, 1048576);
				RemapParamFloat(delay, 1048579, 1048578);
			}
			else
			{
				//--Move to delay slot
				in_patch.MoveModel(delay, is_delay_post ? 327684 : 131077);
				
				//--Load a default reverb
				L6Model rvrb = new L6Model(33816581, 327685, false, 0);
				in_patch.LoadModel(rvrb);
				rvrb.SetParamFloat(65537, 0.5f, true);
				rvrb.SetParamFloat(65538, 0.5f, true);
				rvrb.SetParamInt(2097152, 6, true);
				rvrb.SetParamFloat(1048576, 0.5f, true);
				rvrb.SetParamFloat(1048577, 0.5f, true);
				rvrb.SetParamFloat(1048578, 0.5f, true);
				rvrb.SetParamFloat(1048579, 0.5f, true);
				rvrb.SetParamFloat(1048580, 0.5f, true);
				rvrb.SetParamFloat(1048581, 0.5f, true);
			}
		}

		//--Remove bass-only models
		in_patch.UnloadModel(327686);
		in_patch.UnloadModel(131079);

		//--Load a default model in its place
		L6Model drive = new L6Model(34340866, 196612, false, 0);
		in_patch.LoadModel(drive);
		// The model was just built with new, so this check always passes.
		if(drive != null)
		{
			drive.SetParamFloat(1048576, 0.5f, true);
			drive.SetParamFloat(1048578, 0.5f, true);
			drive.SetParamFloat(1048580, 0.5f, true);
			drive.SetParamFloat(1048582, 0.5f, true);
			drive.SetParamFloat(1048577, 0.5f, true);
			drive.SetParamFloat(1048579, 0.5f, true);
			drive.SetParamFloat(1048581, 0.5f, true);
			drive.SetParamFloat(1048583, 0.5f, true);
		}

		//--Output: Invert value
		if(post_amp != null)
		{
			// Output level is inverted between the two layouts: for example, 0.25 becomes 0.75;
			// this assumes the value lies in 0.0 to 1.0.
			post_amp.SetParamFloat(1048576, 1.0f - post_amp.GetParamFloat(1048576, false), true);
		}

		//--Set flag
		in_patch.SetTranslatedFlag();
		outInfo.SetTranslatedFlag();
	}

	// END BASS POD SUPPORT
}
