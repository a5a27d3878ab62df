/*
 * Release constants that the L6GalriRix static block copies into L6EditorAppConfig; the about box
 * displays the copied BUILDSTRING.
 */
package galririx;

public class VersionInfo {

    public static final String VERSIONSTRING = "3.06.0";
    public static final int BUILD = 104;
    public static final String BUILDSTRING = "3.06.0 release - build 104 - Sun Jul 29 21:29:31 PDT 2012";
    public static final boolean RELEASE = true;

    public static final String SECRETWORD = "smtdc";

} // VersionInfo
