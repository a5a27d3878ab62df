package cmn.l6java.browser.L6NativeBrowser;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;

/**
 * Panel holding the platform's web browser control: L6NativeBrowserWin on Windows, otherwise
 * the stand-in pane STUB_PANE_CLASS when it is on the class path. Without any browser control
 * the panel stays empty, GoToURL answers false and the other calls do nothing.
 */
public class L6NativeBrowser extends Panel {

    /**
     * A platform browser control.
     */
    public interface NativeBrowserBase {
        public void SetHandler(NativeBrowserHandler h);
        public void Destroy();
        public Component GetComponent();
        public boolean GoToURL(String url);
        public void GoBack();
        public void GoForward();
        public void Refresh();
        public void Stop();
        public void SetUserAgentString(String s);
    }

    /**
     * Receives the browser's navigation and progress events.
     */
    public interface NativeBrowserHandler {
        /**
         * @return false to cancel the navigation
         */
        public boolean OnBrowseToURL(String url);

        /** Called on the event dispatch thread. */
        public void OnProgress(int progress, int max_progress);
    }

    /** Stand-in pane used where no native browser control exists. */
    private static final String STUB_PANE_CLASS = "stubs.browser.L6StubBrowserPane";

    /**
     * Null when no browser control could be created, or after Destroy. Every forwarding method
     * checks it.
     */
    private NativeBrowserBase m_impl = null;

    public L6NativeBrowser(NativeBrowserHandler handler) {
        super(new BorderLayout());

        // CreateImpl returns null instead of throwing, so the panel can always be constructed.
        m_impl = CreateImpl();
        if (m_impl != null) {
            // The handler is set before the control's component is added to the panel.
            m_impl.SetHandler(handler);
            add(m_impl.GetComponent(), BorderLayout.CENTER);
        }
    }

    private static NativeBrowserBase CreateImpl() {
        try {
            // On Windows the stub class is never looked up.
            if (L6StaticUtils.IsWindows())
                return new L6NativeBrowserWin();

            // Loaded by name, so a build or install without the stub still runs. Its absence ends
            // in the ClassNotFoundException branch.
            Class<?> c = Class.forName(STUB_PANE_CLASS);
            // Needs a no-argument constructor and must implement NativeBrowserBase. Otherwise the
            // Throwable branch reports it.
            return (NativeBrowserBase)c.getDeclaredConstructor().newInstance();
        } catch(ClassNotFoundException e) {
            // A missing stub is expected and only noted. Any other failure prints a stack trace.
            L6Dbg.pl("No browser control available on this platform");
        } catch(Throwable t) {
            L6Dbg._ex(t, 1, "Could not create the browser control");
        }
        return null;
    }

    /**
     * @return false when there is no browser control
     */
    public boolean GoToURL(String url) { return (m_impl != null) && m_impl.GoToURL(url); }

    public void GoBack() { if (m_impl != null) m_impl.GoBack(); }

    public void GoForward() { if (m_impl != null) m_impl.GoForward(); }

    public void Refresh() { if (m_impl != null) m_impl.Refresh(); }

    public void Stop() { if (m_impl != null) m_impl.Stop(); }

    /**
     * Releases the browser control; the panel is empty afterwards.
     */
    public void Destroy() {
        if (m_impl == null) return;
        m_impl.Destroy();
        // Clearing m_impl makes later calls no-ops and a second Destroy return at once.
        remove(m_impl.GetComponent());
        m_impl = null;
    }

}
