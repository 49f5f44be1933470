/*
 * Plain text field whose value is its current text, read through getValue.
 */
package melvotra.gui;

import javax.swing.JTextField;

public class guiTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public guiTextField(String text) {
		super(text);
	}

	/** @return the text entered */
	public String getValue() {
		return getText();
	}
}
