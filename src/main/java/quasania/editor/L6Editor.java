/*
 * Base Swing frame for a device patch editor. The current patch lives in the device's patch
 * manager. Edits flow into it from two sources: user controls, through OnControlChange and the
 * Set*Param methods, and device MIDI messages, through the OnMIDI* listeners. Patch values flow
 * back out to the controls through the param router. The private SetCurrentPatch is the single
 * switch path: it holds the patch-change lock, suspends MIDI dispatch, consults the subclass and
 * AskSave, loads the patch, picks the edit mode, may send the edit buffer, and refreshes the
 * controls. Init must complete before routing works, because it creates the param router and sets
 * the initialized flag. All the On* hooks and the EditorHandler receive notifications along these
 * paths.
 */
package quasania.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6Lock;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6ActionListenerThread;
import cmn.l6java.gui.L6ComponentGroup;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.IL6RouterListener;
import cmn.l6java.gui.editorcontrols.L6ParamRouter;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchClipboard;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Subclasses build their controls in OnInit and supply the abstract hooks. The constructor
 * registers the editor as a preference listener, and SetDevice registers it as a patch-manager and
 * patch-sync listener of the current device.
 */
public abstract class L6Editor extends L6Frame implements ActionListener, IL6RouterListener, IL6ErrorHandler, L6PatchManager.PatchManagerListener, L6PatchManager.PatchSyncListener, L6PreferenceManager.PreferenceListener
{
   /**
    * Callbacks to the host that owns the editor. OnEditorClosed decides whether the frame hides,
    * and OnEditorSaveChangesToCurrentPatch's return value becomes AskSave's answer.
    */
   public interface EditorHandler
   {
      /**
       * Returning false from this makes AskSave report a cancel, which aborts a pending patch
       * switch.
       */
      public boolean OnEditorSaveChangesToCurrentPatch(L6Editor editor, L6Patch patch, File file);
      public void OnEditorPatchSwitched(L6Editor editor, int bank_index, int patch_index);
      /**
       * Returning true hides the frame, while false leaves it visible; neither disposes it.
       */
      public boolean OnEditorClosed(L6Editor editor);
      /**
       * Called from SetDirtyStatus and ClearDirtyStatus on every call, but from UpdateDirtyStatus
       * only when the flag actually flips.
       */
      public void OnEditorDirtyStatusChanged(L6Editor editor, L6Patch patch, boolean is_dirty);
      public void OnEditorChangedBundleStructure(L6Editor editor);
      public void OnEditorChangedMetaData(L6Editor editor, L6Patch patch);
      public void OnEditorSync(L6Editor editor);
      public void OnEditorSubmitCurrentTone(L6Editor editor, L6Patch patch);
      public boolean OnEditorTranslatePatch(L6Patch p);
      public File GetEditorDataDir(L6Editor editor);
      public File OnEditorChooseFile(boolean choose, boolean current_file_only);
      public File GetCurrentDir();
   }

   /**
    * Image loader that loads the shared editor images before the subclass-specific ones.
    */
   protected abstract class ImageLoader extends L6ImageLoader.InnerClassImageLoader
   {
      public ImageLoader(Class cl, String rsrc_path)
      {
         super(cl, rsrc_path);
      }

      @Override
      protected void OnInit()
      {
         // The message goes to the progress signal that Init attaches with SetProgressSignal, so
         // it shows during editor start-up.
         GetProgressSignal().SetMessage("Loading Graphics");
         // Base images are loaded first, so OnInitImages can rely on them already being present.
         LoadEditorBaseImages(this);
         OnInitImages();
      }

      protected abstract void OnInitImages();
   }



   /**
    * Runnable that UpdateAllControls hands to invokeAndWait. Its counters let a single owning
    * thread absorb refresh requests that arrive from other threads while it is working.
    */
   public class UpdateAllControlsRunnable implements Runnable
   {
      /**
       * Monitor guarding the owner thread and the pending count, which Begin, DoWhile and
       * EndInvocation all read and write.
       */
      private Object m_invocation_lock = new Object();
      private Thread m_current_invocation_thread = null;
      private int m_invocation_count = 0;


      public void run()
      {
         _UpdateAllControls();
      }

      /**
       * The first caller becomes the owner and gets true. Any call made while an owner exists only
       * increments the pending count and returns false. For example, with thread A owning, two
       * calls from B leave the count at 2.
       */
      public boolean BeginInvocation()
      {
         synchronized(m_invocation_lock)
         {
            if (m_current_invocation_thread == null)
            {
               m_current_invocation_thread = Thread.currentThread();
               return true;
            }
            else
            {
               m_invocation_count++;
               return false;
            }
         }
      }


      /**
       * Consumes one pending request per call. With a count of 2 it returns true, true, then
       * false, so an owner looping on it reruns the work once per absorbed request.
       */
      public boolean DoWhileInvocationCondition()
      {
         synchronized(m_invocation_lock)
         {
            if (m_invocation_count > 0)
            {
               m_invocation_count--;
               return true;
            }
            else
            {
               return false;
            }
         }
      }

      /**
       * Ownership is released only by the thread that took it; a call from any other thread leaves
       * the owner set.
       */
      public void EndInvocation()
      {
         synchronized(m_invocation_lock)
         {
            if (m_current_invocation_thread == Thread.currentThread())
               m_current_invocation_thread = null;
         }
      }

   }




   // = Constants =============================================================

   // Edit mode
   public static final int EDITING_ORPHAN_PATCH   = 0;
   /**
    * Edit modes are chosen by UpdateEditMode and the private SetCurrentPatch, and UpdateFrameTitle
    * formats the title differently for each.
    */
   public static final int EDITING_DEVICE_PATCH   = 1;
   public static final int EDITING_PATCH_FILE     = 2;
   public static final int EDITING_PATCH_IN_BUNDLE = 3;

   // = Member Variables ======================================================

   // Debug options
   public static boolean OPT_PRINT_PARAM_CHANGES = false;

   /**
    * When set, Init prints how much the progress signal advanced during that call, which is the
    * figure GetInitMaxProgress is meant to report.
    */
   public static boolean OPT_SHOW_EDITOR_INIT_PROGRESS = false;

   // Execution thread
   private L6ActionListenerThread m_awtevent_thread = null;

   // Param management
   private L6ParamRouter m_param_router = null;

   // General
   private boolean m_initialized = false;

   // Handler
   private EditorHandler m_handler = null;

   // Devices
   private L6Device m_device = null;

   // File info
   private File m_current_file = null;

   // Frame title
   private String m_frame_title = null;

   // Error handler
   private IL6ErrorHandler m_error_handler = null;

   // Prefs
   private L6PreferenceManager m_prefs = null;

   // Current patch location
   private int m_current_bank_index = -1;
   /**
    * Set together with the bank index. The pair is -1 unless the current patch is a device patch,
    * and GetSyncStatus and OnPatchSyncStatusChange compare against it.
    */
   private int m_current_patch_index = -1;


   // Disable manager for disabling controls while the editor is busy
   private L6ComponentGroup m_busy_disable_group = new L6ComponentGroup();

   // Swap patch
   private L6Patch m_swap_patch = null;

   // Misc flags
   private boolean m_last_dirty_status = false;

