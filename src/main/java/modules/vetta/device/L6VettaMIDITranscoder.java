/*
 * Translates between this device's parameter model and MIDI. Incoming control changes,
 * single-parameter sysex messages and 1024-nibble patch dumps are decoded into parameter IDs and
 * values. These are either reported to an IL6ParamChangeHandler or stored in a new L6Patch.
 * Parameter changes and whole patches are encoded back into CC or sysex and sent through an
 * L6MIDISender. Every lookup goes through L6VettaParamMap, whose VettaParamDef supplies a CC
 * number, CPN address, dump offset and type, and a ParamCoder; coder mode 0 serves CC values, 1
 * CPN values and 2 dump and routing bytes. The outgoing sysex templates are instance fields
 * rewritten in place before each send.
 */
package modules.vetta.device;

import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDISender;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import modules.vetta.device.L6VettaParamMap.ParamCoder;
import modules.vetta.device.L6VettaParamMap.VettaParamDef;

public class L6VettaMIDITranscoder extends L6MIDITranscoder
{
	/**
	 * Template for a single CPN change: type byte 0x07, three 7-bit address bytes, then four value
	 * nibbles holding the low 16 bits of the value. Incoming CPN changes carry the same layout in
	 * bytes 5 to 12.
	 */
	private byte[] CPN_MESSAGE = {
		0x07,
		0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00	
	};
	
	/**
	 * Template for the routing state: type byte 0x09 followed by five values, in the same order
	 * DecodeSysexParamChange reads bytes 6 to 10 of a 12-byte routing message.
	 */
	private byte[] ROUTING_MESSAGE = {
		0x09,
		0x00, 0x00, 0x00, 0x00, 0x00
	};
	
	/**
	 * Template for the post-effects routing state: type byte 0x0E followed by fifteen values,
	 * ordered like bytes 6 to 20 of the 22-byte incoming message.
	 */
	private byte[] POSTFXROUTING_MESSAGE = {
		0x0E,
		0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00
	};

	/**
	 * Sent as its own sysex call just before the expanded patch data in EncodePatch.
	 */
	private byte[] PATCH_HEADER= {
		0x01
	};
	
	//useful CPN values
	private static final int CAT_STOMP1        = 0x000000;
	private static final int CAT_STOMP2        = 0x010000;
	private static final int CAT_STOMP3        = 0x020000;
	private static final int CAT_TREM          = 0x030000;
	private static final int CAT_GATE          = 0x040000;
	private static final int CAT_COMP          = 0x050000;
	private static final int CAT_EQ            = 0x060000;
	private static final int CAT_LOOP          = 0x070000;
	private static final int CAT_PITCH         = 0x080000;
	private static final int CAT_MOD           = 0x090000;
	private static final int CAT_DELAY         = 0x0A0000;
	private static final int CAT_REVERB        = 0x0B0000;
	private static final int CAT_DBLTRKR       = 0x0C0000;
	private static final int CAT_AMPCAB        = 0x0D0000;
	
	private static final int CAT_ROUTING       = 0x0E0000;
	private static final int CAT_OUTPUT        = 0x0F0000;
	private static final int CAT_FB            = 0x100000;
	private static final int CAT_SYSTEM        = 0x110000;

	/**
	 * A CPN packs a category in bits 16 to 23, a page in bits 8 to 15 and a number in bits 0 to 7.
	 * For example, 0x0D0202 splits into CAT_AMPCAB, PG2 and number 2.
	 */
	public static final int MASK_CAT           = 0xFF0000;
	
	private static final int PG0               = 0x000000;
	private static final int PG1               = 0x000100;
	private static final int PG2               = 0x000200;
	private static final int PG3               = 0x000300;
	private static final int PG4               = 0x000400;
	private static final int PG5               = 0x000500;
	private static final int PG6               = 0x000600;
	private static final int PG7               = 0x000700;

	public static final int MASK_PG            = 0x00FF00;
	public static final int MASK_NUM           = 0x0000FF;

	public L6VettaMIDITranscoder(L6Device device)
	{
		super(device);
	}
	
	@Override
	public L6PatchBank DecodeBank(L6ParamMap map, byte[] midiBuffer)
	{
		return null;
	}
	
	/**
	 * Asks the device for the connected guitar's ID and maps it to a family number; the family
	 * selects which instrument-selection parameters are live in DecodeCPNParamChange and
	 * EncodeParamChange.
	 */
	public int GetConnectedVariaxFamily()
	{
		return L6VettaParamMap.MapVariaxIDToFamily(((L6VettaDevice)GetDevice()).GetConnectedVariaxID());		
	}
	
