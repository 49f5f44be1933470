package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.gui.geom.IGeomEditor;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

/**
 * The device dialog: the editor of one type of device (its data, its geometry and its alarm), for a new device
 * of that type or for one of the model. On OK, the device is added to the model, or its edits are saved, as one
 * undoable task.
 */
public class DevcDialog extends guiDialog {

    static final long serialVersionUID = 1L;

    private final PyroMod d_mod;

    private final ADevcEditor<FlowMeasurer> d_editor;

    private final IGeomEditor<?> d_geomEditor;

    /** the device edited; null for a new one */
    private final FlowMeasurer d_device;

    /**
     * @param device the device to edit, or null for a new one
     */
    public DevcDialog(Window owner, PyroMod mod, ADevcEditor<FlowMeasurer> editor, FlowMeasurer device) {
        // A new device's dialog is titled with the editor's description; an existing one's with
        // "Edit Device".
        super(owner, (device == null) ? editor.getDesc() : Intl.intl("Edit Device"), OK_BUTTON | CANCEL_BUTTON);
        d_mod = mod;
        d_editor = editor;
        // This one geometry editor is shown in the dialog, loaded below and saved on OK; a second
        // instance would lose the user's edits.
        d_geomEditor = editor.createGeomEditor();
        d_device = device;

        // the editor validates its data on OK, with the guiPanels it holds
        guiPanel content = new guiPanel() {
            static final long serialVersionUID = 1L;

            @Override
            public boolean validateData(boolean showWarn, boolean allowModify) {
                // The editor's check runs only if the panels' own checks pass; for a new device it
                // is given null.
                return super.validateData(showWarn, allowModify) &&
                    d_editor.validateData(this, d_device, showWarn, allowModify);
            }
        };
        GridBagHelper gb = new GridBagHelper(content);
        gb.addFilledRow(editor.getDataPanel());
        gb.addFilledRow((Component)d_geomEditor);
        gb.addFilledRow(editor.createAlarmPanel());
        gb.finalizeRows();
        getDialogPane().add(content);

        // Only an existing device is loaded; a new one keeps the editors' initial values.
        if (device != null) {
            editor.load(device);
            d_geomEditor.load(device.getGeom());
        }
    }

    /**
     * Shows the dialog; on OK, adds the new device to the model, selected, or saves the edits of the device.
     *
     * @return 1 when closed with OK, 0 otherwise
     */
    @Override
    public int doModal() {
        int result = super.doModal();
        if (result != RESULT_OK) {
            return result;
        }
        if (d_device == null) {
            FlowMeasurer device = d_editor.create();
            device.setName(d_editor.getDefName());
            // The edited geometry is applied to the default geometry of the newly created device.
            device.setGeom(d_geomEditor.save(device.getGeom()));
            // Undo only removes the device; the selection made by exec is not put back.
            d_mod.getTaskManager().exec(new Task() {
                @Override
                public void exec() {
                    d_mod.add(List.of(device));
                    d_mod.getSelectionModel().setSelected(List.of(device));
                }

                @Override
                public void undo() {
                    d_mod.remove(List.of(device));
                }
            }, Intl.intl("New Device"), 1);
        }
        else {
            // the edited device takes the place of the old one
            FlowMeasurer edited = d_device.copy();
            // The copy is edited, so the old device keeps its data and can take its place again.
            d_editor.save(edited);
            edited.setGeom(d_geomEditor.save(edited.getGeom()));
            d_mod.getTaskManager().exec(new AReplaceRefTask<FlowMeasurer>(d_device, edited) {
                @Override
                protected void set(FlowMeasurer obj) {
                    // The object given is compared by identity: when it is the edited copy, the
                    // old device is removed, otherwise the copy is. The same code thus swaps
                    // either way.
                    d_mod.remove(List.of((obj == edited) ? d_device : edited));
                    d_mod.add(List.of(obj));
                    d_mod.getSelectionModel().setSelected(List.of(obj));
                }
            }, Intl.intl("Edit Device"), 1);
        }
        return result;
    }
}
