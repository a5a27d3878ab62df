/*
 * Module hook whose InitModule only logs a line and returns true, whose DestroyModule does
 * nothing, and which reports a fixed name and version 0.
 */
package galririx;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.IL6Module;

public class L6Line6EditModule implements IL6Module {

    public L6Line6EditModule() {

    } // ctor

    public boolean InitModule() {
        L6Dbg.pl("Line 6 Edit module initialized!");
        return true;
    } // InitModule()

    public void DestroyModule() { }

    public String GetModuleName() { return "Line 6 Edit"; }
    public int GetModuleVersion() { return 0; }

}
