package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Returns a constant constraint regardless of state of tool.
 */
public class ConstantConstraintGen implements IConstraintGen
{
    public final ISnapConstraint d_constraint;

    /**
     * Constructor.
     * @param constraint constraint to return
     */
    public ConstantConstraintGen(ISnapConstraint constraint)
    {
        d_constraint = constraint;
    }

    @Override
    public ISnapConstraint getConstraint(IAdvancedTool tool)
    {
        // Returns the same instance for every tool, including null if it was constructed with
        // null.
        return d_constraint;
    }
}
