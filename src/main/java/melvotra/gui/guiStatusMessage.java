package melvotra.gui;

import java.awt.Dimension;
import java.awt.Insets;

/** Status bar text of a window, e.g. what a mouse tool expects next */
public class guiStatusMessage extends guiLabel {
	private static final long serialVersionUID = 1L;

	public guiStatusMessage() {
		super("");
	}

	/** Keeps the height of one line of text while it is empty, so that the window's layout stays when text shows */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		Insets insets = getInsets();
		size.height = Math.max(size.height, getFontMetrics(getFont()).getHeight() + insets.top + insets.bottom);
		return size;
	}
}
