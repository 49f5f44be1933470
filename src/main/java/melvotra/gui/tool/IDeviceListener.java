package melvotra.gui.tool;

/**
 * Receives the input of the devices that an {@link IDeviceManager} keeps.
 */
public interface IDeviceListener {
}
