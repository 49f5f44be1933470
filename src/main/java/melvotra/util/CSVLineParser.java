package melvotra.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/** Utility method to parse a string into tokens. */
public class CSVLineParser
{
	public static final int KEEP_QUOTE = 0x1;
	public static final int KEEP_ESCAPE = 0x2;
	public static final int KEEP_ALL = KEEP_QUOTE | KEEP_ESCAPE;
	public static final int ALLOW_EMPTY = 0x4;

	public static List<String> parse(String line, String delims, String qChars)
	{
		return parse(new ArrayList<String>(), line, delims, qChars);
	}

	public static List<String> parse(List<String> vals, String line, String delims, String qChars)
	{
		return parse(vals, line, delims, qChars, null);
	}

	public static List<String> parse(String line, String delims, String qChars, BitSet quotedValues)
	{
		return parse(new ArrayList<String>(), line, delims, qChars, quotedValues);
	}

	public static List<String> parse(String line, String columnDelims, String paddingDelims, String qChars, BitSet quotedValues, Character escapeChar, int options)
	{
		return parse(new ArrayList<String>(), line, columnDelims, paddingDelims, qChars, quotedValues, escapeChar, options);
	}

	public static List<String> parse(List<String> vals, String line, String delims, String qChars, BitSet quotedValues)
	{
		return parse(vals, line, delims, qChars, quotedValues, null, 0);
	}

	public static List<String> parse(List<String> vals, String line, String delims, String qChars, BitSet quotedValues, Character escapeChar, int options)
	{
		return parse(vals, line, delims, "", qChars, quotedValues, escapeChar, options);
	}

	/**
	 * Parse string line and return corresponding values.
	 *
	 * @param vals List to which to add values
	 * @param line Line to parse
	 * @param columnDelims List of characters that mark columns (e.g. commas)
	 * @param paddingDelims List of characters that should be trimmed or otherwise considered padding (e.g. spaces/tabs)
	 * @param qChars List of characters that designate quotes (e.g. single/double
	 * quotes)
	 * @param quotedValues A bitmask whose bits are set if the corresponding
	 * ordinal value was quoted. If null, no action is taken.
	 * @param escapeChar Character to use as escape. like backslash. Pass null
	 * to disable support.
	 * @param options A bitmask of the KEEP and ALLOW_EMPTY flag constants.
	 * @return List of values.
	 */
	public static List<String> parse(List<String> vals, String line, String columnDelims, String paddingDelims, String qChars, BitSet quotedValues, Character escapeChar, int options)
	{
		// A null line adds nothing and returns vals unchanged.
		if (line == null) return vals;

		BitOptions opts = new BitOptions(options);

		boolean keepQuotes = opts.get(CSVLineParser.KEEP_QUOTE);
		boolean keepEscapes = opts.get(CSVLineParser.KEEP_ESCAPE);
		boolean allowEmpty = opts.get(ALLOW_EMPTY);

		// qChars is either one char that both opens and closes, or open/close pairs at even/odd
		// positions, such as "()[]".
		assert (qChars.isEmpty() || qChars.length() == 1 || qChars.length() % 2 == 0);

		StringBuilder sb = new StringBuilder();
		boolean inQuote = false;
		boolean quoteCompleted = false;
		char endQuoteChar = 0;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);

			// Escapes are checked before delimiters and quotes, so an escaped delimiter or quote
			// is taken literally. An escape char at the very end of the line is dropped.
			if (escapeChar != null && c == escapeChar)
			{
				i++;
				if (i >= line.length()) break;

				char escapedChar = line.charAt(i);

				if (keepEscapes) sb.append(c);
				sb.append(escapedChar);
			} else if (columnDelims.indexOf(c) != -1)
			{
				if (!inQuote)
				{
					addTok(vals, sb, quoteCompleted, allowEmpty, quotedValues);
					quoteCompleted = false;
					// Delimiters inside a quote are kept as text.
					sb.delete(0, sb.length());
				} else sb.append(c);
			} else if (paddingDelims.indexOf(c) != -1)
			{
				// Padding outside quotes is dropped anywhere in a token, so "a b" with space as
				// padding gives "ab".
				if (inQuote) sb.append(c); // TODO: should this be trimmed?
			} else
			{
				int qix;
				if ((qix = qChars.indexOf(c)) != -1)
				{
					// With pairs, only even-index chars open a quote; a closing char outside a
					// quote is plain text.
					if (!inQuote && (qChars.length() == 1 || qix % 2 == 0)) // begin quote
					{
						if (qChars.length() == 1) endQuoteChar = c;
						else endQuoteChar = qChars.charAt(qix + 1);

						quoteCompleted = false;
						inQuote = true;
						if (keepQuotes) sb.append(c);
					} else if (inQuote && c == endQuoteChar) // end quote
					{
						quoteCompleted = true;
						inQuote = false;
						if (keepQuotes) sb.append(c);
					} else sb.append(c);
				} else sb.append(c);
			}
		}
		// finish off
		addTok(vals, sb, quoteCompleted, allowEmpty, quotedValues);

		// An unclosed quote is not an error: its text becomes the last token and is not marked as
		// quoted.
		return vals;
	}

	private static void addTok(List<String> vals, StringBuilder sb, boolean quoteCompleted, boolean allowEmpty, BitSet quotedValues)
	{
		// trim spaces (only for non-quoted, but the only difference is if they're
		// quoted they'll already have been counted)
		int tbegin = 0, tend = sb.length();
		// Only ' ' is trimmed here, not tabs.
		for (; tbegin < tend; tbegin++) if (sb.charAt(tbegin) != ' ') break;
		for (; tend > tbegin; tend--) if (sb.charAt(tend - 1) != ' ') break;

		// Empty tokens are dropped unless quoted or ALLOW_EMPTY is set, so "a,,b" gives two values
		// by default.
		if (tend - tbegin > 0 || quoteCompleted || allowEmpty)
		{
			String tok = sb.substring(tbegin, tend);

			// The bit index is the token's position in vals, including values that were already in
			// it.
			if (quoteCompleted) if (quotedValues != null) quotedValues.set(vals.size(), true);

			vals.add(tok);
		}
	}
}
