/*
 * Lists one folder's subfolders and filtered files in a JList, with a ".." entry on top unless the
 * folder is at the top or at the virtual root. The user moves between folders by double-click,
 * Enter or Backspace. Every folder change goes through SetCurrentDirectory, which applies the
 * default-folder and virtual-root rules, refills the list through UpdateFiles and notifies the
 * handler. The handler sees key presses first and can consume them; selection changes and opened
 * files are passed on to it, while folders and ".." are opened here.
 */
package cmn.l6java.io;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel listing the folders and the tone files (per its filter) of one folder. The
 * first entry ".." goes up a folder. A handler is told about opening, selecting,
 * keys and folder changes.
 */
public class L6FileBrowser extends JPanel {

    /**
     * Receives the browser's events.
     */
    public interface FileBrowserHandler {
        /**
         * @return True if the key was handled (the browser then does nothing with it).
         */
        public boolean OnFileBrowserKeyPressed(L6FileBrowser browser, KeyEvent e);
        /**
         * is_double_click is true when opened with the mouse and false when opened with Enter.
         */
        public void OnFileBrowserOpenFile(L6FileBrowser browser, File file, boolean is_double_click);
        /**
         * file is null when nothing, or only "..", is selected.
         */
        public void OnFileBrowserSelectFile(L6FileBrowser browser, File file);
        /**
         * Called after the list has been refilled for the new folder, even when the folder did not
         * change.
         */
        public void OnFileBrowserChangeDirectory(L6FileBrowser browser, File dir);
    }

    /**
     * The list entry that goes up a folder.
     */
    private static class ParentEntry extends File {
        /**
         * A marker type, so the renderer, OpenEntry and GetSelectedFiles can tell ".." apart by
         * instanceof. Its path is the parent folder's path.
         */
        ParentEntry(File parent) { super(parent.getPath()); }
    }

    /**
     * May be null; every call site checks it first.
     */
    private FileBrowserHandler  m_handler;
    /**
     * Null lists all files; folders are listed regardless.
     */
    private L6ToneFileFilter    m_filter;
    private DefaultListModel    m_model = new DefaultListModel();
    private JList               m_list = new JList(m_model);

    private File                m_current_dir = null;
    private File                m_default_dir = null;
    /**
     * Null means the user can go up to the file system's top.
     */
    private File                m_virtual_root = null;
    private boolean             m_sort_by_type = false;

