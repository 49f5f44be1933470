/*
 * Runs the FieldTest demo and checks its six formatted fields. Its main runs on its own thread
 * while System.out goes into a buffer; the test finds the dialog by title through
 * ShownDialogs.await. On the event thread it types into each field, checking which text commits
 * and which field keeps the focus, then clicks OK. The printed change lines and the final values
 * are checked once the output is restored.
 */
package melvotra.gui.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.gui.ShownDialogs;
import melvotra.gui.guiFormattedFld;
import melvotra.units.UnitDouble;

class FieldTestTest {
	/** Types the text and commits it: whether the field took it */
	private static boolean type(guiFormattedFld<?> fld, String text) {
		// A ParseException from commitEdit means the text was refused.
		fld.setText(text);
		try {
			fld.commitEdit();
			return true;
		} catch(ParseException e) {
			return false;
		}
	}

	private static boolean yields(guiFormattedFld<?> fld) {
		// Asks the field's verifier whether the focus may leave it.
		return fld.getInputVerifier().shouldYieldFocus(fld, null);
	}

	@Test
	void fieldsCheckTheirTextAndOkPrintsTheValues() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Auto-flush makes each line the demo prints land in buf; the old stream comes back in
		// finally.
		System.setOut(new PrintStream(buf, true));
		Thread main = new Thread(() -> FieldTest.main(new String[0]));
		try {
			main.start();
			Dialog dlg = ShownDialogs.await("guiFormattedFld test");
			SwingUtilities.invokeAndWait(() -> {
				@SuppressWarnings("unchecked")
				List<guiFormattedFld<Object>> f = (List)ShownDialogs.find(dlg, guiFormattedFld.class);
				assertEquals(6, f.size());
				// Int1 yields the focus on bad text, Int2 keeps it
				assertFalse(type(f.get(0), "abc"));
				assertTrue(yields(f.get(0)));
				f.get(0).setText("4");
				// For Int1, setText alone commits nothing, so the value stays null.
				assertNull(f.get(0).getValue());
				assertTrue(type(f.get(0), "4"));
				assertFalse(type(f.get(1), "12x"));
				assertFalse(yields(f.get(1)));
				// Int2 commits each valid edit
				f.get(1).setText("5");
				// Int2 takes the valid text as soon as it is set.
				assertEquals(5, f.get(1).getValue());
				// Int3 allows empty
				assertTrue(type(f.get(2), ""));
				// Int4, unlike Int3, refuses empty text.
				assertFalse(type(f.get(3), ""));
				// Int4: 3 <= x < 9
				assertFalse(type(f.get(3), "9"));
				assertFalse(type(f.get(3), "2"));
				assertTrue(type(f.get(3), "3"));
				// UD1: x > 0 m, set to -1 ft
				assertEquals("-0.3048 m", f.get(4).getText());
				assertFalse(type(f.get(4), "0"));
				assertFalse(type(f.get(4), "-2 ft"));
				assertFalse(type(f.get(4), "2 s"));
				// 2 ft comes out as 2 × 0.3048 = 0.6096 m.
				assertTrue(type(f.get(4), "2 ft"));
				assertEquals(0.6096, ((UnitDouble)f.get(4).getValue()).getValue(SI.METER), 1e-9);
				// any unit JScience parses, not only the stand-in's constants
				assertFalse(type(f.get(4), "2 xyz"));
				assertTrue(type(f.get(4), "150 cm"));
				// 150 cm is 1.5 m.
				assertEquals(new UnitDouble(1.5, SI.METER), f.get(4).getValue());
				// UD2: blah, blah2 are 3 m
				assertTrue(type(f.get(5), "blah"));
				assertEquals(new UnitDouble(3, SI.METER), f.get(5).getValue());
			});
			ShownDialogs.click(dlg, "OK");
			// Waits up to 20 s for the demo to finish after OK.
			main.join(20000);
		} finally {
			System.setOut(out);
		}
		// Dropping \r makes the line ends compare the same on every platform.
		String printed = buf.toString().replace("\r", "");
		assertTrue(printed.contains("iFld1 changed: 4\n") && printed.contains("iFld2 changed: 5 null 5\n"), printed);
		// The last lines are the six values in field order: 4, 5, null for the empty Int3, 3, 1.5
		// m and 3.0 m.
		assertTrue(printed.endsWith("\n4\n5\nnull\n3\n1.5 m\n3.0 m\n"), printed);
	}
}
