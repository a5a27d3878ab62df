/*
 * Wraps an L6Bundle in an L6PatchTree and turns tree callbacks and user commands into bundle
 * changes, file saves and calls on a BundleBrowserHandler. The constructor registers each browser
 * in the static BundleBrowserMap, and only Destroy removes it; the lookups by tone or by file
 * depend on that registry. NewFolder and Delete ask the optional validator before changing the
 * bundle, and afterwards they, Unlock and every approved tree change call SetModified(true), which
 * retitles the frame and notifies the handler; a successful Save clears the flag. The tree starts
 * embedded by its owner and can be moved into its own BrowserFrame with MoveToFrame.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Browser of a bundle or collection opened from a file: owns an L6PatchTree (embedded by the
 * librarian, or shown in its own frame once detached), keeps the modified state and the source
 * file, and offers save, edit/preview of a tone, and in a collection new folder and delete.
 */
public class L6BundleBrowser
{
   /**
    * Name given to every bank created by NewFolder.
    */
   private static final String         DEFAULT_FOLDER_NAME = "New Folder";

   private final L6Bundle              m_bundle;
   /**
    * Null until the first save and again after Unlock; a plain Save writes here without asking.
    */
   private File                        m_source_file;
   private final BundleBrowserHandler  m_handler;
   /**
    * The same validator is handed to the tree, so drops and renames in the tree follow the same
    * approval rules as NewFolder and Delete here.
    */
   private final L6PatchTree.BundleStructureValidator m_validator;
   private final L6PatchTree           m_tree;
   /**
    * Null while the tree is embedded; set by MoveToFrame and cleared by Destroy.
    */
   private BrowserFrame                m_frame = null;
   private File                        m_default_dir = null;
   /**
    * Drives the " *" title suffix, the AskClose prompt and CanSave.
    */
   private boolean                     m_modified = false;
   /**
    * Makes Destroy act only once.
    */
   private boolean                     m_destroyed = false;

   public L6BundleBrowser( L6Bundle bundle, File source_file, BundleBrowserHandler handler, L6PatchTree.BundleStructureValidator validator )
   {
      m_bundle = bundle;
      m_source_file = source_file;
      m_handler = handler;
      m_validator = validator;
      m_tree = new L6PatchTree( bundle, new TreeHandler(), new L6PatchTreeRenderer() );
      m_tree.SetValidator( validator );
      // From here on the browser can be found through GetBrowserForPatch and GetBrowserForFile
      // until Destroy unregisters it.
      BundleBrowserMap.Register( this );
   }

   // = Accessors =============================================================

   public L6PatchTree GetTreeComponent()
   {
      return m_tree;
   }

   public L6Bundle GetBundle()
   {
      return m_bundle;
   }

   public File GetSourceFile()
   {
      return m_source_file;
   }

   /**
    * Directory offered by the save chooser when there is no source file.
    */
   public void SetDefaultDirectory( File dir )
   {
      m_default_dir = dir;
   }

   /**
    * The browser's own frame, or the window the tree is embedded in; may be null.
    */
   public Window GetParentWindow()
   {
      if ( m_frame != null )
         return m_frame;
      // Null while the tree is not yet inside any window.
      return SwingUtilities.getWindowAncestor( m_tree );
   }

   // = Frame =================================================================

   /**
    * Detaches the browser into its own frame (after the handler released the tree).
    */
   public void MoveToFrame()
   {
      // A second call only raises the existing frame.
      if ( m_frame != null )
      {
         m_frame.toFront();
         return;
      }
      // The handler answers first; false leaves the tree embedded and no frame is made.
      if ( ( m_handler != null ) && ! m_handler.OnBundleBrowserToFrame( this ) )
         return;

      m_frame = new BrowserFrame( GetTitle() );
      m_frame.GetPanel().SetBorderLayout();
      m_frame.GetPanel().Add( new JScrollPane( m_tree ), BorderLayout.CENTER );
      m_frame.setSize( 320, 480 );
      m_frame.setLocationRelativeTo( null );
      m_frame.Show();
      m_tree.requestFocus();
   }

   public void Destroy()
   {
      if ( m_destroyed )
         return;
      // Set before the teardown below, so a call that reaches Destroy again during it returns at
      // once.
      m_destroyed = true;
      BundleBrowserMap.Unregister( this );
      if ( m_frame != null )
      {
         final BrowserFrame frame = m_frame;
         // Cleared before dispose, so GetParentWindow no longer hands out the frame being
         // disposed.
         m_frame = null;
         frame.dispose();
      }
      if ( m_handler != null )
         m_handler.OnBundleBrowserDestroyed( this );
   }

