/*
 * Java handle for the native list of available video compressors; its single call sends the
 * requested type's ordinal and reads back a count followed by that many VideoCompressor objects.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;

public class VideoCompressors extends ANativeObject implements IVideoCompressors
{
    // must be in same order as cpp member functions
    private static enum Methods
    {
        /**
         * The ordinal of this constant, 0, is the native method id.
         */
        getCompressors;
    }

    private static final long serialVersionUID = -2329468400974425775L;

    @Override
    public Class resolveNativeClass()
    {
        return VideoCompressors.class;
    }

    private <T> T exec(final Methods method, final Function<NativeManager, T> get, final Object... args)
    {
        return Native.manager.exec(VideoCompressors.class, this, method, get, args);
    }

    @Override
    public List<IVideoCompressor> getCompressors(IVideoCompressors.Type type)
    {
        return exec(
                Methods.getCompressors,
                m -> {
                    // The count comes first and sizes the array read; a count of 0 yields an empty
                    // list. The result is a fixed-size list backed by that array.
                    int count = m.readInt();
                    return Arrays.asList(m.readArray(VideoCompressor[].class, count));
                },
                type.ordinal());
    }
}
