package eltabex.gui.comboboxes;

import java.util.List;

import eltabex.domain.ExSpec;
import eltabex.gui.MappedListCellRenderer;

import melvotra.gui.guiComboBox;

/**
 * Combo box of gas species, shown by their names. Its first item is null, shown with the given name (e.g. "All").
 */
public class ExSpecComboBox extends guiComboBox<ExSpec> {

    static final long serialVersionUID = 1L;

    /**
     * @param specs the species to choose from, in this order
     * @param selected the species selected at first (null for the first item)
     * @param nullName the name of the null item
     */
    public ExSpecComboBox(List<ExSpec> specs, ExSpec selected, String nullName) {
        addItem(null);
        for (ExSpec spec : specs) {
            addItem(spec);
        }
        setRenderer(new MappedListCellRenderer<>(spec -> (spec == null) ? nullName : spec.getName()));
        setSelectedItem(selected);
    }
}
