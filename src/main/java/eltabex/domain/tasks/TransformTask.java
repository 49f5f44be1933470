package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.Task;

/**
 * Moves objects of a model by a transform, or adds transformed copies of them. With no copies, the geometry of
 * the objects (and of the objects they hold) is transformed by the transform of iteration 0; with n copies,
 * iteration i (0 to n-1) adds a copy of each object transformed by the transform of that iteration, and the
 * objects themselves stay.
 */
public abstract class TransformTask extends Task {
	private final PyroMod d_mod;
	private final Collection<IPyroObject> d_objs;
	private final int d_numCopies;
	/** The moved geometry sources with their geometry before and after; made at the first exec */
	private List<IPyroGeomSrc> d_srcs;
	private List<IGeomNode> d_oldGeoms;
	private List<IGeomNode> d_newGeoms;
	/** The copies; made at the first exec */
	private List<IPyroObject> d_copies;

	public TransformTask(PyroMod mod, Collection<IPyroObject> objs, int numCopies) {
		d_mod = mod;
		d_objs = new ArrayList<>(objs);
		d_numCopies = numCopies;
	}

	/** @return the transform of the given iteration */
	public abstract ITransform getXFormForIteration(int i);

	@Override
	public void exec() {
		if(d_numCopies == 0) {
			if(d_srcs == null) {
				ITransform xform = getXFormForIteration(0);
				d_srcs = new ArrayList<>(Hierarchy.flatten(d_objs, IPyroGeomSrc.class));
				d_oldGeoms = new ArrayList<>();
				d_newGeoms = new ArrayList<>();
				for(IPyroGeomSrc src : d_srcs) {
					d_oldGeoms.add(src.getGeom());
					d_newGeoms.add(src.getGeom().transform(xform.getInfo()));
				}
			}
			setGeoms(d_newGeoms);
		} else {
			if(d_copies == null) {
				d_copies = new ArrayList<>();
				for(int i = 0; i < d_numCopies; i++) {
					ITransform xform = getXFormForIteration(i);
					for(IPyroObject obj : d_objs) {
						IPyroObject copy = obj.copy();
						for(IPyroGeomSrc src : Hierarchy.flatten(Collections.singletonList(copy), IPyroGeomSrc.class)) {
							src.setGeom(src.getGeom().transform(xform.getInfo()));
						}
						d_copies.add(copy);
					}
				}
			}
			d_mod.add(d_copies);
		}
	}

	@Override
	public void undo() {
		if(d_numCopies == 0) {
			setGeoms(d_oldGeoms);
		} else {
			d_mod.remove(d_copies);
		}
	}

	private void setGeoms(List<IGeomNode> geoms) {
		for(int i = 0; i < d_srcs.size(); i++) {
			d_srcs.get(i).setGeom(geoms.get(i));
		}
	}
}
