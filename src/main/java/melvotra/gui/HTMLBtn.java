/*
 * Shows its text as an HTML anchor on a button stripped of border, fill, focus ring and margin,
 * with a hand cursor, so it renders like a hyperlink.
 */
package melvotra.gui;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/** A button that looks like a hyperlink */
public class HTMLBtn extends JButton {
	private static final long serialVersionUID = 1L;

	public HTMLBtn(String text) {
		super("<html><a href=\"\">" + text + "</a></html>");
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
