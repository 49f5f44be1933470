package melvotra.scene3d.geom;

/**
 * A material of displayed surfaces.
 */
public interface IMaterial
{
	IMatAttrs getAttributes();
}
