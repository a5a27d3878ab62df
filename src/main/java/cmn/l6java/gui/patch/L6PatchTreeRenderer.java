/*
 * Renders each patch tree node: the Swing default renderer prepares the label first, then the
 * node's user object picks the text and icon. For banks and patches, the name and a default icon
 * go into a shared Info, which a formatter may overwrite. Apply then copies the Info onto the
 * label, using the tree's open/closed or leaf icon when the Info holds no icon. Bundles show only
 * their name, and the formatter gets each item's position under its parent.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.resources.L6CommonResources;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Cell renderer of the patch tree: banks and patches are shown by name with a default icon, and
 * an optional formatter may replace text and icon per item (e.g. device location and sync state).
 */
public class L6PatchTreeRenderer extends DefaultTreeCellRenderer
{
   private Formatter       m_formatter = null;
   /**
    * One Info is reused for every cell, so each bank or patch render refills it through
    * SetDefaults before the formatter reads it.
    */
   private final Info      m_info = new Info();

   public L6PatchTreeRenderer()
   {
   }

   public void SetFormatter( Formatter formatter )
   {
      m_formatter = formatter;
   }

   @Override
   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean has_focus )
   {
      super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, has_focus );

      final Object obj = ( value instanceof DefaultMutableTreeNode ) ? ( (DefaultMutableTreeNode)value ).getUserObject() : value;
      final L6Bundle bundle = ( tree instanceof L6PatchTree ) ? ( (L6PatchTree)tree ).GetBundle() : null;

      if ( obj instanceof L6PatchBank )
      {
         final L6PatchBank bank = (L6PatchBank)obj;
         final int bank_index = IndexInParent( value );
         SetDefaults( bank.GetName(), L6CommonResources.SmallFileIcons.TONE_BANK );
         // A false return discards whatever the formatter wrote into m_info by restoring the
         // defaults, while true keeps its text and icon.
         if ( ( m_formatter != null ) && ! m_formatter.GetPatchTreeItemRenderInfo( m_info, bundle, bank, bank_index ) )
            SetDefaults( bank.GetName(), L6CommonResources.SmallFileIcons.TONE_BANK );
         Apply( expanded ? getOpenIcon() : getClosedIcon() );
      }
      else if ( obj instanceof L6Patch )
      {
         final L6Patch patch = (L6Patch)obj;
         final int patch_index = IndexInParent( value );
         // The bank index is the parent node's position under its own parent. For example, the
         // third patch of the second bank gives bank_index 1 and patch_index 2.
         final int bank_index = ( value instanceof TreeNode ) ? IndexInParent( ( (TreeNode)value ).getParent() ) : -1;
         // Patches have no default icon, so Apply shows the leaf icon unless the formatter
         // supplies one.
         SetDefaults( patch.GetName(), null );
         if ( ( m_formatter != null ) && ! m_formatter.GetPatchTreeItemRenderInfo( m_info, bundle, patch, bank_index, patch_index ) )
            SetDefaults( patch.GetName(), null );
         Apply( getLeafIcon() );
      }
      else if ( obj instanceof L6Bundle )
      {
         // Bundle nodes bypass the formatter and keep the icon set by the superclass call.
         setText( ( (L6Bundle)obj ).GetName() );
      }

      return this;
   }

   private void SetDefaults( String text, L6Image icon )
   {
      m_info.text = text;
      m_info.icon = icon;
   }

   private void Apply( javax.swing.Icon fallback_icon )
   {
      setText( m_info.text );
      setIcon( ( m_info.icon != null ) ? m_info.icon : fallback_icon );
   }

   private static int IndexInParent( Object node )
   {
      if ( ! ( node instanceof TreeNode ) )
         return -1;
      final TreeNode parent = ( (TreeNode)node ).getParent();
      // Returns -1 for a non-TreeNode value or a node without a parent, such as the root.
      return ( parent == null ) ? -1 : parent.getIndex( (TreeNode)node );
   }

   /**
    * Text and icon of one tree item, prefilled with the defaults.
    */
   public static class Info
   {
      public String  text = null;
      public L6Image icon = null;
   }

   /**
    * Supplies custom text/icon per item; returns true when the Info values are to be used.
    */
   public interface Formatter
   {
      public boolean GetPatchTreeItemRenderInfo( L6PatchTreeRenderer.Info info, L6Bundle bundle, L6PatchBank bank, int bank_index );

      public boolean GetPatchTreeItemRenderInfo( L6PatchTreeRenderer.Info info, L6Bundle bundle, L6Patch patch, int bank_index, int patch_index );
   }
}
