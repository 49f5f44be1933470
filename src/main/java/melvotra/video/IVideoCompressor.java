package melvotra.video;

import java.awt.Component;

import melvotra.units.UnitDouble;
import melvotra.util.RProp;
import melvotra.util.RWProp;

/**
 * A codec that compresses the frames of a video.
 */
public interface IVideoCompressor
{
    /** The data rate of the compressed video (bits per second) */
    public static final RWProp<UnitDouble> DATARATE = new RWProp<>("DataRate", UnitDouble.class);

    /** The quality of the compressed video, a ratio from 0 to 1 */
    public static final RWProp<UnitDouble> QUALITY = new RWProp<>("Quality", UnitDouble.class);

    /** @return whether the codec has its own settings dialog */
    public boolean hasPropsDlg(Component parent);

    public void showPropsDlg(Component parent);

    /** @return whether the codec has its own about dialog */
    public boolean hasAboutDlg(Component parent);

    public void showAboutDlg(Component parent);

    public <T> T get(RProp<T> prop);

    public <T> void set(RWProp<T> prop, T value);

    public <T> T getDefault(RWProp<T> prop);

    public <T> boolean isSupported(RWProp<T> prop);
}
