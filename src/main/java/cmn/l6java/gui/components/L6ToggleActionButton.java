package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * An image button that toggles its selected state on each click, before its
 * listeners get the action event.
 */
public class L6ToggleActionButton extends L6ActionButton
{
	private boolean m_inverted = false;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * frames[start] is the off image, frames[start+1] the on image.
	 */
	public L6ToggleActionButton(L6Image[] frames, int start, ActionListener l, String cmd)
	{
		super(frames, start, l, cmd);
		MakeToggle(cmd);
	}

	public L6ToggleActionButton(L6Image off, L6Image on, ActionListener l, String cmd)
	{
		// The on image is also used while pressed and on rollover.
		super(off, on, l, cmd);
		MakeToggle(cmd);
	}

	/**
	 * Four states: up, pressed, down (selected), down pressed.
	 */
	public L6ToggleActionButton(L6Image up, L6Image pressed, L6Image down, L6Image down_pressed, ActionListener l, String cmd)
	{
		super(up, pressed, down, down_pressed, l, cmd);
		MakeToggle(cmd);
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	/**
	 * Swaps which image shows for the selected and the unselected state.
	 */
	public void SetInverted(boolean inverted)
	{
		// Setting the same value again does nothing, so the images are never swapped twice for one
		// state.
		if (inverted == m_inverted)
			return;
		m_inverted = inverted;

		// Only the normal and selected icons swap; the pressed and selected-pressed icons stay as
		// they are.
		Icon normal = getIcon();
		Icon selected = getSelectedIcon();
		setIcon(selected);
		setSelectedIcon(normal);
		repaint();
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	private void MakeToggle(String cmd)
	{
		// A toggle model flips the selected state on each click. The icons are kept, as they live
		// on the button rather than the model.
		setModel(new JToggleButton.ToggleButtonModel());
		// The command lives in the model, so it is set again on the new one.
		setActionCommand(cmd);
	}
}
