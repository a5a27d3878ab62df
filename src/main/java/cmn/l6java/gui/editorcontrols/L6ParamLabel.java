/*
 * Shows its bound param's value as text and, when editable, accepts a new value through a
 * double-click input dialog. The embedded control core rebuilds the text on every update. The text
 * is built from the core's formatted value and, only when a definition is bound, the prefix. Edits
 * are parsed by the param's format into value bits and set with notification. Single-line labels
 * paint through the parent label. Multi-line labels are word-wrapped, aligned and vertically
 * centred here. A ghost label reports no hit points.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Label showing the formatted value of its param, with an optional prefix. When editable, a
 * double-click asks for a new value, which is parsed by the param's format and fired as a user
 * change. A ghost label lets the mouse through to the component below it.
 */
public class L6ParamLabel extends L6SimpleLabel implements IL6Control
{
   /**
    * Its OnUpdate override refreshes the text on every update, whether or not the param itself
    * changed.
    */
   private final L6ControlCore m_core;
   private String              m_prefix = "";
   /**
    * Kept for the multi-line painter, which draws this text itself instead of going through the
    * parent label.
    */
   private String              m_text = "";
   private boolean             m_editable = true;
   private boolean             m_ghost = false;
   private boolean             m_multi_line = false;
   /**
    * Copies of anti-aliasing and alignment, kept because the multi-line path paints without the
    * parent label.
    */
   private boolean             m_anti_aliased = false;
   private int                 m_align = 0;

   public L6ParamLabel()
   {
      super( false );
      m_core = new L6ControlCore( this )
      {
         @Override
         protected void OnUpdate( boolean param_changed )
         {
            UpdateText();
         }
      };
      // No param is bound yet, so the prefix is left out here.
      UpdateText();

      addMouseListener( new MouseAdapter()
      {
         @Override
         public void mouseClicked( MouseEvent e )
         {
            // Only a double-click on an enabled, editable label opens the dialog.
            if ( m_editable && isEnabled() && ( e.getClickCount() == 2 ) )
               EditValue();
         }
      } );
   }

   // = Settings ==============================================================

   public void SetPrefixText( String prefix )
   {
      // Null becomes empty so the concatenation in UpdateText never produces "null".
      m_prefix = ( prefix == null ) ? "" : prefix;
      UpdateText();
   }

   public void SetEditable( boolean editable )
   {
      m_editable = editable;
   }

   public void SetGhost( boolean ghost )
   {
      m_ghost = ghost;
   }

   public void SetMultiLine( boolean multi_line )
   {
      m_multi_line = multi_line;
      repaint();
   }

   @Override
   public void SetAntiAliased( boolean anti_aliased )
   {
      m_anti_aliased = anti_aliased;
      super.SetAntiAliased( anti_aliased );
   }

   /**
    * -1 = left, 0 = centre, 1 = right (as L6SimpleLabel).
    */
   @Override
   public void SetTextAlign( int align )
   {
      m_align = align;
      super.SetTextAlign( align );
   }

   // = Behaviour =============================================================

   private void UpdateText()
   {
      final String value = m_core.GetFormattedValue( 0, true );
      // An unbound label shows the bare formatted value, without the prefix.
      m_text = ( m_core.GetParamDefinition() == null ) ? value : ( m_prefix + value );
      SetText( m_text );
   }

   private void EditValue()
   {
      final L6ParamDefinition def = m_core.GetParamDefinition();
      final L6ParamFormat format = m_core.GetFormat();
      if ( ( def == null ) || ( format == null ) )
         return;

      final String title = ( def.GetName() == null ) ? "" : def.GetName();
      // Prefilled with the current formatted value (without the prefix); a cancelled dialog
      // returns null.
      final Object input = JOptionPane.showInputDialog( this, "New value:", title, JOptionPane.PLAIN_MESSAGE, null, null, m_core.GetFormattedValue( 0, true ) );
      if ( input == null )
         return;

      // Seeded with the current bits; the new value is only set, and notified as a user change,
      // when FromString returns true.
      final L6ValueUnionRef vref = new L6ValueUnionRef( m_core.GetValueRef().GetBits() );
      if ( format.FromString( input.toString().trim(), vref, def ) )
         m_core.SetValueBits( vref.GetBits(), true );
   }

   @Override
   public boolean contains( int x, int y )
   {
      // A ghost returns false for every point, so Swing delivers the mouse events to the component
      // underneath.
      if ( m_ghost )
         return false;
      return super.contains( x, y );
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      if ( ! m_multi_line )
      {
         super.paintComponent( g );
         return;
      }

      final int w = getWidth();
      final int h = getHeight();
      if ( isOpaque() )
      {
         g.setColor( getBackground() );
         g.fillRect( 0, 0, w, h );
      }
      if ( ( m_text == null ) || ( m_text.length() == 0 ) || ( getFont() == null ) )
         return;

      final Graphics2D g2 = (Graphics2D)g.create();
      if ( m_anti_aliased )
         g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
      g2.setFont( getFont() );
      g2.setColor( getForeground() );

      final FontMetrics fm = g2.getFontMetrics();
      final Vector<String> lines = WrapText( m_text, fm, w );
      final int line_h = fm.getHeight();
      // Centres the block of lines; with a height of 40, two 15-pixel lines and an ascent of 12,
      // the first baseline is at (40-30)/2+12 = 17.
      int y = ( h - lines.size() * line_h ) / 2 + fm.getAscent();
      for ( int i = 0; i < lines.size(); i++ )
      {
         final String line = lines.get( i );
         final int lw = fm.stringWidth( line );
         // For example, a 60-pixel line in a 100-pixel width starts at 0 when left-aligned, 40
         // when right-aligned and 20 when centred.
         final int x = ( m_align < 0 ) ? 0 : ( ( m_align > 0 ) ? ( w - lw ) : ( ( w - lw ) / 2 ) );
         g2.drawString( line, x, y );
         y += line_h;
      }
      // Disposes the copy made above, so the hint and font changes never reach the caller's
      // Graphics.
      g2.dispose();
   }

   /**
    * Splits the text into lines at spaces so that each fits the width (a single long word stays
    * on its own line).
    */
   private static Vector<String> WrapText( String text, FontMetrics fm, int width )
   {
      final Vector<String> lines = new Vector<String>();
      // Splits on single spaces, so consecutive spaces yield empty words that are joined back as
      // extra spaces.
      final String[] words = text.split( " " );
      String line = "";
      for ( int i = 0; i < words.length; i++ )
      {
         final String candidate = ( line.length() == 0 ) ? words[ i ] : ( line + " " + words[ i ] );
         // A word starts a new line only when the current line is not empty; a too-wide first word
         // is kept as is.
         if ( ( line.length() > 0 ) && ( fm.stringWidth( candidate ) > width ) )
         {
            lines.add( line );
            line = words[ i ];
         }
         else
         {
            line = candidate;
         }
      }
      // Adds the last line; empty text gives no lines at all.
      if ( line.length() > 0 )
         lines.add( line );
      return lines;
   }

   // = IL6Control ============================================================

   public Component GetComponent()
   {
      return this;
   }

   public L6ControlCore GetCore()
   {
      // The router binds this core to a param id and listens to it for user changes.
      return m_core;
   }
}
