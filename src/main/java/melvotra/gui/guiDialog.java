package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import melvotra.Intl;

/**
 * Modal dialog: a dialog pane for the content above a row of buttons. The flags choose the standard buttons:
 * 1 = OK, 8 = Cancel (9 = both, 0 = none; {@link #setButtons(JButton[])} then sets the dialog's own).
 * OK closes the dialog when the dialog pane's data is valid, and {@link #doModal()} then gives 1.
 */
public class guiDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final int OK_BUTTON = 1;
	public static final int CANCEL_BUTTON = 8;
	public static final int RESULT_OK = 1;
	private static final int RESULT_CANCEL = 0;

	private final guiPanel d_dialogPane;
	private final guiPanel d_buttonPane;
	private int d_result = RESULT_CANCEL;

	public guiDialog(Window owner, String title, int flags) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		d_dialogPane = new guiPanel();
		d_dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
		d_buttonPane = new guiPanel(new FlowLayout(FlowLayout.RIGHT));
		d_buttonPane.setBorder(new EmptyBorder(0, 6, 6, 6));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(d_dialogPane, BorderLayout.CENTER);
		getContentPane().add(d_buttonPane, BorderLayout.SOUTH);

		// Flags 9 give two buttons and flags 0 none; setButtons then hides the empty button pane.
		int n = ((flags & OK_BUTTON) != 0 ? 1 : 0) + ((flags & CANCEL_BUTTON) != 0 ? 1 : 0);
		JButton[] buttons = new JButton[n];
		int i = 0;
		if((flags & OK_BUTTON) != 0) {
			JButton ok = new JButton(Intl.intl("OK"));
			ok.addActionListener(evt -> {
				// When validation fails, the dialog stays open.
				if(d_dialogPane.validateData(true, true)) close(RESULT_OK);
			});
			// Enter presses OK.
			getRootPane().setDefaultButton(ok);
			buttons[i++] = ok;
		}
		if((flags & CANCEL_BUTTON) != 0) {
			JButton cancel = new JButton(Intl.intl("Cancel"));
			cancel.addActionListener(evt -> close(RESULT_CANCEL));
			buttons[i++] = cancel;
		}
		setButtons(buttons);

		// Escape closes the dialog like Cancel
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close(RESULT_CANCEL);
			}
		});
	}

	/** @return the panel that holds the dialog's content */
	public guiPanel getDialogPane() {
		return d_dialogPane;
	}

	/** Replace the buttons below the dialog pane */
	public void setButtons(JButton[] buttons) {
		d_buttonPane.removeAll();
		for(JButton b : buttons) {
			d_buttonPane.add(b);
		}
		d_buttonPane.setVisible(buttons.length > 0);
		d_buttonPane.revalidate();
	}

	/** Show the dialog and wait until it is closed
	 * @return 1 when closed with OK, 0 otherwise */
	public int doModal() {
		// Reset on every call, so closing from the window frame after an earlier OK still reports
		// 0.
		d_result = RESULT_CANCEL;
		pack();
		setLocationRelativeTo(getOwner());
		// The dialog is application modal, so this blocks until close hides it.
		setVisible(true);
		dispose();
		return d_result;
	}

	private void close(int result) {
		d_result = result;
		// Hiding rather than disposing returns control to doModal, which disposes the dialog.
		setVisible(false);
	}
}
