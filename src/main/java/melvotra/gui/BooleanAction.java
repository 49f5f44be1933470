package melvotra.gui;

import java.awt.event.ActionEvent;

/**
 * An action with a selected state, shown as a check box or radio button menu item. The buttons built for it
 * keep its state; {@link #stateChanged()} is called whenever the state changes (not for the initial state).
 */
public abstract class BooleanAction extends guiAction {
	private static final long serialVersionUID = 1L;

	public BooleanAction(String name, boolean selected) {
		super(name);
		putValue(SELECTED_KEY, selected);
		addPropertyChangeListener(evt -> {
			if(SELECTED_KEY.equals(evt.getPropertyName())) stateChanged();
		});
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	/** Called after the selected state changed */
	protected abstract void stateChanged();

	/** The buttons change the state; the work is done in {@link #stateChanged()} */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
