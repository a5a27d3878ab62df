package cmn.l6java.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu bar with helpers to build menus and to enable items by action command.
 */
public class L6MenuBar extends JMenuBar
{
	public L6MenuBar()
	{
		super();
	}

	/** Creates a menu and adds it to the bar. */
	public Menu AddMenu(String title, int mnemonic)
	{
		Menu m = new Menu(title, mnemonic);
		add(m);
		return m;
	}

	/**
	 * Adds a "Window" menu for window: a Minimize item, the program's open windows (choosing
	 * one brings it to the front), then the items given through AppWindowsMenu.AddOther.
	 */
	public AppWindowsMenu AddWindowsMenu(int mnemonic, Window window, boolean is_editor)
	{
		AppWindowsMenu m = new AppWindowsMenu(mnemonic, window);
		add(m);
		return m;
	}

	/**
	 * Enables or disables every menu item whose action command equals cmd.
	 */
	public void SetItemEnabled(String cmd, boolean enabled)
	{
		// The recursive helper calls cmd.equals, so a null command has to be rejected here.
		if (cmd == null)
			return;
		for (int i = 0; i < getMenuCount(); i++)
			SetItemEnabled(getMenu(i), cmd, enabled);
	}

	private static void SetItemEnabled(MenuElement e, String cmd, boolean enabled)
	{
		if (e == null)
			return;

		Component c = e.getComponent();
		// JMenu is itself a JMenuItem, so it is excluded from the match; submenus are walked and
		// never toggled themselves.
		if (c instanceof JMenuItem && !(c instanceof JMenu) && cmd.equals(((JMenuItem)c).getActionCommand()))
			c.setEnabled(enabled);

		if (c instanceof JMenu)
		{
			JMenu menu = (JMenu)c;
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				// JMenu.getItem returns null for separators and for components that are not
				// JMenuItems.
				if (item != null)
					SetItemEnabled(item, cmd, enabled);
			}
		}
	}

	//----------------------------------------------------------------------
	// A menu of the bar
	//----------------------------------------------------------------------
	public class Menu extends JMenu
	{
		public Menu(String title, int mnemonic)
		{
			super(title);
			// A mnemonic of -1 means none.
			if (mnemonic != -1)
				setMnemonic(mnemonic);
		}

		/**
		 * @param accel_key key for the menu shortcut (with the platform shortcut modifier), -1 for none
		 */
		public JMenuItem AddItem(String text, int mnemonic, int accel_key, ActionListener l, String cmd)
		{
			return AddItem(text, mnemonic, accel_key, 0, l, cmd);
		}

		/**
		 * @param extra_modifiers modifiers added to the shortcut modifier (e.g. InputEvent.SHIFT_DOWN_MASK)
		 */
		public JMenuItem AddItem(String text, int mnemonic, int accel_key, int extra_modifiers, ActionListener l, String cmd)
		{
			JMenuItem mi = new JMenuItem(text);
			// The same String instance: listeners compare commands with ==.
			mi.setActionCommand(cmd);
			if (l != null)
				mi.addActionListener(l);
			if (mnemonic != -1)
				mi.setMnemonic(mnemonic);
			if (accel_key != -1)
				mi.setAccelerator(KeyStroke.getKeyStroke(accel_key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | extra_modifiers));
			add(mi);
			return mi;
		}

		public void AddSeparator()
		{
			addSeparator();
		}
	}

	//----------------------------------------------------------------------
	// The "Window" menu
	//----------------------------------------------------------------------
	public class AppWindowsMenu extends Menu
	{
		private boolean m_has_others = false;
		/**
		 * This list holds only the components added by the last update. The next update then
		 * removes exactly those and leaves Minimize and the AddOther items in place.
		 */
		private final java.util.Vector m_window_items = new java.util.Vector();

		public AppWindowsMenu(int mnemonic, final Window window)
		{
			super("Window", mnemonic);

			// the open windows are listed anew each time the menu opens
			addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e)
				{
					UpdateWindowItems(window);
				}
				public void menuDeselected(MenuEvent e) {}
				public void menuCanceled(MenuEvent e) {}
			});

			if (window instanceof Frame)
			{
				JMenuItem minimize = new JMenuItem("Minimize");
				minimize.setMnemonic(KeyEvent.VK_M);
				minimize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				minimize.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						L6Frame.SetMinimized((Frame)window, true);
					}
				});
				add(minimize);
			}
		}

		private void UpdateWindowItems(Window window)
		{
			for (int i = 0; i < m_window_items.size(); i++)
				remove((Component)m_window_items.get(i));
			m_window_items.clear();

			// Window entries start below Minimize when it exists, otherwise at the top. Positions
			// count from the top, so AddOther items stay below the entries.
			int pos = (window instanceof Frame) ? 1 : 0;
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++)
			{
				final Frame f = frames[i];
				// Hidden frames and frames with an empty or null title are not listed.
				if (!f.isVisible() || (f.getTitle() == null) || (f.getTitle().length() == 0))
					continue;
				// A separator is added only before the first listed window, and only when Minimize
				// sits above it.
				if (pos == 1 && m_window_items.isEmpty())
					m_window_items.add(getPopupMenu().add(new JPopupMenu.Separator(), pos++));
				// The check mark marks the window that owns this menu.
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(f.getTitle(), f == window);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						L6Frame.SetMinimized(f, false);
						f.toFront();
					}
				});
				// insert returns the inserted component; it is kept so the next update can remove
				// it.
				m_window_items.add(insert(item, pos++));
			}
		}

		/** Adds an item below the window's own items. */
		public void AddOther(JMenuItem item)
		{
			// The separator goes before the first other item, and only if something is already
			// above it.
			if (!m_has_others && getItemCount() > 0)
				addSeparator();
			m_has_others = true;
			add(item);
		}
	}
}
