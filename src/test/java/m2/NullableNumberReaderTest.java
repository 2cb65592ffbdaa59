package m2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.StringReader;
import org.junit.Test;

public class NullableNumberReaderTest {
    private static Object read(int type, String json) throws IOException {
        return new i_2(type).b(new u2.a_2(new JsonReader(new StringReader(json))));
    }

    @Test
    public void readsDoubleFloatAndNull() throws IOException {
        assertEquals(1.5d, read(0, "1.5"));
        assertEquals(1.5f, read(1, "1.5"));
        assertNull(read(0, "null"));
        assertNull(read(1, "null"));
    }
}
