package modules.sharctone.device;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

public class L6SharcTonePercentFormat extends L6ParamFormat
{
	int m_round_mode = -1;

	@Override
	public boolean FromString(String str, L6ValueUnionRef valref, L6ParamDefinition def)
	{
		try
		{
			double val = Double.parseDouble(str);

			// Input is a percentage, so 50 becomes 0.5 before it is mapped into the parameter's
			// range.
			if(def.GetRange().IsFloat())
				valref.SetFloat(def.GetRange().DeNormalize((float)(val / 100.0), true));
			else
				valref.SetInt((int)NRound(def.GetRange().DeNormalize((float)(val / 100.0), true), m_round_mode));
			
			return true;
			
		}
		catch(NumberFormatException e){}

		return false;
	}
	
	@Override
	public String ToString(L6ValueUnionRef valref, L6ParamDefinition def, int bit_flags)
	{
		String val = Integer.toString(GetPercentage(def.GetRange().Normalize(valref.GetAsFloat(), true)));
		
		if(!IsStripFlag(bit_flags))
			val += "%"; // trailing % unless the strip flag is set
		
		return val;
	}
	
	@Override
	public void Quantize(L6ValueUnionRef valref, L6ParamDefinition def){}
	
	private int GetPercentage(float f)
	{
		// convert normalized value to a percentage via the raw 0-127 value

		// Convert float to byte value
		int param_val = (int)((f * 127.0f) + 0.5f);
        
		// Convert byte to percent

			int percent = (int)(((float)param_val * 100.0f / 127.0f) + 0.5f);
        
		// 40 would round to 31, so handle this manually
		if (param_val == 40) percent = 32;
        
		if(percent < 0)
			percent = 0;
		else if (percent > 100)
			percent = 100;
        
		return percent;
	}
}
