package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.patch.L6AssociationFormat;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A combo box control whose popup is a tree of sub-menus. The structure is built by
 * a Handler each time the popup is about to show; choosing a leaf sets the control's
 * value from the leaf's value pair.
 */
public class L6StructuredComboBox extends L6ComboBox
{
	/** Builds the menu structure of a structured combo box. */
	public interface Handler
	{
		public void OnUpdateComboBoxStructure(L6StructuredComboBox comboBox);
	}

	private Handler m_handler;
	/**
	 * The root has no name; its entries go straight into the popup.
	 */
	private MenuBranch m_root = new MenuBranch(null, null);

	public L6StructuredComboBox(Handler h, L6Image closed, L6Image pressed, L6Image open)
	{
		super(closed, pressed, open);
		m_handler = h;
	}

	/** The top level of the menu structure. */
	public MenuBranch GetRootMenu()
	{
		return m_root;
	}

	/**
	 * Rebuilds the structure through the handler and shows it as a popup menu at
	 * (x, y) relative to origin.
	 */
	public void ShowPopup(Component origin, int x, int y)
	{
		// The handler runs before every showing. Nothing is cleared here and the Add methods
		// append, so a handler that rebuilds must call RemoveAll first.
		if (m_handler != null)
			m_handler.OnUpdateComboBoxStructure(this);

		JPopupMenu popup = new JPopupMenu();
		m_root.Fill(popup);
		// With nothing to show, no popup opens.
		if (popup.getComponentCount() == 0)
			return;

		// A null origin places the popup relative to this control.
		popup.show((origin != null) ? origin : this, x, y);
	}

	/** Sets the control value from a chosen leaf. */
	private void OnLeafChosen(Leaf leaf)
	{
		// A leaf whose value is not an ObjectValuePair does nothing when chosen.
		if (leaf.m_value instanceof L6AssociationFormat.ObjectValuePair)
		{
			L6AssociationFormat.ObjectValuePair op = (L6AssociationFormat.ObjectValuePair)leaf.m_value;
			GetCore().SetValueBits(op.value.GetBits(), true);
		}
	}

	//----------------------------------------------------------------------
	// Menu structure
	//----------------------------------------------------------------------

	/** A menu level: sub-branches and leaves in the order added. */
	public class MenuBranch
	{
		private String m_name;
		private Object m_data;
		/** MenuBranch and Leaf entries. */
		private Vector<Object> m_entries = new Vector<Object>();

		MenuBranch(String name, Object data)
		{
			m_name = name;
			m_data = data;
		}

		public void RemoveAll()
		{
			m_entries.clear();
		}

		/** Adds a sub-menu and returns it. */
		public MenuBranch AddBranch(String name, Object data)
		{
			MenuBranch b = new MenuBranch(name, data);
			m_entries.add(b);
			return b;
		}

		/** Adds an item; value is the L6AssociationFormat.ObjectValuePair it selects. */
		public void AddLeaf(String name, Object data, Object value)
		{
			m_entries.add(new Leaf(name, data, value));
		}

		/** Adds this level's entries to menu (a JPopupMenu or JMenu); empty branches are left out. */
		private void Fill(javax.swing.JComponent menu)
		{
			for (Object o : m_entries)
			{
				if (o instanceof MenuBranch)
				{
					MenuBranch b = (MenuBranch)o;
					JMenu sub = new JMenu(b.m_name);
					b.Fill(sub);
					// Empty branches are left out. This applies recursively, so a branch whose
					// sub-branches are all empty is dropped too.
					if (sub.getItemCount() > 0)
						menu.add(sub);
				}
				else
				{
					// Final so that each menu item's listener keeps its own leaf.
					final Leaf leaf = (Leaf)o;
					JMenuItem mi = new JMenuItem(leaf.m_name);
					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e)
						{
							OnLeafChosen(leaf);
						}
					});
					menu.add(mi);
				}
			}
		}
	}

	private static class Leaf
	{
		private String m_name;
		private Object m_data;
		private Object m_value;

		Leaf(String name, Object data, Object value)
		{
			m_name = name;
			m_data = data;
			m_value = value;
		}
	}
}
