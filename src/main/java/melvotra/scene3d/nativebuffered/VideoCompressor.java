/*
 * Java handle for a native video compressor; the only constructor shown is the protected (key,
 * cptr) one used for native types. Each dialog method first looks up the native window handle of
 * the parent component and skips the native call when that handle is 0. Properties go through
 * generic get, set and getDefault calls keyed by prop.key. DATARATE and QUALITY are special-cased:
 * the native side exchanges plain numbers, while callers see UnitDouble values with units.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Component;
import java.util.function.Function;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.units.UnitDouble;
import melvotra.util.RProp;
import melvotra.util.RWProp;
import melvotra.util.Win32Native;
import melvotra.video.IVideoCompressor;

public class VideoCompressor extends ANativeObject implements IVideoCompressor
{
    private static final long serialVersionUID = 7270925980309138776L;

    private static enum Methods
    {
        // must be in cpp ordinal ordering
        get,
        set,
        isSupported,
        getDefault,
        hasPropsDlg,
        showPropsDlg,
        hasAboutDlg,
        showAboutDlg;
    }

    protected VideoCompressor(Integer key, long cptr)
    {
        super(key, cptr);
    }

    @Override
    public Class resolveNativeClass()
    {
        return VideoCompressor.class;
    }

    private <T> T exec(final Methods method, final Function<NativeManager, T> get, final Object... args)
    {
        return Native.manager.exec(VideoCompressor.class, this, method, get, args);
    }

    private void exec(final Methods method, final Object... args)
    {
        Native.manager.execMethod(VideoCompressor.class, this, method, args);
    }

    @Override
    public boolean hasPropsDlg(Component parent)
    {
        long hwnd = Win32Native.findHwnd(parent);
        // A zero handle means no window was found, so the answer is false without asking the
        // native side.
        if (hwnd == 0) return false;
        return exec(Methods.hasPropsDlg, ABufferedNativeStream::readBoolean, hwnd);
    }

    @Override
    public void showPropsDlg(Component parent)
    {
        long hwnd = Win32Native.findHwnd(parent);
        if (hwnd == 0) return;
        exec(Methods.showPropsDlg, hwnd);
    }

    @Override
    public boolean hasAboutDlg(Component parent)
    {
        long hwnd = Win32Native.findHwnd(parent);
        if (hwnd == 0) return false;
        return exec(Methods.hasAboutDlg, ABufferedNativeStream::readBoolean, hwnd);
    }

    @Override
    public void showAboutDlg(Component parent)
    {
        long hwnd = Win32Native.findHwnd(parent);
        if (hwnd == 0) return;
        exec(Methods.showAboutDlg, hwnd);
    }


    /**
     * Data rate is expressed in bits per second; quality is dimensionless.
     */
    private static final Unit DATARATE_UNIT = SI.BIT.divide(SI.SECOND);
    private static final Unit QUALITY_UNIT = Unit.ONE;

    @Override
    public <T> T get(RProp<T> prop)
    {
        if (prop == DATARATE)
        {
            // The native side returns the data rate as an int; for example, 800000 is wrapped as
            // 800000 bit/s.
            Integer v = exec(Methods.get, ABufferedNativeStream::readInt, prop.key);
            return (T) new UnitDouble(v, DATARATE_UNIT);
        }
        else if (prop == QUALITY)
        {
            Double v = exec(Methods.get, ABufferedNativeStream::readDouble, prop.key);
            return (T) new UnitDouble(v, QUALITY_UNIT);
        }
        // Other properties are read using their declared type.
        return exec(Methods.get, m -> m.read(prop.type), prop.key);
    }


    @Override
    public <T> void set(RWProp<T> prop, T value)
    {
        Object v;
        if (prop == DATARATE)
        {
            // The value is taken in bits per second and cast to int, dropping any fraction, so
            // 1500.7 becomes 1500. A value that is not a UnitDouble throws ClassCastException
            // here.
            v = (int) ((UnitDouble) value).get(DATARATE_UNIT);
        }
        else if (prop == QUALITY)
        {
            v = ((UnitDouble) value).get(QUALITY_UNIT);
        }
        else
        {
            v = value;
        }
        // The key is sent before the converted value.
        exec(Methods.set, prop.key, v);
    }

    @Override
    public <T> T getDefault(RWProp<T> prop)
    {
        if (prop == DATARATE)
        {
            Integer v = exec(Methods.getDefault, ABufferedNativeStream::readInt, prop.key);
            return (T) new UnitDouble(v, DATARATE_UNIT);
        }
        else if (prop == QUALITY)
        {
            Double v = exec(Methods.getDefault, ABufferedNativeStream::readDouble, prop.key);
            return (T) new UnitDouble(v, QUALITY_UNIT);
        }
        // The same conversions as in get apply, but this reads the native default instead of the
        // current value.
        return exec(Methods.getDefault, m -> m.read(prop.type), prop.key);
    }

    @Override
    public <T> boolean isSupported(RWProp<T> prop)
    {
        // No special cases apply here; the native side answers for any key.
        return exec(Methods.isSupported, ABufferedNativeStream::readBoolean, prop.key);
    }

}
