package melvotra.scene3d.geom;

/**
 * The channels of a material. Same list and order as melvotra.cad.in.IImportSession.MatlChannel, whose
 * ordinals the importers send.
 */
public enum MatChannel
{
	AMBIENT,
	DIFFUSE,
	NORMAL,
	BUMP,
	SPECULAR,
	SHININESS,
	REFLECTION,
	REFRACTION,
	TRANSPARENCY,
	ILLUMINATION,
	DISPLACEMENT,
	VECTOR_DISPLACEMENT,
	ROUGHNESS,
	GLOSSINESS,
	METALLIC,
	AMBIENT_OCCLUSION,
}
