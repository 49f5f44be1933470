package melvotra.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melvotra.util.IntVR;

/** Text field holding an int within a value range. Text that is no number leaves the last valid value;
 * with auto validation, leaving the field clamps the value into the range and shows it again. */
public class guiIntField extends JTextField {
	private static final long serialVersionUID = 1L;

	private int d_value;
	private IntVR d_range;
	private boolean d_autoValidate = true;
	private boolean d_modified = false;
	private boolean d_setting = false;

	public guiIntField(int val, IntVR vr) {
		d_range = vr;
		setValue(val);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(d_autoValidate) {
					int val = d_range.clampValue(d_value);
					if(val != d_value) d_modified = true;
					setValue(val);
				}
			}
		});
	}

	/** The user edited the text */
	private void textChanged() {
		if(d_setting) return;
		d_modified = true;
		try {
			d_value = Integer.parseInt(getText().trim());
		}
		catch(NumberFormatException e) {
			// keep the last valid value
		}
	}

	public int getValue() {
		return d_value;
	}

	/** Set the value and show it; this does not mark the field modified */
	public void setValue(int value) {
		d_value = value;
		d_setting = true;
		try {
			setText(Integer.toString(value));
		}
		finally {
			d_setting = false;
		}
	}

	public IntVR getValueRange() {
		return d_range;
	}

	public void setValueRange(IntVR vr) {
		d_range = vr;
	}

	/** Set whether leaving the field clamps its value into the value range */
	public void setAutoValidate(boolean autoValidate) {
		d_autoValidate = autoValidate;
	}

	public boolean isModified() {
		return d_modified;
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}
}
