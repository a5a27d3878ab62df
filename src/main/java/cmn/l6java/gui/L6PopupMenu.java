package cmn.l6java.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A context menu that opens on the popup trigger over its invoker.
 */
public class L6PopupMenu extends JPopupMenu
{
	public L6PopupMenu(final Component invoker)
	{
		super();

		if (invoker != null)
		{
			invoker.addMouseListener(new MouseAdapter() {
				// The popup trigger comes with the press on some platforms and with the release on
				// others, so both are checked.
				public void mousePressed(MouseEvent e) { Check(e); }
				public void mouseReleased(MouseEvent e) { Check(e); }

				private void Check(MouseEvent e)
				{
					// A disabled invoker gets no menu.
					if (e.isPopupTrigger() && invoker.isEnabled())
						show(invoker, e.getX(), e.getY());
				}
			});
		}
	}

	public JMenuItem AddMenuItem(String text, ActionListener l, String cmd)
	{
		JMenuItem mi = new JMenuItem(text);
		// The same String instance: listeners compare commands with ==.
		mi.setActionCommand(cmd);
		if (l != null)
			mi.addActionListener(l);
		add(mi);
		return mi;
	}

	public void AddSeperator()
	{
		addSeparator();
	}

	/** Enables or disables the items with the action command cmd. */
	public void SetCommandEnabled(String cmd, boolean enabled)
	{
		for (Component c : getComponents())
		{
			// Matches by equals, not by identity. A null cmd matches no item.
			if (c instanceof JMenuItem && cmd != null && cmd.equals(((JMenuItem)c).getActionCommand()))
				c.setEnabled(enabled);
		}
	}
}
