/*
 * Label that shows a URL as an HTML link and opens it in the desktop browser when clicked, with a
 * hand cursor and the URL as its tool tip.
 */
package melvotra.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/** Label showing a link; clicking it opens the link in the browser */
public class guiURLLabel extends guiLabel {
	private static final long serialVersionUID = 1L;

	public guiURLLabel(String url) {
		super("<html><a href=\"" + url + "\">" + url + "</a></html>");
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks do nothing where the desktop cannot browse.
				if(!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return;
				try {
					Desktop.getDesktop().browse(new URI(url));
				}
				catch(IOException | URISyntaxException ex) {
					// A malformed URL or a failed browser launch only beeps.
					getToolkit().beep();
				}
			}
		});
	}
}