   // MIDI
   private boolean m_ignore_midi = false;

   // AWT invocation
   private UpdateAllControlsRunnable m_UpdateAllControlsRunnable_instance = new UpdateAllControlsRunnable();

   // Edit mode
   private int m_edit_mode = EDITING_ORPHAN_PATCH;

   // Patch loading
   private boolean m_loading_patch = false;

   // Discard current patch modifications after loading a new patch option
   private boolean m_discard_modifications_after_patch_change = false;
   /**
    * Snapshot taken after each successful switch while the discard option is on.
    * _OnSetCurrentPatch writes it back when the user chooses to discard changes to a device patch.
    */
   private L6Patch m_current_patch_clean_copy = new L6Patch();

   // Default menu
   private JMenu m_editor_menu = new JMenu("Editor");

   // Patch change lock
   private L6Lock m_patch_change_lock = new L6Lock(true);

   // Edit buffer merge lock
   private L6Lock m_eb_merge_lock = new L6Lock(true);

   // Misc
   private boolean m_supress_edit_buffer_send = false;

   // Delay when we need to wait for the dev to respond to a PC before sending
   // the edit buffer
   protected int m_pc_response_send_eb_delay = 0;


   // = Constructors ==========================================================
   public L6Editor(L6Editor.EditorHandler handler,
                   IL6ErrorHandler err_handler,
                   L6PreferenceManager prefs,
                   L6Device device,
                   String frame_title)
   {
      // SetDevice runs last and calls the overridable OnDeviceChanged, so that hook runs during
      // construction, before a subclass's own field initializers have executed.
      super(frame_title, 0);
      m_frame_title = frame_title;
      m_handler = handler;
      m_error_handler = err_handler;
      m_prefs = prefs;
      m_prefs.AddPreferenceListener(this);
      SetDevice(device);
   }


   /**
    * SetDevice(null) unregisters the patch-manager listeners and fires OnDeviceChanged(old, null)
    * before the frame is disposed and the subclass hook runs.
    */
   public void Destroy()
   {
      SetDevice(null);
      dispose();
      OnEditorDestroyed();
   }



   protected abstract void OnEditorDestroyed();


   protected EditorHandler GetHandler()
   {
      return m_handler;
   }


   // = L6Frame overrides =====================================================
   @Override
   public void OnClose(WindowEvent e)
   {
      // Closing only hides the frame after handler approval; releasing it is left to Destroy.
      if (m_handler.OnEditorClosed(this))
      {
         this.setVisible(false);
      }
   }


   /**
    * Final and empty, so subclasses put their teardown in OnEditorDestroyed, which Destroy calls.
    */
   @Override
   public final void OnDestroy()
   {
   }


   // = Initialization ========================================================
   public abstract boolean OnInit(L6ProgressSignal ps);
   public abstract int GetInitMaxProgress();

   /**
    * The order matters. The param router is created before OnInit because AddControl writes into
    * it, and preferences are applied after OnInit so they reach controls that already exist.
    * m_initialized becomes true only at the end, so OnParamChange and OnUpdateAll stay inactive
    * while OnInit builds the GUI. Returns OnInit's result.
    */
   public boolean Init(L6ProgressSignal ps)
   {
      int start = ps.GetValue();

      // Setup image loader
      ImageLoader loader = GetImageLoader();
      // The loader's Init runs with the signal first. Attaching the signal afterwards lets images
      // loaded later, during OnInit, report to the same progress display until it is detached
      // after setup.
      if (loader != null)
         loader.Init(ps);

      if (loader != null)
         loader.SetProgressSignal(ps);

      // Setup the editor
      m_awtevent_thread = new L6ActionListenerThread(this, "Editor action thread");
      ps.SetMessage("Building Editor GUI");

      // Param router
      m_param_router = new L6ParamRouter(this);

      // Setup
      boolean result = OnInit(ps);

      // Init prefs
      OnPreferencesLoaded(GetPrefs());

      // End image loading
      if (loader != null)
         loader.SetProgressSignal(null);

      // A false result from OnInit leaves the editor uninitialized, so IsInitialized and
      // IsDeviceAndBundleOK both stay false.
      m_initialized = result;

      // Profiling
      int end = ps.GetValue();
      // Example: if the signal reads 10 before and 55 after, "InitMaxProgress ... = 45" is
      // printed.
      if (OPT_SHOW_EDITOR_INIT_PROGRESS)
      {
         System.out.println("InitMaxProgress for " + getClass().getName() + " = " + (end - start));
      }

      return m_initialized;
   }


   public final boolean IsInitialized()
   {
      return m_initialized;
   }


   public final boolean IsDeviceAndBundleOK()
   {
      // Because of short-circuit evaluation, the device and bundle are not queried until Init has
      // succeeded.
      return m_initialized && GetDevice().IsConnected(false) && GetDeviceBundle() != null;
   }


   /**
    * Every component of the old menu is moved into new_menu, so items added earlier keep their
    * listeners, and later AddEditorMenuItem calls go to new_menu. JMenuItems use the
    * add(JMenuItem) overload, and anything else, such as separators, is added as a plain
    * Component.
    */
   public void SetEditorMenu(JMenu new_menu)
   {
      Component[] cmps = m_editor_menu.getMenuComponents();
      m_editor_menu.removeAll();
      for (int i = 0 ; i < cmps.length ; i++)
      {
         if (cmps[i] instanceof JMenuItem)
            new_menu.add((JMenuItem)cmps[i]);
         else
            new_menu.add(cmps[i]);
      }
      m_editor_menu = new_menu;
   }

   public JMenu GetEditorMenu()
   {
      return m_editor_menu;
   }

   protected JMenuItem AddEditorMenuItem(String text, ActionListener listener, String action_command)
   {
      return AddEditorMenuItem(text, listener, action_command, -1, -1);
   }

