/*
 * Hosts a native browser inside an AWT Canvas on Windows through JNI, where each browser is known
 * by an int instance ID and zero means there is no instance. The static block loads both native
 * libraries and records whether native setup succeeded. When it did, addNotify starts a separate
 * thread that creates the instance and then blocks in its native run loop, while the calling
 * thread waits until creation is done. Navigation and resize calls reach the native side only
 * while an instance exists. Destroy stops the loop, waits for the loop thread's signal, then frees
 * the instance.
 */
package cmn.l6java.browser.L6NativeBrowser;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.utils.L6StaticUtils;

import java.io.File;

import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////

public class L6NativeBrowserWin extends java.awt.Canvas implements L6NativeBrowser.NativeBrowserBase,
                                                                   java.awt.event.ComponentListener {

    /**
     * Sentinel for no native instance; methods skip any native call that takes an ID while
     * m_instanceID equals it.
     */
    private final static int NULL_INSTANCE_VALUE = 0;

    private int m_instanceID = NULL_INSTANCE_VALUE;
    private L6NativeBrowser.NativeBrowserHandler m_handler = null;

    /**
     * Stays false on other systems or when nativeStaticInit fails, and addNotify then creates no
     * instance.
     */
    private static boolean NATIVE_OK = false;
    /**
     * Set by the loop thread once it has tried to create an instance, even if that try yielded
     * zero.
     */
    private boolean m_started = false;

    static {
        if(L6StaticUtils.IsWindows()) {

            // The DLL's path is kept, not just loaded, because its parent directory is what
            // nativeStaticInit receives.
            String p = L6StaticUtils.LoadLibraryGetPath(L6NativeBrowserWin.class,"L6Browser3.dll",true);

            if(p == null) {
                L6Dbg.halt("Could not load L6Browser3.dll! exiting...");
            }
            else if(! L6StaticUtils.LoadLibrary(L6NativeBrowserWin.class,"L6NativeBrowser.jnilib.win")) {
                L6Dbg.halt("Could not load L6NativeBrowser library! exiting...");
            }
            else {
                // For example, a path ending in bin\L6Browser3.dll hands the native init the bin
                // directory.
                NATIVE_OK = nativeStaticInit((new File(p)).getParent());
            }
        }
    }

    private static native boolean nativeStaticInit(String p);
    private native int nativeCreateInstance();
    private native void nativeDestroyInstance(int i);
    private native void nativeRunBrowserLoop(int i);
    private native void nativeStopBrowserLoop(int i);
    private native void nativeGo(int i, String str);
    private native void nativeBack(int i);
    private native void nativeForward(int i);
    private native void nativeSetSize(int i, int w, int h);
    private native void nativeRefresh(int i);
    private native void nativeStop(int i);
    private native void nativeSetUserAgentString(String ua);

    public L6NativeBrowserWin() {
        this.addComponentListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void SetHandler(L6NativeBrowser.NativeBrowserHandler h) {
        m_handler = h;
    }

    /**
     * Repeated calls, such as finalize after an explicit Destroy, do nothing further, because the
     * ID is reset to zero and StopRunLoop returns early on zero.
     */
    public void Destroy() {
        StopRunLoop();

        if(m_instanceID != NULL_INSTANCE_VALUE) nativeDestroyInstance(m_instanceID);
        m_instanceID = NULL_INSTANCE_VALUE;
    }

    public java.awt.Component GetComponent() {
        return this;
    }

    /**
     * With no handler every URL is allowed (true); otherwise the handler's answer is returned.
     */
    protected boolean OnBrowseToURL(String u) {
        return (m_handler == null) ? true : m_handler.OnBrowseToURL(u);
    }
    /**
     * The null check happens now, but m_handler is read again inside run, when the posted task
     * executes.
     */
    protected void OnProgress(int progress, int max_progress) {
        // call progress handler on event dispatcher thread...
        if(m_handler != null) SwingUtilities.invokeLater(new Runnable() { public void run() {
            m_handler.OnProgress(progress, max_progress);
        }});
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void finalize() { Destroy(); }

    public void addNotify() {
        super.addNotify();

        if(NATIVE_OK) {
            // The monitor is taken before the thread starts, so CreateAndRun cannot enter its own
            // synchronized block and call notifyAll until wait below releases it; the signal
            // therefore cannot arrive before the wait.
            synchronized(this) {
                new L6Thread("Native Browser UI Thread") {
                    public void Run() {
                        CreateAndRun();
                    }
                }.Start();

                // Returns once CreateAndRun has created, or failed to create, the instance; an
                // interrupt ends the wait early and is ignored.
                try{wait();}catch(InterruptedException e){}
            }
        }
    }

    /**
     * Runs on the loop thread and returns true only after the native loop has ended, or false at
     * once when creation gave zero.
     */
    private boolean CreateAndRun() {
        synchronized(this) {

            // Frees an instance left from an earlier addNotify before making a new one.
            if(m_instanceID != NULL_INSTANCE_VALUE) nativeDestroyInstance(m_instanceID);
            m_instanceID = nativeCreateInstance();
            // Pushes the current canvas size to the new instance, since resize events before this
            // point had no instance to reach.
            if(m_instanceID != NULL_INSTANCE_VALUE) UpdateSize();

            m_started = true;

            notifyAll(); // trigger the caller to continue
        }

        // nativeRunBrowserLoop blocks this thread until nativeStopBrowserLoop ends it.
        if(m_instanceID != NULL_INSTANCE_VALUE) {
            nativeRunBrowserLoop(m_instanceID);

            // Wakes the timed wait in StopRunLoop.
            synchronized(this) { notifyAll(); } // trigger the destroyer to continue
            return true;
        }

        return false;
    }

    /**
     * m_started is never cleared, so a zero instance ID also means there is no loop to stop. The
     * wait lasts at most 5000 ms.
     */
    private void StopRunLoop() {
        if(! m_started || m_instanceID == NULL_INSTANCE_VALUE) return;
        // Holding the monitor while stopping means the loop thread's notifyAll can only run once
        // wait releases the monitor.
        synchronized(this) {
            nativeStopBrowserLoop(m_instanceID);
            try{wait(5000);}catch(InterruptedException ie){} // waits for up to five seconds for the thread to exit
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public boolean GoToURL(String u) { if(m_instanceID != NULL_INSTANCE_VALUE) nativeGo(m_instanceID, u); return true; }
    /**
     * Does nothing while no instance exists; the same holds for the next three methods.
     */
    public void GoBack() { if(m_instanceID != NULL_INSTANCE_VALUE) nativeBack(m_instanceID); }
    public void GoForward() { if(m_instanceID != NULL_INSTANCE_VALUE) nativeForward(m_instanceID); }
    public void Refresh() { if(m_instanceID != NULL_INSTANCE_VALUE) nativeRefresh(m_instanceID);  }
    public void Stop() { if(m_instanceID != NULL_INSTANCE_VALUE) nativeStop(m_instanceID);  }
    public void SetUserAgentString(String s) { }

    ////////////////////////////////////////////////////////////////////////////////

    // component listener overrides...
    public void componentHidden(java.awt.event.ComponentEvent event) { }
    public void componentMoved(java.awt.event.ComponentEvent event) { }
    /**
     * Each resize forwards the canvas's new width and height.
     */
    public void componentResized(java.awt.event.ComponentEvent event) { UpdateSize(); }
    public void componentShown(java.awt.event.ComponentEvent event) { }

    /**
     * Does nothing before creation; CreateAndRun calls it once the ID is known.
     */
    private void UpdateSize() {
        if(m_instanceID != NULL_INSTANCE_VALUE) nativeSetSize(m_instanceID, getWidth(), getHeight());
    }

    public void paint(java.awt.Graphics g) {
        g.setColor(java.awt.Color.black);
        g.drawLine(0,0,getWidth(),getHeight());
    }

    ////////////////////////////////////////////////////////////////////////////////
} // L6NativeBrowserWin
