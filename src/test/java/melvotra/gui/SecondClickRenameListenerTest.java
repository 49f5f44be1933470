/*
 * Checks that a subclass of SecondClickRenameListener renames a tree node on a slow second click
 * but not on a double click. Presses go straight to the listener's mousePressed on the event
 * thread, always on row 1, which is selected first. The rename action only counts calls, and
 * waitFor polls that count and the listener's isDoubleClick flag until they reach the expected
 * state.
 */
package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class SecondClickRenameListenerTest {
	/**
	 * Counts rename actions; it is read both on the event thread inside waitFor and on the test
	 * thread.
	 */
	private final AtomicInteger d_renames = new AtomicInteger();
	private JTree d_tree;
	private SecondClickRenameListener d_listener;

	private void press(int clickCount) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Clicks land 2 pixels inside row 1, the selected row.
			Rectangle r = d_tree.getRowBounds(1);
			d_listener.mousePressed(new MouseEvent(d_tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, clickCount, false, MouseEvent.BUTTON1));
		});
	}

	private boolean waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		// Tests the condition on the event thread every 20 ms for up to 10 s; false means it never
		// held.
		long end = System.currentTimeMillis() + 10000;
		boolean[] met = new boolean[1];
		while(System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> met[0] = cond.getAsBoolean());
			if(met[0]) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	void slowSecondClickRenamesDoubleClickDoesNot() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			d_tree = new JTree();
			// The tree is never shown, so it is sized by hand to give rows real bounds.
			d_tree.setSize(d_tree.getPreferredSize());
			// Row 1 is selected so canRename's isPathSelected holds.
			d_tree.setSelectionRow(1);
			// a subclass as a program writes it: a single click of the same button on the selected node renames
			d_listener = new SecondClickRenameListener(d_tree) {
				@Override
				protected Action getRenameAction(TreePath clickPath) {
					return new AbstractAction() {
						private static final long serialVersionUID = 1L;

						@Override
						public void actionPerformed(ActionEvent e) {
							d_renames.incrementAndGet();
						}
					};
				}

				@Override
				protected boolean canRename(MouseEvent evt, int button, TreePath clickPath, TreePath secondClickPath) {
					// Renames only for a single click of the same button on the same path while it
					// is selected.
					return evt.getClickCount() == 1 && evt.getButton() == button && clickPath.equals(secondClickPath)
							&& d_tree.isPathSelected(clickPath);
				}
			};
		});

		press(1); // first click on the selected node
		press(1); // slow second click
		// Two single presses on the selected node give exactly one rename.
		assertTrue(waitFor(() -> d_renames.get() == 1));

		press(1); // a double click: its first click starts the timer...
		press(2); // ...and its second one makes the timer give up
		// Once isDoubleClick is false again the count must still be 1.
		assertTrue(waitFor(() -> !d_listener.isDoubleClick));
		assertEquals(1, d_renames.get());
	}
}
