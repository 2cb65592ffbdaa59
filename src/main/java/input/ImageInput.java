package input;

/**
 * The bytes of an image, as handed to an ImageFormat.
 */
public interface ImageInput {
}
