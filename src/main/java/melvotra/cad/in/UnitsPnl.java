/*
 * Builds a one-row editor page for choosing the length unit of an imported file from five fixed
 * units. When the options hold no unit, init selects the display's length unit. commit writes the
 * selected unit back through setIfNotDefault, so an unchanged fallback selection is also passed
 * on.
 */
package melvotra.cad.in;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;

/**
 * Page of the length unit of an imported file. Where the options do not give it, the display's length unit
 * is shown.
 */
public class UnitsPnl extends guiPanel implements IEditor<IPropertySet> {
	private static final long	serialVersionUID	= -2480623395316815322L;

	/**
	 * Same order as UNIT_NAMES: a unit's index here picks its label there.
	 */
	private static final List<Unit>		UNITS		= Arrays.asList(Unit.valueOf("mm"), Unit.valueOf("cm"), SI.METER, Unit.valueOf("in"), NonSI.FOOT);
	private static final List<String>	UNIT_NAMES	= Arrays.asList(Intl.intl("Millimeters"), Intl.intl("Centimeters"), Intl.intl("Meters"), Intl.intl("Inches"), Intl.intl("Feet"));

	private final IUnitSrc				d_lengthUnitDisplay;
	private final guiComboBox<Unit>		d_unitCB;

	/**
	 * @param lengthUnitDisplay the display's length unit
	 * @param title whether the page shows a title
	 */
	public UnitsPnl(IUnitSrc lengthUnitDisplay, boolean title) {
		this.d_lengthUnitDisplay	= lengthUnitDisplay;
		// Each item is labelled by its name at the matching index, with the unit's own text as the
		// second string. Only units from UNITS are items, so the lookup index is never -1.
		this.d_unitCB				= guiUtil.newCombo(unit -> new Pair<String, String>(UNIT_NAMES.get(UNITS.indexOf(unit)), unit.toString()), UNITS.toArray(new Unit[0]));

		GridBagHelper	gb	= new GridBagHelper(this);
		if (title)
			gb.addTitle(Intl.intl("Units"));
		gb.addRow(Intl.intl("Length Unit:"), this.d_unitCB, GridBagConstraints.NONE);
		gb.finalizeRows();
	}

	@Override
	public void init(IPropertySet dataObj) {
		final Unit	unit	= dataObj.get(IGeomImportSession.SRC_LENGTH_UNIT);
		// A missing unit falls back to whatever unit the display source reports at this moment.
		this.d_unitCB.setSelectedItem((unit != null) ? unit : this.d_lengthUnitDisplay.getUnit());
	}

	@Override
	public IPropertySet commit(IPropertySet dataObj) {
		// Whatever is selected, including the display fallback, is offered to the property set.
		dataObj.setIfNotDefault(IGeomImportSession.SRC_LENGTH_UNIT, this.d_unitCB.getSelectedItem());

		return dataObj;
	}

	@Override
	public guiPanel getEditorPanel() {
		return this;
	}

}
