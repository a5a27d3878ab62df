/*
 * Shows a tone's or bundle's meta information as a grid of label and value rows, built from a
 * process-wide list of row descriptions that each carry a formatter. The constructor builds the
 * rows once. Each SetInfo or ClearInfo call goes through Show, which first rebuilds the rows if a
 * new list has been set, then asks every row's formatter for its text. A tone passes itself, plus
 * the file when it was read from one. A bundle passes only the file, so tag-based rows stay empty
 * and file-based rows such as the date fill in.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.gui.L6Panel;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchMetaTagWrapper;
import cmn.l6java.patch.L6PatchUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel showing information about a tone, bundle or collection: an optional name header and one
 * row per meta display entry (author, date, band, ..., notes). The rows are the process-wide list
 * set with SetDefaultMetaDisplayEntries.
 */
public class L6ToneInfoPanel extends L6Panel
{
   /**
    * Show compares m_entries with this array by reference. Only assigning a new array here makes
    * existing panels rebuild; changing the elements of the current array in place does not.
    */
   private static MetaDisplayEntry[]   g_default_entries = new MetaDisplayEntry[ 0 ];

   private final boolean               m_show_header;
   /**
    * A space rather than an empty string keeps the label from collapsing to zero height; Show
    * applies the same rule.
    */
   private final JLabel                m_header = new JLabel( " " );
   private MetaDisplayEntry[]          m_entries = null;
   /**
    * m_values and m_areas run parallel to m_entries. For each index exactly one of the two holds a
    * component, chosen by the entry's kind.
    */
   private JLabel[]                    m_values = new JLabel[ 0 ];
   private JTextArea[]                 m_areas = new JTextArea[ 0 ];

   /**
    * show_header: a bold first line shows the tone or bundle name.
    */
   public L6ToneInfoPanel( boolean show_header )
   {
      m_show_header = show_header;
      setOpaque( false );
      SetGridBagLayout();
      m_header.setFont( m_header.getFont().deriveFont( Font.BOLD ) );
      BuildRows();
   }

   public static void SetDefaultMetaDisplayEntries( MetaDisplayEntry[] entries )
   {
      // A null list becomes an empty array, so BuildRows and Show can loop without null checks.
      // Panels that already exist pick up the new list at their next Show call.
      g_default_entries = ( entries == null ) ? new MetaDisplayEntry[ 0 ] : entries;
   }

   /**
    * Discards all child components and lays out a fresh grid from the current default list. This
    * resets the parallel arrays, which Show indexes by entry position.
    */
   private void BuildRows()
   {
      removeAll();
      m_entries = g_default_entries;
      m_values = new JLabel[ m_entries.length ];
      m_areas = new JTextArea[ m_entries.length ];

      int row = 0;
      if ( m_show_header )
         AddGridBag( m_header, 0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL );

      for ( int i = 0; i < m_entries.length; i++ )
      {
         final MetaDisplayEntry entry = m_entries[ i ];
         final JLabel label = new JLabel( entry.m_label + " " );
         // A kind-1 row takes two grid rows: the label across both columns, then the scroll pane
         // below it, which gets the vertical weight to absorb extra height. Example: with a
         // header, [author (kind 0), notes (kind 1)] gives row 0 header, row 1 author label and
         // value, row 2 notes label, row 3 notes area.
         if ( entry.m_kind == 1 )
         {
            AddGridBag( label, 0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE );
            final JTextArea area = new JTextArea( 3, 10 );
            area.setEditable( false );
            area.setLineWrap( true );
            area.setWrapStyleWord( true );
            // The area uses the label's font so multi-line values look like the one-line ones.
            area.setFont( label.getFont() );
            m_areas[ i ] = area;
            AddGridBag( new JScrollPane( area ), 0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH );
         }
         else
         {
            final JLabel value = new JLabel( " " );
            m_values[ i ] = value;
            // Label and value share one grid row; row advances only after the value is placed.
            AddGridBag( label, 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE );
            AddGridBag( value, 1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL );
         }
      }
      // Components were removed and added, so layout and painting must be redone even if the panel
      // is already showing.
      revalidate();
      repaint();
   }

   // = Content ===============================================================

   /**
    * Reads the file and shows its tone or bundle information.
    */
   public void SetInfo( File file )
   {
      Object obj = null;
      try
      {
         obj = L6PatchUtils.LoadPatchObject( file );
      }
      catch ( Exception e )
      {
         // A file that fails to load is shown like an unknown file: its name as header, with only
         // the file-based rows filled.
         obj = null;
      }

      if ( obj instanceof L6Patch )
      {
         Show( ( (L6Patch)obj ).GetName(), (L6Patch)obj, file );
      }
      else if ( obj instanceof L6Bundle )
      {
         final L6Bundle bundle = (L6Bundle)obj;
         // A missing or empty bundle name falls back to the file name. Example: an unnamed fixed
         // bundle with 8 banks read from "x" shows "x (8 banks)"; a non-fixed one says "folders".
         final String name = ( ( bundle.GetName() == null ) || ( bundle.GetName().length() == 0 ) ) ? file.getName() : bundle.GetName();
         // No tone is passed, so rows whose formatter needs a tone come back empty.
         Show( name + " (" + bundle.NumBanks() + ( bundle.IsFixed() ? " banks)" : " folders)" ), null, file );
      }
      else
      {
         // Any object other than a tone or bundle, and a failed read, ends up here.
         Show( file.getName(), null, file );
      }
   }