   private String GetTitle()
   {
      String name = m_bundle.GetName();
      // Fallback order: bundle name, then source file name, then an untitled label chosen by
      // IsFixed.
      if ( ( name == null ) || ( name.length() == 0 ) )
         name = ( m_source_file != null ) ? m_source_file.getName() : ( m_bundle.IsFixed() ? "Untitled Bundle" : "Untitled Collection" );
      // For example, a modified bundle named Rock shows "Rock *".
      return m_modified ? ( name + " *" ) : name;
   }

   // = Modified / save =======================================================

   public void SetModified( boolean modified )
   {
      m_modified = modified;
      // Only a detached frame is retitled here; an embedding owner learns of the change through
      // OnBundleBrowserStateChanged.
      if ( m_frame != null )
         m_frame.setTitle( GetTitle() );
      if ( m_handler != null )
         m_handler.OnBundleBrowserStateChanged( this );
   }

   /**
    * Asks to save a modified bundle (Yes/No/Cancel); false when the user cancelled.
    */
   public boolean AskClose()
   {
      if ( ! m_modified )
         return true;

      // A result of 1 saves first, 0 allows closing without saving, and any other value refuses
      // the close.
      final int result = L6Dialog.ShowYesNoCancel( GetParentWindow(), "Save Changes", "\"" + GetTitle() + "\" has been modified.\nSave the changes?" );
      if ( result == 1 )
      {
         Save( false );
         // If the user cancels the chooser or the write fails, Save leaves m_modified set, so the
         // close is refused.
         return ! m_modified;
      }
      return result == 0;
   }

   /**
    * Writes the bundle to the source file, or to a file picked by the user when save_as is set or
    * there is no source file yet.
    */
   public void Save( boolean save_as )
   {
      File file = m_source_file;
      if ( save_as || ( file == null ) )
      {
         File dir = m_default_dir;
         // The source file's folder takes precedence over the default directory.
         if ( m_source_file != null )
            dir = m_source_file.getParentFile();
         final String ext = L6ToneFileFilter.GetDefaultExtensionForObject( m_bundle );
         String name = m_bundle.GetName();
         // Without a bundle name, the proposal is named after the kind: Bundle when fixed,
         // Collection otherwise.
         if ( ( name == null ) || ( name.length() == 0 ) )
            name = m_bundle.IsFixed() ? "Bundle" : "Collection";
         final File proposed = L6FileUtils.PrepareFileName( dir, name, ext, true );
         final L6FileChooser.Filter filter = m_bundle.IsFixed() ? (L6FileChooser.Filter)new L6ToneFileFilter.BundleFileFilter() : (L6FileChooser.Filter)new L6ToneFileFilter.CollectionFileFilter();
         file = new L6FileChooser( GetParentWindow(), proposed, 2, filter, false, false ).Show();
         // A cancelled chooser writes nothing and leaves the source file and modified flag
         // untouched.
         if ( file == null )
            return;
      }

      try
      {
         L6IFFUtils.SaveFile( file, m_bundle );
      }
      catch ( IOException e )
      {
         // On failure an error is shown, and the source file and modified flag stay as they were.
         JOptionPane.showMessageDialog( GetParentWindow(), "Could not save " + file.getName() + ":\n" + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE );
         return;
      }

      // The chosen file becomes the source, so the next plain Save writes there without the
      // chooser.
      m_source_file = file;
      SetModified( false );
   }

   public void Update()
   {
      m_tree.Update();
   }

   // = Commands ==============================================================

   public void Edit()
   {
      OpenSelected( true );
   }

   public void Preview()
   {
      OpenSelected( false );
   }

   private void OpenSelected( boolean is_edit )
   {
      final L6Patch[] patches = m_tree.GetSelectedPatches();
      // Acts only when exactly one tone is selected; selected banks are not counted, so a tone
      // plus a bank still opens that tone.
      if ( ( patches.length == 1 ) && ( m_handler != null ) )
         m_handler.OnBundleBrowserEdit( this, patches[ 0 ], is_edit );
   }

   /**
    * Collection only: adds an empty bank.
    */
   public void NewFolder()
   {
      if ( ! CanCreateNewFolder() )
         return;

      final L6PatchBank bank = new L6PatchBank( DEFAULT_FOLDER_NAME, 0, false );
      // The validator is shown the full candidate bank list before the bundle itself is touched.
      final Vector banks = new Vector( m_bundle.GetBanks() );
      banks.add( bank );
      if ( ( m_validator != null ) && ! m_validator.ValidateChangeBundleStructure( m_bundle, banks, false ) )
         return;

      m_bundle.AddBank( bank );
      m_bundle.ValidateChildren();
      Update();
      SetModified( true );
   }

