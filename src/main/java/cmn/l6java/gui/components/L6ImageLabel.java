package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A component that shows one image at its natural size.
 */
public class L6ImageLabel extends JComponent
{
	private L6Image m_image = null;

	public L6ImageLabel()
	{
		setOpaque(false);
	}

	public L6ImageLabel(L6Image img)
	{
		this();
		SetImage(img);
	}

	/**
	 * Shows img (null shows nothing) and sizes the label to it.
	 */
	public void SetImage(L6Image img)
	{
		m_image = img;
		// A null image gives a 0x0 size.
		Dimension d = (img == null) ? new Dimension(0, 0) : new Dimension(img.getIconWidth(), img.getIconHeight());
		setPreferredSize(d);
		// setSize as well, so the label is sized even without a layout manager.
		setSize(d);
		repaint();
	}

	public L6Image GetImage()
	{
		return m_image;
	}

	protected void paintComponent(Graphics g)
	{
		// Drawn unscaled at the top-left corner.
		if (m_image != null)
			m_image.paintIcon(this, g, 0, 0);
	}
}
