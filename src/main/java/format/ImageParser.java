/*
 * Abstract base for image parsers, each naming its extensions and formats and returning XMP text
 * read from a byte source.
 */
package format;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.common.byteSources.ByteSource;

/**
 * An image file parser: its file extensions, its image formats and the XMP it reads from a byte source.
 */
public abstract class ImageParser {

    public abstract String[] getExtensions();

    public abstract ImageFormat[] getFormatTypes();

    public abstract String getXmpXml(ByteSource input);
}
