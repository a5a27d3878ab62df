/*
 * Mirrors an L6Bundle as a JTree whose hidden root holds one node per bank, with one leaf per tone
 * under each; nodes carry the model objects as user objects and are rebuilt from scratch instead
 * of edited in place. Renames and drops call ValidateChildren on the bundle, ask the optional
 * validator, and write to the bundle. Update then rebuilds the nodes, restores the expanded and
 * selected rows by index, and the handler hears OnPostModifyPatchTree. Drag and drop run through
 * PatchTreeTransferHandler and PatchTransferable, and the static g_drag_source tells a drop that
 * started in this tree apart from one from elsewhere. Selection events raised during a rebuild are
 * suppressed and replaced by one OnTreeSelectionChanged at the end of Update.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.gui.dnd.L6DataFlavors;
import cmn.l6java.gui.dnd.L6Transferables;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree view of a bundle: banks with their tones. Supports selection, rename, popup selection on a
 * right-click, double-click edit and drag and drop of tones, banks and tone files: a drop inside
 * the tree swaps (Ctrl-drag copies), a drop from another tree or of files replaces with a copy,
 * and in a collection tones can also be moved or added into a bank. Every change is first asked of
 * the BundleStructureValidator (none set = everything allowed).
 */
public class L6PatchTree extends JTree
{
   // Tree that started the current drag, to tell an internal drop from one from another tree
   private static L6PatchTree          g_drag_source = null;

   private final PatchTreeHandler      m_handler;
   private BundleStructureValidator    m_validator = null;
   private L6Bundle                    m_bundle;
   private final DefaultTreeModel      m_model;
   /**
    * Null means nothing was saved, so Update captures the current rows itself; empty arrays
    * restore nothing.
    */
   private int[]                       m_saved_expanded_rows = null;
   private int[]                       m_saved_selected_rows = null;
   /**
    * Blocks handler selection callbacks while Rebuild and the row restore change the selection.
    */
   private boolean                     m_rebuilding = false;

