/*
 * Defines the contract for drawing tools: access to the controller and view, typed properties,
 * keyed pop-up menu builders ordered by a comparator, snap constraint generation, toggle listeners
 * and a mouse history. The default methods are built on the abstract ones: removeMenuBuilder
 * passes null to setMenuBuilder, setMenuOrder turns a key list into a comparator, and
 * getCancelAction wraps cancel in a menu action.
 */
package melvotra.scene3d.tools;

import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import melvotra.Intl;
import melvotra.gui.guiAction;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.scene3d.tools.popupmenu.IPopupMenuBuilder;
import melvotra.util.IPropertySet;

public interface IAdvancedTool extends Tool {
	public IToolController getToolController();

	public <ValT> void setProp(IPropertySet.Prop<ValT> prop, ValT value);

	public <ValT> ValT getProp(IPropertySet.Prop<ValT> prop);

	public View getView();

	public void setMenuBuilder(String key, IPopupMenuBuilder builder);

	public default void removeMenuBuilder(String key) {
		setMenuBuilder(key, null);
	}

	public Map<String, IPopupMenuBuilder> getMenuBuilders();

	public void setMenuSorter(Comparator<String> comparator);

	/**
	 * Listed keys sort by their position, and unlisted keys sort after them alphabetically. For
	 * order [A, C], keys B, Z, C, A sort as A, C, B, Z. A key listed twice keeps its later index.
	 */
	public default void setMenuOrder(final List<String> order) {
		final Map<String, Integer> indexes = new HashMap<>();
		int ix = 0;
		for (String key : order) {
			indexes.put(key, ix++);
		}
		setMenuSorter((key1, key2) -> {
			Integer ix1 = indexes.get(key1);
			Integer ix2 = indexes.get(key2);
			if (ix1 != null && ix2 != null) {
				return Integer.compare(ix1, ix2);
			} else if (ix1 != null) {
				return -1;
			} else if (ix2 != null) {
				return 1;
			}
			return key1.compareTo(key2);
		});
	}

	/**
	 * The basis for angled snapping is the last committed point in the mouse history.
	 */
	public default Point3d getAngledSnapBasis() {
		return getMouseHistory().getLastCommitted();
	}

	public void setConstraintGen(IConstraintGen constraintGen);

	public IConstraintGen getConstraintGen();

	public void addToggleListener(IToggleListener listener);

	public void removeToggleListener(IToggleListener listener);

	public IToggleListener[] getToggleListeners();

	public MouseHistory getMouseHistory();

	/**
	 * Builds a new action on each call; performing it calls this tool's cancel.
	 */
	public default guiAction getCancelAction() {
		return new guiAction(Intl.intl("&Cancel")) {
			private static final long serialVersionUID = -8734444625166746831L;

			@Override
			public void actionPerformed(ActionEvent e) {
				IAdvancedTool.this.cancel();
			}
		};
	}
}
