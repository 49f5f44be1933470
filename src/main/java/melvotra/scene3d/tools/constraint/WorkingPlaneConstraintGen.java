package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Returns the current working plane if the tool is an {@code AdvancedTool}.
 */
public class WorkingPlaneConstraintGen implements IConstraintGen
{
    public static final WorkingPlaneConstraintGen INSTANCE = new WorkingPlaneConstraintGen();

    @Override
    public ISnapConstraint getConstraint(IAdvancedTool tool)
    {
        // Other IAdvancedTool implementations get null, the same result as NoConstraintGen.
        return tool instanceof AdvancedTool ? ((AdvancedTool) tool).getWorkingPlaneConstraint() : null;
    }
}
