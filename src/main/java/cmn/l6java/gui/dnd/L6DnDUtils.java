package cmn.l6java.gui.dnd;

import cmn.l6java.core.L6Dbg;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

/**
 * Drag and drop helpers: a drop target that accepts a set of flavours and hands the
 * dropped data to a handler.
 */
public class L6DnDUtils
{
	/** Receives the data dropped on a GenericDropTarget. */
	public static abstract class GenericDropHandler
	{
		/**
		 * @param companion the object given to AddGenericDropTarget
		 * @param data the transfer data of the first supported flavour
		 * @return true if the drop was used
		 */
		public abstract boolean OnObjectDropped(Object companion, DropTargetDropEvent e, Object data);
	}

	/** A drop target accepting the flavours added with AddFlavor. */
	public static class GenericDropTarget extends DropTarget
	{
		/**
		 * The order of this list is the order of preference. AddFlavor skips null and duplicates.
		 */
		private Vector<DataFlavor> m_flavors = new Vector<DataFlavor>();
		private Object m_companion;
		private GenericDropHandler m_handler;

		GenericDropTarget(Component comp, Object companion, GenericDropHandler h)
		{
			super();
			m_companion = companion;
			m_handler = h;

			try
			{
				addDropTargetListener(new Listener());
			}
			catch (java.util.TooManyListenersException e)
			{
				// Only logged: the target then keeps its component but never handles drags.
				L6Dbg.ex(e);
			}
			setComponent(comp);
		}

		/** Flavours are tried in the order added. */
		public void AddFlavor(DataFlavor f)
		{
			if (f != null && !m_flavors.contains(f))
				m_flavors.add(f);
		}

		/**
		 * Returns the first of our flavours that is offered, by our order rather than the
		 * source's. Returns null when none matches.
		 */
		private DataFlavor FindFlavor(DataFlavor[] offered)
		{
			for (DataFlavor f : m_flavors)
			{
				for (DataFlavor o : offered)
				{
					if (f.equals(o))
						return f;
				}
			}
			return null;
		}

		private class Listener extends DropTargetAdapter
		{
			public void dragEnter(DropTargetDragEvent e) { Check(e); }

			public void dragOver(DropTargetDragEvent e) { Check(e); }

			public void dropActionChanged(DropTargetDragEvent e) { Check(e); }

			/**
			 * Checked on every drag event. Only a copy is ever accepted.
			 */
			private void Check(DropTargetDragEvent e)
			{
				if (FindFlavor(e.getCurrentDataFlavors()) != null)
					e.acceptDrag(DnDConstants.ACTION_COPY);
				else
					e.rejectDrag();
			}

			public void drop(DropTargetDropEvent e)
			{
				DataFlavor f = FindFlavor(e.getCurrentDataFlavors());
				if (f == null)
				{
					e.rejectDrop();
					return;
				}

				// The drop must be accepted before the data is fetched. dropComplete is always
				// reached, with false when the handler throws.
				e.acceptDrop(DnDConstants.ACTION_COPY);
				boolean ok = false;
				try
				{
					Transferable t = e.getTransferable();
					ok = m_handler.OnObjectDropped(m_companion, e, t.getTransferData(f));
				}
				catch (Exception ex)
				{
					L6Dbg.ex(ex);
				}
				e.dropComplete(ok);
			}
		}
	}

	/** Makes comp a drop target whose drops go to h along with companion. */
	public static GenericDropTarget AddGenericDropTarget(Component comp, Object companion, GenericDropHandler h)
	{
		return new GenericDropTarget(comp, companion, h);
	}
}
