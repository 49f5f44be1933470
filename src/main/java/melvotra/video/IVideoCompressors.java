package melvotra.video;

import java.util.List;

/**
 * The video codecs installed on the system.
 */
public interface IVideoCompressors
{
    /** The kind of data a compressor compresses */
    public enum Type
    {
        VIDEO,
        AUDIO;
    }

    public List<IVideoCompressor> getCompressors(Type type);
}
