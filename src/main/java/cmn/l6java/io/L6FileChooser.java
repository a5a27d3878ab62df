package cmn.l6java.io;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A modal open/save file dialog (a JFileChooser) with the app's file filters.
 */
public class L6FileChooser {

    public static final int MODE_OPEN = 0;
    /**
     * Any mode other than MODE_SAVE opens an open dialog.
     */
    public static final int MODE_SAVE = 2;

    /**
     * A file filter for the chooser. ModifyFileChooserSaveFile lets a filter fix up the
     * file chosen for saving (e.g. add its extension).
     */
    public abstract static class Filter extends javax.swing.filechooser.FileFilter {

        /**
         * @return True if the file is shown (directories should be accepted).
         */
        public abstract boolean AcceptFileChooserFile(File file);

        /**
         * @return The file to save to for the chosen file.
         */
        public abstract File ModifyFileChooserSaveFile(File file);

        public abstract String GetFileChooserFilterDescription();

        public boolean accept(File file) {
            return AcceptFileChooserFile(file);
        }

        public String getDescription() {
            return GetFileChooserFilterDescription();
        }
    }

    private Component       m_parent;
    private JFileChooser    m_chooser;
    private int             m_mode;

    /**
     * @param parent The dialog parent.
     * @param dir_or_file The start folder, or a proposed file (its folder is shown and its name
     * proposed).
     * @param mode MODE_OPEN (0) or MODE_SAVE (2).
     * @param filter The filter, or null for all files.
     * @param allow_dirs If true, folders can be chosen too.
     * @param allow_all_files If true, the "All files" choice is offered besides the filter.
     */
    public L6FileChooser(Component parent, File dir_or_file, int mode, Filter filter, boolean allow_dirs, boolean allow_all_files) {
        this(parent, dir_or_file, mode, (filter == null) ? null : new Filter[] { filter }, allow_dirs, allow_all_files);
    }

    /**
     * @param filters The filters; the first one is selected. Null for all files.
     */
    public L6FileChooser(Component parent, File dir_or_file, int mode, Filter[] filters, boolean allow_dirs, boolean allow_all_files) {
        m_parent = parent;
        m_mode = mode;
        // The chooser uses the app's file-system view.
        m_chooser = new JFileChooser(L6FileSystem.GetInstance());

        if (dir_or_file != null) {
            if (dir_or_file.isDirectory())
                m_chooser.setCurrentDirectory(dir_or_file);
            else {
                // A bare file name has no parent, so the chooser keeps its own start folder.
                if (dir_or_file.getParentFile() != null)
                    m_chooser.setCurrentDirectory(dir_or_file.getParentFile());
                m_chooser.setSelectedFile(dir_or_file);
            }
        }

        m_chooser.setFileSelectionMode(allow_dirs ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
        m_chooser.setDialogType((mode == MODE_SAVE) ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);

        boolean has_filters = (filters != null) && (filters.length > 0);
        // With no usable filter list, "All files" is always offered.
        m_chooser.setAcceptAllFileFilterUsed(allow_all_files || !has_filters);
        if (has_filters) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] != null)
                    m_chooser.addChoosableFileFilter(filters[i]);
            }
            // Null elements are skipped. The first filter is preselected only if it is not null.
            if (filters[0] != null)
                m_chooser.setFileFilter(filters[0]);
        }
    }

    public void SetTitle(String title) {
        m_chooser.setDialogTitle(title);
    }

    /**
     * Shows the dialog modally. When saving, the selected filter may fix the file name,
     * and an existing file is only returned after the user agreed to overwrite it.
     * @return The chosen file, or null if cancelled.
     */
    public File Show() {
        // Shows the dialog again after the user declines to overwrite.
        while (true) {
            int result = (m_mode == MODE_SAVE) ? m_chooser.showSaveDialog(m_parent) : m_chooser.showOpenDialog(m_parent);
            if (result != JFileChooser.APPROVE_OPTION)
                return null;

            File file = m_chooser.getSelectedFile();
            if (file == null)
                return null;

            // Opening returns the file as chosen, without a name fix-up or an overwrite check.
            if (m_mode != MODE_SAVE)
                return file;

            // Applies only while one of the app's filters is selected, so "All files" keeps the
            // typed name. The filter must return a file, because null would fail at the exists
            // check.
            if (m_chooser.getFileFilter() instanceof Filter)
                file = ((Filter)m_chooser.getFileFilter()).ModifyFileChooserSaveFile(file);

            // The overwrite question is asked for the fixed-up name, not the one typed.
            if (!file.exists() || L6FileUtils.AskOverwrite(file))
                return file;

            // ask again
            m_chooser.setSelectedFile(file);
        }
    }
}
