package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A push button that carries its action command String instance unchanged to its
 * listener. Text buttons look like normal buttons; image buttons are borderless and
 * sized to their image.
 */
public class L6ActionButton extends JButton
{
	/** Icon for the pressed state while selected (4-state buttons), or null. */
	private Icon m_selected_pressed_icon = null;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	public L6ActionButton(String text, ActionListener l, String cmd)
	{
		super(text);
		Setup(l, cmd);
	}

	/**
	 * Image button: up, down (the down image is also shown when selected).
	 */
	public L6ActionButton(L6Image up, L6Image down, ActionListener l, String cmd)
	{
		super();
		// The down image also serves as the selected and the selected-pressed image.
		SetImages(up, down, down, down);
		// The down image also shows while the mouse is over the button.
		setRolloverEnabled(down != null);
		if (down != null) setRolloverIcon(down);
		Setup(l, cmd);
	}

	/**
	 * Four-state image button: up, pressed, selected and selected-pressed.
	 */
	public L6ActionButton(L6Image up, L6Image pressed, L6Image selected, L6Image selected_pressed, ActionListener l, String cmd)
	{
		super();
		SetImages(up, pressed, selected, selected_pressed);
		Setup(l, cmd);
	}

	/**
	 * Image button from a frame strip: frames[start] is up, frames[start+1] (if any) is down.
	 */
	public L6ActionButton(L6Image[] frames, int start, ActionListener l, String cmd)
	{
		super();
		// A start past the end gives no up image. Without a frame at start+1, down falls back to
		// up; for example, with one frame and start 0, both are frames[0].
		L6Image up = (frames != null && start < frames.length) ? frames[start] : null;
		L6Image down = (frames != null && start + 1 < frames.length) ? frames[start + 1] : up;
		SetImages(up, down, down, down);
		Setup(l, cmd);
	}

	/**
	 * Single image button.
	 */
	public L6ActionButton(L6Image img, int start, ActionListener l, String cmd)
	{
		super();
		SetImages(img, img, img, img);
		Setup(l, cmd);
	}

	//----------------------------------------------------------------------
	// JButton overrides
	//----------------------------------------------------------------------

	public Icon getPressedIcon()
	{
		// Swing has no selected-pressed icon of its own, so the pressed icon is swapped while the
		// button is selected.
		if (m_selected_pressed_icon != null && isSelected())
			return m_selected_pressed_icon;
		return super.getPressedIcon();
	}

	//----------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------

	private void Setup(ActionListener l, String cmd)
	{
		// The same String instance: listeners compare commands with ==.
		setActionCommand(cmd);
		if (l != null)
			addActionListener(l);
	}

	/**
	 * Sets the state images and makes this a borderless, image-sized button.
	 */
	protected void SetImages(L6Image up, L6Image pressed, L6Image selected, L6Image selected_pressed)
	{
		setIcon(up);
		setPressedIcon(pressed);
		setSelectedIcon(selected);
		m_selected_pressed_icon = selected_pressed;

		// No border, fill or focus ring, so only the image is drawn.
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);

		// Without an up image, the button keeps its default size.
		if (up != null)
		{
			Dimension d = new Dimension(up.getIconWidth(), up.getIconHeight());
			setPreferredSize(d);
			// setSize as well, so the button has its size even where no layout manager sets it.
			setSize(d);
		}
	}
}
