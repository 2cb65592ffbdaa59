package format;

/**
 * The image types an ImageFormat accepts.
 */
public enum FormatType {
    PBM,
    PGM,
    PPM,
    PNM
}
