package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The colour schemes of a program and the current one. {@link #store(Properties)} writes each scheme with the
 * colours set in it and the name of the current scheme; {@link #load(Properties)} reads them back into the
 * schemes of the same names (adding the ones not known yet).
 */
public class ColorMgr {
	private static final String PREFIX = "ColorScheme.";
	private static final String CURRENT = PREFIX + "current";
	private static final String NAME = "name";
	private static final String COLOR = "color.";

	private final Map<String, ColorScheme> d_schemes = new LinkedHashMap<>();
	private ColorScheme d_current = null;

	/** Add a scheme; it replaces a scheme of the same name */
	public void addScheme(ColorScheme scheme) {
		d_schemes.put(scheme.getName(), scheme);
	}

	public void removeScheme(String name) {
		d_schemes.remove(name);
	}

	public void setCurrentColorScheme(ColorScheme scheme) {
		d_current = scheme;
	}

	public void load(Properties props) {
		for(int i = 0; ; i++) {
			String prefix = PREFIX + i + ".";
			String name = props.getProperty(prefix + NAME);
			if(name == null) break;
			ColorScheme scheme = d_schemes.get(name);
			if(scheme == null) {
				scheme = new ColorScheme(name);
				addScheme(scheme);
			}
			for(String key : props.stringPropertyNames()) {
				if(key.startsWith(prefix + COLOR)) {
					scheme.setColor(key.substring(prefix.length() + COLOR.length()), decode(props.getProperty(key)));
				}
			}
		}
		ColorScheme current = d_schemes.get(props.getProperty(CURRENT));
		if(current != null) d_current = current;
	}

	public void store(Properties props) {
		// drop what was stored before, so that removed schemes do not come back
		props.stringPropertyNames().stream().filter(key -> key.startsWith(PREFIX)).forEach(props::remove);
		int i = 0;
		for(ColorScheme scheme : d_schemes.values()) {
			String prefix = PREFIX + (i++) + ".";
			props.setProperty(prefix + NAME, scheme.getName());
			for(Map.Entry<String, Color> e : scheme.getColors().entrySet()) {
				props.setProperty(prefix + COLOR + e.getKey(), encode(e.getValue()));
			}
		}
		if(d_current != null) props.setProperty(CURRENT, d_current.getName());
	}

	/** @return "#AARRGGBB", or "" for no colour */
	private static String encode(Color c) {
		return c == null ? "" : String.format("#%08X", c.getRGB());
	}

	private static Color decode(String s) {
		return s.isEmpty() ? null : new Color((int)Long.parseLong(s.substring(1), 16), true);
	}
}
