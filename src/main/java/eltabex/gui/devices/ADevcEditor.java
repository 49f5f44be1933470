package eltabex.gui.devices;

import java.awt.Component;

import eltabex.gui.geom.IGeomEditor;

import melvotra.geometry.objs.IGeom;
import melvotra.gui.guiPanel;

/**
 * Editor of one type of FDS device: its data, its geometry and its alarm.
 *
 * @param <T> the type of device it edits
 */
public abstract class ADevcEditor<T> {

    /**
     * @return the text that shows the type of device to the user, e.g. in the list of types for a new device
     */
    public abstract String getDesc();

    /**
     * @return the default name of a new device
     */
    public abstract String getDefName();

    public abstract AlarmInfoPanel createAlarmPanel();

    public abstract IGeomEditor<? extends IGeom> createGeomEditor();

    /**
     * @return a new device with the values of the editor
     */
    public abstract T create();

    /**
     * Shows the values of a device in the editor.
     */
    public abstract void load(T obj);

    /**
     * Sets the values of the editor on a device.
     */
    public abstract void save(T obj);

    /**
     * @param parent the component that warnings are shown over
     * @param loadedObj the device being edited
     * @param showWarn whether to tell the user what is wrong
     * @param allowModify whether a value may be changed to make it valid
     * @return whether the values of the editor may be saved
     */
    public abstract boolean validateData(Component parent, T loadedObj, boolean showWarn, boolean allowModify);

    public abstract guiPanel getDataPanel();
}
