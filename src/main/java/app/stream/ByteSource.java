package app.stream;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.sanselan.common.BinaryFileFunctions;

/**
 * A source of read-only bytes.
 */
public abstract class ByteSource extends BinaryFileFunctions {

    /**
     * The key associated with this ByteSource, if any.
     */
    public final String key;
    /**
     * The key may be null; CachingByteSource always passes null.
     */
    public ByteSource(String key) {
        this.key = key;
    }

    /**
     * Obtain a new InputStream that reads from the byte source.

     * @return An InputStream
     */

    public abstract InputStream openStream() throws FileNotFoundException;
}
