package melvotra.gui;

import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.function.Predicate;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

/**
 * Text field holding a value of type T, shown and parsed by a {@link Formatter}. The value changes when
 * a valid edit is committed (Enter, focus lost, or every valid keystroke with setCommitOnValidEdit);
 * invalid text keeps the focus unless setYieldFocusOnError, in which case leaving reverts it.
 */
public class guiFormattedFld<T> extends JFormattedTextField {
	private static final long serialVersionUID = 1L;

	private final Formatter<T> d_formatter;
	private boolean d_yieldFocusOnError = false;

	public guiFormattedFld(Format format, T init) {
		this(new Formatter<T>(format, null, false), init);
	}

	public guiFormattedFld(Formatter<T> formatter, T init) {
		super(formatter);
		d_formatter = formatter;
		setValue(init);
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				try {
					d_formatter.stringToValue(getText());
					return true;
				} catch (ParseException e) {
					return false;
				}
			}

			@Override
			public boolean shouldYieldFocus(JComponent source, JComponent target) {
				if (verify(source)) return true;
				invalidEdit();
				return d_yieldFocusOnError;
			}
		});
	}

	/** Whether each valid edit is committed at once, not only on Enter or focus lost. */
	public void setCommitOnValidEdit(boolean commit) {
		d_formatter.setCommitsOnValidEdit(commit);
	}

	/** Whether the focus may leave while the text is invalid (the text is then reverted). */
	public void setYieldFocusOnError(boolean yield) {
		d_yieldFocusOnError = yield;
	}

	/** Listener told of each change of the committed value. */
	public void addValueChangeListener(PropertyChangeListener l) {
		addPropertyChangeListener("value", l);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		return (T) super.getValue();
	}

	/**
	 * Turns text into a value with a Format. Empty text gives null when nullOk, otherwise the Format
	 * decides; the Format must take the whole text, and a non-null value must pass the filter.
	 */
	public static class Formatter<T> extends DefaultFormatter {
		private static final long serialVersionUID = 1L;

		private final Format d_format;
		private final Predicate<T> d_filter;
		private final boolean d_nullOk;

		public Formatter(Format format, Predicate<T> filter, boolean nullOk) {
			d_format = format;
			d_filter = filter;
			d_nullOk = nullOk;
			setOverwriteMode(false);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object stringToValue(String text) throws ParseException {
			JFormattedTextField fld = getFormattedTextField();
			//unedited text keeps the exact value, not its rounded display
			if (fld != null && fld.getValue() != null && text.equals(valueToString(fld.getValue())))
				return fld.getValue();
			String s = text.trim();
			if (s.isEmpty() && d_nullOk) return null;
			ParsePosition pos = new ParsePosition(0);
			Object val = d_format.parseObject(s, pos);
			if (pos.getErrorIndex() >= 0 || pos.getIndex() < s.length())
				throw new ParseException(text, Math.max(pos.getErrorIndex(), pos.getIndex()));
			if (val != null && d_filter != null && !d_filter.test((T) val))
				throw new ParseException(text, 0);
			return val;
		}

		@Override
		public String valueToString(Object value) {
			return value == null ? "" : d_format.format(value);
		}
	}
}
