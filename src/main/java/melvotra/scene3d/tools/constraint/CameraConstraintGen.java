package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Returns a constraint based on the camera projection of the parent scene surface.
 * @param <T> tool type
 */
public class CameraConstraintGen<T extends IAdvancedTool> implements IConstraintGen
{
    public final IConstraintGen d_ortho;
    public final IConstraintGen d_persp;

    /**
     * Constructor.
     * @param orthoConstraint constraint to use in orthogonal views
     * @param perspConstraint constraint to use in perspective view
     */
    public CameraConstraintGen(ISnapConstraint orthoConstraint, ISnapConstraint perspConstraint)
    {
        // Fixed constraints are wrapped so both branches go through the same generator call.
        this(new ConstantConstraintGen(orthoConstraint), new ConstantConstraintGen(perspConstraint));
    }

    /**
     * Constructor.
     * @param orthoConstraint constraint to use in orthogonal views
     * @param perspConstraint constraint to use in perspective view
     */
    public CameraConstraintGen(IConstraintGen orthoConstraint, IConstraintGen perspConstraint)
    {
        d_ortho = orthoConstraint;
        d_persp = perspConstraint;
    }

    @Override
    public ISnapConstraint getConstraint(IAdvancedTool tool)
    {
        // Checked on every call, so switching cameras changes the constraint without rebuilding
        // this. Any other camera type, and a null camera, uses the ortho generator.
        return (tool.getView().getCamera() instanceof PerspectiveCamera) ?
            d_persp.getConstraint(tool) : d_ortho.getConstraint(tool);
    }
}
