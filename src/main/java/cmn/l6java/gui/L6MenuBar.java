package cmn.l6java.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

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
	 * Adds a "Window" menu for window: a Minimize item, followed by the items given
	 * through AppWindowsMenu.AddOther.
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
		if (c instanceof JMenuItem && !(c instanceof JMenu) && cmd.equals(((JMenuItem)c).getActionCommand()))
			c.setEnabled(enabled);

		if (c instanceof JMenu)
		{
			JMenu menu = (JMenu)c;
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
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

		public AppWindowsMenu(int mnemonic, final Window window)
		{
			super("Window", mnemonic);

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

		/** Adds an item below the window's own items. */
		public void AddOther(JMenuItem item)
		{
			if (!m_has_others && getItemCount() > 0)
				addSeparator();
			m_has_others = true;
			add(item);
		}
	}
}
