package eltabex.mv;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.ISelectionLogic;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IsectInfo;

/**
 * Selection of the model's objects in a view: a click selects the nearest object under the cursor (nothing
 * when there is none), a box selects the objects in it.
 */
public class ModelSelectionLogic implements ISelectionLogic {
	private final PyroMod d_mod;

	public ModelSelectionLogic(PyroMod mod) {
		d_mod = mod;
	}

	@Override
	public void selectSingle(CursorTool tool, MouseEvent mouseEvent, Point2d viewPoint, GeomPicker picker) {
		Collection<IsectInfo> hits = ISelectionLogic.find(tool, picker, viewPoint, new DefaultFilter(IPyroObject.class));
		List<IPyroObject> selected = new ArrayList<>();
		if(!hits.isEmpty()) {
			selected.add((IPyroObject)hits.iterator().next().obj);
		}
		d_mod.getSelectionModel().setSelected(selected);
	}

	@Override
	public void selectMultiple(CursorTool tool, MouseEvent mouseEvent, Point2d startDrag, Point2d endDrag, GeomPicker picker) {
		List<IPyroObject> selected = new ArrayList<>();
		for(Object obj : ISelectionLogic.find(tool, picker, startDrag, endDrag, new DefaultFilter(IPyroObject.class))) {
			selected.add((IPyroObject)obj);
		}
		d_mod.getSelectionModel().setSelected(selected);
	}
}
