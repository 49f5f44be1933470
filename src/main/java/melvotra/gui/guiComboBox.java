package melvotra.gui;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** A combo box typed by its items */
public class guiComboBox<T> extends JComboBox<T> {
	private static final long serialVersionUID = 1L;

	private boolean d_modified = false;

	public guiComboBox() {
	}

	@SafeVarargs
	public guiComboBox(T... items) {
		super(items);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getSelectedItem() {
		return (T)super.getSelectedItem();
	}

	/** Replace the items of the list. The selection is kept when it is one of the new items,
	 * otherwise the first item (if any) is selected. */
	public void setItems(Collection<? extends T> items) {
		DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>)getModel();
		Object selected = model.getSelectedItem();
		model.removeAllElements();
		model.addAll(items);
		if(selected != null && items.contains(selected)) {
			model.setSelectedItem(selected);
		}
		else if(!items.isEmpty()) {
			model.setSelectedItem(model.getElementAt(0));
		}
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}

	public boolean isModified() {
		return d_modified;
	}
}
