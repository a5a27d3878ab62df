package cmn.l6java.io.iff;

import java.io.IOException;

/**
 * An object that is stored in an IFF file as one FORM chunk: a form type followed by
 * its data chunks and nested forms. L6IFFParser writes and reads containers through it.
 */
public interface IL6IFFContainer {

    /**
     * @return The FourCC form type this object is written as.
     */
    public int GetIFFType();

    /**
     * Writes the contents of this form (its chunks and nested containers) to the parser,
     * with L6IFFParser.WriteChunk and L6IFFParser.WriteContainer.
     */
    public void WriteIFFChunks(L6IFFParser parser) throws IOException;

    /**
     * Called for each data chunk found inside this form while reading.
     */
    public void ReadIFFChunk(int chunk_id, byte[] data) throws IOException;

    /**
     * Called for each nested form found inside this form while reading, with the
     * object the map created for it, already read.
     */
    public void ReadIFFContainer(IL6IFFContainer child) throws IOException;

    /**
     * Called once all chunks of this form were read.
     */
    public void EndIFFRead() throws IOException;
}
