package format;

import input.ImageInput;

/**
 * An image file format: its file extensions, its types and its description of an input.
 */
public abstract class ImageFormat {

    public abstract String[] getExtensions();

    public abstract FormatType[] getFormatTypes();

    public abstract String getDescription(ImageInput input);
}
