package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;

/**
 * How one primitive is displayed.
 */
public interface IPrimProps extends Serializable
{
	/** stipple pattern of a dashed line; -1 draws it solid */
	public static final int DEF_STIPPLE = 0x00FF;

	public static final IPrimProps DEF = new GenericProps(Color.WHITE, null, 1, -1, 1, 0);

	public static class GenericProps implements IPrimProps
	{
		private static final long serialVersionUID = 1L;

		public final Color color;
		/** face colour, or null to use {@link #color} */
		public final Color faceColor;
		public final int lineWidth;
		public final int stipple;
		public final int pointSize;
		/** depth offset that draws the primitive in front of others at the same depth */
		public final int depthOffset;

		public GenericProps(Color color, Color faceColor, int lineWidth, int stipple, int pointSize, int depthOffset)
		{
			this.color = color;
			this.faceColor = faceColor;
			this.lineWidth = lineWidth;
			this.stipple = stipple;
			this.pointSize = pointSize;
			this.depthOffset = depthOffset;
		}
	}

	/** An edge of the given width and stipple. */
	public static class Edge extends GenericProps
	{
		private static final long serialVersionUID = 1L;

		public Edge(Color color, int lineWidth, int stipple, int depthOffset)
		{
			super(color, null, lineWidth, stipple, 1, depthOffset);
		}
	}

	/** A vertex of the given size. */
	public static class Vertex extends GenericProps
	{
		private static final long serialVersionUID = 1L;

		public Vertex(Color color, int pointSize)
		{
			super(color, null, 1, -1, pointSize, 0);
		}
	}
}
