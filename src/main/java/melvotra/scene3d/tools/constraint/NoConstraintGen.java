/*
 * Supplies a constraint generator that ignores the tool and returns null from every call, shared
 * through one stateless static instance.
 */
package melvotra.scene3d.tools.constraint;

import melvotra.gui.tool.Tool;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Returns NO constraint.
 * @param <T> tool type
 */
public class NoConstraintGen<T extends Tool> implements IConstraintGen
{
    public static final NoConstraintGen INSTANCE = new NoConstraintGen<>();

    @Override
    public ISnapConstraint getConstraint(IAdvancedTool tool)
    {
        // Null stands for no constraint here, so callers must check for it.
        return null;
    }
}
