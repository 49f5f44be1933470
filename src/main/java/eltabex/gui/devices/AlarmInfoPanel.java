package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.quantity.IQuantity;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * Shows the unit that the alarm of a measuring device compares the measured values in: that of the quantity
 * it measures, in the program's unit system.
 */
public class AlarmInfoPanel extends guiPanel {

    static final long serialVersionUID = 1L;

    private final guiLabel d_unitLbl = new guiLabel("");

    /**
     * @param msr the quantity the device measures, or null if its settings give none
     */
    public AlarmInfoPanel(IQuantity msr) {
        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(Intl.intl("Alarm Unit:"), d_unitLbl, GridBagConstraints.NONE);
        gb.finalizeRows();
        // The label is filled the same way as a later update, so a panel built with null shows an
        // empty label.
        setCurrentMsr(msr);
    }

    /**
     * @param msr the quantity the device now measures, or null if its settings give none
     */
    public void setCurrentMsr(IQuantity msr) {
        // The unit is looked up in the program's unit system each time, so calling this again
        // after that system changes shows the new unit. With no quantity the label is cleared, not
        // left as it was.
        d_unitLbl.setText((msr == null) ? "" : EltaBex.getApp().getUnitSystem().getUnit(msr.get().unitType).toString());
    }
}
