/*
 * Gives each reader its own position, a current chunk plus an offset, over the chunk list shared
 * through its CachingByteSource. Reading walks the list, asks the source for a new chunk only at
 * the cached end, and links it in for the other readers.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * {@link InputStream} instance that is associated with a parent {@link CachingByteSource}.
 *
 */
public final class ChunkInputStream extends InputStream {
    public Chunk chunk;
    /**
     * readFirst separates a stream that hasn't started from one that is exhausted, since chunk is
     * null in both states.
     */
    public boolean readFirst;
    public int offset;
    public final CachingByteSource source;

    public ChunkInputStream(CachingByteSource source) {
        this.chunk = null;
        this.readFirst = false;
        this.offset = 0;
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        if (chunk == null) {
            if (readFirst) {
                return -1;
            } else {
                // Forces read an initial chunk
                if (source.firstChunk == null) {
                    // The first stream to read fills the shared head, and later streams reuse it.
                    source.firstChunk = source.readChunk();
                }
                chunk = source.firstChunk;
                readFirst = true;
            }
        }
        if (chunk != null && offset >= chunk.data.length) {
            Chunk nextChunk = chunk.next;
            // Fetch the following chunk only once
            if (nextChunk == null && !chunk.nextFetched) {
                chunk.nextFetched = true;
                nextChunk = chunk.owner.readChunk();
                chunk.next = nextChunk;
            }
            chunk = nextChunk;
            offset = 0;
        }
        if (chunk == null) {
            return -1;
        }
        if (offset >= chunk.data.length) {
            return -1;
        }
        // Masking maps the signed byte to 0 to 255, so -1 only ever means end of stream.
        return chunk.data[offset++] & 255;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        Objects.requireNonNull(buffer);
        // The last test catches int overflow of len + off, which would otherwise slip past the
        // length check.
        if (off < 0 || off > buffer.length || len < 0 || len + off > buffer.length || len + off < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        if (chunk == null) {
            if (readFirst) {
                return -1;
            }
            // Forces read an initial chunk
            if (source.firstChunk == null) {
                source.firstChunk = source.readChunk();
            }
            chunk = source.firstChunk;
            readFirst = true;
        }
        if (chunk != null && offset >= chunk.data.length) {
            Chunk nextChunk = chunk.next;
            // Fetch the following chunk only once
            if (nextChunk == null && !chunk.nextFetched) {
                chunk.nextFetched = true;
                nextChunk = chunk.owner.readChunk();
                chunk.next = nextChunk;
            }
            chunk = nextChunk;
            offset = 0;
        }
        if (chunk == null) {
            return -1;
        }
        if (offset >= chunk.data.length) {
            return -1;
        }
        // At most the rest of the current chunk is copied, so a read can return fewer bytes than
        // asked. For example, offset 1000 in a 1024-byte chunk with len 100 copies 24 bytes.
        int count = Math.min(len, chunk.data.length - offset);
        System.arraycopy(chunk.data, offset, buffer, off, count);
        offset += count;
        return count;
    }
}
