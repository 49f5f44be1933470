package melvotra.cad.bim;

/**
 * Type of an imported covering: the IFC IfcCoveringTypeEnum value, or UNKNOWN. The importers send the ordinal.
 */
public enum BIMCoveringType {
	UNKNOWN,

	CEILING,
	FLOORING,
	CLADDING,
	ROOFING,
	MOLDING,
	SKIRTINGBOARD,
	INSULATION,
	MEMBRANE,
	SLEEVING,
	WRAPPING,
	USERDEFINED,
	NOTDEFINED,
}
