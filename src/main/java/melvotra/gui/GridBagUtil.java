package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/** Static helpers to add components to a container with a GridBagLayout */
public class GridBagUtil {
	/** Add a component at (x, y) spanning w columns and h rows, with the given insets, not filled and without weight */
	public static void add(Container cont, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right) {
		add(cont, comp, x, y, w, h, top, left, bottom, right, GridBagConstraints.NONE, 0.0, 0.0);
	}

	/** Add a component at (x, y) spanning w columns and h rows, with the given insets, fill and weights, centred */
	public static void add(Container cont, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right, int fill, double wx, double wy) {
		add(cont, comp, x, y, w, h, top, left, bottom, right, fill, wx, wy, GridBagConstraints.CENTER);
	}

	/** Add a component at (x, y) spanning w columns and h rows, with the given insets, fill, weights and anchor */
	public static void add(Container cont, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right, int fill, double wx, double wy, int anchor) {
		cont.add(comp, new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill, new Insets(top, left, bottom, right), 0, 0));
	}

	/** Add glue below everything in the container that takes the extra space */
	public static void addGlue(Container cont) {
		GridBagLayout layout = (GridBagLayout)cont.getLayout();
		int y = 0;
		for(Component c : cont.getComponents()) {
			GridBagConstraints gbc = layout.getConstraints(c);
			y = Math.max(y, gbc.gridy + Math.max(gbc.gridheight, 1));
		}
		cont.add(Box.createGlue(), new GridBagConstraints(0, y, GridBagConstraints.REMAINDER, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
}
