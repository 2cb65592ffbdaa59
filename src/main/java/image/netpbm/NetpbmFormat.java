package image.netpbm;

import format.FormatType;
import format.ImageFormat;
import input.ImageInput;

public final class NetpbmFormat extends ImageFormat {

    public static final String[] EXTENSIONS = {".pbm", ".pgm", ".ppm", ".pnm"};


    @Override
    public final String[] getExtensions() {
        return EXTENSIONS;
    }

    @Override
    public final FormatType[] getFormatTypes() {
        // Listed in the same order as EXTENSIONS.
        return new FormatType[]{FormatType.PBM, FormatType.PGM, FormatType.PPM, FormatType.PNM};
    }

    @Override
    public final String getDescription(ImageInput input) {
        // Always null, whatever the input.
        return null;
    }
}
