/*
 * Builds and runs a Swing librarian window that shows files on the computer in a left pane and the
 * connected device's bundle of patches and banks in a right tree, with an info panel and button
 * strips between and below them. Buttons and popup items post fixed command strings to an
 * action-listener thread built around this frame, and keyboard shortcuts call actionPerformed
 * directly; each command is dispatched in actionPerformed to local helpers or to the
 * LibrarianHandler supplied by the owner. Patches move between files, an optional
 * bundle/collection browser that takes over the left pane, and the device bundle, and every
 * structural change is checked by the bundle validator first. Shared state in m_mode, m_busy, the
 * file-selection status and m_bundle_browser drives which controls Buttons enables. Callers
 * construct the frame, call Init once to build the GUI and start the action thread, and call
 * Destroy to stop that thread and store the window preferences.
 */
package quasania.librarian;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceLocationFormatter;
import cmn.l6java.device.L6DeviceStatusLabel;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6ActionListenerThread;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PopupMenu;
import cmn.l6java.gui.L6SimpleFocusTraversalPolicy;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.patch.L6BundleBrowser;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.gui.patch.L6PatchTreeRenderer;
import cmn.l6java.gui.patch.L6ToneInfoPanel;
import cmn.l6java.io.L6FileBrowser;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6FileFormatException;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchClipboard;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.patch.L6PatchTemplate;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import quasania.tonetranslation.L6ToneCompatibilityFilter;

/**
 * Besides being the window, the frame is the callback target for its own file browser, patch tree,
 * bundle browser and tree renderer, and it also receives the device patch manager's sync events
 * and the preference manager's change events.
 */
