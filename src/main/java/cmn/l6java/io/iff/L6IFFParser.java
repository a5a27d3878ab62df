package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.io.L6FileFormatException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

/**
 * Reads and writes IFF documents. A document is one FORM chunk: the id "FORM", a
 * big-endian 32-bit length, the FourCC form type and then the chunks of the form. Each
 * chunk is a FourCC id, a big-endian 32-bit length and its data, padded to an even
 * length. Chunks with the id FORM nest another form. While reading, an IFFMap creates
 * the object for each form type.
 */
public class L6IFFParser {

    //**************************************************************************
    // INTERNAL CLASSES
    //**************************************************************************

    /**
     * Maps a FORM type onto a new, empty container object that reads that form.
     */
    public interface IFFMap {
        /**
         * @return A new container for the form type, or null if the type is unknown.
         */
        public IL6IFFContainer CreateContainer(int form_type);
    }

    //**************************************************************************
    // INSTANCE MEMBERS
    //**************************************************************************

    private DataInputStream     m_in = null;
    private IFFMap              m_map = null;
    private OutputStream        m_out = null;
    private L6Buffer            m_out_buffer = null;

    /**
     * The stack of forms being written; each holds the contents written so far.
     */
    private Stack               m_write_stack = new Stack();

    //**************************************************************************
    // INITIALIZATION
    //**************************************************************************

    /**
     * Creates a parser that reads a document from a stream.
     * @param in The stream to read.
     * @param map Creates the objects for the form types.
     */
    public L6IFFParser(InputStream in, IFFMap map) {
        m_in = new DataInputStream(in);
        m_map = map;
    }

    /**
     * Creates a parser that writes a document into a buffer, at its current position.
     */
    public L6IFFParser(L6Buffer out) {
        m_out_buffer = out;
    }

    /**
     * Creates a parser that writes a document to a stream.
     */
    public L6IFFParser(OutputStream out) {
        m_out = out;
    }

    //**************************************************************************
    // READING
    //**************************************************************************

    /**
     * Reads one document (a FORM chunk) and returns the object the map created for it.
     * @throws L6FileFormatException If the data is not a FORM or its type is unknown.
     */
    public IL6IFFContainer ParseDocument() throws IOException {
        if (m_in == null)
            throw new IOException("L6IFFParser: not opened for reading");

        // readInt throws EOFException for fewer than 4 bytes, so any file shorter than one int is
        // reported as empty.
        int id;
        try {
            id = m_in.readInt();
        }
        catch (EOFException e) {
            throw new L6FileFormatException(null, "Empty file");
        }
        if (id != L6IFF_FCC.FORM)
            throw new L6FileFormatException(null, "Not an IFF file");

        // This read is outside the try below, so a file ending here throws a plain EOFException
        // rather than a format exception.
        int length = m_in.readInt();
        try {
            IL6IFFContainer result = ReadForm(length);
            if (result == null)
                throw new L6FileFormatException(null, "Unknown file type");
            return result;
        }
        catch (EOFException e) {
            throw new L6FileFormatException(null, "Truncated file");
        }
        catch (RuntimeException e) {
            // bad data inside a chunk
            throw new L6FileFormatException(null, "Corrupt file (" + e + ")");
        }
        finally {
            // The stream is closed on every path, so a reading parser handles one document only.
            m_in.close();
        }
    }

