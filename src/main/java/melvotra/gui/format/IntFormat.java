/*
 * Formats an Integer as decimal text and parses an optionally signed run of digits, starting at
 * the ParsePosition's index, back into one; failure is signalled through the error index.
 */
package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Format for Integer values: plain decimal digits with an optional sign. */
public class IntFormat extends Format {
	private static final long serialVersionUID = 1L;
	private static final Pattern INT = Pattern.compile("[-+]?\\d+");

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(((Integer) obj).intValue());
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		Matcher m = INT.matcher(source).region(pos.getIndex(), source.length());
		if (m.lookingAt()) {
			try {
				Integer val = Integer.valueOf(m.group());
				// Only the matched digits are consumed, so any trailing text stays for the caller
				// to reject.
				pos.setIndex(m.end());
				return val;
			} catch (NumberFormatException e) { //too large for an int
			}
		}
		// Also reached when the digits overflow an int.
		pos.setErrorIndex(pos.getIndex());
		return null;
	}
}
