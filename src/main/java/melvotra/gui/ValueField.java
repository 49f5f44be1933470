package melvotra.gui;

import java.awt.BorderLayout;

/** Field for a value of type T; made by {@link ValueFields}. */
public class ValueField<T> extends guiPanel {
	private static final long serialVersionUID = 1L;

	private final guiFormattedFld<T> d_fld;

	ValueField(guiFormattedFld<T> fld) {
		super(new BorderLayout());
		d_fld = fld;
		add(fld, BorderLayout.CENTER);
	}

	public T getValue() {
		return d_fld.getValue();
	}

	public void setValue(T value) {
		d_fld.setValue(value);
	}
}
