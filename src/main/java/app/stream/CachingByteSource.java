/*
 * Reads the wrapped stream lazily into a linked list of chunks that starts at firstChunk and is
 * shared by every ChunkInputStream opened from this source. Each byte of the underlying stream is
 * read once and can then be replayed by any number of streams. A stream that needs data past the
 * last cached chunk calls readChunk to extend the list.
 */
package app.stream;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ByteSource implementation loading and caching content in chunks.
 */
public final class CachingByteSource extends ByteSource {
    @Nullable
    public Chunk firstChunk = null;

    public final BufferedInputStream input;

    @Nullable
    public byte[] buffer = null;

    /**
     * Construct a ByteSource which handles caching the content from the given InputStream.
     *
     * @param sourceStream     The source stream.
     */
    public CachingByteSource(InputStream sourceStream) {
        super(null);
        input = new BufferedInputStream(sourceStream);
    }

    @Override
    public InputStream openStream() {
        return new ChunkInputStream(this);
    }

    @Nullable
    public Chunk readChunk() throws IOException {
        // The scratch buffer is kept between calls only after a short read, and a new one is
        // allocated after a full chunk took it over.
        if (buffer == null) {
            buffer = new byte[1024];
        }
        int bytesRead = input.read(buffer);
        // A count below 1 means the end of the stream (read gives -1), and null tells the caller
        // there is no further chunk.
        if (bytesRead < 1) {
            return null;
        }
        // A short read is copied into an exact-length array so the chunk length equals the bytes
        // read. A full 1024-byte buffer is handed over without copying, and the field is cleared
        // so the next read cannot overwrite it.
        if (bytesRead < 1024) {
            byte[] tmp = new byte[bytesRead];
            System.arraycopy(buffer, 0, tmp, 0, bytesRead);
            return new Chunk(this, tmp);
        } else {
            byte[] tmp = buffer;
            buffer = null;
            return new Chunk(this, tmp);
        }
    }
}
