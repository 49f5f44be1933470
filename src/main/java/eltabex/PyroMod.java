package eltabex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.GridManager;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;

import melvotra.geometry.AABox;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.picking.IPickable;
import melvotra.util.Events;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Task;

/**
 * The model: its objects, their selection, the tasks that change it (undoable), the locator of the geometry
 * the views pick, its grids and its gas species. Changes are told through its events: objects added and
 * removed on their own channels, and on the model's channel {@link #EVT_SEL} when the selection changed and
 * {@link #EVT_MODEL_CHANGED} after each task.
 */
public class PyroMod {
	/** Change of the model: the selection changed */
	public static final Object EVT_SEL = "PyroMod.EVT_SEL";
	/** Change of the model: a task changed it, done or undone */
	public static final Object EVT_MODEL_CHANGED = "PyroMod.EVT_MODEL_CHANGED";

	private final Events d_events;
	private final List<IPyroObject> d_objects;
	private final SelectionModel d_selModel;
	private final TaskManager d_taskMgr;
	private final GeomLocator d_geomLocator;
	private final GridManager d_gridMgr;
	private final List<ExSpec> d_exSpecs;

	public PyroMod() {
		d_events = new Events();
		d_objects = new ArrayList<>();
		d_selModel = new SelectionModel();
		d_taskMgr = new TaskManager();
		d_geomLocator = new GeomLocator();
		d_gridMgr = new GridManager(d_events);
		d_exSpecs = new ArrayList<>();
	}

	public Events getEvents() {
		return d_events;
	}

	/** @return the objects of the model (not those they hold) */
	public List<IPyroObject> getObjects() {
		return Collections.unmodifiableList(d_objects);
	}

	public void add(Collection<? extends IPyroObject> objs) {
		d_events.pause();
		try {
			d_objects.addAll(objs);
			for(IPyroGeomSrc src : Hierarchy.flatten(objs, IPyroGeomSrc.class)) {
				d_geomLocator.add(src);
			}
			d_events.added(objs);
		} finally {
			d_events.resume();
		}
	}

	public void remove(Collection<? extends IPyroObject> objs) {
		d_events.pause();
		try {
			Collection<IPyroObject> removed = Hierarchy.flatten(objs, IPyroObject.class);
			Set<IPyroObject> selected = d_selModel.getSelected(IPyroObject.class);
			if(selected.removeAll(removed)) {
				d_selModel.setSelected(selected);
			}
			d_objects.removeAll(objs);
			for(IPyroGeomSrc src : Hierarchy.flatten(objs, IPyroGeomSrc.class)) {
				d_geomLocator.remove(src);
			}
			d_events.removed(objs);
		} finally {
			d_events.resume();
		}
	}

	public SelectionModel getSelectionModel() {
		return d_selModel;
	}

	public TaskManager getTaskManager() {
		return d_taskMgr;
	}

	public GeomLocator getGeomLocator() {
		return d_geomLocator;
	}

	public GridManager getGridManager() {
		return d_gridMgr;
	}

	/** @return the gas species of the model */
	public List<ExSpec> getExSpecList() {
		return d_exSpecs;
	}

	/**
	 * The selected objects of the model.
	 */
	public class SelectionModel {
		private Set<IPyroObject> d_selected = new LinkedIdentityHashSet<>();

		/** @return the selected objects of the given type, in the order they were selected */
		public <T> Set<T> getSelected(Class<T> type) {
			Set<T> result = new LinkedIdentityHashSet<>();
			for(IPyroObject obj : d_selected) {
				if(type.isInstance(obj)) {
					result.add(type.cast(obj));
				}
			}
			return result;
		}

		/** @return the objects of the given type among the selected objects and the objects they hold */
		public <T> Collection<T> flatten(Class<T> type) {
			return Hierarchy.flatten(d_selected, type);
		}

		public void setSelected(Collection<? extends IPyroObject> objs) {
			Set<IPyroObject> selected = new LinkedIdentityHashSet<>(objs);
			if(selected.equals(d_selected)) {
				return;
			}
			d_selected = selected;
			d_events.changed(PyroMod.this, EVT_SEL);
		}
	}

	/**
	 * Runs the tasks that change the model, and keeps them for undo and redo. A task runs as one batch of
	 * events, which ends with {@link PyroMod#EVT_MODEL_CHANGED}.
	 */
	public class TaskManager {
		private final Deque<Map.Entry<String, Task>> d_undo = new ArrayDeque<>();
		private final Deque<Map.Entry<String, Task>> d_redo = new ArrayDeque<>();

		/**
		 * @param name what the task does, as the Undo and Redo commands name it
		 * @param flags 1: the task is kept for undo (the program gives 1)
		 */
		public void exec(Task task, String name, int flags) {
			run(task::exec);
			if((flags & 1) != 0) {
				d_undo.push(Map.entry(name, task));
				d_redo.clear();
			}
		}

		/** @return the name of the task that {@link #undo()} takes back; null when there is none */
		public String getUndoName() {
			return d_undo.isEmpty() ? null : d_undo.peek().getKey();
		}

		/** @return the name of the task that {@link #redo()} puts back; null when there is none */
		public String getRedoName() {
			return d_redo.isEmpty() ? null : d_redo.peek().getKey();
		}

		public void undo() {
			if(d_undo.isEmpty()) {
				return;
			}
			Map.Entry<String, Task> entry = d_undo.pop();
			run(entry.getValue()::undo);
			d_redo.push(entry);
		}

		public void redo() {
			if(d_redo.isEmpty()) {
				return;
			}
			Map.Entry<String, Task> entry = d_redo.pop();
			run(entry.getValue()::exec);
			d_undo.push(entry);
		}

		private void run(Runnable step) {
			d_events.pause();
			try {
				step.run();
				for(IPyroGeomSrc src : Hierarchy.flatten(d_objects, IPyroGeomSrc.class)) {
					d_geomLocator.update(src);
				}
				d_events.changed(PyroMod.this, EVT_MODEL_CHANGED);
			} finally {
				d_events.resume();
			}
		}
	}

	/**
	 * The geometry that the views pick in: the model's objects and what the views add (handles, grid snappers),
	 * found by their bounds.
	 */
	public class GeomLocator {
		private final Map<IDisplayableGeomSrc, AABox> d_bounds = new LinkedIdentityHashMap<>();

		public void add(IDisplayableGeomSrc obj) {
			d_bounds.put(obj, obj.getBounds());
		}

		public void remove(IDisplayableGeomSrc obj) {
			d_bounds.remove(obj);
		}

		/** Takes the new bounds of an object that changed */
		public void update(IDisplayableGeomSrc obj) {
			if(d_bounds.containsKey(obj)) {
				d_bounds.put(obj, obj.getBounds());
			}
		}

		/** Marks the visible pickable objects whose bounds the query accepts */
		public void find(ITest<AABox> query, IResult<IPickable> results) {
			for(Map.Entry<IDisplayableGeomSrc, AABox> entry : d_bounds.entrySet()) {
				if(!(entry.getKey() instanceof IPickable) || !entry.getKey().isVisible()) {
					continue;
				}
				Containment ctmt = query.test(entry.getValue());
				if(ctmt.positive) {
					results.mark((IPickable)entry.getKey(), ctmt);
				}
			}
		}
	}
}
