/*
 * Checks typed properties stored as text. It covers typed getters and setters, defaults when a key
 * is missing or unreadable, a store and load round trip, merging from another set, and reading a
 * system property before the local value. Each typed key carries its name and its default, and the
 * typed calls read and write the same text entries as the plain property calls.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.jscience.physics.units.NonSI;
import org.junit.jupiter.api.Test;

import melvotra.units.UnitDouble;

class TeciPropsTest {
	enum Mode { FAST, SLOW }

	/**
	 * Each key has a name and a default, which is returned when the value is missing.
	 */
	static final TypedProp<Integer> COUNT = new TypedProp<>("TeciPropsTest.count", 3);
	static final TypedProp<Double> SCALE = new TypedProp<>("TeciPropsTest.scale", 1.5);
	static final TypedProp<Boolean> FLAG = new TypedProp<>("TeciPropsTest.flag", false);
	static final TypedProp<Mode> MODE = new TypedProp<>("TeciPropsTest.mode", Mode.FAST);
	static final TypedProp<UnitDouble> ANGLE = new TypedProp<>("TeciPropsTest.angle", new UnitDouble(30, NonSI.DEGREE_ANGLE));

	@Test
	void typedValuesGoThroughTextAndFallBackToDefaults() throws Exception {
		final TeciProps p = new TeciProps();
		assertEquals(3, p.getInt(COUNT));

		p.set(COUNT, 7);
		p.set(FLAG, true);
		p.set(MODE, Mode.SLOW);
		p.set(ANGLE, new UnitDouble(45, NonSI.DEGREE_ANGLE));
		// Raw text that is not a double is put directly under the SCALE key.
		p.setProperty(SCALE.key.toString(), "not a number");
		assertEquals("7", p.getProperty(COUNT.key.toString()));
		assertEquals("SLOW", p.getProperty(MODE.key.toString()));
		assertEquals(1.5, p.getDouble(SCALE)); // unreadable text gives the default

		// stored and loaded as text
		final StringWriter out = new StringWriter();
		p.store(out, null);
		final TeciProps loaded = new TeciProps();
		loaded.load(new StringReader(out.toString()));
		// The loaded value is read back through the key's name, with 0 as the fallback.
		assertEquals(7, loaded.getInt(COUNT.key.toString(), 0));
		assertTrue(loaded.getBoolean(FLAG));
		assertEquals(Mode.SLOW, loaded.get(MODE));
		assertEquals(new UnitDouble(45, NonSI.DEGREE_ANGLE), loaded.getUnitDouble(ANGLE));

		// merge copies what the source defines and drops what it does not
		final TeciProps dst = new TeciProps();
		dst.set(SCALE, 9.0);
		dst.merge(p, COUNT, ANGLE);
		// Merging SCALE from an empty source removes the 9.0 it held.
		dst.merge(new TeciProps(), SCALE);
		assertEquals(7, dst.getInt(COUNT));
		assertEquals(new UnitDouble(45, NonSI.DEGREE_ANGLE), dst.getUnitDouble(ANGLE));
		assertFalse(dst.isDefined(SCALE));
		// Setting COUNT to its default of 3 removes the entry instead of storing it.
		dst.setIfNotDefault(COUNT, 3);
		assertFalse(dst.isDefined(COUNT));

		// setting null clears the property
		dst.set(ANGLE, null);
		assertFalse(dst.isDefined(ANGLE));
		// Setting null through the name clears MODE, so its default FAST comes back.
		p.set(MODE.key.toString(), null);
		assertEquals(Mode.FAST, p.get(MODE));
	}

	@Test
	void systemPropertyWinsOverLocalUnlessUnreadable() {
		final TeciProps p = new TeciProps();
		p.set(COUNT, 7);
		final String key = COUNT.key.toString();
		try {
			System.setProperty(key, "11");
			// A readable system property wins: 11 over the local 7.
			assertEquals(11, p.getSystemOverLocal(COUNT));
			System.setProperty(key, "eleven");
			// Unreadable system text falls back to the local value, as a missing one does.
			assertEquals(7, p.getSystemOverLocal(COUNT));
			System.clearProperty(key);
			assertEquals(7, p.getSystemOverLocal(COUNT));
		} finally {
			// Clears the property even when an assertion fails, so other tests do not see it.
			System.clearProperty(key);
		}
	}
}
