/*
 * Serves the configurable device's model lists from ModelList, whose static arrays start with the
 * same values as the HD147 map. L6OtherSTDevice's config parsing may replace these arrays. Every
 * getter reads through model_list, but because the fields are static, Java resolves them by class,
 * and even a null model_list returns the current arrays.
 */
package modules.sharctone.device.other;

import modules.sharctone.device.L6SharcToneParamMap;

public class L6OtherSTParamMap extends L6SharcToneParamMap
{
	/**
	 * This is taken from L6OtherSTDevice.g_model_list when the map is constructed.
	 */
	ModelList model_list = L6OtherSTDevice.g_model_list;

	/**
	 * ModelList has only static fields, so every param map shares one set of lists. They are
	 * package-private so that the device class in this package can assign them.
	 */
	static class ModelList
	{
		static int[] AMP_MODELS = 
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
	
		static int[] CAB_MODELS =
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
		 * This default is empty, giving a zero-length stomp list until a stomp_list block is
		 * loaded.
		 */
		static int[] STOMP_MODELS =
		{ 

		};
	
		static int[] MOD_MODELS =
		{ 
			33751050,
			33751044,
			33751047,
			33751048,
			33751049,
			33751052
			
		};
	
		static int[] DELAY_MODELS =
		{ 
			33685508,
			33685509,
			33685507,
			33685511,
			33685513,
			33685510       		
		};
	
		static int[] REVERB_MODELS =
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
	}
	
	public L6OtherSTParamMap(int mode)
	{
		super(mode);
	}
	
	/**
	 * Each call reads the static field again, so a list reassigned by a later config load shows up
	 * in maps that already exist.
	 */
	public int[] GetAmpModelList() { return model_list.AMP_MODELS; }
	public int[] GetCabModelList() { return model_list.CAB_MODELS; }
	public int[] GetStompModelList() { return model_list.STOMP_MODELS; }
	public int[] GetModModelList() { return model_list.MOD_MODELS; }
	public int[] GetDelayModelList() { return model_list.DELAY_MODELS; }
	public int[] GetReverbModelList() { return model_list.REVERB_MODELS; }
}
