/*
 * Converts parameter values to and from MIDI in both directions. Single parameters travel as one
 * or two control-change messages, and whole patches travel as a 142-byte sysex body in which each
 * of 71 data bytes is split into a high nibble and a low nibble. Each path looks up a MIDIParamDef
 * from the POD2 parameter map, which gives the CC numbers, the sysex offset, size and mask, and a
 * coder whose Encode and Decode convert the values. The amp model and the effect type get special
 * handling on both sides, while bank transfers and sysex parameter changes are not handled.
 */
package modules.pod2.device;

import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDISender;
import cmn.l6java.midi.L6MIDITranscoder;
import cmn.l6java.patch.IL6ParamChangeHandler;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.utils.L6StaticUtils;

public class L6POD2MIDITranscoder extends L6MIDITranscoder
{
	public static final int
	CC_DISTORTION_ENABLE=0x19,
	CC_DRIVE_ENABLE=0x1A,
	CC_EQ_ENABLE=0x1B,
	CC_DELAY_ENABLE=0x1C,
	CC_FX_ENABLE=0x32,

	CC_REVERB_ENABLE=0x24,
	CC_GATE_ENABLE=0x16,

	CC_BRIGHT_ENABLE=0x49,

	CC_AMP_MODEL=0x0C,
	CC_DRIVE=0x0D,
	CC_DRIVE2=0x14,

	CC_BASS=0x0E,
	CC_MID=0x0F,
	CC_TREBLE=0x10,
	CC_PRESENCE=0x15,

	CC_CHANVOL=0x11,

	CC_GATE_THRESH=0x17,
	CC_GATE_DECAY=0x18,

	CC_WAH_POSITION=0x04,
	CC_WAH_LOWER_FREQ=0x2C,
	CC_WAH_UPPER_FREQ=0x2D,

	CC_VOL_PEDAL_POSITION=0x07,
	CC_VOL_PEDAL_MIN=0x2E,
	CC_VOL_PEDAL_PREPOST=0x2F,

	CC_DELAY_TIME=0x1E,
	CC_DELAY_TIME2=0x3E,
	CC_DELAY_FEEDBACK=0x20,
	CC_DELAY_LEVEL=0x22,

	CC_REVERB_TYPE=0x25,
	CC_REVERB_DECAY=0x26,
	CC_REVERB_TONE=0x27,
	CC_REVERB_DIFFUSION=0x28,
	CC_REVERB_DENSITY=0x29,
	CC_REVERB_LEVEL=0x12,

	CC_CAB_MODEL=0x47,
	CC_AIR_LEVEL=0x48,

	CC_FX_SELECT=0x13,

	CC_FX_TWEAK=0x01,

	CC_SWELL_ATTACK=0x31,

	CC_COMP_RATIO=0x2A,

	CC_CHORUS_SPEED=0x33,
	CC_CHORUS_DEPTH=0x34,
	CC_CHORUS_FEEDBACK=0x35,
	CC_CHORUS_PREDELAY=0x36,

	CC_FLANGER_SPEED=0x33,
	CC_FLANGER_DEPTH=0x34,
	CC_FLANGER_FEEDBACK=0x35,
	CC_FLANGER_PREDELAY=0x36,

	CC_ROTARY_SPEED=0x37,
	CC_ROTARY_FAST_SPEED=0x38,
	CC_ROTARY_SLOW_SPEED=0x39,

	CC_TREMOLO_SPEED=0x3A,
	CC_TREMOLO_DEPTH=0x3B,

	CC_TAP=0x40
	;

	private boolean m_load_amp_defaults=true;

	public L6POD2MIDITranscoder(L6Device device)
	{
		super(device);
	}

