// Stands in for the platform's web browser control (the native one exists on Windows only).
// L6NativeBrowser loads this class by name when it is on the class path.
package stubs.browser;

import cmn.l6java.browser.L6NativeBrowser.L6NativeBrowser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

/**
 * A plain HTML pane: loads pages, asks the handler's OnBrowseToURL before following a clicked
 * link (and follows it only on true), reports progress 0 of 1 while loading and 1 of 1 when done,
 * and keeps a back/forward history.
 */
public class L6StubBrowserPane implements L6NativeBrowser.NativeBrowserBase
{
    private final JEditorPane m_pane = new JEditorPane();
    private final JScrollPane m_scroll = new JScrollPane(m_pane);
    private L6NativeBrowser.NativeBrowserHandler m_handler = null;
    private final List<String> m_history = new ArrayList<String>();
    private int m_pos = -1;
    private String m_user_agent = null;

    public L6StubBrowserPane()
    {
        m_pane.setEditable(false);
        m_pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
            String url = (e.getURL() != null) ? e.getURL().toString() : e.getDescription();
            if (m_handler == null || m_handler.OnBrowseToURL(url)) GoToURL(url);
        });
        m_pane.addPropertyChangeListener("page", e -> Progress(1, 1));
    }

    public void SetHandler(L6NativeBrowser.NativeBrowserHandler h) { m_handler = h; }

    public void Destroy() { m_handler = null; }

    public Component GetComponent() { return m_scroll; }

    public boolean GoToURL(String url)
    {
        while (m_history.size() > m_pos + 1) m_history.remove(m_history.size() - 1);
        m_history.add(url);
        m_pos = m_history.size() - 1;
        Load(url, false);
        return true;
    }

    public void GoBack() { if (m_pos > 0) Load(m_history.get(--m_pos), false); }

    public void GoForward() { if (m_pos < m_history.size() - 1) Load(m_history.get(++m_pos), false); }

    public void Refresh() { if (m_pos >= 0) Load(m_history.get(m_pos), true); }

    /**
     * Unlike a browser control's stop, this only reports progress 0 of 0 to the handler, and a
     * load already under way goes on.
     */
    public void Stop() { Progress(0, 0); }

    /**
     * The string is kept but never sent, so pages load with Java's default HTTP user agent.
     */
    public void SetUserAgentString(String s) { m_user_agent = s; }

    private void Load(String url, boolean reload)
    {
        Runnable r = () -> {
            Progress(0, 1);
            try
            {
                if (reload) m_pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                m_pane.setPage(new URL(url));
            }
            catch (IOException e)
            {
                m_pane.setContentType("text/plain");
                m_pane.setText("Could not load " + url + ":\n" + e);
                Progress(1, 1);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeLater(r);
    }

    /** The handler expects its calls on the event dispatch thread. */
    private void Progress(int progress, int max)
    {
        if (m_handler == null) return;
        if (SwingUtilities.isEventDispatchThread()) m_handler.OnProgress(progress, max);
        else SwingUtilities.invokeLater(() -> { if (m_handler != null) m_handler.OnProgress(progress, max); });
    }
}
