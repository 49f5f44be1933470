/*
 * Checks the CSV line parser's splitting on a separator, its quote handling, trimming of padding,
 * escape characters and option flags.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.BitSet;

import org.junit.jupiter.api.Test;

class CSVLineParserTest
{
	@Test
	void parseSplitsQuotesAndEscapes()
	{
		BitSet quoted = new BitSet();
		// Padding is trimmed, the empty token between ,, is dropped, and 'x,y' stays one token
		// without its quotes. The bit set marks token 2 as quoted, and no later token.
		assertEquals(Arrays.asList("a", "b c", "x,y", "e"), CSVLineParser.parse(" a ,b c,,'x,y',e", ",", "'", quoted));
		assertEquals(2, quoted.nextSetBit(0));
		assertEquals(-1, quoted.nextSetBit(3));

		// quote pairs, padding, escape char and the options
		assertEquals(Arrays.asList("a b", "c", "", "d,e"),
				CSVLineParser.parse("[a b],\tc\t,,d\\,e", ",", "\t", "[]", null, '\\', CSVLineParser.ALLOW_EMPTY));
		// With KEEP_ALL, the brackets and the escape char stay in the tokens. Padding is still
		// trimmed and the empty token is still dropped.
		assertEquals(Arrays.asList("[a b]", "c", "d\\,e"),
				CSVLineParser.parse("[a b],\tc\t,,d\\,e", ",", "\t", "[]", null, '\\', CSVLineParser.KEEP_ALL));
		// a quoted empty token is kept even without ALLOW_EMPTY
		assertEquals(Arrays.asList("", "z"), CSVLineParser.parse("\"\",z", ",", "\""));
	}
}
