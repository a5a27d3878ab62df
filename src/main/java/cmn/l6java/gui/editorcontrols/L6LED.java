package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Display-only indicator: shows the "on" image while the bound param differs from the off value,
 * otherwise the "off" image (nothing when that image is null).
 */
public class L6LED extends JComponent implements IL6Control
{
   private final L6Image       m_off_image;
   private final L6Image       m_on_image;
   private final int           m_off_value;
   private final L6ControlCore m_core;

   /**
    * imgs = [off, on]; off_value is the param value that means "off" (normally 0).
    */
   public L6LED( L6Image[] imgs, int off_value )
   {
      // Missing array entries become null images.
      this( ( ( imgs != null ) && ( imgs.length > 0 ) ) ? imgs[ 0 ] : null,
            ( ( imgs != null ) && ( imgs.length > 1 ) ) ? imgs[ 1 ] : null,
            off_value );
   }

   public L6LED( L6Image off, L6Image on, int off_value )
   {
      m_off_image = off;
      m_on_image = on;
      m_off_value = off_value;
      m_core = new L6ControlCore( this );

      // The larger of the two images sets the size, so either fits.
      int w = 0;
      int h = 0;
      if ( off != null )
      {
         w = off.Width();
         h = off.Height();
      }
      if ( on != null )
      {
         w = Math.max( w, on.Width() );
         h = Math.max( h, on.Height() );
      }
      setOpaque( false );
      setSize( w, h );
      setPreferredSize( new Dimension( w, h ) );
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      // Raw bits are compared, so any value other than off_value counts as on.
      final boolean on = ( m_core.GetValueRef().GetBits() != m_off_value );
      final L6Image img = on ? m_on_image : m_off_image;
      if ( img != null )
         img.paintIcon( this, g, 0, 0 );
   }

   public Component GetComponent()
   {
      return this;
   }

   public L6ControlCore GetCore()
   {
      return m_core;
   }
}
