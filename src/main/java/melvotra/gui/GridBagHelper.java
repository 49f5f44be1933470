package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays out a container row by row in a GridBagLayout: rows of a label and a field (the field column takes the
 * extra width), rows of one component across the row (optionally followed by more components at their
 * preferred size), indented rows and titles. Call {@link #finalizeRows()} last so that the rows keep to the
 * top left corner.
 */
public class GridBagHelper {
	/** Left indent of indented rows */
	private static final int INDENT = 16;
	/** Space above and below each row */
	private static final int ROW_GAP = 2;
	/** Space between the components of a row */
	private static final int COL_GAP = 6;

	private final Container d_cont;
	private int d_row = 0;

	/** Lay out the given container; it gets a GridBagLayout unless it has one */
	public GridBagHelper(Container cont) {
		d_cont = cont;
		// An existing GridBagLayout is kept; any other layout is replaced.
		if(!(cont.getLayout() instanceof GridBagLayout)) {
			cont.setLayout(new GridBagLayout());
		}
	}

	/** Add a row of text across the row, filled as given (a GridBagConstraints fill value) */
	public void addRow(String text, int fill) {
		addRow(new guiLabel(text), 0.0, fill);
	}

	/** Add a row of a label and a field that fills its column horizontally */
	public void addRow(String label, Component comp) {
		addRow(new guiLabel(label), comp);
	}

	/** Add a row of a label and a field filled as given (a GridBagConstraints fill value) */
	public void addRow(String label, Component comp, int fill) {
		addRow(new guiLabel(label), comp, fill);
	}

	/** Add a row of a label and a field that fills its column horizontally */
	public void addRow(Component label, Component comp) {
		addRow(label, comp, GridBagConstraints.HORIZONTAL);
	}

	/** Add a row of a label and a field filled as given (a GridBagConstraints fill value) */
	public void addRow(Component label, Component comp, int fill) {
		// The label takes no extra width and keeps its preferred size; its right inset of COL_GAP
		// separates it from the field.
		add(label, 0, 1, 0.0, GridBagConstraints.NONE, 0, COL_GAP);
		// REMAINDER ends the row, and a weight of 1.0 gives the field all the extra width, since
		// labels have 0.
		add(comp, 1, GridBagConstraints.REMAINDER, 1.0, fill, 0, 0);
		d_row++;
	}

	/** Add a row of one component across the row, followed by the given components at their preferred size
	 * @param weightx the share of extra width that the first component takes
	 * @param fill how the first component fills its space (a GridBagConstraints fill value) */
	public void addRow(Component comp, double weightx, int fill, Component... more) {
		addSpanRow(comp, weightx, fill, 0, more);
	}

	/** Add a component across the row that fills it horizontally */
	public void addFilledRow(Component comp) {
		addRow(comp, 1.0, GridBagConstraints.HORIZONTAL);
	}

	/** Add an indented component across the row, filled as given (a GridBagConstraints fill value) */
	public void addIndentRow(Component comp, int fill) {
		addIndentRow(comp, 0.0, fill);
	}

	/** Add an indented component across the row
	 * @param weightx the share of extra width that the component takes
	 * @param fill how the component fills its space (a GridBagConstraints fill value) */
	public void addIndentRow(Component comp, double weightx, int fill) {
		addSpanRow(comp, weightx, fill, INDENT);
	}

	/** Add a title row: the title followed by a line */
	public void addTitle(String title) {
		addFilledRow(new TitleSeparator(title));
	}

	/** Add the glue below the last row that takes the extra space, so the rows keep to the top left */
	public void finalizeRows() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// The glue is the only component with vertical weight, so it takes all the extra height.
		gbc.gridy = d_row++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		d_cont.add(Box.createGlue(), gbc);
	}

	private void addSpanRow(Component comp, double weightx, int fill, int indent, Component... more) {
		// With no more components, the first one spans the whole row. Otherwise it covers columns
		// 0 and 1, and the others start at column 2.
		add(comp, 0, more.length == 0 ? GridBagConstraints.REMAINDER : 2, weightx, fill, indent, 0);
		for(int i = 0; i < more.length; i++) {
			// The last extra component ends the row.
			add(more[i], 2 + i, i == more.length - 1 ? GridBagConstraints.REMAINDER : 1, 0.0, GridBagConstraints.NONE,
					COL_GAP, 0);
		}
		d_row++;
	}

	private void add(Component comp, int x, int width, double weightx, int fill, int left, int right) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = d_row;
		gbc.gridwidth = width;
		gbc.weightx = weightx;
		gbc.fill = fill;
		// Components that do not fill their cell keep to its left.
		gbc.anchor = GridBagConstraints.WEST;
		// Each row has ROW_GAP above and below, so neighbouring rows are 4 pixels apart.
		gbc.insets = new Insets(ROW_GAP, left, ROW_GAP, right);
		d_cont.add(comp, gbc);
	}
}
