package eltabex.gui.devices;

import java.awt.Component;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.domain.quantity.IQuantity;

/**
 * What the editors of measuring devices share.
 */
public class MsrDeviceEditorUtil {

    /**
     * Checks the quantity that the editor of a measuring device gives: there is none when the settings
     * chosen give no quantity.
     *
     * @param parent the component that the warning is shown over
     * @param loadedObj the device being edited
     * @param quant the quantity the editor gives
     * @param showWarn whether to tell the user what is wrong
     * @param allowModify whether a value may be changed to make it valid
     * @return whether the device may be saved with this quantity
     */
    public static boolean validateData(Component parent, Object loadedObj, IQuantity quant, boolean showWarn,
        boolean allowModify) {
        if (quant == null) {
            if (showWarn) {
                JOptionPane.showMessageDialog(parent,
                    Intl.intl("The settings chosen give no quantity to measure. Please check them."),
                    Intl.intl("Invalid Quantity"), JOptionPane.WARNING_MESSAGE);
            }
            return false;
        }
        return true;
    }
}
