package melvotra.scene3d.geom;

import java.io.Serializable;

import melvotra.image.IImage;

/**
 * A texture: an image laid on the surfaces of a material.
 */
public class Texture implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final IImage d_image;

	public Texture(IImage image)
	{
		d_image = image;
	}

	public IImage getImage()
	{
		return d_image;
	}
}
