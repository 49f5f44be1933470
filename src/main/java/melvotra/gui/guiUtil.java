package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import melvotra.util.Pair;

public class guiUtil {
	/** Folder of the images, next to this class in the resources */
	private static final String IMAGES = "images/";

	/** @return the icon of the named image */
	public static Icon loadTeciIcon(String name) {
		return new ImageIcon(guiUtil.class.getResource(IMAGES + name));
	}

	/** @return a cursor named name showing the image img, with its hot spot at (hx, hy) */
	public static Cursor createTeciCursor(String name, String img, int hx, int hy) {
		ImageIcon icon = (ImageIcon)loadTeciIcon(img);
		return Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(hx, hy), name);
	}

	/** @param getNameAndTip gives for each value the name shown for it and its tool tip
	 * @return a combo box of the values */
	@SafeVarargs
	public static <T> guiComboBox<T> newCombo(Function<T, Pair<String, String>> getNameAndTip, T... values) {
		guiComboBox<T> combo = new guiComboBox<>(values);
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Pair<String, String> nameAndTip = value == null ? new Pair<>("", null) : getNameAndTip.apply((T)value);
				setText(nameAndTip.v1);
				setToolTipText(nameAndTip.v2);
				if(index < 0) combo.setToolTipText(nameAndTip.v2); // the selected value shown in the closed combo
				return this;
			}
		});
		return combo;
	}

	/** @return a combo box of two values, each with its name and tool tip */
	public static <T> guiComboBox<T> newCombo(T v1, String name1, String tip1, T v2, String name2, String tip2) {
		return newCombo(v -> Objects.equals(v, v1) ? new Pair<>(name1, tip1) : new Pair<>(name2, tip2), v1, v2);
	}
}
