package melvotra.cad.bim;

/**
 * Type of an imported transport element: the IFC IfcTransportElementTypeEnum value, or UNKNOWN. The importers
 * send the ordinal.
 */
public enum BIMTransportType {
	UNKNOWN,

	ELEVATOR,
	ESCALATOR,
	MOVINGWALKWAY,
	CRANEWAY,
	LIFTINGGEAR,
	USERDEFINED,
	NOTDEFINED,
}
