package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.measure.converter.ConversionException;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.theUtil;

/**
 * Format for UnitDouble values in the unit its IUnitSrc gives. Text is a number with an optional unit
 * symbol (m, ft...; the source's unit when left out) or an alias; parsed values come in the source's unit.
 */
public class UnitDoubleFormat extends Format {
	private static final long serialVersionUID = 1L;
	private static final Pattern NUM = Pattern.compile(
			"\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*(\\S*)\\s*");
	private static final List<Unit> UNITS = new ArrayList<>();
	static {
		UNITS.addAll(theUtil.getAllDeclaredPublicStaticMembers(SI.class, Unit.class));
		UNITS.addAll(theUtil.getAllDeclaredPublicStaticMembers(NonSI.class, Unit.class));
	}

	private final IUnitSrc d_unitSrc;
	private final boolean d_nullOk;
	private final Map<String, UnitDouble> d_aliases = new HashMap<>();

	/** @param nullOk whether empty text parses to null (null formats as empty text in any case) */
	public UnitDoubleFormat(IUnitSrc unitSrc, boolean nullOk) {
		d_unitSrc = unitSrc;
		d_nullOk = nullOk;
	}

	/** Lets each of the names (in any case) stand for the value. */
	public void alias(UnitDouble value, String... names) {
		for (String name : names) {
			d_aliases.put(name.trim().toLowerCase(), value);
		}
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj == null) return toAppendTo;
		Unit u = d_unitSrc.getUnit();
		return toAppendTo.append(Global.format(((UnitDouble) obj).getValue(u))).append(' ').append(u);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		String text = source.substring(pos.getIndex());
		Unit u = d_unitSrc.getUnit();
		UnitDouble val = d_aliases.get(text.trim().toLowerCase());
		Matcher m = NUM.matcher(text);
		if (val == null && m.matches()) {
			Unit typed = m.group(2).isEmpty() ? u : findUnit(m.group(2), u);
			if (typed != null) val = new UnitDouble(Double.parseDouble(m.group(1)), typed);
		}
		if (val == null && !(d_nullOk && text.isBlank())) {
			pos.setErrorIndex(pos.getIndex());
			return null;
		}
		pos.setIndex(source.length());
		return val == null ? null : new UnitDouble(val.getValue(u), u);
	}

	/** The known unit (else the one JScience parses) with the symbol that converts to u, or null. */
	private static Unit findUnit(String symbol, Unit u) {
		for (Unit cand : UNITS) {
			try {
				if (cand.toString().equals(symbol) && cand.getConverterTo(u) != null) return cand;
			} catch (ConversionException e) { //another dimension
			}
		}
		try {
			Unit parsed = Unit.valueOf(symbol);
			if (parsed.getConverterTo(u) != null) return parsed;
		} catch (IllegalArgumentException | ConversionException e) { //no unit, or another dimension
		}
		return null;
	}
}
