package cmn.l6java.midi;

import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6ProductConstants;

/**
 * Identity of a unit: product id, display name and firmware version.
 */
public class L6MIDIDeviceInfo
{
	/**
	 * Both constructors overwrite these defaults.
	 */
	private int m_id = -1;
	private String m_name = null;
	private L6Version m_version = new L6Version();

	public L6MIDIDeviceInfo(int id, String name, int version)
	{
		m_id = id;
		m_name = name;
		// The int is copied into the owned version object; GetVersion exposes that object.
		m_version.Set(version);
	}

	/**
	 * The name is the product name for the id.
	 */
	public L6MIDIDeviceInfo(int id, int version)
	{
		// If the lookup yields null, toString shows the id in hex instead.
		this(id, L6ProductConstants.GetNameForID(id), version);
	}

	public int GetID()
	{
		return m_id;
	}

	public void SetID(int id)
	{
		m_id = id;
	}

	public String GetName()
	{
		return m_name;
	}

	public void SetName(String name)
	{
		m_name = name;
	}

	/**
	 * The live version object; changing it changes this info.
	 */
	public L6Version GetVersion()
	{
		return m_version;
	}

	public String toString()
	{
		// Shown directly in combo boxes
		return (m_name != null) ? m_name : ("Unknown device (0x" + Integer.toHexString(m_id).toUpperCase() + ")");
	}
}
