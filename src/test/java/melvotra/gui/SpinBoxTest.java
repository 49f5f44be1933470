/*
 * Checks that a SpinBox's up and down buttons and arrow keys change its value one step at a time
 * and stop at the ends of its range. The box starts at 4, and the asserts show 5 as its top and 0
 * as its bottom. Everything runs on the event thread, and the frame is disposed afterwards.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SpinBoxTest {
	private JFrame d_frame;

	/**
	 * Sends a bare KEY_PRESSED straight to the field, as an arrow key would.
	 */
	private static void press(guiIntField field, int key) {
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
				KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void buttonsAndArrowKeysStepWithinRange() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SpinBox sb = new SpinBox(4, 0, 5);
			d_frame = new JFrame();
			d_frame.add(sb);
			d_frame.pack();
			d_frame.setVisible(true);
			// Child 0 is the number field, 1 the up button, 2 the down button.
			guiIntField field = (guiIntField)sb.getComponent(0);
			JButton up = (JButton)sb.getComponent(1);
			JButton down = (JButton)sb.getComponent(2);

			up.doClick();
			assertEquals(5, sb.getValue());
			// Already at the top of 5, up leaves the value there.
			up.doClick();
			assertEquals(5, sb.getValue());
			press(field, KeyEvent.VK_DOWN);
			assertEquals(4, sb.getValue());

			sb.setValue(0);
			// At 0, down leaves the value there.
			down.doClick();
			assertEquals(0, sb.getValue());

			// a typed value out of range is clamped before stepping
			field.setText("42");
			down.doClick();
			// 42 is first clamped to 5 and then stepped down to 4, and the field text is rewritten
			// to match.
			assertEquals(4, sb.getValue());
			assertEquals("4", field.getText());
		});
		SwingUtilities.invokeAndWait(d_frame::dispose);
	}
}
