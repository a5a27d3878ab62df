/*
 * A frame that wraps a native web browser and intercepts its navigation. Links to tone files are
 * not shown in the page. They are queued on m_urls_to_load for a background thread started by
 * Show. That thread downloads each link, parses it into a patch or bundle, saves it into the
 * download directory and passes it to the handler. Pages that are not internal can be sent to the
 * system browser. The Swing side and the loader thread share the queue, guarded by its own
 * monitor, and the m_running flag; OnDestroy clears the flag and wakes the thread.
 */
package quasania.app;

import cmn.l6java.browser.L6NativeBrowser.L6NativeBrowser;
import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6Thread;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.io.L6FileBrowser;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.net.L6NetUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This class is responsible of customtone web browsing and loading
 * patches from customtone.
 */
public class L6ToneTransferBrowser extends L6Frame.AWTFrame
implements L6NativeBrowser.NativeBrowserHandler, Runnable, ActionListener {

	// Options:
	/*
	 * If true, all external links in customtone pages will
	 * be opened in the system default browser.
	 */
	public static boolean OPT_OPEN_EXTERNAL_LINKS_IN_DEFAULT_BROWSER	= true;

	/**
	 * When true, GoTo and OnBrowseToURL print each URL they receive to standard output.
	 */
	public static boolean OPT_PRINT_URL				= false;

	// The unique instance of L6ToneTransferBrowser:
	private static L6ToneTransferBrowser g_instance	= null;

	// The object on which to report errors:
	private IL6ErrorHandler m_error_handler			= null;

	// The native browser:
	private L6NativeBrowser m_browser				= new L6NativeBrowser(this);

	// The handler which will handle the loaded patches:
	private CustomToneBrowserHandler m_handler		= null;

	// Urls which will need to be loaded; multithreaded:
	private Vector m_urls_to_load					= new Vector();

	// true if the browser is running:
	private boolean m_running						= false;

	// The home url for the browser:
	private String m_home_url						= null;

	// The progress bar when loading pages:
	private JProgressBar m_progress_bar				= null;

	// Action commands:
	private static final String kBACK				= "back";
	private static final String kFORWARD			= "forward";
	private static final String kHOME				= "home";
	private static final String kREFRESH			= "ref";
	private static final String kSTOP				= "stop";
	private static final String kSHOWDOWNLOADS		= "showdl";
	/**
	 * actionPerformed matches commands with ==, so each button must be given these very constant
	 * objects; kCLEARDOWNLOADS belongs to the Clear button of DownloadedTonesBrowser, not to the
	 * toolbar.
	 */
	private static final String kCLEARDOWNLOADS		= "clrdl";

	// Pointer to this browser only:
	private L6ToneTransferBrowser m_this_browser	= this;

	// The different file types that this browser supports:
	private L6ToneFileFilter m_file_filter = 
		 new L6ToneFileFilter.MultiTypeFileFilter (7, 0, "");

	// The browser showing the tones which have been downloaded:
	private DownloadedTonesBrowser m_downloaded_tones_browser = null;

	// The directory to download the tones:
	private File m_download_dir = null;

	public static void main(String[] args)
	{
		// Standalone run with no handler, error handler or download directory: downloaded tones
		// are parsed but not saved or passed on, and errors go to L6Dbg.
		new L6ToneTransferBrowser(null, null, null, "http://www.patchsite.example").Show();
	}

	/**
	 * Builds the toolbar and the downloads window but does not start the loader thread; Show does
	 * that. Any argument may be null, and the null checks on m_handler, m_error_handler and
	 * m_download_dir cover that.
	 */
	public L6ToneTransferBrowser(CustomToneBrowserHandler handler,
			IL6ErrorHandler error_handler, File download_dir,
			String home_url) {
		super();

		setTitle("CustomTone");
		m_error_handler		= error_handler;
		m_home_url			= home_url;
		m_handler			= handler;
		m_download_dir		= download_dir;

		this.enableEvents(201L);
		this.setLayout(new BorderLayout());

		if (m_browser != null) {
			this.Add(m_browser, BorderLayout.CENTER);
		}

		L6Panel top_panel = new L6Panel();
		top_panel.setBorder(new EmptyBorder(5,10,5,10));
		top_panel.SetBoxLayout(BoxLayout.X_AXIS);

		this.Add(top_panel, BorderLayout.NORTH);

		m_progress_bar = new JProgressBar();
		m_progress_bar.setMaximumSize(new Dimension(150, 20));

		// Every toolbar button goes through SetNonFocusable, so clicking it does not take keyboard
		// focus.
		top_panel.Add(SetNonFocusable(new L6ActionButton("Back",
				this, kBACK)));
		top_panel.Add(Box.createHorizontalStrut(10));
		top_panel.Add(SetNonFocusable(new L6ActionButton("Forward",
				this, kFORWARD)));
		top_panel.Add(Box.createHorizontalStrut(30));
		top_panel.Add(SetNonFocusable(new L6ActionButton("Home",
				this, kHOME)));
		top_panel.Add(Box.createHorizontalStrut(10));
		top_panel.Add(SetNonFocusable(new L6ActionButton("Refresh",
				this, kREFRESH)));
		top_panel.Add(Box.createHorizontalStrut(10));
		top_panel.Add(SetNonFocusable(new L6ActionButton("Stop",
				this, kSTOP)));
		// The glue takes up the free width, pushing the progress bar and the downloads button to
		// the right edge.
		top_panel.Add(Box.createGlue());
		top_panel.Add(m_progress_bar);
		top_panel.Add(Box.createHorizontalStrut(10));

		top_panel.Add(SetNonFocusable(new L6ActionButton("Show Downloaded Tones",
				this, kSHOWDOWNLOADS)));

		setResizable(true);
		setSize(870, 650);
		setLocationRelativeTo(null);

		// Must stay after m_download_dir is assigned, because the inner frame's constructor reads
		// m_download_dir, m_file_filter and m_this_browser.
		m_downloaded_tones_browser =
			new DownloadedTonesBrowser();
	}

	public void Add(Component c, Object constraints) {
		add(c, constraints);
	}

	public void paint(Graphics g) {
		this.paintComponents(g);
	}

	/**
	 * OnDestroy runs first, so the loader thread is told to stop and the native browser is
	 * destroyed before the frame itself is released.
	 */
	public void dispose() {
		OnDestroy();
		super.dispose();
	}

	/**
	 * A close request first clears the static instance through OnClose, then disposes the frame;
	 * all other window events get the default handling.
	 */
	public void processWindowEvent(WindowEvent e)
	{
		switch(e.getID()) {
		case WindowEvent.WINDOW_CLOSING:
			OnClose(e);
			dispose();
			break;
		default:
			super.processWindowEvent(e);
		}
	}

	/**
	 * The m_running guard keeps repeated calls from starting more than one loader thread while the
	 * browser is running.
	 */
	public void Show() {

		if (!m_running) {
			m_running = true;
			new L6Thread(this, "CustomTone browser").start();
		}

		show();
		// On macOS the native browser is hidden and shown again after a one-second sleep;
		// invokeLater runs this on the event dispatch thread, so the UI is blocked for that
		// second.
		if (L6StaticUtils.IsMacOS()) {
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				L6StaticUtils.Sleep(1000);
				if (m_browser != null) {
					m_browser.setVisible(false);
					m_browser.setVisible(true);
				}
			}});
	    }
	}

	public void GoTo(String url) {
		if (OPT_PRINT_URL) {
			System.out.println("GoToURL: "+url);
		}
		if (m_browser != null) {
			m_browser.GoToURL(url);
		}
	}

	public void GoHome() {
		if (m_browser != null) {
			m_browser.GoToURL(m_home_url);
		}
	}

	public void GoBack() {
		if (m_browser != null) {
			m_browser.GoBack();
		}
	}

	public void GoForward() {
		if (m_browser != null) {
			m_browser.GoForward();
		}
	}

	public void Refresh() {
		if (m_browser != null) {
			m_browser.Refresh();
		}
	}

	public void Stop() {
		if (m_browser != null) {
			m_browser.Stop();
		}
	}

	/**
	 * Returns whether the native browser should navigate to url itself. For example, a URL
	 * containing ttw_filetype=l6file, or one whose extension the filter accepts, is queued for
	 * download and returns false.
	 */
	public boolean OnBrowseToURL(String url) {
		boolean should_load_url = true;
		if (OPT_PRINT_URL) {
			System.out.println("OnBrowseToURL: "+url);
		}

		// If this is a type of file the browser can handle:
		// 1) If this is a link to a tone file, -> false
		// 2) If this is a link to another URL in customtone, -> true
		// 3) If this is a link to an external URL, -> false and in default browser
		if (url.indexOf("ttw_filetype=l6file") != -1
				|| m_file_filter.IsValidExtension(L6FileUtils.GetFileExtension(url))) {
			should_load_url = false;

			// The add and the notifyAll happen under the queue's lock, so a loader thread waiting
			// in run wakes and sees the new entry.
			synchronized(m_urls_to_load) {
				m_urls_to_load.add(url);
				m_urls_to_load.notifyAll();
			}
		}
		else if (OPT_OPEN_EXTERNAL_LINKS_IN_DEFAULT_BROWSER) {
			// This check runs only while the option is on; with it off, every link that is not a
			// tone file loads in the embedded browser.
			if (!L6CustomToneWebInterface.IsCustomtoneInternalPage(url)) {
				should_load_url = false;
				L6PlatformUtils.OpenWebBrowser(url);
			}
		}
		return should_load_url;
	}

	/**
	 * A positive maximum shows real progress; for example (30, 120) fills a quarter of the bar.
	 * Zero or a negative maximum resets the bar to a disabled range of 0 to 1 with value 0.
	 */
	public void OnProgress(int actual_progress, int max_progress) {
		if (max_progress > 0) {
			m_progress_bar.setEnabled(true);
			m_progress_bar.setMinimum(0);
			m_progress_bar.setMaximum(max_progress);
			m_progress_bar.setValue(actual_progress);
		}
		else {
			m_progress_bar.setEnabled(false);
			m_progress_bar.setMinimum(0);
			m_progress_bar.setMaximum(1);
			m_progress_bar.setValue(0);
		}
	}

	/**
	 * Clearing the singleton lets the next ShowInstance build a fresh frame; processWindowEvent
	 * disposes this one right after.
	 */
	public void OnClose(WindowEvent e) {
		g_instance = null;
	}

	/**
	 * notifyAll wakes a loader thread blocked in wait, so it can see m_running is false and leave
	 * run.
	 */
	public void OnDestroy() {
		m_running = false;
		synchronized (m_urls_to_load) {
			m_urls_to_load.notifyAll();
		}
		if (m_browser != null) {
			m_browser.Destroy();
		}
	}

	private Component SetNonFocusable(Component c) {
		c.setFocusable(false);
		return c;
	}

	/**
	 * Restores the frame from a minimized state before raising it.
	 */
	public void ToFront() {
		L6Frame.SetMinimized(this, false);
		toFront();
	}

	/**
	 * The arguments are used only when no instance exists; if one does, it is shown and raised
	 * with its original handler, directory and home URL.
	 */
	public static void ShowInstance(CustomToneBrowserHandler handler,
			IL6ErrorHandler iL6ErrorHandler, File download_dir,
			String home_url) {
		if (g_instance == null) {
			g_instance = new L6ToneTransferBrowser(handler, iL6ErrorHandler,
					download_dir, home_url);
			g_instance.Show();
		}
		else {
			g_instance.Show();
			g_instance.ToFront();
		}
	}

	/**
	 * g_instance is cleared before dispose, so a new instance can be created even while this one
	 * is shutting down.
	 */
	public static void DestroyInstance() {
		if (g_instance != null) {
			L6ToneTransferBrowser browser = g_instance;
			g_instance = null;
			browser.hide();
			browser.dispose();
		}
	}

	public static L6ToneTransferBrowser GetInstance() {
		return g_instance;
	}

	/**
	 * Runs on the loader thread, so the handler callbacks and the downloads list refresh happen
	 * there and not on the Swing event thread. Objects that are neither a patch nor a bundle are
	 * dropped without notice. Any exception, including a failed save, skips the handler callback
	 * and is reported instead.
	 */
	private void OnLoadToneFromURL(String url) {
		try {
			Object obj = LoadToneObjectFromURL(url);
			String name = null;
			if (obj instanceof L6Patch) {
				L6Patch patch = (L6Patch) obj;
				name = patch.GetName();
				if ((name == null) || ("".equals(name))) {
					// Try and see if we can get the name from the request :
					final String c_search = "ttw_filename=";
					// Name from the query: with ...?ttw_filename=Lead/1, i points just past the
					// '=', j stops at the next '/', and "Lead" is decoded and set as the patch
					// name; with no later '/', the name runs to the end of the URL.
					int i = url.indexOf(c_search);
					if (i != -1) {
						i += c_search.length();

						int j = url.indexOf('/', i);
						if (j == -1) {
							j = url.length();
						}
						name = L6StringUtils.DecodeURL(url.substring(i, j));
						patch.SetName(name);
					}
				}

				// We need to save the patch to the downloaded tones directory:
				SaveDownloadedObject(patch, patch.GetName());

				if (m_handler != null) {
					m_handler.OnLoadCustomTonePatch(this, patch);
				}
			} else if (obj instanceof L6Bundle) {

				// Compute the name of the bundle:
				int i = url.lastIndexOf('/');
				if (i != -1) {
					String filename = L6StringUtils.DecodeURL(url
							.substring(i + 1));
					name = L6FileUtils.GetNameWithoutExtension(filename);
				}

				// We need to save the bundle to the downloaded tones directory:
				L6Bundle bundle = (L6Bundle) obj;
				bundle.SetName(name);
				SaveDownloadedObject(bundle, name);
				if (m_handler != null) {
					m_handler.OnLoadCustomToneBundle(this, bundle);
				}
			} 

		} catch (Exception ex) {
			if (m_error_handler != null) {
				m_error_handler.HandleException(this, ex,
						"Error while loading patch from URL");
			} else {
				L6Dbg.ex(ex);
			}
		}
	}

	/**
	 * Returns false without writing when the name is null, the download directory is missing, the
	 * filter has no extension for the object, or the object is not an IFF container. The name
	 * passes through PrepareFileName before the extension is added.
	 */
	private boolean SaveDownloadedObject(Object obj, String name)
	throws IOException {
		if (name == null)
			return false;
		if (m_download_dir == null || !m_download_dir.exists())
			return false;

		// If this file type is supported:
		String ext = m_file_filter.GetDefaultExtensionForObject(obj);
		if (ext != null) {
			String dest_file_name = L6FileUtils.PrepareFileName(name);
			File dest_file = new File(m_download_dir,
					L6FileUtils.AddExtension(dest_file_name, ext));

			if (obj instanceof IL6IFFContainer) {
				L6IFFUtils.SaveFile(dest_file, (IL6IFFContainer) obj);
				m_downloaded_tones_browser.Update();
				return true;
			}
		}
		return false;
	}

	private InputStream GetInputStreamFromURL(String a_url)
	throws IOException {
		URL url = new URL(a_url);
		URLConnection con = L6NetUtils.OpenURLConnection(url);
		return con.getInputStream();
	}

	private Object LoadToneObjectFromURL(String url)
	throws IOException {
		InputStream is = GetInputStreamFromURL(url);
		Object obj = L6PatchUtils.LoadPatchObject(is);
		is.close();
		return obj;
	}

	/**
	 * Takes the queue length under the lock, then removes one URL at a time, in FIFO order,
	 * holding the lock only for that removal. Downloads therefore run unlocked, so OnBrowseToURL
	 * can still enqueue meanwhile. n is re-read after each removal, so URLs added during a batch
	 * are handled in the same batch. An interrupt while waiting ends the thread.
	 */
	public void run() {
		// This is a separate thread used to load patches
		// in the client
		while (m_running) {
			int n = 0;
			synchronized (m_urls_to_load) {
				if (!m_running) {
					return;
				}
				n = m_urls_to_load.size();
				if (n == 0) {
					try {
						m_urls_to_load.wait();
					} catch (InterruptedException e) {
						return;
					}
					n = m_urls_to_load.size();
				}
			}
			while (n > 0) {
				String url = null;
				synchronized (m_urls_to_load) {
					url = (String) m_urls_to_load.remove(0);
					n = m_urls_to_load.size();
				}
				OnLoadToneFromURL(url);
			}
		}
	}

	/**
	 * Patch and bundle callbacks come from the loader thread after saving;
	 * OnLoadExistingDownloadedTone comes from opening a file in the downloads window.
	 */
	public static interface CustomToneBrowserHandler {
		public void OnLoadCustomTonePatch(L6ToneTransferBrowser browser,
				L6Patch patch);
		public void	OnLoadExistingDownloadedTone(
				L6ToneTransferBrowser browser,
				File file);
		public void OnLoadCustomToneBundle(L6ToneTransferBrowser browser,
				L6Bundle bundle);
	}

	/**
	 * A non-static inner frame; it reads the outer browser's handler, filter and download
	 * directory, and its Clear button reports to the outer actionPerformed.
	 */
	public class DownloadedTonesBrowser
	extends L6Frame
	implements L6FileBrowser.FileBrowserHandler {

		private L6FileBrowser m_file_browser	= null;
		private L6ActionButton m_clear_btn		= null;

		public DownloadedTonesBrowser() {
			super("Downloaded Tones", 0);

			m_clear_btn = new L6ActionButton("Clear", m_this_browser, kCLEARDOWNLOADS);
			m_clear_btn.setFocusable(false);

			m_file_browser = new L6FileBrowser(this, m_file_filter);
			// The file browser's virtual root is the download directory, which may be null.
			SetDownloadDir(m_download_dir);

			L6Panel panel = GetPanel();
			panel.SetBorderLayout();

			panel.Add(m_clear_btn, BorderLayout.SOUTH);
			panel.Add(new JScrollPane(m_file_browser), BorderLayout.CENTER);

			panel.setPreferredSize(new Dimension(200,400));

			pack();
			CenterOnScreen();
			setResizable(true);
		}

		public void SetDownloadDir(File download_dir) {
			m_file_browser.SetVirtualRootDir(download_dir);
		}

		public void Show() {
			super.Show();
			toFront();
		}

		public void Hide() {
			hide();
		}

		public void Update() {
			m_file_browser.UpdateFiles();
		}

		/**
		 * Closing only hides this window, so "Show Downloaded Tones" brings back the same
		 * instance.
		 */
		public void OnClose(WindowEvent e) {
			Hide();
		}

		public void OnDestroy() { }
		public boolean OnFileBrowserKeyPressed(L6FileBrowser browser,
				KeyEvent key_event) {
			return false;
		}

		/**
		 * Forwards every open to the handler, whether it was a double click or not.
		 */
		public void OnFileBrowserOpenFile(L6FileBrowser browser, File file,
				boolean double_click) {
			if (m_handler != null) {
				m_handler.OnLoadExistingDownloadedTone(m_this_browser, file);
			}
		}

		public void OnFileBrowserSelectFile(L6FileBrowser browser, File file) { }

		public void OnFileBrowserChangeDirectory(L6FileBrowser browser,
				File new_dir) {
			// Clear is enabled only when the new directory passes IsParentOf against the download
			// directory; actionPerformed checks the same rule again before deleting.
			m_clear_btn.setEnabled (L6FileUtils.IsParentOf(m_download_dir, new_dir));
		}
	}

	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (cmd == kBACK) {
			GoBack();
		}
		else if (cmd == kFORWARD) {
			GoForward();
		}
		else if (cmd == kHOME) {
			GoHome();
		}
		else if (cmd == kREFRESH) {
			Refresh();
		}
		else if (cmd == kSTOP) {
			Stop();
		}
		else if (cmd == kSHOWDOWNLOADS) {
			m_downloaded_tones_browser.Show();
		}
		else if (cmd == kCLEARDOWNLOADS) {
			// Deletes only the plain files directly inside the current directory; subfolders and
			// their contents are kept. success is combined with &=, so a single failed delete, or
			// a listing that returns null, shows the error alert after the directory is set again
			// on the file browser.
			File cur_dir = m_downloaded_tones_browser.m_file_browser.GetCurrentDirectory();
			if (cur_dir != null
					&& cur_dir.exists()
					&& L6FileUtils.IsParentOf(m_download_dir, cur_dir)) {
				
				if (L6Dialog.ShowYesNo(m_downloaded_tones_browser,
						"Clear?", "This will erase the contents of this directory. Continue?"))
				{
					File[] files = cur_dir.listFiles();
					boolean success = true;
					if (files != null) {
						for (int i=0; i < files.length; i++) {
							if (files[i].isFile()) {
								success &= files[i].delete();
							}
						}
					}
					else {
						success = false;
					}
					
					m_downloaded_tones_browser.m_file_browser.SetCurrentDirectory(cur_dir);
					
					if (!success) {
						L6MsgDialog.ShowAlert(m_downloaded_tones_browser,
								"Error", "An error occured while deleting files.");
					}
				}
			}
		}
	}

	public static final String PREFKEY_DOWNLOADED_TONES_DIR	=
										"customtone_browser.downloaded_tones_dir";
	public static final String PREFKEY_EDITOR_TO_FRONT_ON_DOWNLOAD =
		"customtone_browser.editor_to_front_on_download";
	public static final boolean PREFDEF_EDITOR_TO_FRONT_ON_DOWNLOAD	= true;
}
