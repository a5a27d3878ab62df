package cmn.l6java.core;

import java.util.Arrays;

/**
 * In-memory byte buffer with a read/write position, used to build documents in memory
 * (e.g. an IFF file before an upload) and to read them back.
 */
public class L6Buffer {

    private byte[]  m_data;
    private int     m_size = 0;
    private int     m_pos = 0;
    private boolean m_growable;

    /**
     * @param initial_size initial capacity in bytes
     * @param growable     if false, writing past the capacity throws IndexOutOfBoundsException
     */
    public L6Buffer(int initial_size, boolean growable) {
        // A zero or negative size still gets a 1-byte array instead of a
        // NegativeArraySizeException.
        m_data = new byte[Math.max(initial_size, 1)];
        m_growable = growable;
    }

    /**
     * Moves the read/write position. Positions past the end are clamped to the end.
     */
    public void Seek(int pos) { m_pos = Math.max(0, Math.min(pos, m_size)); }

    public int GetPosition() { return m_pos; }

    /**
     * @return the number of bytes written into the buffer
     */
    public int GetSize() { return m_size; }

    /**
     * Reads from the current position into buf.
     * @return the number of bytes read; 0 at the end of the buffer
     */
    public int ReadBytes(byte[] buf) { return ReadBytes(buf, 0, buf.length); }

    public int ReadBytes(byte[] buf, int offset, int len) {
        // Reads never go past m_size, so capacity beyond the written bytes is never returned.
        int n = Math.min(len, m_size - m_pos);
        // A zero len, or a position at the end, copies nothing and leaves the position unchanged.
        if (n <= 0) return 0;
        System.arraycopy(m_data, m_pos, buf, offset, n);
        m_pos += n;
        return n;
    }

    public void WriteBytes(byte[] buf) { WriteBytes(buf, 0, buf.length); }

    /**
     * Writes at the current position, overwriting existing bytes and extending the size when
     * the write goes past the end.
     */
    public void WriteBytes(byte[] buf, int offset, int len) {
        // Seek keeps m_pos at or below m_size, so a write never leaves a gap of unwritten bytes.
        int end = m_pos + len;
        if (end > m_data.length) {
            // Throws before copying, so the buffer is unchanged.
            if (!m_growable)
                throw new IndexOutOfBoundsException("L6Buffer full (" + m_data.length + " bytes)");
            // Grows to the needed end or double the capacity, whichever is larger. For example,
            // capacity 16 and end 20 give 32; end 40 gives 40.
            m_data = Arrays.copyOf(m_data, Math.max(end, m_data.length * 2));
        }
        System.arraycopy(buf, offset, m_data, m_pos, len);
        m_pos = end;
        if (end > m_size) m_size = end;
    }

    /**
     * Only the low 8 bits of b are kept.
     */
    public void WriteByte(int b) { WriteBytes(new byte[] { (byte)b }, 0, 1); }

}
