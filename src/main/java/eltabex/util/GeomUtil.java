package eltabex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroGeomSrc;

import melvotra.geometry.objs.IDOF;

/**
 * Geometry helpers for the model's objects.
 */
public class GeomUtil {
	/** @return the degrees of freedom that the geometry of all the given objects allows together */
	public static IDOF getDOF(Collection<IPyroGeomSrc> srcs) {
		List<IDOF> dofs = new ArrayList<>();
		for(IPyroGeomSrc src : srcs) {
			dofs.add(src.getGeom().getDOF());
		}
		return IDOF.group(dofs);
	}
}
