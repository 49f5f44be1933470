/*
 * Option page for the geometry part of an import: three checkboxes and a crease angle field in
 * degrees. init copies the listed properties of a property set into the controls. commit writes
 * the controls back into the set it is given, through setIfNotDefault, and returns that same set.
 */
package melvotra.cad.in;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import org.jscience.physics.units.NonSI;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiPanel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

/**
 * Page of the geometry options of an import: normals and creases.
 */
public class OptionsPnl extends guiPanel implements IEditor<IPropertySet> {
	private static final long	serialVersionUID	= 4185102630937422717L;

	/**
	 * The four properties this page reads in init and writes in commit.
	 */
	public static final List<Prop<?>>	PROPS	= Arrays.asList(
		IGeomImportSession.IMPORT_NORMALS,
		IGeomImportSession.AUTO_CORRECT_NORMALS,
		IGeomImportSession.IMPORT_CREASES,
		IGeomImportSession.CREASE_ANGLE
	);

	private final JCheckBox					d_importNormalsCB	= new JCheckBox(Intl.intl("Import normals"));
	private final JCheckBox					d_autoCorrectCB		= new JCheckBox(Intl.intl("Correct inverted normals"));
	private final JCheckBox					d_importCreasesCB	= new JCheckBox(Intl.intl("Import creases"));
	private final ValueField<UnitDouble>	d_creaseAngle;

	public OptionsPnl() {
		// The field starts at the property's default, keeps values between 0 and 180 degrees and
		// always shows degrees.
		this.d_creaseAngle	= ValueFields.udFld(IGeomImportSession.CREASE_ANGLE.defVal, UnitDoubleVR.between(0, 180, NonSI.DEGREE_ANGLE, true, true), new ConstantUnitSrc(NonSI.DEGREE_ANGLE));
		this.d_creaseAngle.setToolTipText(Intl.intl("Edges between faces at a greater angle are shown sharp."));

		// The three checkboxes fill whole rows, the angle gets a labelled row, and finalizeRows
		// ends the layout.
		GridBagHelper	gb	= new GridBagHelper(this);
		gb.addFilledRow(this.d_importNormalsCB);
		gb.addFilledRow(this.d_autoCorrectCB);
		gb.addFilledRow(this.d_importCreasesCB);
		gb.addRow(Intl.intl("Crease Angle:"), this.d_creaseAngle);
		gb.finalizeRows();
	}

	@Override
	public void init(IPropertySet dataObj) {
		this.d_importNormalsCB.setSelected(dataObj.get(IGeomImportSession.IMPORT_NORMALS));
		this.d_autoCorrectCB.setSelected(dataObj.get(IGeomImportSession.AUTO_CORRECT_NORMALS));
		this.d_importCreasesCB.setSelected(dataObj.get(IGeomImportSession.IMPORT_CREASES));
		this.d_creaseAngle.setValue(dataObj.get(IGeomImportSession.CREASE_ANGLE));
	}

	@Override
	public IPropertySet commit(IPropertySet dataObj) {
		// Each value goes through setIfNotDefault, and the set passed in is the one returned.
		dataObj.setIfNotDefault(IGeomImportSession.IMPORT_NORMALS, this.d_importNormalsCB.isSelected());
		dataObj.setIfNotDefault(IGeomImportSession.AUTO_CORRECT_NORMALS, this.d_autoCorrectCB.isSelected());
		dataObj.setIfNotDefault(IGeomImportSession.IMPORT_CREASES, this.d_importCreasesCB.isSelected());
		dataObj.setIfNotDefault(IGeomImportSession.CREASE_ANGLE, this.d_creaseAngle.getValue());

		return dataObj;
	}

	@Override
	public guiPanel getEditorPanel() {
		// The panel is its own editor panel.
		return this;
	}

}