   /**
    * Collection only: removes the selected tones and banks (after confirmation).
    */
   public void Delete()
   {
      // Re-posts itself to the event thread, because it shows dialogs and reads the tree's
      // selection.
      if ( ! EventQueue.isDispatchThread() )
      {
         EventQueue.invokeLater( new Runnable()
         {
            public void run()
            {
               Delete();
            }
         } );
         return;
      }
      if ( ! CanDelete() )
         return;
      if ( ! L6Dialog.ShowYesNo( GetParentWindow(), "Delete", "Delete the selected items?" ) )
         return;

      final Object[] objects = m_tree.GetSelectedObjects();
      m_bundle.ValidateChildren();
      boolean changed = false;

      // Tones: one structure change per bank
      final Vector<L6PatchBank> banks_done = new Vector<L6PatchBank>();
      // Each bank is handled once, with all of its selected tones removed in a single SetPatches
      // call. For example, tones A and B from bank 1 give one validator call and one new list
      // without both.
      for ( int i = 0; i < objects.length; i++ )
      {
         if ( ! ( objects[ i ] instanceof L6Patch ) )
            continue;
         final L6PatchBank bank = new L6PatchPath( (L6Patch)objects[ i ] ).GetBank();
         if ( ( bank == null ) || banks_done.contains( bank ) )
            continue;
         banks_done.add( bank );

         final Vector patches = new Vector( bank.GetPatches() );
         // Removes every selected object from this bank's copy; objects that are not in the bank
         // are simply not found.
         for ( int j = 0; j < objects.length; j++ )
            patches.remove( objects[ j ] );
         // A bank the validator rejects keeps its tones, while other banks may still change.
         if ( ( m_validator == null ) || m_validator.ValidateChangeBankStructure( m_bundle, bank, patches ) )
         {
            bank.SetPatches( patches );
            changed = true;
         }
      }

      // Banks
      final Vector banks = new Vector( m_bundle.GetBanks() );
      boolean banks_removed = false;
      for ( int i = 0; i < objects.length; i++ )
      {
         if ( objects[ i ] instanceof L6PatchBank )
            banks_removed |= banks.remove( objects[ i ] );
      }
      // banks_removed keeps a tones-only selection from reaching the bundle validator.
      if ( banks_removed && ( ( m_validator == null ) || m_validator.ValidateChangeBundleStructure( m_bundle, banks, false ) ) )
      {
         m_bundle.RemoveAllBanks();
         for ( int i = 0; i < banks.size(); i++ )
            m_bundle.AddBank( (L6PatchBank)banks.get( i ) );
         changed = true;
      }

      // The tree is rebuilt and marked modified only when at least one bank or bundle change went
      // through.
      if ( changed )
      {
         m_bundle.ValidateChildren();
         Update();
         SetModified( true );
      }
   }

   /**
    * Converts a bundle into a collection (editable structure); it is then saved as a new file.
    */
   public void Unlock()
   {
      // Acts only on a fixed bundle; a collection is left as it is.
      if ( ! m_bundle.IsFixed() )
         return;
      m_bundle.SetFixed( false );
      // Every bank is unfixed as well, and null banks are skipped.
      for ( int i = 0; i < m_bundle.NumBanks(); i++ )
      {
         final L6PatchBank bank = m_bundle.GetBank( i );
         if ( bank != null )
            bank.SetFixed( false );
      }
      // Clearing the source file makes the next Save open the chooser, so the unlocked collection
      // does not overwrite the bundle file.
      m_source_file = null;
      Update();
      SetModified( true );
   }

   public boolean CanDelete()
   {
      // Deleting requires a collection and a non-empty selection.
      return ! m_bundle.IsFixed() && ( m_tree.NumSelectedObjects() > 0 );
   }

   public boolean CanCreateNewFolder()
   {
      return ! m_bundle.IsFixed();
   }

   public boolean CanPreview()
   {
      // Exactly one object is selected, and it is a tone.
      return ( m_tree.NumSelectedPatches() == 1 ) && ( m_tree.NumSelectedObjects() == 1 );
   }

   public boolean CanEdit()
   {
      return CanPreview();
   }

   public boolean CanSave()
   {
      return m_modified;
   }

   // = Tree handler ==========================================================

   /**
    * Forwards the tree's callbacks to the browser handler.
    */
   private class TreeHandler implements L6PatchTree.PatchTreeHandler
   {
      /**
       * Only tones are handled; any other object returns false.
       */
      public boolean OnEditObject( Object obj )
      {
         if ( ( obj instanceof L6Patch ) && ( m_handler != null ) )
         {
            m_handler.OnBundleBrowserEdit( L6BundleBrowser.this, (L6Patch)obj, true );
            return true;
         }
         return false;
      }

