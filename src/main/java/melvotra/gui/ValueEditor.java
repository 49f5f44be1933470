package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.UnitDouble;

/**
 * Box in a view for typing a location ("LOCATION": x, y, z) or an offset ("OFFSET": a distance (choice 0),
 * an offset relative to the last point (choice 1) or an absolute location (choice 2)). Attached, it sits on
 * the view's component and Tab there moves into it. Each valid edit is told to the listeners as a preview,
 * Enter as a commit. Values are lengths in the unit of the values last set; a typed unit symbol converts.
 */
public class ValueEditor {
	private static final String LOCATION = "LOCATION", OFFSET = "OFFSET";
	private static final String[][] LOCATION_LABELS = { { "x", "y", "z" } };
	private static final String[][] OFFSET_LABELS = { { "d" }, { "dx", "dy", "dz" }, { "x", "y", "z" } };

	public interface IListener {
		/**
		 * @param commit true when Enter committed the value, false for an edit in progress
		 */
		public void valueEditorChanged(ValueEditor editor, boolean commit);
	}

	private final Component d_comp;
	private final List<IListener> d_listeners = new ArrayList<>();
	private final guiPanel d_box = new guiPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private final JComboBox<String> d_offsetChoice = new JComboBox<>(new String[] { Intl.intl("Distance"),
			Intl.intl("Relative"), Intl.intl("Absolute") });
	private final List<guiTextField> d_fields = new ArrayList<>();
	private final UnitDoubleFormat d_format = new UnitDoubleFormat(() -> getUnit(), false);
	private final KeyListener d_tabKey = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_TAB && !d_fields.isEmpty()) {
				d_fields.get(0).requestFocusInWindow();
				e.consume();
			}
		}
	};
	/** values per type and choice */
	private final Map<String, UnitDouble[][]> d_values = new HashMap<>();
	private final Map<String, Integer> d_choices = new HashMap<>();
	private String d_type;
	private Unit d_unit = SI.METER;
	private boolean d_attached;
	private boolean d_updating;

	/**
	 * @param comp the view's component that the box sits on when attached
	 */
	public ValueEditor(Component comp) {
		d_comp = comp;
		d_box.setOpaque(true);
		d_offsetChoice.addActionListener(e -> {
			if (!d_updating) {
				d_choices.put(OFFSET, d_offsetChoice.getSelectedIndex());
				showFields();
			}
		});
	}

	public void addListener(IListener listener) {
		if (!d_listeners.contains(listener)) {
			d_listeners.add(listener);
		}
	}

	/** Puts the box on the component. */
	public void attach() {
		if (d_attached) {
			return;
		}
		d_attached = true;
		d_comp.addKeyListener(d_tabKey);
		d_comp.setFocusTraversalKeysEnabled(false);
		if (d_comp instanceof Container) {
			((Container) d_comp).add(d_box);
		}
		showFields();
	}

	/** Takes the box off the component. */
	public void detach() {
		if (!d_attached) {
			return;
		}
		d_attached = false;
		d_comp.removeKeyListener(d_tabKey);
		d_comp.setFocusTraversalKeysEnabled(true);
		if (d_box.getParent() != null) {
			Container parent = d_box.getParent();
			parent.remove(d_box);
			parent.repaint();
		}
	}

	/** Forgets the value type and the values. */
	public void clear() {
		d_type = null;
		d_values.clear();
		showFields();
	}

	/** Sets what is typed: "LOCATION" or "OFFSET"; the fields of its current choice show. */
	public void setValueType(String type) {
		if (type.equals(d_type)) {
			return;
		}
		d_type = type;
		showFields();
	}

	public String getCurrentValueType() {
		return d_type;
	}

	/** @return the choice of the current type: for an offset 0 distance, 1 relative, 2 absolute */
	public int getCurrentChoiceId() {
		Integer choice = d_choices.get(d_type);
		return choice != null ? choice : 0;
	}

	/** @return the unit in which values show, and in which typed numbers without a unit count */
	public Unit getUnit() {
		return d_unit;
	}

	/**
	 * Sets the values of a choice of a type; they show if that type and choice show.
	 * @param select whether the choice becomes the type's current choice
	 */
	public void setValue(String type, int choiceId, UnitDouble[] values, boolean select) {
		d_unit = values[0].getUnit();
		UnitDouble[][] byChoice = d_values.computeIfAbsent(type, t -> new UnitDouble[labels(t).length][]);
		byChoice[choiceId] = values.clone();
		if (select) {
			d_choices.put(type, choiceId);
		}
		if (type.equals(d_type) && (select || choiceId == getCurrentChoiceId())) {
			showFields();
		}
	}

	/**
	 * @return the values of the fields that show (UnitDouble[]), or null when one of them holds no valid length
	 */
	public Object getValue() {
		if (d_type == null) {
			return null;
		}
		UnitDouble[] shown = getShownValues();
		UnitDouble[] values = new UnitDouble[d_fields.size()];
		for (int i = 0; i < values.length; i++) {
			String text = d_fields.get(i).getText().trim();
			if (shown != null && text.equals(d_format.format(shown[i]))) {
				values[i] = shown[i]; // unedited: the exact value, not its rounded display
				continue;
			}
			ParsePosition pos = new ParsePosition(0);
			values[i] = (UnitDouble) d_format.parseObject(text, pos);
			if (values[i] == null || pos.getIndex() < text.length()) {
				return null;
			}
		}
		return values;
	}

	/** @return what the user can do with the box (HTML), or an empty text while nothing typed would be taken */
	public String getStatusMessage() {
		if (d_type == null || d_listeners.isEmpty()) {
			return "";
		}
		String what;
		if (d_type.equals(LOCATION)) {
			what = Intl.intl("to type a location");
		} else {
			what = new String[] { Intl.intl("to type a distance"), Intl.intl("to type an offset"),
					Intl.intl("to type a location") }[getCurrentChoiceId()];
		}
		return "<html>&lt;" + Intl.intl("Tab") + "&gt; " + what;
	}

	private static String[][] labels(String type) {
		return type.equals(LOCATION) ? LOCATION_LABELS : OFFSET_LABELS;
	}

	private UnitDouble[] getShownValues() {
		UnitDouble[][] byChoice = d_values.get(d_type);
		return byChoice != null ? byChoice[getCurrentChoiceId()] : null;
	}

	/** Fills the box with the fields of the current type and choice. */
	private void showFields() {
		d_updating = true;
		d_box.removeAll();
		d_fields.clear();
		if (d_type != null) {
			if (d_type.equals(OFFSET)) {
				d_offsetChoice.setSelectedIndex(getCurrentChoiceId());
				d_box.add(d_offsetChoice);
			} else {
				d_box.add(new guiLabel(Intl.intl("Location")));
			}
			UnitDouble[] values = getShownValues();
			String[] labels = labels(d_type)[getCurrentChoiceId()];
			for (int i = 0; i < labels.length; i++) {
				guiTextField field = new guiTextField(values != null ? d_format.format(values[i]) : "");
				field.setColumns(6);
				field.addActionListener(e -> fireChanged(true));
				field.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						fireChanged(false);
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						fireChanged(false);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
					}
				});
				d_box.add(new guiLabel(labels[i]));
				d_box.add(field);
				d_fields.add(field);
			}
		}
		d_box.setVisible(d_type != null);
		d_box.setSize(d_box.getPreferredSize());
		d_box.setLocation(4, 4);
		d_box.revalidate();
		d_box.repaint();
		d_updating = false;
	}

	private void fireChanged(boolean commit) {
		if (d_updating || getValue() == null) {
			return;
		}
		for (IListener listener : new ArrayList<>(d_listeners)) {
			listener.valueEditorChanged(this, commit);
		}
		if (commit) {
			d_comp.requestFocusInWindow();
		}
	}
}
