package melvotra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.gui.format.IntFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;

class guiFormattedFldTest {
	@Test
	void parseRulesAndUneditedTextKeepsTheExactValue() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UnitDouble third = new UnitDouble(1.0 / 3, SI.METER);
			guiFormattedFld<UnitDouble> ud = new guiFormattedFld<>(
					new UnitDoubleFormat(new ConstantUnitSrc(SI.METER), true), third);
			assertEquals("0.333333 m", ud.getText());
			try {
				ud.commitEdit();
				assertSame(third, ud.getValue());
				// a unit of another dimension is refused; empty text is null when the format allows it
				ud.setText("2 s");
				assertThrows(ParseException.class, ud::commitEdit);
				ud.setText(" ");
				ud.commitEdit();
				assertNull(ud.getValue());

				guiFormattedFld<Integer> i = new guiFormattedFld<>(new IntFormat(), 1);
				i.setText("99999999999");
				assertThrows(ParseException.class, i::commitEdit);
				i.setText("+7");
				i.commitEdit();
				assertEquals(7, i.getValue());
			} catch(ParseException e) {
				throw new AssertionError(e);
			}
		});
	}
}
