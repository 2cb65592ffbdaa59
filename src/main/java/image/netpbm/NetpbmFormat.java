/*
 * Registers the Netpbm family with the ImageParser framework by naming its four file extensions
 * and the four matching Sanselan format types.
 */
package image.netpbm;

import format.ImageParser;
import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.common.byteSources.ByteSource;

public final class NetpbmFormat extends ImageParser {

    public static final String[] EXTENSIONS = {".pbm", ".pgm", ".ppm", ".pnm"};


    @Override
    public final String[] getExtensions() {
        return EXTENSIONS;
    }

    @Override
    public final ImageFormat[] getFormatTypes() {
        return new ImageFormat[]{ImageFormat.IMAGE_FORMAT_PBM, ImageFormat.IMAGE_FORMAT_PGM, ImageFormat.IMAGE_FORMAT_PPM, ImageFormat.IMAGE_FORMAT_PNM};
    }

    @Override
    public final String getXmpXml(ByteSource input) {
        // No XMP is read; the input is ignored and null is returned.
        return null;
    }
}
