package melvotra.gui;

import javax.swing.AbstractAction;

/** An action whose name may mark its mnemonic with '&amp;' before the letter, e.g. "&amp;Cancel" */
public abstract class guiAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public guiAction(String name) {
		int amp = name.indexOf('&');
		if(amp >= 0 && amp < name.length() - 1) {
			name = name.substring(0, amp) + name.substring(amp + 1);
			putValue(MNEMONIC_KEY, (int)Character.toUpperCase(name.charAt(amp)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, amp);
		}
		putValue(NAME, name);
	}
}
