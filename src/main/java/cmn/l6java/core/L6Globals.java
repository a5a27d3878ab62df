package cmn.l6java.core;

/**
 * Global, app-wide settings shared by the framework and the modules.
 */
public final class L6Globals {

    /**
     * Holds only static settings and is never instantiated.
     */
    private L6Globals() {}

    /**
     * The word used in the GUI for one patch. The app may replace it at startup.
     */
    public static String TONESTR = "Tone";

}
