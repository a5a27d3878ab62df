package cmn.l6java.gui.patch;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchTemplate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Modal dialog listing the items of a tone template as check boxes. In "apply" mode it lists the
 * items of a template; in "create" mode the items of the current tone, plus a name field for the
 * new template. Show returns the checked items, or null on cancel.
 */
public class L6TemplateDialog extends L6Dialog
{
   private static final String                 kOK = "ok";
   private static final String                 kCANCEL = "cancel";

   private final L6PatchTemplate.TemplateItem[] m_items;
   private final JCheckBox[]                   m_checks;
   private final JTextField                    m_name_field;
   private L6PatchTemplate.TemplateItem[]      m_result = null;
   private String                              m_name = null;

   /**
    * Apply mode: pick which items of the template to apply.
    */
   public L6TemplateDialog( Frame owner, L6ParamMap map, L6PatchTemplate template )
   {
      this( owner, "Apply Template", map.GetTemplateItemsFromTemplate( template ), false );
   }

   /**
    * Create mode: pick which items of the tone go into a new template and name it.
    */
   public L6TemplateDialog( Frame owner, L6ParamMap map, L6Patch patch )
   {
      this( owner, "Create Template", map.GetTemplateItemsFromPatch( patch ), true );
   }

   private L6TemplateDialog( Frame owner, String title, L6PatchTemplate.TemplateItem[] items, boolean ask_name )
   {
      super( owner, title, true );
      // A null item list becomes an empty array, so OK then returns an empty array rather than
      // null.
      m_items = ( items == null ) ? new L6PatchTemplate.TemplateItem[ 0 ] : items;
      m_checks = new JCheckBox[ m_items.length ];

      GetPanel().SetBorderLayout( 5, 5 );
      GetPanel().setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

      if ( ask_name )
      {
         final JPanel name_panel = new JPanel( new BorderLayout( 5, 0 ) );
         name_panel.add( new JLabel( "Template name:" ), BorderLayout.WEST );
         m_name_field = new JTextField( 20 );
         name_panel.add( m_name_field, BorderLayout.CENTER );
         GetPanel().Add( name_panel, BorderLayout.NORTH );
      }
      else
      {
         m_name_field = null;
         GetPanel().Add( new JLabel( "Choose the parts of the template to apply:" ), BorderLayout.NORTH );
      }

      final JPanel list = new JPanel( new GridLayout( 0, 1 ) );
      for ( int i = 0; i < m_items.length; i++ )
      {
         // Each box is labelled with the item's toString and starts checked, so pressing OK
         // straight away takes every item.
         m_checks[ i ] = new JCheckBox( String.valueOf( m_items[ i ] ), true );
         list.add( m_checks[ i ] );
      }
      final JScrollPane scroll = new JScrollPane( list );
      // The preferred height is the list height plus 4, clamped to 60..300. For example, a 100 px
      // list gives 104 and a 400 px list gives 300.
      scroll.setPreferredSize( new java.awt.Dimension( 260, Math.min( 300, Math.max( 60, list.getPreferredSize().height + 4 ) ) ) );
      GetPanel().Add( scroll, BorderLayout.CENTER );

      final JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 0 ) );
      buttons.add( SetDefaultButton( new L6ActionButton( "OK", this, kOK ) ) );
      buttons.add( new L6ActionButton( "Cancel", this, kCANCEL ) );
      GetPanel().Add( buttons, BorderLayout.SOUTH );
   }

   /**
    * Shows the dialog modally; returns the checked items, or null when cancelled.
    */
   public L6PatchTemplate.TemplateItem[] Show()
   {
      // Reset so that closing the window without OK returns null, even when the dialog is shown
      // again.
      m_result = null;
      pack();
      setLocationRelativeTo( getOwner() );
      // Modal, so this blocks until Close; OnAction fills m_result in the meantime.
      setVisible( true );
      return m_result;
   }

   /**
    * The template name entered in create mode, or null.
    */
   public String GetName()
   {
      return m_name;
   }

   public void OnAction( ActionEvent e )
   {
      final String cmd = e.getActionCommand();
      if ( cmd == kOK )
      {
         if ( m_name_field != null )
         {
            final String name = m_name_field.getText().trim();
            // An empty or blank name beeps and keeps the dialog open, with no result.
            if ( name.length() == 0 )
            {
               Toolkit.getDefaultToolkit().beep();
               m_name_field.requestFocus();
               return;
            }
            m_name = name;
         }

         // First count the checked boxes to size the array, then fill it, keeping the original
         // item order.
         int n = 0;
         for ( int i = 0; i < m_checks.length; i++ )
         {
            if ( m_checks[ i ].isSelected() )
               n++;
         }
         m_result = new L6PatchTemplate.TemplateItem[ n ];
         n = 0;
         for ( int i = 0; i < m_checks.length; i++ )
         {
            if ( m_checks[ i ].isSelected() )
               m_result[ n++ ] = m_items[ i ];
         }
         Close();
      }
      else if ( cmd == kCANCEL )
      {
         m_result = null;
         // Also clear the name so that GetName returns null after a cancel.
         m_name = null;
         Close();
      }
   }
}
