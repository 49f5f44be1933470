package melvotra.gui;

/** Status bar text of a window, e.g. what a mouse tool expects next */
public class guiStatusMessage extends guiLabel {
	private static final long serialVersionUID = 1L;

	public guiStatusMessage() {
		super("");
	}
}