   /**
    * Passing -1 skips setting a mnemonic or accelerator. The accelerator key is combined with the
    * platform's menu-shortcut modifier, so VK_S becomes Ctrl+S on Windows and Command+S on macOS.
    */
   protected JMenuItem AddEditorMenuItem(String text, ActionListener listener, String action_command, int mnemonic, int accelerator)
   {
      JMenuItem mi = new JMenuItem(text);
      mi.addActionListener(listener);
      mi.setActionCommand(action_command);
      m_editor_menu.add(mi);
      if (accelerator != -1)
         mi.setAccelerator(KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      if (mnemonic != -1)
         mi.setMnemonic(mnemonic);
      return mi;
   }

   protected void AddEditorMenuSeparator()
   {
      m_editor_menu.addSeparator();
   }

   // = Get ===================================================================
   // Thread
   protected L6ActionListenerThread GetActionThread()               { return m_awtevent_thread; }
   protected L6PreferenceManager GetPrefs()                         { return m_prefs; }

   // Data directory
   protected File GetDataDir()                                      { return m_handler.GetEditorDataDir(this); }

   // Devices
   public void SetDevice(L6Device device)
   {
      // Listeners are removed from the old patch manager before being added to the new one, so
      // events from a replaced device stop reaching this editor. Passing null only detaches.
      // OnDeviceChanged fires even when the device is unchanged.
      L6Device old_device = m_device;
      if (m_device != null)
      {
         m_device.GetPatchManager().RemovePatchManagerListener(this);
         m_device.GetPatchManager().RemovePatchSyncListener(this);
      }

      m_device = device;
      if (m_device != null)
      {
         m_device.GetPatchManager().AddPatchManagerListener(this);
         m_device.GetPatchManager().AddPatchSyncListener(this);
      }

      OnDeviceChanged(old_device, m_device);
   }


   /**
    * Hook with no default behaviour; the constructor and Destroy reach it through SetDevice.
    */
   public void OnDeviceChanged(L6Device old_device, L6Device new_device)
   {
   }


   public final L6Device GetDevice()
   {
      return m_device;
   }


   /**
    * This and the following accessors dereference GetDevice() directly, so they need a device to
    * be set.
    */
   public final L6ParamMap GetParamMap()
   {
      return GetDevice().GetParamMap();
   }


   public final L6PatchManager GetPatchManager()
   {
      return GetDevice().GetPatchManager();
   }


   public final L6MIDIManager GetMIDIManager()
   {
      return GetDevice().GetMIDIManager();
   }


   public final L6Bundle GetDeviceBundle()
   {
      return GetDevice().GetPatchManager().GetBundle();
   }


   // = Set ===================================================================
   protected abstract void OnUpdateAll();
   protected abstract void MaybeUpdateStatusBar(IL6Control control);
   protected abstract void MaybeUpdateStatusBar(int param_id);

   /**
    * Builds the title from the base frame title plus a suffix for the current mode. A device patch
    * appends its location and quoted name, plus " *" when the slot is unsynchronized. A file
    * appends the name and "[file]", which becomes "[file*]" when dirty. A bundle patch says
    * "bundle" or "collection", and an orphan patch adds " *" when dirty.
    */
   protected void UpdateFrameTitle()
   {
      StringBuffer sb = new StringBuffer(64);
      sb.append(m_frame_title);
      String tone_name = GetCurrentPatch().GetName();
      switch (GetEditMode())
      {
         case EDITING_DEVICE_PATCH:
            sb.append(" - Editing ");
            sb.append(GetPatchManager().GetLocationString(m_current_bank_index, m_current_patch_index));

            sb.append(" - '");
            sb.append(tone_name);
            sb.append("'");

            // In device mode the star reflects sync with the device slot rather than the dirty
            // flag, unlike the file and orphan cases.
            if (!GetPatchManager().IsPatchSynchronized(m_current_bank_index, m_current_patch_index))
               sb.append(" *");
            break;
         case EDITING_PATCH_FILE:
            sb.append(" - Editing '");
            sb.append(tone_name);
            sb.append("' [");
            // A file mode without a file shows the literal text "null" rather than failing.
            sb.append((m_current_file == null ? "null" : m_current_file.getName()));
            sb.append((GetDirtyStatus() ? "*]" : "]"));
            break;
         case EDITING_PATCH_IN_BUNDLE:
            L6Bundle bundle = L6PatchPath.GetParentBundle(GetCurrentPatch());

            // A parent bundle that cannot be resolved falls through to the "collection" wording.
            if (bundle != null && bundle.IsFixed())
               sb.append(" - Editing bundle - '");
            else
               sb.append(" - Editing collection - '");

            sb.append(tone_name);
            sb.append("'");
            break;
         case EDITING_ORPHAN_PATCH:
         default:
            sb.append(" - Editing '");
            sb.append(tone_name);
            sb.append("'");
            if (GetDirtyStatus())
               sb.append(" *");
            break;
      }
      setTitle(sb.toString());
   }


   /**
    * When called off the event thread, the refresh is marshalled onto it with invokeAndWait, so
    * the caller blocks until the controls are updated. If the wait is interrupted or the runnable
    * throws, the refresh is repeated directly on the calling thread. The method always returns
    * true.
    */
   public boolean UpdateAllControls()
   {
      if (!EventQueue.isDispatchThread())
      {
         try
         {
            EventQueue.invokeAndWait(m_UpdateAllControlsRunnable_instance);
         }
         catch (InterruptedException e)
         {
            _UpdateAllControls();
         }
         catch (InvocationTargetException e)
         {
            _UpdateAllControls();
         }
      }
      else
      {
         _UpdateAllControls();
      }
      return true;
   }


   /**
    * Copies every routed parameter from the current patch into its control. The subclass's
    * OnUpdateAll runs only after Init. The title is skipped while a patch is loading, because
    * SetCurrentPatch refreshes it through SetEditMode once loading is flagged as finished.
    */
   public void _UpdateAllControls()
   {
      GetParamRouter().UpdateControlsFromPatch(GetParamMap(), GetCurrentPatch());
      if (m_initialized)
         OnUpdateAll();
      if (!m_loading_patch)
         UpdateFrameTitle();
      MaybeUpdateStatusBar(-1);
   }


   protected void UpdateControlFromCurrentPatch(IL6Control control)
   {
      GetParamRouter().UpdateControlFromPatch(GetParamMap(), GetCurrentPatch(), control);
   }


   protected void UpdateControlFromCurrentPatch(int param_id)
   {
      GetParamRouter().UpdateControlFromPatch(GetParamMap(), GetCurrentPatch(), param_id);
   }

   /**
    * Returns without changing anything when no control is registered for param_id. Otherwise it
    * sends the control's raw value bits to the patch manager.
    */
   protected void UpdateCurrentPatchFromControl(int param_id, boolean update_midi, boolean check_clear_modification)
   {
      IL6Control control = GetParamRouter().GetControl(param_id);
      if (control == null)
         return;
      GetPatchManager().ChangeParam(param_id, control.GetCore().GetValueRef().GetBits(), update_midi, check_clear_modification);
   }


   protected void UpdateCurrentPatchFromControl(IL6Control control, boolean update_midi, boolean check_clear_modification)
   {
      GetPatchManager().ChangeParam(control.GetCore().GetID(), control.GetCore().GetValueRef().GetBits(), update_midi, check_clear_modification);
   }

   /**
    * The mode is stored even while a patch is loading, but the title refresh and OnEditModeChanged
    * are held back. The switch path clears m_loading_patch just before its own SetEditMode call so
    * that both fire once, with the final mode.
    */
   private void SetEditMode(int new_mode)
   {
      m_edit_mode = new_mode;

      if (m_loading_patch)
         return;

      UpdateFrameTitle();
      OnEditModeChanged(m_edit_mode);
   }

   /**
    * Derives the mode from where the current patch lives. If it is in the device bundle, the bank
    * and patch indices are read from its path. If it has no parent, the mode is file or orphan
    * depending on m_current_file. If it sits in any other bundle, the mode is bundle editing. In
    * the last two cases the indices are reset to -1.
    */
   public void UpdateEditMode()
   {
      L6Patch current_tone = GetCurrentPatch();
      L6Bundle current_tone_bundle = L6PatchPath.GetParentBundle(current_tone);
      if (current_tone_bundle == m_device.GetPatchManager().GetBundle())
      {
         m_current_bank_index = L6PatchPath.GetBankIndex(current_tone);
         m_current_patch_index = L6PatchPath.GetPatchIndex(current_tone);
         SetEditMode(EDITING_DEVICE_PATCH);
      }
      else
      {
         if (current_tone_bundle == null)
         {
            m_current_bank_index = -1;
            m_current_patch_index = -1;
            SetEditMode(m_current_file == null ? EDITING_ORPHAN_PATCH : EDITING_PATCH_FILE);
         }
         else
         {
            m_current_bank_index = -1;
            m_current_patch_index = -1;
            SetEditMode(EDITING_PATCH_IN_BUNDLE);
         }
      }
      // Runs after the indices are recomputed, so the patch manager's stored location matches the
      // new mode.
      GetPatchManager().UpdateLocationFromCurrentPatch();
   }

   protected abstract void OnEditModeChanged(int new_mode);

   protected abstract void OnBusyStatusChanged(boolean is_busy);

   protected abstract void OnConnectionStatusChanged(boolean is_connected);

   protected void OnBundleStructureChanged()
   {
   }


   /**
    * Called when the current patch changes position. It recomputes the indices and mode, then
    * refreshes the controls and title.
    */
   public void OnCurrentPatchHasMoved()
   {
      UpdateEditMode();
      UpdateAllControls();
   }


   public void UpdateBundleStructure()
   {
      OnBundleStructureChanged();
   }


   public int GetCurrentBankIndex()
   {
      return m_current_bank_index;
   }

   public int GetCurrentPatchIndex()
   {
      return m_current_patch_index;
   }


   /**
    * The subclass hook runs before the group is toggled, and every component in the busy group is
    * disabled while busy is true.
    */
   public void SetBusy(boolean is_busy)
   {
      OnBusyStatusChanged(is_busy);
      m_busy_disable_group.SetEnabled(!is_busy);
   }


   public Component AddToBusyDisableGroup(Component c)
   {
      return m_busy_disable_group.AddComponent(c);
   }


   public L6ComponentGroup GetBusyDisableGroup()
   {
      return m_busy_disable_group;
   }


   /**
    * Does nothing when no device is set.
    */
   public void UpdateConnectionStatus()
   {
      if (m_device != null)
      {
         OnConnectionStatusChanged(m_device.IsConnected(false));
      }
   }


   /**
    * The dirty flag is owned by the patch manager. m_last_dirty_status only remembers the value
    * last reported to the handler.
    */
   public boolean GetDirtyStatus()
   {
      return GetPatchManager().GetDirtyFlag();
   }

   /**
    * Outside device mode both indices are -1, and they are passed to the patch manager unchanged.
    */
   public boolean GetSyncStatus()
   {
      return GetPatchManager().IsPatchSynchronized(m_current_bank_index, m_current_patch_index);
   }

   public int GetEditMode()
   {
      return m_edit_mode;
   }



   /**
    * Notifies the handler on every call, even if the patch was already dirty.
    */
   public void SetDirtyStatus()
   {
      // Set dirty flag
      GetPatchManager().SetDirtyFlag(true);

      // Update frame title
      UpdateFrameTitle();

      // Notify the handler
      m_handler.OnEditorDirtyStatusChanged(this, GetCurrentPatch(), true);

      // Update internal flags
      m_last_dirty_status = true;
   }



   /**
    * Reports only transitions. Example: if the last status was false and the flag is now true, the
    * title and handler update; a second call while still true does nothing.
    */
   public void UpdateDirtyStatus()
   {
      boolean is_dirty = GetDirtyStatus();
      boolean is_dirty_file = is_dirty && m_current_file != null;

      // Fire the new status if it changed
      if (m_last_dirty_status != is_dirty)
      {
         // Update frame title
         UpdateFrameTitle();

         // Notify the handler
         m_handler.OnEditorDirtyStatusChanged(this, GetCurrentPatch(), is_dirty);
      }

      // Update internal flags
      m_last_dirty_status = is_dirty;
   }



   /**
    * Uses m_device directly, so a device must be set. The handler is always told false.
    */
   public void ClearDirtyStatus()
   {
      // Clear dirty flag
      m_device.GetPatchManager().SetDirtyFlag(false);

      // Update frame title
      UpdateFrameTitle();

      // Notify the handler
      m_handler.OnEditorDirtyStatusChanged(this, GetCurrentPatch(), false);

      // Update internal flags
      m_last_dirty_status = false;
   }



   /**
    * Marks the editor dirty and the patch as modified before the handler is told, so the handler
    * sees the updated state.
    */
   protected void NotifyHandlerOfMetaDataChange()
   {
      // Set modified flag
      SetDirtyStatus();

      // Flag the patch as having been modified
      GetPatchManager().SetCurrentPatchModified();

      // Alert handler
      m_handler.OnEditorChangedMetaData(this, GetCurrentPatch());
   }



   protected void NotifyHandlerOfSubmit()
   {
      m_handler.OnEditorSubmitCurrentTone(this, GetCurrentPatch());
   }



   protected void NotifyHandlerOfBundleStructureChanged()
   {
      m_handler.OnEditorChangedBundleStructure(this);
   }


   public File GetCurrentFile()
   {
      return m_current_file;
   }



   public void SetCurrentFile(File file)
   {
      SetCurrentFile(file, true);
   }



   /**
    * The switch path passes change_mode false so that it can set the file without firing
    * SetEditMode in the middle of loading.
    */
   public void SetCurrentFile(File file, boolean change_mode)
   {
      m_current_file = file;
      if (change_mode)
         SetEditMode(m_current_file == null ? EDITING_ORPHAN_PATCH : EDITING_PATCH_FILE);
   }



   /**
    * Acts only when a file is set while editing a device or bundle patch. It switches to a clone
    * through the private SetCurrentPatch with no bank or patch indices, so the switch takes the
    * non-device path and keeps m_current_file.
    */
   public void SetCurrentPatchAsFileCopy()
   {
      if (m_current_file != null && GetEditMode() != EDITING_ORPHAN_PATCH && GetEditMode() != EDITING_PATCH_FILE)
      {
         // Copy the current tone
         L6Patch current_tone_copy = (L6Patch)GetCurrentPatch().clone();

         // Reset the current tone data
         SetCurrentPatch(m_current_file, current_tone_copy, false, -1, -1, false);
      }
   }


   /**
    * Switches to a clone of the current patch, so edits no longer land in the bundle. Suppressing
    * the edit-buffer send around the switch stops it from transmitting to the device. AskSave
    * still runs inside the switch.
    */
   public void AbandonBundle()
   {
      // Continue editing a detached copy of the current tone
      if (GetEditMode() == EDITING_PATCH_IN_BUNDLE || GetEditMode() == EDITING_DEVICE_PATCH)
      {
         L6Patch current_tone_copy = (L6Patch)GetCurrentPatch().clone();
         SupressEditBufferSend(true);
         SetCurrentPatch(m_current_file, current_tone_copy);
         SupressEditBufferSend(false);
      }

   }



   public void SupressEditBufferSend(boolean supress)
   {
      m_supress_edit_buffer_send = supress;
   }

   // = Tone handling =========================================================
   protected abstract void OnBeginLoadingPatch();
   protected abstract void OnEndLoadingPatch();
   protected abstract void OnPatchSwitched(int bank_index, int patch_index);
   protected abstract boolean OnSetCurrentPatch(L6Patch new_current_patch, int bank_index, int patch_index);

   /**
    * force_send also fills the from_either slot. A forced send therefore also takes the bank and
    * patch indices from opt_tone's path, which turns a patch held in the device bundle into a
    * device-patch switch.
    */
   public boolean SetCurrentPatch(L6Patch opt_tone, boolean force_send)
   {
      return SetCurrentPatch(null, opt_tone, force_send, -1, -1, force_send);
   }

   /**
    * The patch object is left null, so the switch fetches the stored patch for that bank and patch
    * from the patch manager.
    */
   public boolean SetCurrentPatch(int bank_index, int patch_index, boolean force_send)
   {
      return SetCurrentPatch(null, null, false, bank_index, patch_index, force_send);
   }

   // Using this set without an opt tone will cause the editor to request the edit buffer from the connected device
   public boolean SetCurrentPatch(L6Patch opt_tone)
   {
      // With a null patch and no indices, the edit buffer comes from the device and is flagged so
      // it is not sent back.
      return SetCurrentPatch(opt_tone, false);
   }

   public boolean SetCurrentPatch(File file, L6Patch opt_tone)
   {
      return SetCurrentPatch(file, opt_tone, false, -1, -1, false);
   }


   public L6Patch GetCurrentPatch()
   {
      return GetPatchManager().GetCurrentPatch();
   }


   /**
    * Asks the subclass first. If it agrees, the discard option is on, and the current device patch
    * is unsynced, the user is asked what to do. A dialog result of 1 sends the patch to its device
    * slot; any other result restores the clean copy and marks the slot synced. A MIDI failure is
    * reported, and the subclass's answer is still returned.
    */
   private boolean _OnSetCurrentPatch(L6Patch new_current_patch, int bank_index, int patch_index)
   {
      boolean result = OnSetCurrentPatch(new_current_patch, bank_index, patch_index);
      try
      {
         if (result && m_discard_modifications_after_patch_change)
         {
            if (m_current_bank_index != -1 && m_current_patch_index != -1 && !GetSyncStatus())
            {
               if (L6Dialog.ShowConfirm(this,
                                        "Save Changes?",
                                        400,
                                        "Do you want to save the changes you have made to this patch "+
                                        "to the " + GetDevice().GetName() + "?",
                                        "Save",
                                        "Discard") == 1)
               {
                  GetPatchManager().SendPatch(m_current_bank_index, m_current_patch_index);
               }
               else
               {
                  GetPatchManager().SetCurrentPatchData(m_current_patch_clean_copy, false, false);
                  GetPatchManager().SetPatchSyncStatus(m_current_bank_index, m_current_patch_index, true);
               }
            }
         }
         return result;
      }
      catch (L6MIDIException e)
      {
         HandleException(this, e, null);
      }
      return result;
   }

   // Use this version to set the current tone programmatically
   private boolean SetCurrentPatch(File file,
                                 L6Patch new_current_patch,
                                 boolean from_either,
                                 int bank_index,
                                 int patch_index,
                                 boolean force_send)
   {
      // On the event thread, a switch already in progress makes this call return false at once
      // instead of blocking the GUI. Other threads wait in Acquire.
      if (SwingUtilities.isEventDispatchThread() && m_patch_change_lock.IsLocked())
         return false;
      boolean dispatch_suspended = false;

      try
      {
         // While the lock is held, OnControlChange ignores control events, including those fired
         // by the control refresh near the end of the switch.
         m_patch_change_lock.Acquire(-1);
         // MIDI dispatch stays suspended for the whole switch and is resumed on the AskSave cancel
         // path and at the end of the try; if an exception is thrown between these points, the
         // finally block resumes it.
         GetMIDIManager().SuspendMIDIDispatchThread();
         dispatch_suspended = true;
         GetMIDIManager().BeginShortMessageTracking();

         // Get tone data
         if (from_either)
         {
            // The device bundle's children are validated before the patch path is built, and the
            // indices then come from that path, overriding whatever the caller passed.
            GetDeviceBundle().ValidateChildren();
            L6PatchPath p_path = new L6PatchPath(new_current_patch);
            bank_index = p_path.GetBankIndex();
            patch_index = p_path.GetPatchIndex();
         }

         // Both indices must be set for a device switch. Example: bank 2 with patch -1 is treated
         // as a non-device switch, and both are reset to -1.
         boolean from_hw = bank_index != -1 && patch_index != -1;
         if (!from_hw)
         {
            bank_index = -1;
            patch_index = -1;
         }

         boolean orphan_copy = false;
         // With no patch object supplied, a device switch uses the patch manager's stored copy,
         // while any other switch requests the edit buffer. If that request throws, the error is
         // reported and new_current_patch remains null.
         if (new_current_patch == null)
         {
            if (from_hw)
            {
               new_current_patch = GetPatchManager().GetPatch(bank_index, patch_index);
            }
            else
            {
               try
               {
                  new_current_patch = GetPatchManager().RequestEditBuffer();
               }
               catch (L6MIDIException e)
               {
                  HandleException(this, e, "MIDI Timeout while requesting manual mode patch");
               }
               // The edit-buffer data came from the device, so the send flag is cleared later to
               // avoid echoing it back.
               orphan_copy = true;
            }
         }

         // A non-device patch whose parent is some other bundle makes this a foreign patch, which
         // selects bundle-editing mode.
         boolean is_new_foreign_patch = false;
         if (!from_hw)
         {
            L6Bundle new_parent = L6PatchPath.GetParentBundle(new_current_patch);
            if (new_parent != null && new_parent != GetDeviceBundle())
               is_new_foreign_patch = true;
         }

         boolean send_buffer_with_pc = false;
         boolean send_buffer = false;
         int send_delay = 0;
         boolean success = true;

         // Check with the relevant subordinate first to see if it is OK with
         // a tone change. This allows for sub-editors to ask the user to save
         // changes or to discard the current tone.
         int old_mode = m_edit_mode;
         L6Patch old_tone = null;


         // Tell the current editor that a tone load is imminent
         success = _OnSetCurrentPatch(new_current_patch, bank_index, patch_index);

         // If the sub-editor allows the tone load, ask the user about saving
         // or discarding changes. Cancelling there aborts the whole operation.
         if (success && !AskSave())
         {
            // On cancel, the edit buffer is resent with error reporting unless force_send is set,
            // and PC tracking is cleared. The flag is cleared before dispatch resumes so that the
            // finally block does not resume it a second time.
            if (!force_send)
               SendEditBuffer(true);
            GetMIDIManager().ClearPCTracking();
            dispatch_suspended = false;
            GetMIDIManager().ResumeMIDIDispatchThread();
            return false;
         }

         if (success)
         {
            // A device patch drops the file association, while other patches keep the given file.
            // The mode is left alone here and applied once at the end.
            SetCurrentFile(from_hw ? null : file, false);
            OnBeginLoadingPatch();
            // Raised after OnBeginLoadingPatch and kept until after the handler is notified, so
            // the title and mode notifications wait until loading is complete.
            m_loading_patch = true;

            // Cleared before the new data is loaded, so the handler is told false for the patch
            // that is being replaced.
            ClearDirtyStatus();

            m_current_bank_index = bank_index;
            m_current_patch_index = patch_index;
            int edit_mode;
            if (from_hw)
            {
               edit_mode = EDITING_DEVICE_PATCH;
               try
               {
                  GetPatchManager().SetCurrentPatch(m_current_bank_index, m_current_patch_index, false);
               }
               catch (L6MIDIException e)
               {
                  HandleException(this, e, null);
               }

               // A synced slot needs nothing sent unless force_send asks for an edit-buffer-or-PC
               // send. An unsynced slot schedules a full edit-buffer send after
               // m_pc_response_send_eb_delay; a delay of 0 means no sleep.
               boolean is_synced = GetPatchManager().IsPatchSynchronized(m_current_bank_index, m_current_patch_index);
               if (is_synced)
                  send_buffer_with_pc = force_send;
               else
               {
                  send_delay = m_pc_response_send_eb_delay;
                  send_buffer = true;
               }
            }
            else
            {
               // Precedence is foreign bundle, then file, then orphan.
               if (is_new_foreign_patch)
                  edit_mode = EDITING_PATCH_IN_BUNDLE;
               else if (m_current_file != null)
                  edit_mode = EDITING_PATCH_FILE;
               else
                  edit_mode = EDITING_ORPHAN_PATCH;

               try
               {
                  GetPatchManager().SetCurrentPatch(new_current_patch, false);
               }
               catch (L6MIDIException e)
               {
                  HandleException(this, e, null);
               }
               // Every non-device patch is scheduled for sending, which is later cancelled for
               // edit-buffer copies or skipped when suppression is on.
               send_buffer = true;
            }

            // Both the subclass and the handler are notified while m_loading_patch is still true.
            OnPatchSwitched(m_current_bank_index, m_current_patch_index);
            m_handler.OnEditorPatchSwitched(this, m_current_bank_index, m_current_patch_index);

            // Cleared before SetEditMode so that the title and OnEditModeChanged fire for the new
            // mode.
            m_loading_patch = false;
            SetEditMode(edit_mode);

            // Handle discard modifications
            if (m_discard_modifications_after_patch_change)
            {
               // The snapshot is refreshed after the new patch is in place, so a later discard
               // returns to this state.
               m_current_patch_clean_copy.CopyFrom(GetCurrentPatch(), true);
            }
         }

         // Repaints even when the subclass refused the switch.
         GetPanel().RepaintNow();

         if (orphan_copy)
            send_buffer = false;

         try
         {
            // Suppression only blocks this send. Every other step of the switch still runs.
            if (!m_supress_edit_buffer_send)
            {
               if (send_buffer)
               {
                  if (send_delay > 0)
                  {
                     L6StaticUtils.Sleep(send_delay);
                  }
                  GetPatchManager().SendEditBuffer();
               }
               else if (send_buffer_with_pc)
               {
                  GetPatchManager().SendEditBufferOrPC();
               }
            }
         }
         catch (L6MIDIException e)
         {
            HandleException(this, e, null);
         }


         // Controls are refreshed whether or not the switch happened. OnEndLoadingPatch runs only
         // on success, matching the OnBeginLoadingPatch call made on that path.
         UpdateAllControls();

         if (success)
            OnEndLoadingPatch();

         dispatch_suspended = false;
         GetMIDIManager().ResumeMIDIDispatchThread();
      }
      finally
      {
         // Resumes dispatch only if an exception skipped both the normal resume and the cancel
         // resume. The lock is always released.
         if (dispatch_suspended)
            GetMIDIManager().ResumeMIDIDispatchThread();
         m_patch_change_lock.Release();
      }
      // Returns true for every path that reaches this line, including a refusal by the subclass.
      return true;
   }



   /**
    * Wraps the send in the begin and end loading hooks. If the send throws, OnEndLoadingPatch is
    * skipped and the exception reaches the caller.
    */
   public void SendEditBuffer() throws L6MIDIException
   {
      OnBeginLoadingPatch();
      GetPatchManager().SendEditBuffer();
      OnEndLoadingPatch();
   }


   /**
    * Makes no hook calls. It reports failure through the return value and reports the exception
    * only when error_notification is set.
    */
   public boolean SendEditBuffer(boolean error_notification)
   {
      try
      {
         GetPatchManager().SendEditBuffer();
         return true;
      }
      catch (L6MIDIException e)
      {
         if (error_notification)
            HandleException(this, e, null);
         return false;
      }
   }


   /**
    * Does nothing while the device is busy or disconnected. With from_awt_thread set, the merge is
    * reposted through invokeLater with the flag cleared, so it runs on a later event-queue turn.
    */
   public void MergeEditBuffer(boolean from_awt_thread)
   {
      if (!GetDevice().IsBusy() && GetDevice().IsConnected(false))
      {
         if (from_awt_thread)
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  L6Editor.this.MergeEditBuffer(false);
               }
            });
         }
         else
         {
            try
            {
               // Uses the lock object's monitor, which OnMIDISave also synchronizes on, so a merge
               // and a MIDI save never interleave their patch-manager updates.
               synchronized(m_eb_merge_lock)
               {
                  GetPatchManager().MergeEditBuffer();
                  UpdateAllControls();
               }
            }
            catch (L6MIDIException e)
            {
               HandleException(this, e, null);
            }
         }
      }
   }


   // = Copy/paste/swap =======================================================
   public void CopyCurrentPatchToSwapPatch()
   {
      if (m_swap_patch == null)
         m_swap_patch = new L6Patch();

      // The swap patch is allocated on first use and then overwritten in place on each copy.
      m_swap_patch.CopyFrom(GetCurrentPatch(), true);
   }



   public void CopySwapPatchToCurrentPatch()
   {
      if (m_swap_patch != null)
      {
         // Copy tone enforcing param values and sending the result to the manager
         try
         {
            // The swap patch is applied to the current patch with value enforcement, then the
            // subclass hook runs, the controls refresh, and the editor is marked dirty and
            // modified for the handler.
            GetPatchManager().SetCurrentPatchData(m_swap_patch, true, false);
         }
         catch (L6MIDIException e)
         {
            HandleException(this, e, null);
         }

         OnPatchDataSet();

         // Update controls
         UpdateAllControls();

         // Notify the host
         NotifyHandlerOfMetaDataChange();
      }
   }



   /**
    * The current patch is snapshotted before it is overwritten. Example: the first call with patch
    * A only stores A; a later call with patch B loads A and stores B. With no swap patch yet, the
    * current patch is left unchanged.
    */
   public void SwapCurrentPatch()
   {
      L6Patch tmp_tone = new L6Patch();
      tmp_tone.CopyFrom(GetCurrentPatch(), true);

      if (m_swap_patch != null)
         CopySwapPatchToCurrentPatch();

      m_swap_patch = null;
      m_swap_patch = tmp_tone;
   }



   public void CopyCurrentPatchToClipboard()
   {
      L6PatchClipboard cb = L6PatchClipboard.GetInstance();
      cb.CopyFrom(GetCurrentPatch());
   }



   public void PasteClipboardToCurrentPatch()
   {
      L6PatchClipboard cb = L6PatchClipboard.GetInstance();
      L6Patch cb_contents = cb.GetContents();

      // An empty clipboard leaves the patch, controls and dirty flag untouched.
      if (cb_contents != null)
      {
         try
         {
            GetPatchManager().SetCurrentPatchData(cb_contents, true, false);
         }
         catch (L6MIDIException e)
         {
            HandleException(this, e, null);
         }

         OnPatchDataSet();

         // Update controls
         UpdateAllControls();

         // Notify the host
         NotifyHandlerOfMetaDataChange();
      }
   }



   /**
    * Randomizes the live current-patch object in place, then refreshes the controls and sets the
    * dirty flag. With send_eb set, the result of the silent edit-buffer send is returned;
    * otherwise true is returned.
    */
   public boolean RandomizeCurrentPatch(float factor, boolean override_constraints, boolean send_eb)
   {
      // Randomize the curent tone
      L6Patch tone = GetCurrentPatch();
      GetParamMap().Randomize(tone, null, factor, override_constraints);

      // Update controls
      UpdateAllControls();

      // Update dirty status
      SetDirtyStatus();

      if (send_eb)
         return SendEditBuffer(false);
      else
         return true;
   }

   protected void OnPatchDataSet()
   {
   }

   public void OnPostRefresh(boolean refresh_graphics, boolean resize, boolean size_changed)
   {
   }


   // = Param change handling =================================================

   // Router
   public final L6ParamRouter GetParamRouter()                            { return m_param_router; }

   /**
    * While a patch switch holds the lock, control events are dropped, so refreshing the controls
    * does not feed values back into the new patch.
    */
   public void OnControlChange(L6ParamRouter router, IL6Control control)
   {
      // Ignore updates when a new patch is loading
      if (m_patch_change_lock.IsLocked())
         return;

      // Update MIDI, the dirty status, the current tone modification bitfield
      int param_id = control.GetCore().GetID();

      MaybeUpdateStatusBar(control);

      // The from_midi false path makes HandleParamChange skip the control update, since the
      // control already holds the value, and send the change to the device.
      OnParamChange(param_id, control.GetCore().GetValueRef().GetBits(), false);
      UpdateDirtyStatus();
   }



   /**
    * Re-runs the change pipeline with the value already stored in the current patch.
    */
   public void NotifyParamChange(int param_id)
   {
      OnParamChange(param_id, GetParam(param_id), false);
   }


   public final IL6Control AddControl(int param_id, IL6Control control)
   {
      m_param_router.AddControl(param_id, control);
      return control;
   }


   public final void AddControlGroup(int group_id, IL6Control[] controls)
   {
      m_param_router.AddControlGroup(group_id, controls);
   }


   // MIDI
   public void SetIgnoreMIDI(boolean ignore)
   {
      m_ignore_midi = ignore;
   }


   /**
    * Only the indices are used, not the patch argument. Changes are ignored until Init succeeds or
    * while MIDI is being ignored.
    */
   public void OnMIDIPatchChange(L6Patch new_current_patch, int bank_index, int patch_index)
   {
      // Ignore MIDI events
      if (m_ignore_midi)
         return;

      // Switch to the new tone
      if (IsInitialized())
         SetCurrentPatch(bank_index, patch_index, false);
   }


   /**
    * Stores the saved patch in its slot, applies any rename to the stored copy, marks the slot
    * synced, notifies the handler, and then switches to that slot. All of this happens under the
    * merge monitor.
    */
   public void OnMIDISave(L6Patch p, int bank_index, int patch_index, String rename)
   {
      // Ignore MIDI events
      if (m_ignore_midi)
         return;

      // Set new tone data
      synchronized(m_eb_merge_lock)
      {
         try
         {
            GetPatchManager().SetPatchData(p, bank_index, patch_index, false);
         }
         catch (L6MIDIException e)
         {
            HandleException(this, e, null);
         }

         if (rename != null)
         {
            L6Patch t = GetPatchManager().GetPatch(bank_index, patch_index);
            if (t != null)
               t.SetName(rename);
         }

         // Cache the tone as synced
         GetPatchManager().SetPatchSyncStatus(bank_index, patch_index, true);

         // Notify the handler that the bundle structure has changed
         NotifyHandlerOfBundleStructureChanged();

         // Switch to the new tone
         SetCurrentPatch(bank_index, patch_index, false);
      }
   }


   /**
    * Only a change to the slot being edited triggers UpdateEditMode, which also refreshes the
    * title through SetEditMode.
    */
   public void OnPatchSyncStatusChange(int bank_index, int patch_index, boolean is_synced)
   {
      if (bank_index == m_current_bank_index && patch_index == m_current_patch_index)
         UpdateEditMode();
   }

   /**
    * Empty hook; subclasses can override it to group updates.
    */
   public void OnBeginMultipleMIDIParamChange(L6Patch new_current_patch)
   {
   }


   public void OnEndMultipleMIDIParamChange(L6Patch new_current_patch)
   {
   }


   // Sent from the manager to the current editor when the user has modified the
   // device via the front panel from the device's edit buffer.
   public void OnMIDIParamChange(L6Patch p, int param_id, int param_value)
   {
      // Ignore MIDI events
      if (m_ignore_midi)
         return;

      // A MIDI change updates the control as well as the patch, and is flagged as not a
      // manual-mode value, so the change is not sent back to the device.
      OnParamChange(param_id, param_value, true);

      UpdateDirtyStatus();
      MaybeUpdateStatusBar(param_id);
   }


   /**
    * Subclasses decide per parameter whether a change marks the current device slot as unsynced.
    */
   protected abstract boolean IsSyncClearedByParamChange(int param_id, int param_value, boolean from_midi);


   // Param handling
   protected void OnParamChange(int param_id, int new_param_value, boolean from_midi)
   {
      // Changes arriving before Init completes are dropped entirely.
      if (!this.IsInitialized())
         return;

      // Example output: "OnParamChange (user) ID=0x1A2 val=0x3F".
      if (OPT_PRINT_PARAM_CHANGES)
         L6Dbg.pl("OnParamChange " + (from_midi ? "(midi) " : "(user) ") + "ID=0x" + Integer.toHexString(param_id).toUpperCase() + " val=0x" + Integer.toHexString(new_param_value).toUpperCase());

      // Push the param change into subordinates
      HandleParamChange(param_id, new_param_value, from_midi, from_midi, true, !from_midi);
   }


   /**
    * The flags are independent. handle_bundle writes the value into the patch, update_control
    * moves the routed control, and is_manual_mode_value is passed in the same argument position
    * that UpdateCurrentPatchFromControl fills with update_midi.
    */
   protected void HandleParamChange(int param_id,
                                    int new_param_value,
                                    boolean from_midi,
                                    boolean update_control,
                                    boolean handle_bundle,
                                    boolean is_manual_mode_value)
   {
      // Handle the high level modification of the current tone, marking it modified
      if (handle_bundle)
      {
         GetPatchManager().ChangeParam(param_id, new_param_value, is_manual_mode_value, IsSyncClearedByParamChange(param_id, new_param_value, from_midi));
      }


      // Update the control
      if (update_control)
      {
         GetParamRouter().ChangeControl(param_id, new_param_value);
      }
   }


   public boolean GetBooleanParam(int param_id)
   {
      return GetParamMap().GetParamValueBoolean(GetCurrentPatch(), param_id);
   }


   public float GetFloatParam(int param_id)
   {
      return GetParamMap().GetParamValueFloat(GetCurrentPatch(), param_id);
   }


   /**
    * Converts the raw float through the parameter definition into its displayed value. Without a
    * definition, the raw value is returned unchanged.
    */
   public double GetDisplayedParam(int param_id)
   {
      L6ParamDefinition param_def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
      float raw_value = GetFloatParam(param_id);
      if (param_def == null)
         return raw_value;
      return param_def.TranslateToDisplayedValue(raw_value);
   }


   public int GetIntParam(int param_id)
   {
      return GetParamMap().GetParamValueInt(GetCurrentPatch(), param_id);
   }


   public int GetParam(int param_id)
   {
      return GetParamMap().GetParam(GetCurrentPatch(), param_id);
   }


   /**
    * Translates the displayed value and sets it with range bounding disabled.
    */
   public void SetDisplayedParam(int param_id, double value, boolean send_change)
   {
      L6ParamDefinition param_def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
      if (param_def != null)
         value = param_def.TranslateFromDisplayedValue(value);
      SetFloatParam(param_id, (float)value, false, send_change);
   }


   /**
    * The steps run in a fixed order: translate, then bound to the definition's range, then
    * quantize. Without a definition the value is used as given, and both options are ignored.
    */
   public void SetDisplayedParam(int param_id,
                                 double value,
                                 boolean keep_in_range,
                                 boolean quantize,
                                 boolean send_change)
   {
      float real_value = 0;

      // Translate
      L6ParamDefinition param_def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
      if (param_def != null)
      {
         // Translate
         real_value = (float)param_def.TranslateFromDisplayedValue(value);

         // Force the value into hardware appropriate range
         if (keep_in_range)
            real_value = param_def.GetRange().BoundFloat(real_value);

         // Quantize
         if (quantize)
            real_value = param_def.QuantizeValue(real_value);
      }
      else
         real_value = (float)value;

      // Set the param
      SetFloatParam(param_id, real_value, false, send_change);
   }


   /**
    * The float is stored as its IEEE bit pattern; for example, 1.0f becomes 0x3F800000. The
    * control is moved first, then the patch is changed, and finally the control is re-read from
    * the patch so it shows what the patch manager actually stored.
    */
   public void SetFloatParam(int param_id, float new_param_value, boolean keep_in_range, boolean send_change)
   {
      // Force the value into hardware appropriate range
      int new_bits;
      if (keep_in_range)
      {
         L6ParamDefinition param_def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
         if (param_def != null)
            new_param_value = param_def.GetRange().BoundFloat(new_param_value);
      }

      new_bits = Float.floatToIntBits(new_param_value);

      // Change param in routed control
      GetParamRouter().ChangeControl(param_id, new_bits);

      // Set the param on the tone
      GetPatchManager().ChangeParam(param_id, new_bits, send_change, IsSyncClearedByParamChange(param_id, new_bits, false));

      // Update control
      UpdateControlFromCurrentPatch(param_id);
   }


   /**
    * Same sequence as SetFloatParam, but bounding uses the integer range and the value is sent as
    * a plain int.
    */
   public void SetIntParam(int param_id, int new_param_value, boolean keep_in_range, boolean send_change)
   {
      // Force the value into hardware appropriate range
      if (keep_in_range)
      {
         L6ParamDefinition param_def = GetParamMap().GetParamDefinition(GetCurrentPatch(), param_id);
         if (param_def != null)
            new_param_value = param_def.GetRange().BoundInt(new_param_value);
      }

      // Change param in routed control
      GetParamRouter().ChangeControl(param_id, new_param_value);

      // Set the param on the tone
      GetPatchManager().ChangeParam(param_id, new_param_value, send_change, IsSyncClearedByParamChange(param_id, new_param_value, false));

      // Update control
      UpdateControlFromCurrentPatch(param_id);
  }

  /**
   * Sends the raw value without any range bounding.
   */
  public void SetParam(int param_id, int new_param_value, boolean send_change)
  {
    // Change param in routed control
    GetParamRouter().ChangeControl(param_id, new_param_value);

    // Set the param on the tone
    GetPatchManager().ChangeParam(param_id, new_param_value, send_change, IsSyncClearedByParamChange(param_id, new_param_value, false));

    // Update control
    UpdateControlFromCurrentPatch(param_id);
  }

  public void SetBooleanParam(int param_id, boolean value, boolean send_change)
  {
    // True is stored as 1 and false as 0.
    int int_rep = value ? 1 : 0;

   // Change param in routed control
    GetParamRouter().ChangeControl(param_id, int_rep);

    // Set the param on the tone
    GetPatchManager().ChangeParam(param_id, int_rep, send_change, IsSyncClearedByParamChange(param_id, int_rep, false));

    // Update control
    UpdateControlFromCurrentPatch(param_id);
  }


   // = Action handling =======================================================
   public abstract void OnAction(ActionEvent e);


   /**
    * Menu items and other listeners registered with this editor all end up in OnAction.
    */
   public void actionPerformed(ActionEvent e)
   {
      OnAction(e);
   }


   // = Utilities =============================================================
   public boolean AskSave()
   {
      // Returns true when the caller may proceed. A dirty file or orphan patch prompts the user: a
      // result of 1 saves and returns the handler's answer, 0 continues without saving, and
      // anything else cancels. A dirty device or bundle patch with no file proceeds without a
      // prompt.
      if (GetDirtyStatus())
      {
         if (GetCurrentFile() != null)
         {
            int result = L6Dialog.ShowYesNoCancel(this,
                                               "Save Changes?",
                                               "You have made changes to the file " +
                                               "<b>" + GetCurrentFile().getName() + "</b>. " +
                                               "Do you want to save your changes?");
            if (result == 1)
            {
               return m_handler.OnEditorSaveChangesToCurrentPatch(this, GetCurrentPatch(), GetCurrentFile());
            }
            else
            {
               if (result == 0)
                  return true;

               return false;
            }
         }
         else
         {
            if (GetEditMode() == EDITING_ORPHAN_PATCH)
            {
               int result = L6Dialog.ShowYesNoCancel(this,
                                                  "Save Changes?",
                                                  "You have made changes to this " + L6Globals.TONESTR + "." +
                                                  " Do you want to save it to disk?");
               if (result == 1)
               {
                  return m_handler.OnEditorSaveChangesToCurrentPatch(this, GetCurrentPatch(), GetCurrentFile());
               }
               else
               {
                  if (result == 0)
                     return true;

                  return false;
               }
            }
         }
      }

      return true;
   }


   // = Other =================================================================
   public void HandleException(Object source, Throwable e, String msg)
   {
      // All exception reporting in this class goes through here to the error handler supplied at
      // construction.
      m_error_handler.HandleException(source, e, msg);
   }




   // = Image/graphics management =============================================
   protected abstract ImageLoader GetImageLoader();
   /**
    * Called from ImageLoader.OnInit before the subclass's own images load.
    */
   protected abstract void LoadEditorBaseImages(ImageLoader il);


   /**
    * Default does nothing; subclasses override it to show a tuner.
    */
   public void ShowTuner()
   {
   }
}
