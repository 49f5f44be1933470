package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** For tests that drive, from the test thread, the modal dialogs that code under test shows on another. */
public final class ShownDialogs {
	private ShownDialogs() {
	}

	/** Waits (up to 20 s) until a dialog with the title is showing. */
	public static Dialog await(String title) throws Exception {
		Dialog[] found = new Dialog[1];
		// 400 tries, 50 ms apart, make the 20 s limit; the first check has no wait.
		for(int i = 0; i < 400 && found[0] == null; i++) {
			if(i > 0) Thread.sleep(50);
			// The window list is read on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				for(Window w : Window.getWindows()) {
					// If several dialogs match, the last one listed wins.
					if(w instanceof Dialog d && d.isShowing() && title.equals(d.getTitle())) found[0] = d;
				}
			});
		}
		if(found[0] == null) throw new AssertionError("No dialog \"" + title + "\" shows");
		return found[0];
	}

	/** The components of the type in the container, at any depth, in their order. */
	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for(Component comp : c.getComponents()) {
			if(type.isInstance(comp)) found.add(type.cast(comp));
			// Depth-first: a matching container comes before the matches inside it.
			if(comp instanceof Container cont) found.addAll(find(cont, type));
		}
		return found;
	}

	/** Clicks, on the event thread, the button with the text. */
	public static void click(Container c, String text) throws Exception {
		// Only the first button with the text is clicked. If none has it, orElseThrow fails on the
		// event thread and invokeAndWait rethrows that as InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> find(c, AbstractButton.class).stream()
				.filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick());
	}
}
