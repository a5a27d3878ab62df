package cmn.l6java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A JPanel with layout shortcuts, absolute placement helpers and an optional
 * background image that can size the panel.
 */
public class L6Panel extends JPanel
{
	private L6Image m_bg_image = null;
	private boolean m_grab_focus = false;
	private MouseAdapter m_grab_focus_listener = null;

	//----------------------------------------------------------------------
	// Constructors and factories
	//----------------------------------------------------------------------

	public L6Panel()
	{
		super();
	}

	/** Panel with no layout manager: children are placed with Add(c, x, y[, w, h]). */
	public static L6Panel CreateAbsolutePanel(boolean opaque)
	{
		L6Panel p = new L6Panel();
		p.SetAbsoluteLayout();
		p.setOpaque(opaque);
		return p;
	}

	public static L6Panel CreateFlowPanel(int align, boolean opaque)
	{
		L6Panel p = new L6Panel();
		p.setLayout(new FlowLayout(align));
		p.setOpaque(opaque);
		return p;
	}

	public static L6Panel CreateFlowPanel(int align, int hgap, int vgap, boolean opaque)
	{
		L6Panel p = new L6Panel();
		p.setLayout(new FlowLayout(align, hgap, vgap));
		p.setOpaque(opaque);
		return p;
	}

	/**
	 * Children stacked top to bottom, vgap apart, with hgap margins; align is a
	 * FlowLayout constant (LEFT, CENTER, RIGHT) for the horizontal placement.
	 */
	public static L6Panel CreateVerticalFlowPanel(int align, int hgap, int vgap, boolean opaque)
	{
		int cross;
		// LEADING is treated as LEFT and TRAILING as RIGHT, whatever the component orientation.
		if (align == FlowLayout.LEFT || align == FlowLayout.LEADING)
			cross = -1;
		else if (align == FlowLayout.RIGHT || align == FlowLayout.TRAILING)
			cross = 1;
		else
			cross = 0;

		L6Panel p = new L6Panel();
		// vgap is used both as the spacing between children and as the top and bottom margin; hgap
		// is only the side margin.
		p.setLayout(new StackLayout(false, vgap, hgap, vgap, cross, false));
		p.setOpaque(opaque);
		return p;
	}

	/**
	 * Children in one row at their preferred sizes, gap pixels apart (a negative gap
	 * overlaps neighbours, e.g. -1 to share a border). center = centre the row in the
	 * panel, otherwise it starts at the left edge.
	 */
	public static L6Panel CreateHorizontalStackingPanel(int gap, boolean center, boolean opaque)
	{
		L6Panel p = new L6Panel();
		// There are no margins here, and a cross value of 0 centres the children vertically.
		p.setLayout(new StackLayout(true, gap, 0, 0, 0, center));
		p.setOpaque(opaque);
		return p;
	}

	public static L6Panel CreateBoxPanel(int axis, boolean opaque)
	{
		L6Panel p = new L6Panel();
		p.SetBoxLayout(axis);
		p.setOpaque(opaque);
		return p;
	}

	public static L6Panel CreateGridBagPanel(boolean opaque)
	{
		L6Panel p = new L6Panel();
		p.SetGridBagLayout();
		p.setOpaque(opaque);
		return p;
	}

	//----------------------------------------------------------------------
	// Layouts
	//----------------------------------------------------------------------

	public void SetAbsoluteLayout()
	{
		setLayout(null);
	}

	public void SetBorderLayout()
	{
		setLayout(new BorderLayout());
	}

	public void SetBorderLayout(int hgap, int vgap)
	{
		setLayout(new BorderLayout(hgap, vgap));
	}

	public void SetBoxLayout(int axis)
	{
		setLayout(new BoxLayout(this, axis));
	}

	public void SetGridBagLayout()
	{
		setLayout(new GridBagLayout());
	}

	//----------------------------------------------------------------------
	// Adding components
	//----------------------------------------------------------------------

	/**
	 * Adds c. On an absolute layout, c is also given its preferred size.
	 */
	public void Add(Component c)
	{
		// Without a layout manager, a child keeps a 0x0 size and is not visible.
		if (getLayout() == null)
			c.setSize(c.getPreferredSize());
		add(c);
	}

	public void Add(Component c, Object constraints)
	{
		add(c, constraints);
	}

	/** Absolute placement at (x, y) with the preferred size. */
	public void Add(Component c, int x, int y)
	{
		// The preferred size is read once; later changes to it do not resize c.
		Dimension d = c.getPreferredSize();
		c.setBounds(x, y, d.width, d.height);
		add(c);
	}

