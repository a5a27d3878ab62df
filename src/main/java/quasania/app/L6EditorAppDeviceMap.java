/*
 * Maps numeric device IDs to device and editor classes named by string and builds instances of
 * them by reflection. TestAllDeviceClasses must run first, because it marks an entry enabled only
 * when both of its classes load, and every lookup skips entries that are not enabled.
 * CreateDeviceForID builds a device from a MIDI manager and an ID, and CreateEditorForDevice looks
 * that device's ID up again to build its editor. Exceptions during creation are logged and turn
 * into a null result.
 */
package quasania.app;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.utils.L6PreferenceManager;

import java.lang.reflect.Constructor;

import quasania.editor.L6Editor;

public class L6EditorAppDeviceMap implements L6EditorApp.DeviceMap {
	/**
	 * When set, any ID without an enabled table entry gets a generic device and editor pair, so
	 * IsDeviceSupported then returns true for every ID.
	 */
	public static boolean OPT_OTHER_ST_DEV = false;

	/**
	 * enabled starts false and only TestAllDeviceClasses sets it, while online_support is the
	 * value IsCustomToneEnabled reports.
	 */
	private class DeviceEntry {
		public int deviceID;
		public String device_classname;
		public String editor_classname;
		public boolean enabled = false;
		public boolean online_support = false;
		
		public DeviceEntry (int p_deviceID, String p_device_classname, String p_editor_classname, boolean p_online_support) {
			deviceID = p_deviceID;
			device_classname = p_device_classname;
			editor_classname = p_editor_classname;
			online_support = p_online_support;
		}
		
	
		/**
		 * A class that cannot be found makes Class.forName throw, and the catch turns that into
		 * false, so both classes must load for true.
		 */
		public boolean TestForClasses() {
			try {
				if (Class.forName(this.device_classname) == null)
					return false;
				if (Class.forName(this.editor_classname) == null)
					return false;

				return true;
			} catch (ClassNotFoundException ee) {
				return false;
			}
		}
	 }
	
	/**
	 * Every ID in the table is distinct, though several IDs share one device and editor class. The
	 * last argument sets online_support, which is false only for the last four entries.
	 */
	private DeviceEntry[] m_supported_devices = {
			// SharcTone devices
			new DeviceEntry(196610,		"modules.sharctone.device.podxt.L6PODxtDevice","modules.sharctone.editor.L6SharcToneEditor",			true),
			new DeviceEntry(196613,		"modules.sharctone.device.podxt.L6PODxtDevice","modules.sharctone.editor.L6SharcToneEditor",			true),
			new DeviceEntry(196618,		"modules.sharctone.device.podxt.L6PODxtDevice","modules.sharctone.editor.L6SharcToneEditor",			true),
			
			new DeviceEntry(196616,		"modules.vetta.device.L6VettaDevice","modules.vetta.editor.L6VettaEditor",			true),
			new DeviceEntry(196617,		"modules.vetta.device.L6VettaDevice","modules.vetta.editor.L6VettaEditor",				true),
			
			new DeviceEntry(196614,		"modules.sharctone.device.basspodxt.L6BassPODxtDevice","modules.sharctone.editor.L6SharcToneEditor",true),
			new DeviceEntry(196615,		"modules.sharctone.device.basspodxt.L6BassPODxtDevice","modules.sharctone.editor.L6SharcToneEditor",true),
			new DeviceEntry(196619,		"modules.sharctone.device.basspodxt.L6BassPODxtDevice","modules.sharctone.editor.L6SharcToneEditor",true),
						
			new DeviceEntry(196611,		"modules.sharctone.device.flex3.L6Flextone3Device","modules.sharctone.editor.L6SharcToneEditor",true),
					
			new DeviceEntry(196612,		"modules.sharctone.device.hd147.L6HD147Device","modules.sharctone.editor.L6SharcToneEditor",true),
			
			// POD
			new DeviceEntry(768,		"modules.pod2.device.L6POD2Device","modules.pod2.editor.L6POD2Editor",true),
			new DeviceEntry(1024,		"modules.pod2.device.L6POD2Device","modules.pod2.editor.L6POD2Editor",true),
			new DeviceEntry(512,		"modules.pod2.device.L6POD2Device","modules.pod2.editor.L6POD2Editor",true),
			
			// variax
			new DeviceEntry(458752,		"modules.variax.device.L6VariaxDevice","modules.variax.editor.L6VariaxEditor",false),
			new DeviceEntry(458756,		"modules.variax.device.L6VariaxDevice","modules.variax.editor.L6VariaxEditor",false),
			new DeviceEntry(458757,		"modules.variax.device.L6VariaxDevice","modules.variax.editor.L6VariaxEditor",false),
			
			new DeviceEntry(458753,		"modules.variaxacoustic.device.L6VariaxAcousticDevice","modules.variaxacoustic.editor.L6VariaxAcousticEditor",false),
			};
	
	/**
	 * Integer.TYPE is primitive int, so a device class needs a public constructor taking exactly
	 * (L6MIDIManager, int), and an editor class needs a public one taking these four types in this
	 * order.
	 */
	private Class[] DEVICE_CTOR_PARAM_CLASSES = {L6MIDIManager.class, Integer.TYPE};
	private Class[] EDITOR_CTOR_PARAM_CLASSES = {L6Editor.EditorHandler.class, IL6ErrorHandler.class, L6PreferenceManager.class, L6Device.class};	
	