	public boolean EncodeParamChange(L6MIDISender midi_sender, L6Patch patch, L6ParamMap param_map, int param_id, int val, int flags)
	{
		// A message is sent only when the def exists, has a coder and has a CC number; in every
		// other case the method returns false, so the caller knows nothing went out.
		L6POD2ParamMap.MIDIParamDef def=((L6POD2ParamMap)param_map).GetMIDIParamDefForParam(
			patch, param_id);
		if (def!=null)
		{
			if (def.coder!=null)
			{
				if (def.cc!=-1)
				{
					// Mode 0 is used for live CC sends, while patch sysex uses mode 2 with the
					// same coder.
					val=(def.coder.Encode(val, 0, def));
					
					int cc_number=def.cc;

					// amp model CC 11 is sent as CC 12
					if (cc_number==0x0B && m_load_amp_defaults)
						cc_number=CC_AMP_MODEL;
					else if (cc_number==CC_FX_SELECT)
						val=L6POD2ParamMap.MapFXType(val, true, param_map.GetParamValueBoolean(patch, 50659328));

					// The low 7 bits go on the main CC, and when cc2 is set, bits 7 to 13 follow
					// on cc2; for example, 300 sends 44 and then 2.
					midi_sender.SendCC(cc_number, (byte)(val&0x7f));

					if (def.cc2>0)
					{
						midi_sender.SendCC(def.cc2, (byte)((val>>7)&0x7f));
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean EncodePatch(L6MIDISender midi_sender, L6Patch patch, L6ParamMap param_map, int program, int bank, int flags)
	{
		// TranslateAddrSyx returns -1 for the edit buffer, which takes a 3-byte header, while a
		// stored program takes a 4-byte header that carries its address.
		int addr=L6POD2PatchManager.TranslateAddrSyx(program, bank);
		boolean edit_buffer=(addr==-1);
		// Parameters are packed into the first 71 bytes, and the nibble expansion below spreads
		// them across all 142, so anything written past byte 70 would be overwritten.
		byte[] sysex_data=new byte[142];
		byte[] packet_header=null;

		if (edit_buffer)
		{
			packet_header=new byte[3];

			packet_header[0]=1;
			packet_header[1]=1;
			packet_header[2]=0;
		}
		else
		{
			packet_header=new byte[4];

			packet_header[0]=1;
			packet_header[1]=0;
			packet_header[2]=(byte)addr;
			packet_header[3]=0;
		}

		// get param ids
		int[] param_ids=param_map.GetAllParamIDs();
		
		// map params into sysex buffer
		for (int i=0; i<param_ids.length; i++)
		{
			L6POD2ParamMap.MIDIParamDef def=((L6POD2ParamMap)param_map).GetMIDIParamDefForParam(
				patch, param_ids[i]);
			
			if (def!=null)
			{
				if (def.coder!=null)
				{
					if (def.sysex_offset!=-1)
					{
						int val=param_map.GetParam(patch, def.paramID);
						// The value is encoded in mode 2, masked, then written big-endian across
						// sysex_size bytes; for example, size 2 with 0x0123 stores 0x01 and then
						// 0x23.
						val=(def.coder.Encode(val, 2, def))&(def.sysex_mask);

						for (int sysex_pos=(def.sysex_size-1); sysex_pos>=0; sysex_pos--)
						{
							sysex_data[def.sysex_offset+sysex_pos]=(byte)(val&0xff);
							val>>=8;
						}
					}
				}
			}
		}

		// This is written after the parameter loop, so it overrides any parameter mapped to this
		// byte.
		sysex_data[0x16]=(byte)0x7f;

		// map fx type
		sysex_data[0x2e]=(byte)(L6POD2ParamMap.MapFXType(sysex_data[0x2e], true, (sysex_data[3]!=0)));

		if (patch.GetName()!=null)
		{
			// The name is forced to 16 characters and copied into bytes 55 to 70, which are the
			// last 16 bytes of the packed area.
			byte[] patch_name=L6StringUtils.GetASCIIBytes(L6StaticUtils.FixStringSize(patch.GetName(),
				16, 0));

			for (int i=0; i<16; i++)
				sysex_data[55+i]=patch_name[i];
		}

		// expand data
		for (int sysex_component_pos=(sysex_data.length/2)-1; sysex_component_pos>=0; sysex_component_pos--)
		{
			// The loop runs from byte 70 down, so each byte is read before the pair at 2i and 2i+1
			// overwrites it; for example, 0x7F at 0x16 becomes 0x07 and 0x0F at 44 and 45.
			int val=sysex_data[sysex_component_pos];
			
			sysex_data[(sysex_component_pos*2)+0]=(byte)(((val>>4)&0x0f));
			sysex_data[(sysex_component_pos*2)+1]=(byte)(val&0x0f);
		}

		// add F0...F7
		midi_sender.SendSysex(packet_header, true, true, false);
		midi_sender.SendSysex(sysex_data, true, false, true);

		return true;
	}

	public boolean EncodeBank(L6MIDISender midi_sender, L6ParamMap param_map, L6PatchBank bank, int flags)
	{
		// Bank dumps are not encoded, so the caller always gets false.
		return false;
	}

	public int DecodeCCParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte cc_number, byte val, L6ValueUnionRef val_ref)
	{
		// amp model arrives on CC 12 but is mapped as CC 11
		if (cc_number==CC_AMP_MODEL) cc_number=0x0B;
		else if (cc_number==CC_FX_SELECT)
		{
			// The delay-enabled flag comes from the raw incoming effect type and is reported
			// before the type is remapped against param 50659328.
			if (handler!=null)
				handler.OnHandleParamChange(50659328, L6POD2ParamMap.IsDelayEnabledForFXType(val) ? 1 : 0, 0);

			val=(byte)(L6POD2ParamMap.MapFXType(val, false, param_map.GetParamValueBoolean(patch, 50659328)));
		}

		L6POD2ParamMap.MIDIParamDef def=((L6POD2ParamMap)param_map).GetMIDIParamDefForCC(
			patch, cc_number);

		if (def!=null)
		{
			if (def.coder!=null)
			{
				// A value arriving on cc2 is decoded as part 1, and a value on the main CC as part
				// 0.
				val_ref.SetBits(def.coder.Decode(val, (cc_number==def.cc2)
					? 1 : 0, def));

				// Returns the param ID with the decoded value stored in val_ref; the method
				// returns -1 when the CC has no def or coder.
				return def.paramID;
			}
		}
		return -1;
	}

	public L6Patch DecodePatch(L6ParamMap param_map, byte[] sysex_data)
	{
		// The body starts at offset 9 when byte 6 is 0, and at offset 8 otherwise.
		int header_size=(sysex_data[6]==0) ? 9 : 8;

		// Input too short to hold the full 142-byte body returns null.
		if (sysex_data.length<(142+header_size))
			return null;

		// collapse the nibble pairs back into bytes
		for (int sysex_component_pos=0; sysex_component_pos<71; sysex_component_pos++)
		{
			// This collapses the pairs in place from the front, which works because the reads at
			// 2i+header never fall below i; for example, nibbles 0x07 and 0x0F become 0x7F. The
			// caller's array is changed.
			sysex_data[sysex_component_pos]=(byte)(((sysex_data[(sysex_component_pos*2)+header_size]<<4)
				| (sysex_data[(sysex_component_pos*2)+1+header_size])&0xff));
		}

		// map fx type
		sysex_data[0x2e]=(byte)(L6POD2ParamMap.MapFXType(sysex_data[0x2e], false, (sysex_data[3]!=0)));

		String patch_name=L6StringUtils.CreateASCIIString_StripTrailingNullsAndSpaces(sysex_data,
			55, 16);
		L6Patch patch=new L6Patch(patch_name,
			768, 0);

		// get param ids
		int[] param_ids=param_map.GetAllParamIDs();

		for (int i=0; i<param_ids.length; i++)
		{
			L6POD2ParamMap.MIDIParamDef def=((L6POD2ParamMap)param_map).GetMIDIParamDefForParam(
				patch, param_ids[i]);
			
			if (def!=null)
			{
				if (def.coder!=null)
				{
					if (def.sysex_offset!=-1)
					{
						int val=0;
						for (int sysex_pos=0; sysex_pos<def.sysex_size; sysex_pos++)
							val=((val<<8)|(sysex_data[def.sysex_offset+sysex_pos]&0xff));
						val&=def.sysex_mask;
						
						param_map.SetParam(patch, def.paramID, def.coder.Decode(val, 2, def));
					}
				}
			}
		}

		return patch;
	}

	public L6PatchBank DecodeBank(L6ParamMap param_map, byte[] sysex_data)
	{
		// Bank dumps are not decoded, so this always returns null.
		return null;
	}

	public int DecodeSysexParamChange(IL6ParamChangeHandler handler, L6Patch patch, L6ParamMap param_map, byte[] sysex_data, L6ValueUnionRef val_ref)
	{
		// Sysex parameter changes are not decoded, and -1 reports that no param was found.
		return -1;
	}

	public int GetSysexType(byte[] sysex_data)
	{
		return 0;
	}
}
