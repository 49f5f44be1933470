/*
 * Wraps an integer field with up and down buttons so the value can be typed or stepped by one. The
 * buttons and the Up/Down arrow keys share the same action objects, and each action first
 * validates the current value, then steps it only if the result passes the field's range check,
 * then notifies listeners. Enter commits a typed value, but its key binding exists only while at
 * least one action listener is registered.
 */
package melvotra.gui;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import melvotra.util.IntVR;

/** Simple spinbox control */
public class SpinBox extends guiPanel {

	private static final long serialVersionUID = 285446090445649499L;

	private guiIntField d_intField;
	private JButton d_upButton;
	private JButton d_downButton;

	private UpAction d_upAction;
	private DownAction d_downAction;
	/**
	 * Chain of listeners built with AWTEventMulticaster; it stays null while no listener is
	 * registered, so every notification checks for null first.
	 */
	private ActionListener d_actionListener;

	/**
	 * Shared by every constructor. The actions are created first because the buttons are built
	 * from them.
	 */
	private void init(int val, IntVR vr) {
		d_upAction = new UpAction();
		d_downAction = new DownAction();

		// Generate GUI components
		d_intField = new guiIntField(val, vr);
		d_upButton = new JButton(d_upAction);
		// Clicking a button does not take keyboard focus away from the field.
		d_upButton.setFocusable(false);
		d_downButton = new JButton(d_downAction);
		d_downButton.setFocusable(false);

		// Add key bindings for up/down
		d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
		// The arrow keys run the same action objects as the buttons, so both paths behave the
		// same.
		d_intField.getActionMap().put("up", d_upAction);
		d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
		d_intField.getActionMap().put("down", d_downAction);

		// Assemble layout
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		// The field spans both rows, so the two buttons stack beside it in the next column.
		gbc.gridheight = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(d_intField, gbc);

		// Buttons at 0 margin
		d_upButton.setMargin(new Insets(0, 0, 0, 0));
		d_downButton.setMargin(new Insets(0, 0, 0, 0));

		gbc.gridx = 1;
		gbc.gridheight = 1;
		// With zero horizontal weight, any extra width goes to the field and not to the buttons.
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		add(d_upButton, gbc);
		gbc.gridy=1;
		add(d_downButton, gbc);
	}

	/** Create an unbounded SpinBox initialized to 0 */
	public SpinBox() {
		init(0, IntVR.unbounded());
	}

	public SpinBox(int val, int min, int max) {
		init(val, IntVR.between(min, max, true, true));
	}

	/** Create spinbox with given width and value range */
	public SpinBox(int val, int columns, IntVR range) {
		init(val, range);
		d_intField.setColumns(columns);
	}

	/** Create spinbox with given width and value range */
	public SpinBox(int val, int min, int max, int columns) {
		this(val, columns, IntVR.between(min, max, true, true));
	}

	/** Set the value of the spinbox if it differs from the current value */
	public void setValue(int value) {
		int oldValue = getValue();
		int newValue = value;
		// The field is only touched when the value actually changes.
		if(newValue!=oldValue) {
			d_intField.setValue(newValue);
		}
	}

	public int getValue() {
		return d_intField.getValue();
	}

	/** Set whether the field validates its value automatically */
	public void setAutoValidate(boolean autoValidate) {
		d_intField.setAutoValidate(autoValidate);
	}

	public void setValueRange(IntVR vr) {
		d_intField.setValueRange(vr);
	}

	@Override
	public boolean validateData(boolean showWarn, boolean allowModify) {
		// If the parent validation fails, the method returns before any clamping happens.
		if(!super.validateData(showWarn, allowModify)) {
			return false;
		}
		if(allowModify) {
			int val = getValue();
			int valC = d_intField.getValueRange().clampValue(val);
			// Only when the value is outside the range does clampValue return something different.
			// The result then replaces the value and the panel is marked modified.
			if(valC != val) {
				setValue(valC);
				setModified(true);
			}
		}
		return true;
	}

	/** The action listener set is only for when the values are validated, i.e. once enter is pressed */
	public void addActionListener(ActionListener l) {
		d_actionListener = AWTEventMulticaster.add(d_actionListener, l);
		// Putting the binding again on later calls just replaces it with a new action, so the
		// listener chain is not doubled.
		d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
		d_intField.getActionMap().put("commit", new AbstractAction() {
			private static final long serialVersionUID = 8203415910068593886L;

			@Override
			public void actionPerformed(ActionEvent e) {
				validateData(true, true);
				// Listeners are told only when the field reports an edit. The flag is then reset,
				// so pressing Enter again with no change does nothing.
				if(d_intField.isModified() && d_actionListener!=null) {
					d_actionListener.actionPerformed(new ActionEvent(SpinBox.this, ActionEvent.ACTION_FIRST, null));
					d_intField.setModified(false);
				}
			}
		});
	}

	/** Unregister an action listener */
	public void removeActionListener(ActionListener l) {
		d_actionListener = AWTEventMulticaster.remove(d_actionListener, l);
		// getListeners returns an empty array for a null chain, so the Enter binding is dropped
		// once the last listener is removed.
		if(AWTEventMulticaster.getListeners(d_actionListener, ActionListener.class).length == 0) {
			d_intField.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			d_intField.getActionMap().remove("commit");

		}
	}
	////////////////////////////

	/** Spin up action */
	private class UpAction extends AbstractAction {
		private static final long serialVersionUID = 8635709703980972101L;

		public UpAction() {
			super("", guiUtil.loadTeciIcon("SpinUp.gif"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Validating first clamps a typed value that is out of range, so stepping starts from
			// a value inside the range.
			validateData(true, true);
			int oldValue = SpinBox.this.getValue();
			int newValue = oldValue + 1;
			// At a bound the step fails the check, so the value stays the same and no event is
			// fired.
			if(d_intField.getValueRange().checkValue(newValue)) {
				setValue(newValue);
				if(d_actionListener!=null) {
					// Unlike the Enter path, a successful step always notifies listeners, without
					// checking the modified flag.
					d_actionListener.actionPerformed(new ActionEvent(SpinBox.this, ActionEvent.ACTION_FIRST, null));
				}
			}
		}

	}

	/** Spin down action */
	private class DownAction extends AbstractAction {
		private static final long serialVersionUID = 8130252913466276591L;

		public DownAction() {
			super("", guiUtil.loadTeciIcon("SpinDown.gif"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			validateData(true, true);
			int oldValue = SpinBox.this.getValue();
			int newValue = oldValue - 1;
			// Same rule as stepping up, so at the lower bound a press is ignored.
			if(d_intField.getValueRange().checkValue(newValue)) {
				setValue(newValue);
				if(d_actionListener!=null) {
					d_actionListener.actionPerformed(new ActionEvent(SpinBox.this, ActionEvent.ACTION_FIRST, null));
				}
			}
		}

	}
}
