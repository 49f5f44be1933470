/*
 * Shows each grid of the model as a group of its lines at z = 0 in a scene. The base display
 * manager builds one GridLines per grid through the constructor reference. The manager also keeps
 * the model it was made for.
 */
package eltabex.mv.displays;

import eltabex.PyroMod;
import eltabex.domain.Grid;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;

/**
 * Shows the lines of the model's grids, in the plane z = 0.
 */
public class GridDisplayManager extends GeomDisplayManager<Grid> {
	private final PyroMod d_mediator;

	public GridDisplayManager(PyroMod mediator, ModelScene scene, INativeDisplayProps props) {
		super(scene, props, GridLines::new);
		d_mediator = mediator;
	}

	public PyroMod getMediator() {
		return d_mediator;
	}

	/** The lines of a grid, as they are now */
	private static class GridLines implements IDisplayableGeomSrc {
		private final Grid d_grid;

		GridLines(Grid grid) {
			d_grid = grid;
		}

		@Override
		public AABox getBounds() {
			// The bounds are measured on freshly built display geometry, so each call rebuilds the
			// lines from the grid's current state.
			return getDisplayGeom(null).node.getBoundingBox(new AABox());
		}

		@Override
		public DisplayGeom getDisplayGeom(IDisplayProps props) {
			return new DisplayGeom(GeomNodeUtil.newNode(new GeomGroup(d_grid.getLines(0))), IPrimProps.DEF);
		}

		@Override
		public boolean isVisible() {
			return true;
		}

		@Override
		public void setVisible(boolean visible) {
		}
	}
}
