/*
 * Reads single JSON values through NullableNumberAdapter, checking which boxed number type its int
 * argument selects and that JSON null stays null.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.StringReader;
import org.junit.Test;

public class NullableNumberAdapterTest {
    private static Object read(int type, String json) throws IOException {
        return new NullableNumberAdapter(type).read(new JsonReader(new StringReader(json)));
    }

    @Test
    public void readsDoubleFloatAndNull() throws IOException {
        // assertEquals on Object uses equals, so 0 must give a Double and 1 a Float.
        assertEquals(1.5d, read(0, "1.5"));
        assertEquals(1.5f, read(1, "1.5"));
        assertNull(read(0, "null"));
        assertNull(read(1, "null"));
    }
}
