package cmn.l6java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * Shows one of several panels at a time, each selected by its own button.
 */
public class L6PanelManager
{
	public interface PanelManagerHandler
	{
		public void PanelShown(L6PanelManager pm, int panel_index);
	}

	private PanelManagerHandler m_handler;
	private Vector<Component> m_panels = new Vector<Component>();
	private Vector<AbstractButton> m_buttons = new Vector<AbstractButton>();
	private int m_selected = -1;

	public L6PanelManager(PanelManagerHandler handler)
	{
		m_handler = handler;
	}

	/**
	 * Adds a panel and its selector button; a click on the button shows the panel.
	 * The first panel added is shown, the others are hidden.
	 */
	public void AddPanel(Component panel, AbstractButton button)
	{
		// The listener keeps this position, so each button always shows the panel it was added
		// with, whatever is added later.
		final int index = m_panels.size();
		m_panels.add(panel);
		m_buttons.add(button);

		if (button != null)
		{
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					ShowPanel(index);
				}
			});
		}

		// Only the first panel starts visible; with no panels at all, the selected index stays -1.
		if (index == 0)
		{
			m_selected = 0;
			panel.setVisible(true);
			if (button != null)
				button.setSelected(true);
		}
		else
		{
			panel.setVisible(false);
			if (button != null)
				button.setSelected(false);
		}
	}

	/** Shows only panel index, selects its button and tells the handler. */
	public void ShowPanel(int index)
	{
		// An out-of-range index changes nothing and does not call the handler.
		if (index < 0 || index >= m_panels.size())
			return;

		for (int i = 0; i < m_panels.size(); i++)
		{
			if (i != index)
				m_panels.get(i).setVisible(false);
			AbstractButton b = m_buttons.get(i);
			if (b != null)
				b.setSelected(i == index);
		}
		m_panels.get(index).setVisible(true);
		m_selected = index;

		Component p = m_panels.get(index);
		if (p.getParent() != null)
		{
			// The parent is validated and repainted so the layout picks up the visibility changes.
			p.getParent().validate();
			p.getParent().repaint();
		}

		// Called after the panel is visible and the index is stored. It is also called when the
		// panel already shown is shown again.
		if (m_handler != null)
			m_handler.PanelShown(this, index);
	}

	public int GetSelectedPanelIndex()
	{
		return m_selected;
	}

	public int GetNumPanels()
	{
		return m_panels.size();
	}
}
