package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.JTextComponent;

import melvotra.Intl;
import melvotra.util.Predicates;
import melvotra.util.theUtil;

/** A combo box that allows filtering items in the drop-down using
 * a search/filter field edit box.
 * @param <T> the type of the items in the list */
public class SearchableComboBox<T> extends guiComboBox<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Supplier<Stream<? extends T>> d_getItems;
	private final Function<T, String> d_getName;
	private Function<T, String> d_getTooltip;
	private final Function<T, Icon> d_getIcon;

	/**
	 * Receives the (showWarn, allowModify) flags passed to validate.
	 */
	private BiFunction<Boolean,Boolean,Boolean> d_validate;
	
	/**
	 * True from the time a refilter is scheduled until it has run. The document listener keeps the
	 * popup open only while it is set.
	 */
	private boolean d_updating=false;
	private boolean d_modified = false;
	
	/**
	 * Replaced by the editor field's own border when the editor is created. Outer layers are
	 * swapped between empty and red around it.
	 */
	private Border d_defaultBorder = BorderFactory.createEmptyBorder();
	
	/** Create a SearchableComboBox
	 * @param getItems a supplier to get the objects that goes in the list
	 * @param getName a function to get the string name of the object shown in the list */
	public SearchableComboBox(Supplier<Stream<? extends T>> getItems, Function<T, String> getName) {
		this(getItems, getName, null);
	}

	/** Create a SearchableComboBox
	 * @param getItems a supplier to get the objects that goes in the list
	 * @param getName a function to get the string name of the object shown in the list
	 * @param getIcon a function to get the icon shown in the list for each object. Or null to not show icons */
	public SearchableComboBox(Supplier<Stream<? extends T>> getItems, Function<T, String> getName, Function<T, Icon> getIcon) {
		d_getItems = getItems;
		d_getName = getName;
		d_getIcon = getIcon;
		// Non-null default, so applyTooltip needs no null check. A null tooltip clears it.
		d_getTooltip = o -> null;
		setItems(getAll());
		setRenderer(new ListCellRenderer());
		setEditor(new ComboBoxEditor());
		setEditable(true);
		
		// Tooltip
		setToolTipText("<html>" + Intl.intl("Enter a search term to filter the items in the combo box. Wildcards are accepted.<br>*"
				+ " matches any number of characters.<br>?"
				+ " matches a single character.<br>Surround in quotes to match exactly (e.g. \"Door01\")"));

		// Display value should be the longest name
		setPrototypeDisplayValue(getAll().stream().max((a,b) -> Integer.compare(getNameSafe(a).length(), getNameSafe(b).length())).orElse(null));

		// Blank space on the inside of border
		setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(), d_defaultBorder));
	}

	/** Set the function that returns the tooltip shown for a specific item
	 * This function is only called when an item is selected to save processing in cases where you don't select an item */
	public void setTooltipGenerator(Function<T, String> getTooltip) {
		d_getTooltip = getTooltip;
		repaint();
	}

	/** Set the function that does validation for the list. Setting this will cause
	 * red outlines when the function returns false (invalid) */
	public void setValidator(BiFunction<Boolean,Boolean,Boolean> validator) {
		d_validate = validator;
	}

	public boolean validate(boolean showWarn, boolean allowModify) {
		// Without a validator the box is always valid.
		boolean state = d_validate==null || d_validate.apply(showWarn, allowModify);
		// Make border red when invalid
		if(!state) {
			CompoundBorder invalidBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), d_defaultBorder);
			setBorder(invalidBorder);
		}
		else {
			CompoundBorder validBorder = new CompoundBorder(BorderFactory.createEmptyBorder(), d_defaultBorder);
			setBorder(validBorder);
		}
		return state;
	}

	/** Clear the text in the editor */
	public void clear() {
		setText("");
		d_modified = false;
		CompoundBorder validBorder = new CompoundBorder(BorderFactory.createEmptyBorder(), d_defaultBorder);
		setBorder(validBorder);
	}

	/** Get the text shown in the combo box editor
	 * @return that text, which may differ from the selected item name */
	public String getText() {
		return ((JTextComponent)getEditor().getEditorComponent()).getText();
	}

	/** Set the text shown in the combo box editor without changing the selected item */
	private void setText(String text) {
		((JTextComponent)getEditor().getEditorComponent()).setText(text);
	}

	/** Get all items from the supplier */
	private List<T> getAll() {
		return d_getItems.get().collect(Collectors.toList());
	}

	private String getNameSafe(T item) {
		// Maps null to "" so a missing selection can be compared and measured.
		if(item==null) return "";
		return d_getName.apply(item);
	}

	/** Get a predicate that filters items in the list based on the current search text */
	public Predicate<T> getFilter() {
		// Check the name field
		String filter = getText();

		// Don't filter if the selected item still matches the filter (e.g the selection from the list was just changed
		// but we haven't updated the dialog)
		T selected = getSelectedItem();
		// Skips filtering when the text equals the selected name. Otherwise, after picking Door01,
		// the drop-down would narrow to names containing Door01.
		if(!filter.isEmpty() && !getNameSafe(selected).equals(filter)) {
			// If the name filter starts and ends with '"', then treat it as literal match string
			if(filter.length() >= 3 && filter.startsWith("\"") && filter.endsWith("\"")) {
				String name = filter.substring(1, filter.length() - 1);
				return obj -> d_getName.apply(obj).equals(name);
			}
			else {
				// Wildcard match on name
				// Add * prefix and/or postfix to match text if necessary
				if(!filter.startsWith("*")) {
					filter = "*"+filter;
				}
				if(!filter.endsWith("*")) {
					filter = filter+"*";
				}
				String pattern = filter;
				return obj -> {
					return theUtil.wildcardMatch(d_getName.apply(obj), pattern, true);
				};
			}
		}
		return Predicates.alwaysTrue();
	}

	private void update() {
		// Keys pressed before the queued task runs are dropped. The task reads the text when it
		// runs, so no input is lost.
		if(d_updating) return;
		d_updating = true;
		// Filter later on the event queue, once the editor text has been updated.
		// d_updating stays set until then so that repeated calls are ignored.
		SwingUtilities.invokeLater(() -> {
			Predicate<T> filter = getFilter();
			Collection<T> items = theUtil.filter(getAll(), filter);
			// Restore selection and text (if it's not an exact match)
			String text = getText();
			T selected = getSelectedItem();
			setItems(items);
			// Passes false so the editor is not overwritten with the full name and no validation
			// runs.
			setSelectedItem(selected, false);
			setText(text);

			// Cleared last, so the document events from the restored text still see true and keep
			// the popup open.
			d_updating = false;
		});
	}

	@Override
	public void setPopupVisible(boolean visible) {
		if(isShowing()) super.setPopupVisible(visible); // don't pop the popup while the component is not showing
	}

	private void setSelectedItem(Object sel, boolean update) {
		super.setSelectedItem(sel);// this also updates the editor, so refresh the text with the full name
		if(update) {
			if(sel!=null) {
				// Replaces the typed text with the full name of the item.
				setText(getNameSafe((T)sel));
			}
			else {
				clear();
			}
			validate(false, true);
		}
	}

	@Override
	public void setSelectedItem(Object object) {
		setSelectedItem(object, true);
	}

	/////////////////////////////////////
	// Implementation:
	/**
	 * Editor that uses a text editor component for the search. When an object is set (via the default setters
	 * such as setItem), the text is set to the name of the object.
	 */
	private class ComboBoxEditor extends javax.swing.plaf.basic.BasicComboBoxEditor {
		@Override
		protected JTextField createEditorComponent() {
			guiPlaceholderTextField component = new guiPlaceholderTextField(Intl.intl("Search..."));
			// Runs while BasicComboBoxEditor is being constructed, which is before the outer
			// constructor wraps this border.
			d_defaultBorder = component.getBorder();
			component.setBorder(null);
			component.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// Every key, arrows included, schedules a refilter.
					SearchableComboBox.this.update();
					if(e.getKeyCode()==KeyEvent.VK_ENTER) {
						// Captured before the queued refilter runs. The public setter then
						// rewrites the text to the full name and validates.
						T old = getSelectedItem();
						// Restore the previous selection after the pending update has run on the event queue
						SwingUtilities.invokeLater(() -> {
							setSelectedItem(old);
						});
					}
				}

			});
			component.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					// Edits made outside a refilter, such as setItem writing a name, close the
					// popup.
					setPopupVisible(d_updating);
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					setPopupVisible(d_updating);
					SwingUtilities.invokeLater(() -> {// run after the pending update, like the enter handling above
						// clear to mean that nothing is selected
						if(getText().isEmpty()) {
							// Deselects without rewriting the text or validating.
							setSelectedItem(null, false);
						}
					});
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					// called when the text attributes change
					setPopupVisible(d_updating);
				}
			});
			component.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					d_modified = false;
				}

				@Override
				public void focusLost(FocusEvent e) {
					// Leaving the field marks it modified only if some text remains.
					d_modified = !getText().isEmpty();
					validate(false, true);
				}
			});
			return component;
		}

		/** Store the object in here*/
		private T d_item;

		@Override
		public void setItem(Object object) {
			// A String is typed text, not an item, even when T is String. It clears the stored
			// item and the tooltip.
			if (object != null && !(object instanceof String)) {
				d_item = (T) object;

				// set the text to the name of the selected item
				editor.setText(d_getName.apply(d_item));

				// Applies the tooltip to both the editor field and the combo box.
				applyTooltip(object, editor, SearchableComboBox.this);
			}
			else {
				clearTooltip(editor, SearchableComboBox.this);
				d_item = null;
			}
		}

		@Override
		public Object getItem() {
			// Returns the stored object rather than the typed text.
			return d_item;
		}
	}
	private class ListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// value is the item returned from getAll (i.e. check against selection via ==)
			setText(d_getName.apply((T)value));
			if(isSelected) {
				// Tooltips are computed only for the highlighted row.
				applyTooltip(value, this);
			}
			// Add icon
			if(d_getIcon!=null) {
				setIcon(d_getIcon.apply((T)value));
			}
			// Show BOLD for current value
			if(value==getSelectedItem()) {
				setFont(getFont().deriveFont(Font.BOLD));
			}
			else {
				// PLAIN is set explicitly because the same renderer is reused for every row.
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			return this;
		}

	}

	private void applyTooltip(Object value, JComponent...c) {
		String tooltip = d_getTooltip.apply((T)value);
		// A null or empty tooltip removes any earlier one.
		if(tooltip!=null && !tooltip.isEmpty()) {
			Stream.of(c).forEach(comp -> comp.setToolTipText(tooltip));
		}
		else {
			clearTooltip(c);
		}
	}

	private void clearTooltip(JComponent...c) {
		Stream.of(c).forEach(comp -> comp.setToolTipText(null));
	}
	@Override
	public void setModified(boolean modified) {
		d_modified = modified;
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}

}