public class L6Librarian extends L6Frame
                         implements ActionListener,
                                    L6FileBrowser.FileBrowserHandler,
                                    L6PatchTree.PatchTreeHandler,
                                    L6PatchManager.PatchSyncListener,
                                    L6PreferenceManager.PreferenceListener,
                                    L6BundleBrowser.BundleBrowserHandler,
                                    L6PatchTreeRenderer.Formatter
{
   private static final boolean SHOW_INFOMODE_BUTTON = false;

   private static final boolean ENABLE_BANK_FILE_OBJECTS = false;

   /**
    * When true, SaveCurrentPatch opens its chooser in the home directory if that directory exists,
    * instead of in the file browser's current directory.
    */
   private static final boolean ALWAYS_USE_DEFAULT_DIR_FOR_SAVE_FILECHOOSER = true;
   
   /**
    * Character sequence watched by SecretKeyListener; Init hands it over and that listener sizes
    * its buffer from its length, so it must be non-null by the time Init runs.
    */
   private String m_secret_string = null;

   /**
    * True while the window is in the tall layout; Expand writes it, Init copies it onto the expand
    * toggle, and Destroy stores it under PREFKEY_WINDOWEXPANDED.
    */
   private boolean      m_expanded = false;
   /**
    * Frame width recorded right after the first pack in Init, just before resizing is switched
    * off.
    */
   private int          m_fixed_width = 0;

   /**
    * Null while no device is attached; most device actions check for null and return early, but
    * the tree renderer and paste read the device directly.
    */
   private L6Device            m_device;
   /**
    * Cached device name shown in the tree header and in the sync prompt after a bundle is sent;
    * null when no device is set.
    */
   private String              m_device_name;
   /**
    * Every button and popup item posts its command here; Init starts the thread after building the
    * controls and Destroy stops it.
    */
   L6ActionListenerThread      m_actionlistener_thread = new L6ActionListenerThread( this, "L6Librarian action thread" );

   private L6FileBrowser       m_file_browser;
   private JScrollPane         m_file_browser_scrollpane;
   private L6PatchTree         m_patch_tree;
   private L6PopupMenu         m_patch_tree_popup;
   private PatchTreeScrollPane m_patch_tree_scrollpane;
   
   /**
    * Non-null while a bundle or collection browser is attached in the left pane in place of the
    * file browser; most left-pane commands, selection handlers and button rules branch on it.
    */
   private L6BundleBrowser     m_bundle_browser = null;
   /**
    * Label under the left pane that shows the current directory or, while a bundle browser is
    * attached, the bundle or collection name.
    */
   private JLabel              m_current_dir_label;

   /**
    * Icon that reports connection status; it also drives the text of m_device_status_label and
    * carries the reconnect and secret-key listeners.
    */
   private L6DeviceStatusLabel m_device_status_icon;
   private JLabel              m_device_status_label;
   private JLabel              m_device_browser_header = new JLabel( "", JLabel.CENTER );
   private L6ToneInfoPanel     m_info_panel;
   
   private Images              m_images = new Images();
   private LibrarianHandler    m_handler;
   /**
    * May be null; paths that replace patches or banks check for null and then do nothing, while
    * the bundle-send check calls it directly.
    */
   private L6PatchTree.BundleStructureValidator m_bundle_validator = null;
   /**
    * Receives every exception caught by this frame through HandleException, with this frame as the
    * parent.
    */
   private IL6ErrorHandler     m_error_handler;
   private L6PreferenceManager m_prefs;

   /**
    * Fraction of the device load done; PatchTreeScrollPane clamps it to 0..1 when it draws the
    * progress bar.
    */
   private float               m_load_progress = 0.f;
   /**
    * Text drawn above the progress bar; null draws no text.
    */
   private String              m_load_progress_msg = null;
   
   /**
    * One of the MODE_ constants; it is set through SetMode and decides which overlay the patch
    * tree pane paints and whether device actions are allowed.
    */
   private int                 m_mode = MODE_NOT_CONNECTED;
   /**
    * Extra busy flag set by SetBusy; together with m_mode it decides whether the patch tree is
    * enabled.
    */
   private boolean             m_busy = false;
   
   private Buttons             m_buttons = new Buttons();
   private JLabel              m_info_bar = null;
   
   private L6ActionButton      m_online_button = null;
   
   /**
    * Holds one of UNKNOWN_FILE through COLLECTION_FILE for the current file browser selection and
    * is read by Buttons to enable file actions.
    */
   private int                 m_current_file_selection_status = 0;
   /**
    * Patch type of the selected patch file (0, 1 or 2 as mapped in SetSelectedFileType); compared
    * with the device patch's GetType to decide whether Send is allowed.
    */
   private int                 m_current_file_selection_patchtype = 0;

   /**
    * Pushes the progress bar fill one pixel lower on macOS and leaves it in place elsewhere.
    */
   private int                 m_progress_bar_offst_y = ( L6StaticUtils.IsMacOS() ) ? 1 : 0;
   
   /**
    * Fallback home directory used only when the PREFKEY_HOME_DIR preference is missing.
    */
   private File                m_default_home_dir = null;
   
   /**
    * Reused by every patch render call; the location formatter fills its prefix and icon, which
    * are read straight away.
    */
   private L6DeviceLocationFormatter.Info m_device_location_info = new L6DeviceLocationFormatter.Info();
   
   /**
    * Holds the patch tree and whichever left-pane component is shown, swapped when a bundle
    * browser is attached or detached.
    */
   private L6SimpleFocusTraversalPolicy  m_focuspolicy = new L6SimpleFocusTraversalPolicy();

   // major dimensions
   private static final int DEFAULT_HEIGHT        = 500;
   /**
    * Lower bound for drag resizing in ExpandBy; Expand itself is not clamped to it.
    */
   private static final int MINIMUM_HEIGHT        = 400;
   /**
    * Pixels left free below the screen height when the window is expanded.
    */
   private static final int EXPANED_HEIGHT_PADDING = 100;
   private static final int BROWSER_WIDTH         = 200;

   /**
    * Values of m_current_file_selection_status; only VALID_PATCH_FILE, BUNDLE_FILE and
    * COLLECTION_FILE enable file-specific buttons.
    */
   private static final int UNKNOWN_FILE         = -1; // used by m_current_file_selection_status
   private static final int NO_FILES             = 0;
   private static final int MULTIPLE_FILES       = 1;
   private static final int FOLDER               = 2;
   private static final int VALID_PATCH_FILE     = 3;
   private static final int BUNDLE_FILE          = 4;
   private static final int COLLECTION_FILE      = 5;

   /**
    * IsConnected treats NOT_CONNECTED and CONNECTING as disconnected, while IsBusy treats every
    * mode other than NOT_CONNECTED and IDLE as busy.
    */
   public static final int MODE_NOT_CONNECTED            = -1;
   public static final int MODE_IDLE                     =  0;
   public static final int MODE_CONNECTING               =  1;
   public static final int MODE_BUSY_REFRESHING          =  2;
   public static final int MODE_BUSY_SYNC_READ           =  3;
   public static final int MODE_BUSY_SYNC_WRITE          =  4;

   /**
    * actionPerformed compares commands with ==, so events must carry these constants themselves;
    * an equal string built at run time matches no branch.
    */
   public static final String kPREVIEWFILE = "preview file";
   public static final String kEDITFILE = "edit file";
   public static final String kNEW_PATCH = "new";
   public static final String kNEW_FOLDER = "newfolder";
   public static final String kDELETE_FILE = "delete";
   public static final String kPREVIEWPATCH = "preview patch";
   public static final String kRENAMEPATCH = "rename patch";
   public static final String kEDITPATCH = "edit patch";
   public static final String kCOPYPATCH = "copypatch";
   public static final String kPASTEPATCH = "pastepatch";
   public static final String kREFRESHDEVICE = "refresh device";
   public static final String kRECONNECT = "reconnect";
   public static final String kSYNC_READ = "sync read";
   public static final String kSYNC_WRITE = "sync write";
   public static final String kSYNC = "sync";
   public static final String kSYNC_SEND_SELECTED = "send sel";
   public static final String kSYNC_GET_SELECTED = "get sel";
   public static final String kGET_BUNDLE = "save bundle";
   public static final String kSEND_BUNDLE = "load bundle";
   public static final String kGET_SELECTED = "get patch";
   public static final String kSEND_SELECTED = "send patch";
   public static final String kEXPAND = "expand";
   public static final String kINFO_MODE_CHANGED = "infomodechanged";
   public static final String kCLOSE_BUNDLE_BROWSER = "closebb";
   public static final String kSAVE_BUNDLE_BROWSER = "savebb";
   public static final String kSAVEAS_BUNDLE_BROWSER = "saveasbb";
   public static final String kCONVERT_BUNDLE_BROWSER = "convertbb";
   public static final String kCONFIGURE = "config";
   public static final String kONLINE = "online";
   public static final String kHELP = "help";
   
   /**
    * Preference keys read by this frame; the window position and expanded keys are written in
    * Destroy and read back in Init.
    */
   public static final String PREFKEY_HOME_DIR = "librarian.home_dir";
   public static final String PREFKEY_DBLCLK_OPENS = "librarian.double_click_opens_editor";
   public static final String PREFKEY_MATCH_FILENAME = "librarian.ask_match_filename";
   public static final String PREFKEY_WINDOWPOSITION = "librarian.window_pos";
   public static final String PREFKEY_WINDOWEXPANDED = "librarian.window_expanded";
   
   /**
    * Stays false until preferences are loaded; OnPreferenceChanged then reads it with a default of
    * true.
    */
   private boolean m_double_click_opens_editor = false;


   // ------------------------------------------------------------------------------------------------------
   // INNER CLASSES
   // ------------------------------------------------------------------------------------------------------

   public interface LibrarianHandler
   {
      /**
       * Callbacks through which the frame hands device refresh, reconnect, sync, file loading,
       * bundle events and the side buttons to its owner; every method receives the frame itself
       * where an owner is passed.
       */
      public void OnRefreshDevice( L6Librarian owner );
      public void OnLibrarianForceReconnect( L6Librarian owner );
      
      /**
       * Sync directions passed to OnSyncDevice; the write commands and the post-send prompt use
       * SYNC_DEV_TO_COMP, and the read command uses SYNC_COMP_TO_DEV.
       */
      public static final int SYNC_CHOOSE = 0;
      public static final int SYNC_DEV_TO_COMP = 1;
      public static final int SYNC_COMP_TO_DEV = 2;
      /**
       * With selected true the sync is limited to objects flagged beforehand by
       * FlagSelectedUnsynchronizedObjects.
       */
      public void OnSyncDevice( L6Librarian owner, int dir, boolean selected );

      public void OnLoadFilePatch( L6Librarian owner, File file, L6Patch patch, boolean edit );
      public void OnLoadFileTemplate( L6Librarian owner, File file, L6PatchTemplate tmpl );
      public void OnNewPatch( L6Librarian owner );
      public void OnLoadDevicePatch( L6Librarian owner, L6Patch patch, boolean edit );

      /**
       * Returning false makes OnClose hide the window; returning true leaves the window as the
       * handler left it.
       */
      public boolean OnLibrarianClosed( L6Librarian owner );

      /**
       * Called before any non-directory file is opened; returning false stops OpenFile with no
       * message.
       */
      public boolean OnLibrarianApproveFileToOpen( L6Librarian owner, File file, boolean edit );
      /**
       * Turns a file into a patch, template, bundle or other object; each caller checks the result
       * with instanceof and treats anything else as unusable.
       */
      public Object OnLibrarianGetObjectForFile( File file );

      public void OnPostModifyPatchTree( L6Librarian owner );
      public void OnBundleBrowserClosed( L6BundleBrowser ee );

      public void OnPostBundleReplaceData();

      public void OnLibrarianConfigure( L6Librarian owner );
      public void OnLibrarianOnline( L6Librarian owner );
      public void OnLibrarianHelp( L6Librarian owner );
      public void OnLibrarianDebug();
   }   

   
   // ------------------------------------------------------------------------------------------------------
   // CONSTRUCTOR
   // ------------------------------------------------------------------------------------------------------

   public L6Librarian( String title,
                       LibrarianHandler handler,
                       L6PatchTree.BundleStructureValidator bundle_validator,
                       IL6ErrorHandler error_handler,
                       L6PreferenceManager prefs,
                       String secret_String )
   {
      // DO_NOTHING_ON_CLOSE leaves closing to OnClose, so the handler gets to decide before the
      // window goes away.
      super( title + " - Tone Locker", JFrame.DO_NOTHING_ON_CLOSE );
      
      m_handler = handler;
      
      m_error_handler = error_handler;
      
      m_prefs = prefs;
      // Registers for preference events before the GUI exists; GoToHomeDir ignores calls until
      // Init has created the file browser.
      m_prefs.AddPreferenceListener( this );
      // Runs with a null device only to clear the name and set the browser header text to null.
      SetDevice( null );

      m_secret_string = secret_String;
      
      // The patch tree does not exist yet, so this only stores the validator; Init calls
      // SetBundleValidator again once the tree is built.
      SetBundleValidator( bundle_validator );
   }
   
   /**
    * Sets the fallback used by GetHomeDir when no home directory preference is stored.
    */
   public void SetDefaultTonesDir( File path )
   {
      m_default_home_dir = path;
   }
   
   /**
    * Moves the file browser to the home directory and makes it the browser's default; it does
    * nothing if the directory is unknown or missing, or if Init has not run.
    */
   public void GoToHomeDir()
   {
      File home_dir = GetHomeDir();
      if ( ( home_dir != null ) && home_dir.exists() && ( m_file_browser != null ) )
      {
         m_file_browser.SetDefaultDir( home_dir );
         m_file_browser.SetCurrentDirectory( home_dir );
      }
   }
   
   /**
    * Returns the stored preference path, or the default tones directory if there is no preference,
    * or null if neither exists; the path is not checked for existence here.
    */
   public File GetHomeDir()
   {
      String def_val = m_default_home_dir == null ? null : m_default_home_dir.getPath();
      String dir_path = m_prefs.GetStringProperty( L6Librarian.PREFKEY_HOME_DIR, def_val );
      if ( dir_path != null )
      {
         return new File( dir_path );
      }
      return null;
   }

   /**
    * Needs Init to have run, since the file browser is created there.
    */
   public File GetCurrentDirectory()
   {
      return m_file_browser.GetCurrentDirectory();
   }
   
   /**
    * Moves the sync listener from the old device's patch manager to the new one, so sync events
    * arrive only from the device currently shown.
    */
   public void SetDevice( L6Device device )
   {
      if ( m_device != null )
      {
         m_device.GetPatchManager().RemovePatchSyncListener( this );
      }

      m_device = device;
      m_device_name = null; 

      if ( m_device != null )
      {
         m_device_name = m_device.GetName();
         m_device.GetPatchManager().AddPatchSyncListener( this );
      }

      // The header shows the device name, or no text when no device is set.
      m_device_browser_header.setText( m_device_name );
   }

   /**
    * Stores the validator and forwards it to the patch tree when the tree already exists.
    */
   public void SetBundleValidator( L6PatchTree.BundleStructureValidator bundle_validator )
   {
      m_bundle_validator = bundle_validator;
      
      if ( m_patch_tree != null )
      {
         m_patch_tree.SetValidator( m_bundle_validator );
      }
   }

   /**
    * Called for window close requests, which the constructor routes here by using
    * DO_NOTHING_ON_CLOSE.
    */
   public void OnClose( WindowEvent e )
   {
      if ( ! m_handler.OnLibrarianClosed( this ) )
      {
         hide();
      }
   }
   
   /**
    * Absolute position of the sync button inside the bottom button bar.
    */
   private static final int SYNC_BUTTON_X = 585;
   private static final int SYNC_BUTTON_Y = 1;
   
   /**
    * Builds the whole window once, advancing the progress signal as it goes, wires all controls to
    * the action thread, and finally starts that thread and sets up keyboard focus order.
    */
   public void Init( L6ProgressSignal signal )
   {
      signal.SetMessage( "Loading Tone Locker" );
      
      // Images must be set up before any LoadImg or button-creation call below.
      m_images.Init( signal ); 

      //-----------------------------------------------------
      // VAR AND MEMBER INITIALIZATION
      //-----------------------------------------------------

      // load font
      Font config_font = new Font( "Verdana", Font.BOLD, 11 );

      // load background images
      L6Image bg_top_img = m_images.LoadImg( "bgtop.png" );
      L6Image bg_tile_img = m_images.LoadImg( "bgmiddle.png" );
      L6Image bg_bottom_img = m_images.LoadImg( "bgbottom.png" );

      //-----------------------------------------------------
      // MAIN PANEL
      //-----------------------------------------------------

      final L6Panel main_panel = new BackgroundPanel( bg_top_img, 
                                                      bg_tile_img, 
                                                      bg_bottom_img,
                                                      DEFAULT_HEIGHT
                                                    );
      // Sizing runs before the layout is filled: pack measures the background panel, the width is
      // kept, and resizing is switched off, so height changes only through Expand and ExpandBy.
      signal.Increment();
      SetPanel( main_panel );
      pack();
      m_fixed_width = getWidth();
      setResizable( false );

      setLocationRelativeTo( null );

      // restore window position and expanded state from the previous session
      L6GUIUtils.RecallWindowPositionPreference( m_prefs, this, PREFKEY_WINDOWPOSITION, false );
      // Restores the expanded state after the remembered position so Expand can pull the window up
      // when it would reach past the screen bottom.
      Expand( m_prefs.GetBooleanProperty( PREFKEY_WINDOWEXPANDED, false ) );
      
      main_panel.SetGridBagLayout();

      //-----------------------------------------------------
      // VARS
      //-----------------------------------------------------
      
      int right_col_width = 250;
      // Width hints passed to AddGridBag for the left, right and side columns.
      int left_col_width = 54;
      int patbtn_cell_column_width = 50;
      
      int button_panel_height = 36;
      
      //-----------------------------------------------------
      // PANELS
      //-----------------------------------------------------

      // button panels
      L6Panel file_buttons = L6Panel.CreateHorizontalStackingPanel( -1, true, false );
      // Two strips of buttons placed above the file browser and above the device tree.
      L6Panel device_buttons = L6Panel.CreateHorizontalStackingPanel( -1, true, false );
      
      // lower row
      L6Panel parent_panel = L6Panel.CreateAbsolutePanel( false );
      
      // browser containers
      L6Panel file_browser_panel = L6Panel.CreateGridBagPanel( false );
      // Each browser container stacks a title, a scroll pane and a status label in three grid
      // rows.
      L6Panel patch_browser_panel = L6Panel.CreateGridBagPanel( false );
      
      // side panel
      L6Panel side_panel = L6Panel.CreateGridBagPanel( false );

      // Fixing the side panel's width at 250 while leaving height at 0 lets the grid bag give it
      // the full column height.
      side_panel.setPreferredSize( new Dimension( right_col_width, 0 ) );
      side_panel.setMinimumSize( new Dimension( right_col_width, 0 ) );
      
      L6Panel logo_panel = L6Panel.CreateAbsolutePanel( false );
      // The logo panel is 105 pixels tall; the get/send strip sits at y 43 across the full column
      // width, and the three round buttons sit at y 11.
      logo_panel.setPreferredSize(  new Dimension(  right_col_width, 105 ) );
      L6Panel patch_size_buttons = L6Panel.CreateHorizontalStackingPanel( 0, false, false );
      logo_panel.Add( patch_size_buttons, 0, 43, right_col_width, 43 );
      L6ActionButton configure_button = m_images.CreateButtonUpDown( "configure.png", m_actionlistener_thread, kCONFIGURE );
      m_online_button = m_images.CreateButtonUpDown( "online.png", m_actionlistener_thread, kONLINE );
      L6ActionButton help_button = m_images.CreateButtonUpDown( "help.png", m_actionlistener_thread, kHELP );
      logo_panel.Add( configure_button, 22, 11 );
      logo_panel.Add( m_online_button, 94, 11 );
      logo_panel.Add( help_button, 183, 11 );
      
      AddMouseoverDescription( configure_button, "Click to configure for a hardware device" );
      AddMouseoverDescription( m_online_button, "Click here to access CustomTone.com, an online library of Tones for Line 6 devices" );
      AddMouseoverDescription( help_button, "Click to view help" );

      // The side panel's first row holds the logo panel, the second the info panel, and the third
      // a 20-pixel spacer.
      side_panel.AddGridBag( logo_panel, 0, 0, 1, 1 );

      // update
      signal.Increment( 10 );

      // device info panel
      m_info_panel = new L6ToneInfoPanel( true );
      // Only the info panel has vertical weight 1.0, so it takes all spare height in the side
      // column.
      side_panel.AddGridBag( m_info_panel, 0, 1, 1, 1, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 10, 0, 10 ), 0, 0 );
      side_panel.AddGridBag( Box.createRigidArea( new Dimension( right_col_width, 20 ) ), 0, 2, 1, 1 );
      
      AddMouseoverDescription( m_info_panel, L6LibrarianStrings.MOUSEOVER_INFO_PANEL );

      // Selected means the info panel follows the device tree; unselected means it follows the
      // left list, as read by IsInfoPanelInDeviceMode.
      m_buttons.m_info_mode = m_images.CreateToggleButtonUpPressedDown( "showfor.png", m_actionlistener_thread, kINFO_MODE_CHANGED );
      AddMouseoverDescription( m_buttons.m_info_mode, "Click to switch to show info for the left list, or the right list" );

      //-----------------------------------------------------
      // ADD COMPONENTS TO MAIN PANEL
      //-----------------------------------------------------

      main_panel.AddGridBag( file_buttons, 1, 0, 1, 1, 0, 30, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
      // Main grid: column 1 is the file side, column 2 the side panel spanning two rows, column 3
      // the device side, columns 0 and 4 are 15-pixel struts, and row 2 is the button bar across
      // all five columns.
      main_panel.AddGridBag( device_buttons, 3, 0, 1, 1, 0, 30, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
      
      main_panel.AddGridBag( file_browser_panel, 1, 1, 1, 1, left_col_width, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      
      main_panel.AddGridBag( side_panel, 2, 0, 1, 2, right_col_width, 0, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL );
      main_panel.AddGridBag( patch_browser_panel, 3, 1, 1, 1, patbtn_cell_column_width, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      
      // absolute positioner panel as parent of buttons
      main_panel.AddGridBag( parent_panel, 0, 2, 5, 1, 0, button_panel_height, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL );
      
      // side padding
      main_panel.AddGridBag( Box.createHorizontalStrut( 15 ), 0, 1, 1, 1 );
      main_panel.AddGridBag( Box.createHorizontalStrut( 15 ), 4, 1, 1, 1 );

      //-----------------------------------------------------
      // EXPANDED BUTTON (goes against the right side of parent_panel)
      //-----------------------------------------------------

      m_buttons.m_expand = m_images.CreateToggleButtonUpDown( "expand.png", m_actionlistener_thread, kEXPAND );
      // The expand toggle is placed at x 695 in the bottom bar.
      m_buttons.m_expand.SetInverted( true );
      parent_panel.Add( m_buttons.m_expand, 695, 10 );
      // The adapter registers itself on the toggle in its constructor, so no reference needs to be
      // kept.
      new ResizeHandleAdapter( m_buttons.m_expand ); // enable resizeControl
      
      //-----------------------------------------------------
      // INFO BAR
      //-----------------------------------------------------
      
      // update
      signal.Increment( 10 );

      // Text line in the bottom bar that MouseoverDescriptionListener fills with the hovered
      // control's description.
      m_info_bar = new JLabel();
      m_info_bar.setFont( L6GUIUtils.GetDefaultFont() );
      parent_panel.Add( m_info_bar, 20, 2, 557, 20 );

      //-----------------------------------------------------
      // SYNC BUTTON
      //-----------------------------------------------------

      m_buttons.m_sync = m_images.CreateButtonUpDown( "sync.png", m_actionlistener_thread, kSYNC );
      // The sync button, like the expand toggle and the status icon, is placed at absolute
      // coordinates in the bottom bar.
      parent_panel.Add( m_buttons.m_sync, SYNC_BUTTON_X, SYNC_BUTTON_Y );
      AddMouseoverDescription( m_buttons.m_sync, L6LibrarianStrings.MOUSEOVER_SYNC_BUTTON );

      //=====================================================
      // FILE BROWSER
      //=====================================================
      
      // browser
      L6ToneFileFilter.MultiTypeFileFilter files_filter = new L6ToneFileFilter.MultiTypeFileFilter( 7, 0, "" );
      // The file browser reports selection, opening, directory changes and keys back to this
      // frame.
      m_file_browser = new L6FileBrowser( this, files_filter );
      
      //=====================================================
      // PATCH TREE COMPONENT
      //=====================================================
      
      // patch tree
      Font new_patch_tree_font = L6GUIUtils.GetDefaultFont();
      // use a renderer
      L6PatchTreeRenderer treeRenderer = new L6PatchTreeRenderer();
      // Making this frame the renderer's formatter routes each device bank and patch through
      // GetPatchTreeItemRenderInfo.
      treeRenderer.SetFormatter( this );
      if ( new_patch_tree_font != null )
      {
         treeRenderer.setFont( new_patch_tree_font );
      }
      // patch tree itself
      m_patch_tree = new L6PatchTree( new L6Bundle(),
                                      this,
                                      treeRenderer
                                    );
      
      // Now that the tree exists, the validator stored by the constructor is applied to it.
      SetBundleValidator( m_bundle_validator );
      
      // Popup items post the same commands as the buttons, so actionPerformed handles both alike.
      m_patch_tree_popup = new L6PopupMenu( m_patch_tree );
      m_patch_tree_popup.AddMenuItem( "Edit", m_actionlistener_thread, kEDITPATCH );
      m_patch_tree_popup.AddMenuItem( "Load", m_actionlistener_thread, kPREVIEWPATCH );
      m_patch_tree_popup.AddMenuItem( "Rename", m_actionlistener_thread, kRENAMEPATCH );
      m_patch_tree_popup.AddSeperator();
      m_patch_tree_popup.AddMenuItem( "Copy", m_actionlistener_thread, kCOPYPATCH );
      m_patch_tree_popup.AddMenuItem( "Paste", m_actionlistener_thread, kPASTEPATCH );
      m_patch_tree_popup.AddSeperator();
      m_patch_tree_popup.AddMenuItem( "Write to device", m_actionlistener_thread, kSYNC_SEND_SELECTED );
      m_patch_tree_popup.AddMenuItem( "Read unmodified from device", m_actionlistener_thread, kSYNC_GET_SELECTED );
      
      // ensure the menu items are up to date before the popup is shown
      m_patch_tree_popup.addPopupMenuListener( new PopupMenuListener()
      {
         // Refreshing the buttons just before the popup appears also refreshes the popup items'
         // enabled state, such as Paste needing clipboard data.
         public void popupMenuWillBecomeVisible( PopupMenuEvent e )
         {
            m_buttons.Update();
         }

         public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
         {
         }

         public void popupMenuCanceled( PopupMenuEvent e )
         {
         }
      } );
      
      //=====================================================
      // UPDATE AND CREATE FILE/PATCH BROWSER CONTAINERS
      //=====================================================
      
      // update progress
      int pad_x = 10;
      int browser_width = right_col_width;
      int browser_height = 30;
      int title_height = 30;
      signal.Increment( 5 );
      
      // tiny fixed sizes so the gridbag layout manager picks the real size
      m_file_browser_scrollpane = new JScrollPane( m_file_browser, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ) {
              
               // A 1x1 size for preferred, minimum and maximum keeps the scroll pane from asking
               // for space, so the grid bag weights decide its real size.
               private Dimension prefsize = new Dimension( 1, 1 );
               

               public Dimension getPreferredSize()
               {
                  return prefsize;
               }
               
               public Dimension getMinimumSize()
               {
                  return prefsize;
               }
               
               public Dimension getMaximumSize()
               {
                  return prefsize;
               }
            };
      
      // current dir
      m_current_dir_label = new JLabel();
      // Double-clicking this label opens a folder chooser through OnDoubleClickPath.
      m_current_dir_label.setHorizontalAlignment( JLabel.CENTER );
      m_current_dir_label.setFont( L6GUIUtils.GetDefaultFont() );

      m_current_dir_label.addMouseListener( new MouseAdapter()
      {
         public void mouseClicked( MouseEvent e )
         {
            // An even click count triggers, so the second and fourth clicks of a fast burst both
            // act.
            if ( ( e.getClickCount() % 2 ) == 0 )
            {
               OnDoubleClickPath();
            }
         }
      } );

      JLabel file_title = new JLabel( "File Browser", JLabel.CENTER );
      file_title.setFont( config_font );
      
      // double-click to toggle sorting
      file_title.addMouseListener( new MouseAdapter()
      {
         // Flips on each double-click of the title, so the file browser swaps between sorting by
         // type and its other order.
         public boolean m_sortbytype = false;
         
         public void mouseClicked( MouseEvent e )
         {
            if ( ( e.getClickCount() % 2 ) == 0 )
            {
               m_sortbytype = ! m_sortbytype;
               m_file_browser.SetSortByType( m_sortbytype );
            }
         }
      } );

      // The title row is 14 high and the path label 23 high with no vertical weight; only the
      // scroll pane row grows.
      file_browser_panel.AddGridBag( file_title, 0, 0, 1, 1, 0, 14, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      file_browser_panel.AddGridBag( m_file_browser_scrollpane, 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      file_browser_panel.AddGridBag( m_current_dir_label, 0, 2, 1, 1, 0, 23, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      
      // set mouseover descriptions
      AddMouseoverDescription( m_file_browser, "File Browser: Shows the contents of the current directory. Double-click files to open them." );
      // OnFileBrowserChangeDirectory and UpdateCurrentDirText keep this label in step with the
      // left pane.
      AddMouseoverDescription( m_current_dir_label, "Shows the current directory path" );
      
      // The device tree's scroll pane also draws the busy overlay and progress bar over the tree.
      m_patch_tree_scrollpane = new PatchTreeScrollPane( m_patch_tree );

      // device label
      m_device_status_label = new JLabel();
      m_device_status_label.setHorizontalAlignment( JLabel.CENTER );
      m_device_status_label.setFont( L6GUIUtils.GetDefaultFont() );
      
      // One listener shared by the status label and the status icon: Alt-click flips the static
      // L6Device.IMPATIENT_MODE flag, and an even click count without Alt posts a reconnect.
      MouseAdapter status_click_listener = new MouseAdapter()
      {
         public void mouseClicked( MouseEvent e )
         {
            if ( ( e.getModifiersEx() & e.ALT_DOWN_MASK ) != 0 )
            {
               L6Device.IMPATIENT_MODE = ! L6Device.IMPATIENT_MODE;
            }
            else if ( ( e.getClickCount() % 2 ) == 0 )
            {
               // The reconnect goes through the action thread like a button press, with the
               // adapter as the event source.
               m_actionlistener_thread.actionPerformed( new ActionEvent( this, 0, kRECONNECT ) );
            }
         }
      };
      
      m_device_status_label.addMouseListener( status_click_listener );

      // The icon writes its status text into m_device_status_label, so both change together.
      m_device_status_icon = new L6DeviceStatusLabel( 1 );
      m_device_status_icon.SetTextLabel( m_device_status_label );
      // Placed at x 645 in the bottom bar, between the sync button and the expand toggle.
      parent_panel.Add( m_device_status_icon, 645, 0 );
      
      m_device_status_icon.addMouseListener( status_click_listener );
      
      // typing the secret string over the status icon triggers the debug handler
      new SecretKeyListener( m_device_status_icon, m_secret_string );

      // The device header reuses the bold title font of the file browser title.
      m_device_browser_header.setFont( config_font );
      
      // Same three-row stack as the file side: header, tree pane that takes all spare height, and
      // status label.
      patch_browser_panel.AddGridBag( m_device_browser_header, 0, 0, 1, 1, 0, 14, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      patch_browser_panel.AddGridBag( m_patch_tree_scrollpane, 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      patch_browser_panel.AddGridBag( m_device_status_label, 0, 2, 1, 1, 0, 23, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH );
      
      // set mouseover strings
      AddMouseoverDescription( m_patch_tree, L6LibrarianStrings.MOUSEOVER_DEVICE_BROWSER );
      // Descriptions appear in the info bar while the pointer is over these components.
      AddMouseoverDescription( m_device_status_label, "Shows the status of the MIDI/USB connection and Flash Memory version of device" );
      AddMouseoverDescription( m_device_status_icon, "Shows the status of the MIDI/USB connection" );
      
      // update
      signal.Increment( 10 );
      
      //-----------------------------------------------------
      // BUTTONS
      //  (file_buttons are positioned inside the panel by the
      //   L6Panel.CreateHorizontalStackingPanel() call.)
      //-----------------------------------------------------
      
      // file panel buttons
      
      file_buttons.Add( m_buttons.m_close_bundle_browser = m_images.CreateButtonUpDown( "back.png", m_actionlistener_thread, kCLOSE_BUNDLE_BROWSER ) );
      // Only the close button gets a Swing tooltip; the other buttons get info-bar descriptions
      // below.
      m_buttons.m_close_bundle_browser.setToolTipText( "Click to exit the bundle/collection browser" );
      file_buttons.Add( m_buttons.m_new_patch = m_images.CreateButtonUpDown( "new.png", m_actionlistener_thread, kNEW_PATCH ) );
      file_buttons.Add( m_buttons.m_new_folder = m_images.CreateButtonUpDown( "newfolder.png", m_actionlistener_thread, kNEW_FOLDER ) );
      file_buttons.Add( m_buttons.m_delete_file = m_images.CreateButtonUpDown( "delete.png", m_actionlistener_thread, kDELETE_FILE ) );
      file_buttons.Add( m_buttons.m_preview_file = m_images.CreateButtonUpDown( "load.png", m_actionlistener_thread, kPREVIEWFILE ) );
      file_buttons.Add( m_buttons.m_edit_file = m_images.CreateButtonUpDown( "edit.png", m_actionlistener_thread, kEDITFILE ) );
      file_buttons.Add( m_buttons.m_save_bundle_browser = m_images.CreateButtonUpDown( "save.png", m_actionlistener_thread, kSAVE_BUNDLE_BROWSER ) );

      // The close and save buttons stay hidden until a bundle browser is attached;
      // UpdateLeftListButtons sets their visibility from then on.
      m_buttons.m_close_bundle_browser.setVisible( false );
      m_buttons.m_save_bundle_browser.setVisible( false );

      // Get/send buttons live in the strip inside the logo panel, not in the bottom bar.
      patch_size_buttons.Add( m_buttons.m_get_tone = m_images.CreateButtonUpDown( "get_patch.png", m_actionlistener_thread, kGET_SELECTED ) );
      patch_size_buttons.Add( m_buttons.m_send_tone = m_images.CreateButtonUpDown( "send_patch.png", m_actionlistener_thread, kSEND_SELECTED ) );
      patch_size_buttons.Add( m_buttons.m_get_bundle = m_images.CreateButtonUpDown( "get_bundle.png", m_actionlistener_thread, kGET_BUNDLE ) );
      patch_size_buttons.Add( m_buttons.m_send_bundle = m_images.CreateButtonUpDown( "send_bundle.png", m_actionlistener_thread, kSEND_BUNDLE ) );
      
      // patch panel buttons
      device_buttons.Add( m_buttons.m_refresh = m_images.CreateButtonUpDown( "refresh.png", m_actionlistener_thread, kREFRESHDEVICE ) );
      // Load and edit on the device side use the same images as the file side but send different
      // commands.
      device_buttons.Add( m_buttons.m_preview_patch = m_images.CreateButtonUpDown( "load.png", m_actionlistener_thread, kPREVIEWPATCH ) );
      device_buttons.Add( m_buttons.m_edit_patch = m_images.CreateButtonUpDown( "edit.png", m_actionlistener_thread, kEDITPATCH ) );
      
      // set mouseover strings
      AddMouseoverDescription( m_buttons.m_new_patch, L6LibrarianStrings.MOUSEOVER_NEW );
      // Most remaining descriptions come from L6LibrarianStrings; the rest are written inline.
      AddMouseoverDescription( m_buttons.m_preview_file, L6LibrarianStrings.MOUSEOVER_PREVIEW_FILE );
      AddMouseoverDescription( m_buttons.m_edit_file, L6LibrarianStrings.MOUSEOVER_EDIT_FILE );
      AddMouseoverDescription( m_buttons.m_get_tone, L6LibrarianStrings.MOUSEOVER_GET_TONE );
      AddMouseoverDescription( m_buttons.m_send_tone, "Click to load the selected file into the current device" );
      AddMouseoverDescription( m_buttons.m_get_bundle, "Click to save the entire contents of a device as a bundle on your computer" );
      AddMouseoverDescription( m_buttons.m_send_bundle, "Click to load all the data from a bundle file into the current device" );
      AddMouseoverDescription( m_buttons.m_refresh, "Click to get a fresh copy of the data from the current device" );
      AddMouseoverDescription( m_buttons.m_preview_patch, L6LibrarianStrings.MOUSEOVER_PREVIEW_DEVICE );
      AddMouseoverDescription( m_buttons.m_edit_patch, L6LibrarianStrings.MOUSEOVER_EDIT_DEVICE );
      AddMouseoverDescription( m_buttons.m_expand, "Click to expand the height of the window or return it to normal height" );
      AddMouseoverDescription( m_buttons.m_delete_file, "Click to delete the highlighted file(s) or folder(s) in the list below" );
      AddMouseoverDescription( m_buttons.m_new_folder, "Click to create a new folder on your hard disk (or in the current collection)" );
      AddMouseoverDescription( m_buttons.m_save_bundle_browser, "Click to save the changes you've made to this bundle or collection" );
      AddMouseoverDescription( m_buttons.m_close_bundle_browser, "Click to close this bundle or collection" );
            
      // update
      m_buttons.Update();

      // Fills the path label for the file browser's starting directory.
      OnFileBrowserChangeDirectory( m_file_browser, m_file_browser.GetCurrentDirectory() );

      // The last progress step comes before the thread starts and focus is set up.
      signal.Increment( 15 );
      
      //-----------------------------------------------------
      // START THREADS
      //-----------------------------------------------------

      m_actionlistener_thread.Start();

      //-----------------------------------------------------
      // ADJUST COMPONENT STATE (AFTER VISIBLE)
      //-----------------------------------------------------

      m_buttons.m_expand.setSelected( m_expanded );


      //-----------------------------------------------------
      // KEYBOARD NAVIGATION
      //-----------------------------------------------------

      GetPanel().setFocusCycleRoot( true );
      // With the panel as focus cycle root, traversal follows the order components are added here:
      // the patch tree first, then the file browser.
      GetPanel().setFocusTraversalPolicy( m_focuspolicy );
      
      // HideBundleBrowser and ShowBundleBrowser swap the file browser entry in this list for the
      // bundle tree and back.
      m_focuspolicy.AddComponent( m_patch_tree );
      m_focuspolicy.AddComponent( m_file_browser );
      
      // Focus wraps from the last component back to the first.
      m_focuspolicy.SetWraps( true );
      m_focuspolicy.SetFocusDefault( true );
   }

   public void OnDestroy()
   {
      
   }
      
   /**
    * Stops the action thread with argument 0 before storing preferences, so no queued command runs
    * while the frame is shutting down; Init restores what is stored here.
    */
   public void Destroy()
   {
      m_actionlistener_thread.Stop( 0 );
      
      L6GUIUtils.StoreWindowPositionPreference( m_prefs, this, PREFKEY_WINDOWPOSITION, false );
      m_prefs.SetBooleanProperty( PREFKEY_WINDOWEXPANDED, m_expanded );
   }
   
   // -------------------------------------------------------------------
   // GUI methods.
   // -------------------------------------------------------------------

   private void Expand( boolean expanded )
   {
      // Expanded height is the screen height minus the padding; for example a 1080-pixel screen
      // gives a 980-pixel panel, while collapsing returns to DEFAULT_HEIGHT.
      int screen_height = (int)getToolkit().getScreenSize().getHeight();
      
      GetPanel().SetSize( GetPanel().getWidth(), expanded ? screen_height - EXPANED_HEIGHT_PADDING : DEFAULT_HEIGHT );
      // pack resizes the frame around the new panel height, since the frame itself is not
      // resizable.
      pack();

      // Measures how far the frame reaches past 96% of the screen; on a 1080 screen the limit is
      // 1036, so a frame at y 100 that is 1010 tall gives 74.
      int bottom_pad = getY() + getHeight() - (int)( screen_height * 0.96 );
      
      // Only expanding moves the window; collapsing keeps its top edge where it is.
      if ( expanded && bottom_pad > 0 )
      {
         // Continuing the example, the frame moves up to y 26, and any result below 0 is clamped
         // to the top of the screen.
         int new_y = getY() - bottom_pad;
         
         if ( new_y < 0 )
         {
            new_y = 0;
         }
         
         setLocation( getX(), new_y );
      }
      
      // The flag is set after the resize so Destroy saves the state that was actually applied.
      m_expanded = expanded;
   }
   
   /**
    * Adds a drag delta to the panel height with a floor of MINIMUM_HEIGHT and no ceiling; a
    * 500-pixel panel dragged up by 150 ends at 400, not 350, and m_expanded is left as it was.
    */
   private void ExpandBy( int deltaY )
   {
      int height = GetPanel().getHeight() + deltaY;
      
      if ( height < MINIMUM_HEIGHT )
      {
         height = MINIMUM_HEIGHT;
      }
      
      GetPanel().SetSize( GetPanel().getWidth(), height );
      pack();
   }

   // -------------------------------------------------------------------
   // Random methods.
   // -------------------------------------------------------------------

   public void SetOnlineButtonVisible( boolean is_visible )
   {
      // Safe to call before Init, when the button does not exist yet; the call is then ignored.
      if ( m_online_button != null )
      {
         m_online_button.setVisible( is_visible );
      }
   }
   
   /**
    * Replaces the bundle shown in the device tree; the renderer adds device status only when this
    * bundle is the one GetBundle returns.
    */
   public void SetPatchTreeBundle( L6Bundle bundle )
   {
      m_patch_tree.SetBundle( bundle );
   }
   
   /**
    * AWT is suspended while the tree is rebuilt and the info panel refreshed, then resumed;
    * UpdateInfo gets true so the file browser selection is not re-read.
    */
   public void UpdatePatchTree()
   {
      L6GUIUtils.SuspendAWT();

      m_patch_tree.Update();
      UpdateInfo( true );

      L6GUIUtils.ResumeAWT();
   }
   
   public void SetPatchTreeSelection( L6Patch patch )
   {
      m_patch_tree.SetSelection( patch );
   }
   
   public void SetPatchTreeSelection( int bank_index, int patch_index )
   {
      m_patch_tree.SetSelection( bank_index, patch_index );
   }

   /**
    * Expands the device tree bank with the given index.
    */
   public void ExpandPatchTreeBand( int band_index )
   {
      m_patch_tree.ExpandBank( band_index );
   }
   
   /**
    * Every mode change recomputes the tree's enabled state, the buttons and the connecting
    * message.
    */
   public void SetMode( int mode )
   {
      m_mode = mode;
      UpdateStates();
   }
   
   /**
    * The tree, its scroll pane and scroll bar are enabled only when the mode is IDLE and no busy
    * flag is set; while disabled the scroll pane paints a white overlay and ignores the mouse
    * wheel.
    */
   private void UpdateStates()
   {
      // For example SetBusy(true) in IDLE disables the tree even though the mode itself is idle.
      boolean idle = ( ( m_mode == MODE_IDLE ) && ( ! m_busy ) );

      m_patch_tree.setEnabled( idle );
      m_patch_tree_scrollpane.setEnabled( idle );
      m_patch_tree_scrollpane.getVerticalScrollBar().setEnabled( idle );
      m_patch_tree_scrollpane.repaint();

      m_buttons.Update();

      // Puts the "Connecting..." override on the status icon in CONNECTING mode and removes it
      // otherwise.
      UpdateConnectingStatus();
   }
   
   public void SetBusy( boolean busy )
   {
      m_busy = busy;
      UpdateStates();
   }
   
   public boolean IsBusy()
   {
      // The literals are MODE_NOT_CONNECTED and MODE_IDLE, so a disconnected device is not busy,
      // while CONNECTING and the three BUSY_ modes are.
      return ( m_busy || ( ( m_mode != -1 ) && ( m_mode != 0 ) ) );
   }
   
   private boolean IsConnected()
   {
      // IDLE and all BUSY_ modes count as connected; only NOT_CONNECTED and CONNECTING do not.
      return ( ( m_mode != MODE_NOT_CONNECTED ) && ( m_mode != MODE_CONNECTING ) );
   }
   
   /**
    * Only the tree scroll pane is repainted, since that is where the bar is drawn; the bar appears
    * only in the three busy modes.
    */
   public void SetDeviceProgress( float progress, String msg )
   {
      m_load_progress_msg = msg;
      m_load_progress = progress;
      m_patch_tree_scrollpane.repaint();
   }
   
   public File SaveCurrentPatch( File preferred_file )
   { 
      // Uses this frame as the parent for any dialog.
      return SaveCurrentPatch( this, preferred_file );
   }
   
   /**
    * Saves the device's current patch and returns the file written, or null when there is no
    * device, the user cancels a dialog, or writing fails, in which case the error handler is told.
    */
   public File SaveCurrentPatch( Frame parent, File preferred_file )
   {
      if ( m_device == null )
      {
         return null;
      }

      L6Patch patch = m_device.GetPatchManager().GetCurrentPatch();
      
      File file = preferred_file;
      if ( file != null )
      {
         // With a preferred file the user may only be offered a rename to match the patch name; a
         // cancel here makes the result null.
         file = MaybeAskRenameFileToMatchPatch( parent, patch, file );
      }
      else
      {         
         L6ToneFileFilter.PatchFileFilter filter = new L6ToneFileFilter.PatchFileFilter();
         File current_dir = m_file_browser.GetCurrentDirectory();
               
         // The home directory takes precedence over the browser's directory only while the
         // constant is true and the directory exists.
         File home_dir = GetHomeDir();
         if ( ALWAYS_USE_DEFAULT_DIR_FOR_SAVE_FILECHOOSER && ( home_dir != null ) && home_dir.exists() )
         {
            current_dir = home_dir;
         }
         
         // The proposed file name is built from the patch name in the chosen start directory and
         // offered in the save chooser.
         File proposed_path = L6FileUtils.PrepareFileName( current_dir, patch.GetName(), L6ToneFileFilter.DEFAULT_PATCH_EXT, true );
         
         L6FileChooser file_chooser = new L6FileChooser( parent,
                                                         proposed_path,
                                                         2,
                                                         filter,
                                                         false,
                                                         false
                                                       );
         file = file_chooser.Show();
      }

      // A null here means either rename or chooser was cancelled, and nothing is written.
      if ( file == null )
      {
         return null;
      }

      try
      {
         // save patch.
         L6IFFUtils.SaveFile( file, patch );

      }
      catch ( IOException e )
      {
         // The failed file is not returned, so callers see null after any IO error.
         HandleException( e );
         file = null;
      }

      return file;
   }

   /**
    * Returns the path to save to, possibly renamed to the patch name, or null if the user cancels
    * or declines to overwrite; a null parent falls back to this frame.
    */
   public File MaybeAskRenameFileToMatchPatch( Frame parent, L6Patch patch, File path )
   {
      // optionally offer to rename the file so it matches the patch name
      if ( parent == null )
      {
         parent = this;
      }
      
      // The prompt is on unless the PREFKEY_MATCH_FILENAME preference is false, and it appears
      // only when the file name without extension differs from the patch name.
      if ( m_prefs.GetBooleanProperty( PREFKEY_MATCH_FILENAME, true ) )
      {
         String file_name = L6FileUtils.GetNameWithoutExtension( path );
         String patch_name = patch.GetName();
         
         if ( ( file_name != null ) && ! file_name.equals( patch_name ) )
         {
            int result = L6Dialog.ShowConfirm( parent,
                                               "Rename?",
                                               L6LibrarianStrings.DIALOGTEXT_RENAME_TO_MATCH_FILE,
                                               "Rename",
                                               "Keep name",
                                               "Cancel"
                                             );
            // A result of 1 builds a new path from the patch name in the same folder; -1 cancels;
            // any other result keeps the original path.
            if ( result == 1 )
            {
               path = L6FileUtils.PrepareFileName( path.getParentFile(),
                                                   patch_name,
                                                   L6ToneFileFilter.DEFAULT_PATCH_EXT,
                                                   false
                                                 );
               
               // If the renamed file already exists, refusing the overwrite cancels the whole
               // save.
               if ( ( path != null ) && path.exists() )
               {
                  if ( ! L6FileUtils.AskOverwrite( path ) )
                  {
                     return null;
                  }
               }
            }
            else if ( result == -1 )
            {
               return null;
            }
         }
      }
      
      return path;
   }
   
   /**
    * Opens a load chooser in the current directory with filters chosen by the flags; with both
    * flags false it shows nothing and returns null.
    */
   public File ShowChooseFile( Frame parent, boolean choose_patch, boolean choose_bundle )
   {
      L6ToneFileFilter filters[] = null;
      
      if ( choose_patch && choose_bundle )
      {
         // With both kinds allowed, a combined filter comes first, followed by the single-type
         // filters for patches, bundles and collections.
         filters = new L6ToneFileFilter[]
         {
            new L6ToneFileFilter.MultiTypeFileFilter( 7, 0, L6Globals.TONESTR + " / Bundle / Collection files" ),
            new L6ToneFileFilter.PatchFileFilter(),
            new L6ToneFileFilter.BundleFileFilter(),
            new L6ToneFileFilter.CollectionFileFilter()
         };
      }
      else if ( choose_patch )
      {
         filters = new L6ToneFileFilter[] { new L6ToneFileFilter.PatchFileFilter() };
      }
      else if ( choose_bundle )
      {
         filters = new L6ToneFileFilter[]
         {
            new L6ToneFileFilter.BundleFileFilter(),
            new L6ToneFileFilter.CollectionFileFilter()
         };
      }
      else
      {
         return null;
      }
      
      // always load mode
      L6FileChooser file_chooser = new L6FileChooser( parent,
                                                      m_file_browser.GetCurrentDirectory(),
                                                      0,
                                                      filters,
                                                      false,
                                                      false
                                                    );
      // Returns whatever the chooser gives back, which is null when the user cancels.
      return file_chooser.Show();
   }
   
   public boolean ChooseFileOpen()
   {
      return ChooseFileOpen( this );
   }
   
   /**
    * Files opened this way are always opened for editing.
    */
   public boolean ChooseFileOpen( Frame parent )
   {
      File file = ShowChooseFile( parent, true, true );
      if ( file == null )
      {
         return false;
      }

      return OpenFile( file, true );
   }
   
   public boolean EditFile( File file )
   {
      return OpenFile( file, true );
   }
   
   /**
    * Directories are entered without asking the handler; every other file must be approved first,
    * then patch files go to the handler as a template or patch, bundle-type files open in the
    * bundle browser, and any other type shows an error and returns false.
    */
   public boolean OpenFile( File file, boolean edit )
   {
      if ( ( file != null ) && file.isDirectory() )
      {
         m_file_browser.SetCurrentDirectory( file );
        return true;
      }

      if ( ! m_handler.OnLibrarianApproveFileToOpen( this, file, edit ) )
      {
         return false;
      }

      // The 32-bit IFF type read from the file decides the branch, not its extension.
      int file_type = L6IFFUtils.GetIFFFileType32( file );
      if ( L6PatchUtils.IsPatch_FCC( file_type ) )
      {
         Object obj = m_handler.OnLibrarianGetObjectForFile( file );
         // A template is checked before a plain patch, so an object that is both is loaded as a
         // template.
         if ( obj instanceof L6PatchTemplate )
         {
            m_handler.OnLoadFileTemplate( this, file, (L6PatchTemplate)obj );
            return true;
         }
         else if ( obj instanceof L6Patch )
         {
            m_handler.OnLoadFilePatch( this, file, (L6Patch)obj, edit );
            return true;
         }

         // A patch-type file the handler cannot turn into a patch or template fails without
         // showing a message.
         return false;
      }
      else if ( L6PatchUtils.IsBundle_FCC( file_type ) )
      {
         // Bundles and collections both take this branch; ShowBundleBrowser brings an already open
         // browser for the same file to the front instead of opening another.
         ShowBundleBrowser( file );
         return true;
      }

      L6MsgDialog.ShowMsg( this, "Invalid File", "The file <b>'" + file.getName() + "'</b> could not be loaded because it is either corrupted or in an unsupported format." );

      return false;
   }
   
   /**
    * Device patches and file patches go to different handler callbacks; a patch from the bundle
    * browser is sent without a file, and the result is always true.
    */
   private boolean OpenPatch( L6Patch patch, boolean edit, boolean is_device )
   {
      if ( is_device )
      {
         m_handler.OnLoadDevicePatch( this, patch, edit );
      }
      else
      {
         m_handler.OnLoadFilePatch( this, null, patch, edit );
      }
      
      return true;
   }

   /**
    * Copies the first selected patch file into the first selected device slot, ignoring any
    * further selections; it does nothing without a device, without a selection on either side,
    * without a validator, or when the validator refuses.
    */
   private void LoadSelectedFileIntoDevice()
   {
      if ( m_device == null )
      {
         return;
      }
      
      File files[] = m_file_browser.GetSelectedFiles();
      L6Patch targets[] = m_patch_tree.GetSelectedPatches();
      
      if ( ( files.length < 1 ) || ( targets.length < 1 ) )
      {
         return;
      }

      //Load only the first file into first target in list.
      File file = files[ 0 ];
      L6Patch target = targets[ 0 ];
      
      int file_type = L6IFFUtils.GetIFFFileType32( file );

      try
      {
         // A non-patch file or an object that is not an L6Patch is turned into an IOException so
         // the error handler reports it the same way as a read failure.
         if ( ! L6PatchUtils.IsPatch_FCC( file_type ) )
         {
            throw new IOException( "Unrecognized file type!" );
         }

         Object obj = m_handler.OnLibrarianGetObjectForFile( file );
         
         if ( ! ( obj instanceof L6Patch ) )
         {
            throw new IOException( "Error loading " + L6Globals.TONESTR + " file!" );
         }
         
         L6Patch patch = (L6Patch)obj;
      
         // The path places the target inside the device bundle so its bank and slot index can be
         // found.
         L6PatchPath device_path = new L6PatchPath( GetBundle(), target );
      
         // Do we know where to memory we're storing the patch?
         if ( device_path.IsValidPatchIndex() )
         {
            // replacing?
            if ( m_bundle_validator != null && m_bundle_validator.ValidateReplace( patch, device_path ) )
            {            
               // The file's patch object itself is placed in the slot.
               device_path.GetBank().SetPatch( device_path.GetPatchIndex(), patch );

               // Selections are recorded before UpdatePatchTree rebuilds the tree.
               m_patch_tree.SaveTreeRowSelections();
               UpdatePatchTree();
            }
         }
      }
      catch ( IOException e )
      {
         HandleException( e );
      }
   }
   
   private L6Bundle GetBundle()
   {
      return m_patch_tree.GetBundle();
   }
   
   /**
    * Copies from the attached bundle browser into the device: patch onto patch, or bank onto bank
    * when the browser holds a fixed bundle; both trees must have exactly one selected object,
    * otherwise nothing happens, and m_bundle_browser must be non-null.
    */
   private void LoadSelectedBundleBrowserPatchIntoDevice()
   {   
      L6Bundle bb_bundle = m_bundle_browser.GetBundle();
      L6Bundle pt_bundle = m_patch_tree.GetBundle();
      Object[] pt_objects = m_patch_tree.GetSelectedObjects();
      Object[] bb_objects = m_bundle_browser.GetTreeComponent().GetSelectedObjects();
      
      if ( ( pt_objects == null ) || ( pt_objects.length != 1 ) )
      {
         return;
      }

      if ( ( bb_objects == null ) || ( bb_objects.length != 1 ) )
      {
         return;
      }

      Object bb_object = bb_objects[ 0 ];
      Object pt_object = pt_objects[ 0 ];

      // Called on the device bundle before paths are derived from the selected objects.
      pt_bundle.ValidateChildren();
      
      if ( ( pt_object instanceof L6Patch ) && ( bb_object instanceof L6Patch ) )
      {
         L6PatchPath device_path = new L6PatchPath( (L6Patch)pt_object );
      
         if ( m_bundle_validator != null && m_bundle_validator.ValidateReplace( (L6Patch)bb_object, device_path ) )
         {
            // The bundle browser's patch object is placed directly into the device bank, not a
            // clone.
            device_path.GetBank().SetPatch( device_path.GetPatchIndex(), (L6Patch)bb_object );
            
            m_patch_tree.SaveTreeRowSelections();
            UpdatePatchTree();
         }
      }
      else if ( bb_bundle.IsFixed() && ( pt_object instanceof L6PatchBank ) && ( bb_object instanceof L6PatchBank ) )
      {
         L6PatchPath device_path = new L6PatchPath( (L6PatchBank)pt_object );
      
         // is this a valid bank index?
         if ( m_bundle_validator != null && m_bundle_validator.ValidateChangeBankStructure( pt_bundle, device_path.GetBank(), ((L6PatchBank)bb_object).GetPatches() ) )
         {
            // The whole patch list of the browser bank replaces the device bank's patches, after
            // the validator accepts the structure change.
            device_path.GetBank().SetPatches( ((L6PatchBank)bb_object).GetPatches() );
            
            m_patch_tree.SaveTreeRowSelections();
            UpdatePatchTree();
         }
      }
   }
   
   /**
    * Saves the whole device bundle to a file chosen by the user; it does nothing without a device
    * or when the chooser is cancelled.
    */
   public void SaveBundle()
   {
      if ( m_device == null )
      {
         return;
      }

      L6ToneFileFilter.BundleFileFilter filter = new L6ToneFileFilter.BundleFileFilter();
   
      L6FileChooser file_chooser = new L6FileChooser( this,
                                                      m_file_browser.GetCurrentDirectory(),
                                                      2,
                                                      filter,
                                                      false,
                                                      false
      );
      
      file_chooser.SetTitle( "Save Current Bundle" );
      File file = file_chooser.Show();

      if ( file != null )
      {
         try
         {
            L6Bundle bundle = m_device.GetPatchManager().GetBundle();

            // The device bundle object itself is marked fixed before it is written, so the flag
            // stays set in memory too.
            bundle.SetFixed( true );
            
            // save out bundle.
            L6IFFUtils.SaveFile( file, bundle );
         }
         catch ( IOException e )
         {
            HandleException( e );
         }
      }
   }


   /**
    * Sends the attached browser's bundle when one is shown; otherwise exactly one selected file
    * must be a bundle-type file that the handler turns into an L6Bundle, and any failure is
    * reported and returns false.
    */
   public boolean SendSelectedBundle()
   {
      if ( m_bundle_browser == null )
      {
         try
         {
            File[] files = m_file_browser.GetSelectedFiles();
            
            // early out
            if ( ( files == null ) || ( files.length < 1 ) )
            {
               L6MsgDialog.ShowMsg( this, "Error", "You must select a file!" );
               return false;
            }
            else if ( files.length > 1 )
            {
               L6MsgDialog.ShowMsg( this, "Error", "Please select only one file." );
               return false;
            }
            
            File file = files[ 0 ];
            
            // double check file type
            int type = L6IFFUtils.GetIFFFileType32( file );
            
            // Both the IFF type and the handler's object are checked, since a bundle-type file
            // could still give back something else.
            if ( ! L6PatchUtils.IsBundle_FCC( type ) )
            {
               throw new L6FileFormatException( file, "Invalid file type" );
            }

            Object obj = m_handler.OnLibrarianGetObjectForFile( file );
            if ( ! ( obj instanceof L6Bundle ) )
            {
               throw new L6FileFormatException( file, "Invalid file type" );
            }

            return TrySendBundle( (L6Bundle)obj, true );
         }
         catch ( Exception e )
         {
            HandleException( e );
            return false;
         }
      }
      
      return TrySendBundle( m_bundle_browser.GetBundle(), true );
   }

   /**
    * Only fixed bundles can go to the device; a collection gets a message and false, and a format
    * rejection is shown with its reason when one is given.
    */
   private boolean TrySendBundle( L6Bundle bundle, boolean force_check )
   {
      if ( ! bundle.IsFixed() )
      {
         L6MsgDialog.ShowMsg( this, "Error", "Only bundles can be directly loaded into the connected device." );
         return false;
      }
      
      try
      {
         return SendBundle( bundle, force_check );
      }
      catch ( L6PatchManager.BundleFormatException e )
      {
         String msg = "This bundle could not be directly loaded into the connected device.";
         String reason = e.getMessage();
         
         if ( reason != null )
         {
            // The reason goes on its own line after the general message.
            msg += "\nReason: " + reason;
         }
         
         L6MsgDialog.ShowMsg( this, "Error", msg );
      }

      return false;
   }

   /**
    * Asks for confirmation, optionally checks the new bundle's banks against the device bundle,
    * replaces the device data, refreshes the tree and offers a sync; it returns false for no
    * device, a null bundle or a refused confirmation.
    */
   private boolean SendBundle( L6Bundle bundle, boolean force_check ) throws L6PatchManager.BundleFormatException
   {
      if ( m_device == null )
      {
         return false;
      }
      
      if ( bundle == null )
      {
         return false;
      }
  
      if ( ! L6Dialog.ShowYesNo( this,
                                 "Replace bundle?",
                                 "Are you sure you want to load all " + L6Globals.TONESTR + "s from the selected bundle?" )
         )
      {
         return false;
      }

      try
      {
         // replace bundle
         if ( force_check )
         {
            L6Bundle cur_bundle = m_device.GetPatchManager().GetBundle();
            
            // A failed structure check throws BundleFormatException, which TrySendBundle turns
            // into the error message.
            if ( ! m_bundle_validator.ValidateChangeBundleStructure( cur_bundle, bundle.GetBanks(), true ) )
            {
               throw new L6PatchManager.BundleFormatException();
            }
         }

         // A MIDI exception from the replace is reported but does not stop the tree refresh, the
         // handler notice or the sync prompt below.
         m_device.GetPatchManager().ReplaceBundleData( bundle );
      }
      catch ( L6MIDIException e )
      {
         HandleException( e );
      }

      UpdatePatchTree();
      m_handler.OnPostBundleReplaceData();
      
      // A yes asks the handler for a full sync in the SYNC_DEV_TO_COMP direction, the same
      // direction the write commands use.
      if ( L6Dialog.ShowYesNo( this, "Sync?", "Would you like to perform a sync operation to write the new bundle to the " + m_device_name + "?" ) )
      {
         m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_DEV_TO_COMP, false );
      }

      return true;
   }

   /**
    * Writes each selected device patch to its own file, either through a chooser per patch or with
    * file names made from the patch names; IO errors go to the error handler and stop the
    * remaining saves.
    */
   public void SaveSelectedPatches()
   {
      try
      {
         File cur_dir = m_file_browser.GetCurrentDirectory();

         L6Patch[] patches = m_patch_tree.GetSelectedPatches();
         
         if ( ( patches == null ) || ( patches.length == 0 ) )
         {
            return;
         }
         
         // ask automatic or manual filenames?
         int save_options_choice = 0;
         
         // Only a multi-patch selection asks for the naming mode; a single patch always goes
         // through the chooser.
         if ( patches.length > 1 )
         {
            int opt = L6Dialog.ShowConfirm( this,
                                            "File Name",
                                            "Save each " + L6Globals.TONESTR + " manually, or use the " + L6Globals.TONESTR + " name to auto-generate a file name?",
                                            "Automatic",
                                            "Manual",
                                            "Cancel"
                                          );

            if ( opt == -1 )
            {
               return;
            }
            
            // A result of 1 selects mode 1, which skips the chooser and writes each patch to a
            // name built in the starting directory; any other non-cancel result selects chooser
            // mode 0.
            save_options_choice = ( opt == 1 ) ? 1 : 0;
         }
         
         int patch_cnt = patches.length;
         
         for ( int patch_i = 0; patch_i < patch_cnt; patch_i++ )
         {
            String name = patches[ patch_i ].GetName();
            
            // Unnamed patches get the placeholder name so PrepareFileName always has text to work
            // with.
            if ( ( name == null ) || name.equals( "" ) )
            {
               name = "(unnamed)";
            }
            
            // In chooser mode this path is only the chooser's proposal; in automatic mode it is
            // the file written.
            File path = L6FileUtils.PrepareFileName( cur_dir, name, L6ToneFileFilter.DEFAULT_PATCH_EXT, true );
            
            if ( save_options_choice == 0 )
            {
               L6ToneFileFilter.PatchFileFilter filter = new L6ToneFileFilter.PatchFileFilter();
               
               L6FileChooser file_chooser = new L6FileChooser( this,
                                                               path,
                                                               2,
                                                               filter,
                                                               false,
                                                               false
                                                             );
               file_chooser.SetTitle( "Save " + L6Globals.TONESTR + " '" + name + "'" );
               path = file_chooser.Show();
            
               // chooser cancelled?
               if ( path == null )
               {
                  // Cancelling the chooser for one patch of several asks whether to cancel them
                  // all; a result of 1 skips just this patch and moves on to the next.
                  if ( patches.length > 1 )
                  {
                     int result = L6Dialog.ShowConfirm( this,
                                                        "Cancel?",
                                                        "Cancel save for all selected " + L6Globals.TONESTR + "s?",
                                                        "Continue",
                                                        "Cancel"
                                                      );
                     if ( result == 1 )
                     {
                        continue;
                     }
                     
                     // When stopping, the browser is put back in the folder it started in.
                     m_file_browser.SetCurrentDirectory( cur_dir );  // set dir back to original dir
                  }
                  
                  // A single-patch cancel, or a cancel of all, ends the method with nothing more
                  // written.
                  return;
               }

               // The next chooser starts in the folder the user just picked, so a run of saves
               // stays in one place.
               cur_dir = path.getParentFile();
            }
            
            if ( path != null )
            {
               L6IFFUtils.SaveFile( path, patches[ patch_i ] );
            }
         }
         
         // After chooser saves the file browser shows the last folder used; automatic saves leave
         // it unchanged.
         if ( save_options_choice == 0 )
         {
            m_file_browser.SetCurrentDirectory( cur_dir );
         }
      }
      catch ( IOException e )
      {
         HandleException( e );
      }
   }

   /**
    * Copies the one selected device object into the attached bundle browser: patch onto patch,
    * bank onto bank in a fixed bundle, or patch into bank and bank appended as a new bank in a
    * collection; in each case a clone is stored and the browser is marked modified.
    */
   private void SaveSelectedToBundleBrowser()
   {
      L6Bundle save_bundle = m_bundle_browser.GetBundle();
      Object[] tree_objects = m_patch_tree.GetSelectedObjects();
      Object[] bb_objects = m_bundle_browser.GetTreeComponent().GetSelectedObjects();
      
      if ( ( tree_objects == null ) || ( tree_objects.length != 1 ) )
      {
         return;
      }

      // The browser side may have no single selection; it is then null, which leaves only the
      // append-bank case able to act.
      Object bb_object = ( ( bb_objects == null ) || ( bb_objects.length != 1 ) ) ? null : bb_objects[ 0 ];
      Object tree_object = tree_objects[ 0 ];
         
      // Called on the browser's bundle before bank and slot indexes are read from the selected
      // objects.
      save_bundle.ValidateChildren();
      
      if ( ( tree_object instanceof L6Patch ) && ( bb_object instanceof L6Patch ) )
      {
         L6PatchPath bundle_path = new L6PatchPath( (L6Patch)bb_object );
         // The clone replaces the patch at the selected browser patch's bank and slot.
         save_bundle.GetBank( bundle_path.GetBankIndex() ).SetPatch( bundle_path.GetPatchIndex(), (L6Patch)((L6Patch)tree_object).clone() );

         // Each branch marks the bundle modified, records row selections and then refreshes the
         // browser tree, in that order.
         m_bundle_browser.SetModified( true );            
         m_bundle_browser.GetTreeComponent().SaveTreeRowSelections();
         m_bundle_browser.Update();
      }
      else if ( save_bundle.IsFixed() )
      {
         // A fixed bundle accepts only a bank onto a bank, since its structure cannot grow.
         if ( ( tree_object instanceof L6PatchBank ) && ( bb_object instanceof L6PatchBank ) )
         {
            L6PatchPath save_path = new L6PatchPath( (L6PatchBank)bb_objects[ 0 ] );
            L6PatchBank save_bank = (L6PatchBank)((L6PatchBank)tree_objects[ 0 ]).clone();
            // The cloned bank's patches replace the browser bank's contents.
            save_path.GetBank().SetPatches( save_bank.GetPatches() );

            m_bundle_browser.SetModified( true );            
            m_bundle_browser.GetTreeComponent().SaveTreeRowSelections();
            m_bundle_browser.Update();
         }
      }
      else
      {
         // In a collection a patch dropped on a bank is appended to that bank.
         if ( ( tree_object instanceof L6Patch ) && ( bb_object instanceof L6PatchBank ) )
         {
            L6PatchPath bank_path = new L6PatchPath( (L6PatchBank)bb_object );
            L6PatchBank bank = save_bundle.GetBank( bank_path.GetBankIndex() );
            
            // For example a collection bank holding three patches holds four afterwards.
            bank.AddPatch( (L6Patch)((L6Patch)tree_object).clone() );

            m_bundle_browser.SetModified( true );            
            m_bundle_browser.GetTreeComponent().SaveTreeRowSelections();
            m_bundle_browser.Update();
         }
         else if ( tree_object instanceof L6PatchBank )
         {
            // A device bank copied into a collection is cloned and unfixed, so the collection can
            // edit its structure, then appended as a new bank whatever the browser selection is.
            L6PatchBank save_bank = (L6PatchBank)((L6PatchBank)tree_object).clone();
            
            save_bank.SetFixed( false );
            save_bundle.AddBank( save_bank );

            m_bundle_browser.SetModified( true );            
            m_bundle_browser.GetTreeComponent().SaveTreeRowSelections();
            m_bundle_browser.Update();
         }
      }
   }

   // -------------------------------------------------------------------
   // ActionListener
   // -------------------------------------------------------------------

   public void actionPerformed( ActionEvent e )
   {
      // Each command is matched by reference against the k constants; every exception thrown while
      // handling one goes to the error handler, so a failing command never leaves this method.
      try
      {
         String cmd = e.getActionCommand();

         // The configure, online, help, refresh and reconnect commands are handed straight to the
         // handler.
         if ( cmd == kCONFIGURE )
         {
            m_handler.OnLibrarianConfigure( this );
         }
         else if ( cmd == kONLINE )
         {
            m_handler.OnLibrarianOnline( this );
         }
         else if ( cmd == kHELP )
         {
            m_handler.OnLibrarianHelp( this );
         }
         else if ( cmd == kREFRESHDEVICE )
         {
            m_handler.OnRefreshDevice( this );      
         }
         else if ( cmd == kRECONNECT )
         {
            m_handler.OnLibrarianForceReconnect( this );
         }
         else if ( ( cmd == kEDITFILE ) || ( cmd == kPREVIEWFILE ) )
         {
            // Edit and preview act on the bundle browser's selection while it is attached and on
            // the single selected file otherwise.
            boolean edit = ( cmd == kEDITFILE );
            
            if ( m_bundle_browser != null )
            {
               if ( edit )
               {
                  m_bundle_browser.Edit();
               }
               else
               {
                  m_bundle_browser.Preview();
               }
            }
            else
            {
               // With no file selected the command does nothing.
               File file = m_file_browser.GetSelectedFile();
               
               if ( file != null )
               {
                  OpenFile( file, edit );
               }
            }
         }
         else if ( cmd == kNEW_PATCH )
         {
            // New patch creation is left entirely to the handler.
            m_handler.OnNewPatch( this );
         }
         else if ( cmd == kNEW_FOLDER )
         {
            if ( m_bundle_browser != null )
            {
               m_bundle_browser.NewFolder();
            }
            else
            {
               // Folder creation is queued with invokeLater so it runs on the Swing event thread
               // rather than on the caller's thread.
               SwingUtilities.invokeLater( new Runnable()
               {
                  public void run()
                  {
                     m_file_browser.CreateNewFolder();
                  }
               } );
            }
         }
         else if ( cmd == kDELETE_FILE )
         {
            // Delete removes the bundle browser's selection while it is attached, and the selected
            // files otherwise.
            if ( m_bundle_browser != null )
            {
               m_bundle_browser.Delete();
            }
            else
            {
               m_file_browser.DeleteSelectedFiles();
            }
         }
         else if ( ( cmd == kEDITPATCH ) || ( cmd == kPREVIEWPATCH ) )
         {
            // Only the first selected device patch is opened, and it is always treated as a device
            // patch.
            boolean edit_patch = ( cmd == kEDITPATCH );

            L6Patch[] patches = m_patch_tree.GetSelectedPatches();
            if ( ( patches != null ) && ( patches.length > 0 ) )
            {
               OpenPatch( patches[ 0 ], edit_patch, true );
            }
         }
         else if ( cmd == kRENAMEPATCH )
         {
            // Renaming is done in place by the tree; the popup item is enabled only when
            // CanRenameSelected allows it.
            m_patch_tree.RenameSelected();
         }
         else if ( cmd == kCOPYPATCH )
         {
            // Only the first selected patch is copied to the shared clipboard.
            L6Patch[] patches = m_patch_tree.GetSelectedPatches();
            if ( ( patches != null ) && ( patches.length > 0 ) )
            {
               L6PatchClipboard.GetInstance().CopyFrom( patches[ 0 ] );
            }
         }
         else if ( cmd == kPASTEPATCH )
         {
            L6Patch[] patches = m_patch_tree.GetSelectedPatches();

            if ( ( patches != null ) && ( patches.length > 0 ) )
            {
               // The first selected patch gives the target bank and slot for the paste.
               L6PatchPath patch_path = new L6PatchPath( patches[ 0 ] );

               // Pasting needs a valid slot index and clipboard data; otherwise nothing happens.
               if ( patch_path.IsValidPatchIndex() && L6PatchClipboard.GetInstance().HasData() )
               {
                  L6Patch p = new L6Patch();
                  // The clipboard contents are pasted into a fresh patch, so the clipboard copy is
                  // not placed in the bank itself.
                  L6PatchClipboard.GetInstance().PasteTo( p );
               
                  // Only a compatibility result of 2 between the pasted patch's target ID and the
                  // device ID allows the paste.
                  if ( L6ToneCompatibilityFilter.GetCompatibility( p.GetTargetMIDIID(), m_device.GetDeviceID() ) == 2 )
                  {
                     m_device.GetPatchManager().SetPatch( p, patch_path.GetBankIndex(), patch_path.GetPatchIndex() );
                     // The pasted slot is marked unsynchronized so the next sync sends it, then
                     // the handler is told and the tree is refreshed.
                     m_device.GetPatchManager().SetPatchSyncStatus( patch_path.GetBankIndex(), patch_path.GetPatchIndex(), false );
                     m_handler.OnPostModifyPatchTree( this );
                     UpdatePatchTree();
                  }
                  else
                  {
                     // Any other compatibility result clears the clipboard, so later pastes of the
                     // same data are not offered.
                     L6PatchClipboard.GetInstance().Clear();  // don't even try again
                  }
               }
            }
         }
         else if ( cmd == kSYNC_WRITE )
         {
            // The write and read commands start a full sync in a fixed direction; the plain sync
            // command lets the handler choose.
            m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_DEV_TO_COMP, false );
         }
         else if ( cmd == kSYNC_READ )
         {
            m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_COMP_TO_DEV, false );
         }
         else if ( cmd == kSYNC )
         {
            m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_CHOOSE, false );
         }
         else if ( cmd == kSYNC_SEND_SELECTED )
         {
            // The handler is called only when flagging returned non-zero, which includes -1 when
            // no device is set.
            if ( FlagSelectedUnsynchronizedObjects() != 0 )
            m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_DEV_TO_COMP, true );
         }
         else if ( cmd == kSYNC_GET_SELECTED )
         {
            // Same as the send case but in the SYNC_COMP_TO_DEV direction.
            if ( FlagSelectedUnsynchronizedObjects() != 0 )
            m_handler.OnSyncDevice( this, LibrarianHandler.SYNC_COMP_TO_DEV, true );
         }
         else if ( cmd == kGET_BUNDLE )
         {
            SaveBundle();
         }
         else if ( cmd == kGET_SELECTED )
         {
            // Get saves device patches to files, or copies into the bundle browser while one is
            // attached.
            if ( m_bundle_browser == null )
            {
               SaveSelectedPatches();
            }
            else
            {
               SaveSelectedToBundleBrowser();
            }
         }
         else if ( cmd == kSEND_SELECTED )
         {
            // Send goes from a selected file, or from the bundle browser's selection while it is
            // attached, into the device.
            if ( m_bundle_browser == null )
            {
               LoadSelectedFileIntoDevice();
            }
            else
            {
               LoadSelectedBundleBrowserPatchIntoDevice();
            }
         }
         else if ( cmd == kSEND_BUNDLE )
         {
            // Sends either the attached browser's bundle or a single selected bundle file.
            SendSelectedBundle();
         }
         else if ( cmd == kEXPAND )
         {
            // The toggle has already changed when this runs, so its new state is applied.
            Expand( m_buttons.m_expand.isSelected() );
         }
         else if ( cmd == kINFO_MODE_CHANGED )
         {
            // Repaints the info panel for whichever list the toggle now points at.
            UpdateInfo( false );
         }
         else if ( cmd == kCLOSE_BUNDLE_BROWSER )
         {
            // The browser is detached only when AskClose allows it, for example after unsaved
            // changes are handled.
            if ( ( m_bundle_browser != null ) && m_bundle_browser.AskClose() )
            {
               HideBundleBrowser();
            }
         }
         else if ( ( cmd == kSAVE_BUNDLE_BROWSER ) || ( cmd == kSAVEAS_BUNDLE_BROWSER ) )
         {
            // Save and Save As differ only in the flag given to the browser.
            if ( m_bundle_browser != null )
            {
               m_bundle_browser.Save( cmd == kSAVEAS_BUNDLE_BROWSER );
            }
         }
         else if ( cmd == kCONVERT_BUNDLE_BROWSER )
         {
            // Unlock is passed to the attached browser; the menu item is enabled only for fixed
            // bundles.
            if ( m_bundle_browser != null )
            {
               m_bundle_browser.Unlock();
            }
         }
      }
      catch ( Exception ex )
      {
         HandleException( ex );
      }
   }

   /**
    * Sets flag 1 on every selected patch that is not synchronized and, for a selected bank, on its
    * attributes and each unsynchronized patch in it; it returns how many flags were set, 0 when
    * all are in sync, or -1 with no device.
    */
   private int FlagSelectedUnsynchronizedObjects()
   {
      if ( m_device == null )
      {
         return -1;
      }

      Object[] objects = m_patch_tree.GetSelectedObjects();
      int updated_cnt = 0;

      for ( int obj_i = 0; obj_i < objects.length; obj_i++ )
      {
         if ( objects[ obj_i ] instanceof L6Patch )
         {
            // A patch is flagged only when the patch manager reports it out of sync.
            if ( ! m_device.GetPatchManager().IsPatchSynchronized( (L6Patch)objects[ obj_i ] ) )
            {
               m_device.GetPatchManager().SetPatchFlag( (L6Patch)objects[ obj_i ], 1, true );
               updated_cnt++;
            }
         }
         else if ( objects[ obj_i ] instanceof L6PatchBank )
         {
            int bank_index = L6PatchPath.GetIndex( (L6PatchBank)objects[ obj_i ] );

            // A bank with out-of-sync attributes and 2 of its 8 patches out of sync adds 3 to the
            // count.
            if ( ! m_device.GetPatchManager().IsBankAttributesSynchronized( bank_index ) )
            {
               m_device.GetPatchManager().SetBankFlag( bank_index, 1, true );
               updated_cnt++;
            }
            
            int num_bank_patches = ( (L6PatchBank)objects[ obj_i ] ).NumPatches();

            for ( int patch_i = 0; patch_i < num_bank_patches; patch_i++ )
            {
               if ( ! m_device.GetPatchManager().IsPatchSynchronized( bank_index, patch_i ) )
               {
                  m_device.GetPatchManager().SetPatchFlag( bank_index, patch_i, 1, true );
                  updated_cnt++;
               }
            }
         }
      }
      
      return updated_cnt;
   }
   
   /**
    * Every error in this frame goes through here so the error handler receives this frame as its
    * parent.
    */
   private void HandleException( Exception ee )
   {
      m_error_handler.HandleException( this, ee, null );
   }

   /**
    * Stores the selection status and patch type and at once refreshes every button that depends on
    * them.
    */
   private void SetSelectedFileType( int action, int patch_type )
   {
      m_current_file_selection_status = action;
      m_current_file_selection_patchtype = patch_type;
      
      m_buttons.Update();
   }
   
   /**
    * Maps the file's IFF type to a selection status and a patch type: L6PA and L6GP give type 0,
    * L6FS type 1 and L6AS type 2; bundles and collections get their own status, and anything else,
    * including unreadable files, becomes UNKNOWN_FILE.
    */
   private void SetSelectedFileType( File file )
   {
      int file_type = L6IFFUtils.GetIFFFileType32( file );
      
      if ( ( file_type == L6IFF_FCC.L6PA ) || ( file_type == L6IFF_FCC.L6GP ) )
      {
         SetSelectedFileType( VALID_PATCH_FILE, 0 );
      }
      else if ( file_type == L6IFF_FCC.L6AS )
      {
         SetSelectedFileType( VALID_PATCH_FILE, 2 );
      }
      else if ( file_type == L6IFF_FCC.L6FS )
      {
         SetSelectedFileType( VALID_PATCH_FILE, 1 );
      }
      else if ( file_type == L6IFF_FCC.L6BA )
      {
         SetSelectedFileType( BUNDLE_FILE, 0 );
      }
      else if ( file_type == L6IFF_FCC.L6CO )
      {
         SetSelectedFileType( COLLECTION_FILE, 0 );
      }
      else
      {
         SetSelectedFileType( UNKNOWN_FILE, 0 ); 
      }
   }

   /**
    * Only the CONNECTING mode puts up the "Connecting..." override and asks the icon to redraw
    * with it.
    */
   public void UpdateConnectingStatus()
   {
      if ( m_mode == MODE_CONNECTING )
      {
         m_device_status_icon.SetMessageOverride( "Connecting..." );
         m_device_status_icon.UpdateDeviceStatus( m_device );
      }
      else
      {
         m_device_status_icon.SetMessageOverride( null );
      }
   }
   
   /**
    * Asks the icon for the device's status and sets IDLE or NOT_CONNECTED from the answer; it is
    * ignored while connecting so an attempt in progress is not cut short.
    */
   public void UpdateConnectionStatus()
   {
      if ( m_mode != MODE_CONNECTING )
      {
         if ( ! m_device_status_icon.UpdateDeviceStatus( m_device ) )
         {
            // device has disconnected
            SetMode( MODE_NOT_CONNECTED );
         }
         else
         {
            // device is connected
            SetMode( MODE_IDLE );
         }
      }
   }
   
   /**
    * The info-mode toggle selects the device tree when pressed and the left list when not.
    */
   private boolean IsInfoPanelInDeviceMode()
   {
      return m_buttons.m_info_mode.isSelected();
   }
   
   /**
    * A file's info is shown only while the panel follows the left list; a null file clears the
    * panel; in device mode only the buttons are refreshed.
    */
   private void SetInfo( File file )
   {
      if ( ! IsInfoPanelInDeviceMode() )
      {
         if ( file != null )
         {
            m_info_panel.SetInfo( file );
         }
         else
         {
            m_info_panel.ClearInfo();
         }
      }
      else
      {
         m_buttons.Update();
      }
   }
   
   private void SetInfo( L6Patch patch, boolean is_file, boolean send_data )
   {
      // The condition is true when the patch comes from the list the panel follows: device mode
      // accepts device patches, file mode accepts file and bundle browser patches.
      if ( IsInfoPanelInDeviceMode() ? ! is_file : is_file )
      {
         if ( patch != null )
         {
            m_info_panel.SetInfo( patch, send_data );
         }
         else
         {
            m_info_panel.ClearInfo();
         }
      }
      else
      {
         m_buttons.Update();
      }
   }

   /**
    * Re-reads the selection of whichever list the info panel follows; with is_timer true the file
    * browser is skipped, so tree refreshes do not rescan the file selection.
    */
   private void UpdateInfo( boolean is_timer )
   {
      if ( IsInfoPanelInDeviceMode() )
      {
         OnTreeSelectionChanged();
      }
      else
      {
         if ( m_bundle_browser != null )
         {
            OnBundleBrowserSelectionChanged( m_bundle_browser );
         }
         else if ( ! is_timer )
         {
            OnFileBrowserSelectFile( m_file_browser, m_file_browser.GetSelectedFile() );
         }
      }
   }
   
   private void SetInfoBarText( String msg )
   {
      m_info_bar.setText( msg );
   }
   
   /**
    * Each call adds another listener, so calling it twice for one component leaves two;
    * RemoveMouseoverDescription removes all of them.
    */
   private void AddMouseoverDescription( Component comp, String text )
   {
      comp.addMouseListener( new MouseoverDescriptionListener( text ) );
   }
   
   private void RemoveMouseoverDescription( Component comp )
   {
      MouseListener[] listeners = comp.getMouseListeners();
      if ( listeners != null )
      {
         for ( int i = 0; i < listeners.length; i++ )
         {
            if ( listeners[ i ] instanceof MouseoverDescriptionListener )
            {
               comp.removeMouseListener( listeners[ i ] );
            }
         }
      }
   }
   
   /**
    * Changes the text of every description listener on the component without adding or removing
    * any.
    */
   private void ChangeMouseoverDescription( Component comp, String new_text )
   {
      MouseListener[] listeners = comp.getMouseListeners();
      if ( listeners != null )
      {
         for ( int i = 0; i < listeners.length; i++ )
         {
            if ( listeners[ i ] instanceof MouseoverDescriptionListener )
            {
               ((MouseoverDescriptionListener)listeners[ i ]).SetMouseoverText( new_text );
            }
         }
      }
   }

   /**
    * Lets the tooltip differ from the label, used to add the bundle's file path.
    */
   private void SetCurrentDirText( String new_text, String tooltip )
   {
      m_current_dir_label.setText( new_text );
      m_current_dir_label.setToolTipText( tooltip );
   }
   
   private void SetCurrentDirText( String new_text )
   {
      m_current_dir_label.setText( new_text );
      m_current_dir_label.setToolTipText( new_text );
   }
   
   /**
    * Outside the bundle browser the label shows the directory path; inside it shows, for example,
    * "Bundle: Clean" with the tooltip "Bundle: Clean (/tones/clean.bundle)" when the bundle has a
    * source file.
    */
   private void UpdateCurrentDirText()
   {
      if ( m_bundle_browser == null )
      {
         SetCurrentDirText( m_file_browser.GetCurrentDirectory().toString() );
      }
      else
      {
         L6Bundle bundle = m_bundle_browser.GetBundle();
         
         if ( bundle != null )
         {
            String name = ( bundle.IsFixed() ? "Bundle: " : "Collection: " ) + bundle.GetName();
            File bundle_file = m_bundle_browser.GetSourceFile();
            String extra_stuff = "";

            if ( bundle_file != null )
            {
               extra_stuff = " (" + bundle_file.getPath() + ")";
            }
            
            SetCurrentDirText( name, name + extra_stuff );
         }
         else
         {
            // A browser without a bundle empties the label and tooltip.
            SetCurrentDirText( null );
         }
      }
   }
   
   /**
    * Outside the bundle browser it opens a folder chooser on the current directory and moves
    * there; picking a file moves to that file's parent folder, and a missing folder is ignored.
    */
   private void OnDoubleClickPath()
   {
      if ( m_bundle_browser == null )
      {         
         L6FileChooser file_chooser = new L6FileChooser( this,
                                                         GetCurrentDirectory(),
                                                         0,
                                                         (L6FileChooser.Filter)null,
                                                         true,
                                                         true
                                                       );
         file_chooser.SetTitle( "Browse folder" );
         
         File file = file_chooser.Show();
         
         if ( ( file != null ) && file.exists() )
         {
            if ( ! file.isDirectory() )
            {
               file = file.getParentFile();
            }
            
            if ( file != null && file.exists() )
            {
               m_file_browser.SetCurrentDirectory( file );
            }
         }
      }
   }
   
   
   // -------------------------------------------------------------------
   // L6FileBrowser.FileBrowserHandler
   // -------------------------------------------------------------------

   public void OnFileBrowserChangeDirectory( L6FileBrowser file_browser, File file )
   {
      // While a bundle browser is attached the label shows the bundle, so directory changes do not
      // overwrite it.
      if ( m_bundle_browser == null )
      {
         SetCurrentDirText( file.toString() );
      }
   }

   public void OnFileBrowserOpenFile( L6FileBrowser file_browser, File file, boolean is_double_click )
   {
      // Double-clicks follow the double-click preference, while other open requests always open
      // for editing.
      OpenFile( file, ( is_double_click ? m_double_click_opens_editor : true ) );
   }

   /**
    * Ignored while a bundle browser is attached; otherwise the cases are checked in order: nothing
    * selected, several selected, a folder, then a single file, which is typed and shown.
    */
   public void OnFileBrowserSelectFile( L6FileBrowser file_browser, File file )
   {
      if ( m_bundle_browser != null )
      {
         return;
      }
      
      if ( file == null )
      {
         SetSelectedFileType( NO_FILES, 0 );
         SetInfo( (File)null );
      }
      else if ( m_file_browser.HasMultipleSelections() )
      {
         SetSelectedFileType( MULTIPLE_FILES, 0 );
         // With several files the info panel is cleared directly, whichever list it follows.
         m_info_panel.ClearInfo();
      }
      else if ( file.isDirectory() )
      {
         SetSelectedFileType( FOLDER, 0 );
         SetInfo( (File)null );
      }
      else
      {
         SetSelectedFileType( file );
         SetInfo( file );
      }
   }

   /**
    * Enter opens a selected folder or else edits, Space previews and Delete deletes; the commands
    * run at once on the calling thread through actionPerformed, and true tells the browser the key
    * was used.
    */
   public boolean OnFileBrowserKeyPressed( L6FileBrowser file_browser, KeyEvent e )
   {
      int key_code = e.getKeyCode();
      String act_str = null;
      
      if ( key_code == KeyEvent.VK_ENTER )
      {
         File file = file_browser.GetSelectedFile();
         
         if ( ( file != null ) && file.isDirectory() )
         {
            file_browser.SetCurrentDirectory( file );
         }
         else
         {
            act_str = kEDITFILE;
         }
      }
      else if ( key_code == KeyEvent.VK_SPACE )
      {
         act_str = kPREVIEWFILE;
      }
      else if ( key_code == KeyEvent.VK_DELETE )
      {
         act_str = kDELETE_FILE;
      }
      
      if ( act_str != null )
      {
         actionPerformed( new ActionEvent( e.getSource(), e.getID(), act_str ) );
         return true;
      }
      
      return false;
   }

   // -------------------------------------------------------------------
   // L6PatchTree.PatchTreeHandler
   // -------------------------------------------------------------------
   
   public boolean OnEditObject( Object object )
   {
      // Double-click in the device tree follows the same editor preference as the file browser;
      // banks and other objects are not handled and give false.
      if ( object instanceof L6Patch )
      {
         return OpenPatch( (L6Patch)object, m_double_click_opens_editor, true );
      }
      
      return false;
   }

   /**
    * After the tree itself changes the data, the handler is told first and then the buttons are
    * refreshed.
    */
   public void OnPostModifyPatchTree()
   {
      m_handler.OnPostModifyPatchTree( this );
      m_buttons.Update();
   }

   /**
    * Exactly one selected patch is shown in the info panel; none or several clear it, and only
    * while the panel follows the device.
    */
   public void OnTreeSelectionChanged()
   {
      L6Patch[] patches;
      Object patch = null;

      patches = m_patch_tree.GetSelectedPatches();

      if ( (patches != null) && (patches.length == 1) )
       {
         patch = patches[0];
       } 
      else
      {
         patch = null;
      } 
      
      SetInfo( (L6Patch)patch, false, false );
      
      m_buttons.Update();      
   }
   
   /**
    * Sync changes repaint the tree only when idle; in busy modes the overlay covers the tree
    * anyway.
    */
   public void OnPatchSyncStatusChange( int bank_index, int patch_index, boolean is_synced )
   {
      if ( m_mode == MODE_IDLE )
      {
         m_patch_tree.repaint();
      }
   }
   
   // -------------------------------------------------------------------
   // L6PreferenceManager.PreferenceListener
   // -------------------------------------------------------------------

   public void OnPreferenceChanged( L6PreferenceManager pm, String key )
   {
      // Each key is compared with equals, so any matching string works; other keys are ignored.
      if ( key.equals( PREFKEY_DBLCLK_OPENS ) )
      {
         m_double_click_opens_editor = pm.GetBooleanProperty( PREFKEY_DBLCLK_OPENS, true );
      }
      else if ( key.equals( PREFKEY_HOME_DIR ) )
      {
         GoToHomeDir();
      }
   }

   /**
    * Replays both keys after loading so the editor flag and home directory take effect without
    * separate change events.
    */
   public void OnPreferencesLoaded( L6PreferenceManager pm )
   {
      OnPreferenceChanged( pm, PREFKEY_DBLCLK_OPENS );
      OnPreferenceChanged( pm, PREFKEY_HOME_DIR );
   }

   // -------------------------------------------------------------------
   // L6BundleBrowser.BundleBrowserHandler
   // -------------------------------------------------------------------
   
   public void ShowBundleBrowser( File file )
   {
      // An open browser for the same file is brought to the front instead of opening a second one;
      // otherwise the file is opened only if the handler turns it into a bundle.
      L6BundleBrowser bb = L6BundleBrowser.BundleBrowserMap.GetBrowserForFile( file );
      
      if ( bb != null )
      {
         Window w = bb.GetParentWindow();
         
         if ( w != null )
         {
            w.toFront();
         }
      }
      else
      {
         Object obj = m_handler.OnLibrarianGetObjectForFile( file );
         
         if ( obj instanceof L6Bundle )
         {
            ShowBundleBrowser( (L6Bundle)obj, file );
         }
      }
   }

   public L6BundleBrowser ShowBundleBrowser( L6Bundle bundle )
   {
      return ShowBundleBrowser( bundle, null );
   }
   
   /**
    * Attaches a new browser to the left pane, or when one is already attached opens the new one in
    * its own frame; it returns the browser created or the one already attached.
    */
   public L6BundleBrowser ShowBundleBrowser( L6Bundle bundle, File bundle_file )
   {  
      // When bit 0 of the bundle's extra-info flags is set, the source file is dropped and the
      // browser gets no file.
      if ( ( bundle.GetExtraInfo().m_flags & 1 ) != 0 )
      {
         bundle_file = null;
      }
      
      // Called before the browser is built on the bundle.
      bundle.ValidateChildren();
         
      if ( m_bundle_browser != null )
      {
         // The second browser starts in the current directory and is moved to a frame of its own,
         // so the attached one is left in place.
         L6BundleBrowser bb = new L6BundleBrowser( bundle, bundle_file, this, m_bundle_validator );
         bb.SetDefaultDirectory( m_file_browser.GetCurrentDirectory() );
         bb.MoveToFrame();
         return bb;
      }
      else
      {
         m_bundle_browser = new L6BundleBrowser( bundle, bundle_file, this, m_bundle_validator );
         m_bundle_browser.SetDefaultDirectory( m_file_browser.GetCurrentDirectory() );
         m_buttons.Update();
   
         L6PatchTree tree = m_bundle_browser.GetTreeComponent();
         
         // The browser's tree takes the file browser's place in the same scroll pane, and the
         // label and focus order are switched to it.
         m_file_browser_scrollpane.getViewport().setView( tree );
         m_file_browser_scrollpane.requestFocus();
         UpdateCurrentDirText();
   
         m_focuspolicy.RemoveComponent( m_file_browser );
         m_focuspolicy.AddComponent( tree );
         tree.requestFocus();
   
         AddMouseoverDescription( tree, "Bundle/Collection Browser: Shows the contents of the current bundle/collection" );
         ChangeMouseoverDescription( m_current_dir_label, "Shows the name of the current bundle/collection" );
         
         // The info panel is cleared because the left-list selection has just changed source.
         SetInfo( (File)null );
      }
      
      return m_bundle_browser;
   }

   public void HideBundleBrowser()
   {
      HideBundleBrowser( true ); 
   }
   
   /**
    * Detaches the browser from the left pane and restores the file browser; destroy is false when
    * the browser is moving to its own frame and must keep running.
    */
   public void HideBundleBrowser( boolean destroy )
   {
      if ( m_bundle_browser != null )
      {
         L6PatchTree tree = m_bundle_browser.GetTreeComponent();
         m_focuspolicy.RemoveComponent( tree );
         
         RemoveMouseoverDescription( tree );
         ChangeMouseoverDescription( m_current_dir_label, "Shows the current directory path" );
         
         if ( destroy )
         {
            m_bundle_browser.Destroy();
         }
         
         SetInfo( (File)null );
      }
      
      // The field is cleared, and the file browser view restored, even when nothing was attached.
      m_bundle_browser = null;
      
      m_file_browser_scrollpane.getViewport().setView( m_file_browser );
      // Only the left-list buttons depend on the browser being gone, so the device-side buttons
      // are not recomputed.
      m_buttons.UpdateLeftListButtons();
      UpdateInfo( false );
      UpdateCurrentDirText();
      
      // Puts the file browser back into the focus cycle after the browser tree was taken out.
      m_focuspolicy.AddComponent( m_file_browser );
   }
   
   public L6BundleBrowser GetAttachedBundleBrowser()
   {
      return m_bundle_browser;
   }
   
   public void OnBundleBrowserEdit( L6BundleBrowser browser, L6Patch patch, boolean is_edit )
   {
      // Patches from the bundle browser are opened as file patches with no file.
      OpenPatch( patch, is_edit, false );
   }
   
   /**
    * Events from browsers in their own frames are ignored; only the attached one updates buttons
    * and the label.
    */
   public void OnBundleBrowserStateChanged( L6BundleBrowser browser )
   {
      if ( browser == m_bundle_browser )
      {
         m_buttons.Update();
         UpdateCurrentDirText();
      }
   }

   /**
    * An exactly-single patch selection in the attached browser goes to the info panel as a
    * file-side patch; anything else clears it.
    */
   public void OnBundleBrowserSelectionChanged( L6BundleBrowser browser )
   {
      if ( browser == m_bundle_browser )
      {
         L6Patch[] patches = browser.GetTreeComponent().GetSelectedPatches();
         
         if ( ( patches != null ) && ( patches.length == 1 ) )
          {
            SetInfo( patches[ 0 ], true, false );
         } 
         else
         {
            SetInfo( (L6Patch)null, true, false );
         }
      }
   }

   /**
    * When the attached browser moves to its own frame it is detached without being destroyed; the
    * move is always allowed.
    */
   public boolean OnBundleBrowserToFrame( L6BundleBrowser bundle_browser )
   {
      if ( bundle_browser == m_bundle_browser )
      {
         HideBundleBrowser( false );
      }

      return true;
   }
   
   public void OnBundleBrowserDestroyed( L6BundleBrowser bundle_browser )
   {
      m_handler.OnBundleBrowserClosed( bundle_browser );
   }
   
   /**
    * A dropped bundle goes through the same fixed-bundle and structure checks as the Send Bundle
    * button.
    */
   public boolean OnDropBundle( L6Bundle bundle )
   {
      return TrySendBundle( bundle, true );
   }
   
   /**
    * Enter edits and Space loads the selected device patch; other keys are left to the tree.
    */
   public boolean OnPatchTreeKeyPressed( KeyEvent e )
   {
      int key_code = e.getKeyCode();
      String act_str = null;
      
      if ( key_code == KeyEvent.VK_ENTER )
      {
         act_str = kEDITPATCH;
      }
      else if ( key_code == KeyEvent.VK_SPACE )
      {
         act_str = kPREVIEWPATCH;
      }
      
      if ( act_str != null )
      {
         actionPerformed( new ActionEvent( e.getSource(), e.getID(), act_str ) );
         return true;
      }
      
      return false;
   }

   /**
    * Dropped files and bundle browser files are turned into objects by the same handler call used
    * for opening files.
    */
   public Object OnPatchTreeGetObjectForDroppedFile( File file )
   {
      return m_handler.OnLibrarianGetObjectForFile( file );
   }

   public Object OnBundleBrowserGetObjectForFile( File file )
   {
      return m_handler.OnLibrarianGetObjectForFile( file );
   }

   /**
    * The default extension depends only on the object's type.
    */
   public String OnGetFileExtForPatchTreeObject( Object obj )
   {
      return L6ToneFileFilter.GetDefaultExtensionForObject( obj );
   }

   public String OnBundleBrowserOnGetFileExtForPatchTreeObject( L6BundleBrowser browser, Object obj )
   {
      return OnGetFileExtForPatchTreeObject( obj );
   }

  //------------------------------------------------------------------------------------------
  // L6PatchTreeRenderer.Formatter
  //------------------------------------------------------------------------------------------
  
  public boolean GetPatchTreeItemRenderInfo( L6PatchTreeRenderer.Info info, L6Bundle bundle, L6PatchBank bank, int bank_index )
  {
     // Only the device bundle is decorated; other bundles return false and keep the renderer's
     // default text and icon.
     if ( bundle == GetBundle() )
     {
        // do we need to change icon?
        boolean bank_attributes_synched = m_device.GetPatchManager().IsBankAttributesSynchronized( bank_index );
        boolean bank_content_synched = m_device.GetPatchManager().IsBankContentsSynchronized( bank_index );
        // A bank shows the in-sync icon only when both its attributes and its contents are
        // synchronized.
        boolean bank_synched = ( bank_attributes_synched & bank_content_synched );
       
        // prefix the bank's default name when the device banks can be renamed
        if ( L6ProductConstants.CanRenameDeviceBanks( m_device.GetDeviceID() ) )
        {
           // On devices whose banks can be renamed the fixed default name comes first, for example
           // "Bank 1: My Bank".
           String name = m_device.GetTopology().GetBankTopology( bank_index ).GetDefaultName();
  
           info.text = name + ": " + bank.GetName();
        } 
        else
        {
          info.text = bank.GetName();
        }
        
        info.icon = bank_synched ? L6CommonResources.SmallFileIcons.TONE_BANK : L6CommonResources.SmallFileIcons.MODIFIED_TONE_BANK;
        return true;
     }
   
     return false;
  }

  //------------------------------------------------------------------------------------------
  public boolean GetPatchTreeItemRenderInfo( L6PatchTreeRenderer.Info info, L6Bundle bundle, L6Patch patch, int bank_index, int patch_index )
  {
     // Device patches are labelled with a location prefix from a formatter chosen by the patch's
     // target ID; patches with no formatter, or outside the device bundle, keep the default
     // rendering.
     if ( bundle == GetBundle() )
     {
        L6DeviceLocationFormatter fmtr = L6ProductConstants.GetLocationFormatter( patch.GetTargetMIDIID() );
        
        if ( fmtr != null )
        {
           boolean is_synced = ( m_device.GetPatchManager().IsPatchSynchronized( bank_index, patch_index ) );
           
           // The sync state is passed to the formatter as 0 for synchronized and 2 otherwise, and
           // the formatter fills the shared info object with a prefix and icon.
           fmtr.GetDeviceLocationFormat( m_device_location_info, patch.GetTargetMIDIID(), patch, bank_index, patch_index, ( is_synced ) ? 0 : 2 );
           
           info.text = m_device_location_info.prefix + " - " + patch.GetName();
           info.icon = m_device_location_info.icon;
           
           return true;
        }

        return false;
     }
  
     return false;
  }

  
   // -------------------------------------------------------------------
   // CLASSES
   // -------------------------------------------------------------------

   private class Images extends L6ImageLoader.InnerClassImageLoader
   {
      /**
       * Busy images for the tree overlay; they stay null if the strip fails to load, and then no
       * image or progress bar is drawn.
       */
      private L6Image m_busy_image = null;
      private L6Image m_busy_sync_read_image = null;
      private L6Image m_busy_sync_write_image = null;
      
      public Images()
      {
         super( L6Librarian.class, "images/" );
      }
      
      protected void OnInit()
      {
         // The strip is split into two frames: index 1 is used for reading and refreshing, index 0
         // for writing.
         L6Image[] anims = LoadImgArray( "busy_states.png", 1, 2 );
         
         if ( anims != null )
         {
            m_busy_sync_read_image = anims[ 1 ];
            m_busy_sync_write_image = anims[ 0 ];
            
            m_busy_image = m_busy_sync_read_image;
         }
      }
   }

   /**
    * Holds the frame's action buttons and recomputes their enabled and visible state from the
    * shared mode, selection and bundle-browser state.
    */
   private class Buttons
   {
      L6ActionButton m_get_tone;
      L6ActionButton m_send_tone;
      L6ActionButton m_get_bundle;
      L6ActionButton m_send_bundle;
      L6ActionButton m_preview_file;
      L6ActionButton m_edit_file;
      
      L6ActionButton m_sync;
      
      L6ActionButton m_refresh;

      L6ActionButton m_preview_patch;
      L6ActionButton m_edit_patch;

      L6ToggleActionButton m_expand;

      L6ToggleActionButton m_info_mode;

      L6ActionButton m_new_patch;
      L6ActionButton m_delete_file;
      L6ActionButton m_new_folder;
    
      L6ActionButton m_close_bundle_browser;

      L6ActionButton m_save_bundle_browser;
      
      public Buttons()
      {
      }

      /**
       * Sets the device-side buttons and the tree popup items from the busy state and tree
       * selection, then refreshes the left-list buttons.
       */
      public void Update()
      {
         int sel_mode = m_current_file_selection_status;
         boolean is_connected = IsConnected();
         boolean is_busy = IsBusy();
         boolean is_file_sel = ( ( sel_mode != NO_FILES ) && ( sel_mode != FOLDER ) && ( sel_mode != MULTIPLE_FILES ) );
         // Edit and load need exactly one selected device patch; sync and refresh need only a free
         // device.
         boolean is_single_patch_sel = ( m_patch_tree.NumSelectedPatches() == 1 );
         boolean any_objects_selected = ( m_patch_tree.NumSelectedObjects() > 0 );
         
         m_edit_patch.setEnabled( ! is_busy && is_single_patch_sel );
         m_preview_patch.setEnabled( ! is_busy && is_single_patch_sel );
         m_refresh.setEnabled( ! is_busy );
         m_sync.setEnabled( is_connected && ! is_busy );
         
         // Edit and load popup items copy the enabled state just given to their buttons.
         m_patch_tree_popup.SetCommandEnabled( kEDITPATCH, m_edit_patch.isEnabled() );
         m_patch_tree_popup.SetCommandEnabled( kPREVIEWPATCH, m_preview_patch.isEnabled() );
         m_patch_tree_popup.SetCommandEnabled( kRENAMEPATCH, m_patch_tree.CanRenameSelected() );
         m_patch_tree_popup.SetCommandEnabled( kCOPYPATCH, is_single_patch_sel );
         // Paste needs one selected patch and data on the clipboard.
         m_patch_tree_popup.SetCommandEnabled( kPASTEPATCH, is_single_patch_sel && L6PatchClipboard.GetInstance().HasData() );
         m_patch_tree_popup.SetCommandEnabled( kSYNC_SEND_SELECTED, any_objects_selected );
         m_patch_tree_popup.SetCommandEnabled( kSYNC_GET_SELECTED, any_objects_selected );
         
         UpdateLeftListButtons();
      }
      
      /**
       * Decides the get/send, file and bundle-browser buttons from the selection on both sides; it
       * may run alone, as HideBundleBrowser calls it.
       */
      public void UpdateLeftListButtons()
      {
         int sel_mode = m_current_file_selection_status;
         boolean is_connected = IsConnected();
         // Busy here means connected but not IDLE; unlike IsBusy it ignores m_busy and CONNECTING.
         boolean is_busy = ( ( m_mode != MODE_IDLE ) && is_connected );
         boolean is_bundle_browser = ( m_bundle_browser != null );
         // Fixed bundles are editable bundles; non-fixed ones are collections.
         boolean is_collection = ( is_bundle_browser ? ( ! m_bundle_browser.GetBundle().IsFixed() ) : false );
         boolean is_editable_bundle_browser = is_bundle_browser && ( ! is_collection );
         boolean is_single_patch_file_sel = ( sel_mode == VALID_PATCH_FILE );
         boolean is_single_bundle_file_sel = ( sel_mode == BUNDLE_FILE );
         boolean is_single_collection_file_sel = ( sel_mode == COLLECTION_FILE );
         
         Object[] bb_sel_objects = ( m_bundle_browser == null ) ? null : m_bundle_browser.GetTreeComponent().GetSelectedObjects();
         Object[] pt_sel_objects = m_patch_tree.GetSelectedObjects();
         int num_bb_sel = ( bb_sel_objects == null ) ? 0 : bb_sel_objects.length;
         int num_pt_sel = ( pt_sel_objects == null ) ? 0 : pt_sel_objects.length;
         
         boolean is_single_bb_patch_sel = ( ( num_bb_sel == 1 ) && ( bb_sel_objects[ 0 ] instanceof L6Patch ) );
         boolean is_single_pt_patch_sel = ( ( num_pt_sel == 1 ) && ( pt_sel_objects[ 0 ] instanceof L6Patch ) );
         L6Patch bb_patch = is_single_bb_patch_sel ? (L6Patch)bb_sel_objects[ 0 ] : null;
         L6Patch pt_patch = is_single_pt_patch_sel ? (L6Patch)pt_sel_objects[ 0 ] : null;
         // Send needs matching patch types: between the two trees' single patches, or between the
         // selected file's type and the device patch.
         boolean patch_types_compatible = false;
         
         if ( ( bb_patch != null ) && ( pt_patch != null ) )
         {
            // For example a file typed 1 in SetSelectedFileType may go only onto a device patch
            // whose GetType is 1.
            patch_types_compatible = ( bb_patch.GetType() == pt_patch.GetType() );
         }
         else if ( ( pt_patch != null ) && is_single_patch_file_sel )
         {
            patch_types_compatible = ( m_current_file_selection_patchtype == pt_patch.GetType() );
         }
         int num_pt_sel_patches = m_patch_tree.NumSelectedPatches();
         
         boolean is_single_bb_bank_sel = ( ( num_bb_sel == 1 ) && ( bb_sel_objects[ 0 ] instanceof L6PatchBank ) );
         boolean is_single_pt_bank_sel = ( ( num_pt_sel == 1 ) && ( pt_sel_objects[ 0 ] instanceof L6PatchBank ) );
         
         // Every get/send button stays disabled unless the device is connected and idle.
         boolean device_actions_allowed = ( is_connected && ( ! is_busy ) );
         boolean enable_send_tone = false;
         boolean enable_send_bundle = false;
         boolean enable_get_tone = false;
         boolean enable_get_bundle = false;
         
         if ( device_actions_allowed )
         {
            if ( is_bundle_browser )
            {
               // In a bundle browser Get also works for a collection bank receiving selected
               // device patches, and Get Bundle is never offered.
               enable_send_tone = ( is_single_bb_patch_sel && is_single_pt_patch_sel && patch_types_compatible );
               enable_send_bundle = is_editable_bundle_browser;
               enable_get_tone = enable_send_tone || ( is_collection && is_single_bb_bank_sel && ( num_pt_sel_patches > 0 ) );
               enable_get_bundle = false;
            }
            else
            {
               enable_send_tone = (  is_single_patch_file_sel && is_single_pt_patch_sel && patch_types_compatible );
               enable_send_bundle = is_single_bundle_file_sel;
               // In file mode a single selected device bank disables Get, otherwise any selected
               // patch enables it, and Get Bundle is always available.
               enable_get_tone = is_single_pt_bank_sel ? false : ( num_pt_sel_patches > 0 );
               enable_get_bundle = true;
            }
         }
         
         m_send_tone.setEnabled( enable_send_tone );
         m_send_bundle.setEnabled( enable_send_bundle );
         m_get_tone.setEnabled( enable_get_tone );
         m_get_bundle.setEnabled( enable_get_bundle );
         
         // Delete and new-folder are hidden for fixed bundles, whose structure cannot change, and
         // shown for files and collections.
         m_delete_file.setVisible( ! is_editable_bundle_browser );
         m_new_folder.setVisible( ! is_editable_bundle_browser );
         
         m_delete_file.setEnabled( is_bundle_browser ? m_bundle_browser.CanDelete() : m_file_browser.CanDeleteSelected() );
         m_new_folder.setEnabled( is_bundle_browser ? m_bundle_browser.CanCreateNewFolder() : true );

         // Load from the file side needs a connected, idle device and a single patch file; inside
         // a browser the browser decides.
         m_preview_file.setEnabled( is_bundle_browser ? m_bundle_browser.CanPreview() : ( is_connected && ! is_busy && is_single_patch_file_sel ) );

         // Edit also accepts bundle and collection files, which open in the bundle browser.
         m_edit_file.setEnabled( is_bundle_browser ? m_bundle_browser.CanEdit() : ( is_single_patch_file_sel || is_single_bundle_file_sel  || is_single_collection_file_sel ) );


         m_close_bundle_browser.setVisible( is_bundle_browser );
         m_save_bundle_browser.setVisible( is_bundle_browser );
         m_save_bundle_browser.setEnabled( is_bundle_browser && m_bundle_browser.CanSave() );

         // When the frame has an L6MenuBar its matching items copy the button states, so menu and
         // buttons agree.
         if ( getJMenuBar() instanceof L6MenuBar )
         {
            L6MenuBar m = (L6MenuBar)getJMenuBar();
            
            m.SetItemEnabled( kGET_SELECTED, m_get_tone.isEnabled() );
            m.SetItemEnabled( kSEND_SELECTED, m_send_tone.isEnabled() );
            m.SetItemEnabled( kGET_BUNDLE, m_get_bundle.isEnabled() );
            m.SetItemEnabled( kSEND_BUNDLE, m_send_bundle.isEnabled() );
            
            m.SetItemEnabled( kSAVE_BUNDLE_BROWSER, m_save_bundle_browser.isEnabled() );
            m.SetItemEnabled( kSAVEAS_BUNDLE_BROWSER, is_bundle_browser );
            m.SetItemEnabled( kCONVERT_BUNDLE_BROWSER, ( is_bundle_browser && is_editable_bundle_browser ) );
         }
      }
   }

   /**
    * Lets the expand toggle double as a resize handle: pressing records the point, and dragging
    * with any button other than the left one resizes by the vertical distance from it.
    */
   public class ResizeHandleAdapter implements MouseListener, MouseMotionListener
   {
      private int m_click_y = 0;
      private int m_pressed_button = 0;
           
      public ResizeHandleAdapter( Component comp )
      {
         comp.addMouseListener( this );
         comp.addMouseMotionListener( this );
      }
      
      public void mousePressed( MouseEvent e )
      {
         m_click_y = e.getY();
         m_pressed_button = e.getButton();
      }
      
      public void mouseDragged( MouseEvent e )
      {
         // left-button drags are left to the toggle
         if ( m_pressed_button != e.BUTTON1 )
         {
            // Each drag event applies the distance from the press point through ExpandBy, which
            // keeps the panel at least MINIMUM_HEIGHT.
            L6Librarian.this.ExpandBy( e.getY() - m_click_y );
         }
      }

      public void mouseMoved( MouseEvent e )
      {
      }

      public void mouseClicked( MouseEvent e )
      {
      }

      public void mouseReleased( MouseEvent e )
      {
      }

      public void mouseEntered( MouseEvent e )
      {
      }

      public void mouseExited( MouseEvent e )
      {
      }
   }
   
   /**
    * Scroll pane for the device tree that takes no size of its own and paints a white overlay, a
    * busy image and a progress bar over the tree while the device is busy or the tree is disabled.
    */
   private class PatchTreeScrollPane extends JScrollPane
   {
      /**
       * 70% opaque white, so the tree still shows faintly under the overlay.
       */
      private AlphaComposite m_composite = L6GUIUtils.CreateAlphaComposite( 0.7f );

      private Dimension m_prefsize = new Dimension( 1, 1 );
      
      private int PROGRESSBAR_HEIGHT = 30;
      
      /**
       * Gradients are defined from y 0, so paint translates to the bar's origin before filling
       * with them.
       */
      private GradientPaint m_progress_gradient_bg = new GradientPaint( 0, 0, new Color( 0.95f, 0.95f, 0.95f ), 0, PROGRESSBAR_HEIGHT, new Color( 0.98f, 0.98f, 0.98f ), false );
      
      /**
       * The fill is drawn in two halves, light grey to dark grey on top and dark grey to a warm
       * tone below.
       */
      private GradientPaint m_progress_gradient = new GradientPaint( 0, 0, Color.lightGray, 0, PROGRESSBAR_HEIGHT / 2, Color.darkGray, false );
      private GradientPaint m_progress_gradient_2 = new GradientPaint( 0, PROGRESSBAR_HEIGHT / 2, Color.darkGray, 0, PROGRESSBAR_HEIGHT, new Color( 0.80f, 0.75f, 0.60f ), false );
         

      public PatchTreeScrollPane( L6PatchTree tree )
      {
         super( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

         setViewportView( tree );
      }
      
      /**
       * Draws the tree first and then the overlay on top, so the overlay always covers the current
       * tree image.
       */
      public void paint( Graphics g )
      {
         Graphics2D g2d = (Graphics2D)g;
         
         super.paint( g );

         L6Image busy_img = null;
         boolean doit = true;
         int w = getWidth();
         int h = getHeight();
         
         switch ( m_mode )
         {
            case MODE_BUSY_REFRESHING:
               busy_img = m_images.m_busy_image;
               break;
               
            case MODE_BUSY_SYNC_READ:
               busy_img = m_images.m_busy_sync_read_image;
               break;

            case MODE_BUSY_SYNC_WRITE:
               busy_img = m_images.m_busy_sync_write_image;
               break;

            default:
               // In IDLE and other non-busy modes the overlay appears only when the pane is
               // disabled, with no image or bar.
               doit = ! isEnabled();
               break;
         }

         if ( doit )
         {
            Composite old_composite = g2d.getComposite();
            
            g2d.setComposite( m_composite );
            
            g.setColor( Color.white );
            
            g.fillRect( 0, 0, w, h );
            g2d.setComposite( old_composite );
         }
         
         if ( busy_img != null )
         {
            int icon_w = busy_img.Width();
            int icon_h = busy_img.Height();
            
            // For a 300x400 pane and a 64x64 image the image sits at (118, 138), 30 pixels above
            // centre.
            busy_img.paintIcon( this, g, w / 2 - icon_w / 2, h / 2 - icon_h / 2 - 30 );
            
            int pw = 200;
            int ph = PROGRESSBAR_HEIGHT;
            // Continuing, the 200-wide bar starts at x 50 and y 232, just below the image's centre
            // line.
            int px = ( w / 2 ) - ( pw / 2 );
            int py = ( h / 2 ) + ( icon_h / 2 );
            // Values outside 0..1 are clamped, so the fill never runs past the frame.
            float value = m_load_progress;
            
            if ( value > 1.0f )
            {
               value = 1.0f;
            }

            if ( value < 0.0f )
            {
               value = 0.0f;
            }

            // paint a gradient rectangle
            Paint p = g2d.getPaint();  // remember cur paint

            // Translating puts the background gradient's origin at the bar's corner, and the
            // translate is undone straight after.
            g2d.translate( px, py );
            g2d.setPaint( m_progress_gradient_bg );
            g2d.fillRect( 0, 0, pw, ph );
            g2d.translate( -px, -py );

            g2d.setPaint( p );         // restore paint
            
            g2d.setColor( Color.lightGray );
            g2d.drawRect( px, py, pw - 1, ph - 1 );

            // progress bar fill
            int x = px + 3;
            int y = py + 3 + m_progress_bar_offst_y;
            // The fill is inset 3 pixels; at 0.5 in a 200-wide bar it is (194 * 0.5) = 97 pixels
            // wide.
            int w2 = (int)( ( pw - 6 ) * value );
            int h2 = ph - 6;
   
            g2d.translate( x, y );
            
            g2d.setPaint( m_progress_gradient );
            // Each half uses its own gradient, drawn in coordinates local to the fill.
            g2d.fillRect( 0, 0, w2, h2 / 2 );
            g2d.setPaint( m_progress_gradient_2 );
            g2d.fillRect( 0, h2 / 2, w2, h2 / 2 );
            g2d.setPaint( p );

            g.setColor( Color.black );
            // Outline at the fill edge and a light frame one pixel outside it.
            g2d.drawRect( 0, 0, w2 - 1, h2 - 1 );
            g.setColor( Color.lightGray );
            g2d.drawRect( -1, -1, w2 + 1, h2 + 1 );

            // shadowed message
            if ( m_load_progress_msg != null )
            {
               // The message is drawn white 1 pixel down and right, then black over it, 6 pixels
               // above the fill, for a shadow effect.
               g.setColor( Color.white );
               g2d.drawString( m_load_progress_msg, 1, -5 );
               
               g.setColor( Color.black );
               g2d.drawString( m_load_progress_msg, 0, -6 );
            }
            
            // Undoes the fill translate so later painting uses the pane's own coordinates.
            g2d.translate( -x, -y );
         }
      }
      
      /**
       * Like the file browser pane, a 1x1 size leaves the real size to the grid bag weights.
       */
      public Dimension getPreferredSize()
      {
         return m_prefsize;
      }
      
      public Dimension getMinimumSize()
      {
         return m_prefsize;
      }
      
      public Dimension getMaximumSize()
      {
         return m_prefsize;
      }
      
      /**
       * Wheel scrolling is dropped while the pane is disabled, so the tree stays put under the
       * overlay.
       */
      protected void processMouseWheelEvent( MouseWheelEvent e )
      {
         if ( isEnabled() )
         {
            super.processMouseWheelEvent( e );
         }
      }
   }
   
   /**
    * Panel whose width comes from the top image and whose background is the top image, a middle
    * image tiled downward, and the bottom image at the panel's foot.
    */
   private class BackgroundPanel extends L6Panel
   {
      private L6Image m_top_img;
      private L6Image m_tile_img;
      private L6Image m_bottom_img;
      
      /**
       * The rectangles are reused on every paint and reset by setBounds, since the tile rectangle
       * is moved while tiling.
       */
      private Rectangle top_rect = new Rectangle( 0, 0, 0, 0 );
      private Rectangle bottom_rect = new Rectangle( 0, 0, 0, 0 );
      private Rectangle tile_rect = new Rectangle( 0, 0, 0, 0 );
   
      public BackgroundPanel( L6Image top_img, L6Image tile_img, L6Image bottom_img, int height )
      {
         super();
         
         m_top_img = top_img;
         m_tile_img = tile_img;
         m_bottom_img = bottom_img;
         
         SetSize( m_top_img.Width() + 0, height );
         
         setOpaque( true );
      }
      
      public void paintComponent( Graphics g )
      {
         Graphics2D g2d = (Graphics2D)g;

         // Only images that meet the clip area are painted.
         Rectangle compo_rect = g.getClipBounds();
      
         int top_h = m_top_img.Height();
         int bottom_h = m_bottom_img.Height();
         int tile_h = m_tile_img.Height();
         int panel_h = getHeight();
         
         top_rect.setBounds( 0, 0, m_top_img.Width(), top_h );
         bottom_rect.setBounds( 0, panel_h - bottom_h, m_bottom_img.Width(), bottom_h );
         tile_rect.setBounds( 0, top_h, m_tile_img.Width(), tile_h );
   
         if ( top_rect.intersects( compo_rect ) )
         {
            m_top_img.paintIcon( this, g, 0, 0 );
         }
         
         // Tiles repeat until they reach the bottom image: with top 100, tile 50, bottom 80 and
         // panel 500, tiles land at 100, 150 and so on up to 400, and the bottom drawn last at 420
         // covers the overlap.
         while ( tile_rect.getY() < ( panel_h - bottom_h ) )
         {
            if ( tile_rect.intersects( compo_rect ) )
            {
               m_tile_img.paintIcon( this, g, 0, (int)tile_rect.getY() );
            }
            
            tile_rect.translate( 0, tile_h );
         }
         
         if ( bottom_rect.intersects( compo_rect ) )
         {
            m_bottom_img.paintIcon( this, g, 0, (int)bottom_rect.getY() );
         }
      }
   }

   /**
    * Puts its text in the info bar when the pointer enters and clears the bar when it leaves; its
    * text can be changed in place.
    */
   private class MouseoverDescriptionListener extends MouseAdapter
   {
      private String m_msg;
      
      public MouseoverDescriptionListener( String msg )
      {
         m_msg = msg;
      }
      
      /**
       * Leaving any described component clears the bar, whatever text the bar held.
       */
      public void mouseExited( MouseEvent e )
      {
         SetInfoBarText( null );
      }

      public void mouseEntered( MouseEvent e )
      {
         SetInfoBarText( m_msg );
      }
      
      public void SetMouseoverText( String new_text )
      {
         m_msg = new_text;
      }
   }
   
   /**
    * Watches keys typed on a component and calls the handler's debug hook when the last typed
    * characters match the secret; clicking the component gives it focus so typing reaches it.
    */
   private class SecretKeyListener implements KeyListener, MouseListener
   {
      private Component m_comp = null;
      private String m_secret = null;
      private char[] m_keys = null;
      private int m_keyindex = 0;

      public SecretKeyListener( Component comp, String secret )
      {
         m_secret = secret;

         // The buffer is as long as the secret, so only the most recent keys of that count are
         // kept.
         m_keys = new char[ m_secret.length() ];
         
         m_comp = comp;
         m_comp.setFocusable( true );
         m_comp.addKeyListener( this );
         m_comp.addMouseListener( this );
      }

      public void keyPressed( KeyEvent e )
      {
      }

      public void keyReleased( KeyEvent e )
      {
      }

      /**
       * Stores each typed character in a ring buffer, then compares the buffer with the secret
       * starting from the oldest entry; with a 3-character secret, typing x, y, z compares x, y,
       * z, and typing w next compares y, z, w.
       */
      public void keyTyped( KeyEvent e )
      {
         char c = e.getKeyChar();

         // ring buffer of the last typed keys
         m_keys[ m_keyindex++ ] = c;

         int size = m_keys.length;
         // The write index wraps to 0, so after a wrap it points at the oldest character.
         if ( m_keyindex >= size )
         {
            m_keyindex = 0;
         }

         int i = m_keyindex;
         boolean matched = true;
         
         // Stops at the first mismatch; a full match of the window calls the debug hook once per
         // matching key press.
         for ( int j = 0; j < size; j++ )
         {
            if ( m_keys[ i++ ] == m_secret.charAt( j ) )
            {
               if ( i >= size )
               {
                  i = 0;
               }
            }
            else
            {
               matched = false;
               break;
            }
         }

         if ( matched )
         {
            m_handler.OnLibrarianDebug();
         }
      }

      /**
       * The icon is made focusable in the constructor, and a click gives it focus so typed keys
       * reach keyTyped.
       */
      public void mouseClicked( MouseEvent e )
      {
         m_comp.requestFocus();
      }

      public void mouseEntered( MouseEvent e )
      {
         
      }

      public void mouseExited( MouseEvent e )
      {
         
      }

      public void mousePressed( MouseEvent e )
      {
         
      }

      public void mouseReleased( MouseEvent e )
      {
         
      }
   }
}
