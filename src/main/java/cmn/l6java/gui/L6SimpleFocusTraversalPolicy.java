/*
 * Keeps an ordered list of components, each at most once, and answers the focus traversal queries
 * from it, skipping any component that is not showing, enabled and focusable. Next and previous
 * step around the list from the current component, wrapping past the ends only while wrapping is
 * on. First and last search inward from the ends and never wrap. The default component is the
 * first one or none. The root container passed to every query is ignored.
 */
package cmn.l6java.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * A focus traversal policy that follows an explicit list of components, skipping
 * those that cannot take the focus.
 */
public class L6SimpleFocusTraversalPolicy extends FocusTraversalPolicy
{
	private Vector<Component> m_components = new Vector<Component>();
	private boolean m_wraps = true;
	private boolean m_focus_default = true;

	public L6SimpleFocusTraversalPolicy()
	{
	}

	public void AddComponent(Component c)
	{
		// Null and duplicates are ignored, so each component has a single position in the order.
		if (c != null && !m_components.contains(c))
			m_components.add(c);
	}

	public void RemoveComponent(Component c)
	{
		m_components.remove(c);
	}

	/** true: after the last component comes the first (and the other way round). */
	public void SetWraps(boolean wraps)
	{
		m_wraps = wraps;
	}

	/** true: the first focusable component is the default one; false: there is none. */
	public void SetFocusDefault(boolean focus_default)
	{
		m_focus_default = focus_default;
	}

	//----------------------------------------------------------------------
	// FocusTraversalPolicy
	//----------------------------------------------------------------------

	public Component getComponentAfter(Container root, Component c)
	{
		return Step(c, 1);
	}

	public Component getComponentBefore(Container root, Component c)
	{
		return Step(c, -1);
	}

	public Component getFirstComponent(Container root)
	{
		return Find(0, 1);
	}

	public Component getLastComponent(Container root)
	{
		return Find(m_components.size() - 1, -1);
	}

	public Component getDefaultComponent(Container root)
	{
		return m_focus_default ? getFirstComponent(root) : null;
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	private Component Step(Component c, int dir)
	{
		int n = m_components.size();
		if (n == 0)
			return null;

		// A component that is not in the list, such as one outside this order, gets the first
		// focusable entry going forward or the last going back.
		int idx = m_components.indexOf(c);
		if (idx < 0)
			return (dir > 0) ? Find(0, 1) : Find(n - 1, -1);

		// At most n steps, so the loop ends even when nothing can focus; the last step lands on c
		// itself, which it returns when c is the only focusable entry.
		for (int i = 1; i <= n; i++)
		{
			int j = idx + dir * i;
			if (j < 0 || j >= n)
			{
				// Without wrapping, an end yields null even if a focusable component lies past it
				// on the other side.
				if (!m_wraps)
					return null;
				// Since j is never below -n, adding n keeps it non-negative: with n = 3, idx = 0
				// and dir = -1, j = -1 becomes 2.
				j = (j + n) % n;
			}
			Component cand = m_components.get(j);
			if (CanFocus(cand))
				return cand;
		}
		return null;
	}

	private Component Find(int start, int dir)
	{
		// On an empty list getLastComponent passes -1, so the loop does not run and null is
		// returned.
		for (int i = start; i >= 0 && i < m_components.size(); i += dir)
		{
			Component c = m_components.get(i);
			if (CanFocus(c))
				return c;
		}
		return null;
	}

	private static boolean CanFocus(Component c)
	{
		return c.isShowing() && c.isEnabled() && c.isFocusable();
	}
}
