package cmn.l6java.gui;

import java.awt.Component;
import java.util.Vector;

/**
 * A set of components shown, hidden, enabled or disabled together.
 */
public class L6ComponentGroup
{
	private Vector<Component> m_components = new Vector<Component>();

	public L6ComponentGroup()
	{
	}

	/** Adds c to the group and returns it. */
	public <T extends Component> T AddComponent(T c)
	{
		// Null and duplicate components are ignored, so each member is toggled once. c is still
		// returned for chaining.
		if (c != null && !m_components.contains(c))
			m_components.add(c);
		return c;
	}

	public void SetVisible(boolean visible)
	{
		for (Component c : m_components)
			c.setVisible(visible);
	}

	public void SetEnabled(boolean enabled)
	{
		for (Component c : m_components)
			c.setEnabled(enabled);
	}
}
