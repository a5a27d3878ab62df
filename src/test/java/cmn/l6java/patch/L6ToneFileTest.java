package cmn.l6java.patch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cmn.l6java.device.L6Device;
import cmn.l6java.io.L6FileFormatException;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.midi.L6MIDIManager;
import modules.pod2.device.L6POD2Device;
import modules.pod2.device.L6POD2ParamMap;
import modules.sharctone.device.L6SharcToneParamMap;
import modules.sharctone.device.podxt.L6PODxtDevice;
import modules.vetta.device.L6VettaDevice;
import modules.vetta.device.L6VettaParamMap;

/**
 * Tone (.l6t) and bundle (.l6b) files written and read the way the tone locker does it, for
 * tones built through the devices' own parameter maps.
 */
public class L6ToneFileTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so files written by one
     * test are never seen by another.
     */
    @TempDir
    Path m_dir;

    /** The MIDI manager as the app opens it in offline mode: no ports. */
    static L6MIDIManager Offline() {
        // With no ports this is offline mode. The POD2 test shows Open then returns false, so the
        // result is ignored here.
        L6MIDIManager mgr = new L6MIDIManager();
        // The cast picks the String overload of Open for the null port names.
        mgr.Open(null, (String)null);
        return mgr;
    }

    /** The n-th entry of a model-select param's model table (its association format). */
    static int ModelAt(L6ParamMap map, L6Patch patch, int id, int n) {
        // Throws ClassCastException if the param's format is not an association table. n must be a
        // valid index into that table.
        L6AssociationFormat fmt = (L6AssociationFormat)map.GetParamDefinition(patch, id).GetFormat();
        // Returns the model's value, not its position, so SetParam receives a value the map
        // accepts.
        return ((L6AssociationFormat.ObjectValuePair)fmt.GetAllPairsOrdered().get(n)).value.GetAsInt();
    }

    /**
     * Params are set as raw ints, so float params carry their IEEE bits. For example, F(0.75f) is
     * 0x3F400000 and F(1.0f) is 0x3F800000.
     */
    static int F(float f) { return Float.floatToIntBits(f); }

    /** File > New Tone: a copy of the device default patch. */
    static L6Patch NewTone(L6Device dev) {
        // Works on a clone so the edits never reach the device's default patch.
        return (L6Patch)dev.GetDefaultPatch().clone();
    }

    /** What the tone info panel does with the NAME field and the other meta fields. */
    static void SetMeta(L6Patch patch, String name) {
        // The tag set is created only if missing, so any tags already on the patch are kept.
        if (patch.GetMeta() == null)
            patch.SetMeta(new L6MetaTagSet(true));
        patch.SetName(name);
        patch.GetMeta().SetTag("IAUT", "An Author");
        patch.GetMeta().SetTag("IBND", "The Band");
        // The accented letters and the en dash check that non-ASCII text survives the tag
        // encoding.
        patch.GetMeta().SetTag("ISNG", "Song \u00e9\u00e8 \u2013 2");
        // The embedded newline must come back as a newline, not as a line break in the file.
        patch.GetMeta().SetTag("ICMT", "line one\nline two");
    }

    /**
     * Sets the values on a new tone, saves it as the librarian does (file name from the tone
     * name, IFF save), opens it as File > Open does (type from the header, then load), and
     * compares every param of the device map, the name and the tags.
     */
    private void RoundTrip(L6Device dev, int[] ids, int[] values) throws Exception {
        L6ParamMap map = dev.GetParamMap();
        L6Patch patch = NewTone(dev);
        for (int i = 0; i < ids.length; i++)
            assertTrue(map.SetParam(patch, ids[i], values[i]), "set 0x" + Integer.toHexString(ids[i]));
        // The name contains '/', so PrepareFileName has to turn it into a usable file name. The
        // stored tone name keeps the slash, as the check below shows.
        SetMeta(patch, "My Tone/" + dev.GetDeviceID());

        // Every param is snapshotted, not just the ones set, so a side effect of one set on
        // another param is caught too.
        int[] all = map.GetAllParamIDs();
        int[] before = new int[all.length];
        for (int i = 0; i < all.length; i++)
            before[i] = map.GetParam(patch, all[i]);

        File file = L6FileUtils.PrepareFileName(m_dir.toFile(), patch.GetName(), L6ToneFileFilter.DEFAULT_PATCH_EXT, true);
        L6IFFUtils.SaveFile(file, patch);

        // The extension comes from DEFAULT_PATCH_EXT. The type check below reads the IFF header,
        // not the file name.
        assertTrue(file.getName().endsWith(".l6t"));
        assertTrue(L6PatchUtils.IsPatch_FCC(L6IFFUtils.GetIFFFileType32(file)));
        Object obj = L6PatchUtils.LoadPatchObject(file);
        assertTrue(obj instanceof L6Patch);
        L6Patch read = (L6Patch)obj;

        for (int i = 0; i < ids.length; i++)
            assertEquals(values[i], map.GetParam(read, ids[i]), dev.GetName() + " param 0x" + Integer.toHexString(ids[i]));
        int[] after = new int[all.length];
        for (int i = 0; i < all.length; i++)
            after[i] = map.GetParam(read, all[i]);
        assertArrayEquals(before, after, dev.GetName() + ": all params");

        // The loaded patch must still target the device that made it.
        assertEquals(dev.GetDeviceID(), read.GetTargetMIDIID());
        assertEquals("My Tone/" + dev.GetDeviceID(), read.GetName());
        for (String tag : new String[] { "IAUT", "IBND", "ISNG", "ICMT" })
            assertEquals(patch.GetMeta().GetTag(tag), read.GetMeta().GetTag(tag), tag);
    }

    @Test
    public void ToneSavedAsL6tReadsBackWithSameValuesAndTagsForEachFamily() throws Exception {
        L6MIDIManager midi = Offline();

        L6Device pod2 = new L6POD2Device(midi, 768);
        L6Patch p = NewTone(pod2);
        RoundTrip(pod2,
                  new int[] { L6POD2ParamMap.AMP_MODEL, L6POD2ParamMap.DRIVE, L6POD2ParamMap.TREBLE, L6POD2ParamMap.EQ_ENABLE,
                              L6POD2ParamMap.DELAY_TIME, L6POD2ParamMap.VOL_PEDAL_PREPOST },
                  new int[] { ModelAt(pod2.GetParamMap(), p, L6POD2ParamMap.AMP_MODEL, 3), F(0.75f), F(0.25f), 1, F(400f), 0 });

        L6Device xt = new L6PODxtDevice(midi, 196610);
        p = NewTone(xt);
        RoundTrip(xt,
                  new int[] { L6SharcToneParamMap.AMP_MODEL, L6SharcToneParamMap.DRIVE, L6SharcToneParamMap.CHANVOL,
                              L6SharcToneParamMap.DELAY_ENABLE, L6SharcToneParamMap.MOD_PREPOST, L6SharcToneParamMap.DELAY_MODEL },
                  new int[] { ModelAt(xt.GetParamMap(), p, L6SharcToneParamMap.AMP_MODEL, 5), F(0.6f), F(0.3f), 1, 1,
                              ModelAt(xt.GetParamMap(), p, L6SharcToneParamMap.DELAY_MODEL, 2) });

        L6Device vetta = new L6VettaDevice(midi, 196616);
        p = NewTone(vetta);
        // Only this sample patch is initialised, for reading the model tables. RoundTrip starts
        // again from its own new tone.
        vetta.GetParamMap().InitPatch(p);
        RoundTrip(vetta,
                  new int[] { L6VettaParamMap.AMP1_MODEL, L6VettaParamMap.AMP1_DRIVE, L6VettaParamMap.COMP_ENABLE,
                              L6VettaParamMap.COMP1_RATIO, L6VettaParamMap.DELAY_TIME },
                  new int[] { ModelAt(vetta.GetParamMap(), p, L6VettaParamMap.AMP1_MODEL, 4), F(0.4f), 1, 3, F(250f) });
    }

    /**
     * A bundle with the two banks of the device's memory (as File > New Bundle makes it) is
     * saved as .l6b like the bundle browser does and opens again with the same banks and tones.
     */
    @Test
    public void BundleOfTwoBanksSavedAsL6bReadsBackWithSameStructure() throws Exception {
        L6Device vetta = new L6VettaDevice(Offline(), 196616);
        L6Bundle bundle = vetta.CreateDefaultBundle();
        bundle.SetName("New Bundle");
        // The checks below use bank index 1, so two banks are required.
        assertEquals(2, bundle.NumBanks());

        // The edit goes into the second bank, so a swapped or shifted bank on reload would fail
        // the checks on rtone.
        L6Patch tone = bundle.GetBank(1).GetPatch(5);
        SetMeta(tone, "Edited");
        vetta.GetParamMap().SetParam(tone, L6VettaParamMap.AMP1_DRIVE, F(0.9f));

        // The extension is chosen from the object's type. For a bundle it is .l6b.
        File file = L6FileUtils.PrepareFileName(m_dir.toFile(), bundle.GetName(), L6ToneFileFilter.GetDefaultExtensionForObject(bundle), true);
        L6IFFUtils.SaveFile(file, bundle);

        assertTrue(file.getName().endsWith(".l6b"));
        assertTrue(L6PatchUtils.IsBundle_FCC(L6IFFUtils.GetIFFFileType32(file)));
        L6Bundle read = (L6Bundle)L6PatchUtils.LoadPatchObject(file);

        assertEquals("New Bundle", read.GetName());
        assertEquals(bundle.IsFixed(), read.IsFixed());
        assertEquals(bundle.NumBanks(), read.NumBanks());
        for (int b = 0; b < bundle.NumBanks(); b++) {
            L6PatchBank bank = bundle.GetBank(b), rbank = read.GetBank(b);
            assertEquals(bank.GetName(), rbank.GetName());
            assertEquals(bank.IsFixed(), rbank.IsFixed());
            assertEquals(bank.NumPatches(), rbank.NumPatches());
            for (int i = 0; i < bank.NumPatches(); i++)
                assertEquals(bank.GetPatch(i).GetName(), rbank.GetPatch(i).GetName());
        }
        L6Patch rtone = read.GetBank(1).GetPatch(5);
        assertEquals("Edited", rtone.GetName());
        assertEquals("An Author", rtone.GetMeta().GetTag("IAUT"));
        assertEquals(F(0.9f), vetta.GetParamMap().GetParam(rtone, L6VettaParamMap.AMP1_DRIVE));
        assertEquals(vetta.GetDeviceID(), read.GetTargetDeviceID());
    }

    /**
     * Opening something that is not a tone file fails with a format error (the librarian shows
     * "Invalid File"), whether it is plain text, another IFF document or a cut-off tone.
     */
    @Test
    public void FileThatIsNotAToneRaisesFileFormatException() throws Exception {
        File text = m_dir.resolve("notes.l6t").toFile();
        Files.write(text.toPath(), "just some text, not a tone".getBytes(StandardCharsets.US_ASCII));
        // Text that is not IFF gives file type 0, and loading it still has to throw rather than
        // return null.
        assertEquals(0, L6IFFUtils.GetIFFFileType32(text));
        assertThrows(L6FileFormatException.class, () -> L6PatchUtils.LoadPatchObject(text));

        File empty = m_dir.resolve("empty.l6t").toFile();
        // A zero-byte file has no header at all to read.
        empty.createNewFile();
        assertThrows(L6FileFormatException.class, () -> L6PatchUtils.LoadPatchObject(empty));

        File other_iff = m_dir.resolve("sound.l6t").toFile();
        try (FileOutputStream out = new FileOutputStream(other_iff)) {
            // This is a well-formed IFF FORM of type AIFF, so the check must be on the form type
            // and not just the FORM tag. Its size of 12 counts 'AIFF' (4), 'COMM' (4) and its zero
            // length (4).
            out.write(new byte[] { 'F', 'O', 'R', 'M', 0, 0, 0, 12, 'A', 'I', 'F', 'F', 'C', 'O', 'M', 'M', 0, 0, 0, 0 });
        }
        assertFalse(L6PatchUtils.IsPatch_FCC(L6IFFUtils.GetIFFFileType32(other_iff)));
        assertThrows(L6FileFormatException.class, () -> L6PatchUtils.LoadPatchObject(other_iff));

        L6Device pod2 = new L6POD2Device(Offline(), 768);
        L6Patch patch = NewTone(pod2);
        SetMeta(patch, "Cut");
        File good = m_dir.resolve("good.l6t").toFile();
        L6IFFUtils.SaveFile(good, patch);
        byte[] bytes = Files.readAllBytes(good.toPath());
        File cut = m_dir.resolve("cut.l6t").toFile();
        // Only the last 7 bytes are dropped, so the header stays valid and the reader runs out of
        // data inside the tone.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length - 7));
        assertThrows(L6FileFormatException.class, () -> L6PatchUtils.LoadPatchObject(cut));
    }
}
