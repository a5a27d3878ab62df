/*
 * A panel the user can drag with the mouse inside its parent, optionally kept within a limit
 * rectangle, that reports drag start, drop, click and double click to its registered listeners. A
 * mouse press records where the panel was grabbed and where it stood; the first drag event after
 * it fires start-drag, each drag event moves the panel, and release fires a drop only if a drag
 * happened. The nested Manager listens to many panels, adds its DropTarget rectangles to a
 * container when a drag starts, and on drop hands the target with the largest overlap to its
 * handler before removing the targets.
 */
package modules.vetta.editor;

import cmn.l6java.gui.L6Panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class L6DraggablePanel extends L6Panel implements MouseListener, MouseMotionListener
{
	/** A utility class for L6DraggablePanel. It controls a set of L6Droppablepanels
	 * and tells which DropTarget intersects with it the most. L6Droppablepanel and DropTarget
	 * don't need to be in the same container.
	 */
	public static class Manager implements L6DraggablePanel.Listener
	{
		public static interface Handler
		{
			void OnPanelDroppedOnTarget(Manager manager, L6DraggablePanel panel, DropTarget target);
		}

		protected Vector m_panels = new Vector();
		protected Vector m_targets = new Vector();
		protected Handler m_handler = null;
		/**
		 * Container the targets are added to while a drag is in progress.
		 */
		protected Container m_parent_panel = null;

		public Manager(Handler handler, Container parent_panel)
		{
			m_handler = handler;
			m_parent_panel = parent_panel;
		}

		public void AddPanel(L6DraggablePanel panel)
		{
			m_panels.add(panel);
			// Registering as listener is what makes dragging this panel show the targets and reach
			// the handler.
			panel.AddListener(this);
		}

		public void AddTarget(DropTarget target)
		{
			m_targets.add(target);
		}

		/**
		 * Applies the same Rectangle object to the panels registered so far; panels added
		 * afterwards keep their own limit.
		 */
		public void SetAllPanelLimitRect(Rectangle limit_rect)
		{
			int n = m_panels.size();

			for ( int i = 0 ; i < n ; ++i )
				((L6DraggablePanel)m_panels.get(i)).SetLimitRect(limit_rect);
		}

		public int GetNumPanels() { return m_panels.size(); }
		public L6DraggablePanel GetPanel(int index)
			{ return (L6DraggablePanel)m_panels.get(index); }

		public int GetNumTargets() { return m_targets.size(); }
		public DropTarget GetTarget(int index)
			{ return (DropTarget)m_targets.get(index); }

		/**
		 * Showing adds each target to parent_panel, while hiding removes each target from whatever
		 * parent it has and repaints the area it covered.
		 */
		public void ShowAllTargets(Container parent_panel, boolean show)
		{
			int n = m_targets.size();

			for ( int i = 0 ; i < n ; ++i )
			{
				DropTarget target = (DropTarget)m_targets.get(i);

				if ( show )
				{
					parent_panel.add(target);
					target.repaint();
				}
				else
				{
					Container parent = target.getParent();

					if ( parent != null )
					{
						parent.remove(target);
						parent.repaint(
								target.getX(),
								target.getY(),
								target.getWidth(),
								target.getHeight());
					}
				}
			}
		}

		/**
		 * Scores each overlapping target by intersection area, or by that area divided by the
		 * target's own area when percentage is true; a 20x40 overlap with a 40x40 target scores
		 * 800, or 0.5. Only a strictly larger score replaces the best, so on ties the
		 * earlier-added target wins, and null is returned when nothing overlaps.
		 */
		public DropTarget GetMaxIntersectingTarget(
				Rectangle rect, boolean percentage /* 0-1 */)
		{
			int n = m_targets.size();
			double max_intersect = 0;
			DropTarget max_target = null;

			for ( int i = 0 ; i < n ; ++i )
			{
				DropTarget target = (DropTarget)m_targets.get(i);
				Rectangle target_rect = target.getBounds();

				if ( rect.intersects(target_rect) )
				{
					Rectangle intersection = rect.intersection(target_rect);
					double area;

					if ( percentage )
						area = intersection.getWidth() * intersection.getHeight()
								/ (target_rect.getWidth() * target_rect.getHeight());
					else
						area = intersection.getWidth() * intersection.getHeight();

					if ( area > max_intersect )
					{
						max_intersect = area;
						max_target = target;
					}
				}
			}

			return max_target;
		}

		//
		// Overrides of L6DraggablePanel.Listener
		//

		@Override
		public void OnStartDrag(L6DraggablePanel panel)
		{
			ShowAllTargets(m_parent_panel, true);
		}

		@Override
		public void OnDropped(L6DraggablePanel panel)
		{
			// The target is null when the panel overlaps none, and the handler is still called
			// with it.
			DropTarget target = GetMaxIntersectingTarget(
					panel.getBounds(), false);

			if ( m_handler != null )
				m_handler.OnPanelDroppedOnTarget(this, panel, target);

			// Targets are removed only after the handler returns, so it still finds them in their
			// container.
			ShowAllTargets(m_parent_panel, false);
		}

		@Override
		public void OnClick(L6DraggablePanel panel)
		{
		}

		@Override
		public void OnDoubleClick(L6DraggablePanel panel)
		{
		}
	}

	/**
	 * A component marking a drop area; id and data let a handler tell targets apart.
	 */
	public static class DropTarget extends Component
	{
		public int id = 0;
		public Object data = null;
		private boolean m_visible_rect = true;

		public DropTarget() {}

		public DropTarget(int id, int x, int y, int w, int h)
		{
			this(id, x, y, w, h, true);
		}

		public DropTarget(int id, int x, int y, int w, int h, boolean visible_rect)
		{
			this.id = id;

			setBounds(x, y, w, h);

			m_visible_rect = visible_rect;
		}

		public void paint(Graphics g)
		{
			if ( m_visible_rect )
			{
				g.setColor(getForeground());

				// Width and height minus one keep the outline inside the component's bounds.
				g.drawRect(0, 0, getWidth()-1, getHeight()-1);
			}
		}
	}

	public interface Listener
	{
		void OnStartDrag(L6DraggablePanel panel);
		void OnDropped(L6DraggablePanel panel);
		void OnClick(L6DraggablePanel panel);
		void OnDoubleClick(L6DraggablePanel panel);
	}

	public Object data = null;
	public int id = 0;

	/**
	 * Mouse position within the panel at the accepted press.
	 */
	private Point m_drag_begin_origin = new Point(0, 0);
	/**
	 * Panel location in its parent at the accepted press.
	 */
	private Point m_drag_origin = new Point(0, 0);
	/**
	 * Set by an accepted press and cleared on release; drag events are ignored while it is false.
	 */
	private boolean m_pressed = false;
	/**
	 * Set by the first drag event after a press, so start-drag fires once per press and release
	 * knows whether to fire a drop.
	 */
	private boolean m_dragging = false;
	private boolean m_allow_drag = false;
	private Rectangle m_limit_rect = null;
	private Vector m_listeners = new Vector();

	public L6DraggablePanel()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
		SetAllowDrag(true);
	}

	public void SetAllowDrag(boolean allow)
		{ m_allow_drag = allow; }

	public void SetLimitRect(Rectangle rect)
		{ m_limit_rect = rect; }


	public void ToFront()
		{ ToFront(this); }

	public Point GetDragOrigin() { return m_drag_origin; }

	public void AddListener(Listener listener)
		{ m_listeners.add(listener); }
	public void RemoveListener(Listener listener)
		{ m_listeners.remove(listener); }

	public void OnStartDrag()
	{
		for ( int i = 0 ; i < m_listeners.size() ; ++i )
			((Listener)m_listeners.get(i)).OnStartDrag(this);
	}

	public void OnDropped()
	{
		for ( int i = 0 ; i < m_listeners.size() ; ++i )
			((Listener)m_listeners.get(i)).OnDropped(this);
	}

	public void OnClick()
	{
		for ( int i = 0 ; i < m_listeners.size() ; ++i )
			((Listener)m_listeners.get(i)).OnClick(this);
	}

	public void OnDoubleClick()
	{
		for ( int i = 0 ; i < m_listeners.size() ; ++i )
			((Listener)m_listeners.get(i)).OnDoubleClick(this);
	}

	//
	// MouseListener
	//

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if ( e.getSource() == this )
		{
			// Even click counts fire a double click, so a third rapid click fires OnClick again
			// and a fourth OnDoubleClick.
			if ( e.getClickCount() % 2 == 0 )
				OnDoubleClick();
			else
				OnClick();
		}
	}

    @Override
	public void mouseEntered(MouseEvent e)
	{ }

    @Override
	public void mouseExited(MouseEvent e)
	{ }

    @Override
	public void mouseMoved(MouseEvent e)
	{ }

    @Override
	public void mousePressed(MouseEvent e)
	{
		// A press is ignored while another is still held, when dragging is off, or when
		// CheckDragBegin refuses it.
		if ( m_pressed || !m_allow_drag || !CheckDragBegin(e) )
			return;

		m_pressed = true;

		m_drag_begin_origin.x = e.getX();
		m_drag_begin_origin.y = e.getY();

		// Fills the existing point with the current location and returns it.
		m_drag_origin = getLocation(m_drag_origin);
	}

	/**
	 * Subclasses can override this to refuse a drag for some presses, for example by where the
	 * press landed.
	 */
	protected boolean CheckDragBegin(MouseEvent e) { return true; }

    @Override
	public void mouseReleased(MouseEvent e)
	{
		// A press and release with no motion fires no drop; only mouseClicked reports it.
		if ( m_dragging )
			OnDropped();

		m_pressed = false;
		m_dragging = false;
	}

	//
	// MouseMotionListener
	//

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if ( !m_pressed )
			return;

		if ( !m_dragging )
			OnStartDrag();

		m_dragging = true;

		int old_x = getX();
		int old_y = getY();
		int new_x, new_y;

		// Event coordinates are relative to the panel, so adding its location minus the press
		// offset keeps the grabbed point under the cursor: panel at (100,100), press at (10,5),
		// drag event at (15,5) gives new x 105.
		new_x = e.getX() + (old_x - m_drag_begin_origin.x);
		new_y = e.getY() + (old_y - m_drag_begin_origin.y);

		if ( m_limit_rect != null )
		{
			int  item_w = getWidth();
			int  item_h = getHeight();
			// Largest x and y that keep the whole panel inside the limit rectangle.
			int  limit_max_x = m_limit_rect.x + m_limit_rect.width - item_w;
			int  limit_max_y = m_limit_rect.y + m_limit_rect.height - item_h;

			if ( new_x < m_limit_rect.x )
				new_x = m_limit_rect.x;
			else if ( new_x > limit_max_x )
				new_x = limit_max_x;

			if ( new_y < m_limit_rect.y )
				new_y = m_limit_rect.y;
			else if ( new_y > limit_max_y )
				new_y = limit_max_y;
		}

		// Nothing is moved when the position is unchanged, such as when clamped at an edge.
		if ( new_x != old_x || new_y != old_y )
			setLocation(new_x, new_y);
	}
}
