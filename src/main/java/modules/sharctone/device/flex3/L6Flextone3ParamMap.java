/*
 * Supplies six fixed lists of integer model identifiers, one for each block kind: amp, cab, stomp,
 * mod, delay and reverb. Each list has its own public getter, and the mode is only passed on to
 * the L6SharcToneParamMap constructor.
 */
package modules.sharctone.device.flex3;

import modules.sharctone.device.L6SharcToneParamMap;

public class L6Flextone3ParamMap extends L6SharcToneParamMap
{
	/**
	 * The list has 32 entries, in groups of 17 and 15 separated by a blank line; callers get them
	 * in exactly this written order.
	 */
	private static final int[] AMP_MODELS = 
	{ 
		 131073,					
		 131126,
		 131079,				
		 131084,
		 131111,	
		 131092,
		 131090,
		 131093,
		 131106,
		 131117,
		 131098,
		 131099,
		 131104,
		 131108,
		 131113,
		 131095,
		 131123,
		
		 131074,
		 131082,
		 131128,
		 131097,
		 131089,
		 131138,
		 131088,
		 131134,
		 131116,
		 131100,
		 131141,
		 131144,
		 131109,
		 131120,
		 131114
		
	};
	
	/**
	 * There are 16 cab entries; the same values appear in the HD147 and Other maps.
	 */
	private static final int[] CAB_MODELS =
	{
		16908288,
		16908289,
		16908291,
		16908294,
		16908295,
	  16908317,
		16908299,
		16908300,
		16908301,
		16908302,
		16908304,
		16908306,
		16908307,
		16908308,
		16908309,
		16908310
	};
	
	/**
	 * This list is empty, so GetStompModelList returns a zero-length array, not null.
	 */
	private static final int[] STOMP_MODELS =
	{ 

	};
	
	private static final int[] MOD_MODELS =
	{ 
		33751050,
		33751044,
		33751047,
		33751048,
		33751049,
		33751052
		
	};
	
	private static final int[] DELAY_MODELS =
	{ 
		33685508,
		33685509,
		33685507,
		33685511,
		33685513,
		33685510       		
	};
	
	private static final int[] REVERB_MODELS =
	{
		33816578,
		33816579,
		33816580,
		33816581,
		33816582,	
		33816583,
		33816584,
		33816585,
		33816586,
		33816587,	
		33816588,
		33816589,
		33816590,
		33816591,
		33816592
	};
	
	
	
	public L6Flextone3ParamMap(int mode)
	{
		super(mode);
	}
	
	/**
	 * Each getter returns the static array itself, so writing into the result changes the list for
	 * every instance.
	 */
	public int[] GetAmpModelList() { return AMP_MODELS; }
	public int[] GetCabModelList() { return CAB_MODELS; }
	
	//not supported
	public int[] GetStompModelList() { return STOMP_MODELS; }
	public int[] GetModModelList() { return MOD_MODELS; }
	public int[] GetDelayModelList() { return DELAY_MODELS; }
	public int[] GetReverbModelList() { return REVERB_MODELS; }
}
