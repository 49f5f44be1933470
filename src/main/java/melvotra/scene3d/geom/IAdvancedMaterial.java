/*
 * Extends IMaterial with attribute assignment, a name, a unit-based width and height, and cloning.
 */
package melvotra.scene3d.geom;

import melvotra.units.UnitDouble;

/**
 * Interface to a material.
 */
public interface IAdvancedMaterial extends IMaterial
{
    void setAttributes(IMatAttrs mat);

	UnitDouble getWidth();
	UnitDouble getHeight();
	void setSize(UnitDouble UWidth, UnitDouble VHeight);
	String getName();
	IAdvancedMaterial clone();
}
