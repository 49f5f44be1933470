package melvotra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TableBuilderTest
{
	@Test
	void alignsColumns()
	{
		TableBuilder tb = new TableBuilder();
		tb.addRow("name", "n");
		tb.add("a");
		tb.add("100");
		tb.nextRow();
		String nl = System.lineSeparator();
		// Cells are right-aligned by default and joined by one space. "a" is padded to the 4
		// columns of "name", and "n" to the 3 of "100".
		assertEquals("name   n" + nl + "   a 100", tb.getTable());

		tb.setLeftAlignRule(s -> !s.matches("\\d+"));
		assertEquals("name n  " + nl + "a    100", tb.flush());
		// flush returns the table and leaves the builder empty.
		assertEquals("", tb.getTable());

		// a column of empty cells, and a null cell as wide as its text
		TableBuilder gaps = new TableBuilder();
		gaps.addRow("x", "", null);
		gaps.addRow("y", "", "a");
		// The empty column still takes 1 character, and null prints as "null", which makes the
		// last column 4 wide.
		assertEquals("x   null" + nl + "y      a", gaps.getTable());
	}
}
