package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Panel whose data can be validated, by default through the guiPanels it holds */
public class guiPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean d_modified = false;

	public guiPanel() {
	}

	public guiPanel(LayoutManager layout) {
		super(layout);
	}

	/** Validate the data shown in this panel: by default that of the guiPanels it holds, at any depth.
	 * @param showWarn whether to tell the user what is wrong
	 * @param allowModify whether a value may be changed to make it valid
	 * @return whether the data is valid */
	public boolean validateData(boolean showWarn, boolean allowModify) {
		return validateChildren(this, showWarn, allowModify);
	}

	private static boolean validateChildren(Container cont, boolean showWarn, boolean allowModify) {
		for(Component c : cont.getComponents()) {
			if(c instanceof guiPanel) {
				if(!((guiPanel)c).validateData(showWarn, allowModify)) return false;
			}
			else if(c instanceof Container && !validateChildren((Container)c, showWarn, allowModify)) {
				return false;
			}
		}
		return true;
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}
}