	/** Absolute placement with the given bounds. */
	public void Add(Component c, int x, int y, int w, int h)
	{
		c.setBounds(x, y, w, h);
		add(c);
	}

	public void AddGridBag(Component c, int gx, int gy, int gw, int gh)
	{
		// RELATIVE is -1, so passing it as w and h leaves the component's sizes untouched in the
		// full overload.
		AddGridBag(c, gx, gy, gw, gh, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
	}

	public void AddGridBag(Component c, int gx, int gy, int gw, int gh, double wx, double wy, int anchor, int fill)
	{
		AddGridBag(c, gx, gy, gw, gh, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, wx, wy,
			anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
	}

	/**
	 * w, h: fixed width/height for c; 0 or less leaves that dimension as it is.
	 */
	public void AddGridBag(Component c, int gx, int gy, int gw, int gh, int w, int h, double wx, double wy, int anchor, int fill)
	{
		AddGridBag(c, gx, gy, gw, gh, w, h, wx, wy, anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
	}

	public void AddGridBag(Component c, int gx, int gy, int gw, int gh, int w, int h, double wx, double wy, int anchor, int fill, Insets ins, int ipadx, int ipady)
	{
		// The minimum size is fixed as well as the preferred one, because GridBagLayout falls back
		// to minimum sizes when space is short.
		if (w > 0 || h > 0)
		{
			Dimension pref = c.getPreferredSize();
			Dimension min = c.getMinimumSize();
			if (w > 0) { pref.width = w; min.width = w; }
			if (h > 0) { pref.height = h; min.height = h; }
			c.setPreferredSize(pref);
			c.setMinimumSize(min);
		}

		GridBagConstraints gbc = new GridBagConstraints(gx, gy, gw, gh, wx, wy, anchor, fill,
			(ins == null) ? new Insets(0, 0, 0, 0) : ins, ipadx, ipady);
		add(c, gbc);
	}

	//----------------------------------------------------------------------
	// Background and size
	//----------------------------------------------------------------------

	/**
	 * Paints img behind the children. size_to_image fixes the panel size to the image
	 * size; window_fix re-packs the containing window if it is already displayed.
	 * A null image removes the background and keeps the size.
	 */
	public void SetBackground(L6Image img, boolean size_to_image, boolean window_fix)
	{
		m_bg_image = img;

		// The size is fixed before the window is re-packed, so pack sees the new preferred size.
		if (img != null && size_to_image)
			SetSize(img.getIconWidth(), img.getIconHeight());

		if (window_fix)
		{
			Window w = SwingUtilities.getWindowAncestor(this);
			// Only displayable windows are packed, because pack would make a window that is not
			// yet displayable displayable.
			if (w != null && w.isDisplayable())
				w.pack();
		}

		repaint();
	}

	public void SetBackground(L6Image img, boolean size_to_image)
	{
		SetBackground(img, size_to_image, true);
	}

	/** As SetBackground, but the containing window is left alone. */
	public void SetBackgroundNoWindowFix(L6Image img, boolean size_to_image)
	{
		SetBackground(img, size_to_image, false);
	}

	/** Fixes the panel size: size, preferred, minimum and maximum. */
	public void SetSize(int w, int h)
	{
		// Setting all four sizes to the same value keeps layout managers from stretching or
		// shrinking the panel. revalidate makes the parent lay it out again.
		Dimension d = new Dimension(w, h);
		setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		revalidate();
	}

	//----------------------------------------------------------------------
	// Misc
	//----------------------------------------------------------------------

	/** true: a mouse press on the panel takes the keyboard focus. */
	public void SetGrabFocus(boolean grab)
	{
		m_grab_focus = grab;
		if (grab)
			setFocusable(true);

		// The listener is added only once; later calls only flip the flag. SetGrabFocus(false)
		// leaves focusable unchanged.
		if (m_grab_focus_listener == null)
		{
			m_grab_focus_listener = new MouseAdapter() {
				public void mousePressed(MouseEvent e)
				{
					if (m_grab_focus)
						requestFocusInWindow();
				}
			};
			addMouseListener(m_grab_focus_listener);
		}
	}

	/** Repaints synchronously. */
	public void RepaintNow()
	{
		// This paints before returning, unlike repaint, which only queues the request.
		paintImmediately(0, 0, getWidth(), getHeight());
	}

	/** The L6Frame containing this panel, or null if there is none (yet). */
	public L6Frame GetWindow()
	{
		return (L6Frame)SwingUtilities.getAncestorOfClass(L6Frame.class, this);
	}

	/** Raises c to the top of its parent's z-order. */
	public static void ToFront(Component c)
	{
		Container parent = (c == null) ? null : c.getParent();
		if (parent == null)
			return;

		// Index 0 is painted last, so it is on top. No repaint is needed when c is already there.
		if (parent.getComponentZOrder(c) != 0)
		{
			parent.setComponentZOrder(c, 0);
			parent.repaint(c.getX(), c.getY(), c.getWidth(), c.getHeight());
		}
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The image is painted after super (which fills the background when opaque) and before the
		// children, so it stays behind them. It is drawn at the top-left corner at its own size.
		if (m_bg_image != null)
			m_bg_image.paintIcon(this, g, 0, 0);
	}

	//----------------------------------------------------------------------
	// Row/column layout used by the stacking factories
	//----------------------------------------------------------------------
	private static class StackLayout implements LayoutManager
	{
		private boolean m_horizontal;
		private int m_gap;
		private int m_hmargin;
		private int m_vmargin;
		/** Cross-axis placement: -1 start, 0 centre, 1 end. */
		private int m_cross;
		/** Centre the run along the main axis. */
		private boolean m_center;

		StackLayout(boolean horizontal, int gap, int hmargin, int vmargin, int cross, boolean center)
		{
			m_horizontal = horizontal;
			m_gap = gap;
			m_hmargin = hmargin;
			m_vmargin = vmargin;
			m_cross = cross;
			m_center = center;
		}

		public void addLayoutComponent(String name, Component comp) {}

		public void removeLayoutComponent(Component comp) {}

		public Dimension preferredLayoutSize(Container parent)
		{
			// Invisible children are skipped. The gap is counted n - 1 times, so three children 20
			// px long with gap 5 give 70.
			int main = 0, cross = 0, n = 0;
			for (Component c : parent.getComponents())
			{
				if (!c.isVisible()) continue;
				Dimension d = c.getPreferredSize();
				main += m_horizontal ? d.width : d.height;
				cross = Math.max(cross, m_horizontal ? d.height : d.width);
				n++;
			}
			if (n > 1)
				main += m_gap * (n - 1);

			Insets ins = parent.getInsets();
			if (m_horizontal)
				return new Dimension(main + 2 * m_hmargin + ins.left + ins.right, cross + 2 * m_vmargin + ins.top + ins.bottom);
			return new Dimension(cross + 2 * m_hmargin + ins.left + ins.right, main + 2 * m_vmargin + ins.top + ins.bottom);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// The minimum equals the preferred size, so the layout never reports that it can
			// shrink.
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent)
		{
			Insets ins = parent.getInsets();
			Dimension pref = preferredLayoutSize(parent);
			int avail_w = parent.getWidth() - ins.left - ins.right - 2 * m_hmargin;
			int avail_h = parent.getHeight() - ins.top - ins.bottom - 2 * m_vmargin;

			int pos;
			// The centring offset is half the space left over beyond the preferred size. For
			// example, a parent 200 wide with pref 120 adds 40. A run wider than the panel gets no
			// offset and overflows at the end.
			if (m_horizontal)
				pos = ins.left + m_hmargin + (m_center ? Math.max(0, (parent.getWidth() - pref.width) / 2) : 0);
			else
				pos = ins.top + m_vmargin + (m_center ? Math.max(0, (parent.getHeight() - pref.height) / 2) : 0);

			for (Component c : parent.getComponents())
			{
				if (!c.isVisible()) continue;
				Dimension d = c.getPreferredSize();

				if (m_horizontal)
				{
					int y = ins.top + m_vmargin + Offset(avail_h, d.height);
					// Children always get their preferred size and are never stretched.
					c.setBounds(pos, y, d.width, d.height);
					// A negative gap makes the next child overlap this one.
					pos += d.width + m_gap;
				}
				else
				{
					int x = ins.left + m_hmargin + Offset(avail_w, d.width);
					c.setBounds(x, pos, d.width, d.height);
					pos += d.height + m_gap;
				}
			}
		}

		/**
		 * The result is negative when a child is larger than the space; end or centre placement
		 * then pushes it past the start edge. For example, avail 30 and size 50 centred gives -10.
		 */
		private int Offset(int avail, int size)
		{
			if (m_cross < 0) return 0;
			if (m_cross > 0) return avail - size;
			return (avail - size) / 2;
		}
	}
}
