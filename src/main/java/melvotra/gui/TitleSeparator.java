/*
 * Lays the title label in column 0, anchored left with a 6 pixel gap, and a horizontal separator
 * in column 1 that takes all extra width through weightx 1 and horizontal fill.
 */
package melvotra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JSeparator;

/** A title followed by a horizontal line */
public class TitleSeparator extends guiPanel {
	private static final long serialVersionUID = 1L;

	public TitleSeparator(String title) {
		super(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 6);
		add(new guiLabel(title), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(new JSeparator(JSeparator.HORIZONTAL), gbc);
	}
}
