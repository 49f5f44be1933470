package melvotra.gui;

import javax.swing.JWindow;

/** Window shown while the program starts */
public class SplashScreen extends JWindow {
	private static final long serialVersionUID = 1L;

	/** Hide the splash screen, e.g. before a dialog is shown */
	public void hideSplash() {
		setVisible(false);
		dispose();
	}
}
