/*
 * Checks how the text typed in a SearchField drives the filter it hands out. A ? stands for one
 * character and matching ignores case, quoted text must equal the whole name, and the clear button
 * makes the filter accept everything. Observers hear FILTER_CHANGED for these changes. All of it
 * runs on the event thread through invokeAndWait because it touches Swing components.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melvotra.util.Predicates;

class SearchFieldTest {
	private static final List<String> ITEMS = List.of("Door01", "Door02", "Window1");

	private static List<String> shown(SearchField<String> sf) {
		// Applies the current filter to ITEMS, keeping their order.
		return ITEMS.stream().filter(sf.getFilter()).collect(Collectors.toList());
	}

	@Test
	void wildcardOrExactNameFiltersAndClearEmpties() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The items are their own names.
			SearchField<String> sf = new SearchField<>(ITEMS::stream, s -> s);
			List<Object> heard = new ArrayList<>();
			sf.addObserver((o, arg) -> heard.add(arg), false);
			// Child 0 is the text field and child 1 the clear button.
			JTextField text = (JTextField)sf.getComponent(0);

			// d?or matches the capital D of Door01 and Door02, and needs no trailing * to match
			// the rest.
			text.setText("d?or");
			assertEquals(List.of("Door01", "Door02"), shown(sf));
			assertFalse(heard.isEmpty());
			text.setText("*1");
			assertEquals(List.of("Door01", "Window1"), shown(sf));
			// In quotes, Door0 must equal a whole name, and none is exactly that.
			text.setText("\"Door0\"");
			assertEquals(List.of(), shown(sf));
			text.setText("\"Door01\"");
			assertEquals(List.of("Door01"), shown(sf));

			heard.clear();
			((HTMLBtn)sf.getComponent(1)).doClick();
			// After clearing, the filter is the one that accepts every item.
			assertTrue(Predicates.alwaysTrue(sf.getFilter()));
			assertFalse(heard.isEmpty());
			assertTrue(heard.stream().allMatch(arg -> arg == SearchField.FILTER_CHANGED));
		});
	}
}
