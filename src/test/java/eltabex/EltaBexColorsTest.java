package eltabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EltaBexColorsTest {
	/**
	 * Scheme names, sorted, one for each key ending in ".name".
	 */
	private static List<String> schemes(Properties p) {
		return p.stringPropertyNames().stream().filter(k -> k.endsWith(".name")).map(p::getProperty).sorted()
				.collect(Collectors.toList());
	}

	/** @return the stored key of a colour of the named scheme */
	private static String key(Properties p, String scheme, String color) {
		// get() fails the test when no stored scheme has that name.
		String nameKey = p.stringPropertyNames().stream().filter(k -> k.endsWith(".name") && p.getProperty(k).equals(scheme))
				.findFirst().get();
		// The name key minus "name" is the scheme's prefix. For example, ColorScheme.1.name gives
		// ColorScheme.1.color.text.
		return nameKey.substring(0, nameKey.length() - "name".length()) + "color." + color;
	}

	@Test
	void storeKeepsOnlyCustomSchemesAndLoadKeepsTheirChanges() {
		Properties stored = new Properties();
		new EltaBexColors().store(stored);
		// Default, Black Background and White Background are built in: only Custom is stored, with black colours
		assertEquals(List.of("Custom"), schemes(stored));
		assertEquals("#FF000000", stored.getProperty(key(stored, "Custom", "background")));

		// the user changed a custom colour and added a scheme; a stored built-in scheme is ignored
		stored.setProperty(key(stored, "Custom", "background"), "#FF123456");
		stored.setProperty("ColorScheme.1.name", "Mine");
		stored.setProperty("ColorScheme.1.color.text", "#80FF0000");
		// A stored scheme named like a built-in one must not be loaded. Neither it nor its white
		// background comes back.
		stored.setProperty("ColorScheme.2.name", "Black Background");
		stored.setProperty("ColorScheme.2.color.background", "#FFFFFFFF");
		EltaBexColors colors = new EltaBexColors();
		colors.load(stored);

		Properties again = new Properties();
		colors.store(again);
		assertEquals(List.of("Custom", "Mine"), schemes(again));
		assertEquals("#FF123456", again.getProperty(key(again, "Custom", "background")));
		assertEquals("#FFFFFFFF", again.getProperty(key(again, "Custom", "text")));
		assertEquals("#80FF0000", again.getProperty(key(again, "Mine", "text")));
	}
}
