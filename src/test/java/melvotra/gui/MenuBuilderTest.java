package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MenuBuilderTest {
	private final List<String> d_changes = new ArrayList<>();

	private class Mode extends BooleanAction {
		private static final long serialVersionUID = 1L;

		Mode(String name, boolean selected) {
			super(name, selected);
		}

		@Override
		protected void stateChanged() {
			d_changes.add(getValue(NAME) + "=" + isSelected());
		}
	}

	@Test
	void mutuallyExclusiveActionsSelectOneAtATime() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertNull(new MenuBuilder().buildPopupMenu());

			Mode move = new Mode("Move Mode", true);
			Mode copy = new Mode("Copy Mode", false);
			MenuBuilder mb = new MenuBuilder();
			mb.addSeparator();
			mb.addMutuallyExclusive(move, copy);
			mb.addSeparator();
			mb.addSeparator();
			mb.add(new guiAction("&Cancel") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
			mb.addSeparator();
			JPopupMenu menu = mb.buildPopupMenu();

			// separators only between items
			assertEquals(4, menu.getComponentCount());
			assertTrue(menu.getComponent(2) instanceof JSeparator);
			JMenuItem cancel = (JMenuItem)menu.getComponent(3);
			assertEquals("Cancel", cancel.getText());
			assertEquals('C', cancel.getMnemonic());

			JRadioButtonMenuItem moveItem = (JRadioButtonMenuItem)menu.getComponent(0);
			JRadioButtonMenuItem copyItem = (JRadioButtonMenuItem)menu.getComponent(1);
			assertTrue(moveItem.isSelected());
			copyItem.doClick();
			assertTrue(copy.isSelected());
			assertFalse(move.isSelected());
			assertFalse(moveItem.isSelected());
			moveItem.doClick();
			moveItem.doClick();
			assertTrue(move.isSelected());
			assertFalse(copy.isSelected());
			assertEquals(List.of("Move Mode=false", "Copy Mode=true", "Copy Mode=false", "Move Mode=true"), d_changes);
		});
	}
}
