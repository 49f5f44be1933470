package melvotra.cad.bim;

/**
 * Type of an imported BIM object: the name of its IFC entity without "Ifc" (IfcDoor is Door), or UNKNOWN.
 * The importers send the ordinal.
 */
public enum BIMType {
	UNKNOWN,

	Project,
	Site,
	Building,
	BuildingStorey,
	Space,

	Wall,
	WallStandardCase,
	CurtainWall,
	Slab,
	Roof,
	Covering,
	Door,
	Window,
	OpeningElement,
	Stair,
	StairFlight,
	Ramp,
	RampFlight,
	Railing,
	Column,
	Beam,
	Member,
	Plate,
	Footing,
	Pile,
	BuildingElementProxy,
	FurnishingElement,
	Furniture,
	TransportElement,
}
