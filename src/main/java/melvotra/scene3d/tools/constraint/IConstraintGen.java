package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Returns a constraint based on the state of the tool.
 */
public interface IConstraintGen
{
    /**
     * Gets the current snap constraint.
     * @param tool current tool
     * @return snap constraint
     */
    ISnapConstraint getConstraint(IAdvancedTool tool);
}