    public L6FileBrowser(FileBrowserHandler handler, L6ToneFileFilter filter) {
        super(new BorderLayout());
        m_handler = handler;
        m_filter = filter;

        // Multiple selection lets DeleteSelectedFiles and GetSelectedFiles work on several
        // entries.
        m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                File f = (File)value;
                String text;
                // ParentEntry is tested first because its path is a real folder, which would
                // otherwise render as "[name]".
                if (f instanceof ParentEntry)
                    text = "..";
                else if (f.isDirectory())
                    text = "[" + f.getName() + "]";
                else
                    text = f.getName();
                return super.getListCellRendererComponent(list, text, index, selected, focus);
            }
        });

        m_list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits until a drag selection settles, so the handler gets one call per change.
                if (!e.getValueIsAdjusting() && (m_handler != null))
                    m_handler.OnFileBrowserSelectFile(L6FileBrowser.this, GetSelectedFile());
            }
        });

        m_list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A single click only selects; opening needs exactly two clicks.
                if (e.getClickCount() != 2)
                    return;
                // locationToIndex returns -1 for an empty list, so a double-click then does
                // nothing.
                int index = m_list.locationToIndex(e.getPoint());
                if (index >= 0)
                    OpenEntry((File)m_model.get(index), true);
            }
        });

        m_list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // A true result consumes the key, so Enter and Backspace can be overridden.
                if ((m_handler != null) && m_handler.OnFileBrowserKeyPressed(L6FileBrowser.this, e))
                    return;
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // getSelectedValue gives the lowest selected entry, which may be ".."; opening
                    // it goes up.
                    File f = (File)m_list.getSelectedValue();
                    if (f != null)
                        OpenEntry(f, false);
                }
                else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    GoUp();
                }
            }
        });

        add(m_list, BorderLayout.CENTER);

        // starts in the platform's default folder, as a file chooser does
        m_current_dir = L6FileSystem.GetInstance().getDefaultDirectory();
        // The folder is set directly rather than through SetCurrentDirectory, so the handler gets
        // no change call during construction.
        UpdateFiles();
    }

    private void OpenEntry(File f, boolean is_double_click) {
        // ParentEntry must be checked before isDirectory. It is turned into a plain File so that
        // m_current_dir never holds a ParentEntry.
        if (f instanceof ParentEntry)
            SetCurrentDirectory(new File(f.getPath()));
        else if (f.isDirectory())
            SetCurrentDirectory(f);
        else if (m_handler != null)
            m_handler.OnFileBrowserOpenFile(this, f, is_double_click);
    }

    private void GoUp() {
        // No-op at the top or at the virtual root.
        File parent = GetParentDir();
        if (parent != null)
            SetCurrentDirectory(parent);
    }

    /**
     * @return The folder above the current one, or null at the top (or at the virtual root).
     */
    private File GetParentDir() {
        if (m_current_dir == null)
            return null;
        // At the virtual root itself IsBelowVirtualRoot is false, so there is no way up. Example:
        // with root /a, current /a gives null and current /a/b gives /a.
        if ((m_virtual_root != null) && !IsBelowVirtualRoot(m_current_dir))
            return null;
        // Made absolute so a relative folder still has a parent. This gives null at a file system
        // root.
        return m_current_dir.getAbsoluteFile().getParentFile();
    }

    private boolean IsBelowVirtualRoot(File dir) {
        // IsParentOf is true for equal folders too, so the second test excludes the root itself
        // and leaves only folders strictly inside it.
        return L6FileUtils.IsParentOf(m_virtual_root, dir) && !L6FileUtils.IsParentOf(dir, m_virtual_root);
    }

    //**************************************************************************
    // FOLDERS
    //**************************************************************************

    public File GetCurrentDirectory() {
        return m_current_dir;
    }

    /**
     * Shows a folder. A missing folder shows the default folder instead; a folder above
     * the virtual root shows the virtual root.
     */
    public void SetCurrentDirectory(File dir) {
        // Also covers a path that names a plain file or no longer exists.
        if ((dir == null) || !dir.isDirectory())
            dir = m_default_dir;
        // Example: with root /a, asking for /b shows /a. The default folder is checked against the
        // root as well.
        if ((dir != null) && (m_virtual_root != null) && !L6FileUtils.IsParentOf(m_virtual_root, dir))
            dir = m_virtual_root;
        // With neither a usable folder nor a default, nothing changes and the handler is not
        // called.
        if (dir == null)
            return;

        m_current_dir = dir;
        UpdateFiles();

        if (m_handler != null)
            m_handler.OnFileBrowserChangeDirectory(this, m_current_dir);
    }

    /**
     * Sets the folder shown when a folder to show is missing.
     */
    public void SetDefaultDir(File dir) {
        m_default_dir = dir;
    }

    /**
     * Sets the top folder: the user cannot go above it.
     */
    public void SetVirtualRootDir(File dir) {
        // Setting null lifts the limit without moving the folder shown.
        m_virtual_root = dir;
        // the folder shown moves to the top folder when it lies outside it
        if ((dir != null) && ((m_current_dir == null) || !L6FileUtils.IsParentOf(dir, m_current_dir)))
            SetCurrentDirectory(dir);
    }

    public void SetSortByType(boolean by_type) {
        m_sort_by_type = by_type;
        // The list is refilled at once so the new order shows.
        UpdateFiles();
    }

    /**
     * Re-reads the current folder, keeping the selection where possible.
     */
    public void UpdateFiles() {
        // Saved before clearing, because clearing the model empties the list's selection.
        File selected[] = GetSelectedFiles();
        m_model.clear();
        // Without a current folder the list stays empty.
        if (m_current_dir == null)
            return;

        File parent = GetParentDir();
        // ".." is added before the sorted entries so it always stays on top.
        if (parent != null)
            m_model.addElement(new ParentEntry(parent));

        // listFiles returns null when the folder cannot be read, which gives an empty listing.
        File files[] = m_current_dir.listFiles();
        if (files == null)
            files = new File[0];

        // Folders come first, then files by extension when sorting by type, then by name ignoring
        // case. Example: by type, "b.txt", "a.wav" and "c.txt" give b.txt, c.txt, a.wav; a file
        // without an extension sorts first, since "" is smallest.
        Arrays.sort(files, new Comparator() {
            public int compare(Object a, Object b) {
                File fa = (File)a;
                File fb = (File)b;
                if (fa.isDirectory() != fb.isDirectory())
                    return fa.isDirectory() ? -1 : 1;
                if (m_sort_by_type) {
                    int c = L6FileUtils.GetFileExtension(fa.getName()).compareToIgnoreCase(L6FileUtils.GetFileExtension(fb.getName()));
                    if (c != 0)
                        return c;
                }
                return fa.getName().compareToIgnoreCase(fb.getName());
            }
        });

        for (int i = 0; i < files.length; i++) {
            // Hidden files and folders are never listed.
            if (files[i].isHidden())
                continue;
            // Folders bypass the filter so the user can always move into them.
            if (files[i].isDirectory() || (m_filter == null) || m_filter.AcceptFileChooserFile(files[i]))
                m_model.addElement(files[i]);
        }

        for (int i = 0; i < selected.length; i++) {
            // indexOf matches by File.equals, which compares paths, so the new File objects from
            // listFiles still find the saved selection.
            int index = m_model.indexOf(selected[i]);
            if (index >= 0)
                m_list.addSelectionInterval(index, index);
        }
    }

    //**************************************************************************
    // SELECTION
    //**************************************************************************

    /**
     * @return The first selected file or folder, or null.
     */
    public File GetSelectedFile() {
        File files[] = GetSelectedFiles();
        // The first in list order, after ".." is dropped.
        return (files.length > 0) ? files[0] : null;
    }

    /**
     * @return The selected files and folders (never null; ".." is left out).
     */
    public File[] GetSelectedFiles() {
        // Returned in list index order.
        List values = m_list.getSelectedValuesList();
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < values.size(); i++) {
            if (!(values.get(i) instanceof ParentEntry))
                v.add(values.get(i));
        }
        return (File[])v.toArray(new File[v.size()]);
    }

    public boolean HasMultipleSelections() {
        return GetSelectedFiles().length > 1;
    }

    //**************************************************************************
    // FILE OPERATIONS
    //**************************************************************************

    /**
     * Asks for a name, creates the folder in the current folder and selects it.
     */
    public void CreateNewFolder() {
        if (m_current_dir == null)
            return;
        // Null on cancel or failure; the dialog itself reports failures here.
        File folder = L6FileUtils.ShowCreateNewFolderDialog(this, m_current_dir, true);
        if (folder == null)
            return;
        UpdateFiles();
        // The new folder is found by path, since it was built from the same folder File that
        // listFiles uses.
        int index = m_model.indexOf(folder);
        if (index >= 0)
            m_list.setSelectedIndex(index);
    }

    public boolean CanDeleteSelected() {
        return GetSelectedFiles().length > 0;
    }

    /**
     * Deletes the selected files and (empty) folders after asking.
     */
    public void DeleteSelectedFiles() {
        File files[] = GetSelectedFiles();
        if (files.length == 0)
            return;

        // Example: one file "x" gives "Delete 'x'?"; three files give "Delete 3 items?".
        String what = (files.length == 1) ? ("'" + files[0].getName() + "'") : (files.length + " items");
        if (JOptionPane.showConfirmDialog(this, "Delete " + what + "?", "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        StringBuffer failed = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            // File.delete fails for folders that still hold files. Failures are collected by name
            // and the remaining items are still tried.
            if (!files[i].delete())
                failed.append("\n").append(files[i].getName());
        }
        // Refilled before the error message, so the deleted entries are already gone from the
        // list.
        UpdateFiles();

        if (failed.length() > 0)
            JOptionPane.showMessageDialog(this, "These could not be deleted (folders must be empty):" + failed, "Delete", JOptionPane.ERROR_MESSAGE);
    }
}
