package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.util.Events;

/**
 * The grids of a model. Each addition, removal and change is told through the model's events.
 */
public class GridManager {
	private final Events d_events;
	private final List<Grid> d_grids;

	public GridManager(Events events) {
		d_events = events;
		d_grids = new ArrayList<>();
	}

	/** @return all grids of the model */
	public Collection<Grid> flatten() {
		return new ArrayList<>(d_grids);
	}

	public void add(Grid grid) {
		d_grids.add(grid);
		d_events.added(grid);
	}

	public void remove(Grid grid) {
		if(d_grids.remove(grid)) {
			d_events.removed(grid);
		}
	}

	public void setLines(Grid grid, double[] xLines, double[] yLines) {
		grid.setLines(xLines, yLines);
		d_events.changed(grid);
	}
}
