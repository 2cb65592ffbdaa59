/*
 * Checks that CachingByteSource, fed a stream that can be read only once, replays all of it to
 * each stream it opens.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import org.junit.Test;

public class CachingByteSourceTest {
    @Test
    public void streamsBackItsBytesAcrossBlocks() throws IOException {
        byte[] data = new byte[2500];
        new Random(1).nextBytes(data);
        CachingByteSource source = new CachingByteSource(new ByteArrayInputStream(data));
        InputStream first = source.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = first.read()) != -1; ) {
            out.write(b);
        }
        assertArrayEquals(data, out.toByteArray());
        // The ByteArrayInputStream is already drained by the first pass, so these bytes must come
        // from the cache.
        assertArrayEquals(data, source.openStream().readAllBytes());
    }
}
