package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.util.PropertySet;

/**
 * The attributes of a material. Each channel has a colour, or a value when it is a single-component
 * channel (see {@link IMatAttrs#isSingleCompChannel(MatChannel)}); the diffuse and specular colours are
 * {@link #DIFFUSE_COLOR} and {@link #SPECULAR_COLOR}. Undefined attributes are their defaults.
 */
public class MatAttrs extends PropertySet implements IMatAttrs
{
	private static final Map<MatChannel, Prop<Color>> COLORS = new EnumMap<>(MatChannel.class);
	private static final Map<MatChannel, Prop<Double>> VALUES = new EnumMap<>(MatChannel.class);
	static
	{
		for (MatChannel chnl : MatChannel.values())
		{
			if (IMatAttrs.isSingleCompChannel(chnl))
			{
				// matte, unoccluded and opaque
				double defVal = (chnl == MatChannel.ROUGHNESS || chnl == MatChannel.AMBIENT_OCCLUSION) ? 1.0 : 0.0;
				VALUES.put(chnl, new Prop<>("MatAttrs." + chnl, defVal));
			}
			else
			{
				COLORS.put(chnl, new Prop<>("MatAttrs." + chnl, Color.BLACK));
			}
		}
		COLORS.put(MatChannel.DIFFUSE, DIFFUSE_COLOR);
		COLORS.put(MatChannel.SPECULAR, SPECULAR_COLOR);
	}

	public MatAttrs()
	{
	}

	public MatAttrs(Color diffuse, Texture diffuseTex, double diffuseFade, Texture normal)
	{
		setIfNotDefault(DIFFUSE_COLOR, diffuse);
		setIfNotDefault(DIFFUSE_TEXTURE, diffuseTex);
		setIfNotDefault(DIFFUSE_FADE, diffuseFade);
		setIfNotDefault(NORMAL, normal);
	}

	/** @return the value of a single-component channel */
	public double getValue(MatChannel chnl)
	{
		return get(VALUES.get(chnl));
	}

	/** @return the colour of a channel that is not single-component */
	public Color getColor(MatChannel chnl)
	{
		return get(COLORS.get(chnl));
	}

	/**
	 * Take the colour's red, green and blue as the diffuse colour and its alpha as the opacity (the
	 * transparency channel is 1 - opacity).
	 * @return these attributes
	 */
	public MatAttrs applyColorToDiffuseAndOpacity(Color color)
	{
		setIfNotDefault(DIFFUSE_COLOR, new Color(color.getRed(), color.getGreen(), color.getBlue()));
		setIfNotDefault(VALUES.get(MatChannel.TRANSPARENCY), 1.0 - color.getAlpha() / 255.0);
		return this;
	}

	@Override
	public IMatAttrs saveImagesTo(Function<IImage, IImage> saveImageFunc)
	{
		for (Prop<Texture> prop : Arrays.asList(DIFFUSE_TEXTURE, SPECULAR_TEXTURE, NORMAL))
		{
			Texture tex = get(prop);
			if (tex != null)
				set(prop, new Texture(saveImageFunc.apply(tex.getImage())));
		}
		return this;
	}
}
