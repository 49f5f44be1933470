package eltabex.gui.geom;

import eltabex.Intl;

import melvotra.geometry.objs.AARectangle;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;

/**
 * Editor of an axis-aligned rectangle: the plane it lies in (X, Y or Z: the axis normal to it).
 */
public class AARectangleEditor extends guiPanel implements IGeomEditor<AARectangle> {

    static final long serialVersionUID = 1L;

    private final guiComboBox<String> d_planeCB;

    /**
     * @param fixedPlane whether the plane may not be changed (the plane combo is then disabled)
     */
    public AARectangleEditor(boolean fixedPlane) {
        d_planeCB = new guiComboBox<>(Intl.intl("X"), Intl.intl("Y"), Intl.intl("Z"));
        d_planeCB.setEnabled(!fixedPlane);

        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(Intl.intl("Plane:"), d_planeCB, 0);
        gb.finalizeRows();
    }

    /**
     * @return the combo of the plane: its selected index is the axis normal to the plane (0 X, 1 Y, 2 Z)
     */
    public guiComboBox<String> getPlaneCB() {
        return d_planeCB;
    }
}
