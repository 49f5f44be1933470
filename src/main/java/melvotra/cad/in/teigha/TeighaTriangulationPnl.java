/*
 * Edits two tessellation settings: a normal tolerance angle in degrees and a count of extra
 * gridlines between NURB knots. Each setting is a Prop whose default also seeds its input field,
 * and the fields limit input to the ranges 0–90 degrees and 0–100. init copies stored values into
 * the fields, and commit and preview write them back through setIfNotDefault. add is public and
 * takes any GridBagHelper; the constructor calls it with this panel's own helper.
 */
package melvotra.cad.in.teigha;

import static melvotra.Intl.intl;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.NonSI;

import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.IntVR;

public class TeighaTriangulationPnl extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -3380112842058603916L;

    // XXX should IPropertySet support degree/radian conversions?
    public static final Prop<UnitDouble> NORMAL_TOLERANCE = new Prop<>("TeighaTriangulationPnl.NORMAL_TOLERANCE", new UnitDouble(15, NonSI.DEGREE_ANGLE));
    public static final Prop<Integer> BETWEEN_KNOTS = new Prop<>("TeighaTriangulationPnl.BETWEEN_KNOTS", 5);

    public static final List<? extends Prop<?>> PROPS = Arrays.asList(
            NORMAL_TOLERANCE,
            BETWEEN_KNOTS
    );

    private ValueField<UnitDouble> d_normTol;
    private ValueField<Integer> d_betweenKnots;

    public TeighaTriangulationPnl(){
        // The field starts at the 15-degree default and, through a constant unit source, always
        // shows its value in degrees.
        d_normTol = ValueFields.udFld(NORMAL_TOLERANCE.defVal, UnitDoubleVR.between(0, 90, NonSI.DEGREE_ANGLE, false, true), new ConstantUnitSrc(NonSI.DEGREE_ANGLE));
        d_betweenKnots = ValueFields.intFld(BETWEEN_KNOTS.defVal, IntVR.between(0, 100, true, true));

        setLayout(new GridBagLayout());
        GridBagHelper gbh = new GridBagHelper(this);

        add(gbh);

        gbh.finalizeRows();
    }

    public void add(GridBagHelper gbh){
        guiLabel normTolLab = new guiLabel(intl("Normal Tolerance:"));
        normTolLab.setToolTipText(intl("Controls sphere, cone, torus, and cylinder detail. Decreasing tolerance increases quality."));
        guiLabel betweenKnotsLab = new guiLabel(intl("NURB Gridlines:"));
        betweenKnotsLab.setToolTipText(intl("Improve NURB tesselation quality by adding additional breaks between knots."));

        gbh.addRow(normTolLab, d_normTol);
        gbh.addRow(betweenKnotsLab, d_betweenKnots);
    }

    @Override
    public void init(IPropertySet props){
        d_normTol.setValue(props.get(NORMAL_TOLERANCE));

        d_betweenKnots.setValue(props.get(BETWEEN_KNOTS));
    }

    @Override
    public IPropertySet preview(IPropertySet previewObj){
        // preview reuses commit, so a preview set receives exactly what commit would write.
        commit(previewObj);

        return previewObj;
    }

    @Override
    public IPropertySet commit(IPropertySet props){
        // With the defaults of 15 degrees and 5 gridlines, a user who leaves both fields unchanged
        // passes the default values to setIfNotDefault.
        props.setIfNotDefault(NORMAL_TOLERANCE, d_normTol.getValue());

        props.setIfNotDefault(BETWEEN_KNOTS, d_betweenKnots.getValue());

        return props;
    }

    @Override
    public guiPanel getEditorPanel(){
        return this;
    }

}
