/*
 * Builds one bank of two tones, exports it as an HTML tone list into memory with the notes column
 * added, and checks the rows it writes. The same bank is exported as a device bundle and as a
 * collection, and the row labels are compared.
 */
package quasania.app;

import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * File > Export HTML Tone List: the table the export writes for a bundle, with the notes column
 * the menu job adds.
 */
public class L6BundleHTMLExportTest
{
    private static final int POD2_ID = 768;

    /**
     * The flag goes to both the bank and the bundle, so one switch decides device locations or
     * plain numbering.
     */
    private static String Export(boolean device_bundle)
    {
        L6PatchBank bank = new L6PatchBank("Tones", 0, device_bundle);
        // The angle brackets check that names are HTML-escaped.
        bank.AddPatch(new L6Patch("Clean <1>", POD2_ID, 0x200));
        L6Patch lead = new L6Patch("Lead & Crunch", POD2_ID, 0x200);
        L6MetaTagSet meta = new L6MetaTagSet(true);
        // The newline in the note must come out as a break tag in the notes cell.
        meta.SetTag("ICMT", "bridge\npickup");
        lead.SetMeta(meta);
        bank.AddPatch(lead);
        L6Bundle bundle = new L6Bundle(device_bundle);
        bundle.AddBank(bank);

        L6BundleHTMLExport.ExportOptions options = new L6BundleHTMLExport.ExportOptions();
        // With the notes formatter there are three columns, which is why the bank row spans 3.
        options.column_formatters.add(new L6BundleHTMLExport.NotesFormatter());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        L6BundleHTMLExport.ExportHTML(out, bundle, options);
        return out.toString();
    }

    @Test
    void DeviceBundleListsEachToneWithLocationNameAndNotes()
    {
        String html = Export(true);

        assertTrue(html.contains("<tr class='header'><th width='1%'>Location&nbsp;&nbsp;&nbsp;&nbsp;</th><th>Name</th><th>Notes</th></tr>"));
        assertTrue(html.contains("<tr class='bank'><th colspan='3'>Tones</th></tr>"));
        // Rows alternate by class: the first tone is "even" at location 1A, and the second "odd"
        // at 1B.
        assertTrue(html.contains("<tr class='even'><td class='loc'>1A</td><td class='pname'>Clean &lt;1&gt;</td><td></td></tr>"), html);
        assertTrue(html.contains("<tr class='odd'><td class='loc'>1B</td><td class='pname'>Lead &amp; Crunch</td><td>bridge<br>pickup</td></tr>"), html);
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the location
        // cells: 2 tones give 2.
        assertEquals(2, html.split("<td class='loc'>", -1).length - 1);
        assertTrue(html.endsWith("</table></body></html>"));
    }

    @Test
    void CollectionNumbersTonesInsteadOfDeviceLocations()
    {
        String html = Export(false);

        // In a collection the locations are running numbers (1, 2) instead of bank letters.
        assertTrue(html.contains("<td class='loc'>1</td><td class='pname'>Clean &lt;1&gt;</td>"), html);
        assertTrue(html.contains("<td class='loc'>2</td><td class='pname'>Lead &amp; Crunch</td>"), html);
    }
}
