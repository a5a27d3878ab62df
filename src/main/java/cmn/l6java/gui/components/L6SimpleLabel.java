/*
 * Draws one line of text itself instead of using a label's layout. The text may be replaced from
 * any thread, and each paint reads it once. Alignment and the anti-aliasing flag change only where
 * the text is drawn. Without an explicit preferred size, the size is the current text's width and
 * one line of the font. The public Paint method lets a caller draw the same text in a colour other
 * than the foreground.
 */
package cmn.l6java.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A lightweight one-line text label, optionally anti-aliased, with the text centred
 * vertically and aligned left, centre or right.
 */
public class L6SimpleLabel extends JComponent
{
	/**
	 * Never null, because both setters turn null into an empty string.
	 */
	private volatile String m_text = "";
	private boolean m_antialiased = false;
	/** -1 = left, 0 = centre, 1 = right. */
	private int m_align = -1;

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	public L6SimpleLabel(boolean antialiased)
	{
		m_antialiased = antialiased;
		setOpaque(false);
	}

	public L6SimpleLabel(String text, Font font, boolean antialiased)
	{
		this(antialiased);
		if (font != null)
			setFont(font);
		m_text = (text == null) ? "" : text;
	}

	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	/** May be called from any thread. */
	public void SetText(String text)
	{
		m_text = (text == null) ? "" : text;
		repaint();
	}

	public String GetText()
	{
		return m_text;
	}

	/**
	 * -1 = left, 0 = centre (SwingConstants.CENTER), 1 = right.
	 */
	public void SetTextAlign(int align)
	{
		m_align = align;
		repaint();
	}

	public void SetAntiAliased(boolean antialiased)
	{
		m_antialiased = antialiased;
		repaint();
	}

	public void SetOpaque(boolean opaque)
	{
		setOpaque(opaque);
		repaint();
	}

	/**
	 * Draws the text in the given colour, vertically centred.
	 */
	public void Paint(Graphics g, Color text_color)
	{
		// Read once, so a SetText on another thread cannot change the text between measuring and
		// drawing.
		String text = m_text;
		Font font = getFont();
		if (text == null || text.length() == 0 || font == null)
			return;

		Graphics2D g2 = (Graphics2D)g;
		// The previous hint is put back after drawing, but only when there was one to restore.
		Object old_aa = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			m_antialiased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		g2.setFont(font);
		g2.setColor(text_color);

		FontMetrics fm = g2.getFontMetrics();
		int tw = fm.stringWidth(text);
		int x;
		// Any negative value aligns left and any positive value aligns right. With width 100 and
		// text width 40, centre gives x = 30 and right gives x = 60. Text wider than the component
		// gets a negative x and is clipped.
		if (m_align < 0)
			x = 0;
		else if (m_align == 0)
			x = (getWidth() - tw) / 2;
		else
			x = getWidth() - tw;
		// Baseline of a vertically centred line: with height 20, line height 14 and ascent 11, y =
		// 3 + 11 = 14.
		int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

		g2.drawString(text, x, y);

		if (old_aa != null)
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old_aa);
	}

	//----------------------------------------------------------------------
	// JComponent overrides
	//----------------------------------------------------------------------

	protected void paintComponent(Graphics g)
	{
		// The background is filled only when opaque; otherwise whatever lies beneath shows
		// through.
		if (isOpaque())
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		Paint(g, getForeground());
	}

	public Dimension getPreferredSize()
	{
		// An explicitly set preferred size wins. Empty text measures as width 0 with one line's
		// height.
		if (isPreferredSizeSet() || getFont() == null)
			return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth(m_text), fm.getHeight());
	}
}
