/*
 * Builds and drives the Swing editor window for a family of modelling amp devices. The constructor
 * turns the device ID into product flags, and OnInit uses them to lay out block toggles, one panel
 * of knobs and combos per effect block, a meta panel, menus and status widgets on an absolutely
 * positioned background. After setup, OnParamChange is the hub: each parameter change refreshes
 * the views that depend on it (enable overlays, amp/bypass and DI panels, room overlay, EQ curve,
 * block order, Variax panels, tweak list) and may merge or send the edit buffer. Patches are used
 * in three banks: bank 0 holds regular programs, bank 1 amp setups indexed by amp model, and bank
 * 2 FX setups, and loading a setup copies only its subset of parameters. Model availability comes
 * from the installed-pack flags of an L6PODxtDevice; other devices report every model installed.
 */
package modules.sharctone.editor;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6DeviceStatusLabel;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PanelManager;
import cmn.l6java.gui.L6RepaintManager;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.components.L6TextField;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6EQGraph;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6Slider;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import quasania.editor.L6Editor;
import quasania.editor.L6EditorGUIBase;
import quasania.editor.L6MetaPanelBase;

import modules.sharctone.device.L6SharcToneDevice;
import modules.sharctone.device.L6SharcToneMIDITranscoder;
import modules.sharctone.device.L6SharcToneParamMap;
import modules.sharctone.device.L6SharcTonePatchManager;
import modules.sharctone.device.podxt.L6PODxtDevice;

/**
 * Serves as the handler for the EQ graph, the tuner display, the SharcTone patch manager, the EQ
 * band panel manager, the meta panel and clicks on its own background panel. Device and widget
 * callbacks therefore all arrive at this one object and work on its shared fields.
 */
public class L6SharcToneEditor extends L6EditorGUIBase implements L6EQGraph.EQCurveDisplayHandler, L6TunerDisplay.TunerHandler, L6SharcTonePatchManager.SharcToneHandler, L6PanelManager.PanelManagerHandler, MouseListener, L6MetaPanelBase.MetaPanelHandler
{
    ////////////////////////////////////////////////////////////////
    //  CONFIG OPTIONS
    ////////////////////////////////////////////////////////////////
    public static float OPT_OVERLAY_ALPHA = 0.45f;
    /**
     * When non-null, OnInit loads the knob frames from this location as a 4 by 12 image grid
     * instead of using the base black knob frames. Set it before OnInit runs, because every knob
     * takes its frames when it is created.
     */
    public static String OPT_ALT_KNOB_IMAGES_LOCATION = null;
    /**
     * Controls only whether the Randomize and Mutate menu items are added; OnAction handles their
     * commands either way.
     */
    public static boolean OPT_ENABLE_RANDOMIZE_MUTATE = false;
    
    ////////////////////////////////////////////////////////////////
    //  CONSTANTS
    ////////////////////////////////////////////////////////////////
    private static final String MODEL_PACKS_URL             = "http://www.modelpacks.example/modelPacks/";

    /**
     * Not final, because the constructor appends the product short name so that each product keeps
     * its own preferences.
     */
    private String PREFKEYBASE                              = "editor.sharctone";
    /**
     * Overwritten in the constructor from the extended PREFKEYBASE, so this initial value is never
     * read.
     */
    private String PREFKEY_VARIAX_FAMILY                    = "editor.sharctone.variax_family";
    
    /**
     * Action command strings. OnAction compares the incoming command with these constants using
     * ==, so every button and menu item must pass these exact constants and not equal strings
     * built elsewhere.
     */
    private static final String kTOGGLE_AMP_DEFS            = "toggleampdefs";
    private static final String kGET                        = "get";
    private static final String kSEND                       = "send";
    private static final String kTUNER                      = "tuner";
    private static final String kSUBMIT                     = "submit";
    private static final String kRESET_EQ                   = "reseteq";
    private static final String kSELECT_BAND1               = "band1";
    private static final String kSELECT_BAND2               = "band2";
    private static final String kSELECT_BAND3               = "band3";
    private static final String kSELECT_BAND4               = "band4";
    private static final String kSELECT_BAND5               = "band5";
    private static final String kSELECT_BAND6               = "band6";
    private static final String kAMP_COMP_MODE_SW           = "ampcomp";
    private static final String kSAVE_AMP_SETUP             = "saveampsetup";
    private static final String kSAVE_FX_SETUP              = "savefxsetup";
    private static final String kRANDOMIZE                  = "rand";
    private static final String kMUTATE                     = "mut";
    private static final String kDI_TOGGLE                  = "di";

    ////////////////////////////////////////////////////////////////
    //  MEMBERS
    ////////////////////////////////////////////////////////////////
    private Images            m_images                 = new Images(getClass(), "images/");
    /**
     * Small bold font for the name label that CreateBigKnob puts under every knob.
     */
    private Font              m_name_label_font        = new Font("Verdana", Font.BOLD, 8);
    /**
     * Frames shared by every knob. OnInit sets this before any panel setup, because CreateBigKnob
     * hands it to each new knob.
     */
    private L6Image[]         m_knob_images            = null;
    /**
     * Created near the end of OnInit. OnUpdateAll dereferences it, so a full update must not run
     * before the meta panel exists.
     */
    private L6MetaPanelBase   m_meta                   = null;
    
    /**
     * Product flags, set once by the constructor from the device ID and read by every layout and
     * behaviour branch. m_xt and m_bass are never both set, and an unrecognised ID falls back to
     * m_flex3hd147.
     */
    private boolean                  m_xt                = false;
    private boolean                  m_flex3hd147        = false;
    private boolean                  m_pro               = false;
    private boolean                  m_live              = false;
    private boolean                  m_bass              = false;
    private boolean                  m_basspro           = false;
    private boolean                  m_basslive          = false;

    /**
     * Non-null only while a tuner display is open. ShowTuner, HideTuner and OnTunerClosed keep it
     * in step with the selection of m_tuner_toggle.
     */
    private L6TunerDisplay             m_current_tuner     = null;

    /**
     * Root panel of the editor. After painting its children it shades every block whose overlay
     * rectangle is marked as shown.
     */
    private BackgroundPanel            m_background            = new BackgroundPanel();

