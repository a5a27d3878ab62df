/*
 * Writes a patch bundle as one HTML page holding a single table: a style block, a header row, then
 * for each bank a spanning title row followed by one row per patch with its location and name.
 * Extra columns come from the ColumnFormatter list in ExportOptions. That list is walked in the
 * same order for styles, for header cells and for each row's cells, so its order sets the column
 * order. ShowExportHTMLDlg asks for a target file, sets up the Notes column and streams the page
 * to that file.
 */
package quasania.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.device.L6DeviceLocationFormatter;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchMetaTagWrapper;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

public class L6BundleHTMLExport
{   
    /**
     * Returns the chosen file after the export, or null if the dialog returned no file or an
     * IOException was raised while writing.
     */
    static public File ShowExportHTMLDlg(Component parent,
                                         File dir, 
                                         L6Bundle bundle)
    {
        // The HTMLFileFilter given here accepts only directories and .html/.htm files, and offers
        // to append .html to a save name lacking either extension.
        L6FileChooser filechooser = new L6FileChooser(parent, dir, 2,
                                                      new HTMLFileFilter(), false, false);
        filechooser.SetTitle("Export HTML");
        File file = filechooser.Show();
        if (file != null)
        {
            ExportOptions options = new ExportOptions();
            // Notes is the only extra column, and it follows Location and Name.
            options.column_formatters.add(new NotesFormatter());

            // export
            try {
                FileOutputStream fout = new FileOutputStream(file);
                ExportHTML(fout, bundle, options);
                fout.flush();
                fout.close();
            } catch (IOException ex) {
                L6Dbg.ex(ex);
                // A null result tells the caller that nothing usable was written.
                file = null;
            }
        }
        return file;
    }
    
    static public void ExportHTML(OutputStream outstr, 
                                  L6Bundle bundle,
                                  ExportOptions options)
    {
        // Autoflush only acts on println, printf and format, and this method only calls print, so
        // the final flush is what pushes the page out.
        PrintWriter out = new PrintWriter(outstr, true);
        // For a bundle that is not fixed, the Location column shows plain 1-based patch numbers
        // instead of device-formatted locations.
        boolean no_patch_loc = !bundle.IsFixed();
        int nb = bundle.NumBanks();
        // nc also sets the bank title's colspan: two fixed columns plus one per formatter.
        int nc = options.column_formatters.size();
        out.print("<html><head>");

        // style
        out.print("<style type='text/css'>");
        out.print("table {");
        out.print("border-collapse:collapse;");
        out.print("border-style:solid;");
        out.print("border-color:#CCCCCC;");
        out.print("padding:0;");
        out.print("}");
        out.print("tr.header {background-color:rgb(220,220,250);text-align:left}");
        out.print("tr.bank {background-color:rgb(250,230,200);text-align:center}");
        out.print("tr.odd {background-color:rgb(230,230,230);}");
        out.print("tr.even {background-color:rgb(255,255,255);}");

        // formatter styles
        for (int i=0; i<nc; i++)
        {
            // The Vector is raw, so each element is cast, and an element that is not a
            // ColumnFormatter throws ClassCastException here.
            ColumnFormatter formatter = (ColumnFormatter)options.column_formatters.get(i);
            formatter.WriteStyles(out, options);
        }

        out.print("</style>");        
        out.print("</head><body>");
        out.print("<table width='100%' border='1'>");

        // header
        out.print("<tr class='header'><th width='1%'>Location&nbsp;&nbsp;&nbsp;&nbsp;</th><th>Name</th>");
        // headers
        for (int i=0; i<nc; i++)
        {
            ColumnFormatter formatter = (ColumnFormatter)options.column_formatters.get(i);
            formatter.WriteHeader(out, options);
        }
        out.print("</tr>");
        
        // banks
        L6DeviceLocationFormatter locfmt = null;
        L6DeviceLocationFormatter.Info locinfo = new L6DeviceLocationFormatter.Info();
        for (int b=0; b<nb; b++)
        {
            L6PatchBank bank = bundle.GetBank(b);
            int np = bank.NumPatches();
            
            // bank header
            out.print("<tr class='bank'><th colspan='"+(2+nc)+"'>"+EscapeHTML(bank.GetName())+"</th></tr>");

            // patches
            for (int p=0; p<np; p++)
            {
                L6Patch patch = bank.GetPatch(p);
                
                // Striping restarts in every bank, because the first patch of each bank (p=0) is
                // always "even".
                String odd_even = (p%2 == 0) ? "even" : "odd";
                
                String loctxt = null;
                if (!no_patch_loc)
                {
                    // The formatter is looked up per patch from its target MIDI id. locinfo is one
                    // object reused for every row, so its prefix holds what the most recent
                    // GetDeviceLocationFormat call stored.
                    locfmt = L6ProductConstants.GetLocationFormatter(patch.GetTargetMIDIID());
                    if (locfmt != null)
                    {
                        locfmt.GetDeviceLocationFormat(locinfo, patch.GetTargetMIDIID(), patch, b, p, 0);
                    }
                    loctxt = locinfo.prefix;
                }
                // Fallback numbering is 1-based: patch index 0 is shown as "1".
                if (loctxt == null)
                    loctxt = Integer.toString(p+1);
                
                out.print("<tr class='"+odd_even+"'><td class='loc'>"+loctxt+"</td><td class='pname'>"+EscapeHTML(patch.GetName())+"</td>");
                
                // additional columns
                for (int i=0; i<nc; i++)
                {
                    ColumnFormatter formatter = (ColumnFormatter)options.column_formatters.get(i);
                    formatter.WriteColumn(out, patch, options);
                }
                
                out.print("</tr>");
            }
        }
        
        out.print("</table>");
        out.print("</body></html>");
        out.flush();
    }
    
