package melvotra.units;

import org.jscience.physics.units.Unit;

/** Source of the unit in which values of some kind are shown (e.g. the length unit of the display). */
public interface IUnitSrc {
	Unit getUnit();
}
