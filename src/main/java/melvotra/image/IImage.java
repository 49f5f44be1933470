package melvotra.image;

/**
 * An image, such as the picture of a texture.
 */
public interface IImage
{
}
