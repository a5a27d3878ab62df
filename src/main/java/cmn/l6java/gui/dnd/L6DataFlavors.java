package cmn.l6java.gui.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * Data flavours of the application's drag and drop.
 */
public final class L6DataFlavors
{
	/** JVM-local flavour of L6Transferables.TransferableObjectList.TransferableObjectListData. */
	public static final DataFlavor OBJECTLIST = CreateLocalFlavor(L6Transferables.TransferableObjectList.TransferableObjectListData.class, "Object list");

	private L6DataFlavors() {}

	private static DataFlavor CreateLocalFlavor(Class<?> cl, String name)
	{
		try
		{
			// The JVM-local MIME type hands over the object itself inside this JVM. The class's
			// own loader is used so the class name resolves.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + cl.getName(), name, cl.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			// Cannot happen: cl is loaded.
			return new DataFlavor(cl, name);
		}
	}
}
