package cmn.l6java.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * Transferable implementations of the application's drag and drop.
 */
public class L6Transferables
{
	/**
	 * A list of objects (e.g. patches and banks) dragged inside the application,
	 * optionally offered as a file list too.
	 */
	public static class TransferableObjectList implements Transferable
	{
		/** The data delivered for L6DataFlavors.OBJECTLIST. */
		public static class TransferableObjectListData
		{
			private Object[] m_objects;

			public TransferableObjectListData(Object[] objects)
			{
				// A null array becomes empty, so GetObjects never returns null. The given array is
				// kept as is.
				m_objects = (objects == null) ? new Object[0] : objects;
			}

			public Object[] GetObjects()
			{
				return m_objects;
			}
		}

		private TransferableObjectListData m_data;
		private List<File> m_files;

		public TransferableObjectList(Object[] objects)
		{
			this(objects, null);
		}

		/**
		 * @param files also offered as DataFlavor.javaFileListFlavor (for drops outside the application), or null
		 */
		public TransferableObjectList(Object[] objects, List<File> files)
		{
			m_data = new TransferableObjectListData(objects);
			m_files = files;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			// OBJECTLIST comes first, so in-application targets that try it first get the objects.
			// The file list is offered only when files were given.
			if (m_files != null)
				return new DataFlavor[] { L6DataFlavors.OBJECTLIST, DataFlavor.javaFileListFlavor };
			return new DataFlavor[] { L6DataFlavors.OBJECTLIST };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			if (L6DataFlavors.OBJECTLIST.equals(flavor))
				return true;
			return m_files != null && DataFlavor.javaFileListFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (L6DataFlavors.OBJECTLIST.equals(flavor))
				return m_data;
			if (m_files != null && DataFlavor.javaFileListFlavor.equals(flavor))
				return m_files;
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
