/*
 * Supplies one process-wide FileSystemView whose platform implementation passes each overridden
 * call to the view from FileSystemView.getFileSystemView(). Methods not overridden keep
 * FileSystemView's inherited behavior. GetInstance creates the object on first use and returns the
 * same one afterwards.
 */
package cmn.l6java.io;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * The app's view of the file system (home and default folders etc.): the platform's
 * FileSystemView.
 */
public abstract class L6FileSystem extends FileSystemView {

    /**
     * Set only inside the synchronized GetInstance.
     */
    private static L6FileSystem g_instance = null;

    /**
     * The implementation: forwards to the platform's view.
     */
    private static class PlatformFileSystem extends L6FileSystem {

        /**
         * Taken once when the instance is created and used for every forwarded call.
         */
        private FileSystemView m_view = FileSystemView.getFileSystemView();

        public File createNewFolder(File containing_dir) throws IOException {
            return m_view.createNewFolder(containing_dir);
        }

        public File getHomeDirectory() {
            return m_view.getHomeDirectory();
        }

        public File getDefaultDirectory() {
            return m_view.getDefaultDirectory();
        }

        public File[] getRoots() {
            return m_view.getRoots();
        }

        public boolean isRoot(File f) {
            return m_view.isRoot(f);
        }

        public String getSystemDisplayName(File f) {
            return m_view.getSystemDisplayName(f);
        }

        public javax.swing.Icon getSystemIcon(File f) {
            return m_view.getSystemIcon(f);
        }

        public boolean isHiddenFile(File f) {
            return m_view.isHiddenFile(f);
        }
    }

    protected L6FileSystem() {}

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized L6FileSystem GetInstance() {
        if (g_instance == null)
            g_instance = new PlatformFileSystem();
        return g_instance;
    }
}