	public L6Device CreateDeviceForID (L6EditorApp app, L6MIDIManager midi, int deviceID) {
		DeviceEntry entry = GetEntryForDeviceID (deviceID);
		L6Device device = null;
		
		try {
			if (entry == null)
				return null;
			
			Class device_class = Class.forName(entry.device_classname);
			if (device_class == null)
				return null;
			
			Constructor device_ctor = device_class.getConstructor(DEVICE_CTOR_PARAM_CLASSES);
			if (device_ctor == null)
				return null;
			
			// Reflection unboxes the Integer into the int parameter, and an exception thrown
			// inside the constructor arrives wrapped, so it lands in the generic catch below.
			device = (L6Device) device_ctor.newInstance(midi, new Integer(deviceID));			
		}
		catch (ClassNotFoundException exn) {
			L6Dbg.pl("Device class not found: " + entry.device_classname);
			return null;
		}
		catch (NoSuchMethodException exn) {
			L6Dbg.pl("Device class constructor method not found: " + entry.device_classname);
			return null;
		}
		catch (Exception exn) {
			L6Dbg.pl("Failed creating device class: " + entry.device_classname);
			L6Dbg.ex(exn);
			return null;
		}
		
		return device;
	}
	
	public L6Editor CreateEditorForDevice (L6EditorApp app, L6Device device) {
		L6Editor editor = null;
		
		if (device == null)
			return null;
		
		// The editor is chosen by the ID the device itself reports.
		DeviceEntry entry = GetEntryForDeviceID (device.GetDeviceID());
		
		try {
			if (entry == null)
				return null;
			
			Class editor_class = Class.forName(entry.editor_classname);
			if (editor_class == null)
				return null;
			
			Constructor editor_ctor = editor_class.getConstructor(EDITOR_CTOR_PARAM_CLASSES);
			if (editor_ctor == null)
				return null;
			
			// The app object fills both the editor-handler and error-handler slots, so it must
			// implement both types, or newInstance throws and null is returned.
			editor = (L6Editor) editor_ctor.newInstance(app, app, app.GetPrefs(), device);			
		}
		catch (ClassNotFoundException exn) {
			L6Dbg.pl("Editor class not found: " + entry.editor_classname);
			return null;
		}
		catch (NoSuchMethodException exn) {
			L6Dbg.pl("Editor class constructor method not found: " + entry.editor_classname);
			return null;
		}
		catch (Exception exn) {
			L6Dbg.pl("Failed creating editor class: " + entry.editor_classname);
			L6Dbg.ex(exn);
			return null;
		}
		
		return editor;
	}
	
	/**
	 * Counts the enabled entries to size the array, then fills it in table order. The result is
	 * empty before TestAllDeviceClasses runs or when no module loads, and fallback IDs never
	 * appear in it.
	 */
	public int[] 	GetSupportedDeviceIDs (L6EditorApp app) {
		int num = 0, j = 0;
		for (int i = 0; i < m_supported_devices.length; i++)
			if (m_supported_devices[i].enabled)
				++num;
		
		int[] res = new int[num];
		for (int i = 0; i < m_supported_devices.length; i++)
			if (m_supported_devices[i].enabled)
				res[j++] = m_supported_devices[i].deviceID;
		
		return res;
	}

	public boolean 	IsDeviceSupported (int deviceId) {
		return (null != (GetEntryForDeviceID(deviceId)));
	}
	
	/**
	 * An unknown ID reports false, and a fallback entry reports true.
	 */
	public boolean IsCustomToneEnabled (int deviceId) {
		DeviceEntry entry = GetEntryForDeviceID (deviceId);
		if (entry == null)
			return false;
		
		return entry.online_support;
	}
	
	/**
	 * The first enabled entry with a matching ID wins, and a disabled entry is skipped even when
	 * its ID matches. With OPT_OTHER_ST_DEV set, the miss falls through to a new fallback entry
	 * built on each call.
	 */
	private DeviceEntry GetEntryForDeviceID (int deviceID) {
		for (int i = 0; i < m_supported_devices.length; i++) {
			if (!m_supported_devices[i].enabled)
				continue;
			if (m_supported_devices[i].deviceID == deviceID)
				return m_supported_devices[i];
		}
		
		if (OPT_OTHER_ST_DEV) {
			return new DeviceEntry (deviceID, "modules.sharctone.device.other.L6OtherSTDevice", "modules.sharctone.editor.L6SharcToneEditor", true); 
		}
		
		return null;
	}
	
	public void TestAllDeviceClasses() {
		L6Dbg.pl("Testing for supported devices:");

		for (int i = 0; i < m_supported_devices.length; i++) {
			// Each entry is re-tested, so an entry can become disabled again.
			m_supported_devices[i].enabled = m_supported_devices[i].TestForClasses();
			if (m_supported_devices[i].enabled)
				L6Dbg.pl("   " + L6ProductConstants.GetNameForID(m_supported_devices[i].deviceID));
		}

		System.gc();
	}
}
