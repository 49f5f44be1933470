package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;

/**
 * The attributes of a material, kept as properties.
 */
public interface IMatAttrs extends IPropertySet
{
	/** How the PBR channels describe a surface: specular colour and glossiness, or metallic and roughness */
	public enum Workflow
	{
		SPECULAR,
		METALLIC
	}

	/** A component of a colour channel */
	public enum Component
	{
		R,
		G,
		B
	}

	public static final Prop<Color> DIFFUSE_COLOR = new Prop<>("IMatAttrs.DIFFUSE_COLOR", Color.WHITE);
	public static final Prop<Texture> DIFFUSE_TEXTURE = new Prop<>("IMatAttrs.DIFFUSE_TEXTURE", null);
	/** share of the colour against the texture: 0 shows the texture alone */
	public static final Prop<Double> DIFFUSE_FADE = new Prop<>("IMatAttrs.DIFFUSE_FADE", 0.0);

	public static final Prop<Color> SPECULAR_COLOR = new Prop<>("IMatAttrs.SPECULAR_COLOR", Color.BLACK);
	public static final Prop<Texture> SPECULAR_TEXTURE = new Prop<>("IMatAttrs.SPECULAR_TEXTURE", null);
	/** share of the colour against the texture: 0 shows the texture alone */
	public static final Prop<Double> SPECULAR_FADE = new Prop<>("IMatAttrs.SPECULAR_FADE", 0.0);

	/** normal map */
	public static final Prop<Texture> NORMAL = new Prop<>("IMatAttrs.NORMAL", null);

	/** option bits */
	public static final Prop<Integer> OPTIONS = new Prop<>("IMatAttrs.OPTIONS", 0);

	/**
	 * Replace the images of the textures by those the function gives (e.g. the saved copies).
	 * @return the attributes with the new images
	 */
	IMatAttrs saveImagesTo(Function<IImage, IImage> saveImageFunc);

	/** @return whether the channel is given by one value, not a colour */
	static boolean isSingleCompChannel(MatChannel chnl)
	{
		switch (chnl)
		{
			case BUMP:
			case SHININESS:
			case TRANSPARENCY:
			case DISPLACEMENT:
			case ROUGHNESS:
			case GLOSSINESS:
			case METALLIC:
			case AMBIENT_OCCLUSION:
				return true;
			default:
				return false;
		}
	}
}