    // Overlays for enable/disable blocks.
    private ArrayList               m_overlayrect_list         = new ArrayList();
    /**
     * Built once from the value OPT_OVERLAY_ALPHA has at construction. SRC_ATOP blends the black
     * shading only over pixels that are already painted, at 45 percent opacity with the default
     * value.
     */
    private Composite               m_overlay_composite        = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, OPT_OVERLAY_ALPHA);

    // Status.
    private L6DeviceStatusLabel        m_device_status_icon    = null;

    /**
     * Created only on products that show a tweak parameter combo. When it stays null,
     * UpdateTweakParamList still rebuilds the parameter map but skips the list.
     */
    private L6ComboBox                 m_tweak_param_combo     = null;

    /**
     * Stays null on products where SetupEQPanel is skipped, and UpdateEQ returns early in that
     * case.
     */
    private L6EQGraph                  m_eq_graph  = null;
    /**
     * The band panels share one screen area and m_eq_panel_manager shows one at a time. Bands 5
     * and 6 exist only on bass products.
     */
    private L6Panel                    m_eq_band1_panel = null;
    private L6Panel                    m_eq_band2_panel = null;
    private L6Panel                    m_eq_band3_panel = null;
    private L6Panel                    m_eq_band4_panel = null;
    private L6Panel                    m_eq_band5_panel = null;
    private L6Panel                    m_eq_band6_panel = null;
    /**
     * Holds the room mic slider, or only the mic combo on m_flex3hd147 products. UpdateRoomOverlay
     * switches it against m_no_room_overlay_panel.
     */
    private L6Panel                    m_room_overlay_panel = null;
    private L6Panel                    m_no_room_overlay_panel = null;
    /**
     * Links each band select button to its band panel. Its PanelShown callback keeps the graph's
     * selected band in step with the panel on screen.
     */
    private L6PanelManager             m_eq_panel_manager = null;
    /**
     * OnParamChange shows this panel only while the family of the selected 268763136 model equals
     * 131072.
     */
    private L6Panel                    m_delay_time_panel = null;  // Bass only

    /**
     * Block enable buttons in the top row. UpdateBlockToggles reorders them in chain order and
     * spaces them evenly. A field stays null when the product has no such block.
     */
    private L6ToggleButton             m_toggle_gate        = null;
    private L6ToggleButton             m_toggle_vol         = null;
    private L6ToggleButton             m_toggle_wah         = null;
    private L6ToggleButton             m_toggle_stomp       = null;
    private L6ToggleButton             m_toggle_amp         = null;
    private L6ToggleButton             m_toggle_comp        = null;
    private L6ToggleButton             m_toggle_eq          = null;
    private L6ToggleButton             m_toggle_mod         = null;
    private L6ToggleButton             m_toggle_delay       = null;
    private L6ToggleButton             m_toggle_verb        = null;
    private L6ToggleButton             m_toggle_loop        = null;

    /**
     * Small arrow buttons, each paired with one block toggle. UpdateBlockToggles puts each arrow
     * on the left or right of its block according to the arrow's own value.
     */
    private L6ToggleButton             m_prepost_vol        = null;
    private L6ToggleButton             m_prepost_mod        = null;
    private L6ToggleButton             m_prepost_delay      = null;
    private L6ToggleButton             m_prepost_verb       = null;
    private L6ToggleButton             m_prepost_eq         = null;
    
    /**
     * Shows and flips the transcoder's load-amp-defaults setting rather than a patch parameter.
     */
    private L6ToggleActionButton       m_toggle_amp_defs    = null;
    private L6ToggleActionButton       m_toggle_di          = null; // XT only
    private L6ActionButton             m_amp_comp_mode_sw   = null; // Live only

    /**
     * Selected exactly while a tuner display is open.
     */
    private L6ToggleActionButton       m_tuner_toggle       = null;
    
    private L6Panel                    m_amp_panel = null; // Amp controls, shown while the amp is enabled.
    private L6Panel                    m_bypass_panel = null; // Bypass volume knob, shown while the amp is disabled.
    private L6Panel                    m_amp_subpanel = null; // Sub-panel for the amp knobs, so they can switch with the DI knobs.
    private L6Panel                    m_di_subpanel = null;  // Sub-panel for the DI knobs.

    /**
     * Time of the previous tap in milliseconds, or -1 before the first tap, so a single tap never
     * sets a tempo.
     */
    private long                       m_last_tap_time = -1;
    /**
     * -1 means no family. -2 is written briefly to force a refresh. Every call to
     * SetCurrentVariaxFamily also stores the value in preferences.
     */
    private int                        m_current_variax_family = -1; // PRIVATE - USE AND UPDATE WITH SetCurrentVariaxFamily()
    
    // Live only
    private L6ComboBox                 m_variax_family_combo = null;
    /**
     * One panel per Variax family, all stacked at the same place. UpdateVariaxPanel shows only the
     * panel whose number equals m_current_variax_family, and -1 hides all five.
     */
    private L6Panel                    m_variax_family_0_panel = null;
    private L6Panel                    m_variax_family_1_panel = null;
    private L6Panel                    m_variax_family_2_panel = null;
    private L6Panel                    m_variax_family_3_panel = null;
    private L6Panel                    m_variax_family_4_panel = null;
    
    // Parameter ID behind each tweak param list entry.
    private int[]                      m_tweak_param_map = new int[21];

    // List used for the tweak parameter combo list.
    private L6AssociationFormat.ObjectValuePair[]       m_tweak_pair_list = new L6AssociationFormat.ObjectValuePair[21];

    // Clip indicator timeout.
    private Timer                      m_clip_indicator_timer = new Timer(1000, this);
    /**
     * Shown by OnClipIndicator and hidden again when m_clip_indicator_timer fires.
     */
    private L6ImageLabel               m_clip_indicator = null;
    
    ////////////////////////////////////////////////////////////////
    //  FX MAPPING TABLES - for tweak param list
    ////////////////////////////////////////////////////////////////
    private int[][] STOMP_LAYOUT_TABLE = (int[][]) null;
    /**
     * Together with STOMP_LAYOUT_TABLE, these tables give one row per block model index, and each
     * row lists up to five parameter IDs padded with -1. SetupFXParamLayouts fills them in the
     * constructor and UpdateTweakParamMap reads them.
     */
    private int[][] MOD_LAYOUT_TABLE = (int[][]) null;
    private int[][] DELAY_LAYOUT_TABLE = (int[][]) null;
    private int[][] REVERB_LAYOUT_TABLE = (int[][]) null;

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTORS / INITIALIZERS
    ////////////////////////////////////////////////////////////////
    public L6SharcToneEditor(L6Editor.EditorHandler handler, IL6ErrorHandler error_handler, L6PreferenceManager prefs, L6Device pod)
    {
        // The base class gets a window title made of the device name plus " Editor".
        super(handler, error_handler, prefs, pod, pod.GetName() + " Editor");

        // Pro and live act as modifiers that always come with either m_xt or m_bass. IDs 196611
        // and 196612 set only m_flex3hd147.
        switch (pod.GetDeviceID())
        {
            case 196610: m_xt = true; break;

            case 196611:
            case 196612: m_flex3hd147 = true; break;

            case 196613: m_xt = true; m_pro = true; break;

            case 196614: m_bass = true; break;
            case 196615: m_bass = true; m_pro = true; break;

            case 196618: m_xt = true; m_live = true; break;
            case 196619: m_bass = true; m_live = true; break;
            
            // Any ID not listed is laid out as an m_flex3hd147 product, which has no stomp or EQ
            // block.
            default:    m_flex3hd147 = true; break;
        }

        // Set some product-specific preference keys.
        PREFKEYBASE += "." + L6ProductConstants.GetShortNameForID(pod.GetDeviceID());
        // With a short name S, the family key becomes editor.sharctone.S.variax_family.
        PREFKEY_VARIAX_FAMILY = PREFKEYBASE + ".variax_family";
 
        // Runs last because the tables it builds depend on m_bass.
        SetupFXParamLayouts();
    }

    /**
     * Called when the editor changes devices. Either argument may be null; SetSTHandler and the
     * instanceof checks below both tolerate that.
     */
    public void OnDeviceChanged(L6Device old_device, L6Device new_device)
    {
        // Remove the handler from the old device and add it to the new device.
        SetSTHandler(old_device, null);
        // Detaching from the old device first stops its patch manager from calling back into this
        // editor.
        SetSTHandler(new_device, this);

        // Copy the installed pack mask.
        try
        {
            // The old device's installed-pack mask is saved to preferences, then handed to the new
            // device as its default, so the pack set carries over when devices are swapped. 0 is
            // used if nothing was ever saved, and any failure here is only logged.
            if (old_device instanceof L6PODxtDevice)
            {
                L6PODxtDevice dev = (L6PODxtDevice) (old_device);
                GetPrefs().SetIntProperty("L6PODxtDevice.installed_packs", dev.GetInstalledPacks());
            }
            
            if (new_device instanceof L6PODxtDevice)
            {
                L6PODxtDevice dev = (L6PODxtDevice) (new_device);
                dev.SetDefaultInstalledPacks(GetPrefs().GetIntProperty("L6PODxtDevice.installed_packs", 0));
            }
        }
        catch (Throwable t) { L6Dbg.ex(t); }
        
    }

    /**
     * Only an L6SharcTonePatchManager accepts the handler. A null device and other patch managers
     * are ignored, so passing a null handler detaches this editor.
     */
    private void SetSTHandler(L6Device device, L6SharcTonePatchManager.SharcToneHandler handler)
    {
        if (device == null) return;

        L6PatchManager patchman = device.GetPatchManager();
        if (patchman instanceof L6SharcTonePatchManager)
        {
            L6SharcTonePatchManager sharc_patchman = (L6SharcTonePatchManager) patchman;

            sharc_patchman.SetHandler(handler);
        }
    }
    
    ////////////////////////////////////////////////////////////////
    //  UTILITY
    ////////////////////////////////////////////////////////////////
    private L6ToggleButton CreateBlockToggle(int param_id, String block_directory_path, int num_images)
    {
        // The frame count is clamped to 2..4 before loading; for example 5 becomes 4 and 1 becomes
        // 2.
        if (num_images < 2)
            num_images = 2;
        
        if (num_images > 4)
            num_images = 4;

        // Loads num_images frames from one image strip. If loading fails the method returns null
        // without registering any control.
        L6Image[]                images          = m_images.LoadImgArray(block_directory_path, 1, num_images);
        L6Image                  im_normal       = null;
        L6Image                  im_normal_mouse = null;
        L6Image                  im_enable       = null;
        L6Image                  im_enable_mouse = null;
        L6ToggleButton            button          = null;

        if (images == null) return null;

        // With four frames: 0 is normal, 1 normal mouseover, 3 enabled and 2 enabled mouseover.
        // With three frames the enabled mouseover reuses frame 1. With two, frame 1 serves as both
        // the mouseover and the enabled image.
        if (num_images == 4)
        {
            im_normal       = images[0];
            im_normal_mouse = images[1];

            im_enable       = images[3];
            im_enable_mouse = images[2];

            button = new L6ToggleButton(im_normal, im_normal_mouse, im_enable, im_enable_mouse);
        }
        else if (num_images == 3)
        {
            im_normal       = images[0];
            im_normal_mouse = images[1];

            im_enable       = images[2];
            im_enable_mouse = images[1];

            button = new L6ToggleButton(im_normal, im_normal_mouse, im_enable, im_enable_mouse);
        }
        else
        {
            im_normal       = images[0];
            im_normal_mouse = images[1];

            im_enable       = images[1];

            button = new L6ToggleButton(im_normal, im_normal_mouse, im_enable);
        }
        
        // A param_id of -1 leaves the button unrouted, as for the volume toggle, so clicking it
        // changes no parameter.
        if (param_id != -1) GetParamRouter().AddControl(param_id, button);

        return button;
    }

    private L6ToggleButton CreateBlockPrePost(int param_id, L6Image[] images)
    {
        // Frame 0 is the normal arrow and frame 1 the enabled one. Without images a blank button
        // is still created, so it can be routed and positioned like the others.
        L6ToggleButton button;
        if (images != null)
        {
            button = new L6ToggleButton(images[0], null, images[1]);
        }
        else
        {
            button = new L6ToggleButton(null, null, null);
        }

        button.SetInstant(true);
        
        // Routing ties the arrow's value to its pre/post parameter, so a click reaches
        // OnParamChange and from there UpdateBlockToggles.
        if (param_id != -1) GetParamRouter().AddControl(param_id, button);

        AddMouseoverDescription(button);

        return button;
    }

    ////////////////////////////////////////////////////////////////
    //  ABSTRACT / OVERRIDE IMPLEMENTATION
    ////////////////////////////////////////////////////////////////
    public int GetInitMaxProgress()
    {
        // The first matching flag wins. XT variants, including live and pro, report 85, and bass
        // and m_flex3hd147 variants report 83.
        if (m_xt) return 85;
        if (m_bass) return 83;
        if (m_flex3hd147) return 83;

        return 100;
    }

    protected L6Image SetupGetBackgroundImage()
    {
        String path = "";

        // Live variants get their own background. Among m_flex3hd147 products, device 196611 gets
        // a different image from the rest.
        if (m_xt)
        {
            if (m_live)
            {
                path = "backgrounds/bg_xtlive.png";
            }
            else
            {
                path = "backgrounds/bg_xt.png";
            }
        }
        else if (m_bass)
        {
            if (m_live)
            {
                path = "backgrounds/bg_bassxtlive.png";
            }
            else
            {
                path = "backgrounds/bg_bassxt.png";
            }
        }
        else if (m_flex3hd147)
        {
            path = "backgrounds/bg_hd147.png";

            if (GetDevice().GetDeviceID() == 196611) path = "backgrounds/bg_flex3.png";
        }
        else
        {
            path = "backgrounds/bg_hd147.png";
        }

        return m_images.LoadImg(path);
    }

    ////////////////////////////////////////////////////////////////
    //  PANEL SETUPS
    ////////////////////////////////////////////////////////////////
    protected void SetupAllPanels(GUIObjs objs)
    {
        // Every step adds 5 to the progress, even for a panel that is skipped; that is why the
        // stomp and EQ increments sit outside their conditions. The total is therefore 45 for
        // every product.
        SetupAmpCabPanel(objs);         objs.progress.Increment(5);
        SetupMicPanel(objs);            objs.progress.Increment(5);
        SetupCompGatePanel(objs);       objs.progress.Increment(5);
        if(!m_flex3hd147) { SetupStompPanel(objs); }
        objs.progress.Increment(5);
        SetupModPanel(objs);            objs.progress.Increment(5);
        SetupDelayPanel(objs);          objs.progress.Increment(5);
        SetupReverbPanel(objs);         objs.progress.Increment(5);
        if(!m_flex3hd147) { SetupEQPanel(objs); }
        objs.progress.Increment(5);
        SetupBottomPanel(objs);         objs.progress.Increment(5);
    }

    protected void SetupAmpCabPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        // Matches GUIObjs.row1_y. It is repeated here because the amp panel's offsets are computed
        // from it.
        int row1_y = 214;

        // Knob columns are spread with EvenSpace between x 55 and 341. For six amp knobs dx = 286
        // / 5 = 57.2, which gives x 55, 112, 169, 226, 283 and 341. The bypass knob is centred at
        // (55 + 341) / 2 = 198.
        int knob_xmargin = 55;
        int kn_x_end     = 341;

        // PASS 1: Setup container panels and knobs. The amp and bypass controls live in their own
        // panels so they can be swapped when the amp is switched on or off.
        L6Panel push_panel = this_panel;

        // Origin of the amp and bypass panels. Child positions are written in main panel
        // coordinates and this offset is subtracted; for example knob y 214 - 181 = 33.
        int m_bass_panelx = 24;
        int m_bass_panely = 181;
        
        if (m_flex3hd147 == false)
        {
            // The amp and bypass panels get identical bounds, and UpdateAmpPanel shows exactly one
            // of them according to the amp switch.
            m_amp_panel               = L6Panel.CreateAbsolutePanel(false);
            m_bypass_panel            = L6Panel.CreateAbsolutePanel(false);

            // Both panels and the overlay rectangle added next cover the same 351 by 92 area at
            // (24, 181). The rectangle uses 1073807361, which UpdateAmpPanel reads as the amp
            // switch, so the whole area is shaded while the amp is off and a double-click inside
            // it flips the switch.
            this_panel.Add(m_amp_panel, m_bass_panelx, m_bass_panely, 351, 92);
            this_panel.Add(m_bypass_panel, m_bass_panelx, m_bass_panely, 351, 92);

            // Area enclosing amp and cab selections.
            AddOverlayRect(1073807361, m_bass_panelx, m_bass_panely, 351, 92);

            // From here on, controls added through push_panel disappear together with the amp
            // panel when the amp is switched off.
            push_panel                = m_amp_panel;

            if (m_xt)
            {
                // The DI and amp sub-panels overlap in the top 70 pixels of the amp panel, and
                // UpdateAmpPanel shows one or the other. Reading m_amp_panel.getWidth() gives 351
                // only because the amp panel was already added with that size.
                m_di_subpanel = L6Panel.CreateAbsolutePanel(false);
                m_amp_panel.Add(m_di_subpanel, 0, 0, m_amp_panel.getWidth(), 70);

                m_amp_subpanel = L6Panel.CreateAbsolutePanel(false);
                m_amp_panel.Add(m_amp_subpanel, 0, 0, m_amp_panel.getWidth(), 70);

                // Placed on the main panel rather than inside the amp panel. UpdateAmpPanel hides
                // it unless the amp is on and a bass amp model is selected.
                m_toggle_di = new L6ToggleActionButton(m_images.LoadImgArray("buttons/amp_di_toggle.png", 1, 2), 0, this, kDI_TOGGLE);
                this_panel.Add(m_toggle_di, 9, 195);
                
                // Add the three knobs to the DI panel.
                CreateBigKnob(786436, m_di_subpanel, EvenSpace(1, 5, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
                // Like the knobs before and after it, this one uses a column from 1 to 3 of a
                // five-column spread: dx = 286 / 4 = 71.5, so x 126, 198 and 269 before the panel
                // offset is subtracted.
                CreateBigKnob(786437, m_di_subpanel, EvenSpace(2, 5, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
                CreateBigKnob(327690, m_di_subpanel, EvenSpace(3, 5, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            }

            // Add the bypass knob.
            CreateBigKnob(786439, m_bypass_panel, (knob_xmargin + kn_x_end) / 2 - m_bass_panelx, row1_y - m_bass_panely);
        }
        else
        {
            // Flex/HD147: controls sit directly on the main panel.
            m_bass_panelx = 0;
            // With zero offsets, the shared code below places the amp controls directly on the
            // main panel at their absolute positions.
            m_bass_panely = 0;
        }
        
        // PASS 2: Setup amp/cab selections and knobs.
        // Amp.
        {
            // Knobs.
            L6Panel p = (m_amp_subpanel != null) ? m_amp_subpanel : push_panel;
            
            // Six columns, index 0 to 5, so the first and last knobs sit exactly on the margins.
            CreateBigKnob(65538, p, EvenSpace(0, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            CreateBigKnob(65539, p, EvenSpace(1, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            CreateBigKnob(65540, p, EvenSpace(2, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            CreateBigKnob(65541, p, EvenSpace(3, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            CreateBigKnob(65542, p, EvenSpace(4, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
            CreateBigKnob(65543, p, EvenSpace(5, 6, knob_xmargin, kn_x_end) - m_bass_panelx, row1_y - m_bass_panely);
        }

        // Amp label.
        {
            int y = 249;
            int x = 43;
            CreateAALabel(this_panel, x, y, 20, 20, "AMP");
        }

        // Amp combo.
        {
            int x = 70;
            int y = 252;
            
            int w = 135;
            int h = 16;
            
            // The amp combo's extra argument is 380, where every other combo in this method passes
            // -1.
            AddMouseoverDescription(CreateCombo(268500992, push_panel, x - m_bass_panelx, y - m_bass_panely, w, h, 380, objs.assetlist_renderer));
        }

        // Amp defs toggle.
        {
            L6Image[] images = m_images.LoadImgArray("chain.png", 1, 2);

            // Its command goes to OnAction, which flips the transcoder setting through
            // UpdateAmpDefToggle(true).
            m_toggle_amp_defs = new L6ToggleActionButton(images[0], images[1], this, kTOGGLE_AMP_DEFS);

            this_panel.Add(m_toggle_amp_defs, 28, 250, 20, 20);
            
            // false only reads the transcoder state into the button, without flipping it.
            UpdateAmpDefToggle(false);

            AddMouseoverDescription(m_toggle_amp_defs, "Click to enable or defeat Amp Setup loading");
        }

        // Cab label.
        {
            int x = 207;
            int y = 249;
            CreateAALabel(this_panel, x, y, 20, 20, "CAB");
        }

        // Cab combo.
        {
            int x = 234;
            int y = 252;
            
            int w = 135;
            int h = 16;

            // Changing the selection here reaches OnParamChange, which refreshes the room overlay
            // and, on XT products, the mic combo.
            AddMouseoverDescription(CreateCombo(268566528, push_panel, x - m_bass_panelx, y - m_bass_panely, w, h, -1, objs.assetlist_renderer));
        }
    }

    protected void SetupMicPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        
        int row1_y = objs.row1_y;

        // The same room parameter drives both the overlay slider and the fallback knob, so
        // whichever of the two is visible shows the current value.
        int param_split = 851968;

        int x = 381;
        // Origin of the room panels. Children are placed in main panel coordinates minus this
        // origin; for example the fallback knob lands at (454 - 381, row1_y - 180) = (73, 34).
        int y = 180;

        L6Slider           slider   = null;

        if (m_flex3hd147 == false)
        {
            // Room overlay with the room mic slider.
            m_room_overlay_panel    = new L6Panel();
            m_room_overlay_panel.setOpaque(false);
            // Setting the background image before the panel is added gives it the width and height
            // used by the Add calls below.
            m_room_overlay_panel.SetBackground(m_images.LoadImg("RoomOverlay.png"), true);
            m_room_overlay_panel.SetAbsoluteLayout();

            slider                  = new L6Slider(false, m_images.LoadImg("MicSlider.png"), null, null, null);

            Font       font             = new Font("Verdana", Font.PLAIN, 10);       
            // Printed as "ROOM: " followed by the value, in white over the overlay image.
            L6ParamLabel room_label = CreateParamLabelTransparent(param_split, m_room_overlay_panel, 53, 7, 92, 20, true, Color.white, font);
            room_label.SetPrefixText("ROOM: ");
            room_label.SetTextAlign(-1);

            // The drag offset of -11 is applied to the slider's handle position; its meaning is
            // defined by L6Slider.
            slider.SetDragOffset(-11);
            AddControl(param_split, slider);

            m_room_overlay_panel.Add(slider, 40, 26, 115, 50);

            AddMouseoverDescription(slider);
            AddMouseoverDescription(room_label);
            
            // ROOM knob used when the overlay is hidden.
            m_no_room_overlay_panel = new L6Panel();
            // Copies the bounds of the room panel so the knob panel can take exactly its place
            // when the room overlay is hidden.
            m_no_room_overlay_panel.setBounds(m_room_overlay_panel.getBounds());
            m_no_room_overlay_panel.setOpaque(false);
            m_no_room_overlay_panel.SetAbsoluteLayout();
            CreateBigKnob(param_split, m_no_room_overlay_panel, 454 - x, row1_y - y);
            
            // Both panels are one pixel wider and taller than their measured size.
            // UpdateRoomOverlay keeps at most one of them visible.
            this_panel.Add(m_room_overlay_panel, x, y, m_room_overlay_panel.getWidth() + 1, m_room_overlay_panel.getHeight() + 1);
            this_panel.Add(m_no_room_overlay_panel, x, y, m_no_room_overlay_panel.getWidth() + 1, m_no_room_overlay_panel.getHeight() + 1);
        }
        else
        {
            // Flex/HD147 - the panel only hosts the mic combo, without a background.
            m_room_overlay_panel    = new L6Panel();
            m_room_overlay_panel.setOpaque(false);
            m_room_overlay_panel.SetBackground(m_images.LoadImg("RoomOverlay.png"), true);
            m_room_overlay_panel.SetAbsoluteLayout();
            
            this_panel.Add(m_room_overlay_panel, x, y, m_room_overlay_panel.getWidth() + 1, m_room_overlay_panel.getHeight() + 1);
            // Clearing the image after Add keeps the size already given to the panel but leaves it
            // transparent, so it only hosts the mic combo.
            m_room_overlay_panel.SetBackground((L6Image) null, false);
        }

        // Label.
        CreateAALabel(this_panel, 383, 249, 20, 20, "MIC");
        
        // Mic combo.
        {
            int w = 107;
            int h = 16;

            // Placed inside m_room_overlay_panel, so on every product the mic combo hides whenever
            // UpdateRoomOverlay hides that panel.
            AddMouseoverDescription(CreateCombo(131073, m_room_overlay_panel, 410 - x, 252 - y, w, h, -1, objs.combolist_renderer));
        }

    }

    protected void SetupCompGatePanel(GUIObjs objs)
    {
        L6Panel m_bass_panel = objs.panel;
        
        int row1_y = objs.row1_y;
        int x;
        int y;

        // Bass products and device 196611 get the single-knob comp layout; all others get two comp
        // knobs.
        if (m_bass == false && (GetDevice().GetDeviceID() != 196611))
        {
            CreateBigKnob(393217, m_bass_panel, 556, row1_y);
            CreateBigKnob(393216, m_bass_panel, 597, row1_y);
            CreateBigKnob(458752, m_bass_panel, 646, row1_y);
            CreateBigKnob(458753, m_bass_panel, 687, row1_y);

            // Labels.
            x = 527;
            // The labels sit 33 pixels below the knob centres.
            y = row1_y + 33;
            CreateAALabel(m_bass_panel, x, y, 100, 20, "COMP");

            x = 615;
            CreateAALabel(m_bass_panel, x, y, 100, 20, "GATE");
            
            // The two overlays together span x 530 to 712. Here each is 91 wide, while the
            // single-knob layout splits the same span into 61 and 121.
            AddOverlayRect(1074135042, 530, 181, 91, 92);
            AddOverlayRect(1074200578, 621, 181, 91, 92);
        }
        else
        {
            // Single comp knob, so the comp overlay is narrower and the gate overlay wider.
            CreateBigKnob(393219, m_bass_panel, 560, row1_y);

            CreateBigKnob(458752, m_bass_panel, 626, row1_y);
            CreateBigKnob(458753, m_bass_panel, 675, row1_y);

            // Labels.
            x = 510;
            y = row1_y + 33;
            CreateAALabel(m_bass_panel, x, y, 100, 20, "COMP");

            x = 600;
            CreateAALabel(m_bass_panel, x, y, 100, 20, "GATE");
            
            AddOverlayRect(1074135042, 530, 181, 61, 92);
            AddOverlayRect(1074200578, 591, 181, 121, 92);
        }
    }

    protected void SetupStompPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        int row2_y = objs.row2_y;

        int knob_xmargin = 55;
        // EvenSpace between 55 and 241 in five columns: dx = 46.5, giving x 55, 101, 148, 194 and
        // 241.
        int kn_x_end = 241;

        // Knobs.
        CreateBigKnob(196609, this_panel, EvenSpace(0, 5, knob_xmargin, kn_x_end), row2_y, 50, (String) null);
        // The first two stomp knobs get a 50-pixel value label, wider than the default 40.
        CreateBigKnob(196610, this_panel, EvenSpace(1, 5, knob_xmargin, kn_x_end), row2_y, 50, (String) null);
        CreateBigKnob(196611, this_panel, EvenSpace(2, 5, knob_xmargin, kn_x_end), row2_y);
        CreateBigKnob(196612, this_panel, EvenSpace(3, 5, knob_xmargin, kn_x_end), row2_y);
        CreateBigKnob(196613, this_panel, EvenSpace(4, 5, knob_xmargin, kn_x_end), row2_y);

        // Stomp label.
        {
            int x = 43;
            int y = 345;
            CreateAALabel(this_panel, x, y, 35, 20, "STOMP");
        }

        // Stomp combo.
        {
            int x = 85;
            int y = 349;
            
            int w = 135;
            int h = 16;

            AddMouseoverDescription(CreateCombo(268632064, this_panel, x, y, w, h, -1, objs.assetlist_renderer));
        }
        
        // Shades the stomp area while 1073938438 is false, the same parameter the stomp block
        // toggle uses.
        AddOverlayRect(1073938438, 25, 278, 248, 91);
    }

    protected void SetupModPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        int row2_y = objs.row2_y;

        // Both values are reassigned in each branch below; the zeros are never used.
        int knob_xmargin = 0;
        int kn_x_end     = 0;

        // Large knob
        CreateBigKnobWide(262145, this_panel, 319, row2_y);
        
        // Note combo
        L6ComboBox combo;
        // A narrow 32 by 21 combo without an arrow. Its entries are drawn as note icons by the
        // note list renderer, and a non-zero selection makes UpdateNoteValues derive the mod speed
        // from the tempo.
        combo = CreateCombo(262146, this_panel, 303, 346, 32, 21);
        combo.SetRenderer(objs.note_list_renderer);
        combo.SetComboArrowShown(false);
        combo.SetPopupColors(Color.black, Color.white, Color.blue, Color.white);
        
        AddMouseoverDescription(combo);

        // Knobs.
        if (m_bass)
        {
            // Bass places five knobs between 360 and 511, dx 37.75. Other products place four
            // between 375 and 511, dx about 45.3, and leave out 262150.
            knob_xmargin = 360;
            kn_x_end = 511;
            
            CreateBigKnob(262147, this_panel, EvenSpace(0, 5, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262148, this_panel, EvenSpace(1, 5, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262149, this_panel, EvenSpace(2, 5, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262150, this_panel, EvenSpace(3, 5, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262151, this_panel, EvenSpace(4, 5, knob_xmargin, kn_x_end), row2_y);
        }
        else
        {
            knob_xmargin = 375;
            kn_x_end = 511;
            
            CreateBigKnob(262147, this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262148, this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262149, this_panel, EvenSpace(2, 4, knob_xmargin, kn_x_end), row2_y);
            CreateBigKnob(262151, this_panel, EvenSpace(3, 4, knob_xmargin, kn_x_end), row2_y);
        }

        // Mod label.
        {
            int x = 338;
            int y = 345;
            CreateAALabel(this_panel, x, y, 30, 20, "MOD");
        }

        // Mod combo.
        {
            int x = 375;
            int y = 349;
            
            int w = 135;
            int h = 16;

            AddMouseoverDescription(CreateCombo(268697600, this_panel, x, y, w, h, -1, objs.assetlist_renderer));
        }
        
        // Shades the whole mod area, from x 280 across 266 pixels, while the mod enable parameter
        // is false.
        AddOverlayRect(1074003977, 280, 278, 266, 91);
    }

    protected void SetupEQPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        int row3_y = objs.row3_y;

        // EQ graph.
        m_eq_graph = new L6EQGraph(this, m_bass ? 6 : 4, 100);
        // Bass products get a six-band graph, others four bands.
        objs.panel.Add(m_eq_graph, 559, 298, 146, 73);

        // The frequency axis spans 30 Hz to 18 kHz and the gain axis -20 to +20 dB; the grid
        // starts at 31 Hz.
        m_eq_graph.SetRange(30, 18000, -20, 20);
        m_eq_graph.SetGridRange(31, 18000, -20, 20);
        
        m_eq_graph.setOpaque(false);
        
        m_eq_graph.SetCurveColor(new Color(0xFF, 0xCC, 0x00));
        m_eq_graph.SetGridColor(new Color(0x7F, 0x66, 0x00));
        m_eq_graph.SetBandHandleColor(new Color(200, 150, 0));
        m_eq_graph.SetSelectedBandHandleColor(new Color(255, 235, 80));
        m_eq_graph.SetZeroDBLineColor(new Color(118, 94, 6));
        
        AddMouseoverDescription(m_eq_graph, "Click and drag the EQ band points to change frequency and gain");

        L6ActionButton button;

        // Reset button.
        int xx = 608;
        int yy = 280;
        // Goes through the base class's action thread; OnAction then resets the band frequencies
        // and gains to fixed defaults.
        button = m_images.CreateButtonUpDown("buttons/reset.png", GetActionThread(), kRESET_EQ);
        objs.panel.Add(button, xx, yy);
        AddMouseoverDescription(button, "Click to reset the EQ bands");

        // Panels for each EQ band's frequency/level knobs, stacked on the same area.
        int panel_x = 553;
        // All band panels share this 158 by 92 area at (553, 374). Knob positions inside are main
        // panel positions minus this origin.
        int panel_y = 374;
        int panel_p_width = 158;
        int panel_p_height = 92;
        int x;

        m_eq_band1_panel = L6Panel.CreateAbsolutePanel(false);
        m_eq_band2_panel = L6Panel.CreateAbsolutePanel(false);
        m_eq_band3_panel = L6Panel.CreateAbsolutePanel(false);
        m_eq_band4_panel = L6Panel.CreateAbsolutePanel(false);
        
        if (m_bass)
        {
            m_eq_band5_panel = L6Panel.CreateAbsolutePanel(false);
            m_eq_band6_panel = L6Panel.CreateAbsolutePanel(false);
        }

        this_panel.Add(m_eq_band1_panel, panel_x, panel_y, panel_p_width, panel_p_height);
        this_panel.Add(m_eq_band2_panel, panel_x, panel_y, panel_p_width, panel_p_height);
        this_panel.Add(m_eq_band3_panel, panel_x, panel_y, panel_p_width, panel_p_height);
        this_panel.Add(m_eq_band4_panel, panel_x, panel_y, panel_p_width, panel_p_height);
        
        if (m_bass)
        {
            this_panel.Add(m_eq_band5_panel, panel_x, panel_y, panel_p_width, panel_p_height);
            this_panel.Add(m_eq_band6_panel, panel_x, panel_y, panel_p_width, panel_p_height);
        }

        // EQ band select buttons.
        int eq_y = 449;
        
        // Images.
        L6Image[] band_images = null;
        // Frames come as a grid with one column per band and four rows of states. Frame k of band
        // b is at b + k * columns; for example band 2's third frame on bass is 2 + 2 * 6 = 14.
        if (m_bass)
            band_images = m_images.LoadImgArray("buttons/6bandselect.png", 6, 4);
        else
            band_images = m_images.LoadImgArray("buttons/4bandselect.png", 4, 4);

        L6ActionButton band1_button = null;
        L6ActionButton band2_button = null;
        L6ActionButton band3_button = null;
        L6ActionButton band4_button = null;
        L6ActionButton band5_button = null;
        L6ActionButton band6_button = null;

        if (m_bass)
        {
            band1_button = new L6ActionButton(band_images[0], band_images[6], band_images[12], band_images[18], this, kSELECT_BAND1);
            band2_button = new L6ActionButton(band_images[1], band_images[7], band_images[13], band_images[19], this, kSELECT_BAND2);
            band3_button = new L6ActionButton(band_images[2], band_images[8], band_images[14], band_images[20], this, kSELECT_BAND3);
            band4_button = new L6ActionButton(band_images[3], band_images[9], band_images[15], band_images[21], this, kSELECT_BAND4);
            band5_button = new L6ActionButton(band_images[4], band_images[10], band_images[16], band_images[22], this, kSELECT_BAND5);
            band6_button = new L6ActionButton(band_images[5], band_images[11], band_images[17], band_images[23], this, kSELECT_BAND6);
        }
        else
        {
            band1_button = new L6ActionButton(band_images[0], band_images[4], band_images[8], band_images[12], this, kSELECT_BAND1);
            band2_button = new L6ActionButton(band_images[1], band_images[5], band_images[9], band_images[13], this, kSELECT_BAND2);
            band3_button = new L6ActionButton(band_images[2], band_images[6], band_images[10], band_images[14], this, kSELECT_BAND3);
            band4_button = new L6ActionButton(band_images[3], band_images[7], band_images[11], band_images[15], this, kSELECT_BAND4);
        }

        // Caption above buttons.
        CreateAALabel(this_panel, panel_x, eq_y-14, panel_p_width, 14, "EQ Band Select");

        // Add the buttons.
        int button_y = eq_y;
        // Used for the four-band row. The six-band row starts further left, at 580, so its six
        // buttons fit.
        x = 598;

        if (m_bass)
        {
            // Buttons are 18 pixels apart, so the six-band row spans x 580 to 670.
            int bss_x = 580;
            this_panel.Add(band1_button, bss_x+ 0, button_y);
            this_panel.Add(band2_button, bss_x+18, button_y);
            this_panel.Add(band3_button, bss_x+36, button_y);
            this_panel.Add(band4_button, bss_x+54, button_y);
            this_panel.Add(band5_button, bss_x+72, button_y);
            this_panel.Add(band6_button, bss_x+90, button_y);
            
            AddMouseoverDescription(band1_button, "Click to select EQ band 1");
            AddMouseoverDescription(band2_button, "Click to select EQ band 2");
            AddMouseoverDescription(band3_button, "Click to select EQ band 3");
            AddMouseoverDescription(band4_button, "Click to select EQ band 4");
            AddMouseoverDescription(band5_button, "Click to select EQ band 5");
            AddMouseoverDescription(band6_button, "Click to select EQ band 6");
        }
        else
        {
            this_panel.Add(band1_button, x + 0, button_y);
            this_panel.Add(band2_button, x +18, button_y);
            this_panel.Add(band3_button, x +36, button_y);
            this_panel.Add(band4_button, x +54, button_y);
            
            AddMouseoverDescription(band1_button, "Click to select EQ band 1");
            AddMouseoverDescription(band2_button, "Click to select EQ band 2");
            AddMouseoverDescription(band3_button, "Click to select EQ band 3");
            AddMouseoverDescription(band4_button, "Click to select EQ band 4");
        }

        // Panel manager.
        m_eq_panel_manager = new L6PanelManager(this);
        // The panel manager maps each band button to its panel by the order of AddPanel calls.
        // Panel index 0 is band 1, matching the band numbers OnEQBandDragged receives from the
        // graph.
        m_eq_panel_manager.AddPanel(m_eq_band1_panel, band1_button);
        m_eq_panel_manager.AddPanel(m_eq_band2_panel, band2_button);
        m_eq_panel_manager.AddPanel(m_eq_band3_panel, band3_button);
        m_eq_panel_manager.AddPanel(m_eq_band4_panel, band4_button);

        if (m_bass)
        {
            m_eq_panel_manager.AddPanel(m_eq_band5_panel, band5_button);
            m_eq_panel_manager.AddPanel(m_eq_band6_panel, band6_button);
        }

        // Add the knobs.
        row3_y -= 7;
        // After row3_y -= 7 the knobs sit at y 405 - 374 = 31 inside the band panel. The frequency
        // knob is at x 595 - 553 = 42 and the gain knob at 670 - 553 = 117.
        x = 595; CreateBigKnobWide(589825, m_eq_band1_panel, x - panel_x, row3_y - panel_y);
        x = 670; CreateBigKnob(589826, m_eq_band1_panel, x - panel_x, row3_y - panel_y);

        x = 595; CreateBigKnobWide(589827, m_eq_band2_panel, x - panel_x, row3_y - panel_y);
        x = 670; CreateBigKnob(589828, m_eq_band2_panel, x - panel_x, row3_y - panel_y);

        x = 595; CreateBigKnobWide(589829, m_eq_band3_panel, x - panel_x, row3_y - panel_y);
        x = 670; CreateBigKnob(589830, m_eq_band3_panel, x - panel_x, row3_y - panel_y);

        x = 595; CreateBigKnobWide(589831, m_eq_band4_panel, x - panel_x, row3_y - panel_y);
        x = 670; CreateBigKnob(589832, m_eq_band4_panel, x - panel_x, row3_y - panel_y);

        if (m_bass)
        {
            x = 595; CreateBigKnobWide(589833, m_eq_band5_panel, x - panel_x, row3_y - panel_y);
            x = 670; CreateBigKnob(589834, m_eq_band5_panel, x - panel_x, row3_y - panel_y);
        
            x = 595; CreateBigKnobWide(589835, m_eq_band6_panel, x - panel_x, row3_y - panel_y);
            x = 670; CreateBigKnob(589836, m_eq_band6_panel, x - panel_x, row3_y - panel_y);
        }

        // The EQ overlay covers both the graph and the band knobs, a 158 by 188 area.
        AddOverlayRect(1074331648, 553, 278, 158, 188);

        // Select the zeroeth band.
        OnEQBandSelected(0);
    }

    protected void SetupDelayPanel(GUIObjs objs)
    {
        int row3_y = objs.row3_y;
        L6Panel this_panel = objs.panel;
        
        // Four small knobs between 120 and 255: dx = 45, so x 120, 165, 210 and 255.
        int knob_xmargin = 120;
        int kn_x_end     = 255;
        
        L6Panel combo_panel = this_panel;
        
        // Offset of the time controls when they live on their own panel.
        int hack_x = 0;
        // Both stay 0 on non-bass products, so the time controls below land on the main panel at
        // their absolute positions.
        int hack_y = 0;
        
        // Bass - the delay/verb time controls sit on their own panel so they can be hidden.
        if (m_bass)
        {
            m_delay_time_panel = L6Panel.CreateAbsolutePanel(false);
            
            hack_x = -29;
            // The offsets turn main panel positions into positions inside m_delay_time_panel. With
            // row3_y 412 the panel sits at (29, 377), the knob at (64 - 29, 412 - 377) = (35, 35)
            // and the note combo at (19, 66).
            hack_y = -(row3_y - 35);
            
            // Placed at the negated offsets, so the panel's origin is exactly where the subtracted
            // coordinates expect it.
            this_panel.Add(m_delay_time_panel, -hack_x, -hack_y, 70, 90);
            
            combo_panel = m_delay_time_panel;
        }

        // Large delay knob and note combo.
        CreateBigKnobWide(327681, combo_panel, 64 + hack_x, row3_y + hack_y);

        L6ComboBox combo;
        // The note combo works as in the mod panel: a non-zero note makes UpdateNoteValues compute
        // the delay time from the tempo.
        combo = CreateCombo(327682, combo_panel, 48 + hack_x, 443 + hack_y, 32, 21);
        combo.SetRenderer(objs.note_list_renderer);
        combo.SetComboArrowShown(false);
        combo.SetPopupColors(Color.black, Color.white, Color.blue, Color.white);

        AddMouseoverDescription(combo);
        
        // Knobs.
        CreateBigKnob(327683, this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end), row3_y);
        // The fourth knob skips 327686, which OnSetCurrentPatch still copies for FX setups.
        CreateBigKnob(327684, this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end), row3_y);
        CreateBigKnob(327685, this_panel, EvenSpace(2, 4, knob_xmargin, kn_x_end), row3_y);
        CreateBigKnob(327687, this_panel, EvenSpace(3, 4, knob_xmargin, kn_x_end), row3_y);

        if (m_bass)
        {
            // On bass the type combo selects a combined delay/reverb model and is placed further
            // right than the plain delay combo.
            CreateAALabel(this_panel, 83, 441, 57, 20, "DLY/VERB");

            // Delay/verb type combo for bass.
            {
                int x = 145;
                int y = 445;
                
                int w = 135;
                int h = 16;

                AddMouseoverDescription(CreateCombo(268763136, this_panel, x, y, w, h, -1, objs.assetlist_renderer));
            }

        }
        else
        {
            // DELAY label.
            {
                int x = 83;
                int y = 441;
                CreateAALabel(this_panel, x, y, 30, 20, "DELAY");
            }
            
            // Delay combo.
            {
                int x = 119;
                int y = 445;
                
                int w = 135;
                int h = 16;

                AddMouseoverDescription(CreateCombo(268763136, this_panel, x, y, w, h, -1, objs.assetlist_renderer));
            }

        }

        // Shades the delay area while 1074069513 is false; on bass this is the combined
        // delay/reverb block.
        AddOverlayRect(1074069513, 25, 375, 266, 91);
    }

    protected void SetupReverbPanel(GUIObjs objs)
    {
        L6Panel this_panel = objs.panel;
        int row3_y = objs.row3_y;

        int knob_xmargin = 0;
        int kn_x_end     = 0;

        if (m_bass)
        {
            // Bass spreads four knobs between 325 and 516, dx about 63.7, so x 325, 388, 452 and
            // 516. The first two take empty name labels and get two-line captions below instead.
            knob_xmargin = 325;
            kn_x_end = 516;
            int label_y = row3_y + 16;

            CreateBigKnob(262154, this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end), row3_y, "");
            CreateBigKnob(327690, this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end), row3_y, "");

            // The captions are 100 pixels wide and shifted 50 left, which centres them under each
            // knob; the second caption line sits 8 pixels lower.
            CreateAALabel(this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end) - 50, label_y, 100, 14, "MOD");
            CreateAALabel(this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end) - 50, label_y, 100, 14, "DLY/VERB");
            CreateAALabel(this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end) - 50, label_y + 8, 100, 14, "X-OVER");
            CreateAALabel(this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end) - 50, label_y + 8, 100, 14, "X-OVER");

            CreateBigKnob(786436, this_panel, EvenSpace(2, 4, knob_xmargin, kn_x_end), row3_y);
            CreateBigKnob(786437, this_panel, EvenSpace(3, 4, knob_xmargin, kn_x_end), row3_y);
        }
        else
        {
            // Non-bass spreads four reverb knobs between 335 and 506: dx = 57, so x 335, 392, 449
            // and 506.
            knob_xmargin = 335;
            kn_x_end = 506;
            
            CreateBigKnob(524290, this_panel, EvenSpace(0, 4, knob_xmargin, kn_x_end), row3_y);
            CreateBigKnob(524289, this_panel, EvenSpace(1, 4, knob_xmargin, kn_x_end), row3_y);
            CreateBigKnob(524291, this_panel, EvenSpace(2, 4, knob_xmargin, kn_x_end), row3_y);
            CreateBigKnob(524292, this_panel, EvenSpace(3, 4, knob_xmargin, kn_x_end), row3_y);

            // Reverb label.
            {
                int x = 317;
                int y = 441;
                CreateAALabel(this_panel, x, y, 35, 20, "REVERB");
            }

            // Reverb combo.
            {
                int x = 359;
                int y = 445;
                
                int w = 135;
                int h = 16;

                AddMouseoverDescription(CreateCombo(268959744, this_panel, x, y, w, h, -1, objs.assetlist_renderer));
            }

            // Only non-bass products get a reverb overlay, because bass has no separate reverb
            // block.
            AddOverlayRect(1074266118, 298, 375, 248, 91);

        }
    }

    protected void SetupBottomPanel(GUIObjs objs)
    {
        int row4_y = objs.row4_y;

        L6Panel this_panel = objs.panel;
        
        // Live products get Variax family panels, a family selector, a tap tempo control and the
        // amp/comp footswitch button. Other products get the simpler tempo, tweak and pedal area.
        if (m_live)
        {
            // All five family panels share this 331 by 72 box at (381, 473). Children use main
            // panel coordinates minus the box origin; for example the combos land at (50, 49).
            int         y           = 473;
            int         box_x       = 381;
            int         width       = 331;
            int         height      = 72;
            
            // Knob columns are EvenSpace(i, 3, 585, 685), that is x 585, 635 and 685, which become
            // 204, 254 and 304 inside the box, at y 509 - 473 = 36.
            int min_knob_x  = 585;
            int max_knob_x  = 685;
            
            m_variax_family_0_panel = L6Panel.CreateAbsolutePanel(false);
            m_variax_family_1_panel = L6Panel.CreateAbsolutePanel(false);
            m_variax_family_2_panel = L6Panel.CreateAbsolutePanel(false);
            m_variax_family_3_panel = L6Panel.CreateAbsolutePanel(false);
            m_variax_family_4_panel = L6Panel.CreateAbsolutePanel(false);
            
            this_panel.Add(m_variax_family_0_panel, box_x, y, width, height);
            this_panel.Add(m_variax_family_1_panel, box_x, y, width, height);
            this_panel.Add(m_variax_family_2_panel, box_x, y, width, height);
            this_panel.Add(m_variax_family_3_panel, box_x, y, width, height);
            this_panel.Add(m_variax_family_4_panel, box_x, y, width, height);
            
            // Families 0, 3 and 4 pass 400 as the extra combo argument, families 1 and 2 pass -1.
            AddMouseoverDescription(CreateCombo(786441, m_variax_family_0_panel, 431 - box_x, 522 - y, 123, 16, 400, objs.combolist_renderer));
            AddMouseoverDescription(CreateCombo(786443, m_variax_family_1_panel, 431 - box_x, 522 - y, 123, 16, -1, objs.combolist_renderer));
            AddMouseoverDescription(CreateCombo(786446, m_variax_family_2_panel, 431 - box_x, 522 - y, 123, 16, -1, objs.combolist_renderer));
            AddMouseoverDescription(CreateCombo(786450, m_variax_family_3_panel, 431 - box_x, 522 - y, 123, 16, 400, objs.combolist_renderer));
            AddMouseoverDescription(CreateCombo(786452, m_variax_family_4_panel, 431 - box_x, 522 - y, 123, 16, 400, objs.combolist_renderer));
            
            CreateBigKnob(786442, m_variax_family_0_panel, EvenSpace(0, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            
            CreateBigKnob(786444, m_variax_family_1_panel, EvenSpace(0, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            CreateBigKnob(786445, m_variax_family_1_panel, EvenSpace(1, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            
            CreateBigKnob(786447, m_variax_family_2_panel, EvenSpace(0, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            CreateBigKnob(786448, m_variax_family_2_panel, EvenSpace(1, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            CreateBigKnob(786449, m_variax_family_2_panel, EvenSpace(2, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            
            CreateBigKnob(786451, m_variax_family_3_panel, EvenSpace(0, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            
            CreateBigKnob(786453, m_variax_family_4_panel, EvenSpace(0, 3, min_knob_x, max_knob_x) - box_x, row4_y - y);
            
            // Variax family combo.
            {
                m_variax_family_combo = new L6ComboBox(m_base_images.m_combo_closed, m_base_images.m_combo_pressed, m_base_images.m_combo_open);

                // Auto-hide is turned off for this combo's core.
                m_variax_family_combo.GetCore().SetAutoHide(false);
                
                m_variax_family_combo.SetRenderer(objs.combolist_renderer);
                
                // Populate the combo with data.
                L6AssociationFormat.ObjectValuePair[] dialog_setting_pairs = new L6AssociationFormat.ObjectValuePair[]
                {
                    new L6AssociationFormat.ObjectValuePair(-1, "(no Variax)", 0),
                    new L6AssociationFormat.ObjectValuePair(0, "Variax 300/500/700", 1),
                    new L6AssociationFormat.ObjectValuePair(1, "Variax Acoustic", 2),
                    new L6AssociationFormat.ObjectValuePair(2, "Variax Bass", 3)
                };
                
                // The entries replace whatever list the combo would otherwise show. "(no Variax)"
                // stands for family -1, which hides every family panel.
                m_variax_family_combo.SetListDataOverride(dialog_setting_pairs);
            
                this_panel.Add(m_variax_family_combo, 431, 488, 123, 16);
                AddMouseoverDescription((Component) m_variax_family_combo, "Choose the Variax family to edit");
                
                // Follow the combo selection.
                m_variax_family_combo.GetCore().AddChangeListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent e)
                    {
                        // The combo's value becomes the current family and that family's panel is
                        // shown; SetCurrentVariaxFamily also stores it in preferences.
                        SetCurrentVariaxFamily(m_variax_family_combo.GetCore().GetIntValue());
                        UpdateVariaxPanel();
                    }
                });
                
            }

            // -2 differs from every stored value, including -1, so the next call always takes the
            // change branch and updates the combo and the panels.
            m_current_variax_family = -2;
            SetCurrentVariaxFamily(GetPrefs().GetIntProperty(PREFKEY_VARIAX_FAMILY, -1));
            
            CreateBigKnob(655360, this_panel, 275, row4_y);
            CreateBigKnob(720896, this_panel, 327, row4_y);
            
            // XT live adds a third combo at the top, so pedal assign and the tweak combo move down
            // (y 501 and 523 instead of 488 and 522).
            if (m_xt)
            {
                AddMouseoverDescription(CreateCombo(269156354, this_panel, 116, 477, 127, 16, -1, objs.combolist_renderer));
                AddMouseoverDescription(CreateCombo(786432, this_panel, 116, 501, 135, 16, -1, objs.combolist_renderer));
                // Kept in a field because UpdateTweakParamList replaces its entries whenever
                // models or the Variax family change.
                m_tweak_param_combo = CreateCombo(786435, this_panel, 116, 523, 135, 16, -1, objs.combolist_renderer);
            }
            else
            {
                AddMouseoverDescription(CreateCombo(786432, this_panel, 116, 488, 135, 16, -1, objs.combolist_renderer));
                m_tweak_param_combo = CreateCombo(786435, this_panel, 116, 522, 135, 16, -1, objs.combolist_renderer);
            }

            // Tempo.
            CreateAALabel(this_panel, 27, 483, 81, 20, "TEMPO");
            {
                // Shows 786433, the tempo that Tap sets and that UpdateNoteValues reads.
                L6ParamLabel l = CreateParamLabel(786433, this_panel, 27, 500, 81, 20, null, new Font("Verdana", Font.BOLD, 12));
                TapTempoButton but = new TapTempoButton(m_images.LoadImgArray("buttons/taptempo.png", 1, 2));
                this_panel.Add(but, 49, 520);
                AddMouseoverDescription(but, "Click to set the tap tempo");
                AddMouseoverDescription(l);
            }

            // Amp/comp footswitch mode.
            m_amp_comp_mode_sw = m_images.CreateButtonUpPressedDownDownpressed("buttons/amp_comp_button.png", this, kAMP_COMP_MODE_SW);
            // Shows "Amp" or "Comp" according to 786454; clicks go to OnAction, which inverts that
            // parameter.
            this_panel.Add(m_amp_comp_mode_sw, 353, 499, 60, 25);
            AddMouseoverDescription(m_amp_comp_mode_sw, "Click to toggle the amp/comp footswitch mode");
        }
        else
        {
            // Big knobs.
            if (GetDevice().GetDeviceID() != 196612)
            {
                // Device 196612 gets no 655360 knob.
                CreateBigKnob(655360, this_panel, 382, row4_y);
            }
            
            CreateBigKnob(720896, this_panel, 465, row4_y);

            // Labels.
            {
                int x = 27;
                int y = 483;
                int w = 81;
                int h = 20;
                
                CreateAALabel(this_panel, x, y, w, h, "TEMPO");
            }

            {
                int x = 27;
                int y = 500;
                int w = 81;
                int h = 20;
                
                // Same tempo display and tap button as on live products, at the same positions.
                L6ParamLabel l = CreateParamLabel(786433, this_panel, x, y, w, h, null, new Font("Verdana", Font.BOLD, 12));
                TapTempoButton but = new TapTempoButton(m_images.LoadImgArray("buttons/taptempo.png", 1, 2));
                this_panel.Add(but, 49, 520);
                AddMouseoverDescription(but, "Click to set the tap tempo");
                AddMouseoverDescription(l);
            }
            
            // HD147 has no tweak parameter or pedal assign.
            if (m_flex3hd147 == false)
            {
                int x = 210;
                int y = 483;
                int w = 81;
                int h = 13;
                CreateAALabel(this_panel, x, y, w, h, "TWEAK PARAM");
                
                x = 189;
                y = 501;
                w = 135;
                h = 16;
                // Non-live products without the m_flex3hd147 flag get the tweak parameter combo in
                // the middle of the bottom row.
                m_tweak_param_combo = CreateCombo(786435, this_panel, x, y, w, h, -1, objs.combolist_renderer);
                
                // XT specific - pedal assign and wah model.
                if (m_xt)
                {
                    // XT products stack pedal assign and wah model in two rows; other products
                    // show only pedal assign, one row lower.
                    x = 550;
                    y = 472;
                    w = 81;
                    h = 13;
                    CreateAALabel(this_panel, x, y, w, h, "PEDAL ASSIGN");
                    
                    x = 528;
                    y = 488;
                    w = 135;
                    h = 16;
                    AddMouseoverDescription(CreateCombo(786432, this_panel, x, y, w, h, -1, objs.combolist_renderer));
                    
                    x = 550;
                    y = 506;
                    w = 81;
                    h = 13;
                    CreateAALabel(this_panel, x, y, w, h, "WAH MODEL");
                    
                    x = 528;
                    y = 522;
                    w = 135;
                    h = 16;
                    AddMouseoverDescription(CreateCombo(269156354, this_panel, x, y, w, h, -1, objs.combolist_renderer));
                }
                else // non-XT.
                {
                    x = 550;
                    y = 483;
                    w = 81;
                    h = 13;
                    CreateAALabel(this_panel, x, y, w, h, "PEDAL ASSIGN");
                    
                    x = 528;
                    y = 501;
                    w = 135;
                    h = 16;
                    
                    AddMouseoverDescription(CreateCombo(786432, this_panel, x, y, w, h, -1, objs.combolist_renderer));
                }
            }
        }
        // The tweak combo may still be null on m_flex3hd147 products, which create none.
        if (m_tweak_param_combo != null)
            AddMouseoverDescription((Component) m_tweak_param_combo, "Tweak Param");
    }

    ////////////////////////////////////////////////////////////////
    //  EVENT HANDLERS
    ////////////////////////////////////////////////////////////////
    public boolean OnInit(L6ProgressSignal progress)
    {
        // Order matters in this method: the knob frames and the panel come first, then the
        // renderers, tweak pairs, block buttons, block panels and the meta panel, and only then
        // the full update that reads all of them.
        GUIObjs objs = new GUIObjs();

        // The starting progress is kept so that the count printed at the end covers only the steps
        // taken in OnInit.
        int initial_progress = progress.GetValue();

        // Load alternate knob images if activated.
        if (OPT_ALT_KNOB_IMAGES_LOCATION == null)
        {
            // m_base_images comes from the base class. The alternate grid replaces it for every
            // knob created afterwards.
            m_knob_images = m_base_images.m_black_32x32_knob;
        }
        else
        {
            m_knob_images = L6ImageLoader.LoadImageGrid(null, OPT_ALT_KNOB_IMAGES_LOCATION, 4, 12);
        }
        
        // Sets up the gui panel with a background.
        SetPanel(m_background);
        // The background choice depends on the product flags set by the constructor.
        SetBackground(SetupGetBackgroundImage());
        CenterOnScreen();

        L6Panel this_panel = GetPanel();

        this_panel.SetGrabFocus(true);
        // The editor listens to clicks on its own panel, so mouseClicked can toggle a block when
        // the user double-clicks inside its overlay rectangle.
        this_panel.addMouseListener(this);

        // Fill the objs structure with references to commonly required objects.
        objs.panel = this_panel;
        objs.progress = progress;

        // General-purpose fonts.
        SetDefaultLabelFont(new Font("Verdana", Font.PLAIN, 9));
        SetDefaultStaticLabelFont(new Font("Verdana", Font.BOLD, 8));
        Font list_font = new Font("Arial", Font.PLAIN, 11);

        // Renderers for asset lists (grey out models that aren't installed) and plain combo lists.
        objs.assetlist_renderer = new ComboListRenderer(true);
        // The asset-list renderer greys out models that IsModelInstalled rejects; the plain
        // renderer draws every entry alike.
        objs.combolist_renderer = new ComboListRenderer(false);

        objs.assetlist_renderer.setFont(list_font);
        objs.combolist_renderer.setFont(list_font);

        // Note value images, indexed by note value.
        {
            // The array index equals the stored note value. 0 shows the off image, and 1 to 13
            // match the note lengths in Note2TimeSpeed, from whole note down to sixteenth triplet.
            L6Image[] tap_images =
            {
                m_images.LoadImg("notes/NoteOff.png"),
                m_images.LoadImg("notes/TapWhole.png"),
                m_images.LoadImg("notes/TapHalfDot.png"),
                m_images.LoadImg("notes/TapHalf.png"),
                m_images.LoadImg("notes/TapHalfTrip.png"),
                m_images.LoadImg("notes/TapQtrDot.png"),
                m_images.LoadImg("notes/TapQtr.png"),
                m_images.LoadImg("notes/TapQtrTrip.png"),
                m_images.LoadImg("notes/Tap8thDot.png"),
                m_images.LoadImg("notes/Tap8th.png"),
                m_images.LoadImg("notes/Tap8thTrip.png"),
                m_images.LoadImg("notes/Tap16thDot.png"),
                m_images.LoadImg("notes/Tap16th.png"),
                m_images.LoadImg("notes/Tap16thTrip.png")
            };
            
            objs.note_list_renderer = new NoteListRenderer(tap_images);
        }

        // Setup the tweak parameter combolist entries with increasing index values.
        int list_size = m_tweak_pair_list.length;
        // Each pair's value is its list index. UpdateTweakParamList later sets the names and the
        // order, so all 21 pairs must exist before the first full update.
        for(int i=0; i<list_size; ++i)
        {
            m_tweak_pair_list[i] = L6AssociationFormat.CreatePair(0, null, i);
        }

        // Setup the block/prepost button images.
        L6Image[] prepost_images = m_images.LoadImgArray("buttons/prepost_arrow.png", 1, 2);

        // Setup block/prepost buttons.
        {
            // Each block toggle is routed to the block's enable parameter. For blocks with an
            // overlay rectangle this is the same ID the rectangle uses, so the toggle, the shading
            // and the double-click always agree.
            m_toggle_gate       = CreateBlockToggle(1074200578,           "buttons/gate_toggle.png",    4);            
            m_toggle_vol        = CreateBlockToggle(-1,                   "buttons/vol_toggle.png",     4);
            m_toggle_wah        = CreateBlockToggle(1074462721,           "buttons/wah_toggle.png",     4);
            if (m_flex3hd147 == false) { m_toggle_stomp      = CreateBlockToggle(1073938438,          "buttons/stomp_toggle.png",   4); }
            m_toggle_amp        = CreateBlockToggle(1073807361,           "buttons/air_toggle.png",     2);
            m_toggle_comp       = CreateBlockToggle(1074135042,           "buttons/comp_toggle.png",    4);
            if (m_flex3hd147 == false) { m_toggle_eq         = CreateBlockToggle(1074331648,             "buttons/eq_toggle.png",      4); }
            m_toggle_mod        = CreateBlockToggle(1074003977,           "buttons/mod_toggle.png",     4);
            // Bass products use a combined delay/reverb toggle image, and they get no separate
            // reverb toggle.
            m_toggle_delay      = CreateBlockToggle(1074069513,           m_bass ? "buttons/delay_verb_toggle.png" : "buttons/delay_toggle.png", 4);
            if (m_bass == false) m_toggle_verb       = CreateBlockToggle(1074266118,         "buttons/reverb_toggle.png",  4);
            // A loop toggle exists only on pro and m_flex3hd147 products, routed to 786438.
            if (m_pro || m_flex3hd147) { m_toggle_loop = CreateBlockToggle(786438,      "buttons/loop_toggle.png",  4); }
            
            // The volume toggle has no parameter and is disabled. It only marks where the volume
            // sits in the chain, which its pre/post arrow changes.
            m_toggle_vol.setEnabled(false);
            // On m_flex3hd147 products the amp toggle cannot be clicked, and UpdateBlockToggles
            // forces it on.
            m_toggle_amp.setEnabled(!m_flex3hd147);
            
            // An arrow is created only where the product has that pre/post parameter: delay and
            // reverb arrows on non-bass products, the EQ arrow on bass. The mod and volume arrows
            // exist everywhere.
            if (m_bass == false) m_prepost_delay  = CreateBlockPrePost(537198600,    prepost_images);
            m_prepost_mod    = CreateBlockPrePost(537133064,      prepost_images);
            if (m_bass == false) m_prepost_verb   = CreateBlockPrePost(537395205,   prepost_images);
            m_prepost_vol    = CreateBlockPrePost(537526273,   prepost_images);
            if (m_bass)         m_prepost_eq     = CreateBlockPrePost(537460749,       prepost_images);
        }
    
        // Add buttons to panel. UpdateBlockToggles() lays out the x positions.
        {
            // Every toggle starts at x 0 and only y is fixed here; UpdateBlockToggles computes all
            // x positions.
            int block_y = 146;
            int prepost_y = block_y + 17;

            this_panel.Add(m_toggle_gate, 0, block_y);
            AddMouseoverDescription(m_toggle_gate);

            this_panel.Add(m_toggle_vol, 0, block_y);
            
            this_panel.Add(m_toggle_wah, 0, block_y);
            AddMouseoverDescription(m_toggle_wah);

            if (m_toggle_stomp != null)
            {
                this_panel.Add(m_toggle_stomp, 0, block_y);
                AddMouseoverDescription(m_toggle_stomp);
            }

            this_panel.Add(m_toggle_amp, 0, block_y);
            AddMouseoverDescription(m_toggle_amp);
            
            this_panel.Add(m_toggle_comp, 0, block_y);
            AddMouseoverDescription(m_toggle_comp);
            
            if (m_toggle_eq != null)
            {
                this_panel.Add(m_toggle_eq, 0, block_y);
                AddMouseoverDescription(m_toggle_eq);
            }

            this_panel.Add(m_toggle_mod, 0, block_y);
            AddMouseoverDescription(m_toggle_mod);

            this_panel.Add(m_toggle_delay, 0, block_y);
            AddMouseoverDescription(m_toggle_delay);

            if (m_toggle_verb != null)
            {
                this_panel.Add(m_toggle_verb, 0, block_y);
                AddMouseoverDescription(m_toggle_verb);
            }
            
            if (m_toggle_loop != null)
            {
                // The loop toggle sits 7 pixels higher than the other block toggles.
                this_panel.Add(m_toggle_loop, 0, block_y-7);
                AddMouseoverDescription(m_toggle_loop);
            }

            // Prepost buttons.
            if (m_prepost_delay != null)
            {
                // Arrows start at y 163, but UpdateBlockToggles moves every placed arrow to y 150.
                this_panel.Add(m_prepost_delay, 0, prepost_y);
                AddMouseoverDescription(m_prepost_delay);
            }

            this_panel.Add(m_prepost_mod, 0, prepost_y);
            AddMouseoverDescription(m_prepost_mod);

            if (m_prepost_verb != null)
            {
                this_panel.Add(m_prepost_verb, 0, prepost_y);
                AddMouseoverDescription(m_prepost_verb);
            }
            
            this_panel.Add(m_prepost_vol, 0, prepost_y);
            AddMouseoverDescription(m_prepost_vol);

            if (m_prepost_eq != null)
            {
                this_panel.Add(m_prepost_eq, 0, prepost_y);
                AddMouseoverDescription(m_prepost_eq);
            }
        }
        
        // Update the block buttons with their stored parameter values.
        UpdateBlockToggles();
        
        // Setup individual panels.
        SetupAllPanels(objs);

        // Meta panel.
        {
            L6Panel meta_panel = L6Panel.CreateAbsolutePanel(false);
            // The meta panel occupies the top 734 by 134 pixels of the editor.
            this_panel.Add(meta_panel, 0, 0, 734, 134);
            
            // Bass products pass the _BASS variants of the two list constants.
            m_meta = L6MetaPanelBase.CreateMetaPanel(this, meta_panel, this, L6MetaPanelBase.DEFAULT_STYLES,
                    m_bass ? L6MetaPanelBase.DEFAULT_PU_POS_BASS : L6MetaPanelBase.DEFAULT_PU_POS,
                    m_bass ? L6MetaPanelBase.DEFAULT_PU_STYLES_BASS : L6MetaPanelBase.DEFAULT_PU_STYLES);
                
            // Making it a focus cycle root keeps Tab inside the meta fields and follows the meta
            // panel's own traversal order.
            meta_panel.setFocusCycleRoot(true);
            meta_panel.setFocusTraversalPolicy(m_meta.GetFocusTraversalPolicy());
        }

        L6Image img = m_base_images.m_submit_button[0];
        L6Image img2 = m_base_images.m_submit_button[1];
        
        // Submit goes through the base class's action thread, like the EQ reset, before OnAction
        // calls NotifyHandlerOfSubmit.
        L6ActionButton submit_button = new L6ActionButton(img, img2, GetActionThread(), kSUBMIT);
        
        this_panel.Add(submit_button, 272, 12);
        
        AddMouseoverDescription(submit_button, "Click to submit the current tone to ToneShare.example");

        // Comes on top of the 45 added by SetupAllPanels.
        progress.Increment(5);

        // Tuner button.
        {
            m_tuner_toggle = m_images.CreateToggleButtonUpDown("buttons/tuner_toggle.png", this, kTUNER);
            
            this_panel.Add(m_tuner_toggle, 10, 10);

            AddToBusyDisableGroup(m_tuner_toggle);
            
            AddMouseoverDescription(m_tuner_toggle, "Click to access the tuner display");
        }

        // Editor menu.
        {
            AddToBusyDisableGroup(AddEditorMenuItem("Get current patch from...", this, kGET));
            AddToBusyDisableGroup(AddEditorMenuItem("Send current patch to...", this, kSEND));
            AddEditorMenuSeparator();
            AddToBusyDisableGroup(AddEditorMenuItem("Save Amp Setup", this, kSAVE_AMP_SETUP));
            // The Save FX Setup item is left out on m_flex3hd147 products.
            if (m_flex3hd147 == false)
            {
                // save FX setup disabled for flex
                AddToBusyDisableGroup(AddEditorMenuItem("Save FX Setup", this, kSAVE_FX_SETUP));
            }
            AddEditorMenuSeparator();
            if (OPT_ENABLE_RANDOMIZE_MUTATE)
            {
                AddToBusyDisableGroup(AddEditorMenuItem("Randomize", this, kRANDOMIZE, -1, KeyEvent.VK_R));
                AddToBusyDisableGroup(AddEditorMenuItem("Mutate", this, kMUTATE, -1, KeyEvent.VK_M));
            }
            // The menu item and the tuner button share the kTUNER command, and OnAction toggles
            // the tuner for either one.
            AddToBusyDisableGroup(AddEditorMenuItem("Tuner", this, kTUNER, -1, KeyEvent.VK_T));
        }

        // Device icon.
        m_device_status_icon = new L6DeviceStatusLabel(1);
        // Placed 35 and 33 pixels inside the panel's bottom-right corner, using the panel size as
        // it is at this point.
        this_panel.Add(m_device_status_icon, this_panel.getWidth() - 35, this_panel.getHeight() - 33);
        AddMouseoverDescription(m_device_status_icon, "Shows the status of the connected device");

        {
            // Status bar at bottom of editor.
            JLabel sb = new JLabel();
            this_panel.Add(sb, 17, 557, 562, 16);
            sb.setFont(L6GUIUtils.GetDefaultFont());

            SetStatusBarComponent(sb);

            // Clip indicator.
            m_clip_indicator = new L6ImageLabel(m_images.LoadImg("clip.png"));
            this_panel.Add(m_clip_indicator, 684, 10);
            m_clip_indicator.setVisible(false);
            // Non-repeating, so each restart fires once and hides the indicator. OnClipIndicator
            // shortens the delay to 100 ms before restarting.
            m_clip_indicator_timer.setRepeats(false);
        }

        // Push a patch update.
        UpdateAllModelListOrder();
        // Runs only after every widget, m_meta and the tweak pair list exist, because the full
        // update reads all of them. The model lists are reordered just before, so missing models
        // are already marked.
        UpdateAllControls();

        // Report the number of init progress steps used by this editor.
        int this_num_steps = progress.GetValue() - initial_progress;
        // Prints the number of progress steps taken inside OnInit for this product.
        System.out.println(L6ProductConstants.GetNameForID(GetDevice().GetDeviceID()) + " init max progress = " + this_num_steps);

        return true;
    }

    protected void OnEditorDestroyed()
    {
    }

    /**
    * Notification from meta panel that some of its fields have changed.
    * This method is responsible for updating the patch and signaling any handlers.
    * @param meta
    * @param control
    */
    public void OnMetaDataModified(L6MetaPanelBase meta, L6MetaPanelBase.MetaControl control)
    {
        // Copy any data in the meta panel.
        meta.UpdatePatchFromMeta(GetCurrentPatch());

        // Called after the meta panel's fields were copied into the current patch, so handlers see
        // the updated patch.
        NotifyHandlerOfMetaDataChange();
    }

    /**
     * The loader's base path is "images/" relative to this class, as set up when m_images is
     * created.
     */
    protected L6Editor.ImageLoader GetImageLoader()
    {
        return m_images;
    }

    protected boolean OnSetCurrentPatch(L6Patch patch, int bank, int index)
    {
        // Runs before anything else. With set_to_install true it replaces missing models in the
        // patch with defaults and shows the model pack dialog, and its result is always true, so
        // it is not checked.
        this.CheckPatchForInstalledModels(patch, true, true);

        // Patch type: 2 = amp setup, 1 = FX setup, otherwise a regular patch.
        int type = 0;

        // Without a patch, the bank decides the type: bank 1 holds amp setups and bank 2 FX
        // setups.
        if (patch != null)
        {
            type = patch.GetType();
        }
        else
        {
            if (bank == 1)
                type = 2;
            else if (bank == 2)
                type = 1;
        }

        L6SharcToneParamMap param_map = (L6SharcToneParamMap) GetParamMap();

        if (type == 2)
        {
            // Amp setup: copy the amp, cab, mic and EQ parameters only.
            CopyParam(patch, param_map, false, 268500992);
            
            CopyParam(patch, param_map, false, 65538);
            CopyParam(patch, param_map, false, 65539);
            CopyParam(patch, param_map, false, 65540);
            CopyParam(patch, param_map, false, 65541);
            CopyParam(patch, param_map, false, 65542);
            CopyParam(patch, param_map, false, 65543);
            
            CopyParam(patch, param_map, false, 268566528);
            
            CopyParam(patch, param_map, false, 131073);
            CopyParam(patch, param_map, false, 851968);
            
            CopyParam(patch, param_map, false, 786439);
            
            CopyParam(patch, param_map, false, 589825);
            CopyParam(patch, param_map, false, 589827);
            CopyParam(patch, param_map, false, 589829);
            CopyParam(patch, param_map, false, 589831);
            CopyParam(patch, param_map, false, 589833);
            CopyParam(patch, param_map, false, 589835);
            CopyParam(patch, param_map, false, 589826);
            CopyParam(patch, param_map, false, 589828);
            CopyParam(patch, param_map, false, 589830);
            CopyParam(patch, param_map, false, 589832);
            CopyParam(patch, param_map, false, 589834);
            CopyParam(patch, param_map, false, 589836);

            // Each CopyParam above ran without signalling, so one SendEditBuffer pushes all copied
            // values together, and UpdateDirtyStatus then reflects the change.
            SendEditBuffer(true);
            UpdateDirtyStatus();
            
            // false tells the caller this load was handled here. Only the listed parameters
            // change; the rest of the edit buffer stays as it was.
            return false;
        }
        else if (type == 1)
        {
            // FX setup: copy the effect block parameters only.
            CopyParam(patch, param_map, false, 1074135042);
            // Bass products copy the single comp parameter 393219, others the two comp parameters
            // 393217 and 393216.
            if (m_bass)
            {
                CopyParam(patch, param_map, false, 393219);
            }
            else
            {
                CopyParam(patch, param_map, false, 393217);
                CopyParam(patch, param_map, false, 393216);
            }
            CopyParam(patch, param_map, false, 1074200578);
            CopyParam(patch, param_map, false, 458752);
            CopyParam(patch, param_map, false, 458753);

            CopyParam(patch, param_map, false, 1073938438);
            CopyParam(patch, param_map, false, 268632064);
            CopyParam(patch, param_map, false, 196609);
            CopyParam(patch, param_map, false, 196610);
            CopyParam(patch, param_map, false, 196611);
            CopyParam(patch, param_map, false, 196612);
            CopyParam(patch, param_map, false, 196613);
            
            CopyParam(patch, param_map, false, 1074003977);
            CopyParam(patch, param_map, false, 262151);
            CopyParam(patch, param_map, false, 268697600);
            CopyParam(patch, param_map, false, 262146);
            CopyParam(patch, param_map, false, 262147);
            CopyParam(patch, param_map, false, 262148);
            CopyParam(patch, param_map, false, 262149);
            CopyParam(patch, param_map, false, 262150);
            CopyParam(patch, param_map, false, 537133064);
            CopyParam(patch, param_map, false, 262145);
            
            CopyParam(patch, param_map, false, 1074069513);
            CopyParam(patch, param_map, false, 327687);
            CopyParam(patch, param_map, false, 268763136);
            CopyParam(patch, param_map, false, 327682);
            CopyParam(patch, param_map, false, 327683);
            CopyParam(patch, param_map, false, 327684);
            CopyParam(patch, param_map, false, 327685);
            CopyParam(patch, param_map, false, 327686);
            CopyParam(patch, param_map, false, 537198600);
            CopyParam(patch, param_map, false, 327681);

            CopyParam(patch, param_map, false, 524289);
            CopyParam(patch, param_map, false, 1074266118);
            CopyParam(patch, param_map, false, 524292);
            CopyParam(patch, param_map, false, 268959744);
            CopyParam(patch, param_map, false, 537395205);
            CopyParam(patch, param_map, false, 524290);
            CopyParam(patch, param_map, false, 524291);
            
            // As for amp setups, one send after all the silent copies.
            SendEditBuffer(true);
            UpdateDirtyStatus();
            
            return false;
        }
        else
        {
            return true; // Let the base class handle regular patches.
        }
    }

    /**
     * Reads the raw stored value from the given patch and writes it into the edit buffer; signal
     * decides whether handlers are told.
     */
    private void CopyParam(L6Patch patch, L6ParamMap param_map, boolean signal, int param_id)
    {
        int value = param_map.GetParam(patch, param_id);

        SetParam(param_id, value, signal);
    }

    private void CopyIntParam(L6Patch patch, L6ParamMap param_map, boolean signal, int param_id)
    {
        int value = param_map.GetParamValueInt(patch, param_id);

        SetIntParam(param_id, value, false, signal);
    }

    private void CopyBooleanParam(L6Patch patch, L6ParamMap param_map, boolean signal, int param_id)
    {
        boolean value = param_map.GetParamValueBoolean(patch, param_id);

        SetBooleanParam(param_id, value, signal);
    }

    private void CopyFloatParam(L6Patch patch, L6ParamMap param_map, boolean signal, int param_id)
    {
        float value = param_map.GetParamValueFloat(patch, param_id);

        SetFloatParam(param_id, value, false, signal);
    }

    /**
     * A change to any parameter except 655362 clears the sync state.
     */
    protected boolean IsSyncClearedByParamChange(int param, int value, boolean silent)
    {
    	return param != 655362;
    }


    public void OnMIDISave(L6Patch patch, int bank, int loc, String name)
    {
        // Bank 0 is left to the base class. For banks 1 and 2 the stored setup takes the new model
        // data and is marked in sync.
        if (bank == 0)
        {
            super.OnMIDISave(patch, bank, loc, name);
        }
        else if (bank == 1)
        {
        	// The structure notification below runs even when the location holds no patch.
        	L6Patch current = GetPatchManager().GetPatch(bank, loc);
        	
        	if (current != null)
        	{
        		current.CopyModelDataFrom(patch);
        		GetPatchManager().SetPatchSyncStatus(bank, loc, true);
        	}
        	
        	NotifyHandlerOfBundleStructureChanged();
        }
        else if (bank == 2)
        {
        	L6Patch current = GetPatchManager().GetPatch(bank, loc);
        	
        	if (current != null)
        	{
        		// Update the patch data and set the name.
        		current.CopyModelDataFrom(patch);
                // A null name keeps the slot's existing name. Amp setups in bank 1 are never
                // renamed here.
                if (name != null) current.SetName(name);
        		GetPatchManager().SetPatchSyncStatus(bank, loc, true);
        	}
        	
        	NotifyHandlerOfBundleStructureChanged();
        }
    }

    /**
     * Called for every parameter change. First it validates model choices, then the base class
     * applies the change, then the switch refreshes the views that depend on the parameter.
     */
    protected void OnParamChange(int param, int value, boolean silent)
    {
    	// Only non-silent changes are validated. Patch loads are covered by
    	// CheckPatchForInstalledModels instead.
    	if (silent == false)
    	{
    		// Validate the model against the installed models.
    		int list = 0;
    		int ru = -1;
    		
    		switch(param)
    		{
				// list marks a model-selection parameter and ru is the model it falls back to. The
				// 268959744 and 269156354 lists are not validated here.
				case 268500992: list=1; ru=131072; break;
				case 268566528: list=1; ru=16908288; break;
				case 268632064: list=1; ru=33882112; break;
				case 268697600: list=1; ru=33751044; break;
				case 268763136: list=1; ru=33685506; break;
				default: break;
    		}
    		
    		if (list != 0)
    		{
    			// Roll back to a default model if this one is not installed.
    			if (! IsModelInstalled(value))
    			{
    				value = ru;
    				// The fallback is written without signalling, and the replaced value is what
    				// the base class and the switch below receive.
    				SetParam(param, value, false);
    			}
    		}
    	
    	}
    	
        // The base class runs first, so every update below already reads the new value.
        super.OnParamChange(param, value, silent);

        switch (param)
        {
            // A note value above 0 makes the time follow the tempo. Resetting it to 0 keeps
            // UpdateNoteValues from overwriting the knob the user just moved.
            case 262145:
                // Mod time was changed directly - clear the mod note.
                if (GetIntParam(262146) > 0) SetIntParam(262146, 0, false, false);
                break;

            // A new mod note, delay note or tempo recomputes both tempo-synced times.
            case 262146:
            case 327682:
            case 786433:
                UpdateNoteValues();
                break;

            case 327681:
                // Delay time was changed directly - clear the delay note.
                if (GetIntParam(327682) > 0) SetIntParam(327682, 0, false, false);
                break;

            // On bass, moving 393219 also switches the comp block on if it was off, and refreshes
            // the shading to match.
            case 393219:
                if (m_bass && !GetBooleanParam(1074135042))
                {
                    SetBooleanParam(1074135042, true, false);
                    UpdateEnableOverlay();
                }
                break;

            case 589825:
            case 589826:
            case 589827:
            case 589828:
            case 589829:
            case 589830:
            case 589831:
            case 589832:
            case 589833:
            case 589834:
            case 589835:
            case 589836:
                UpdateEQ();
                break;

            // The incoming tweak value carries the bits of a float. 786435 selects the slot, and
            // m_tweak_param_map says which parameter that slot controls.
            case 786434:
            {
                // Tweak value - forward it to the parameter selected by the tweak param.
                int                    val    = GetIntParam(786435);

                // A selection outside 0..20 is ignored.
                if (val >= 0 && val < m_tweak_param_map.length)
                {
                    int      pid      = m_tweak_param_map[val];
                    
                    switch(pid)
                    {
                        // For these Variax knob IDs the tweak float is scaled to 0..127 with a 0.1
                        // bias before truncation: 1.0 gives 127.1, so 127, and 0.5 gives 63.6, so
                        // 63.
                        case 786442:
                        case 786444:
                        case 786445:
                        case 786447:
                        case 786448:
                        case 786449:
                        case 786451:
                        case 786453:
                            // Integer parameters on a 0-127 scale.
                            SetIntParam(pid, (int) (0.1f + 127.0f * Float.intBitsToFloat(value)), true, false);
                            break;
                        default:
                            // Every other target takes the float as it is, with the same flags.
                            SetFloatParam(pid, Float.intBitsToFloat(value), true, false);
                            break;
                    }
                }
                break;
            }

            // Editing any control on a family panel makes that family current, so its panel stays
            // visible. Only families 0 and 1 call UpdateVariaxPanel here; SetCurrentVariaxFamily
            // also refreshes the panel once the editor is initialised and the family actually
            // changed.
            case 786441:
        	case 786442:
        		SetCurrentVariaxFamily(0);
            	UpdateVariaxPanel();
            	break;
            case 786443:
            case 786444:
        	case 786445:
        		SetCurrentVariaxFamily(1);
            	UpdateVariaxPanel();
            	break;
            case 786446:
            case 786447:
            case 786448:
            case 786449:
            	SetCurrentVariaxFamily(2);
            	break;
        	case 786450:
        	case 786451:
        		SetCurrentVariaxFamily(3);
            	break;
            case 786452:
        	case 786453:
        		SetCurrentVariaxFamily(4);
            	break;

            case 786454:
            	// The footswitch button exists only on live products.
            	if (m_amp_comp_mode_sw != null)
            		UpdateAmpCompSwitch();
            	break;

            // These two parameters only merge the edit buffer, with the same silent flag as the
            // change.
            case 786455:
            case 786456:
                MergeEditBuffer(silent);
                break;

            // A new model in any of these lists refreshes every control before the edit buffer is
            // merged.
            case 268500992:
            case 268632064:
            case 268697600:
            case 268763136:
            case 268959744:
            case 269156354:
            {
                UpdateAllControls();
                
                // Bass: only show the time controls when a delay model is selected.
                if (m_bass && param == 268763136)
                {
                    // On bass, the delay/reverb time controls are visible only while the selected
                    // model's family equals 131072.
                    m_delay_time_panel.setVisible(L6Assets.GetFamily(value) == 131072);
                }
                
                MergeEditBuffer(silent);
                break;
            }

            // A new cab can show or hide the room overlay. On XT products the mic combo is also
            // re-read from the patch.
            case 268566528:
                UpdateRoomOverlay();
                if (m_xt) UpdateControlFromCurrentPatch(131073);
                break;

            // Any pre/post change re-runs the block ordering, so the toggle moves to its new place
            // in the chain.
            case 537133064:
            case 537198600:
            case 537395205:
            case 537460749:
            case 537526273:
                UpdateBlockToggles();
                break;

            // The amp switch drives three views: the amp versus bypass panel, the room overlay and
            // the shading.
            case 1073807361:
                UpdateAmpPanel();
                UpdateRoomOverlay();
                UpdateEnableOverlay();
                break;

            // Block enable parameters only change which overlay rectangles are shaded.
            case 1073938438:
            case 1074003977:
            case 1074069513:
            case 1074135042:
            case 1074200578:
            case 1074266118:
            case 1074331648:
                UpdateEnableOverlay(); 
                break;

            default: break;
        }
    }

    public void OnTapTempo()
    {
        // A tap tempo event from the device merges the edit buffer with true.
        MergeEditBuffer(true);
    }

    public void OnTunerMode(boolean mode)
    {
        // A tuner mode event from the device opens or closes the tuner display; closing skips the
        // animation.
        if (mode)
        {
            ShowTuner();
        }
        else
        {
            HideTuner(false);
        }
    }
    
    public void OnFXSetup(int bank)
    {
        // The bank argument is not used; an FX setup event always merges the edit buffer with
        // true.
        MergeEditBuffer(true);
    }
    
    public void OnClipIndicator()
    {
        if (m_clip_indicator != null)
        {
            m_clip_indicator.setVisible(true);
            
            // Each clip shortens the delay to 100 ms and restarts the timer, so the indicator
            // stays lit while clips keep arriving and goes out 100 ms after the last one.
            m_clip_indicator_timer.setDelay(100);
            m_clip_indicator_timer.restart();
        }
    }

    protected void OnBeginLoadingPatch()
    {
    }

    protected void OnEditModeChanged(int mode)
    {

    }


    protected void OnEndLoadingPatch()
    {

    }

    protected void OnPatchSwitched(int bank, int index)
    {
        // Resend the edit buffer if the new patch isn't synchronized.
        if (bank != -1 && index != -1 && GetPatchManager().IsPatchSynchronized(bank, index) == false)
        {
            // Bank or index -1 means no stored location, so nothing is resent. An unsynchronised
            // location gets the edit buffer sent again.
            SendEditBuffer(true);
        }
    }

    
    public void OnPreferenceChanged(L6PreferenceManager manager, String pref)
    {
    }
    

    public void OnPreferencesLoaded(L6PreferenceManager manager)
    {
        // Update the initial Variax family panel.
        m_current_variax_family = -2;
        SetCurrentVariaxFamily(GetPrefs().GetIntProperty(PREFKEY_VARIAX_FAMILY, -1));
    }

    protected void OnUpdateAll()
    {
        // Repaints stay off while all views are updated, so intermediate states are not drawn.
        L6RepaintManager.DisableRepaints();
        
        UpdateEnableOverlay();
        UpdateRoomOverlay();
        UpdateEQ();
        UpdateBlockToggles();
        UpdateAmpDefToggle(false);
        UpdateAmpPanel();
        UpdateVariaxPanel();
        UpdateTweakParamList();
        m_meta.UpdateMetaFromPatch(GetCurrentPatch());

        L6RepaintManager.EnableRepaints(true);

        // The footswitch button exists only on live products.
        if (m_amp_comp_mode_sw != null)
        	UpdateAmpCompSwitch();
    }


    protected void OnBusyStatusChanged(boolean busy)
    {
    }

    protected void OnConnectionStatusChanged(boolean connect)
    {
        // Update the device status icon.
        m_device_status_icon.UpdateDeviceStatus(GetDevice());
        
        // The model lists are reordered against the pack flags of the current device.
        UpdateAllModelListOrder();
    }
    
    ////////////////////////////////////////////////////////////////
    //  SHARCTONE HANDLER METHODS
    ////////////////////////////////////////////////////////////////
    public void OnPostRefresh(boolean program_changed, boolean bank_changed, boolean device_data_changed)
    {
        // Runs after the patch manager refreshes from the device; the flags say what changed.
        if (program_changed)
        {
            // The current program or its edited state changed on the device.
            L6SharcToneDevice pod = (L6SharcToneDevice) GetDevice();
            int patch_id = pod.QueryCurrentProgramNumber();
            // -1 means the device reported no current program, and the patch selection is left
            // alone.
            if (patch_id != -1)
            {
                boolean edited = pod.QueryEditedState();

                // Selects the program in bank 0 with false as the last argument; the device's
                // edited state is checked next.
                SetCurrentPatch(0, patch_id, false);

                if (edited)
                {
                    try
                    {
                        // Get the current edit buffer data.
                        L6Patch patch = GetPatchManager().RequestEditBuffer();

                        if (patch != null)
                        {
                            // If the program was edited on the device, the stored patch is out of
                            // date, so the live edit buffer is fetched and made the current patch
                            // data.
                            GetPatchManager().SetCurrentPatchData(patch, false, true);
                            UpdateAllControls();
                        }
                    }
                    catch (L6MIDIException e)
                    {
                        // A MIDI failure is only logged. The controls then show the stored program
                        // selected above.
                        L6Dbg.pl("Failed to get current patch data!");
                    }
                }
            }
        }

        // Update the model list order to mark installed/missing models.
        UpdateAllModelListOrder();
    }
    
    ////////////////////////////////////////////////////////////////
    //  GUI SPECIFIC METHODS
    ////////////////////////////////////////////////////////////////
    private void UpdateEnableOverlay()
    {
        // Only recomputes which overlay rectangles are shown and repaints; the parameters
        // themselves are read in BackgroundPanel.UpdateOverlay.
        m_background.UpdateOverlay();
    }

    private void UpdateRoomOverlay()
    {
    	if (m_room_overlay_panel != null)
    	{
    		// Reads 268566528, the parameter behind the cab combo. sw is forced true on
    		// m_flex3hd147 products, which have no amp switch.
    		int     mic        = GetIntParam(268566528);
    		boolean sw         = m_flex3hd147 ? true : GetBooleanParam(1073807361);

            // Room mic only applies to cabs other than these.
            boolean has_room   = mic != -1 && mic != 16908288 && mic != 16973824;
            
            // The room overlay shows only when the cab value is not -1, 16908288 or 16973824 and
            // the amp is on. The knob panel shows for those three values while the amp is on, and
            // with the amp off both are hidden.
            m_room_overlay_panel.setVisible(has_room && sw);
            
            if (m_no_room_overlay_panel != null) m_no_room_overlay_panel.setVisible(has_room == false && sw);
    	}
    }

    private void UpdateEQ()
    {
    	// Returns when no EQ graph exists, that is on products where SetupEQPanel is skipped.
    	if (m_eq_graph == null) return;

        // Get freq.
        float f1 = (float) GetDisplayedParam(589825);
        float f2 = (float) GetDisplayedParam(589827);
        float f3 = (float) GetDisplayedParam(589829);
        float f4 = (float) GetDisplayedParam(589831);

        // Get level/gain in dB.
        float g1 = (float) GetDisplayedParam(589826);
        float g2 = (float) GetDisplayedParam(589828);
        float g3 = (float) GetDisplayedParam(589830);
        float g4 = (float) GetDisplayedParam(589832);

        // Q derived from the gain.
        float q1 = Math.abs(g1 / 5.0f) + 0.5f;
        // Q grows with the gain's size: 0 dB gives 0.5, and 10 or -10 dB give 10 / 5 + 0.5 = 2.5.
        float q2 = Math.abs(g2 / 5.0f) + 0.5f;
        float q3 = Math.abs(g3 / 5.0f) + 0.5f;
        float q4 = Math.abs(g4 / 5.0f) + 0.5f;

        if (m_bass)
        {
            float f5 = (float) GetDisplayedParam(589833);
            float f6 = (float) GetDisplayedParam(589835);
            float g5 = (float) GetDisplayedParam(589834);
            float g6 = (float) GetDisplayedParam(589836);
            float q5 = Math.abs(g5 / 5.0f) + 0.5f;
            float q6 = Math.abs(g6 / 5.0f) + 0.5f;

            // The first band uses type 3, the last band type 2 and the bands in between type 1, in
            // both the six-band and four-band layouts.
            m_eq_graph.SetBand(0, 3, f1, q1, g1);
            m_eq_graph.SetBand(1, 1, f2, q2, g2);
            m_eq_graph.SetBand(2, 1, f3, q3, g3);
            m_eq_graph.SetBand(3, 1, f4, q4, g4);
            m_eq_graph.SetBand(4, 1, f5, q5, g5);
            m_eq_graph.SetBand(5, 2, f6, q6, g6);
        }
        else
        {
            m_eq_graph.SetBand(0, 3, f1, q1, g1);
            m_eq_graph.SetBand(1, 1, f2, q2, g2);
            m_eq_graph.SetBand(2, 1, f3, q3, g3);
            m_eq_graph.SetBand(3, 2, f4, q4, g4);
        }

        // The curve is recomputed only after every band is set, then redrawn.
        m_eq_graph.CalculateResponse();
        
        m_eq_graph.repaint();
    }
    
    private void UpdateBlockToggles()
    {
        // Twelve slots are enough, because each of the at most eleven toggles is placed once:
        // every pre/post pair of branches is mutually exclusive.
        Component[] components = new Component[12];
        L6ToggleButton[] post_order = new L6ToggleButton[12];

    	// The volume toggle (and the amp toggle on Flex/HD147, which have no amp switch) is forced
    	// on before layout. The amp toggle is routed to the amp switch, so it is set silently: a
    	// notified change would reach the patch and the unit and mark the tone modified.
    	m_toggle_vol.GetCore().SetBooleanValue(true, true);
    	
    	// On m_flex3hd147 products the amp toggle is forced on before layout, because these
    	// products have no amp switch.
    	if (m_flex3hd147) m_toggle_amp.GetCore().SetBooleanValue(true, false);

        m_toggle_vol.setVisible(true);

        int i = 0;

        boolean vol_post = GetBooleanParam(537526273);
        boolean mod_post = GetBooleanParam(537133064);

        // Blocks without a pre/post parameter on this product count as post, so they always land
        // after amp and comp.
        boolean delay_post = true;
        if (m_bass == false) { delay_post = GetBooleanParam(537198600); }

        boolean verb_post  = true;
        if (m_bass == false) { verb_post  = GetBooleanParam(537395205); }

        boolean eq_post   = true;
        if (m_bass       ) { eq_post    = GetBooleanParam(537460749);    }

        // Build the component list in signal chain order; post_order holds the matching pre/post button.
        components[i++] = m_toggle_gate;
        // Chain order: gate, the pre blocks, amp, comp, the post blocks, loop. For example with
        // volume pre and mod post the row starts gate, vol, wah and has mod after comp.
        if (vol_post == false)
        {
            components[i++] = m_toggle_vol;
            post_order[i-1] = m_prepost_vol;
        }
        components[i++] = m_toggle_wah;
        
        if (m_toggle_stomp != null) components[i++] = m_toggle_stomp;

        if (mod_post == false)
        {
            components[i++] = m_toggle_mod;
            post_order[i-1] = m_prepost_mod;
        }

        if (delay_post == false)
        {
            components[i++] = m_toggle_delay;
            post_order[i-1] = m_prepost_delay;
        }
        
        if (m_toggle_verb != null && verb_post == false)
        {
            components[i++] = m_toggle_verb;
        	post_order[i-1] = m_prepost_verb;
        }
        
        if (m_toggle_eq != null && eq_post == false)
        {
            components[i++] = m_toggle_eq;
            post_order[i-1] = m_prepost_eq;
        }

        // Amp and comp always sit in the middle and split the pre blocks from the post blocks.
        components[i++] = m_toggle_amp;
        components[i++] = m_toggle_comp;
        
        if (m_toggle_eq != null && eq_post      ) { components[i++] = m_toggle_eq; post_order[i-1] = m_prepost_eq; }

        if (vol_post                            ) { components[i++] = m_toggle_vol; post_order[i-1] = m_prepost_vol; }

        if (mod_post                            ) { components[i++] = m_toggle_mod; post_order[i-1] = m_prepost_mod; } 

        if (delay_post                          ) { components[i++] = m_toggle_delay; post_order[i-1] = m_prepost_delay; }

        if (m_toggle_verb != null && verb_post  ) { components[i++] = m_toggle_verb; post_order[i-1] = m_prepost_verb; }
        
        // The loop toggle always comes last, and it has no arrow.
        if (m_toggle_loop != null)                  components[i++] = m_toggle_loop;
        
        // Space out the toggle switches evenly.
        int x_range = 655;

        float x_offset = 23.0f;
        // Spacing spreads the i toggles across 655 pixels starting at x 23. With 10 toggles, dx =
        // 655 / 9, about 72.8, so the last lands at x 678.
        float dx = (float) x_range / (i - 1);

        for (int i2 = 0; i2 < i; ++i2)
        {
            if (components[i2] != null)
            {
                // Toggles wider or narrower than 34 pixels are shifted so their centres stay on
                // the grid; a 40-pixel toggle moves 3 pixels left.
                int half_extra = (components[i2].getWidth() - 34) / 2;

                components[i2].setLocation((int) x_offset - half_extra, components[i2].getY());

                // Place the pre/post arrow on the left or right side of its block.
                if (post_order[i2] != null)
                {
                    if (half_extra < 0)
                    {
                        // Only the arrow offset is clamped to 0; the toggle itself keeps a
                        // negative shift, so narrower toggles move right.
                        half_extra = 0;
                    }
                    // When the arrow's own value is true it sits 6 pixels left of the block,
                    // otherwise 32 pixels right, and either way it is pushed out further by the
                    // block's extra half width.
                    int pp_x = (int) x_offset + (post_order[i2].GetCore().GetBooleanValue() ? -6 - half_extra : 32 + half_extra);

                    // Every arrow ends up at y 150, whatever y it was added with.
                    post_order[i2].setLocation(pp_x, 150);
                }

                // A null slot adds no spacing, so any toggles after it move up by one grid step.
                x_offset += dx;
            }
        }
    }
    
    private void UpdateAmpDefToggle(boolean not)
    {
    	// Returns when the toggle was never created. With not true, the transcoder setting is
    	// flipped before the button shows it; with false the button only mirrors the setting.
    	if (m_toggle_amp_defs == null) return;

        L6SharcToneMIDITranscoder transcoder = (L6SharcToneMIDITranscoder) GetDevice().GetMIDITranscoder();
        boolean m = transcoder.IsLoadAmpDefaults();

        if (not)
        {
        	m = ! m;
        	transcoder.SetLoadAmpDefaults(m);
        }
        
        m_toggle_amp_defs.setSelected(m);
    }
    
    private void UpdateAmpPanel()
    {
        if (m_flex3hd147 == false)
        {
            boolean amp_on = GetBooleanParam(1073807361);

            if (m_toggle_di != null)
            {
                // The DI toggle shows only for bass amp models while the amp is on. The DI
                // sub-panel replaces the amp knobs when that toggle is both shown and selected.
                boolean show_di_button = L6SharcToneParamMap.IsBassModel(GetParam(268500992));

                m_toggle_di.setVisible(show_di_button && amp_on);

                boolean show_di_panel = (show_di_button && m_toggle_di.isSelected());

                m_amp_subpanel.setVisible(show_di_panel == false);
                m_di_subpanel.setVisible(show_di_panel);
            }
            
            // Exactly one of the amp and bypass panels is visible.
            m_amp_panel.setVisible(amp_on);
            m_bypass_panel.setVisible(amp_on == false);
        }
    }
    
    // Live only
    final void SetCurrentVariaxFamily(int value)
    {
    	// Panels, combo and tweak list are updated only when the family actually changes; the
    	// preference is written on every call.
    	int m_old_variax_family = m_current_variax_family;
    	
    	m_current_variax_family = value;
    	
    	if (m_current_variax_family != m_old_variax_family) 
        {
    		// If setting the combo notifies its listener, the nested call sees the same family and
    		// stops at the comparison above.
    		if (m_variax_family_combo != null) m_variax_family_combo.GetCore().SetIntValue(m_current_variax_family, true);
    		
    		// Before initialisation only the field and the preference change; OnInit's full update
    		// shows the right panel later. Bass products also rebuild the tweak list, because its
    		// last three slots depend on the family.
    		if (IsInitialized())
    		{
    			UpdateVariaxPanel();
                if (m_bass) UpdateTweakParamList();
    		}
        }
    	
    	GetPrefs().SetIntProperty(PREFKEY_VARIAX_FAMILY, m_current_variax_family);
    }
    
    // Live only
    private void UpdateVariaxPanel()
    {
    	if (m_live)
    	{
    		// Any value outside 0..4, such as -1, hides all five panels.
    		int     f       = m_current_variax_family;
    		
    		m_variax_family_0_panel.setVisible(f == 0);
    		m_variax_family_1_panel.setVisible(f == 1);
    		m_variax_family_2_panel.setVisible(f == 2);
    		m_variax_family_3_panel.setVisible(f == 3);
    		m_variax_family_4_panel.setVisible(f == 4);
        }
    }
    
    /**
     * Turns a note value and a tempo in BPM into either a rate in Hz (v2t true) or a time in ms
     * (v2t false).
     */
    private float Note2TimeSpeed(int note, float tempo, boolean v2t)
    {
        // tempo is in BPM.
        
        // Note length as a fraction of a whole note.
        float note_time = 1.0f;

        switch (note)
        {
        // Note lengths as fractions of a whole note, in groups of dotted, plain and triplet. For
        // example 2 is a dotted half (0.75) and 4 a half-note triplet (1/3).
        case 1: note_time = 1.0f; break;
        case 2: note_time = 0.75f; break;
        case 3: note_time = 0.5f; break;
        case 4: note_time = 0.333333333f; break;

        case 5: note_time = 0.375f; break;
        case 6: note_time = 0.25f; break;
        case 7: note_time = 0.166666667f; break;

        case 8: note_time = 0.1875f; break;
        case 9: note_time = 0.125f; break;
        case 10: note_time = 0.0833333333f; break;

        case 11: note_time = 0.09375f; break;
        case 12: note_time = 0.0625f; break;
        case 13: note_time = 0.0416666667f; break;
        // An unknown note value, including 0, counts as a whole note.
        default: break;
        }

        // Note length in beats.
        float note_time_frac_block = note_time * 4.0f;

        // Example for a quarter note (6) at 120 BPM: 0.25 * 4 = 1 beat, so the rate is 120 / (1 *
        // 60) = 2 Hz.
        if (v2t)
        {
            // Tempo --> rate in Hz.
            return tempo / (note_time_frac_block * 60.0f);
        }
        else
        {
            // Tempo --> time in ms.
            if (tempo == 0.0f) return 0.0f;

            // The same quarter note gives 1 / 120 * 1000 = 8.33, times 60 = 500 ms. A tempo of 0
            // returns 0 instead of dividing by zero.
            float ms_o = note_time_frac_block / tempo * 1000.0f;
            float ps_o = ms_o * 60.0f;

            return ps_o;
        }
    }

    private void UpdateNoteValues()
    {
        // A note value of 0 leaves that time untouched, so knob settings without a note are kept.
        float bpm = GetFloatParam(786433);

        int mod_note = GetIntParam(262146);
        int delay_note = GetIntParam(327682);

        // Update mod note speed.
        if (mod_note > 0) SetDisplayedParam(262145, Note2TimeSpeed(mod_note, bpm, true), false);

        // Update delay note time.
        if (delay_note > 0) SetDisplayedParam(327681, Note2TimeSpeed(delay_note, bpm, false), false);
    }

    private void UpdateAmpCompSwitch()
    {
    	// The button is selected exactly when 786454 is true, and its text reads "Comp" then,
    	// otherwise "Amp".
    	boolean m = GetBooleanParam(786454);
    	
    	m_amp_comp_mode_sw.setSelected(m);
    	
    	UpdateAmpCompSwitchText(m);
    }
    
    private void UpdateAmpCompSwitchText(boolean m)
    {
    	m_amp_comp_mode_sw.setText(m ? "Comp" : "Amp");
    }

    ////////////////////////////////////////////////////////////////
    //  L6EQGraph.EQCurveDisplayHandler METHODS
    ////////////////////////////////////////////////////////////////
    public void OnEQBandDragged(int band, float freq, float gain)
    {
        // The graph numbers bands from 0. Band 0, and any value outside 1..5, maps to the first
        // frequency and gain parameters.
        int freq_idx;
        int gain_idx;
        
        switch (band)
        {
            case 1: freq_idx = 589827; gain_idx = 589828; break;
            case 2: freq_idx = 589829; gain_idx = 589830; break;
            case 3: freq_idx = 589831; gain_idx = 589832; break;
            case 4: freq_idx = 589833; gain_idx = 589834; break;
            case 5: freq_idx = 589835; gain_idx = 589836; break;
            default: freq_idx = 589825; gain_idx = 589826; break;
        }

        // Both values are written with true, then the patch is marked dirty and the curve redrawn
        // from the stored values.
        SetDisplayedParam(freq_idx, freq, true);
        SetDisplayedParam(gain_idx, gain, true);
        
        SetDirtyStatus();

        UpdateEQ();
    }
    
    ////////////////////////////////////////////////////////////////
    //  L6PanelManager METHODS
    ////////////////////////////////////////////////////////////////
    public void PanelShown(L6PanelManager pm, int panel_index)
    {        
        if (pm == m_eq_panel_manager)
        {
            // A band panel shown through a band button also selects that band in the graph.
            m_eq_graph.SelectBand(panel_index);
        }
    }

    /**
     * Called at the end of SetupEQPanel with 0, so the first band is selected and shown from the
     * start.
     */
    public void OnEQBandSelected(int idx)
    {
        // Update the selected band.
        m_eq_graph.SelectBand(idx);

        // Show the appropriate panel and hide the others.
        m_eq_panel_manager.ShowPanel(idx);
    }

    private void Tap()
    {
        // Example: taps 500 ms apart give a period of 0.5 s and 60 / 0.5 = 120 BPM.
        long this_tap_time = System.currentTimeMillis();
        
        // Calculate a tempo from the time since the previous tap.
        if (m_last_tap_time != -1)
        {
            float period = (this_tap_time - m_last_tap_time) / 1000.0f;
            // Two taps in the same millisecond give a period of 0 and are skipped rather than
            // divided by.
            if (period != 0.0f)
            {
                float bpm = 60.0f / period;

                // Ignore taps too far apart.
                if (bpm > 25.0f)
                {
                    // 25 BPM is a period of 2.4 s, so taps further apart than that start a new
                    // measurement instead of setting a tempo.
                    SetFloatParam(786433, bpm, true, true);

                    UpdateNoteValues();

                    UpdateDirtyStatus();
                }
            }
        }

        // Updated on every tap, including ignored ones, so the next tap always measures from this
        // one.
        m_last_tap_time = this_tap_time;
    }
    
    public void mouseClicked(MouseEvent e)
    {
        // Double-click on a block toggles it.
        if (e.getClickCount() % 2 == 0)
        {
            // Any even click count counts as a double-click, so a fourth click toggles again.
            int x = e.getX();
            int y = e.getY();

            // Clicks from a child component are moved into panel coordinates by adding that
            // child's position.
            if (e.getSource() != GetPanel())
            {
                Component c = (Component) (e.getSource());

                x += c.getX();
                y += c.getY();
            }

            int param = -1;
            
            // The first rectangle in insertion order that allows toggling and contains the point
            // wins.
            int sz = m_overlayrect_list.size();
            for (int i = 0; i < sz; ++i)
            {
                OverlayRect r = (OverlayRect) (m_overlayrect_list.get(i));

                if (r.m_can_toggle && r.contains(x, y))
                {
                    param = r.m_paramID;
                    break;
                }
            }

            if (param != -1)
            {
                // Flips the block's parameter, refreshes the shading and, for the amp switch, also
                // the amp and room panels.
                SetBooleanParam(param, GetBooleanParam(param) == false, true);

                UpdateEnableOverlay();

                if (param == 1073807361)
                {
                    UpdateAmpPanel();
                	UpdateRoomOverlay();
                }
                UpdateDirtyStatus();
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    ////////////////////////////////////////////////////////////////
    //  ACTION HANDLER
    ////////////////////////////////////////////////////////////////
    public void OnAction(ActionEvent e)
    {
        // Dispatches the timer, buttons and menu commands. Commands are compared by identity with
        // the k constants.
        String cmd = e.getActionCommand();
        Object obj = e.getSource();
        // The clip timer is recognised by its source rather than by a command.
        if (obj != null && obj == m_clip_indicator_timer)
        {
            if (m_clip_indicator != null) m_clip_indicator.setVisible(false);
        }
        else if (cmd == kTOGGLE_AMP_DEFS)
        {
        	UpdateAmpDefToggle(true);
        }
        else if (cmd == kAMP_COMP_MODE_SW && m_amp_comp_mode_sw != null)
        {
	        // The footswitch parameter is set to the opposite of the button's current selection,
	        // then the button is refreshed from the parameter.
	        SetBooleanParam(786454, (m_amp_comp_mode_sw.isSelected() == false), true);
	        UpdateAmpCompSwitch();
	        	
	        UpdateDirtyStatus();
        }
        else if (cmd == kTUNER)
        {
            if (m_current_tuner == null)
            {
            	// The same command opens the tuner when none is shown and closes it, animated,
            	// otherwise.
            	ShowTuner();
            }
            else
            {
            	HideTuner(true);
            }
        }
        else if (cmd == kSUBMIT)
        {
            NotifyHandlerOfSubmit();
        }
        else if (cmd == kSAVE_AMP_SETUP)
        {
            SaveAsAmpSetup(true);
        }
        else if (cmd == kSAVE_FX_SETUP)
        {
            SaveAsFXSetup();
        }
        else if (cmd == kGET)
        {
            GetSendCurrentPatch(false);
        }
        else if (cmd == kSEND)
        {
            GetSendCurrentPatch(true);
        }
        else if (cmd == kRESET_EQ)
        {
            // Bass defaults for six bands run from 50 Hz to 7 kHz at 0 dB. The four-band defaults
            // run from 130 Hz to 7.5 kHz. The values are written without signalling and sent in
            // one edit buffer.
            if (m_bass)
            {
                SetDisplayedParam(589825, 50.0, false);
                SetDisplayedParam(589827, 250.0, false);
                SetDisplayedParam(589829, 850.0, false);
                SetDisplayedParam(589831, 1000.0, false);
                SetDisplayedParam(589833, 2500.0, false);
                SetDisplayedParam(589835, 7000.0, false);

                SetDisplayedParam(589826, 0.0, false);
                SetDisplayedParam(589828, 0.0, false);
                SetDisplayedParam(589830, 0.0, false);
                SetDisplayedParam(589832, 0.0, false);
                SetDisplayedParam(589834, 0.0, false);
                SetDisplayedParam(589836, 0.0, false);
            }
            else
            {
                SetDisplayedParam(589825, 130.0, false);
                SetDisplayedParam(589827, 1000.0, false);
                SetDisplayedParam(589829, 4500.0, false);
                SetDisplayedParam(589831, 7500.0, false);

                SetDisplayedParam(589826, 0.0, false);
                SetDisplayedParam(589828, 0.0, false);
                SetDisplayedParam(589830, 0.0, false);
                SetDisplayedParam(589832, 0.0, false);
            }

            UpdateEQ();
            SendEditBuffer(true);
        }
        else if (cmd == kSELECT_BAND1)
        {
            // Only bands 1 to 4 are handled here.
            m_eq_panel_manager.ShowPanel(0);
        }
        else if (cmd == kSELECT_BAND2)
        {
            m_eq_panel_manager.ShowPanel(1);
        }
        else if (cmd == kSELECT_BAND3)
        {
            m_eq_panel_manager.ShowPanel(2);
        }
        else if (cmd == kSELECT_BAND4)
        {
            m_eq_panel_manager.ShowPanel(3);
        }
        else if (cmd == kRANDOMIZE || cmd == kMUTATE)
        {
            // Keep these levels unchanged by the randomization.
            float amp_level = GetFloatParam(65543);

            // These three values are saved before randomising and restored afterwards, so
            // randomising never changes them.
            float bypass_volume = GetFloatParam(786439);
            
            float comp_value = GetFloatParam(393216);

            if (cmd == kMUTATE)
            {
                // Mutate passes an amount of 0.07 and randomize 1.0, with different second flags.
                RandomizeCurrentPatch(0.07f, true, false);
            }
            else
            {
                RandomizeCurrentPatch(1.0f, false, false);
            }

            SetFloatParam(65543, amp_level, false, false);
            
            SetFloatParam(786439, bypass_volume, false, false);
            
            SetFloatParam(393216, comp_value, false, false);
           
            // The edit buffer is sent once, after the saved values are restored.
            SendEditBuffer(false);
        }
        else if (cmd == kDI_TOGGLE)
        {
            UpdateAmpPanel();
        }
    }

    /**
     * Checks the amp, cab, stomp, mod and delay models. Missing ones can be replaced in the patch
     * and listed in a dialog. With set_to_install the result is always true; otherwise it is true
     * only if nothing was missing.
     */
    private boolean CheckPatchForInstalledModels(L6Patch patch, boolean set_to_install, boolean display_panel)
    {
    	L6ParamMap map = GetParamMap();
    	
    	int amp = map.GetParam(patch, 268500992);
    	int speaker = map.GetParam(patch, 268566528);
    	int stomp = map.GetParam(patch, 268632064);
    	int mod = map.GetParam(patch, 268697600);
    	int delay = map.GetParam(patch, 268763136);
    	
    	boolean all_ok = true;
    	
    	StringBuffer msg = null;
        if (display_panel)
        {
            msg = new StringBuffer();
            msg.append("The following models cannot be loaded because they are part of a pack that you have not purchased:<br><br><center><i>");
        }
    	
        // The device ID is passed to GetAssetName for the names shown in the dialog.
        int pid = GetDevice().GetDeviceID();
        
    	if (IsModelInstalled(amp) == false)
    	{
    		all_ok = false;
    		
    		int model = 131072;
    		
    		// A missing amp falls back to 131072, or to 131118 when the missing model is a bass
    		// amp.
    		if (L6SharcToneParamMap.IsBassModel(amp)) model = 131118;
    		
    		if (set_to_install)
    		{
    			map.SetParam(patch, 268500992, model);
    		}
    		
    		if (display_panel)
            {
                msg.append(L6Assets.GetAssetName(amp, pid));
                msg.append("<br>");
            }
    	}
    	
    	if (IsModelInstalled(speaker) == false)
    	{
    		all_ok = false;
    		
    		if (set_to_install)
    		{
    			map.SetParam(patch, 268566528, 16908288);
    		}
    		
    		if (display_panel)
            {
                msg.append(L6Assets.GetAssetName(speaker, pid));
                msg.append("<br>");
            }
    	}
    	
    	if (IsModelInstalled(stomp) == false)
    	{
    		all_ok = false;
    		
    		if (set_to_install)
    		{
    			map.SetParam(patch, 268632064, 33882112);
    			// A replaced stomp also has its enable parameter, the one the stomp toggle and
    			// overlay use, set to 0; mod and delay below do the same.
    			map.SetParam(patch, 1073938438, 0);
    		}
    		
    		if (display_panel)
            {
                msg.append(L6Assets.GetAssetName(stomp, pid));
                msg.append("<br>");
            }
    	}
    	
    	if (IsModelInstalled(mod) == false)
    	{
    		all_ok = false;
    		
    		if (set_to_install)
    		{
    			map.SetParam(patch, 268697600, 33751044);
    			map.SetParam(patch, 1074003977, 0);
    		}
    		
    		if (display_panel)
            {
                msg.append(L6Assets.GetAssetName(mod, pid));
                msg.append("<br>");
            }
    	}
    	
    	if (IsModelInstalled(delay) == false)
    	{
    		all_ok = false;
    		
    		if (set_to_install)
    		{
    			map.SetParam(patch, 268763136, 33685506);
    			map.SetParam(patch, 1074069513, 0);
    		}
    		
    		if (display_panel)
            {
                msg.append(L6Assets.GetAssetName(delay, pid));
                msg.append("<br>");
            }
    	}
    	
        if (display_panel && !all_ok)
        {
            msg.append("</i></center><br>Click the \"Buy Model Packs\" button below for more information.");
            
            // The dialog lists every missing model in italics, one per line.
            int option = L6Dialog.ShowConfirm
                (
                    this, 
                    "Model Packs", 
                    300, 
                    msg.toString(), 
                    "Buy Model Packs",                          // Yes
                    "Continue",                                 // No
                    true
                );
            
            // Option 1, the first button, opens the model pack page in the browser.
            if (option == 1)
            {
                L6PlatformUtils.OpenWebBrowser(MODEL_PACKS_URL);
            }
        }
    	
    	return (set_to_install) ? true : all_ok;
    }
    
    private boolean IsModelInstalled(int model)
    {
    	L6Device device = this.GetDevice();
        // Devices other than L6PODxtDevice report every model installed, so nothing is greyed or
        // replaced for them.
        if (device instanceof L6PODxtDevice == false) return true;

        L6PODxtDevice pod = (L6PODxtDevice) (device);

        // The four pack flags are read once per call; each case group below depends on exactly one
        // of them.
        boolean pack1 = pod.IsPackInstalled(1);
        boolean pack2 = pod.IsPackInstalled(2);
        boolean pack4 = pod.IsPackInstalled(4);
        boolean pack8 = pod.IsPackInstalled(8);
        
        boolean missing = false;
        
        switch (model)
        {
        case 131074:
        case 131075:
        case 131076:
        case 131083:
        case 131094:
        case 131095:
        case 131100:
        case 131103:
        case 131112:
        case 131115:
        case 131120:
        case 131123:
        case 131124:
        case 131126:
        case 131135:
        case 131138:
        case 131139:
        // These models need pack 2.
        case 131140: missing = (pack2 == false); break;

        case 131081:
        case 131085:
        case 131109:
        case 131119:
        case 131121:
        case 131125:
        case 131127:
        case 131128:
        case 131129:
        case 131130:
        case 131134:
        case 131136:
        case 131137:
        case 131141:
        case 131142:
        case 131143:
        case 131144:
        // These models need pack 1.
        case 131145: missing = (pack1 == false); break;

        case 196609:
        case 196610:
        case 196611:
        case 196612:
        case 196613:
        case 196614:
        case 196615:
        case 196616:
        case 196617:
        case 196618:
        case 196619:
        case 196620:
        case 196621:
        case 196622:
        case 196623:
        case 196624:
        case 196625:
        case 196626:
        case 196627:
        case 196628:
        case 196629:
        case 196630:
        case 196631:
        case 196632:
        case 196633:
        case 196634:
        case 196635:
        case 196636:
        case 16973825:
        case 16973826:
        case 16973827:
        case 16973828:
        case 16973829:
        case 16973830:
        case 16973831:
        case 16973832:
        case 16973833:
        case 16973834:
        case 16973835:
        case 16973836:
        case 16973837:
        case 16973838:
        case 16973839:
        case 16973840:
        case 16973841:
        case 16973842:
        case 16973843:
        case 16973844:
        case 16973845:
        // These models, from two ID ranges, need pack 8.
        case 16973846: missing = (pack8 == false); break;

        case 33554435:
        case 33554438:
        case 33685515:
        case 33685516:
        case 33685517:
        case 33685518:
        case 33685519:
        case 33751057:
        case 33751058:
        case 33751059:
        case 33751060:
        case 33751061:
        case 33751063:
        case 33751064:
        case 33751065:
        case 33751066:
        case 33751067:
        case 33751068:
        case 33751070:
        case 33751071:
        case 33882113:
        case 33882118:
        case 33882119:
        case 34209793:
        case 34209794:
        case 34209795:
        case 34209796:
        case 34209797:
        case 34209798:
        case 34209799:
        case 34209800:
        case 34209801:
        case 34209802:
        case 34209803:
        // These models need pack 4.
        case 34209804: missing = (pack4 == false); break;

            // Ungrouped / always installed.
        default: missing = false; break;
        }

        // Any model in no group counts as installed, including -1.
        return missing == false;
    }

    private boolean SaveAsAmpSetup(boolean confirm_overwrite)
    {
        // The amp setup slot is found from the index of the current amp model in the amp model
        // list.
        if (IsDeviceAndBundleOK() == false) return false;
        
        L6SharcToneParamMap map = (L6SharcToneParamMap) GetParamMap();
        int value = GetIntParam(268500992);
        int index = L6SharcToneParamMap.GetModelIndex(value, map.GetAmpModelList());
        L6Patch patch = GetPatchManager().GetPatch(1, index);
        // Returns false when no setup exists at that index in bank 1.
        if (patch == null) return false;
        
        String name = patch.GetName();
        
        boolean write_to_device = false;
        if (confirm_overwrite)
        {
            // Declining the overwrite aborts without changes. Answering the second question
            // decides only whether the setup is also sent to the device.
            int result = L6Dialog.ShowConfirm(this, "Overwrite?", "Overwrite existing amp setup for '" + name + "' with the current settings?", "Yes", "No");
            if (result != 1) return false;
            
            // Offer to write it to the device.
            result = L6Dialog.ShowConfirm(this, "Write?", "To become effective, the new setup must be written to flash. Would you like to write now?", "Yes", "No");
            write_to_device = (result == 1);
        }
        
        // Force the new amp data into the patch manager.
        patch.CopyModelDataFrom(GetCurrentPatch());
        // The slot's earlier name is set again after copying, and the slot is marked
        // unsynchronised.
        patch.SetName(name);
        GetPatchManager().SetPatchSyncStatus(1, index, false);
        
        try
        {
            if (write_to_device) GetPatchManager().SendPatch(1, index);
        }
        catch (L6MIDIException e)
        {
            // A failed send is reported, but the stored setup is already replaced and the method
            // still returns true.
            HandleException(this, e, "Failed writing amp setup");
        }
        
        return true;
    }
    
    private boolean SaveAsFXSetup()
    {
        if (IsDeviceAndBundleOK() == false) return false;
        
        FXSetupSaveDialog dialog = new FXSetupSaveDialog(this);
        // The dialog supplies the slot index and a name; Cancel returns false without touching any
        // setup.
        if (dialog.Show())
        {
            int index = dialog.GetIndex();
            String name = dialog.GetName();
            
            return SaveAsFXSetup(index, name);
        }
        
        return false;
    }
    
    private boolean SaveAsFXSetup(int index, String name)
    {
        L6SharcToneParamMap map = (L6SharcToneParamMap) GetParamMap();
        L6Patch patch = GetPatchManager().GetPatch(2, index);
        // Returns false when no setup exists at that index in bank 2.
        if (patch == null) return false;
        
        // Force the new FX data into the patch manager.
        patch.CopyModelDataFrom(GetCurrentPatch());
        patch.SetName(name);
        // Marked unsynchronised; nothing is sent to the device here.
        GetPatchManager().SetPatchSyncStatus(2, index, false);
        
        return true;
    }

    private boolean GetSendCurrentPatch(boolean send)
    {
        // Works on bank 0 only. send writes the current patch to the chosen slot; otherwise the
        // slot's patch is loaded as the current patch.
        if (IsDeviceAndBundleOK() == false) return false;
        
        boolean rc = false;
        
        GetSendDialog dialog = new GetSendDialog(this, send);
        
        if (dialog.Show())
        {
            int destination_index = dialog.GetIndex();

            try
            {
                if (send)
                {
                    GetPatchManager().SetPatchData(GetCurrentPatch(), 0, destination_index, true);
                }
                else
                {
                    L6Patch p = GetPatchManager().GetPatch(0, destination_index);
                    if (p != null) GetPatchManager().SetCurrentPatchData(p, true, false);
                }
                
                rc = true;
            }
            catch (L6MIDIException e)
            {
                HandleException(this, e, null);
                rc = false;
            }

            // After a confirmed dialog the controls are refreshed and handlers notified, even when
            // the MIDI transfer failed.
            UpdateAllControls();
            
            NotifyHandlerOfBundleStructureChanged();
        }
        
        return rc;
    }

    public void ShowTuner()
    {
    	// The button is selected first and cleared again if the display cannot be shown.
    	m_tuner_toggle.setSelected(true);
    	
     	// If a tuner is already shown, only the button is updated.
     	if (m_current_tuner == null)
    	{
            m_current_tuner = new L6TunerDisplay(this, this, (L6SharcToneDevice) GetDevice());
        
	        // The tuner may fail to show.
        	if (m_current_tuner.Show() == false)
        	{
	        	m_current_tuner = null;
                m_tuner_toggle.setSelected(false);
            }
    	}
    }
    

    public void HideTuner(boolean animate)
    {
        m_tuner_toggle.setSelected(false);
        
        if (m_current_tuner != null)
    	{
            // Hide is called before the field is cleared; OnTunerClosed then ignores the tuner,
            // because it no longer matches.
            m_current_tuner.Hide(animate);
            m_current_tuner = null;
    	}
    }
    

    public void OnTunerClosed(L6TunerDisplay tuner)
    {
        // Reports from any tuner other than the current one are ignored.
        if (tuner == m_current_tuner)
        {
            m_current_tuner = null;
            m_tuner_toggle.setSelected(false);
        }
    }
    

    //////////////////////////////////////////////////
    //  NESTED CLASSES
    //////////////////////////////////////////////////
    private class BackgroundPanel extends L6Panel
    {
        public BackgroundPanel()
        {
        }

        // Recompute which block overlays are shown from their parameters.
        public void UpdateOverlay()
        {
            // A rectangle is shown while its block is off: for BOOLEAN checks when the parameter
            // is false, for NONZERO_INT checks when it equals 0.
            int sz = m_overlayrect_list.size();
            for (int i = 0; i < sz; ++i)
            {
                OverlayRect r = (OverlayRect) (m_overlayrect_list.get(i));
                switch(r.m_check_type)
                {
                	case OverlayRect.NONZERO_INT: { r.m_show = (GetIntParam(r.m_paramID) == 0); } break;
                   	default: { r.m_show = (GetBooleanParam(r.m_paramID) == false); } break;
                }
            }

            repaint();
        }

        public void paint(Graphics g)
        {
            // Children are painted first, so the shading lies on top of the knobs and combos
            // inside a disabled block.
            super.paint(g);
            
            Graphics2D g2 = (Graphics2D) (g);
            
            Composite oldc = g2.getComposite();

            // The old composite is saved and restored afterwards, so later painting on this
            // Graphics is not blended.
            g2.setComposite(m_overlay_composite);
            
            // Shade disabled blocks in black.
            g2.setColor(Color.black);
            
            int sz = m_overlayrect_list.size();
            for (int i = 0; i < sz; ++i)
            {
                OverlayRect r = (OverlayRect) (m_overlayrect_list.get(i));
                if (r.m_show == false) continue;
                
                FillRect(g2, r);
            }
            
            g2.setComposite(oldc);
        }

        private void FillRect(Graphics2D g, Rectangle r)
        {
            // Fills the rectangle's own bounds in panel coordinates.
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }


    /**
     * A rectangle in panel coordinates tied to one parameter. m_show is recomputed by
     * UpdateOverlay, and m_can_toggle lets mouseClicked flip the parameter.
     */
    private class OverlayRect extends Rectangle
    {
    	public static final int BOOLEAN = 0;
    	public static final int NONZERO_INT = 1;
    	
        public int m_paramID = -1;
        public boolean m_show = false;
        public int m_check_type = BOOLEAN;
        
        // Whether double-clicking the rectangle toggles its parameter.
        public boolean m_can_toggle = true;

        /**
         * Created with BOOLEAN checking and toggling allowed; AddOverlayRect uses this
         * constructor.
         */
        public OverlayRect(int paramID, int x, int y, int w, int h)
        {
            super(x, y, w, h);
            
            m_paramID = paramID;
        }
    }

    //////////////////////////////////////////////////
    //  TAP TEMPO BUTTON
    //////////////////////////////////////////////////
    private class TapTempoButton extends Component implements MouseListener, KeyListener
    {
        private L6Image m_up_img = null;
        private L6Image m_down_img = null;
        private boolean m_pressed = false;

        public TapTempoButton(L6Image[] images)
        {
            // Needs at least two frames. Otherwise it draws nothing and keeps its default size.
            if (images != null && images.length >= 2)
            {
                m_up_img = images[0];
                m_down_img = images[1];
            }

            if (m_up_img != null)
            {
                setSize(m_up_img.Width(), m_up_img.Height());
            }

            this.addMouseListener(this);
            this.addKeyListener(this);
            
            // Focusable so the space bar can tap once the button has been clicked.
            this.setFocusable(true);
        }

        public void SetPressed(boolean pressed)
        {
            m_pressed = pressed;
            repaint();
        }

        public void paint(Graphics g)
        {
            if (m_pressed)
            {
                if (m_down_img != null)
                    m_down_img.paintIcon(this, g, 0, 0);
            }
            else
            {
                if (m_up_img != null)
                    m_up_img.paintIcon(this, g, 0, 0);
            }
        }

        //
        // Mouse Events
        //
        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        /**
         * Tapping happens on press rather than on click, so the tap time is taken as early as
         * possible.
         */
        public void mousePressed(MouseEvent e)
        {
        	requestFocus();
            SetPressed(true);
            OnClick();
        }

        public void mouseReleased(MouseEvent e)
        {
            SetPressed(false);
        }
        
        //
        // Key Events
        //
        public void keyPressed(KeyEvent e)
        {
            // Ignore key auto-repeat while held.
            if (e.getKeyCode() == KeyEvent.VK_SPACE  && m_pressed == false)
            {
                // Auto-repeat sends keyPressed again while the key is held; the m_pressed check
                // turns that into a single tap per press.
                SetPressed(true);
                OnClick();
            }
        }

        public void keyReleased(KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_SPACE)
            {
                SetPressed(false);
            }
        }
        
        public void keyTyped(KeyEvent e)
        {
        }
        
        public void OnClick()
        {
            // Every click or space press reaches Tap, which works out the tempo from the time
            // since the previous tap.
            Tap();
        }
    }

    //////////////////////////////////////////////////
    //  IMAGES
    //////////////////////////////////////////////////
    private class Images extends L6Editor.ImageLoader
    {
        public Images(Class pgk_forsrc, String img_src)
        {
            // Loads images relative to the given class under the img_src folder.
            super(pgk_forsrc, img_src);
        }

        protected void OnInitImages()
        {
        }
    }

    //////////////////////////////////////////////////
    //  FX SETUP SAVE DIALOG CLASS
    //////////////////////////////////////////////////
    private class FXSetupSaveDialog extends L6Dialog.CustomConfirmDialogBase
    {
        /**
         * A 32-column text field for the setup name.
         */
        private L6TextField m_name_field = new L6TextField(32);

        private JComboBox m_addr_combo = null;

        private String m_name = null;

        private int m_index = -1;

        public FXSetupSaveDialog(Frame frame)
        {
            super(frame, "Save FX Setup");

            L6PatchManager patch_manager = L6SharcToneEditor.this.GetPatchManager();

            // One entry per location of bank 2, shown as "location - name", or only the name when
            // there is no location string.
            int num_patches = L6SharcToneEditor.this.GetDevice().GetTopology().GetBankTopology(2).GetSize();
            Vector<String> addrs = new Vector<String>(num_patches);
            for (int i = 0; i < num_patches; ++i)
            {
                String bank_text = patch_manager.GetLocationString(2, i);
                
                L6Patch l6p = patch_manager.GetPatch(2, i);
                String patch_text = (l6p == null) ? null : l6p.GetName();

                addrs.add(((bank_text == null) ? "" : (bank_text + " - ")) + patch_text);
            }

            m_addr_combo = new JComboBox<String>(addrs);
            // The first location is selected at the start, so OK always has an index.
            m_addr_combo.setSelectedIndex(0);
            m_addr_combo.addActionListener(this);

            // Give the combo a reasonable size.
            {
                Dimension d = m_addr_combo.getPreferredSize();
                // The combo is widened to at least 200 pixels, keeping its preferred height.
                if (d.width < 200) d.width = 200;
                m_addr_combo.setPreferredSize(d);
            }

            L6Panel panel = L6Panel.CreateVerticalFlowPanel(1, 5, 5, false);
            panel.Add(m_name_field);
            panel.Add(m_addr_combo);

            Msg("Please enter a name for the FX setup and select a location to save to:");
            Obj(panel);
            Btn("Cancel", -1);
            // Closing the window counts like Cancel, result -1.
            CloseRes(-1);
            Btn("OK", 1, true);
        }

        protected boolean OnButton(L6Dialog.CustomConfirmDialogBase.CustomConfirmDialogButton button, int result)
        {
            if (result == 1)
            {
                String name = m_name_field.getText();
                int index = m_addr_combo.getSelectedIndex();

                // A typed name is accepted together with the chosen location. Without one, the
                // location's existing name is used, and an error shows only if that is empty too.
                if (name != null && !name.equals(""))
                {
                    if (index == -1)
                    {
                        L6MsgDialog.ShowMsg(this, "Error", "Please select a location to save the FX setup to");
                        // Returning false keeps the dialog open so the user can correct the input.
                        return false;
                    }

                    m_name = name;
                    m_index = index;

                    return true;
                }

                // No name entered - keep the existing name at the selected location.
                L6Patch l6p = L6SharcToneEditor.this.GetPatchManager().GetPatch(2, index);
                if (l6p != null) name = l6p.GetName();

                if (name != null && !name.equals(""))
                {
                    m_name = name;
                    m_index = index;

                    return true;
                }

                L6MsgDialog.ShowMsg(this, "Error", "Please specify a name for the FX setup");
                return false;
            }
            else
            {
                // Cancel and close always let the dialog close.
                return true;
            }
        }

        public void OnAction(ActionEvent e)
        {
            super.OnAction(e);

            if (e.getSource() == m_addr_combo)
            {
            }
        }

        public boolean Show()
        {
            // true only when OK closed the dialog, that is when m_name and m_index are set.
            return this.ShowConfirm() == 1;
        }

        public int GetIndex()
        {
            return m_index;
        }

        public String GetName()
        {
            return m_name;
        }
    }

    //////////////////////////////////////////////////
    //  GET/SEND DIALOG CLASS
    //////////////////////////////////////////////////
    private class GetSendDialog extends L6Dialog.CustomConfirmDialogBase
    {
        private JComboBox m_addr_combo = null;

        private String m_name = null;

        private int m_index = -1;

        private boolean m_send = false;

        public GetSendDialog(Frame frame, boolean send)
        {
            super(frame, send ? "Send" : "Get");

            m_send = send;

            L6PatchManager patch_manager = L6SharcToneEditor.this.GetPatchManager();

            // Lists every location of bank 0, built like the FX setup list.
            int num_patches = L6SharcToneEditor.this.GetDevice().GetTopology().GetBankTopology(0).GetSize();
            Vector<String> addrs = new Vector<String>(num_patches);
            for (int i = 0; i < num_patches; ++i)
            {
                String bank_text = patch_manager.GetLocationString(0, i);
                
                L6Patch l6p = patch_manager.GetPatch(0, i);
                String patch_text = (l6p == null) ? null : l6p.GetName();

                addrs.add(((bank_text == null) ? "" : (bank_text + " - ")) + patch_text);
            }

            m_addr_combo = new JComboBox<String>(addrs);
            m_addr_combo.setSelectedIndex(0);
            m_addr_combo.addActionListener(this);

            // Give the combo a reasonable size.
            {
                Dimension d = m_addr_combo.getPreferredSize();
                if (d.width < 200) d.width = 200;
                m_addr_combo.setPreferredSize(d);
            }

            L6Panel panel = L6Panel.CreateVerticalFlowPanel(1, 5, 5, false);
            panel.Add(m_addr_combo);

            if (m_send)
            {
                Msg("<html><center>Select the location to send the current patch data to.<br>Warning: This will overwrite the data stored there!");
            }
            else
            {
                Msg("<html><center>Select the location to get patch data from.<br>Warning: This will overwrite the current patch!");
            }

            Obj(panel);
            Btn("Cancel", -1);
            CloseRes(-1);
            Btn("OK", 1, true);
        }

        protected boolean OnButton(L6Dialog.CustomConfirmDialogBase.CustomConfirmDialogButton button, int result)
        {
            if (result == 1)
            {
                // m_index stays -1 unless OK is pressed; Show then returns false, so callers never
                // read it.
                m_index = m_addr_combo.getSelectedIndex();
                return true;
            }
            else
            {
                return true;
            }
        }

        public boolean Show()
        {
            return this.ShowConfirm() == 1;
        }

        public int GetIndex()
        {
            return m_index;
        }
    }

    //////////////////////////////////////////////////
    //  ASSETLIST + COMBO RENDERERS
    //////////////////////////////////////////////////
    private class ComboListRenderer extends JLabel implements L6ComboBox.ComboBoxListRenderer
    {
        private Color m_lightergrey = new Color(230, 230, 230);
        /**
         * When set, entries whose value is a model ID not installed are drawn in light grey on a
         * lighter grey.
         */
        private boolean m_check_assetIDs = false;
        
        /**
        * Formats a string for the list, greying out models that aren't installed if requested.
        */
        public ComboListRenderer(boolean check_assetIDs)
        {
            m_check_assetIDs = check_assetIDs;
        }

        public Component GetComboBoxListRendererComponent(JList jlist, L6AssociationFormat.ObjectValuePair association, int index, boolean is_selected)
        {
            this.setOpaque(true);
            
            boolean valid_asset = true;
            
            if(m_check_assetIDs)
            {
            	int aid = -1;
                // An entry without a value counts as -1, which IsModelInstalled always accepts.
                if(association != null && association.value != null) aid = association.value.GetAsInt();
                
            	valid_asset = IsModelInstalled(aid);
        	}

            // Selected rows always use the list's selection colours, so a greyed model still
            // highlights like the rest.
            if (is_selected)
            {
                setForeground(jlist.getSelectionForeground());
                setBackground(jlist.getSelectionBackground());
            }
            else
            {
                setForeground((valid_asset) ? jlist.getForeground() : Color.lightGray);
                setBackground((valid_asset) ? jlist.getBackground() : m_lightergrey);
            }

            if (association == null ||  association.object == null)
            {
                setText(null);
            }
            else
            {
                setText(association.object.toString());
            }

            return this;
        }

        /**
         * The closed combo shows its text in black on a transparent background, without greying.
         */
        public Component GetComboBoxSelectionRendererComponent(L6AssociationFormat.ObjectValuePair association)
        {
            this.setOpaque(false);

            setForeground(Color.black);

            if (association == null || association.object == null)
            {
                setText(null);
            }
            else
            {
                setText(association.object.toString());
            }

            setIcon(null);

            return this;
        }
    }

    private class NoteListRenderer extends JLabel implements L6ComboBox.ComboBoxListRenderer
    {
        private L6Image[] m_images = null;
        private L6Image m_cur_img = null;

        /**
        * Formats a note icon for the list.
        */
        public NoteListRenderer(L6Image[] tap_images)
        {
            // The images are indexed by the note value of each entry.
            m_images = tap_images;

            setBackground(new Color(255, 200, 0));
        }

        public Component GetComboBoxListRendererComponent(JList jlist, L6AssociationFormat.ObjectValuePair association, int index, boolean is_selected)
        {
            return Render(association, is_selected, true);
        }

        public Component GetComboBoxSelectionRendererComponent(L6AssociationFormat.ObjectValuePair association)
        {
            return Render(association, false, false);
        }
        
        private Component Render(L6AssociationFormat.ObjectValuePair association, boolean is_selected, boolean allow_opaque)
        {
            // Opaque only for the selected row of the open list; the closed combo always stays
            // transparent.
            setOpaque(allow_opaque && is_selected);
            if (association == null || association.value == null || m_images == null)
            {
                SetIcon(null);
            }
            else
            {
                int index = association.value.GetAsInt();

                // A value with no image, such as a negative one, shows no icon.
                if (index < 0 || index >= m_images.length)
                {
                    SetIcon(null);
                }
                else
                {
                    SetIcon(m_images[index]);
                }
            }

            return this;
        }

        private void SetIcon(L6Image icon)
        {
            setIcon(icon);
            m_cur_img = icon;
        }

        public void paint(Graphics g)
        {
            // When opaque, only a one-pixel outline in the orange background colour is drawn, not
            // a filled background.
            if (isOpaque())
            {
                g.setColor(getBackground());
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            if (m_cur_img != null)
            {
                // The icon is centred horizontally and aligned to the bottom edge.
                m_cur_img.paintIcon(this, g, (getWidth() - m_cur_img.Width()) / 2, getHeight() - m_cur_img.Height());
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTION METHODS
    //      ONLY USED BY SETUP FUNCTIONS
    ////////////////////////////////////////////////////////////////
    protected class GUIObjs
    {
        /**
         * Row positions that knobs are centred on; the rows are 101, 97 and 97 pixels apart.
         */
        public int row1_y = 214;
        public int row2_y = 315;
        public int row3_y = 412;
        public int row4_y = 509;

        /**
         * Filled once in OnInit and shared by every setup method.
         */
        public ComboListRenderer assetlist_renderer;
        public ComboListRenderer combolist_renderer;
        public NoteListRenderer note_list_renderer;
        public L6Panel panel;
        public L6ProgressSignal progress;
    }

    //////////////////////////////////////////////////
    //  KNOB CREATION
    //////////////////////////////////////////////////
    
    /**
     * Knob with a wider value label.
     */
    protected L6Knob CreateBigKnobWide(int param_id, L6Panel panel, int cx, int cy)
    {
      // Only the value label changes: 60 pixels instead of 40, for knobs whose values need more
      // room.
      return CreateBigKnob(param_id, panel, cx, cy, 60, (String) (null));
    }

    protected L6Knob CreateBigKnob(int param_id, L6Panel panel, int cx, int cy, String labels)
    {
        return CreateBigKnob(param_id, panel, cx, cy, 40, labels);
    }

    protected L6Knob CreateBigKnob(int param_id, L6Panel panel, int cx, int cy)
    {
        return CreateBigKnob(param_id, panel, cx, cy, 40, (String) (null));
    }

    /**
     * Creates a knob centered at (cx, cy) with a name label below and a value label above.
     * If label_text is null, the name label follows the parameter name.
     */
    protected L6Knob CreateBigKnob(int param_id, L6Panel panel, int cx, int cy, int param_label_width, String label_text)
    {
        // The knob is created and then centred on (cx, cy), so callers pass centre points.
        L6Knob kn = CreateKnob(param_id, panel, cx, cy, m_knob_images);
        kn.SetCenterLocation(cx, cy);

        L6SimpleLabel l = new L6SimpleLabel(true);
        l.SetTextAlign(0);
        l.setFont(m_name_label_font);

        // With no text the knob drives the name label itself; with text, even "", the label shows
        // that fixed text.
        if (label_text == null)
        {
            kn.SetNameLabel(l, true);
        }
        else
        {
            l.SetText(label_text);
        }
        
        int name_wid = 50;
        int cxx = param_label_width;
        
        // The 50-pixel name label starts 5 pixels above the knob's bottom. For a 32-pixel knob
        // centred at y 214 (top 198) it starts at 225, and the value label above starts at 183.
        panel.Add(l, (cx - (name_wid / 2)), kn.getY() + kn.getHeight() - 5, name_wid, 20);
        L6ParamLabel pl = CreateParamLabel(param_id, panel, cx - (cxx / 2), kn.getY() - 15, cxx, 16);
        pl.SetTextAlign(0);

        // Install a mouseover descr.
        AddMouseoverDescription(kn);
        AddMouseoverDescription(pl);

        return kn;
    }

    ////////////////////////////////////////////////////////////////
    //  UTILITY
    ////////////////////////////////////////////////////////////////
    protected int EvenSpace(int index, int num, int min_esx, int max_esx)
    {
        // Truncates index * (max - min) / (num - 1) + min. num must be at least 2. For example,
        // index 1 of 4 between 120 and 255 gives 45 + 120 = 165.
        float dx = max_esx - min_esx;
        dx /= (num - 1);

        return((int) (index * dx + min_esx));
    }
    
    /**
     * Updates the order of the model lists so that models that aren't installed sort after the installed ones.
     */
    private void UpdateAllModelListOrder()
    {
        // Covers the five model lists whose models IsModelInstalled can check.
        UpdateModelListOrder(268500992);
        UpdateModelListOrder(268566528);
        UpdateModelListOrder(268632064);
        UpdateModelListOrder(268697600);
        UpdateModelListOrder(268763136);
    }

    private void UpdateModelListOrder(int param_id)
    {
        L6ParamDefinition def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
        // Returns when the parameter has no definition for the current patch.
        if (def == null) return;

        L6AssociationFormat af = (L6AssociationFormat) (def.GetFormat());

        Vector<L6AssociationFormat.ObjectValuePair> pairs = (Vector<L6AssociationFormat.ObjectValuePair>) af.GetAllPairsOrdered();

        for (L6AssociationFormat.ObjectValuePair pair : pairs)
        {
            boolean installed = IsModelInstalled(pair.value.GetAsInt());
            
            if (installed)
            {
                // Installed models keep only the low 16 bits of their order. Missing ones get bit
                // 0x10000 set, so order 5 becomes 65541 and sorts after every installed model.
                pair.order &= 0xFFFF;
            }
            else
            {
                pair.order |= 0x10000;
            }
        }
    }

    /**
     * Sets up the tables that give, for each stomp/mod/delay/reverb model index, which
     * parameters are offered in the tweak param list.
     */
    private void SetupFXParamLayouts()
    {
        // Bass products list four columns per block, others up to five stomp columns and fewer for
        // mod, delay and reverb. Row i is read for the model at index i of the matching model
        // list.
        if (m_bass)
        {
            final int stomp1 = 196609;
            final int stomp2 = 196610;
            final int stomp3 = 196611;
            final int stomp4 = 196612;

            // Each bass stomp row lists the stomp parameters in the order they appear in tweak
            // slots 0 to 3.
            STOMP_LAYOUT_TABLE = new int[][]
            {
                new int[] {stomp3, stomp4, stomp1, stomp2, -1},
                new int[] {stomp1, stomp2, stomp3, -1, -1},
                new int[] {stomp1, stomp2, stomp3, -1, -1},
                new int[] {stomp1, stomp2, stomp3, -1, -1},
                new int[] {stomp1, stomp2, stomp3, -1, -1},
                new int[] {stomp1, stomp2, stomp3, -1, -1},
                new int[] {stomp1, stomp2, stomp4, -1, -1},
                new int[] {stomp1, stomp2, -1, -1, -1},
                new int[] {stomp1, stomp2, -1, -1, -1},
                new int[] {stomp1, stomp2, -1, -1, -1},
                new int[] {stomp1, stomp2, -1, -1, -1},
                new int[] {stomp2, stomp3, -1, -1, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp4, -1, -1, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp4, -1, -1, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp2, stomp3, stomp4, -1},
                new int[] {stomp1, stomp2, stomp4, -1, -1},
            };
            
            final int mod1 = 262147;
            final int mod2 = 262148;
            final int mod3 = 262149;
            final int mod4 = 262150;
            
            // Bass mod rows fill tweak slots 5 to 8.
            MOD_LAYOUT_TABLE = new int[][]
            {
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod2, mod3, mod4, -1, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
                new int[] {mod1, mod2, mod3, mod4, -1},
            };

            final int delay1 = 327681; 
            final int delay2 = 327683;
            final int delay3 = 327684;
            final int delay4 = 327685;

            // Bass delay rows fill tweak slots 11 to 14. A row holding 327681 makes
            // UpdateTweakParamList name that slot "Dly/Verb Time".
            DELAY_LAYOUT_TABLE = new int[][]
            {
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay1, delay2, delay3, delay4, -1},
                new int[] {delay2, delay4, -1, -1, -1},
                new int[] {delay2, delay4, -1, -1, -1},
                new int[] {delay2, delay4, -1, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
                new int[] {delay2, delay4, delay3, -1, -1},
            };

            // Bass has no separate reverb block.
            REVERB_LAYOUT_TABLE = (int[][]) (null);
        }
        else
        {
            // Columns 0 to 2 fill tweak slots 1 to 3, and columns 3 and 4 fill slots 19 and 20.
            STOMP_LAYOUT_TABLE = new int[][] 
            {
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196611, 196610, 196612, 196613},
                new int[] {196609, 196611, 196610, 196612, -1},
                new int[] {196610, 196609, -1, -1, -1},
                new int[] {196609, 196610, 196611, 196612, 196613},
                new int[] {196609, 196610, 196611, 196612, 196613},
                new int[] {196609, 196610, -1, -1, -1},
                new int[] {196609, 196610, 196611, -1, -1},
                new int[] {196609, 196612, -1, -1, -1},
                new int[] {196609, 196610, 196612, -1, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196612, -1, -1, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196611, 196612, 196609, 196610, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196610, 196612, 196611, -1},
                new int[] {196609, 196612, -1, -1, -1},
            };

            MOD_LAYOUT_TABLE = new int[][] 
            {
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262148, -1, -1, -1, -1},
                new int[] {262148, -1, -1, -1, -1},
                new int[] {262147, -1, -1, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, 262149, 262148, -1, -1},
                new int[] {262147, 262149, 262148, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, 262149, 262148, -1, -1},
                new int[] {262147, 262149, 262148, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262147, 262148, -1, -1, -1},
                new int[] {262147, 262148, 262149, -1, -1},
                new int[] {262148, 262147, -1, -1, -1},
                new int[] {262147, 262148, -1, -1, -1},
                new int[] {262148, 262147, 262149, -1, -1},
                new int[] {262147, 262148, -1, -1, -1},
            };

            // With a single row, every delay model uses the same three delay parameters.
            DELAY_LAYOUT_TABLE = new int[][] 
            {
                new int[] {327683, 327684, 327685, -1, -1}
            };

            {
                // Reverb rows use either a three-parameter layout or a four-parameter one that
                // starts with 524290.
                final int reverb_a[] = {524289, 524291, 524292, -1, -1};
                final int reverb_b[] = {524290, 524289, 524291, 524292, -1};

                REVERB_LAYOUT_TABLE = new int[][] 
                {
                    reverb_a,
                    reverb_a,
                    reverb_a,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b,
                    reverb_b
                };
            }
        }
    }
    
    /**
     * Rebuilds the 21 tweak slots from the selected stomp, mod, delay and reverb models, the
     * product type and, on bass, the Variax family.
     */
    private void UpdateTweakParamMap()
    {
        int pid_stomp_type = GetIntParam(268632064);
        int pid_mod_type = GetIntParam(268697600);
        int pid_delay_type = GetIntParam(268763136);
        int pid_reverb_type = GetIntParam(268959744);

        // GetModelIndex turns each selected model into its row in the matching layout table.
        int stomp_model_index = L6SharcToneParamMap.GetModelIndex(pid_stomp_type, ((L6SharcToneParamMap) (GetParamMap())).GetStompModelList());
        int mod_model_index = L6SharcToneParamMap.GetModelIndex(pid_mod_type, ((L6SharcToneParamMap) (GetParamMap())).GetModModelList());
        int delay_model_index = L6SharcToneParamMap.GetModelIndex(pid_delay_type, ((L6SharcToneParamMap) (GetParamMap())).GetDelayModelList());
        int reverb_model_index = L6SharcToneParamMap.GetModelIndex(pid_reverb_type, ((L6SharcToneParamMap) (GetParamMap())).GetReverbModelList());

        // Fall back to the first layout for indexes outside the tables.
        if (stomp_model_index < 0) stomp_model_index = 0;
        else if (stomp_model_index >= STOMP_LAYOUT_TABLE.length) stomp_model_index = 0;
        // Indexes below 0 or past the end of a table fall back to row 0.
        if (mod_model_index < 0) mod_model_index = 0;
        else if (mod_model_index >= MOD_LAYOUT_TABLE.length) mod_model_index = 0;
        if (delay_model_index < 0) delay_model_index = 0;
        else if (delay_model_index >= DELAY_LAYOUT_TABLE.length) delay_model_index = 0;
        if (reverb_model_index < 0) reverb_model_index = 0;
        else if (reverb_model_index >= REVERB_LAYOUT_TABLE.length) reverb_model_index = 0;

        if (m_bass)
        {
            // Bass slots: 0 to 3 stomp, 4 the mod time, 5 to 8 mod, 9 and 10 mod extras, 11 to 14
            // delay, 15 to 17 fixed parameters, 18 to 20 Variax.
            m_tweak_param_map[0] = STOMP_LAYOUT_TABLE[stomp_model_index][0];
            m_tweak_param_map[1] = STOMP_LAYOUT_TABLE[stomp_model_index][1];
            m_tweak_param_map[2] = STOMP_LAYOUT_TABLE[stomp_model_index][2];
            m_tweak_param_map[3] = STOMP_LAYOUT_TABLE[stomp_model_index][3];
            m_tweak_param_map[4] = 262145;

            m_tweak_param_map[5] = MOD_LAYOUT_TABLE[mod_model_index][0];
            m_tweak_param_map[6] = MOD_LAYOUT_TABLE[mod_model_index][1];
            m_tweak_param_map[7] = MOD_LAYOUT_TABLE[mod_model_index][2];
            m_tweak_param_map[8] = MOD_LAYOUT_TABLE[mod_model_index][3];
            m_tweak_param_map[9] = 262154;
            m_tweak_param_map[10] = 262151;

            m_tweak_param_map[11] = DELAY_LAYOUT_TABLE[delay_model_index][0];
            m_tweak_param_map[12] = DELAY_LAYOUT_TABLE[delay_model_index][1];
            m_tweak_param_map[13] = DELAY_LAYOUT_TABLE[delay_model_index][2];
            m_tweak_param_map[14] = DELAY_LAYOUT_TABLE[delay_model_index][3];

            m_tweak_param_map[15] = 327690;
            m_tweak_param_map[16] = 327687;
            m_tweak_param_map[17] = 720896;
            
            // Variax parameters depend on the selected family.
            switch (m_current_variax_family)
            {
            	// Only families 0 to 2 get Variax slots, and each fills from slot 20 downwards.
            	// Any other family leaves all three at -1.
            	case 0: 
            	{
                    m_tweak_param_map[18] = -1;
                	m_tweak_param_map[19] = -1; 
                	m_tweak_param_map[20] = 786442; 
                } break;
            			
                case 1: 
                {
                    m_tweak_param_map[18] = -1;
                	m_tweak_param_map[19] = 786445;
                	m_tweak_param_map[20] = 786444; 
                } break;

                case 2:
                {
                    m_tweak_param_map[18] = 786449;
                    m_tweak_param_map[19] = 786448;
                    m_tweak_param_map[20] = 786447;
                } break;
                
                default: 
                {
                    m_tweak_param_map[18] = -1;
                    m_tweak_param_map[19] = -1; 
                    m_tweak_param_map[20] = -1; 
                } break;
            }
        }
        else
        {
            // Non-bass slots: 0 a comp parameter, 1 to 3 and 19 to 20 stomp, 4 the mod time, 5 to
            // 7 mod, 8 and 9 fixed, 10 to 12 delay, 13 fixed, 14 to 17 reverb, 18 fixed.
            m_tweak_param_map[0] = 393217;
            m_tweak_param_map[1] = STOMP_LAYOUT_TABLE[stomp_model_index][0];
            m_tweak_param_map[2] = STOMP_LAYOUT_TABLE[stomp_model_index][1];
            m_tweak_param_map[3] = STOMP_LAYOUT_TABLE[stomp_model_index][2];
            m_tweak_param_map[19] = STOMP_LAYOUT_TABLE[stomp_model_index][3];
            m_tweak_param_map[20] = STOMP_LAYOUT_TABLE[stomp_model_index][4];
            m_tweak_param_map[4] = 262145;
            m_tweak_param_map[5] = MOD_LAYOUT_TABLE[mod_model_index][0];
            m_tweak_param_map[6] = MOD_LAYOUT_TABLE[mod_model_index][1];
            m_tweak_param_map[7] = MOD_LAYOUT_TABLE[mod_model_index][2];
            m_tweak_param_map[8] = 262151;
            m_tweak_param_map[9] = 327681;
            m_tweak_param_map[10] = DELAY_LAYOUT_TABLE[delay_model_index][0];
            m_tweak_param_map[11] = DELAY_LAYOUT_TABLE[delay_model_index][1];
            m_tweak_param_map[12] = DELAY_LAYOUT_TABLE[delay_model_index][2];
            m_tweak_param_map[13] = 327687;
            m_tweak_param_map[14] = REVERB_LAYOUT_TABLE[reverb_model_index][0];
            m_tweak_param_map[15] = REVERB_LAYOUT_TABLE[reverb_model_index][1];
            m_tweak_param_map[16] = REVERB_LAYOUT_TABLE[reverb_model_index][2];
            m_tweak_param_map[17] = REVERB_LAYOUT_TABLE[reverb_model_index][3];
            m_tweak_param_map[18] = 720896;
        }
    }
    
	private void UpdateTweakParamList()
    {
        // The map is rebuilt even when there is no combo, because OnParamChange uses it for tweak
        // values.
        UpdateTweakParamMap();

        if (m_tweak_param_combo == null) return;
        
        int list_size = m_tweak_pair_list.length;
        for (int i = 0; i < list_size; ++i)
        {
            // A slot holding -1, or a parameter without a definition, gets a null name.
            int pid = m_tweak_param_map[i];
            
            L6ParamDefinition def = GetParamMap().GetParamDefinition(GetCurrentPatch(), pid);

            String name = null;
            
            if(def != null) name = def.GetName();

            if (name != null)
            {
                // Prefix the parameter name with its block.
                if (m_bass)
                {
                    // Bass names get a block prefix by slot. Slots 9, 10, 15 and 16 get fixed
                    // names, and slots 4 and 17 keep the plain parameter name.
                    switch (i)
                    {
                        case 0: name = "Stomp " + name; break;
                        case 1: name = "Stomp " + name; break;
                        case 2: name = "Stomp " + name; break;
                        case 3: name = "Stomp " + name; break;
                        case 5: name = "Mod " + name; break;
                        case 6: name = "Mod " + name; break;
                        case 7: name = "Mod " + name; break;
                        case 8: name = "Mod " + name; break;
                        case 9: name = "Mod X-Over"; break;
                        case 10: name = "Mod Mix"; break;
                        // The delay time parameter is named "Dly/Verb Time" rather than getting
                        // the prefix.
                        case 11: name = (pid == 327681) ? "Dly/Verb Time" : "Dly/Verb " + name; break;
                        case 12: name = (pid == 327681) ? "Dly/Verb Time" : "Dly/Verb " + name; break;
                        case 13: name = (pid == 327681) ? "Dly/Verb Time" : "Dly/Verb " + name; break;
                        case 14: name = (pid == 327681) ? "Dly/Verb Time" : "Dly/Verb " + name; break;
                        case 15: name = "Dly/Verb X-Over"; break;
                        case 16: name = "Dly/Verb Mix"; break;
                        case 18: name = "Variax " + name; break;
                        case 19: name = "Variax " + name; break;
                        case 20: name = "Variax " + name; break;
                        default: break;
                    }
                }
                else
                {
                    switch (i)
                    {
                        case 1: name = "Stomp " + name; break;
                        case 2: name = "Stomp " + name; break;
                        case 3: name = "Stomp " + name; break;
                        case 19: name = "Stomp " + name; break;
                        case 20: name = "Stomp " + name; break;
                        case 5: name = "Mod " + name; break;
                        case 6: name = "Mod " + name; break;
                        case 7: name = "Mod " + name; break;
                        case 10: name = "Delay " + name; break;
                        case 11: name = "Delay " + name; break;
                        case 12: name = "Delay " + name; break;
                        // 524292 keeps its plain name in any reverb slot; the other reverb
                        // parameters get "Reverb ".
                        case 14: name = (pid == 524292) ? name : "Reverb " + name; break;
                        case 15: name = (pid == 524292) ? name : "Reverb " + name; break;
                        case 16: name = (pid == 524292) ? name : "Reverb " + name; break;
                        case 17: name = (pid == 524292) ? name : "Reverb " + name; break;
                        default: break;
                    }
                }
            }

            m_tweak_pair_list[i].value.SetInt(i);

            // Pairs are reused between calls: only the name, value and order change, then the
            // whole array is handed to the combo again.
            m_tweak_pair_list[i].object = name;

            // On the XT, the extra stomp entries (19, 20) are listed right after the first stomp parameters.
            int order = i;
            // On XT products slots 19 and 20 are ordered right after slot 3. The order becomes 0
            // to 3, then 19 and 20 as 4 and 5, then slots 4 to 18 shifted up by 2 to 6 to 20.
            if (m_xt)
            {
                if (order > 3 && order < 19)
                {
                    order = order + 2;
                }
                else if (order == 19)
                {
                    order = 4;
                }
                else if (order == 20)
                {
                    order = 5;
                }
            }
            m_tweak_pair_list[i].order = order;
        }

        // Replaces the combo's entries with the rebuilt array.
        m_tweak_param_combo.SetListDataOverride(m_tweak_pair_list);
    }

    /**
     * Add an overlay rectangle for the specified switch parameter. Rectangle is shown
     * only if the specified parameter is false.
     */
    protected OverlayRect AddOverlayRect(int param_id, int x, int y, int w, int h)
    {
		// The rectangle is shaded while its parameter is off. Insertion order decides which
		// rectangle wins a double-click when rectangles overlap.
		OverlayRect r = new OverlayRect(param_id, x, y, w, h);
	
        m_overlayrect_list.add(r);
        
        return r;
	}
}
