/*
 * Pairs a workflow and option bits with a map that tells, for each PBR channel, whether its value
 * is a constant or a component read from another channel. SrcInfo entries come from the static
 * factories. getSrcInfo answers from the map and falls back to built-in constants.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.Sets;

/**
 * Describes where the PBR channels of imported materials take their values from.
 */
public class MaterialPbrConversion {
	/**
	 * Mask of the option bits a conversion may carry; the constructor asserts that no other bits
	 * are set.
	 */
	public static final int							SETTABLE_OPTIONS	= 0x0044;
	public static final Set<MatChannel> 			PBR_CHANNELS		= Sets.fromArrayLHS(
		MatChannel.SPECULAR,
		MatChannel.METALLIC,
		MatChannel.ROUGHNESS,
		MatChannel.GLOSSINESS,
		MatChannel.AMBIENT_OCCLUSION
	);

	public final IMatAttrs.Workflow		workflow;

	public final int 					matOptions;

	/**
	 * Kept as the caller's map, not a copy, so later changes to that map show through.
	 */
	private final Map<MatChannel,SrcInfo>			d_pbrSrcChannels;


	/**
	 * CONSTANT entries fill only cVal, and CHANNEL entries fill only chnl and chnlComp; the rest
	 * stay null.
	 */
	public static class SrcInfo {
		public enum Type {
			CONSTANT,
			CHANNEL
		}

		public final Type							type;
		public final Tuple3d						cVal;
		public final MatChannel						chnl;
		public final IMatAttrs.Component			chnlComp;

		private SrcInfo(Type type, Tuple3d cVal, MatChannel chnl, IMatAttrs.Component chnlComp) {
			this.type		= type;
			this.cVal		= cVal;
			this.chnl		= chnl;
			this.chnlComp	= chnlComp;
		}
	}

	public MaterialPbrConversion(IMatAttrs.Workflow workflow, Map<MatChannel,SrcInfo> pbrSrcChannels, int matOptions) {
		this.workflow			= workflow;
		this.d_pbrSrcChannels	= pbrSrcChannels;
		this.matOptions			= matOptions;
		assert (matOptions & ~SETTABLE_OPTIONS) == 0;
		assert PBR_CHANNELS.containsAll(pbrSrcChannels.keySet());
	}


	public static SrcInfo constant(double val) {
		// Replicates one value into all three components, so 0.9 becomes (0.9, 0.9, 0.9).
		return constant(new Point3d(val, val, val));
	}

	public static SrcInfo constant(Color val) {
		final float[]	c	= new float[3];
		// The color components come back as floats from 0 to 1, and alpha is dropped.
		val.getColorComponents(c);
		return constant(new Point3d(c[0], c[1], c[2]));
	}

	public static SrcInfo constant(Tuple3d val) {
		return new SrcInfo(SrcInfo.Type.CONSTANT, val, null, null);
	}

	public static SrcInfo channel(MatChannel chnl, IMatAttrs.Component comp) {
		return new SrcInfo(SrcInfo.Type.CHANNEL, null, chnl, comp);
	}

	public static SrcInfo getDefaultSrcInfo(MatChannel chnl) {
		// Always returns a CONSTANT. Roughness and glossiness get fixed values, other
		// single-component channels take a fresh MatAttrs value, and the remaining channels take
		// its color.
		if (IMatAttrs.isSingleCompChannel(chnl)) {
			switch (chnl) {
				case ROUGHNESS:
					return constant(.9);
				case GLOSSINESS:
					return constant(0.1);				// 0 is matte, 1 is very shiny
				default:
					return constant((new MatAttrs()).getValue(chnl));
			}
		} else {
			return constant((new MatAttrs()).getColor(chnl));
		}
	}


	public MaterialPbrConversion.SrcInfo getSrcInfo(MatChannel chnl) {
		final MaterialPbrConversion.SrcInfo val	= this.d_pbrSrcChannels.get(chnl);
		return ( (val == null) ? MaterialPbrConversion.getDefaultSrcInfo(chnl) : val );
	}

}
