/*
 * Builds GridBagConstraints fluently: each setter writes the inherited public fields and returns
 * this, so calls chain, e.g. Clear(0, 1).Anchor(-1, 0).Weight(1, 0). Clear resets every field
 * before the next component and takes its insets from the default, so SetDefaultInsets must come
 * before Clear to have effect.
 */
package cmn.l6java.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints with chainable setters and resettable default insets.
 */
public class L6GridBagConstraints extends GridBagConstraints
{
	/**
	 * Starts at zero; only Clear reads it, so Insets affects just the current settings.
	 */
	private Insets m_default_insets = new Insets(0, 0, 0, 0);

	public L6GridBagConstraints()
	{
		super();
	}

	public L6GridBagConstraints Pos(int x, int y)
	{
		gridx = x;
		gridy = y;
		return this;
	}

	public L6GridBagConstraints Pos(int x, int y, int w, int h)
	{
		// Size supplies the return value, so both overloads return this.
		Pos(x, y);
		return Size(w, h);
	}

	public L6GridBagConstraints Size(int w, int h)
	{
		gridwidth = w;
		gridheight = h;
		return this;
	}

	/**
	 * h, v: -1 = left/top, 0 = centre, 1 = right/bottom.
	 */
	public L6GridBagConstraints Anchor(int h, int v)
	{
		final int[][] anchors = {
			{ NORTHWEST, NORTH, NORTHEAST },
			{ WEST, CENTER, EAST },
			{ SOUTHWEST, SOUTH, SOUTHEAST }
		};
		// Values outside -1..1 are clamped, then shifted to 0..2; e.g. h=5, v=-3 gives col 2, row
		// 0, so NORTHEAST.
		int col = Math.max(-1, Math.min(1, h)) + 1;
		int row = Math.max(-1, Math.min(1, v)) + 1;
		anchor = anchors[row][col];
		return this;
	}

	public L6GridBagConstraints Fill(boolean horizontal, boolean vertical)
	{
		if (horizontal && vertical)
			fill = BOTH;
		else if (horizontal)
			fill = HORIZONTAL;
		else if (vertical)
			fill = VERTICAL;
		else
			fill = NONE;
		return this;
	}

	public L6GridBagConstraints Weight(double wx, double wy)
	{
		weightx = wx;
		weighty = wy;
		return this;
	}

	public L6GridBagConstraints Insets(int top, int left, int bottom, int right)
	{
		insets = new Insets(top, left, bottom, right);
		return this;
	}

	/** Insets applied by Clear. */
	public L6GridBagConstraints SetDefaultInsets(int top, int left, int bottom, int right)
	{
		m_default_insets = new Insets(top, left, bottom, right);
		return this;
	}

	/**
	 * Resets everything to the defaults (default insets, 1x1, no fill, no weight,
	 * centred, no padding) and sets the position.
	 */
	public L6GridBagConstraints Clear(int x, int y)
	{
		gridx = x;
		gridy = y;
		gridwidth = 1;
		gridheight = 1;
		weightx = 0.0;
		weighty = 0.0;
		anchor = CENTER;
		fill = NONE;
		ipadx = 0;
		ipady = 0;
		// A copy, so editing the fields of insets directly cannot change the stored default.
		insets = (Insets)m_default_insets.clone();
		return this;
	}
}
