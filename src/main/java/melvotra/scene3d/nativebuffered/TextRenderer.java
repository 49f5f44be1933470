/*
 * Java handle for a native font renderer, configured through calls named by Methods constants.
 * Three private exec overloads wrap Native.manager. One sends a call with no result. One reads a
 * result of a given class through execGet. One reads the result with a function applied to the
 * NativeManager. The static block registers types with nb3dUtil when the class initializes. The
 * public constructor sends a complete default setup, using the font chosen by getDefaultFont,
 * while the protected constructor wraps an existing native object.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.function.Function;

import javax.vecmath.Matrix4d;

import melvotra.gui.Application;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;

public class TextRenderer extends Object3D implements IRenderable
{
    private static final long serialVersionUID = 6324584809034377998L;
    /**
     * These mode and render-type codes are sent to the native side as plain ints, with no range
     * check on this side.
     */
    public static final int MODE_2D = 0;
    public static final int MODE_3D = 1;

    public static final int RENDERTYPE_PIXMAP = 0;
    public static final int RENDERTYPE_TEXTURE = 1;
    public static final int RENDERTYPE_BITMAP = 2;

    static
    {
        nb3dUtil.registerTypes();
    }

    /**
     * Constant order is the native call protocol, so a reordered constant calls the wrong native
     * method.
     */
    private enum Methods
    {
        // must be in cpp ordinal ordering
        setRenderSurface,
        setCamera,
        setFace,
        setFontColor,
        setFontSize,
        setLeaderEnabled,
        isLeaderEnabled,
        setMode,
        getMode,
        setPadding,
        setRenderType,
        getRenderType,
        setTransform;
    }

    private static final String DEFAULT_FACE_NAME = "Code2003Miao.ttf";

    // looks for the font in the application resources first, then in the lib folder next to this class
    public static String getDefaultFont()
    {
        // The application's resource file is preferred when it exists on disk.
        File file = new File(Application.getApp().getResourceFile(DEFAULT_FACE_NAME));
        if (file.exists())
        {
            return file.getAbsolutePath();
        }
        else
        {
            // Because the path has no leading slash, getResource resolves it relative to this
            // class's package directory.
            URL fonturl = TextRenderer.class.getResource("lib/" + DEFAULT_FACE_NAME);
            if (fonturl == null)
            {
                // The fallback is a relative path string whose existence is not checked.
                return "lib/" + DEFAULT_FACE_NAME;
            }
            else
            {
                // URL.getFile returns a percent-encoded path, for example with a space as %20, so
                // it is decoded to get a usable file path.
                String rawPath = fonturl.getFile();
                File defaultFont = null;
                try
                {
                    defaultFont = new File(URLDecoder.decode(rawPath, "UTF-8"));
                    return defaultFont.getPath();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // Reached only when decoding throws UnsupportedEncodingException.
                return "lib/" + DEFAULT_FACE_NAME;
            }
        }
    }

    public TextRenderer()
    {
        // Each setter is a separate native call, so a new renderer starts with a full set of
        // defaults: 12-point black text, zero padding, no leader, 2D mode and texture rendering.
        setFace(getDefaultFont());
        setFontColor(Color.BLACK);
        setFontSize(12);
        setPadding(new int[] {0, 0, 0, 0});
        setLeaderEnabled(false);
        setMode(MODE_2D);
        setRenderType(RENDERTYPE_TEXTURE);
    }

    // constructor for nativetype
    protected TextRenderer(Integer key, long cptr)
    {
        super(key, cptr);
    }

    @Override
    public Class resolveNativeClass()
    {
        return TextRenderer.class;
    }

    private void exec(final Methods method, final Object... args)
    {
        Native.manager.execMethod(TextRenderer.class, this, method, args);
    }

    private <T> T exec(final Methods method, final Class<T> retType, final Object... args)
    {
        return Native.manager.execGet(TextRenderer.class, this, method, retType, args);
    }

    private <T> T exec(final Methods method, final Function<NativeManager, T> get, final Object... args)
    {
        return Native.manager.exec(TextRenderer.class, this, method, get, args);
    }

    public void setGraphicsContext(final IRenderSurface surface)
    {
        exec(Methods.setRenderSurface, surface);
    }

    public void setMode(final int mode)
    {
        exec(Methods.setMode, mode);
    }

    public int getMode(final int mode)
    {
        // The result is read from the native stream as an int.
        return exec(Methods.getMode, ABufferedNativeStream::readInt);
    }

    public void setRenderType(final int type)
    {
        exec(TextRenderer.Methods.setRenderType, type);
    }

    public int getRenderType()
    {
        return exec(TextRenderer.Methods.getRenderType, ABufferedNativeStream::readInt);
    }

    public void setTransform(Matrix4d xform)
    {
        // Null sends only a false flag; otherwise true is followed by the matrix. Because args is
        // an Object[], it is passed as the varargs array itself rather than wrapped in another
        // array.
        Object[] args = (xform == null) ? new Object[] {false} : new Object[] {true, xform};
        exec(Methods.setTransform, args);
    }

    public void setLeaderEnabled(final boolean enabled)
    {
        exec(Methods.setLeaderEnabled, enabled);
    }

    public boolean isLeaderEnabled()
    {
        return exec(Methods.isLeaderEnabled, ABufferedNativeStream::readBoolean);
    }

    public void setFace(String face)
    {
        exec(Methods.setFace, face);
    }

    public void setFontColor(Color c)
    {
        exec(Methods.setFontColor, c);
    }

    public void setFontSize(float size)
    {
        exec(Methods.setFontSize, size);
    }

    public void setCamera(Camera c)
    {
        exec(Methods.setCamera, c);
    }

    public void setPadding(final int[] padding)
    {
        // The array is sent as one argument; the constructor passes four zeros.
        exec(Methods.setPadding, padding);
    }
}
