/*
 * A node in the cached chunk list. nextFetched records that the following chunk was already
 * requested, even when none came back.
 */
package app.stream;

public final class Chunk {

    public final byte[] data;
    public final CachingByteSource owner;
    public Chunk next;
    public boolean nextFetched;

    public Chunk(CachingByteSource owner, byte[] initialData) {
        this.owner = owner;
        this.next = null;
        this.nextFetched = false;
        this.data = initialData;
    }
}
