/*
 * Builds a SharcTone device whose model lists are loaded from a text file that the user picks in a
 * Swing open dialog during construction. Each trimmed header line, such as amp_list, starts a
 * block of entries that ends at a line reading end. Each block replaces the matching static array
 * in L6OtherSTParamMap.ModelList, and every entry's name is also recorded in the shared L6Assets
 * extra map. If the dialog is cancelled or parsing throws an Exception, the error is logged and
 * any arrays not yet replaced keep their current contents.
 */
package modules.sharctone.device.other;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6IntVector;
import cmn.l6java.device.L6Device;
import cmn.l6java.midi.L6MIDIManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JFileChooser;

import modules.sharctone.device.L6SharcToneDevice;

public class L6OtherSTDevice extends L6SharcToneDevice
{
	private static final int MINIMUM_FW_VERSION = 0;

	private L6Device.DeviceTopology m_topology =
	new L6Device.DeviceTopology(
		new L6Device.BankTopology[] {
			new L6Device.BankTopology("Tones", 36, 0, 0),
			new L6Device.BankTopology("Amp Setups", 32, 0, 0)						
		});

	/**
	 * L6OtherSTParamMap copies this reference into its field when it is created, so it has to be
	 * set before that map is constructed.
	 */
	static L6OtherSTParamMap.ModelList g_model_list = null;

	public L6OtherSTDevice(L6MIDIManager midi_manager, int mode)
	{
		super(midi_manager, mode, MINIMUM_FW_VERSION);
				
		g_model_list = new L6OtherSTParamMap.ModelList();
		
		try
		{
			// Load the device config file
			
			JFileChooser filechooser = new JFileChooser();
			filechooser.setDialogTitle("Load device config file");
		
			// The dialog blocks the constructor until the user closes it.
			int returnstatus = filechooser.showOpenDialog(null);
			if( returnstatus == JFileChooser.APPROVE_OPTION )
			{							
				File file = filechooser.getSelectedFile();
				BufferedReader br = new BufferedReader(new FileReader(file));
												
				// parse the file
				ParseConfig(br);
				 
				br.close();
			}
		}
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
		}
		
		SetTopology(m_topology);
		// The map is created after parsing. Because the ModelList arrays are static, its getters
		// return whatever the config file installed.
		SetParamMap(new L6OtherSTParamMap(mode));	
	}	

	private void ParseConfig(BufferedReader br) throws Exception
	{
		L6OtherSTParamMap pmap = (L6OtherSTParamMap)GetParamMap();
		
		String line = null;
		
		while((line = br.readLine())!=null) 
		{
			// Only spaces and tabs are stripped from each end, so a line such as "\tamp_list "
			// still matches. The header comparison also ignores case.
			line = line.replaceAll("(^[ \t]+|[ \t]+$)", "");

			// A line that matches none of the six headers is skipped. This includes blank lines
			// and entries outside a block. If a header appears twice, the later block replaces the
			// earlier one.
			if(line.compareToIgnoreCase("amp_list") == 0)
				L6OtherSTParamMap.ModelList.AMP_MODELS = ParseModelList(br);
			if(line.compareToIgnoreCase("cab_list") == 0)
				L6OtherSTParamMap.ModelList.CAB_MODELS = ParseModelList(br);
			else if(line.compareToIgnoreCase("stomp_list") == 0)
				L6OtherSTParamMap.ModelList.STOMP_MODELS = ParseModelList(br);
			else if(line.compareToIgnoreCase("mod_list") == 0)
				L6OtherSTParamMap.ModelList.MOD_MODELS = ParseModelList(br);
			else if(line.compareToIgnoreCase("delay_list") == 0)
				L6OtherSTParamMap.ModelList.DELAY_MODELS = ParseModelList(br);
			else if(line.compareToIgnoreCase("reverb_list") == 0)
				L6OtherSTParamMap.ModelList.REVERB_MODELS = ParseModelList(br);
		}
	}

	/**
	 * Converts one block, whose lines have the form model[,name], into ints in file order. If no
	 * L6Assets extra map exists yet, it creates and installs one first.
	 */
	private int[] ParseModelList(BufferedReader br) throws Exception
	{
		L6IntVector model_list = new L6IntVector(32);
		L6IntHashMap extra_map = L6Assets.GetExtraMap();
		if(extra_map == null)
		{
			extra_map = new L6IntHashMap(32, 32);
			L6Assets.SetExtraMap(extra_map);	
		}

		String[] lines = ReadLineList(br);
		
		if(lines == null)
			return null;
		
		for(int ii=0; ii<lines.length; ii++)
		{
			// For example, "0x20001,Clean" gives model 131073 and name "Clean". Fields after the
			// second are ignored, and names are not trimmed.
			String[] list = lines[ii].split(",");

			String s_model = list.length>0 ? list[0] : null;
			String s_name = list.length>1 ? list[1] : null;
			int model = -1;
			
			if(s_model != null)
			{
				// entries are either an L6Assets constant name, a hex value or a decimal value
				if(s_model.startsWith("L6CD"))
				{
					// L6Assets is resolved once and then cached. getField finds only public
					// fields, and getInt(null) requires the field to be static.
					if(assetsClass==null)
						assetsClass = loadClass("cmn.l6java.L6SP.L6Assets");
						
					Field field = assetsClass.getField(s_model);
					model = field.getInt(null);
					
				}else if(s_model.startsWith("0x"))
					model = Integer.parseInt(s_model.substring(2), 16);
				else
					model = Integer.parseInt(s_model);
	
				// A line such as "131073," splits into a single element, so the name is null and
				// is looked up instead.
				if(s_name==null || s_name.length()==0)
					s_name = L6Assets.GetAssetName(model, 196610);
					
				// Names are keyed by model, so a model listed twice keeps the last name read,
				// while model_list keeps both entries.
				extra_map.Put(model, s_name);
				model_list.Add(model);
			}
		}
		
		return model_list.GetArrayCopy();
	}

	/**
	 * Returns the trimmed lines before a line equal to end in any case. If the file ends without
	 * an end line, it returns what it has read, so the result may be empty but is never null.
	 */
	private String[] ReadLineList(BufferedReader br) throws IOException
	{
		//fetches list of strings until an "end" keyword is found
		
		String line = null;		
		Vector<String> lines = new Vector<String>();
	
		while((line = br.readLine())!=null) 
		{
			line = line.replaceAll("(^[ \t]+|[ \t]+$)", "");

			if(line.compareToIgnoreCase("end") == 0)
				break;
    	
    	lines.add(line);
		}
		
		return lines.toArray(new String[lines.size()]);	
	}

	static Class assetsClass;
	/**
	 * The ClassNotFoundException becomes the cause of a NoClassDefFoundError. That is an Error, so
	 * the constructor's catch(Exception) does not catch it.
	 */
	static Class loadClass(String classname) 
	{
      try
      {
          Class cls = Class.forName(classname);
          return cls;
      }
      catch (java.lang.ClassNotFoundException le)
      {
          NoClassDefFoundError noclassdeffounderror = new NoClassDefFoundError();
          throw (NoClassDefFoundError)noclassdeffounderror.initCause(le);
      }
  }  

}
