package eltabex.mv;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.MouseHistory;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;

/**
 * What the program gives the point-input tools of a model view: the model is kept in metres and degrees, the
 * working plane is the ground (z = 0), and Ctrl+Z and Ctrl+Y take back and put back the tool's last point.
 */
public class ToolAppHook implements AdvancedTool.IAppHook {
	@Override
	public void init(AdvancedTool tool) {
	}

	@Override
	public boolean isToolUndoEvent(AdvancedTool tool, KeyEvent e, MouseHistory history) {
		return e.getKeyCode() == KeyEvent.VK_Z && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	@Override
	public boolean isToolRedoEvent(AdvancedTool tool, KeyEvent e, MouseHistory history) {
		return e.getKeyCode() == KeyEvent.VK_Y && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	@Override
	public double getWorkingZLocation(AdvancedTool tool) {
		return 0;
	}

	@Override
	public Unit getNativeLengthUnit() {
		return SI.METER;
	}

	@Override
	public IUnitSrc getLengthUnitSrc() {
		return new ConstantUnitSrc(SI.METER);
	}

	@Override
	public Unit getNativeAngleUnit() {
		return NonSI.DEGREE_ANGLE;
	}
}
