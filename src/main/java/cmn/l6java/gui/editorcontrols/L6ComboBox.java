/*
 * Drop-down control that binds a param to a list of choices through its own L6ControlCore. Each
 * time it is painted or opened, the item list is rebuilt by GetItems, and the current choice is
 * found by comparing value bits. A left-button press and release inside the combo opens a
 * JPopupMenu with a JList. Releasing over a row writes that item's bits to the core with notify
 * set. paintComponent draws a state image, then the selection (through the custom renderer or a
 * plain label), then the arrow.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Drop-down selector bound to a param. The items are the value/object pairs of the param's
 * association format, or the pairs given by SetListDataOverride. A click opens the item list as a
 * popup; picking an item stores its value and fires the change.
 */
public class L6ComboBox extends JComponent implements IL6Control
{
   /**
    * Popup list height cap used whenever m_max_height is zero or negative.
    */
   private static final int        DEFAULT_MAX_HEIGHT = 300;
   /**
    * Pixels kept free at the right edge for the arrow; the selection is drawn narrower by this
    * much while the arrow is shown.
    */
   private static final int        ARROW_WIDTH = 12;

   private final L6Image           m_img_closed;
   private final L6Image           m_img_pressed;
   private final L6Image           m_img_open;
   private final L6ControlCore     m_core;

   /**
    * When null, the selection is painted with m_default_label and popup rows fall back to plain
    * text.
    */
   private ComboBoxListRenderer    m_renderer = null;
   private boolean                 m_renderer_for_list = true;
   private boolean                 m_draw_frame_images = true;
   private int                     m_max_height = -1;
   private boolean                 m_arrow_shown = true;
   private Color                   m_popup_fg = null;
   private Color                   m_popup_bg = null;
   private Color                   m_popup_sel_bg = null;
   private Color                   m_popup_sel_fg = null;
   /**
    * The same array is also handed to the core so that GetFormattedValue yields the override's
    * text.
    */
   private L6AssociationFormat.ObjectValuePair[] m_list_override = null;

   /**
    * True between a left press and its release; it picks the pressed image during painting.
    */
   private boolean                 m_pressed = false;
   /**
    * Set and cleared by the popup's listener; it picks the open image, which takes precedence over
    * the pressed one.
    */
   private boolean                 m_popup_open = false;
   private final JLabel            m_default_label = new JLabel();
   /**
    * Renderer components are painted through this pane, which is added as a child in the
    * constructor, so they never have to be placed in the combo themselves.
    */
   private final CellRendererPane  m_render_pane = new CellRendererPane();