    /**
     * Reads the body of a FORM whose header was already read.
     * @return The container, or null if the map does not know the form type (the form is skipped).
     */
    private IL6IFFContainer ReadForm(int length) throws IOException {
        // The length includes the 4-byte form type, so a smaller value cannot even hold the type.
        if (length < 4)
            throw new L6FileFormatException(null, "Bad FORM length");

        int type = m_in.readInt();
        int remain = length - 4;

        IL6IFFContainer container = (m_map == null) ? null : m_map.CreateContainer(type);
        if (container == null) {
            // An unknown form is skipped whole, including the pad byte of an odd length, so the
            // stream stays on the next chunk.
            Skip(remain + (length & 1));
            return null;
        }

        // Fewer than 8 bytes cannot hold a chunk header; such leftovers are skipped after the
        // loop.
        while (remain >= 8) {
            int chunk_id = m_in.readInt();
            int chunk_len = m_in.readInt();
            remain -= 8;
            // A length above the bytes left in this form is rejected before reading or allocating.
            // A stored length of 2^31 or more reads as negative.
            if ((chunk_len < 0) || (chunk_len > remain))
                throw new L6FileFormatException(null, "Bad chunk length in " + L6IFF_FCC.ToString(chunk_id));

            if (chunk_id == L6IFF_FCC.FORM) {
                // A nested form is read recursively; a nested form of an unknown type is skipped
                // and never passed to the container.
                IL6IFFContainer child = ReadForm(chunk_len);
                if (child != null)
                    container.ReadIFFContainer(child);
            }
            else {
                byte data[] = new byte[chunk_len];
                m_in.readFully(data);
                // The pad byte after odd data is not counted in chunk_len.
                if ((chunk_len & 1) != 0)
                    Skip(1);
                container.ReadIFFChunk(chunk_id, data);
            }

            // E.g. chunk_len 5 consumes 6 bytes of the form.
            remain -= chunk_len + (chunk_len & 1);
        }

        if (remain > 0)
            Skip(remain);

        // Runs only after every chunk of the form was consumed.
        container.EndIFFRead();
        return container;
    }

    private void Skip(int n) throws IOException {
        if (n > 0)
            m_in.readFully(new byte[n]);
    }

    //**************************************************************************
    // WRITING
    //**************************************************************************

    /**
     * Writes the container as a whole document.
     */
    public void WriteDocument(IL6IFFContainer container) throws IOException {
        if ((m_out == null) && (m_out_buffer == null))
            throw new IOException("L6IFFParser: not opened for writing");

        // The whole document is built in memory first, so nothing is written if a container
        // throws.
        byte form[] = BuildForm(container);

        if (m_out != null) {
            m_out.write(form);
            m_out.flush();
        }
        else {
            m_out_buffer.WriteBytes(form, 0, form.length);
        }
    }

    /**
     * Writes one data chunk into the form being written. For use by containers.
     */
    public void WriteChunk(int chunk_id, byte[] data) throws IOException {
        // Only valid while BuildForm runs, i.e. from inside a container's WriteIFFChunks.
        ByteArrayOutputStream bos = GetCurrentForm();
        WriteInt(bos, chunk_id);
        WriteInt(bos, data.length);
        bos.write(data);
        // The header keeps the unpadded length; only the stream gets the pad byte.
        if ((data.length & 1) != 0)
            bos.write(0);
    }

    /**
     * Writes a nested form for the container into the form being written. For use by containers.
     */
    public void WriteContainer(IL6IFFContainer container) throws IOException {
        byte form[] = BuildForm(container);
        GetCurrentForm().write(form);
    }

    private ByteArrayOutputStream GetCurrentForm() throws IOException {
        if (m_write_stack.isEmpty())
            throw new IOException("L6IFFParser: no form is being written");
        return (ByteArrayOutputStream)m_write_stack.peek();
    }

    /**
     * Builds the complete FORM chunk (header included) for a container.
     */
    private byte[] BuildForm(IL6IFFContainer container) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is pushed so WriteChunk and WriteContainer calls from the container land in it.
        // The finally pop keeps the stack balanced if the container throws.
        m_write_stack.push(body);
        try {
            container.WriteIFFChunks(this);
        }
        finally {
            m_write_stack.pop();
        }

        // 12 bytes of header: the FORM id, the length and the form type.
        ByteArrayOutputStream form = new ByteArrayOutputStream(body.size() + 12);
        WriteInt(form, L6IFF_FCC.FORM);
        // The length counts the form type plus the body, not the 8-byte header. E.g. a 10-byte
        // body gives length 14 and a 22-byte form.
        WriteInt(form, body.size() + 4);
        WriteInt(form, container.GetIFFType());
        body.writeTo(form);
        return form.toByteArray();
    }

    /**
     * Big-endian, high byte first, which is what DataInputStream.readInt expects when reading.
     */
    private static void WriteInt(ByteArrayOutputStream bos, int v) {
        bos.write((v >>> 24) & 0xFF);
        bos.write((v >>> 16) & 0xFF);
        bos.write((v >>> 8) & 0xFF);
        bos.write(v & 0xFF);
    }
}
