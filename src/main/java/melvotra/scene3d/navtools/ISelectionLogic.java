package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.vecmath.Point2d;

import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;

public interface ISelectionLogic {
    /**
     * Screen tolerance, in pixels, used by the single-point find.
     */
    public static final double PICK_TOL_PX = 10;

    /**
     * Select items at the given position in the view.
     */
    public void selectSingle(CursorTool tool, MouseEvent mouseEvent, Point2d viewPoint, GeomPicker picker);

    /**
     * Select items located in the box defined by the two given points in the view.
     */
    public void selectMultiple(CursorTool tool, MouseEvent mouseEvent, Point2d startDrag, Point2d endDrag, GeomPicker picker);

    /**
     * The tool argument is not used. The pick uses PICK_TOL_PX around sc.
     */
    public static Collection<IsectInfo> find(CursorTool tool, GeomPicker picker, Point2d sc, IIsectFilter filter) {
        return picker.pick(()->{}, GeomPicker.Mode.PICK, sc, PICK_TOL_PX, filter, false, false);
    }

    /**
     * The box variant returns the picked objects rather than IsectInfo hits, and also ignores the
     * tool.
     */
    public static Collection<Object> find(CursorTool tool, GeomPicker picker, Point2d startDrag, Point2d endDrag, IIsectFilter filter) {
        return picker.pickBox(startDrag, endDrag, filter);
    }

}
