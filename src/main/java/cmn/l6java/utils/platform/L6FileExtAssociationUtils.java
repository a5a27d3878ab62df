package cmn.l6java.utils.platform;

/**
 * File-type associations of the application (which program opens a file extension).
 */
public final class L6FileExtAssociationUtils {

    /**
     * Holds only the nested Association type; no instances are made.
     */
    private L6FileExtAssociationUtils() {}

    /**
     * One file type the application can be associated with.
     */
    public static class Association {

        private final String m_app_name;
        private final String m_ext;
        private final String m_mime;
        private final String m_desc;
        private final int    m_icon_index;

        /**
         * @param app_name   the application that opens the files
         * @param ext        the extension, without the dot
         * @param mime       the type name shown by the shell
         * @param desc       description (the callers pass an icon file name here)
         * @param icon_index index of the icon
         */
        public Association(String app_name, String ext, String mime, String desc, int icon_index) {
            // Values are stored as given, with no check for null, an empty ext or a leading dot.
            m_app_name = app_name;
            m_ext = ext;
            m_mime = mime;
            m_desc = desc;
            m_icon_index = icon_index;
        }
    }

}
