/*
 * Pans the view by dragging: a press records where the pick ray meets the camera's reference
 * plane, and each drag finds the new hit and translates the camera's world by the offset from the
 * initial hit to the new one. Release and move do nothing, and the initial point is kept until the
 * next press.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.Camera;

public class DragFunc<T extends CursorTool> extends AToolFunction<T> {
	public static final Cursor CURSOR = guiUtil.createTeciCursor("Drag", "DRAG.gif", 15, 15);

	public static final Icon ICON = guiUtil.loadTeciIcon("drag16.gif");

	private Point3d d_iniPickPos;

	@Override 
	public Cursor getCursor(T tool) { return CURSOR; }

	@Override 
	public boolean isDrawable (T tool) { return false; }

	private Point3d getPickPos(T tool) {
		Camera c = tool.getView().getCamera();

		Plane3d refPlane = c.getRefPlane();

		CursorTool.Ray pickRay = tool.getPickRay();

		// The 1e-9 is the tolerance passed to the intersection; a null result is handled by
		// mouseDragged, which then skips the step.
		return Inter3D.linePlaneIntersection(pickRay.begin, pickRay.dir, refPlane, 1e-9);
	}

	@Override public void mousePressed(T tool, MouseEvent e) {
		d_iniPickPos = getPickPos(tool);
	}

	@Override
	public void mouseDragged(T tool, MouseEvent e) {
		Point3d newPickPos = getPickPos(tool);
		// Skips the step if the press produced no hit or the current ray misses the plane.
		if ( (d_iniPickPos == null) || (newPickPos == null) )
			return;

		Vector3d moveDir = new Vector3d();
		// The offset is initial minus current: a hit moving from (0,0,0) to (2,1,0) gives
		// (-2,-1,0).
		moveDir.sub(d_iniPickPos, newPickPos);

		Camera c = tool.getView().getCamera();

		c.translateWorld(moveDir, true);

		tool.repaintSurface();
	}

	//========== Empty method connectors ==========
	/** {@inheritDoc} */
	@Override public void mouseReleased(T tool, MouseEvent e) { }

	/** {@inheritDoc} */
	@Override public void mouseMoved(T tool, MouseEvent e) { }
}
