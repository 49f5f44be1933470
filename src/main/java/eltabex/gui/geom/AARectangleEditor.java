package eltabex.gui.geom;

import java.awt.GridBagConstraints;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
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
        // A disabled combo still shows the plane, since load sets it either way.
        d_planeCB.setEnabled(!fixedPlane);

        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(Intl.intl("Plane:"), d_planeCB, GridBagConstraints.NONE);
        gb.finalizeRows();
    }

    /**
     * Shows the plane the rectangle lies in.
     */
    @Override
    public void load(IGeomNode geom) {
        d_planeCB.setSelectedIndex(getPlane(geom));
    }

    /**
     * @return the rectangle in the chosen plane: turned into it when it lies in another one
     */
    @Override
    public IGeomNode save(IGeomNode geom) {
        int from = getPlane(geom);
        int to = d_planeCB.getSelectedIndex();
        // An index of -1 means nothing is selected; with no change of plane the same node is
        // returned.
        if (to < 0 || to == from) {
            return geom;
        }
        // the mirror through the plane between the two axes swaps them
        double[] normal = new double[3];
        // For example X (0) to Z (2) gives the normal (1, 0, -1). Mirroring in the plane x = z
        // through the centre swaps the offsets along X and Z, so the rectangle's flat axis moves
        // from X to Z.
        normal[from] = 1;
        normal[to] = -1;
        // through the rectangle's centre, so that it stays where it is
        AABox bounds = geom.getBoundingBox(new AABox());
        Point3d centre = new Point3d();
        centre.interpolate(bounds.getMin(), bounds.getMax(), 0.5);
        return geom.transform(TransformUtil.mirror(new Plane3d(new Vector3d(normal), centre)).getInfo());
    }

    /**
     * @return the axis normal to the rectangle: that of the least extent of its bounds (0 X, 1 Y, 2 Z)
     */
    private static int getPlane(IGeomNode geom) {
        AABox bounds = geom.getBoundingBox(new AABox());
        // This relies on the rectangle being flat: its least extent is along its normal.
        return AARectangle.getNormalAxis(bounds.getMin(), bounds.getMax());
    }

    /**
     * @return the combo of the plane: its selected index is the axis normal to the plane (0 X, 1 Y, 2 Z)
     */
    public guiComboBox<String> getPlaneCB() {
        return d_planeCB;
    }
}
