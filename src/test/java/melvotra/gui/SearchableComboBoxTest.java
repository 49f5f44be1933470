/*
 * Drives a SearchableComboBox in a shown frame: typing narrows the list, Enter commits the chosen
 * item and the validator marks a bad selection with a red border. Each step runs through onEdt,
 * which waits for the event thread to finish the step and what it queued. The fields carry the box
 * and frame from one step to the next, and the frame is disposed at the end even when an assertion
 * fails.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.Test;

class SearchableComboBoxTest {
	/** The editor takes String items for typed text, so the items are not Strings */
	private record Item(String name) {
	}

	private static final Item ALPHA = new Item("Alpha"), BETA = new Item("Beta"), BRAVO = new Item("Bravo");

	/**
	 * Set inside the first onEdt call and used by the later ones.
	 */
	private SearchableComboBox<Item> d_box;
	private JFrame d_frame;

	private static void press(JTextField field, int key) {
		// Sends a bare KEY_PRESSED straight to the field, with no modifiers and no character.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
				KeyEvent.CHAR_UNDEFINED));
	}

	/** Run on the event queue, then let what it queued later run too */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Two more empty runs let work queued by r, and work queued by that, finish before the
		// caller goes on.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	private boolean markedBad() {
		// A bad entry shows as a red LineBorder on the outside of the box's compound border.
		return ((CompoundBorder)d_box.getBorder()).getOutsideBorder() instanceof LineBorder lb
				&& lb.getLineColor().equals(Color.RED);
	}

	@Test
	void typingFiltersEnterSelectsAndValidatorMarksBadEntry() throws Exception {
		List<Object> edited = new ArrayList<>();
		onEdt(() -> {
			d_box = new SearchableComboBox<>(() -> Stream.of(ALPHA, BETA, BRAVO), Item::name);
			// The validator fails only while BETA is selected.
			d_box.setValidator((showWarn, allowModify) -> d_box.getSelectedItem() != BETA);
			d_box.addActionListener(e -> {
				// Records the selection each time the box fires comboBoxEdited.
				if("comboBoxEdited".equals(e.getActionCommand())) edited.add(d_box.getSelectedItem());
			});
			d_frame = new JFrame();
			d_frame.add(d_box);
			d_frame.pack();
			d_frame.setVisible(true);
		});
		try {
			JTextField editor = (JTextField)d_box.getEditor().getEditorComponent();
			onEdt(() -> {
				editor.setText("br");
				// Only Bravo starts with br (ignoring case); Beta does not.
				press(editor, KeyEvent.VK_R);
			});
			onEdt(() -> {
				assertEquals(1, d_box.getItemCount());
				assertEquals(BRAVO, d_box.getItemAt(0));
				// The editor keeps the typed text, not the item's name.
				assertEquals("br", d_box.getText());
				// pick the filtered item from the list, then Enter
				d_box.setSelectedIndex(0);
				press(editor, KeyEvent.VK_ENTER);
			});
			onEdt(() -> {
				// Enter fired comboBoxEdited once with BRAVO and the editor now shows its name.
				assertEquals(List.of(BRAVO), edited);
				assertEquals(BRAVO, d_box.getSelectedItem());
				assertEquals("Bravo", d_box.getText());
				assertEquals(false, markedBad());

				d_box.setSelectedItem(BETA);
				// Selecting BETA fails the validator and turns the border red; ALPHA clears it
				// again.
				assertEquals(true, markedBad());
				d_box.setSelectedItem(ALPHA);
				assertEquals(false, markedBad());
			});
		}
		finally {
			// In finally so the frame goes away even after a failed assertion.
			SwingUtilities.invokeAndWait(d_frame::dispose);
		}
	}
}
