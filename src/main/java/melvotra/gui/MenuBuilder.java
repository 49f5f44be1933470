package melvotra.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/** Collects actions and separators and builds a popup menu of them. Separators only show between items:
 * leading, trailing and repeated separators are left out. */
public class MenuBuilder {
	private final List<Component> d_items = new ArrayList<>();

	/** Add an action as a plain item */
	public void add(Action action) {
		d_items.add(new JMenuItem(action));
	}

	public void addSeparator() {
		d_items.add(null);
	}

	/** Add radio button items of which only one is selected at a time */
	public void addMutuallyExclusive(BooleanAction... actions) {
		addMutuallyExclusive(Arrays.asList(actions));
	}

	/** Add radio button items of which only one is selected at a time */
	public void addMutuallyExclusive(Collection<? extends BooleanAction> actions) {
		ButtonGroup group = new ButtonGroup();
		for(BooleanAction action : actions) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			group.add(item);
			d_items.add(item);
		}
	}

	/** @return the popup menu, or null when nothing was added */
	public JPopupMenu buildPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		boolean separate = false;
		for(Component item : d_items) {
			if(item == null) {
				separate = menu.getComponentCount() > 0;
				continue;
			}
			if(separate) menu.addSeparator();
			separate = false;
			menu.add(item);
		}
		return menu.getComponentCount() == 0 ? null : menu;
	}
}
