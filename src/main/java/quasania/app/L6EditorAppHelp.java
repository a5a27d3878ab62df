/*
 * Builds a single fixed-size help window that shows one help page at a time. Pages are chosen with
 * a row of image buttons at the top or with the left and right arrow keys, which wrap around.
 * Subclasses fill in the pages by overriding SetupHelpPages, which the constructor calls before it
 * lays out and packs the window. Each AddHelpPage call pairs a page with a button in the panel
 * manager, so page numbers follow the order of those calls. A static reference lets ShowInstance
 * bring an existing window to the front instead of building a second one. Destroying the window
 * clears that reference and saves the show-on-startup checkbox to preferences.
 */
package quasania.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PanelManager;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class L6EditorAppHelp extends L6Frame
							 implements ActionListener
{

	/**
	 * Holds one button per page plus any spacers added through AddButtonSpacer or
	 * AddToButtonPanel.
	 */
	private L6Panel m_button_panel = L6Panel.CreateHorizontalStackingPanel(0, true, false);
	private L6Panel m_bottom_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER, true);
	/**
	 * Every page is added here, and the panel manager decides which one is visible.
	 */
	private L6Panel m_page_panel = L6Panel.CreateHorizontalStackingPanel(0, true, false);
	/**
	 * Prefix put in front of every path given to GetImage and GetImageArray. It is empty by
	 * default, so SetImagePath must be called before loading images if the paths are relative to
	 * some folder.
	 */
	private String m_imagepath = "";
	/**
	 * Page indices in this manager follow insertion order: the first AddHelpPage call is page 0.
	 */
	private L6PanelManager m_panel_mgr = new L6PanelManager(null);
	
	/**
	 * Assigned at the very end of the constructor and cleared in OnDestroy. ShowInstance reads it
	 * to decide whether to build a new window.
	 */
	private static L6EditorAppHelp g_help_instance;  // to prevent multiple instances from being created
	
	private static final String kCLOSE = "close";
	private static final String kONLINE = "online";
	
	private L6PreferenceManager m_prefs = null;
	private String m_show_on_startup_prefkey = null;
	private JCheckBox m_show_on_startup_checkbox = new JCheckBox("Show help on startup");
	
	public L6EditorAppHelp(L6PreferenceManager prefs, String show_on_startup_prefkey)
	{
		super(L6EditorAppConfig.APP_NAME + " " + "Help", 2);

		m_prefs = prefs;
		m_show_on_startup_prefkey = show_on_startup_prefkey;
	
		// set up bottom panel
		//
		m_bottom_panel.Add(Box.createVerticalStrut(30));
		m_bottom_panel.Add(new L6ActionButton("Help Online", this, kONLINE));
		m_bottom_panel.Add(Box.createHorizontalStrut(50));
		
		// A missing preference defaults to checked. Without prefs or a key, the checkbox keeps
		// Swing's unselected default and OnDestroy never saves it.
		if (m_prefs != null && m_show_on_startup_prefkey != null)
			m_show_on_startup_checkbox.setSelected(m_prefs.GetBooleanProperty(m_show_on_startup_prefkey, true));
		m_bottom_panel.Add(m_show_on_startup_checkbox);
		m_bottom_panel.Add(Box.createHorizontalStrut(50));
		
		m_bottom_panel.Add(new L6ActionButton("Close", this, kCLOSE));

		// key accelerators
		//
		KeyStroke rtk = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
		KeyStroke ltk = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put (rtk, "next");
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put (ltk, "prev");
		getRootPane().getActionMap().put ("next", new AbstractAction()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Wraps forward: with 3 pages, pressing right on page 2 gives 3, which is >= 3, so
				// page 0 is shown.
				int cur = GetCurrentPage()+1;
				if (cur >= GetNumPages())
					cur = 0;
				ShowPage(cur);
			}
		}
		);
		getRootPane().getActionMap().put ("prev", new AbstractAction()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Wraps backward: with 3 pages, pressing left on page 0 gives -1, so page 2 is
				// shown.
				int cur = GetCurrentPage()-1;
				if (cur < 0)
					cur = GetNumPages()-1;
				ShowPage(cur);
			}
		}
		);

		// call subclass
		//
		SetupHelpPages();
		
		Color bgcol = new Color(0xE59B00);
		
		GetPanel().setOpaque(true);
		SetBackgroundColor(bgcol);
		
		GetPanel().SetBorderLayout(0,0);
		m_button_panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		GetPanel().Add(m_button_panel, BorderLayout.NORTH);
		GetPanel().Add(m_page_panel, BorderLayout.CENTER);
		m_bottom_panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
		GetPanel().Add(m_bottom_panel, BorderLayout.SOUTH);

		setResizable(false);

		// The first page is selected before pack() so the window is sized with a page showing.
		ShowPage(0);
		pack();
		setLocationRelativeTo(null);
		
		// Registered only after construction finishes; if SetupHelpPages throws, no instance is
		// recorded.
		g_help_instance = this;
	}

	protected L6PreferenceManager GetPrefs()
	{
		return m_prefs;
	}

	public static interface HelpKeyHandler
	{
		abstract public void OnHelpKey(Object hint);
	}

	// this makes it so that the help key (F1) brings up help.  the OnHelpKey() method is called on the handler with the object you pass in.
	//
	public static void RegisterHelpKey(JFrame frame, final HelpKeyHandler handler, final Object src)
	{
		AbstractAction help_action = new AbstractAction()
		{
			public void actionPerformed (ActionEvent e)
			{
				handler.OnHelpKey(src);
			}
		};

		// The false argument binds the key press, not the release. WHEN_IN_FOCUSED_WINDOW makes F1
		// work wherever focus sits inside the frame. A second call on the same frame replaces the
		// earlier "HELP" action.
		KeyStroke help_key = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);

		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(help_key, "HELP");
		frame.getRootPane().getActionMap().put("HELP", help_action);
	}

	protected void SetupHelpPages()
	{
		// override in subclass
	}
	
	public void SetBackgroundColor(Color bg)
	{
		GetPanel().setBackground(bg);
	}
	
	protected L6Image GetImage(String path)
	{
		// Passes the runtime class, so a subclass is what the image loader receives, not this base
		// class.
		return new L6Image(getClass(), m_imagepath + path);
	}
	
	protected L6Image[] GetImageArray(String path, int cols, int rows)
	{
		return L6ImageLoader.LoadImageGrid(getClass(), m_imagepath + path, cols, rows);
	}
	
	protected void SetImagePath(String imagepath)
	{
		m_imagepath  = imagepath;
	}
	
	protected void AddHelpPage(String ref, Object page, L6Image img[])
	{
		// The array needs at least two entries: index 0 is the normal image and index 1 the second
		// image. A shorter array throws ArrayIndexOutOfBoundsException.
		AddHelpPage(ref, page, img[0], img[1]);
	}
	
	protected void AddHelpPage(String ref, Object page, L6Image img, L6Image img_ro)
	{
		// page can be a component or an L6Image

		int pp_w = m_page_panel.getWidth();
		int pp_h = m_page_panel.getHeight();

		Component comp = null;

		int comp_w = 0;
		int comp_h = 0;

		// Only image pages contribute a size. A Component page leaves comp_w and comp_h at 0, so
		// the panel keeps its current size.
		if (page instanceof L6Image)
		{
			comp_w = ((L6Image)page).Width();
			comp_h = ((L6Image)page).Height();
			comp = new L6ImageLabel(((L6Image)page));
		}
		else if (page instanceof Component)
		{
			comp = (Component)page;
		}
		else
		{
			// Any other page type is ignored silently: no button is added and the page count does
			// not change.
			return;
		}

		// The panel grows to the largest image seen so far: a 400x300 panel given a 350x320 image
		// becomes 400x320.
		if (comp_w > pp_w)
			pp_w = comp_w;
		if (comp_h > pp_h)
			pp_h = comp_h;
		m_page_panel.SetSize(pp_w, pp_h);

		// The button gets no listener of its own, only the ref as its command. It is wired to its
		// page through the panel manager below.
		L6ActionButton button = new L6ActionButton(img, img_ro, null, ref);
		button.setFocusable(false);

		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		m_button_panel.Add(button);
		m_page_panel.Add(comp);

		// Pairs the page with its button, giving it the next page index.
		m_panel_mgr.AddPanel(comp, button);
	}

	public void AddButtonSpacer(int w)
	{
		AddToButtonPanel(Box.createHorizontalStrut(w));
	}

	public void AddToButtonPanel(Component comp)
	{
		m_button_panel.Add(comp);
	}

	public void AddToBottomPanel(Component c)
	{
		m_bottom_panel.Add(c);
	}
	
	public void ShowPage(int pagenum)
	{
		m_panel_mgr.ShowPanel(pagenum);
	}

	public int GetCurrentPage()
	{
		return m_panel_mgr.GetSelectedPanelIndex();
	}

	public int GetNumPages()
	{
		return m_panel_mgr.GetNumPanels();
	}
	
	public void Show()
	{
		show();
	}
	
	/**
	 * The class must have a public constructor taking (L6PreferenceManager, String), or the
	 * exception is logged and no window appears. If a window already exists, it is only raised,
	 * and the arguments given here are ignored.
	 */
	public static void ShowInstance(Class clas, L6PreferenceManager prefs, String show_on_startup_prefkey)
	{
		L6EditorAppHelp instance = GetInstance();
		
		if (instance == null)
		{
			Constructor constructor;
			try
			{
				constructor = clas.getConstructor(new Class[]{L6PreferenceManager.class, String.class});  
				instance = (L6EditorAppHelp)constructor.newInstance(new Object[]{prefs, show_on_startup_prefkey});
				instance.Show();
			}
			catch (Exception ex)
			{
				L6Dbg.ex(ex);
			}
		}
		else
		{
			 instance.toFront();
		}
	}
	
	public void OnClose(WindowEvent e)
	{
		dispose();
	}
	
	public void OnDestroy()
	{
		// Clearing the static reference lets the next ShowInstance call build a fresh window.
		g_help_instance = null;
		
		// The checkbox state is written back only here, when the window is destroyed, not each
		// time it is toggled.
		if (m_prefs != null && m_show_on_startup_prefkey != null)
			m_prefs.SetBooleanProperty(m_show_on_startup_prefkey, m_show_on_startup_checkbox.isSelected());
	}
	
	public static L6EditorAppHelp GetInstance()
	{
		return g_help_instance;
	}

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Dispatches on the command strings that the constructor gave the Close and Help Online
		// buttons.
		if (cmd == kCLOSE)
		{
			Close(true);
		}
		else if (cmd == kONLINE)
		{
			GoOnline();
		}
	}
	
	public void GoOnline()
	{
		L6PlatformUtils.OpenWebBrowser(L6CustomToneWebInterface.GetSupportURL());
	}

}
