package melvotra.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

/**
 * A mouse listener for the tree, which handles first and second click of selected nodes.  When a second click occurs
 * on the selection, a timer with the multi-click interval is started.  If that click did not turn into a double click
 * by the time the timer fires, the rename action for the clicked node is performed.
 * Note, that concrete subclasses must implement the canRename() and getRenameAction()
 * methods in order to provide concrete implementations for querying if renaming should occur (via
 * the second click), and an action to perform when renaming should occur.
 */
public abstract class SecondClickRenameListener extends MouseAdapter {
	// The button number, which was pressed during the first click.
	// Set to -1 to ensure that the second click will never cause renaming
	// (until the first click on the last selection occurs again).
	protected int mouseButtonNumber = -1;

	// The tree path of the second click.
	// Set to null to ensure that the second click will never cause renaming
	// (until the first click on the last selection occurs again).
	protected TreePath secondClickPath = null;

	// The tree to which we'll respond to mouse clicks.
	protected JTree d_tree;

	// The field, which records whether the first click will become a double click
	protected boolean isDoubleClick = false;

	public SecondClickRenameListener(JTree tree) {
		d_tree = tree;
	}

	public void mousePressed(final MouseEvent evt) {
		// only handle clicks on tree nodes.
		TreePath clickPath = d_tree.getPathForLocation(evt.getX(), evt.getY());
		// A click outside every node clears the selection. Resetting the button number makes the
		// next click a first click.
		if (clickPath == null) {
			// Click outside any node: clear the selection and reset the first-click state
			d_tree.clearSelection();
			mouseButtonNumber = -1;
			return;
		}

		// Determine whether we have a double click
		if (evt.getClickCount() == 2) {
			// Read only when a pending timer fires. A second press within the interval therefore
			// cancels the rename.
			isDoubleClick = true;
		}

		// The button and path passed here come from the previous press, not this one.
		if (canRename(evt, mouseButtonNumber, clickPath, secondClickPath)) {
			// Use the desktop's multi-click interval as the delay.
			Integer timerinterval = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

			// Fire the timer after the number of milliseconds specified by timerinterval. This means, if the user
			// doesn't click again on the component within this period, the rename action will be performed.
			Timer timer = new Timer(timerinterval, new ActionListener() {
				public void actionPerformed(ActionEvent timerEvent) {
					if (isDoubleClick) {
						// If we have a double click, we don't want to process this click as "second click",
						// but instead treat it as a new first click.
						isDoubleClick = false;
						// The double click is recorded as a new first click on this path.
						mouseButtonNumber = evt.getButton();
						secondClickPath = d_tree.getPathForLocation(evt.getX(), evt.getY());
						return;
					}

					// User has clicked the item twice - perform the "rename" action.
					Action a = getRenameAction(clickPath);
					// The mouse event's source and id are reused, with its paramString as the
					// command.
					if (a != null) a.actionPerformed(new ActionEvent(evt.getSource(), evt.getID(), evt.paramString()));
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
		else {
			// Possibly, a first click on the selected item has occurred.
			// A subsequent second click to the item will cause renaming.
			mouseButtonNumber = evt.getButton();
			secondClickPath = d_tree.getPathForLocation(evt.getX(), evt.getY());
		}
	}

	/**
	 * Called to get the action to perform when renaming should occur.
	 * @return the rename action for the clicked path, or null for none
	 */
	protected abstract Action getRenameAction(TreePath clickPath);

	/**
	 * Called, if the given mouse event corresponds to a rename event - in other words, a second click
	 * on a tree node should occur.
	 */
	protected abstract boolean canRename(final MouseEvent evt, int mouseButtonNumber, TreePath clickPath, TreePath secondClickPath);
}