   /**
    * Shows the tone's information. The panel only displays; send_data is accepted for the
    * caller's signature and has no effect here.
    */
   public void SetInfo( L6Patch patch, boolean send_data )
   {
      // No file is passed, so file-based rows such as the date stay empty.
      Show( patch.GetName(), patch, null );
   }

   public void ClearInfo()
   {
      // With both tone and file null, no formatter is called and every row is blanked.
      Show( " ", null, null );
   }

   private void Show( String header, L6Patch patch, File file )
   {
      // A reference comparison: true only after SetDefaultMetaDisplayEntries assigned a different
      // array.
      if ( m_entries != g_default_entries )
         BuildRows();

      m_header.setText( ( ( header == null ) || ( header.length() == 0 ) ) ? " " : header );
      for ( int i = 0; i < m_entries.length; i++ )
      {
         String text = "";
         // Formatters are skipped when there is nothing to format from. A null formatter always
         // leaves its row empty.
         if ( ( ( patch != null ) || ( file != null ) ) && ( m_entries[ i ].m_formatter != null ) )
            text = m_entries[ i ].m_formatter.Format( patch, file );
         // Formatters may return null; it is treated as empty text.
         if ( text == null )
            text = "";
         if ( m_areas[ i ] != null )
         {
            m_areas[ i ].setText( text );
            // Moves the caret to the start so the scroll pane shows the beginning of long text,
            // not the end.
            m_areas[ i ].setCaretPosition( 0 );
         }
         else if ( m_values[ i ] != null )
         {
            // An empty value shows a space to keep the row height. The tooltip gives the full text
            // of values cut off by the column and is removed when empty.
            m_values[ i ].setText( ( text.length() == 0 ) ? " " : text );
            m_values[ i ].setToolTipText( ( text.length() == 0 ) ? null : text );
         }
      }
   }

   // = Entries and formatters ================================================

   /**
    * One row: kind 0 = one-line value, kind 1 = multi-line text area.
    */
   public static class MetaDisplayEntry
   {
      /**
       * 1 selects the text area; any other value gives a one-line row.
       */
      private final int           m_kind;
      private final String        m_label;
      private final MetaFormatter m_formatter;

      public MetaDisplayEntry( int kind, String label, MetaFormatter formatter )
      {
         m_kind = kind;
         m_label = ( label == null ) ? "" : label;
         // May be null; that row then always shows empty.
         m_formatter = formatter;
      }
   }

   /**
    * Produces the text of a row from a tone (null for a bundle) and its file (null when not read
    * from a file).
    */
   public static abstract class MetaFormatter
   {
      /**
       * Called only when at least one argument is non-null. May return null, which Show treats as
       * empty.
       */
      public abstract String Format( L6Patch patch, File file );
   }

   /**
    * The value of one meta tag. mode 0 = as stored, 1 = trimmed, 2 = trimmed with trailing NULs
    * removed (device-padded strings).
    */
   public static class SimpleMetaFormatter extends MetaFormatter
   {
      private final String m_key;
      /**
       * 0 or less returns the tag as stored; 1 trims; 2 or more also strips trailing NULs first.
       */
      private final int    m_mode;

      public SimpleMetaFormatter( String key, int mode )
      {
         m_key = key;
         m_mode = mode;
      }

      public String Format( L6Patch patch, File file )
      {
         if ( patch == null )
            return "";
         final L6MetaTagSet meta = patch.GetMeta();
         if ( meta == null )
            return "";
         String value = meta.GetTag( m_key );
         if ( value == null )
            return "";
         // Strips trailing NUL characters. Example: "Bob\0\0" ends the loop at 3 and becomes
         // "Bob"; an all-NUL value becomes empty.
         if ( m_mode >= 2 )
         {
            int end = value.length();
            while ( ( end > 0 ) && ( value.charAt( end - 1 ) == '\0' ) )
               end--;
            value = value.substring( 0, end );
         }
         // Applies to mode 2 as well, after the NUL stripping.
         if ( m_mode >= 1 )
            value = value.trim();
         return value;
      }
   }

   /**
    * Last modification date of the file the tone or bundle was read from.
    */
   public static class DateMetaFormatter extends MetaFormatter
   {
      public DateMetaFormatter()
      {
      }

      public String Format( L6Patch patch, File file )
      {
         // File.lastModified returns 0 for a missing file or on an I/O error, so that case gives
         // an empty row.
         if ( ( file == null ) || ( file.lastModified() == 0 ) )
            return "";
         // Medium date and short time in the default locale.
         return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT ).format( new Date( file.lastModified() ) );
      }
   }

   /**
    * Pickup position and pickup style, comma separated.
    */
   public static class PickupMetaFormatter extends MetaFormatter
   {
      public PickupMetaFormatter()
      {
      }

      public String Format( L6Patch patch, File file )
      {
         if ( ( patch == null ) || ( patch.GetMeta() == null ) )
            return "";
         final L6MetaTagSet meta = patch.GetMeta();
         final String position = L6PatchMetaTagWrapper.GetPickupPosition( meta );
         final String style = L6PatchMetaTagWrapper.GetPickupStyle( meta );
         // Blank values count as absent. Example: position " Neck " with an empty style gives
         // "Neck"; both present gives "Neck, style".
         final boolean has_pos = ( position != null ) && ( position.trim().length() > 0 );
         final boolean has_style = ( style != null ) && ( style.trim().length() > 0 );
         if ( has_pos && has_style )
            return position.trim() + ", " + style.trim();
         if ( has_pos )
            return position.trim();
         return has_style ? style.trim() : "";
      }
   }
}
