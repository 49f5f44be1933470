/*
 * Java handle for a native renderable that draws one string. Each setter forwards to the native
 * side under a fixed method id held in an int constant, with Offset and Justification sent as
 * ordinals. The TextRenderer it uses is supplied through setRenderer. Bounds are filled into a
 * BoundsCalculator by a native call.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.Native;

public class StringRenderer extends Object3D implements IRenderable
{

    private static final long serialVersionUID = 2868802007167842990L;

    /**
     * These ids must match the native side and do not follow declaration order; for example,
     * setRenderer is 0 while setColor is 4.
     */
    private static final int method_setRenderer = 0;
    private static final int method_setString = 1;
    private static final int method_setLocation = 2;
    private static final int method_getBounds = 3;
    private static final int method_setColor = 4;
    private static final int method_setOffset = 5;
    private static final int method_setJustification = 6;
    private static final int method_setAnchor = 7;

    public static enum Offset
    {
        MIN,
        MAX,
        CENTER;
    }

    public static enum Justification
    {
        LEFT,
        CENTER,
        RIGHT;
    }

    public StringRenderer()
    {}

    // constructor for nativetype
    protected StringRenderer(Integer key, long cptr)
    {
        super(key, cptr);
    }

    @Override
    public Class resolveNativeClass()
    {
        return StringRenderer.class;
    }

    public AABox getBounds(boolean include2dText)
    {
        // This overload uses a fresh calculator, so the result covers only this string.
        return getBounds(new BoundsCalculator(), include2dText).getBounds();
    }

    public BoundsCalculator getBounds(BoundsCalculator bc, boolean include2dText)
    {
        // The native call fills the caller's calculator, and that same instance is returned rather
        // than a new one.
        Native.manager.execMethod(StringRenderer.class, this, method_getBounds, bc, include2dText);
        return bc;
    }

    public void setColor(final Color c)
    {
        // Null sends only a false flag with no colour bytes. Otherwise true is followed by R, G, B
        // and A, each narrowed to a signed byte: 255 becomes -1, which keeps the same bit pattern.
        if (c == null)
        {
            Native.manager.execMethod(StringRenderer.class, this, method_setColor, false);
        }
        else
        {
            Native.manager.execMethod(StringRenderer.class, this, method_setColor, true, (byte) c.getRed(),
                    (byte) c.getGreen(), (byte) c.getBlue(), (byte) c.getAlpha());
        }
    }

    public void setRenderer(TextRenderer tr)
    {
        Native.manager.execMethod(StringRenderer.class, this, method_setRenderer, tr);
    }

    public void setLocation(Point3d loc, Object3D parent)
    {
        // The location goes as three doubles plus the parent object, while the anchor below is
        // sent as floats.
        Native.manager.execMethod(StringRenderer.class, this, method_setLocation, loc.x, loc.y, loc.z, parent);
    }

    public void setOffset(Offset offset)
    {
        Native.manager.execMethod(StringRenderer.class, this, method_setOffset, offset.ordinal());
    }

    public void setString(String str)
    {
        Native.manager.execMethod(StringRenderer.class, this, method_setString, str);
    }

    public void setJustification(Justification jst)
    {
        Native.manager.execMethod(StringRenderer.class, this, method_setJustification, jst.ordinal());
    }

    public void setAnchor(Point3d anchor)
    {
        // The double coordinates are narrowed to float before sending.
        setAnchor((float) anchor.x, (float) anchor.y, (float) anchor.z);
    }

    public void setAnchor(float x, float y, float z)
    {
        Native.manager.execMethod(StringRenderer.class, this, method_setAnchor, x, y, z);
    }
}
