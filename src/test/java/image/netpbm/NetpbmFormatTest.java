package image.netpbm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import format.FormatType;
import input.ImageInput;
import org.junit.Test;

public class NetpbmFormatTest {
    @Test
    public void listsExtensionsAndTypesInOrder() {
        NetpbmFormat format = new NetpbmFormat();
        assertArrayEquals(new String[] {".pbm", ".pgm", ".ppm", ".pnm"}, format.getExtensions());
        assertArrayEquals(new FormatType[] {FormatType.PBM, FormatType.PGM, FormatType.PPM, FormatType.PNM},
                format.getFormatTypes());
        assertNull(format.getDescription(new ImageInput() {}));
    }
}