    // escape markup characters so text is shown literally
    static private String EscapeHTML(String txt)
    {
        // A null input returns null.
        if (txt == null)
            return null;
        // The & must be replaced first. Otherwise the & of the entities made by the later
        // replacements would be escaped again, and "<" would end up as "&amp;lt;".
        return txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                  .replace("'", "&#39;").replace("\"", "&quot;");
    }

    static private String ReplaceHTMLChars(String txt)
    {
        if (txt == null)
            return null;
        // Escaping runs before newlines become <br>, so the inserted tags are not escaped. For
        // example, "a\nb" becomes "a<br>b".
        return EscapeHTML(txt).replaceAll("\n", "<br>");
    }

    // ------------------------------------------------------------------------
    
    public static class HTMLFileFilter extends L6FileChooser.Filter
    {
        public boolean AcceptFileChooserFile(File file)
        {
            // Directories are accepted so the chooser can list them for navigation.
            if (file.isDirectory())
                return true;
            
            // The match ignores case, so "PAGE.HTM" passes.
            String lowname = file.getName().toLowerCase();
            return lowname.endsWith(".html") || lowname.endsWith(".htm");
        }

        public File ModifyFileChooserSaveFile(File file)
        {
            if (!AcceptFileChooserFile(file))
            {
                // For example, "list" becomes "list.html" and "notes.txt" becomes
                // "notes.txt.html".
                return new File(file.getParentFile(), file.getName()+".html");
            }
            else
                return file;
        }

        public String GetFileChooserFilterDescription()
        {
            return "HTML Files";
        }
    }

    // ------------------------------------------------------------------------

    public static class ExportOptions
    {
        /**
         * Holds ColumnFormatter objects, and their order sets the column order from left to right
         * after Name.
         */
        Vector column_formatters = new Vector();
    };
    
    // ------------------------------------------------------------------------
    
    public static abstract class ColumnFormatter
    {
        /**
         * ExportHTML first calls WriteStyles inside the shared style element, then WriteHeader in
         * the header row, then WriteColumn once for each patch row.
         */
        public abstract void WriteStyles(PrintWriter out, ExportOptions options);
        public abstract void WriteHeader(PrintWriter out, ExportOptions options);
        public abstract void WriteColumn(PrintWriter out, Object obj, ExportOptions options);
    };

    // ------------------------------------------------------------------------

    public static class NotesFormatter extends ColumnFormatter
    {
        public void WriteStyles(PrintWriter out, ExportOptions options)
        {
            // This output lands inside the style element, so it must be bare CSS rules.
            out.print("td.notes {font-size:70%}");
        }
        
        public void WriteHeader(PrintWriter out, ExportOptions options)
        {
            out.print("<th>Notes</th>");
        }
        
        /**
         * Writes the td pair even for objects that are not patches or have no notes, so every row
         * keeps the same column count.
         */
        public void WriteColumn(PrintWriter out, Object obj, ExportOptions options)
        {
            out.print("<td>");
            if (obj instanceof L6Patch)
            {
                // The comments are escaped, and their line breaks become <br>.
                String notes = L6PatchMetaTagWrapper.GetComments(((L6Patch)obj).GetMeta());
                if (notes != null)
                    out.print(ReplaceHTMLChars(notes));
            }
            out.print("</td>");
        }
    };
    
}