   public L6ComboBox( L6Image closed, L6Image pressed, L6Image open )
   {
      m_img_closed = closed;
      m_img_pressed = pressed;
      m_img_open = open;
      m_core = new L6ControlCore( this );
      setOpaque( false );
      add( m_render_pane );
      // Without a closed image, the size is left to whatever sets it later.
      if ( closed != null )
      {
         setSize( closed.Width(), closed.Height() );
         setPreferredSize( new Dimension( closed.Width(), closed.Height() ) );
      }

      addMouseListener( new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            // Only the left button of an enabled combo arms the press.
            if ( ! isEnabled() || ( e.getButton() != MouseEvent.BUTTON1 ) )
               return;
            m_pressed = true;
            repaint();
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            // A release with no armed press, such as one after a right-button press, is ignored.
            if ( ! m_pressed )
               return;
            m_pressed = false;
            repaint();
            // The popup opens only when the release is still inside the combo, so dragging off
            // cancels the click; (0, getHeight()) places it directly below.
            if ( isEnabled() && contains( e.getPoint() ) )
               ShowPopup( L6ComboBox.this, 0, getHeight() );
         }
      } );
   }

   // = Settings ==============================================================

   public void SetRenderer( ComboBoxListRenderer renderer )
   {
      // Defaults: the renderer also draws the list rows, and the frame images stay visible.
      SetRenderer( renderer, true, true );
   }

   /**
    * renderer_for_list: the renderer also draws the popup list cells (otherwise plain text);
    * draw_frame_images: the combo's closed/pressed/open images are drawn behind the selection.
    */
   public void SetRenderer( ComboBoxListRenderer renderer, boolean renderer_for_list, boolean draw_frame_images )
   {
      m_renderer = renderer;
      m_renderer_for_list = renderer_for_list;
      m_draw_frame_images = draw_frame_images;
      repaint();
   }

   /**
    * Maximum height of the popup list in pixels; -1 = default.
    */
   public void SetMaxHeight( int px )
   {
      m_max_height = px;
   }

   public void SetComboArrowShown( boolean shown )
   {
      m_arrow_shown = shown;
      repaint();
   }

   /**
    * Colors of the popup list: text, background, selected background, selected text.
    */
   public void SetPopupColors( Color fg, Color bg, Color sel_bg, Color sel_fg )
   {
      m_popup_fg = fg;
      m_popup_bg = bg;
      m_popup_sel_bg = sel_bg;
      m_popup_sel_fg = sel_fg;
   }

   /**
    * Items used instead of the definition's association format (listed by their order key).
    */
   public void SetListDataOverride( L6AssociationFormat.ObjectValuePair[] pairs )
   {
      m_list_override = pairs;
      // Writes the core's package-private field directly.
      m_core.m_pairs_override = pairs;
      repaint();
   }

   // = Items =================================================================

   private L6AssociationFormat.ObjectValuePair[] GetItems()
   {
      if ( m_list_override != null )
      {
         // Sorting a clone leaves the caller's array untouched; orders 2, 0, 1 come out as 0, 1,
         // 2, and ties keep their given order because the object sort is stable.
         final L6AssociationFormat.ObjectValuePair[] items = m_list_override.clone();
         Arrays.sort( items, new Comparator<L6AssociationFormat.ObjectValuePair>()
         {
            public int compare( L6AssociationFormat.ObjectValuePair a, L6AssociationFormat.ObjectValuePair b )
            {
               return Integer.compare( a.order, b.order );
            }
         } );
         return items;
      }

      final L6ParamFormat format = m_core.GetFormat();
      if ( format instanceof L6AssociationFormat )
      {
         final Vector pairs = ( (L6AssociationFormat)format ).GetAllPairsOrdered();
         if ( pairs != null )
         {
            final L6AssociationFormat.ObjectValuePair[] items = new L6AssociationFormat.ObjectValuePair[ pairs.size() ];
            for ( int i = 0; i < items.length; i++ )
               items[ i ] = (L6AssociationFormat.ObjectValuePair)pairs.get( i );
            return items;
         }
      }
      // No override, no association format, or a null pair list all give an empty array, and
      // ShowPopup then returns without opening anything.
      return new L6AssociationFormat.ObjectValuePair[ 0 ];
   }

   /**
    * The item for the current value; a text-only pair from the format when no item matches.
    */
   private L6AssociationFormat.ObjectValuePair GetSelectedItem( L6AssociationFormat.ObjectValuePair[] items )
   {
      final int bits = m_core.GetValueRef().GetBits();
      for ( int i = 0; i < items.length; i++ )
      {
         // The first non-null item whose bits equal the value wins.
         if ( ( items[ i ] != null ) && ( items[ i ].value.GetBits() == bits ) )
            return items[ i ];
      }
      // When no item matches, the core's text for the value (flags 0, no number fallback) is
      // wrapped in a new pair with order 0; empty text gives null, so nothing is drawn.
      final String text = m_core.GetFormattedValue( 0, false );
      if ( text.length() == 0 )
         return null;
      return new L6AssociationFormat.ObjectValuePair( bits, text, 0 );
   }

   // = Popup =================================================================

   /**
    * Opens the item list at (x, y) relative to parent.
    */
   public void ShowPopup( Component parent, int x, int y )
   {
      final L6AssociationFormat.ObjectValuePair[] items = GetItems();
      if ( items.length == 0 )
         return;

      // A fresh list is built on every open, so it always shows the current items.
      final JList list = new JList( items );
      list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      list.setFont( getFont() );
      if ( m_popup_fg != null )
         list.setForeground( m_popup_fg );
      if ( m_popup_bg != null )
         list.setBackground( m_popup_bg );
      if ( m_popup_sel_bg != null )
         list.setSelectionBackground( m_popup_sel_bg );
      if ( m_popup_sel_fg != null )
         list.setSelectionForeground( m_popup_sel_fg );
      list.setCellRenderer( new ListRenderer() );

      final L6AssociationFormat.ObjectValuePair selected = GetSelectedItem( items );
      for ( int i = 0; i < items.length; i++ )
      {
         // Comparison is by identity, so a fallback pair made by GetSelectedItem matches no row
         // and nothing is selected.
         if ( items[ i ] == selected )
         {
            list.setSelectedIndex( i );
            break;
         }
      }

      final JScrollPane scroll = new JScrollPane( list );
      scroll.setBorder( null );
      final Dimension pref = list.getPreferredSize();
      final int max_h = ( m_max_height > 0 ) ? m_max_height : DEFAULT_MAX_HEIGHT;
      // The width is at least the combo's own width, plus the scrollbar's width when the list is
      // taller than the cap; for example pref 120x400, cap 300, combo 100 and a 15-pixel scrollbar
      // give 135, and the preferred size becomes 137x302.
      int w = Math.max( getWidth(), pref.width + ( ( pref.height > max_h ) ? scroll.getVerticalScrollBar().getPreferredSize().width : 0 ) );
      scroll.setPreferredSize( new Dimension( w + 2, Math.min( pref.height, max_h ) + 2 ) );

      final JPopupMenu popup = new JPopupMenu();
      popup.add( scroll );
      popup.addPopupMenuListener( new PopupMenuListener()
      {
         public void popupMenuWillBecomeVisible( PopupMenuEvent e )
         {
            m_popup_open = true;
            repaint();
         }

         public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
         {
            m_popup_open = false;
            repaint();
         }

         public void popupMenuCanceled( PopupMenuEvent e )
         {
         }
      } );

      list.addMouseListener( new MouseAdapter()
      {
         @Override
         public void mouseReleased( MouseEvent e )
         {
            // locationToIndex returns the nearest row even below the last one, so the cell-bounds
            // check makes only a release on a real row count; the popup closes on any release.
            final int index = list.locationToIndex( e.getPoint() );
            popup.setVisible( false );
            // notify=true lets the core fire its listeners after storing the value.
            if ( ( index >= 0 ) && list.getCellBounds( index, index ).contains( e.getPoint() ) )
               m_core.SetValueBits( items[ index ].value.GetBits(), true );
         }
      } );

      // Scrolling to the selection happens after show, once the scroll pane is on screen.
      popup.show( parent, x, y );
      if ( list.getSelectedIndex() >= 0 )
         list.ensureIndexIsVisible( list.getSelectedIndex() );
   }

   private class ListRenderer implements ListCellRenderer
   {
      private final DefaultListCellRenderer m_text_renderer = new DefaultListCellRenderer();

      public Component getListCellRendererComponent( JList list, Object value, int index, boolean is_selected, boolean has_focus )
      {
         final L6AssociationFormat.ObjectValuePair pair = (L6AssociationFormat.ObjectValuePair)value;
         // The custom renderer draws rows only when it is set and was registered for the list;
         // otherwise the row shows the pair object's text, never with focus.
         if ( ( m_renderer != null ) && m_renderer_for_list )
            return m_renderer.GetComboBoxListRendererComponent( list, pair, index, is_selected );
         return m_text_renderer.getListCellRendererComponent( list, ( ( pair == null ) || ( pair.object == null ) ) ? "" : pair.object.toString(), index, is_selected, false );
      }
   }

   // = Painting ==============================================================

   @Override
   protected void paintComponent( Graphics g )
   {
      final int w = getWidth();
      final int h = getHeight();

      if ( m_draw_frame_images )
      {
         // Image precedence is open, then pressed, then closed; a missing open or pressed image
         // falls back to the closed one, and the image is stretched to the full size.
         L6Image img = m_img_closed;
         if ( m_popup_open && ( m_img_open != null ) )
            img = m_img_open;
         else if ( m_pressed && ( m_img_pressed != null ) )
            img = m_img_pressed;
         if ( img != null )
            g.drawImage( img.getImage(), 0, 0, w, h, this );
      }

      final int arrow_w = m_arrow_shown ? ARROW_WIDTH : 0;
      // The items are rebuilt and, for an override, re-sorted on every paint.
      final L6AssociationFormat.ObjectValuePair selected = GetSelectedItem( GetItems() );
      Component c;
      if ( m_renderer != null )
      {
         c = m_renderer.GetComboBoxSelectionRendererComponent( selected );
      }
      else
      {
         m_default_label.setFont( getFont() );
         m_default_label.setForeground( getForeground() );
         m_default_label.setText( ( ( selected == null ) || ( selected.object == null ) ) ? "" : selected.object.toString() );
         c = m_default_label;
      }
      // A renderer may return null, which skips the selection; for example width 100 with the
      // arrow shown paints it from x=2 with width 86.
      if ( c != null )
         m_render_pane.paintComponent( g, c, this, 2, 0, w - arrow_w - 2, h, true );

      if ( m_arrow_shown )
      {
         g.setColor( isEnabled() ? getForeground() : Color.gray );
         // A downward triangle near the right edge; for example w=100 and h=20 give cx=93 and
         // cy=10, with points (90,8), (97,8) and (93,12).
         final int cx = w - ARROW_WIDTH / 2 - 1;
         final int cy = h / 2;
         g.fillPolygon( new int[] { cx - 3, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 2 }, 3 );
      }
   }

   // = IL6Control ============================================================

   public Component GetComponent()
   {
      return this;
   }

   public L6ControlCore GetCore()
   {
      return m_core;
   }

   /**
    * Draws a combo item: the list cell in the popup and the selection inside the closed combo.
    */
   public static interface ComboBoxListRenderer
   {
      /**
       * pair is the row's item and index its position; is_selected marks the highlighted row.
       */
      public Component GetComboBoxListRendererComponent( JList list, L6AssociationFormat.ObjectValuePair pair, int index, boolean is_selected );

      /**
       * pair may be null when the value has no item and formats to empty text.
       */
      public Component GetComboBoxSelectionRendererComponent( L6AssociationFormat.ObjectValuePair pair );
   }
}
