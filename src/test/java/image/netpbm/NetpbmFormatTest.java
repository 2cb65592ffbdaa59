/*
 * Checks that NetpbmFormat reports its four extensions and four format types in matching order,
 * and gives no XMP for empty input.
 */
package image.netpbm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.common.byteSources.ByteSourceArray;
import org.junit.Test;

public class NetpbmFormatTest {
    @Test
    public void listsExtensionsAndTypesInOrder() {
        NetpbmFormat format = new NetpbmFormat();
        assertArrayEquals(new String[] {".pbm", ".pgm", ".ppm", ".pnm"}, format.getExtensions());
        assertArrayEquals(new ImageFormat[] {ImageFormat.IMAGE_FORMAT_PBM, ImageFormat.IMAGE_FORMAT_PGM,
                ImageFormat.IMAGE_FORMAT_PPM, ImageFormat.IMAGE_FORMAT_PNM}, format.getFormatTypes());
        // An empty byte array as source is expected to give null, not throw.
        assertNull(format.getXmpXml(new ByteSourceArray(new byte[0])));
    }
}
