/*
 * Text field that paints a placeholder string over its normal painting while its text is empty,
 * using the look and feel's inactive text colour.
 */
package melvotra.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.UIManager;

/** Text field that shows a grey placeholder text while it is empty */
public class guiPlaceholderTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private String d_placeholder;

	public guiPlaceholderTextField(String placeholder) {
		d_placeholder = placeholder;
	}

	public String getPlaceholder() {
		return d_placeholder;
	}

	public void setPlaceholder(String placeholder) {
		d_placeholder = placeholder;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(d_placeholder == null || d_placeholder.isEmpty() || !getText().isEmpty()) return;

		// A copy of the graphics is used and then disposed, so the hint and colour do not carry
		// into later painting.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(UIManager.getColor("textInactiveText"));
		g2.setFont(getFont());
		Insets ins = getInsets();
		// Centres one text line inside the insets. For example, height 30, top and bottom insets
		// 3, font height 16 and ascent 12 give y = 3 + (30-3-3-16)/2 + 12 = 19.
		int y = ins.top + (getHeight() - ins.top - ins.bottom - g2.getFontMetrics().getHeight()) / 2
				+ g2.getFontMetrics().getAscent();
		g2.drawString(d_placeholder, ins.left, y);
		g2.dispose();
	}
}
