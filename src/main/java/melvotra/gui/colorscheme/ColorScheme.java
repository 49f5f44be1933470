package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import melvotra.util.IPropertySet;

/** A named set of colours, one for each colour property set in it (a colour may be null) */
public class ColorScheme {
	private final String d_name;
	/** Colours by the key of their property */
	private final Map<String, Color> d_colors = new LinkedHashMap<>();

	public ColorScheme(String name) {
		d_name = name;
	}

	public String getName() {
		return d_name;
	}

	public void setColor(IPropertySet.Prop<Color> prop, Color color) {
		d_colors.put(String.valueOf(prop.key), color);
	}

	/** Set the colour of the property with the given key (as read back from stored properties) */
	void setColor(String key, Color color) {
		d_colors.put(key, color);
	}

	/** @return the colours set, by the key of their property */
	Map<String, Color> getColors() {
		return d_colors;
	}
}