   public L6PatchTree( L6Bundle bundle, PatchTreeHandler handler, L6PatchTreeRenderer renderer )
   {
      // The placeholder root is replaced by the first Rebuild below.
      super( new DefaultTreeModel( new DefaultMutableTreeNode() ) );
      m_model = (DefaultTreeModel)getModel();
      // With asksAllowsChildren, nodes built with allowsChildren true (banks) show as folders even
      // when empty, and tone nodes show as leaves.
      m_model.setAsksAllowsChildren( true );
      m_bundle = bundle;
      m_handler = handler;

      if ( renderer != null )
         setCellRenderer( renderer );
      setRootVisible( false );
      setShowsRootHandles( true );
      // Discontiguous selection lets several tones and banks be picked for delete and drag.
      getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
      setDragEnabled( true );
      // DropMode.ON makes the drop location a node, whose user object becomes the target; the
      // empty area gives a null target.
      setDropMode( DropMode.ON );
      setTransferHandler( new PatchTreeTransferHandler() );

      addTreeSelectionListener( new TreeSelectionListener()
      {
         public void valueChanged( TreeSelectionEvent e )
         {
            if ( ! m_rebuilding && ( m_handler != null ) )
               m_handler.OnTreeSelectionChanged();
         }
      } );

      addMouseListener( new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            // A right-click selects the row under the mouse before the popup shows
            if ( SwingUtilities.isRightMouseButton( e ) || e.isPopupTrigger() )
            {
               final int row = getRowForLocation( e.getX(), e.getY() );
               if ( ( row >= 0 ) && ! isRowSelected( row ) )
                  setSelectionRow( row );
            }
         }

         @Override
         public void mouseClicked( MouseEvent e )
         {
            // Only a double left-click on a tone reaches OnEditObject; banks and the empty area
            // are ignored here.
            if ( ( e.getClickCount() == 2 ) && SwingUtilities.isLeftMouseButton( e ) && isEnabled() && ( m_handler != null ) )
            {
               final TreePath path = getPathForLocation( e.getX(), e.getY() );
               final Object obj = ObjectOf( path );
               if ( obj instanceof L6Patch )
                  m_handler.OnEditObject( obj );
            }
         }
      } );

      addKeyListener( new KeyAdapter()
      {
         @Override
         public void keyPressed( KeyEvent e )
         {
            // A consumed key is not passed on to JTree's own key bindings.
            if ( ( m_handler != null ) && m_handler.OnPatchTreeKeyPressed( e ) )
               e.consume();
         }
      } );

      // The first build neither restores rows nor notifies the handler.
      Rebuild();
   }

   // = Bundle / validator ====================================================

   public void SetValidator( BundleStructureValidator validator )
   {
      m_validator = validator;
   }

   public void SetBundle( L6Bundle bundle )
   {
      m_bundle = bundle;
      // Empty arrays rather than null, so the new bundle opens collapsed with nothing selected
      // instead of reusing the old bundle's rows.
      m_saved_expanded_rows = new int[ 0 ];
      m_saved_selected_rows = new int[ 0 ];
      Update();
   }

   public L6Bundle GetBundle()
   {
      return m_bundle;
   }

   // = Rebuild ===============================================================

   /**
    * Rebuilds the nodes from the bundle and restores the rows saved by SaveTreeRowSelections (or
    * the current ones when nothing was saved). Runs on the event thread.
    */
   public void Update()
   {
      if ( ! EventQueue.isDispatchThread() )
      {
         try
         {
            // invokeAndWait makes the caller wait until the rebuild has finished on the event
            // thread.
            EventQueue.invokeAndWait( new Runnable()
            {
               public void run()
               {
                  Update();
               }
            } );
            return;
         }
         catch ( Exception e )
         {
            // fall through and rebuild on this thread
         }
      }

      // Without a prior SaveTreeRowSelections, the rows of the tree as it is now are captured.
      if ( m_saved_expanded_rows == null )
         SaveTreeRowSelections();

      final int[] expanded = m_saved_expanded_rows;
      final int[] selected = m_saved_selected_rows;
      // Cleared so that each saved set of rows is applied by one Update only.
      m_saved_expanded_rows = null;
      m_saved_selected_rows = null;

      m_rebuilding = true;
      try
      {
         Rebuild();
         // The saved rows ascend, so expanding them in order rebuilds the same layout when the
         // structure is unchanged; rows past the end of the new tree are skipped.
         for ( int i = 0; i < expanded.length; i++ )
         {
            if ( expanded[ i ] < getRowCount() )
               expandRow( expanded[ i ] );
         }
         // Selections are restored by row index, not by object: after an earlier row disappears,
         // the selection lands on whatever now sits at that row, and rows past the end are
         // dropped.
         final Vector<Integer> rows = new Vector<Integer>();
         for ( int i = 0; i < selected.length; i++ )
         {
            if ( selected[ i ] < getRowCount() )
               rows.add( Integer.valueOf( selected[ i ] ) );
         }
         final int[] sel = new int[ rows.size() ];
         for ( int i = 0; i < sel.length; i++ )
            sel[ i ] = rows.get( i ).intValue();
         setSelectionRows( sel );
      }
      finally
      {
         m_rebuilding = false;
      }

      // One notification replaces all the selection events suppressed during the rebuild.
      if ( m_handler != null )
         m_handler.OnTreeSelectionChanged();
   }

   /**
    * Remembers the expanded and selected rows, restored by the next Update.
    */
   public void SaveTreeRowSelections()
   {
      final Vector<Integer> expanded = new Vector<Integer>();
      for ( int r = 0; r < getRowCount(); r++ )
      {
         if ( isExpanded( r ) )
            expanded.add( Integer.valueOf( r ) );
      }
      m_saved_expanded_rows = new int[ expanded.size() ];
      for ( int i = 0; i < m_saved_expanded_rows.length; i++ )
         m_saved_expanded_rows[ i ] = expanded.get( i ).intValue();

      final int[] sel = getSelectionRows();
      m_saved_selected_rows = ( sel == null ) ? new int[ 0 ] : sel.clone();
      // Stored ascending, which the expand loop in Update relies on as well.
      Arrays.sort( m_saved_selected_rows );
   }

   private void Rebuild()
   {
      // A null bundle gives an empty root, so the tree shows nothing.
      final DefaultMutableTreeNode root = new DefaultMutableTreeNode( m_bundle, true );
      if ( m_bundle != null )
      {
         for ( int b = 0; b < m_bundle.NumBanks(); b++ )
         {
            final L6PatchBank bank = m_bundle.GetBank( b );
            final DefaultMutableTreeNode bank_node = new DefaultMutableTreeNode( bank, true );
            root.add( bank_node );
            // A null bank still gets a node, so child index b stays equal to the bank index used
            // by SetSelection and ExpandBank.
            if ( bank == null )
               continue;
            for ( int p = 0; p < bank.NumPatches(); p++ )
               bank_node.add( new DefaultMutableTreeNode( bank.GetPatch( p ), false ) );
         }
      }
      // setRoot drops the old nodes along with their expansion and selection, which is why Update
      // restores rows afterwards.
      m_model.setRoot( root );
   }

   private DefaultMutableTreeNode GetRootNode()
   {
      return (DefaultMutableTreeNode)m_model.getRoot();
   }

   private static Object ObjectOf( TreePath path )
   {
      // A null path, as from a click or drop on the empty area, gives a null object.
      if ( path == null )
         return null;
      return ( (DefaultMutableTreeNode)path.getLastPathComponent() ).getUserObject();
   }

   // = Selection =============================================================

   public void SetSelection( L6Patch patch )
   {
      final DefaultMutableTreeNode root = GetRootNode();
      for ( int b = 0; b < root.getChildCount(); b++ )
      {
         final DefaultMutableTreeNode bank_node = (DefaultMutableTreeNode)root.getChildAt( b );
         for ( int p = 0; p < bank_node.getChildCount(); p++ )
         {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)bank_node.getChildAt( p );
            // Compares by identity and selects only the first match.
            if ( node.getUserObject() == patch )
            {
               SelectNode( node );
               return;
            }
         }
      }
   }

   public void SetSelection( int bank_index, int patch_index )
   {
      final DefaultMutableTreeNode root = GetRootNode();
      // Out-of-range indices are ignored silently.
      if ( ( bank_index < 0 ) || ( bank_index >= root.getChildCount() ) )
         return;
      final DefaultMutableTreeNode bank_node = (DefaultMutableTreeNode)root.getChildAt( bank_index );
      if ( ( patch_index < 0 ) || ( patch_index >= bank_node.getChildCount() ) )
         return;
      SelectNode( (DefaultMutableTreeNode)bank_node.getChildAt( patch_index ) );
   }

   private void SelectNode( DefaultMutableTreeNode node )
   {
      final TreePath path = new TreePath( node.getPath() );
      setSelectionPath( path );
      scrollPathToVisible( path );
   }

   public void ExpandBank( int bank_index )
   {
      final DefaultMutableTreeNode root = GetRootNode();
      if ( ( bank_index < 0 ) || ( bank_index >= root.getChildCount() ) )
         return;
      expandPath( new TreePath( ( (DefaultMutableTreeNode)root.getChildAt( bank_index ) ).getPath() ) );
   }

   /**
    * Selected banks and tones in row order.
    */
   public Object[] GetSelectedObjects()
   {
      final int[] rows = getSelectionRows();
      if ( rows == null )
         return new Object[ 0 ];
      // Sorting makes the result follow row order regardless of the order of clicks.
      final int[] sorted = rows.clone();
      Arrays.sort( sorted );
      final Vector<Object> objects = new Vector<Object>();
      for ( int i = 0; i < sorted.length; i++ )
      {
         final Object obj = ObjectOf( getPathForRow( sorted[ i ] ) );
         // Nodes of null banks or null tones are left out.
         if ( ( obj instanceof L6Patch ) || ( obj instanceof L6PatchBank ) )
            objects.add( obj );
      }
      return objects.toArray();
   }

   /**
    * Only the selected tones; a selected bank does not add its tones.
    */
   public L6Patch[] GetSelectedPatches()
   {
      final Object[] objects = GetSelectedObjects();
      final Vector<L6Patch> patches = new Vector<L6Patch>();
      for ( int i = 0; i < objects.length; i++ )
      {
         if ( objects[ i ] instanceof L6Patch )
            patches.add( (L6Patch)objects[ i ] );
      }
      return patches.toArray( new L6Patch[ 0 ] );
   }

   /**
    * Recomputed from the selection on every call.
    */
   public int NumSelectedPatches()
   {
      return GetSelectedPatches().length;
   }

   public int NumSelectedObjects()
   {
      return GetSelectedObjects().length;
   }

   // = Rename ================================================================

   public boolean CanRenameSelected()
   {
      return isEnabled() && ( NumSelectedObjects() == 1 );
   }

   /**
    * Prompts for a new name of the selected tone or bank; the validator must approve it.
    */
   public void RenameSelected()
   {
      // Re-posts itself to the event thread, because it shows a dialog.
      if ( ! EventQueue.isDispatchThread() )
      {
         EventQueue.invokeLater( new Runnable()
         {
            public void run()
            {
               RenameSelected();
            }
         } );
         return;
      }

      if ( ! CanRenameSelected() )
         return;

      final Object obj = GetSelectedObjects()[ 0 ];
      // The single selected object is a tone or a bank, because GetSelectedObjects keeps only
      // those.
      final String old_name = ( obj instanceof L6Patch ) ? ( (L6Patch)obj ).GetName() : ( (L6PatchBank)obj ).GetName();
      final Object input = JOptionPane.showInputDialog( SwingUtilities.getWindowAncestor( this ), "New name:", "Rename", JOptionPane.PLAIN_MESSAGE, null, null, old_name );
      if ( input == null )
         return;
      final String new_name = input.toString().trim();
      // A blank or unchanged name returns without asking the validator.
      if ( ( new_name.length() == 0 ) || new_name.equals( old_name ) )
         return;

      if ( m_bundle != null )
         m_bundle.ValidateChildren();
      final L6PatchPath path = ( obj instanceof L6Patch ) ? new L6PatchPath( (L6Patch)obj ) : new L6PatchPath( (L6PatchBank)obj );
      if ( ( m_validator != null ) && ! m_validator.ValidateRename( path, new_name ) )
      {
         // A rejected rename only beeps and leaves the name unchanged.
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      if ( obj instanceof L6Patch )
         ( (L6Patch)obj ).SetName( new_name );
      else
         ( (L6PatchBank)obj ).SetName( new_name );

      // Renaming moves no rows, so the captured rows restore the same expansion and selection.
      Update();
      if ( m_handler != null )
         m_handler.OnPostModifyPatchTree();
   }

   // = Drop handling =========================================================

   /**
    * Applies dropped tones/banks to the target object (a tone, a bank, or null for the empty
    * area). Returns true when the bundle changed.
    */
   private boolean DropObjects( Object[] objects, Object target, boolean copy, boolean internal )
   {
      if ( ( objects == null ) || ( objects.length == 0 ) || ( m_bundle == null ) )
         return false;
      m_bundle.ValidateChildren();
      final Object first = objects[ 0 ];

      // An internal non-copy drop rearranges in place. The first dragged object decides: tone on
      // tone and bank on bank swap just those two; tones on a bank in a collection move every
      // dragged tone.
      if ( internal && ! copy )
      {
         if ( ( first instanceof L6Patch ) && ( target instanceof L6Patch ) && ( first != target ) )
            return SwapPatches( (L6Patch)first, (L6Patch)target );
         if ( ( first instanceof L6PatchBank ) && ( target instanceof L6PatchBank ) && ( first != target ) )
            return SwapBanks( (L6PatchBank)first, (L6PatchBank)target );
         if ( ! m_bundle.IsFixed() && ( first instanceof L6Patch ) && ( target instanceof L6PatchBank ) )
            return MovePatches( PatchesOf( objects, false ), (L6PatchBank)target );
         return false;
      }

      // Drops that are copies or come from another tree use clones, so the two bundles never share
      // tone objects.
      if ( first instanceof L6Patch )
      {
         final L6Patch[] clones = PatchesOf( objects, true );
         if ( target instanceof L6Patch )
            return ReplacePatches( clones, (L6Patch)target );
         if ( ( target instanceof L6PatchBank ) && ! m_bundle.IsFixed() )
            return AddPatches( clones, (L6PatchBank)target );
         return false;
      }

      if ( first instanceof L6PatchBank )
      {
         // A bank on a bank copies the first dragged bank's tones into the target; this path is
         // not limited to collections.
         if ( target instanceof L6PatchBank )
            return ReplaceBank( (L6PatchBank)( (L6PatchBank)first ).clone(), (L6PatchBank)target );
         // Dropping banks on the empty area appends clones of all of them, in a collection only.
         if ( ( target == null ) && ! m_bundle.IsFixed() )
            return AddBanks( objects );
      }
      return false;
   }

   private boolean DropFiles( List files, Object target )
   {
      final Vector<L6Patch> patches = new Vector<L6Patch>();
      for ( int i = 0; i < files.size(); i++ )
      {
         // Entries that are not files are skipped, and without a handler nothing loads.
         if ( ! ( files.get( i ) instanceof File ) || ( m_handler == null ) )
            continue;
         final Object obj = m_handler.OnPatchTreeGetObjectForDroppedFile( (File)files.get( i ) );
         // Bundle files go to OnDropBundle, whose result is ignored, and do not count as a change
         // here.
         if ( obj instanceof L6Bundle )
            m_handler.OnDropBundle( (L6Bundle)obj );
         else if ( obj instanceof L6Patch )
            patches.add( (L6Patch)obj );
      }
      if ( ( patches.size() == 0 ) || ( m_bundle == null ) )
         return false;

      m_bundle.ValidateChildren();
      final L6Patch[] loaded = patches.toArray( new L6Patch[ 0 ] );
      // Loaded tones follow the same replace and add rules as copied tones.
      if ( target instanceof L6Patch )
         return ReplacePatches( loaded, (L6Patch)target );
      if ( ( target instanceof L6PatchBank ) && ! m_bundle.IsFixed() )
         return AddPatches( loaded, (L6PatchBank)target );
      return false;
   }

   private static L6Patch[] PatchesOf( Object[] objects, boolean clone )
   {
      final Vector<L6Patch> patches = new Vector<L6Patch>();
      for ( int i = 0; i < objects.length; i++ )
      {
         if ( objects[ i ] instanceof L6Patch )
            patches.add( clone ? (L6Patch)( (L6Patch)objects[ i ] ).clone() : (L6Patch)objects[ i ] );
      }
      return patches.toArray( new L6Patch[ 0 ] );
   }

   private boolean SwapPatches( L6Patch a, L6Patch b )
   {
      final L6PatchPath pa = new L6PatchPath( a );
      final L6PatchPath pb = new L6PatchPath( b );
      // Both tones must resolve to a valid slot; the swap can cross banks, since each bank is
      // looked up through its path.
      if ( ! pa.IsValidPatchIndex() || ! pb.IsValidPatchIndex() )
         return false;
      if ( ( m_validator != null ) && ! m_validator.ValidateSwap( pa, pb ) )
         return false;
      pa.GetBank().SetPatch( pa.GetPatchIndex(), b );
      pb.GetBank().SetPatch( pb.GetPatchIndex(), a );
      return true;
   }

   private boolean SwapBanks( L6PatchBank a, L6PatchBank b )
   {
      final int ia = L6PatchPath.GetIndex( a );
      final int ib = L6PatchPath.GetIndex( b );
      // A negative index means the bank is not found in the bundle.
      if ( ( ia < 0 ) || ( ib < 0 ) )
         return false;
      if ( ( m_validator != null ) && ! m_validator.ValidateSwap( new L6PatchPath( a ), new L6PatchPath( b ) ) )
         return false;
      m_bundle.SetBank( ia, b );
      m_bundle.SetBank( ib, a );
      return true;
   }

   /**
    * Collection only: moves tones to the end of the target bank, asking the validator for every
    * bank whose contents change.
    */
   private boolean MovePatches( L6Patch[] patches, L6PatchBank target )
   {
      final List<L6Patch> moved = Arrays.asList( patches );
      final Vector<L6PatchBank> banks = new Vector<L6PatchBank>();
      final Vector<Vector> contents = new Vector<Vector>();

      for ( int i = 0; i < patches.length; i++ )
      {
         final L6PatchPath path = new L6PatchPath( patches[ i ] );
         final L6PatchBank bank = path.GetBank();
         // Each source bank other than the target is recorded once, with its list minus the moved
         // tones.
         if ( ( bank != null ) && ( bank != target ) && ! banks.contains( bank ) )
         {
            final Vector v = new Vector( bank.GetPatches() );
            v.removeAll( moved );
            banks.add( bank );
            contents.add( v );
         }
      }
      final Vector tv = new Vector( target.GetPatches() );
      tv.removeAll( moved );
      // Moved tones are taken out and then appended at the end. For example, a target [A, B, C]
      // receiving B and X becomes [A, C, B, X].
      tv.addAll( moved );
      banks.add( target );
      contents.add( tv );

      // Every bank is checked before any is changed, so one rejection leaves all of them
      // untouched.
      if ( m_validator != null )
      {
         for ( int i = 0; i < banks.size(); i++ )
         {
            if ( ! m_validator.ValidateChangeBankStructure( m_bundle, banks.get( i ), contents.get( i ) ) )
               return false;
         }
      }
      for ( int i = 0; i < banks.size(); i++ )
         banks.get( i ).SetPatches( contents.get( i ) );
      return true;
   }

   /**
    * Puts the tones into consecutive slots starting at the target tone's slot (within its bank).
    */
   private boolean ReplacePatches( L6Patch[] patches, L6Patch target )
   {
      final L6PatchPath target_path = new L6PatchPath( target );
      if ( ! target_path.IsValidPatchIndex() )
         return false;
      final L6PatchBank bank = target_path.GetBank();
      boolean changed = false;
      for ( int i = 0; i < patches.length; i++ )
      {
         final int index = target_path.GetPatchIndex() + i;
         // Tones past the end of the bank are dropped. For example, at slot 5 of an 8-slot bank, 4
         // tones fill slots 5 to 7 and the fourth is not placed.
         if ( index >= bank.NumPatches() )
            break;
         final L6Patch old_patch = bank.GetPatch( index );
         // An empty slot is skipped along with the tone meant for it, and so is a slot the
         // validator rejects.
         if ( old_patch == null )
            continue;
         final L6PatchPath path = new L6PatchPath( old_patch );
         if ( ( m_validator != null ) && ! m_validator.ValidateReplace( patches[ i ], path ) )
            continue;
         bank.SetPatch( index, patches[ i ] );
         changed = true;
      }
      // True when at least one slot was written.
      return changed;
   }

   /**
    * Collection only: appends the tones to the bank.
    */
   private boolean AddPatches( L6Patch[] patches, L6PatchBank bank )
   {
      final Vector v = new Vector( bank.GetPatches() );
      v.addAll( Arrays.asList( patches ) );
      // The validator sees the whole new list: the old tones followed by the added ones.
      if ( ( m_validator != null ) && ! m_validator.ValidateChangeBankStructure( m_bundle, bank, v ) )
         return false;
      bank.SetPatches( v );
      return true;
   }

   private boolean ReplaceBank( L6PatchBank new_bank, L6PatchBank target )
   {
      final L6PatchPath path = new L6PatchPath( target );
      if ( ( m_validator != null ) && ! m_validator.ValidateReplace( new_bank, path ) )
         return false;
      // The target bank object and its name stay; only its tones are replaced.
      target.SetPatches( new_bank.GetPatches() );
      return true;
   }

   /**
    * Collection only: appends copies of the dropped banks to the bundle.
    */
   private boolean AddBanks( Object[] objects )
   {
      final Vector<L6PatchBank> added = new Vector<L6PatchBank>();
      for ( int i = 0; i < objects.length; i++ )
      {
         if ( objects[ i ] instanceof L6PatchBank )
            added.add( (L6PatchBank)( (L6PatchBank)objects[ i ] ).clone() );
      }
      final Vector banks = new Vector( m_bundle.GetBanks() );
      banks.addAll( added );
      // The clones are added to the bundle only after the full candidate list is approved.
      if ( ( m_validator != null ) && ! m_validator.ValidateChangeBundleStructure( m_bundle, banks, false ) )
         return false;
      for ( int i = 0; i < added.size(); i++ )
         m_bundle.AddBank( added.get( i ) );
      return true;
   }

   /**
    * Drag source and drop target of the tree.
    */
   private class PatchTreeTransferHandler extends TransferHandler
   {
      @Override
      public int getSourceActions( JComponent c )
      {
         // Both actions are offered; a drop with COPY takes the copy path in DropObjects.
         return COPY_OR_MOVE;
      }

      @Override
      protected Transferable createTransferable( JComponent c )
      {
         final Object[] objects = GetSelectedObjects();
         if ( ! isEnabled() || ( objects.length == 0 ) )
            return null;
         // Set when a drag starts and cleared in exportDone, so a drop made while it points at
         // this tree counts as internal.
         g_drag_source = L6PatchTree.this;
         return new PatchTransferable( objects );
      }

      @Override
      protected void exportDone( JComponent source, Transferable data, int action )
      {
         g_drag_source = null;
      }

      @Override
      public boolean canImport( TransferSupport support )
      {
         if ( ! support.isDrop() || ! isEnabled() )
            return false;
         // Accepts only real drops whose data is either an object list or a file list.
         return support.isDataFlavorSupported( L6DataFlavors.OBJECTLIST ) || support.isDataFlavorSupported( DataFlavor.javaFileListFlavor );
      }

      @Override
      public boolean importData( TransferSupport support )
      {
         if ( ! canImport( support ) )
            return false;

         final JTree.DropLocation location = (JTree.DropLocation)support.getDropLocation();
         final Object target = ObjectOf( location.getPath() );
         // Only an explicit COPY action copies; a MOVE from another tree still clones, because
         // that drop is not internal.
         final boolean copy = ( support.getDropAction() == COPY );
         boolean changed = false;

         try
         {
            if ( support.isDataFlavorSupported( L6DataFlavors.OBJECTLIST ) )
            {
               final Object data = support.getTransferable().getTransferData( L6DataFlavors.OBJECTLIST );
               final Object[] objects = ( (L6Transferables.TransferableObjectList.TransferableObjectListData)data ).GetObjects();
               // An object list is preferred over files when both are offered, as by
               // PatchTransferable itself.
               changed = DropObjects( objects, target, copy, g_drag_source == L6PatchTree.this );
            }
            else
            {
               changed = DropFiles( (List)support.getTransferable().getTransferData( DataFlavor.javaFileListFlavor ), target );
            }
         }
         catch ( Exception e )
         {
            // Any exception, such as an unsupported flavor or a failing read, rejects the drop
            // without a rebuild.
            return false;
         }

         if ( changed )
         {
            m_bundle.ValidateChildren();
            // The rows are captured before the rebuild so the current expansion and selection
            // return afterwards.
            SaveTreeRowSelections();
            Update();
            if ( m_handler != null )
               m_handler.OnPostModifyPatchTree();
         }
         return changed;
      }
   }

   /**
    * The dragged objects as an object list, plus the tones as temporary tone files for drops
    * outside the program (written when first asked for).
    */
   private class PatchTransferable implements Transferable
   {
      private final Object[]                               m_objects;
      private final L6Transferables.TransferableObjectList m_list;
      /**
       * Built on the first file-list request and returned again on every later one.
       */
      private List<File>                                   m_files = null;

      PatchTransferable( Object[] objects )
      {
         m_objects = objects;
         m_list = new L6Transferables.TransferableObjectList( objects );
      }

      public DataFlavor[] getTransferDataFlavors()
      {
         return new DataFlavor[] { L6DataFlavors.OBJECTLIST, DataFlavor.javaFileListFlavor };
      }

      public boolean isDataFlavorSupported( DataFlavor flavor )
      {
         return L6DataFlavors.OBJECTLIST.equals( flavor ) || DataFlavor.javaFileListFlavor.equals( flavor );
      }

      public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
      {
         if ( L6DataFlavors.OBJECTLIST.equals( flavor ) )
            return m_list.getTransferData( flavor );
         if ( ! DataFlavor.javaFileListFlavor.equals( flavor ) )
            throw new UnsupportedFlavorException( flavor );

         if ( m_files == null )
         {
            // The files go in a fixed subfolder of the system temporary directory.
            final File dir = new File( System.getProperty( "java.io.tmpdir" ), "l6patchtree" );
            dir.mkdirs();
            final Vector<File> files = new Vector<File>();
            for ( int i = 0; i < m_objects.length; i++ )
            {
               // Only tones become files; banks are skipped, and without a handler no files are
               // written.
               if ( ! ( m_objects[ i ] instanceof L6Patch ) || ( m_handler == null ) )
                  continue;
               final L6Patch patch = (L6Patch)m_objects[ i ];
               final String ext = m_handler.OnGetFileExtForPatchTreeObject( patch );
               // The file is named from the tone's name and the extension the handler gives.
               final File file = new File( dir, L6FileUtils.PrepareFileName( patch.GetName(), ext ) );
               L6IFFUtils.SaveFile( file, patch );
               // The temporary file is removed when the JVM exits.
               file.deleteOnExit();
               files.add( file );
            }
            m_files = files;
         }
         return m_files;
      }
   }

   /**
    * Callbacks of the tree to its owner.
    */
   public interface PatchTreeHandler
   {
      /** Double-click on a tone. */
      public boolean OnEditObject( Object obj );

      /** Called after every approved change of the bundle structure. */
      public void OnPostModifyPatchTree();

      public void OnTreeSelectionChanged();

      /** Called first for every key press; true = consumed. */
      public boolean OnPatchTreeKeyPressed( KeyEvent e );

      /** Loads a dropped file into an L6Patch or an L6Bundle (or null). */
      public Object OnPatchTreeGetObjectForDroppedFile( File f );

      /** File extension for a tone dragged out as a file. */
      public String OnGetFileExtForPatchTreeObject( Object obj );

      /** A bundle file was dropped on the tree. */
      public boolean OnDropBundle( L6Bundle bundle );
   }

   /**
    * Asked before every change of a bundle; each method returns true to allow the change.
    */
   public interface BundleStructureValidator
   {
      public boolean ValidateChangeBankStructure( L6Bundle parent_bundle, L6PatchBank old_bank, Vector new_patches );

      /**
       * Every call in this tree and in L6BundleBrowser passes false for is_paste.
       */
      public boolean ValidateChangeBundleStructure( L6Bundle parent_bundle, Vector new_banks, boolean is_paste );

      public boolean ValidateReplace( L6Patch new_patch, L6PatchPath target );

      public boolean ValidateReplace( L6PatchBank new_bank, L6PatchPath target );

      public boolean ValidateSwap( L6PatchPath a, L6PatchPath b );

      public boolean ValidateRename( L6PatchPath path, String new_name );
   }
}
