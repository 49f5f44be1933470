package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/**
 * Gathers in the renderer the bounds of the objects it is given to.
 */
public class BoundsCalculator extends ANativeObject
{
    private static final long serialVersionUID = -3311915540306128476L;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        getBounds;
    }

    public BoundsCalculator()
    {}

    @Override
    public Class resolveNativeClass()
    {
        return BoundsCalculator.class;
    }

    /** @return the bounds gathered so far; an empty box when nothing was gathered */
    public AABox getBounds()
    {
        return Native.manager.exec(BoundsCalculator.class, this, Methods.getBounds, m -> {
            if (!m.readBoolean())
            {
                return new AABox();
            }
            double[] v = new double[6];
            for (int i = 0; i < v.length; i++)
            {
                v[i] = m.readDouble();
            }
            return new AABox(v[0], v[1], v[2], v[3], v[4], v[5]);
        });
    }
}
