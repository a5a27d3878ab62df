package cmn.l6java.patch;

import cmn.l6java.device.L6Device;

import java.util.Vector;

/**
 * The chain of patch translators that adapt a loaded patch to the connected device.
 * The essential translators (tone fixes, compatibility check) always run first, then the
 * translators the current device added.
 */
public class L6PatchFilter {

    //**************************************************************************
    // INTERNAL CLASSES
    //**************************************************************************

    /**
     * One step of the chain.
     */
    public interface PatchTranslator {
        /**
         * @return The translated patch: the given one, a new one, or null if it cannot be used.
         */
        public L6Patch TranslatePatch(PatchTranslationInfo info, L6Patch patch, L6Device device) throws PatchTranslationException;
    }

    /**
     * Thrown by a translator when the patch cannot be translated.
     */
    public static class PatchTranslationException extends Exception {
        public PatchTranslationException(String msg) { super(msg); }
    }

    /**
     * Status shared by the translators of one translation.
     */
    public static class PatchTranslationInfo {

        /** Set when a warning is to be shown; the text is in message. */
        public boolean      warning_flag = false;

        /** Set when models were substituted. */
        public boolean      translated_flag = false;

        /** Warning text, appended by the translators. */
        public StringBuffer message = new StringBuffer();

        public PatchTranslationInfo() {}

        public void Clear() {
            warning_flag = false;
            translated_flag = false;
            message.setLength(0);
        }

        public void SetTranslatedFlag() {
            translated_flag = true;
        }
    }

    //**************************************************************************
    // MEMBERS
    //**************************************************************************

    private static L6PatchFilter g_instance = null;

    private Vector m_essential_translators = new Vector();
    private Vector m_translators = new Vector();

    private L6PatchFilter() {}

    public static synchronized L6PatchFilter GetInstance() {
        if (g_instance == null)
            g_instance = new L6PatchFilter();
        return g_instance;
    }

    /**
     * Adds a device translator (removed by RemoveAllTranslators).
     */
    public synchronized void AddTranslator(PatchTranslator t) {
        if ((t != null) && !m_translators.contains(t))
            m_translators.add(t);
    }

    /**
     * Adds a translator that stays for the life of the app.
     */
    public synchronized void AddEssentialTranslator(PatchTranslator t) {
        if ((t != null) && !m_essential_translators.contains(t))
            m_essential_translators.add(t);
    }

    /**
     * Removes the device translators; the essential ones stay.
     */
    public synchronized void RemoveAllTranslators() {
        m_translators.clear();
    }

    /**
     * Runs the patch through the essential translators and then the device translators.
     * Each translator gets the previous one's result.
     * @param info Collects the status; it is not cleared here.
     * @param patch The patch to translate (it may be modified in place).
     * @param device The target device.
     * @param exact_match_required True when the caller found the patch data compatible
     * with the device, false when it needs translating. Every translator decides from the
     * patch's target id and the device itself, so all of them run in both cases.
     * @return The translated patch (the given one or a new one), or null if a translator
     * rejected it.
     */
    public L6Patch Translate(PatchTranslationInfo info, L6Patch patch, L6Device device, boolean exact_match_required) throws PatchTranslationException {
        if (patch == null)
            return null;

        Vector chain;
        synchronized (this) {
            chain = new Vector(m_essential_translators);
            chain.addAll(m_translators);
        }

        L6Patch result = patch;
        for (int i = 0; (i < chain.size()) && (result != null); i++)
            result = ((PatchTranslator)chain.get(i)).TranslatePatch(info, result, device);

        return result;
    }
}
