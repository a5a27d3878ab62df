/*
 * Supplies fixed integer model lists for the amp, cab, stomp, mod, delay and reverb blocks through
 * public getters, passing mode on to the base. The lists other than amp hold the same values as in
 * the Flextone 3 map.
 */
package modules.sharctone.device.hd147;

import modules.sharctone.device.L6SharcToneParamMap;

public class L6HD147ParamMap extends L6SharcToneParamMap
{
	/**
	 * The list has 32 entries, 5 before the blank line and 27 after. The trailing comma after the
	 * last value is allowed by Java and does not add an element.
	 */
	private static final int[] AMP_MODELS = 
	{ 
		 131073,					
		 131124,
		 131126,
		 131084,
		 131127,
		
		 131085,
		 131131,
		 131111,
		 131092,
		 131093,
		 131099,	
		 131104,
		 131134,
		 131108,
		 131119,
		 131136,
		 131123,						
		 131079,					
		 131080,					
		 131083,					
		 131130,
		 131133,
		 131145,		
		 131117,
		 131091,
		 131090,
		 131098,
		 131144,
		 131141,
		 131109,
		 131120,
		 131137,
	};
	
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
	 * This list is empty, so the stomp getter gives a zero-length array, not null.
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
	
	
	
	public L6HD147ParamMap(int mode)
	{
		super(mode);
	}
	
	/**
	 * The getters return the static arrays themselves, so changes made through a returned array
	 * are visible to every instance.
	 */
	public int[] GetAmpModelList() { return AMP_MODELS; }
	public int[] GetCabModelList() { return CAB_MODELS; }
	public int[] GetStompModelList() { return STOMP_MODELS; }
	public int[] GetModModelList() { return MOD_MODELS; }
	public int[] GetDelayModelList() { return DELAY_MODELS; }
	public int[] GetReverbModelList() { return REVERB_MODELS; }
}