	@Override
	public int DecodeCCParamChange(IL6ParamChangeHandler listener, L6Patch patchForReadingCurrentVals, L6ParamMap map, byte ccNumber, byte ccValue, L6ValueUnionRef extData)
	{
		L6VettaParamMap vettaMap = (L6VettaParamMap)map;
		// CCs 4 and 1 both address parameter 1638402, and CCs 7 and 2 both address 1638408. Which
		// CC is honoured depends on whether parameter 1638401 or 1638407 is currently zero in the
		// patch. Every other CC is looked up directly.
		VettaParamDef vpd = null;
		
		//handle overloaded CCs
		if (ccNumber == 4 && vettaMap.GetParam(patchForReadingCurrentVals, 1638401) == 0)
			vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, 1638402);
		else if (ccNumber == 7 && vettaMap.GetParam(patchForReadingCurrentVals, 1638407) == 0)
			vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, 1638408);
		else if (ccNumber == 1 && vettaMap.GetParam(patchForReadingCurrentVals, 1638401) != 0)
			vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, 1638402);
		else if (ccNumber == 2 && vettaMap.GetParam(patchForReadingCurrentVals, 1638407) != 0)
			vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, 1638408);
		else
			vpd = vettaMap.GetParamDefForCC(patchForReadingCurrentVals, ccNumber);
		
		// A found definition with ID -1 is treated as no mapping. The return value is the changed
		// parameter ID, or -1 when nothing was reported.
		if (vpd != null && vpd.ID != -1)
		{		
			int intVal = vpd.coder.Decode(ccValue, 0, vpd);
			listener.OnHandleParamChange(vpd.ID, intVal, 0);
			return vpd.ID;
		}
		
		return -1;
	}
	
	@Override
	public L6Patch DecodePatch(L6ParamMap map, byte[] midiBuffer)
	{
		//decode inner data
		int offset = 7;
		// Byte 5 picks the data start: 0x03 means data begins at index 7 and the buffer needs 1032
		// bytes, otherwise it begins at 6 and needs 1031. Either way, 1024 data nibbles plus one
		// trailing byte must fit after the start.
		if (midiBuffer[0x05] == 0x03)
		{
			//expect 1032 byte message
			if (midiBuffer.length < 1032)
				return null;
		}
		else
		{
			//expect 1031 byte message
			offset = 6;
			if (midiBuffer.length < 1031)
				return null;
		}
		
		//grab name
		byte[] tempStrArray = new byte[16];
		for (int i = 0; i < tempStrArray.length; i++)
		{
			// The name is 16 bytes at patch byte 18, matching where EncodePatch writes it. Each
			// byte spans two nibble bytes, so with offset 7, i = 0 reads indexes 43 and 44, and
			// nibbles 0x4 and 0x1 rebuild 0x41.
			int wIndex = offset + (2 * (18+i)); 
			tempStrArray[i] = (byte)((midiBuffer[wIndex + 0] << 4) | midiBuffer[wIndex + 1]);
		}
		String name = L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(tempStrArray);
	
		//create patch
		L6Patch patch = new L6Patch(name, GetDevice().GetDeviceID(), GetDevice().GetDeviceVersion());
		// The patch is initialised from the map before any values are set. Parameters absent from
		// the dump keep whatever InitPatch gave them.
		map.InitPatch(patch);
		
		L6VettaParamMap vettaMap = (L6VettaParamMap)map;
		
		//fixed model settings for the decoded patch
		L6Model calculatedModel = new L6Model(34340864, 16973828, false, 0);
		// The same fixed model, with four fixed float settings, is loaded as the default model and
		// as a clone under 17039364. Nothing in the dump overrides these values.
		calculatedModel.SetParamFloat(1048582, 200.0f, true);
		calculatedModel.SetParamFloat(1048583, 0.10f, true);
		calculatedModel.SetParamFloat(1048585, 1000.0f, true);
		calculatedModel.SetParamFloat(1048586, 0.10f, true);
		patch.LoadModel(calculatedModel);
		patch.LoadModel(calculatedModel.Clone(), 17039364);
		
		//set all params
		int[] PARMLIST = vettaMap.GetAllParamsList();
		for (int i = 0; i < PARMLIST.length; i++)
		{
			int id = PARMLIST[i];
			
			// Definitions are fetched against the patch being built, so any lookup that depends on
			// patch values sees values already set earlier in this loop.
			VettaParamDef vpd = vettaMap.GetParamDefForID(patch, id);
			ParamCoder coder = (vpd == null) ? null : vpd.coder;
			
			// Parameters without a coder or without a dump offset (-1) are skipped and keep their
			// initial values.
			if (coder != null && vpd.offset != -1)
			{
				//copy data in
				int wIndex = offset + (vpd.offset * 2); 
				
				int value = 0;
				boolean valueValid = true;
				if (vpd.type == 0)
				{
					// Type 0 is one packed byte, type 1 two bytes and type 2 four bytes, each
					// rebuilt big-endian from low nibbles. For example, type 1 nibbles 1, 2, 3, 4
					// give 0x1234.
					value = ((midiBuffer[wIndex + 0] & 0xF) << 4) | (midiBuffer[wIndex + 1] & 0xF);
				}
				else if (vpd.type == 1)
				{
					value = ((midiBuffer[wIndex + 0] & 0xF) << 12) | ((midiBuffer[wIndex + 1] & 0xF) << 8) | ((midiBuffer[wIndex + 2] & 0xF) << 4) | (midiBuffer[wIndex + 3] & 0xF);
				}
				else if (vpd.type == 2)
				{
					int a = ((midiBuffer[wIndex + 0] & 0xF) << 28) |
							((midiBuffer[wIndex + 1] & 0xF) << 24) |
							((midiBuffer[wIndex + 2] & 0xF) << 20) |
							((midiBuffer[wIndex + 3] & 0xF) << 16);
					
					int b = ((midiBuffer[wIndex + 4] & 0xF) << 12) |
							((midiBuffer[wIndex + 5] & 0xF) << 8) |
							((midiBuffer[wIndex + 6] & 0xF) << 4) |
							(midiBuffer[wIndex + 7] & 0xF);
					
					value = a | b;
				}
				else
				{
					// Any other type leaves the parameter at its initial value.
					valueValid = false;
				}
				
				if (valueValid)
				{
					// The raw dump value is converted by the coder in mode 2, the same mode
					// EncodePatch uses to produce it.
					vettaMap.SetParam(patch, id, coder.Decode(value, 2, vpd));
				}
			}
		}
		
		return patch;
	}

	@Override
	public int DecodeSysexParamChange(IL6ParamChangeHandler listener, L6Patch patchForReadingCurrentVals, L6ParamMap map, byte[] midiBuffer, L6ValueUnionRef extData)
	{
		// Message kinds are recognised only by exact length together with the type byte at index
		// 5. Any other combination is ignored, and the method reports -1 in every case.
		if (midiBuffer.length == 14 && midiBuffer[5] == (byte)0x07)
		{
			byte[] address =	{midiBuffer[6], midiBuffer[7], midiBuffer[8]}; 
			byte[] value =		{midiBuffer[9], midiBuffer[10], midiBuffer[11], midiBuffer[12]}; 
		
			// The 7-bit address bytes form a CPN directly: bytes 0x0D, 0x02, 0x01 give 0x0D0201.
			// The four nibbles give a 16-bit value: 1, 2, 3, 4 become 0x1234.
			int addr = (address[0] << 16) | (address[1] << 8) | address[2];
			int val = (value[0] << 12) | (value[1] << 8) | (value[2] << 4) | (value[3]);
		
			DecodeCPNParamChange(listener, patchForReadingCurrentVals, map, addr, val);
		}
		else if (midiBuffer.length == 12 && midiBuffer[5] == (byte)0x09)
		{
			// The five routing values are wrapped in begin/end calls so the listener receives them
			// as one batch.
			listener.OnBeginMultipleParamChanges();
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1507328,			midiBuffer[6]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1572864,			midiBuffer[7]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 393217,			midiBuffer[8]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 458753,			midiBuffer[9]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 524289,			midiBuffer[10]);
			listener.OnEndMultipleParamChanges();
		}
		else if (midiBuffer.length == 22 && midiBuffer[5] == (byte)0x0E)
		{
			// Fifteen post-effects routing values, one byte each, in the order
			// POSTFXROUTING_MESSAGE is built in EncodeParamChange.
			listener.OnBeginMultipleParamChanges();
			
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1048579,			midiBuffer[6]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1048577,			midiBuffer[7]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1048578,			midiBuffer[8]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1179651,			midiBuffer[9]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1179649,			midiBuffer[10]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1179650,			midiBuffer[11]);
			
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1114116,			midiBuffer[12]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1114114,			midiBuffer[13]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1114115,			midiBuffer[14]);
			
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1245188,			midiBuffer[15]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1245186,			midiBuffer[16]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1245187,			midiBuffer[17]);
			
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1310724,			midiBuffer[18]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1310722,			midiBuffer[19]);
			HandleRoutingChange(listener, patchForReadingCurrentVals, map, 1310723,			midiBuffer[20]);
			
			listener.OnEndMultipleParamChanges();	
		}
		else if (midiBuffer.length == 9 && midiBuffer[5] == (byte)0x08)
		{
			// These two bytes go to the listener as raw values, without a definition lookup or
			// coder.
			listener.OnHandleParamChange(1441794, midiBuffer[6], 0);
			listener.OnHandleParamChange(1441795, midiBuffer[7], 0);
		}
		
		return -1;
	}
	
	/**
	 * Remaps the CPN first, then handles three cases before the generic lookup. The first is
	 * instrument selection on page 0x0D02, which does not return and so also reaches the generic
	 * lookup. The second merges the low 16 bits of a stomp slot. The third places a stomp value in
	 * the upper 16 bits.
	 */
	private void DecodeCPNParamChange(IL6ParamChangeHandler listener, L6Patch patchForReadingCurrentVals, L6ParamMap map, int CPN, int value)				
	{
		L6VettaParamMap vettaMap = (L6VettaParamMap)map;		
		
		int actualCPN = MapIncomingCPN(patchForReadingCurrentVals, map, CPN);		
				
		//connect guitar type to instrument selection
		if ((actualCPN & 0xFFFF00) == 0x0D0200)
		{
			// Selecting an instrument also keeps the stored guitar type in step with the connected
			// family, reporting the family only when it differs.
			int theVariaxFamily = GetConnectedVariaxFamily();
			
			int guitarType = map.GetParam(patchForReadingCurrentVals, 1441805);
			if (guitarType != theVariaxFamily)
			{
				listener.OnHandleParamChange(1441805, theVariaxFamily, 0);
			}
			
			int selParamID = -1;

			int catID = actualCPN & 0xFF;
			int man = theVariaxFamily & 0xFF;
			// The switch key joins the family and the CPN number. Family 1 with CPN 0x0D0202 gives
			// 0x0102 and selects 1441800. Combinations outside the cases leave selParamID at -1
			// and report nothing here.
			int selParamSwitch = (man << 8) | catID;
			
			switch (selParamSwitch)
			{
				case 0x0000:
					selParamID = 1441796;
					break;
				case 0x0001:
					selParamID = 1441797;
					break;	
					
				case 0x0100:
					selParamID = 1441798;
					break;
				case 0x0101:
					selParamID = 1441799;
					break;
				case 0x0102:
					selParamID = 1441800;
					break;
					
				case 0x0200:
					selParamID = 1441801;
					break;
				case 0x0201:
					selParamID = 1441802;
					break;
				case 0x0202:
					selParamID = 1441803;
					break;
				case 0x0203:
					selParamID = 1441804;
					break;
			}
			
			if (selParamID != -1)
			{
				VettaParamDef vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, selParamID);
				if (vpd == null)
				{
					return;
				}
				
				// The coder receives the raw incoming value in CPN mode 1.
				int intVal = vpd.coder.Decode(value, 1, vpd); 
				listener.OnHandleParamChange(vpd.ID, intVal, 0);
			}				
		}

		//stomp slots: merge the incoming low 16 bits into the current value
		if (	actualCPN == 0x000001 || 
				actualCPN == 0x010001 || 
				actualCPN == 0x020001)
		{
			// For CPNs ending in 1 in the three stomp categories, the incoming 16 bits replace
			// only the low half of the current encoded value. With current 0x00050003 and incoming
			// 0x0007, the result is 0x00050007.
			VettaParamDef vpd = vettaMap.GetParamDefForCPN(patchForReadingCurrentVals, actualCPN);
			if (vpd == null || vpd.ID == -1)
				return;

			int paramStateBuild = vpd.coder.Encode(map.GetParam(patchForReadingCurrentVals, vpd.ID), 1, vpd);
			paramStateBuild &= ~0x0000FFFF;
			paramStateBuild |= value;
			value = paramStateBuild;
			
			int intVal = vpd.coder.Decode(value, 1, vpd); 
			listener.OnHandleParamChange(vpd.ID, intVal, 0);
			
			return;
		}
		
		// For the stomp CPNs ending in 0, the value moves to the upper half and the CPN becomes
		// the ...01 address, so incoming 0x0005 is decoded as 0x00050000 with the low half zero.
		if (actualCPN == 0 || actualCPN == 0x010000 || actualCPN == 0x020000)
		{
			//stomp slots: value goes into the upper 16 bits
			actualCPN++;
			
			value = (value << 16);
		}

		VettaParamDef vpd = null;
		switch (actualCPN)
		{
			// 0x100103 is not resolved through the CPN table but always maps to parameter 1638402,
			// the CPN form that EncodeParamChange sends for that parameter.
			case 0x100103:
				vpd = vettaMap.GetParamDefForID(patchForReadingCurrentVals, 1638402);
				break;
			default:
				vpd = vettaMap.GetParamDefForCPN(patchForReadingCurrentVals, actualCPN);
				break;
		}		
		if (vpd == null || vpd.ID == -1)
			return;

		int intVal = vpd.coder.Decode(value, 1, vpd);
		listener.OnHandleParamChange(vpd.ID, intVal, 0);
	}
	
	/**
	 * Converts one routing byte with coder mode 2 and reports it. Parameters the map cannot find
	 * are silently skipped.
	 */
	private void HandleRoutingChange(IL6ParamChangeHandler listener, L6Patch patchForReadingCurrentVals, L6ParamMap map, int id, int dataValue)
	{
		VettaParamDef vpd = ((L6VettaParamMap)map).GetParamDefForID(patchForReadingCurrentVals, id);
		if (vpd != null)
		{
			int intVal = vpd.coder.Decode(dataValue, 2, vpd);
			listener.OnHandleParamChange(vpd.ID, intVal, 0);
		}
	}
	
	/**
	 * Reads the parameter's current value from the patch and encodes it in mode 2; a missing
	 * definition yields 0 in the outgoing byte.
	 */
	private int EncodeSysexValueFromPatch(L6Patch patchForWritingCurrentVals, L6ParamMap map, int id)
	{
		VettaParamDef vpd = ((L6VettaParamMap)map).GetParamDefForID(patchForWritingCurrentVals, id);
		if (vpd != null)
			return vpd.coder.Encode(map.GetParam(patchForWritingCurrentVals, id), 2, vpd);
		else
			return 0;
	}
	
	/**
	 * Renames device CPNs to the addresses the map defines. All tempo-related CPNs collapse to
	 * 0x0A0202. CPN 0x0F0001 becomes 0x0F0004 whenever parameter 0 of the patch is non-zero.
	 */
	private int MapIncomingCPN(L6Patch patch, L6ParamMap map, int cpn)
	{
		switch (cpn)
		{
		case 0x000200:
			return 0x000002;
			
		case 0x000202:
		case 0x010202:
		case 0x020202:
		case 0x030202:
		case 0x030302:
		case 0x090202:
		case 0x0A0202:
			//tempo related CPNs
			return 0x0A0202;
		
		case 0x010200:
			return 0x010002;
			
		case 0x020200:
			return 0x020002;
			
		case 0x030100:
			return 0x030200;
			
		case 0x030102:
			return 0x030300;
			
		case 0x090002:
			return 0x090200;
			
		case 0x0A0002:
			return 0x0A0200;
			
		case 0x0F0001:
			return (map.GetParam(patch, 0x000000) == 0) ? 0x0F0001 : 0x0F0004;
		}
		return cpn;
	}
	
	/**
	 * Reverse renaming for sending. Tempo CPNs are replaced by whatever tempo CPN the map
	 * currently reports as valid for the patch, and 0x0F0004 goes back out as 0x0F0001.
	 */
	private int MapOutgoingCPN(L6Patch patch, L6ParamMap map, int cpn)
	{
		switch (cpn)
		{
		case 0x000202:
		case 0x010202:
		case 0x020202:
		case 0x030202:
		case 0x030302:
		case 0x090202:
		case 0x0A0202:
			return ((L6VettaParamMap)map).GetValidTempoCPN(patch);
			
		case 0x0F0004:
			return 0x0F0001;
		}
		return cpn;
	}
	
	@Override
	public boolean EncodeBank(L6MIDISender midiSender, L6ParamMap map, L6PatchBank patchBank, int flags)
	{
		//banks are not supported
		return false;
	}

	/**
	 * Tries the routes in a fixed order: a CC number, then a CPN address, then the two routing
	 * groups, then the two overloaded parameters. Returns false when no definition or coder
	 * exists, when no route matches, or when an instrument parameter does not belong to the
	 * connected family.
	 */
	@Override
	public boolean EncodeParamChange(L6MIDISender midiSender, L6Patch patch, L6ParamMap map, int paramID, int extVal, int filter)
	{
		L6VettaParamMap vettaMap = (L6VettaParamMap)map;
		
		VettaParamDef vpd = vettaMap.GetParamDefForID(patch, paramID);
		if (vpd == null)
		{
			return false;
		}
		
		ParamCoder coder = vpd.coder;
		if (coder == null)
		{
			return false;
		}
		
		// A CC number of 0 means the parameter has no CC, so CC 0 itself is never sent by this
		// path.
		if (vpd.cc != 0)
		{
			int ccVal = coder.Encode(extVal, 0, vpd);
			midiSender.SendCC(vpd.cc, ccVal);
		}
		else if (vpd.cpn != -1)
		{
			//variax model parameters that don't apply for the connected variax
			switch (paramID)
			{
			// Each group of instrument-selection parameters belongs to one guitar family, 0, 1 or
			// 2. Parameters of another family send nothing and return false.
			case 1441796:
			case 1441797:
				if (GetConnectedVariaxFamily() != 0)
					return false;
				break;
			case 1441798:
			case 1441799:
			case 1441800:
				if (GetConnectedVariaxFamily() != 1)
					return false;
				break;
			case 1441801:
			case 1441802:
			case 1441803:
			case 1441804:
				if (GetConnectedVariaxFamily() != 2)
					return false;
				break;
			}
			
			int cpnVal = coder.Encode(extVal, 1, vpd);

			// These three parameters span two CPNs: the upper 16 bits go to the address one below
			// the parameter's CPN, sent first, and the lower 16 bits go to its own CPN. An encoded
			// 0x00051234 sends nibbles 0, 0, 0, 5 and then 1, 2, 3, 4.
			if (vpd.ID == 393219 ||
				vpd.ID == 458755 ||
				vpd.ID == 524291)
			{
				//also send the upper 16 bits to the preceding CPN
				int cpnToSend = vpd.cpn - 1;
				
				int valToSend = (cpnVal >> 16);
				// Address bytes are masked to 7 bits and the value to four nibbles, so only the
				// low 16 bits of valToSend reach the device.
				CPN_MESSAGE[1] = (byte)((cpnToSend >> 16) & 0x7F);
				CPN_MESSAGE[2] = (byte)((cpnToSend >> 8) & 0x7F);
				CPN_MESSAGE[3] = (byte)((cpnToSend >> 0) & 0x7F);
				CPN_MESSAGE[4] = (byte)((valToSend >> 12) & 0xF);
				CPN_MESSAGE[5] = (byte)((valToSend >> 8) & 0xF);
				CPN_MESSAGE[6] = (byte)((valToSend >> 4) & 0xF);
				CPN_MESSAGE[7] = (byte)((valToSend) & 0xF);		
				midiSender.SendSysex(CPN_MESSAGE, true, true, true);				
			}

			int actualCPN = MapOutgoingCPN(patch, map, vpd.cpn);
			// A mapped CPN of -1 suppresses the send, yet the method still returns true.
			if (actualCPN != -1)
			{
				CPN_MESSAGE[1] = (byte)((actualCPN >> 16) & 0x7F);
				CPN_MESSAGE[2] = (byte)((actualCPN >> 8) & 0x7F);
				CPN_MESSAGE[3] = (byte)((actualCPN >> 0) & 0x7F);
				CPN_MESSAGE[4] = (byte)((cpnVal >> 12) & 0xF);
				CPN_MESSAGE[5] = (byte)((cpnVal >> 8) & 0xF);
				CPN_MESSAGE[6] = (byte)((cpnVal >> 4) & 0xF);
				CPN_MESSAGE[7] = (byte)((cpnVal) & 0xF);
				midiSender.SendSysex(CPN_MESSAGE, true, true, true);
			}
		}
		else if (vpd.ID == 1507328 ||
				 vpd.ID == 1572864 ||
				 vpd.ID == 393217 ||
				 vpd.ID == 458753 ||
				 vpd.ID == 524289)
		{
			//send the whole routing state as one sysex
			
			ROUTING_MESSAGE[1] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1507328);
			// extVal is not used here: each byte is re-encoded from the value already stored in
			// the patch, so the patch must hold the new value before this call.
			ROUTING_MESSAGE[2] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1572864);
			ROUTING_MESSAGE[3] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 393217);
			ROUTING_MESSAGE[4] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 458753);
			ROUTING_MESSAGE[5] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 524289);
			midiSender.SendSysex(ROUTING_MESSAGE, true, true, true);
		}
		else if (		vpd.ID == 1048579 ||
						vpd.ID == 1048577 ||
						vpd.ID == 1048578 ||
						vpd.ID == 1179651 ||
						vpd.ID == 1179649 ||
						vpd.ID == 1179650 ||
						
						vpd.ID == 1114116 ||
						vpd.ID == 1114114 ||
						vpd.ID == 1114115 ||
			
						vpd.ID == 1245188 ||
						vpd.ID == 1245186 ||
						vpd.ID == 1245187 ||
				
						vpd.ID == 1310724 ||
						vpd.ID == 1310722 ||
						vpd.ID == 1310723
				)
		{
			//send the whole post fx routing state as one sysex
			POSTFXROUTING_MESSAGE[1] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1048579);
			// As with routing, the message is rebuilt from the patch's current values for all
			// fifteen parameters, not from extVal.
			POSTFXROUTING_MESSAGE[2] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1048577);
			POSTFXROUTING_MESSAGE[3] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1048578);
			POSTFXROUTING_MESSAGE[4] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1179651);
			POSTFXROUTING_MESSAGE[5] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1179649);
			POSTFXROUTING_MESSAGE[6] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1179650);
			
			POSTFXROUTING_MESSAGE[7] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1114116);
			POSTFXROUTING_MESSAGE[8] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1114114);
			POSTFXROUTING_MESSAGE[9] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1114115);
			
			POSTFXROUTING_MESSAGE[10] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1245188);
			POSTFXROUTING_MESSAGE[11] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1245186);
			POSTFXROUTING_MESSAGE[12] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1245187);
			
			POSTFXROUTING_MESSAGE[13] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1310724);
			POSTFXROUTING_MESSAGE[14] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1310722);
			POSTFXROUTING_MESSAGE[15] = (byte)EncodeSysexValueFromPatch(patch, vettaMap, 1310723);
			
			midiSender.SendSysex(POSTFXROUTING_MESSAGE, true, true, true);	
		}
		//overloaded parameter: CPN or CC 1 depending on param 1638401
		else if (vpd.ID == 1638402)
		{
			// Mirrors the CPN decoding of 0x100103: when 1638401 is zero, the value goes out as
			// that CPN in mode 1; otherwise it goes out as CC 1 in mode 0.
			if (vettaMap.GetParam(patch, 1638401) == 0)
			{
				int actualCPN = 0x100103;
				int cpnVal = coder.Encode(extVal, 1, vpd);
				
				CPN_MESSAGE[1] = (byte)((actualCPN >> 16) & 0x7F);
				CPN_MESSAGE[2] = (byte)((actualCPN >> 8) & 0x7F);
				CPN_MESSAGE[3] = (byte)((actualCPN >> 0) & 0x7F);
				CPN_MESSAGE[4] = (byte)((cpnVal >> 12) & 0xF);
				CPN_MESSAGE[5] = (byte)((cpnVal >> 8) & 0xF);
				CPN_MESSAGE[6] = (byte)((cpnVal >> 4) & 0xF);
				CPN_MESSAGE[7] = (byte)((cpnVal) & 0xF);
				midiSender.SendSysex(CPN_MESSAGE, true, true, true);
			}
			else
				midiSender.SendCC(1, coder.Encode(extVal, 0, vpd));	
		}
		//overloaded parameter: CC 7 or CC 2 depending on param 1638407
		else if (vpd.ID == 1638408)
		{
			// Sent on CC 7 when 1638407 is zero and on CC 2 otherwise, matching the CC choice in
			// DecodeCCParamChange.
			midiSender.SendCC((vettaMap.GetParam(patch, 1638407) == 0) ? 7 : 2, coder.Encode(extVal, 0, vpd));	
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Builds a 512-byte packed patch from every mapped parameter. It then applies fixed byte
	 * adjustments and the name, expands each byte into two nibbles and sends the header and data
	 * as two sysex calls. It always returns true.
	 */
	@Override
	public boolean EncodePatch(L6MIDISender midiSender, L6Patch patch, L6ParamMap map, int flags, int triggerParam, int triggerValue)
	{
		//just for readability
		boolean bufferOnly = (triggerParam == -1);
	
		//create buffer for the patch
		int numBytes = 512;
		final byte[] patchBuffer = new byte[numBytes];
	
		L6VettaParamMap vettaMap = (L6VettaParamMap)map;
		
		int[] PARMLIST = vettaMap.GetAllParamsList();
		for (int j = 0; j < PARMLIST.length; j++)
		{
			int id = PARMLIST[j];
			
			VettaParamDef vpd = vettaMap.GetParamDefForID(patch, id);
			ParamCoder coder = (vpd == null) ? null : vpd.coder;
			
			// Parameters without a coder or offset leave their bytes zero. Any type other than 0,
			// 1 or 2 also writes nothing.
			if (coder != null && vpd.offset != -1)
			{
				//build the int representation of the param
				int sysexValue = coder.Encode(vettaMap.GetParam(patch, id), 2, vpd);	
				int intValueToCopy = 0;
				
				switch (vpd.type)
				{
					case 0:
						intValueToCopy = (sysexValue) & 0xFF;
						patchBuffer[vpd.offset] = (byte)intValueToCopy; 
						break;
					// Multi-byte values are stored big-endian: type 1 value 0x1234 becomes bytes
					// 0x12, 0x34 at offset and offset + 1, which DecodePatch reassembles in the
					// same order.
					case 1:
						//copy down to 2 bytes
						intValueToCopy = (sysexValue >> 8) & 0xFF;
						patchBuffer[vpd.offset + 0] = (byte)intValueToCopy;
						
						intValueToCopy = (sysexValue >> 0) & 0xFF;
						patchBuffer[vpd.offset + 1] = (byte)intValueToCopy; 
						break; 	
					case 2:
						//copy down to 4 bytes
						intValueToCopy = (sysexValue >> 24) & 0xFF;
						patchBuffer[vpd.offset + 0] = (byte)intValueToCopy;
						
						intValueToCopy = (sysexValue >> 16) & 0xFF;
						patchBuffer[vpd.offset + 1] = (byte)intValueToCopy; 
											
						intValueToCopy = (sysexValue >> 8) & 0xFF;
						patchBuffer[vpd.offset + 2] = (byte)intValueToCopy; 
	
						intValueToCopy = (sysexValue >> 0) & 0xFF;
						patchBuffer[vpd.offset + 3] = (byte)intValueToCopy; 
						break; 				
					default:
						break;
				}
			}
		}
		
		//fixed adjustments of the patch buffer
		if (patchBuffer[483] == 0)
		{
			// The fixed adjustments run after the parameter loop and so overwrite any parameter
			// written at these bytes. Byte 511 is forced only when byte 483 came out zero.
			patchBuffer[511] = 0x007F; 
		}
		
		// In each of these three bytes, the value 6 is rewritten to 0xE before sending. Other
		// values pass through unchanged.
		if (patchBuffer[101] == 6)
			patchBuffer[101] = 0xE;
		if (patchBuffer[131] == 6)
			patchBuffer[131] = 0xE;
		if (patchBuffer[161] == 6)
			patchBuffer[161] = 0xE;
		
		patchBuffer[1] = 0x01;
		
		patchBuffer[135] = 0x01;
		
		patchBuffer[165] = 0x02;
		patchBuffer[203] = 0x06;
		patchBuffer[207] = 0x01;
		
		patchBuffer[231] = 0x06;
		patchBuffer[235] = 0x01;
			
		patchBuffer[289] = 0x09;
		patchBuffer[345] = 0x0A;
		patchBuffer[379] = 0x0B;
		patchBuffer[413] = 0x0C;
		patchBuffer[447] = 0x0D;
		
		//copy the name
			
		String name = patch.GetName();
		// A null name leaves bytes 18 to 33 at zero rather than spaces.
		if (name != null)
		{
			byte[] asciiArray = L6StringUtils.GetASCIIBytes(name);
			
			int idx = 0; 
			// At most 16 characters are copied from byte 18 onward; longer names are cut off.
			for (; idx < asciiArray.length && idx < 16; idx++)
			{
				patchBuffer[idx + 18] = (byte)(asciiArray[idx] & 0xFF);
			}
	
			// Shorter names are padded with spaces up to 16 bytes, so DecodePatch can strip them
			// again.
			for (; idx < 16; idx++)
			{
				//fill out the rest of the patch name with spaces
				patchBuffer[idx + 18] = (byte)32;
			}
		}
		
		// ------------------------------				
		//2x-expand data
		// ------------------------------				
		byte[] expandedDataBuffer = new byte[1024];
		for (int i = 0; i < 512; i++)
		{
			// Each packed byte becomes its high nibble then its low nibble, so 0x4F becomes 0x04,
			// 0x0F. This is the layout DecodePatch reads back.
			expandedDataBuffer[i*2 + 0] = (byte)((patchBuffer[i] >> 4) & 0xF);
			expandedDataBuffer[i*2 + 1] = (byte)((patchBuffer[i] >> 0) & 0xF);
		}
		
		// ------------------------------				
		//transmit data
		// ------------------------------				
		midiSender.SendSysex(PATCH_HEADER, true, true, false);
		// The data block follows the one-byte PATCH_HEADER sent just before it, and the two calls
		// pass different flag combinations to the sender.
		midiSender.SendSysex(expandedDataBuffer, true, false, true);

		
		return true;
	}

	/**
	 * Sysex type detection is not provided here and always reports -1.
	 */
	@Override
	public int GetSysexType(byte[] buffer)
	{
		return -1;
	}
}