      public void OnPostModifyPatchTree()
      {
         SetModified( true );
      }

      public void OnTreeSelectionChanged()
      {
         if ( m_handler != null )
            m_handler.OnBundleBrowserSelectionChanged( L6BundleBrowser.this );
      }

      public boolean OnPatchTreeKeyPressed( KeyEvent e )
      {
         // Enter edits and Space previews; returning true makes the tree consume the key.
         if ( e.getKeyCode() == KeyEvent.VK_ENTER )
         {
            Edit();
            return true;
         }
         if ( e.getKeyCode() == KeyEvent.VK_SPACE )
         {
            Preview();
            return true;
         }
         return false;
      }

      public Object OnPatchTreeGetObjectForDroppedFile( File f )
      {
         return ( m_handler == null ) ? null : m_handler.OnBundleBrowserGetObjectForFile( f );
      }

      public String OnGetFileExtForPatchTreeObject( Object obj )
      {
         return ( m_handler == null ) ? null : m_handler.OnBundleBrowserOnGetFileExtForPatchTreeObject( L6BundleBrowser.this, obj );
      }

      /**
       * A bundle dropped on a bundle browser is not merged into it.
       */
      public boolean OnDropBundle( L6Bundle bundle )
      {
         return false;
      }
   }

   /**
    * Frame of a detached browser; closing it asks to save and destroys the browser.
    */
   private class BrowserFrame extends L6Frame
   {
      BrowserFrame( String title )
      {
         // With DO_NOTHING_ON_CLOSE, closing the window goes through OnClose, where AskClose can
         // refuse it.
         super( title, JFrame.DO_NOTHING_ON_CLOSE );
      }

      @Override
      public void OnClose( WindowEvent e )
      {
         if ( AskClose() )
            Destroy();
      }

      @Override
      public void OnDestroy()
      {
      }
   }

   // = Registry ==============================================================

   /**
    * Registry of the open bundle browsers.
    */
   public static class BundleBrowserMap
   {
      /**
       * Static list shared by all browsers, in registration order.
       */
      private static final Vector<L6BundleBrowser> g_browsers = new Vector<L6BundleBrowser>();

      private static void Register( L6BundleBrowser browser )
      {
         g_browsers.add( browser );
      }

      private static void Unregister( L6BundleBrowser browser )
      {
         g_browsers.remove( browser );
      }

      public static L6BundleBrowser[] GetOpenBundleBrowsers()
      {
         // A snapshot array, so callers can iterate while browsers unregister themselves.
         return g_browsers.toArray( new L6BundleBrowser[ 0 ] );
      }

      public static L6BundleBrowser GetBrowserForPatch( L6Patch patch )
      {
         // Finds the bundle that contains the tone, then compares bundles by identity.
         final L6Bundle bundle = L6PatchPath.GetParentBundle( patch );
         if ( bundle == null )
            return null;
         final L6BundleBrowser[] browsers = GetOpenBundleBrowsers();
         for ( int i = 0; i < browsers.length; i++ )
         {
            if ( browsers[ i ].GetBundle() == bundle )
               return browsers[ i ];
         }
         return null;
      }

      public static L6BundleBrowser GetBrowserForFile( File file )
      {
         if ( file == null )
            return null;
         final L6BundleBrowser[] browsers = GetOpenBundleBrowsers();
         for ( int i = 0; i < browsers.length; i++ )
         {
            final File src = browsers[ i ].GetSourceFile();
            // Compares absolute forms, so a relative path and its absolute equivalent match the
            // same browser.
            if ( ( src != null ) && src.getAbsoluteFile().equals( file.getAbsoluteFile() ) )
               return browsers[ i ];
         }
         return null;
      }
   }

   /**
    * Callbacks of a bundle browser to its owner (the librarian).
    */
   public interface BundleBrowserHandler
   {
      /**
       * is_edit is true from Edit, double-click and Enter, and false from Preview and Space.
       */
      public void OnBundleBrowserEdit( L6BundleBrowser browser, L6Patch patch, boolean is_edit );

      /** The modified, lock or name state changed. */
      public void OnBundleBrowserStateChanged( L6BundleBrowser browser );

      public void OnBundleBrowserSelectionChanged( L6BundleBrowser browser );

      /** Called before the browser detaches into its own frame; false keeps it embedded. */
      public boolean OnBundleBrowserToFrame( L6BundleBrowser browser );

      public void OnBundleBrowserDestroyed( L6BundleBrowser browser );

      public Object OnBundleBrowserGetObjectForFile( File file );

      public String OnBundleBrowserOnGetFileExtForPatchTreeObject( L6BundleBrowser browser, Object obj );
   }
}
