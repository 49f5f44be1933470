package eltabex.gui;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each value of a list (or combo box) as the text a function maps it to.
 *
 * @param <T> the type of the values
 */
public class MappedListCellRenderer<T> implements ListCellRenderer<T> {

    private final DefaultListCellRenderer d_renderer = new DefaultListCellRenderer();

    private final Function<T, String> d_textFn;

    public MappedListCellRenderer(Function<T, String> textFn) {
        d_textFn = textFn;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
        boolean cellHasFocus) {
        return d_renderer.getListCellRendererComponent(list, d_textFn.apply(value), index, isSelected, cellHasFocus);
    }
}
