/*
 * Provides the editing UI for flow-measuring devices: a rectangle geometry editor and a data panel
 * of combo boxes that together decide which flow quantity the device records. The panel maps the
 * chosen measurement type, the mass subtype, the species and the plane index read from the
 * geometry editor to one quantity constant, and maps a stored quantity back onto the combos when a
 * device is loaded. Changing the measurement type shows or hides the dependent rows and relabels
 * the direction row. An alarm panel listens to every combo that feeds the quantity, so it always
 * tracks the current choice. Saving writes the quantity, a unit looked up from the application's
 * unit system, and the flow direction into the device.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.gui.MappedListCellRenderer;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.gui.geom.AARectangleEditor;
import eltabex.gui.geom.IGeomEditor;
import eltabex.unitsystem.UnitSystem;

import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * Editor for FlowMeasurer devices, pairing an axis-aligned rectangle geometry editor with a
 * FlowMeasurerDataPanel; load, save, create and validation all delegate to that panel.
 */
public class FlowMeasurerEditor extends ADevcEditor<FlowMeasurer> {

    /**
     * Gets the desc attribute of the FlowMeasurerEditor object.  This string
     * is used to show the context of the Device type in the new Device
     * creation dropdown list.
     *
     * @return The desc string is what shows to the user in the pulldown menu
     * for choosing a Device type for a new Device.
     */
    @Override
    public String getDesc() {
        return Intl.intl("Flow Measuring Device");
    }

    /**
     * Gets the defName attribute of the FlowMeasurerEditor object
     *
     * @return The defName value
     */
    @Override
    public String getDefName() {
        return Intl.intl("FLOW");
    }

    /**
     * The single data panel behind this editor; getDataPanel, the alarm panel and validation all
     * read the same instance, so they see the same selection.
     */
    private final FlowMeasurerDataPanel d_dataPanel;

    /**
     * Field initializers run before this body, so d_geomEditor already exists when the lambda is
     * created; the lambda reads the plane combo lazily, each time the panel builds a quantity.
     */
    public FlowMeasurerEditor(PyroMod pyMod) {
        // The supplier hands the panel the geometry editor's current plane index, which
        // getQuantity turns into the X, Y or Z variant of an in-gas-phase quantity.
        d_dataPanel = new FlowMeasurerDataPanel(pyMod, () -> d_geomEditor.getPlaneCB().getSelectedIndex());
    }

    /**
     * Builds an alarm panel seeded with the current quantity and keeps it in step by recomputing
     * the quantity on any change that can alter it.
     */
    @Override
    public AlarmInfoPanel createAlarmPanel() {
        AlarmInfoPanel alarmPanel = new AlarmInfoPanel(d_dataPanel.getQuantity());
        // One shared handler: whichever combo fires, it recomputes the whole quantity from all
        // inputs rather than reacting to the single changed value.
        ItemListener quantChangeHandler = e -> {
            alarmPanel.setCurrentMsr(d_dataPanel.getQuantity());
        };
        // These are the four data-panel combos that getQuantity reads; the direction combo is left
        // out because the flow direction is saved separately and is not part of the quantity.
        d_dataPanel.d_measureCombo.addItemListener(quantChangeHandler);
        d_dataPanel.d_massSolidSubtypeCombo.addItemListener(quantChangeHandler);
        d_dataPanel.d_massGasSubtypeCombo.addItemListener(quantChangeHandler);
        d_dataPanel.d_specCombo.addItemListener(quantChangeHandler);
        // the alarm should also update when the user changes the plane of the region
        d_geomEditor.getPlaneCB().addItemListener(quantChangeHandler);
        // The listeners stay attached to the shared combos, so the returned panel keeps updating
        // for as long as those combos exist.
        return alarmPanel;
    }


    /**
     * Built with false as its only argument; its plane combo supplies the axis index that the data
     * panel and the alarm panel depend on.
     */
    private final AARectangleEditor d_geomEditor = new AARectangleEditor(false);

    /**
     * Returns the shared instance rather than a new editor, because the data panel's plane
     * supplier is bound to this exact object.
     */
    @Override
    public IGeomEditor<? extends IGeom> createGeomEditor() {
        return d_geomEditor;
    }

    /**
     * Create a default FlowMeasurer with values from dataPanel
     *
     * @return The new FlowMeasurer
     */
    @Override
    public FlowMeasurer create() {
        // Starts with an empty name and a default rectangle; the quantity passed here is replaced
        // by the following save, which also attaches the matching unit.
        FlowMeasurer result = new FlowMeasurer("", d_dataPanel.getQuantity(), new AARectangle(),
            d_dataPanel.getFlowDir());
        // Saving right after construction makes a new device carry the panel's current quantity,
        // unit and flow direction, just as an edited device would.
        save(result);
        return result;
    }

    /**
     * Loads/Reloads a given FlowMeasurer
     *
     * @param fm FlowMeasurer to load
     */
    @Override
    public void load(FlowMeasurer fm) {
        // Only the data panel is reloaded here; the geometry and with it the plane index are
        // handled through the geometry editor.
        d_dataPanel.load(fm);
    }

    /**
     * Saves a given FlowMeasurer.
     *
     * @param msr Flow measurer to save
     */
    @Override
    public void save(FlowMeasurer msr) {
        // Writes the panel's quantity, its unit and the flow direction into msr; the name and
        // geometry are not touched here.
        d_dataPanel.save(msr);
    }

    /**
     * Validation checks the quantity currently selected in the panel, not the one stored in
     * loadedObj, so unsaved edits are what get checked.
     */
    @Override
    public boolean validateData(Component parent, FlowMeasurer loadedObj, boolean showWarn, boolean allowModify) {
        return MsrDeviceEditorUtil.validateData(parent, loadedObj, d_dataPanel.getQuantity(), showWarn, allowModify);
    }

    /**
     * Exposes the same panel that create, load and save operate on.
     */
    @Override
    public guiPanel getDataPanel() {
        return d_dataPanel;
    }

    /**
     * Holds the combo boxes that define the measured quantity and the flow direction, converting
     * between their selection and an IQuantity in both directions.
     */
    public static class FlowMeasurerDataPanel extends guiPanel {

        static final long serialVersionUID = 1L;

        private final PyroMod d_domain;

        /**
         * Top-level choice: gas-phase or boundary volume, mass or enthalpy flow. Its selection
         * controls which of the other rows are visible.
         */
        private final guiComboBox<MeasureType> d_measureCombo;

        /**
         * Mass subtype, used only when the measurement type is MASS, and shown only then.
         */
        private final guiComboBox<MassGasType> d_massGasSubtypeCombo;

        /**
         * Mass subtype for MASS_BOUNDARY only; boundary quantities have no axis, so this subtype
         * alone selects the quantity.
         */
        private final guiComboBox<MassSolidType> d_massSolidSubtypeCombo;

        /**
         * Holds the integers 0, 1 and 2, not an enum; getFlowDir and save pass the raw integer on
         * to the device.
         */
        private final guiComboBox<Integer> d_directionCombo;

        /**
         * The species filter; a null selection makes getQuantity build the NOSPEC variant of a
         * mass quantity.
         */
        private final guiComboBox<ExSpec> d_specCombo;

        private final guiLabel d_directionLbl;

        private final guiLabel d_massGasLbl;

        private final guiLabel d_massSolidLbl;

        private final guiLabel d_specLbl;

        /**
         * Supplies the plane index from outside, because the plane belongs to the geometry editor,
         * not to this panel.
         */
        private final Supplier<Integer> d_planeSupplier;

        /**
         * Builds all combos first, then wires the measurement-type listener, then lays out the
         * rows, and finally sets each row's visibility once for the starting selection.
         */
        public FlowMeasurerDataPanel(PyroMod pyMod, Supplier<Integer> planeInfoSupplier) {
            this.setLayout(new GridBagLayout());

            d_domain = pyMod;
            d_planeSupplier = planeInfoSupplier;

            //create Labels and Combo Boxes
            d_directionLbl = new guiLabel(Intl.intl("Flow Direction:"));
            d_massGasLbl = new guiLabel(Intl.intl("Component:"));
            d_massSolidLbl = new guiLabel(Intl.intl("Component:"));
            d_specLbl = new guiLabel(Intl.intl("Species:"));

            // Species selection
            d_specCombo = new ExSpecComboBox(pyMod.getExSpecList(), null, Intl.intl("All"));

            // ENTHALPY is listed first, so the list order here is independent of the enum's own
            // declaration order.
            d_measureCombo = new guiComboBox<>(MeasureType.ENTHALPY, MeasureType.ENTHALPY_BOUNDARY, MeasureType.MASS,
                MeasureType.MASS_BOUNDARY, MeasureType.VOLUME, MeasureType.VOLUME_BOUNDARY);
            // The three enum renderers differ only in their cast; each keeps the default look and
            // swaps the text for the enum's localized displayString.
            d_measureCombo.setRenderer(new DefaultListCellRenderer() {
                static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // The value is cast directly, so this renderer assumes every entry is a
                    // MeasureType.
                    setText(((MeasureType)value).displayString);
                    return this;
                }
            });

            // Same rendering approach as the measurement combo, applied to the gas-phase mass
            // subtypes.
            d_massGasSubtypeCombo = new guiComboBox<>(MassGasType.DEFAULT, MassGasType.TOTAL, MassGasType.ADVECTIVE,
                MassGasType.DIFFUSIVE);
            d_massGasSubtypeCombo.setRenderer(new DefaultListCellRenderer() {
                static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    setText(((MassGasType)value).displayString);
                    return this;
                }
            });

            // Same rendering approach again, applied to the boundary mass subtypes.
            d_massSolidSubtypeCombo = new guiComboBox<>(MassSolidType.DEFAULT, MassSolidType.WALL,
                MassSolidType.TOTAL_WALL);
            d_massSolidSubtypeCombo.setRenderer(new DefaultListCellRenderer() {
                static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    setText(((MassSolidType)value).displayString);
                    return this;
                }
            });

            // The integers are codes; the renderer below turns them into localized words.
            d_directionCombo = new guiComboBox<>(0, 1, 2);
            // Maps each direction code to text; a null value renders as empty text.
            d_directionCombo.setRenderer(new MappedListCellRenderer<>(flowDir -> {
                if (flowDir == null) {
                    return "";
                }
                // Code 0 shows "Positive" and 1 shows "Negative"; any other code, in practice 2,
                // gets a label that depends on the measurement type.
                switch (flowDir) {
                    case 0:
                        return Intl.intl("Positive");
                    case 1:
                        return Intl.intl("Negative");
                    default:
                        // the label of the third option depends on whether a gas phase type is selected
                        return (d_measureCombo.getSelectedItem().type == QuantityType.GAS) ? Intl.intl("Both") :
                            Intl.intl("Auto");
                }
            }));
            // with the renderer having both options, we need a fixed pref size, so the GridBagLayout doesn't cause a
            // lot of wiggling in the dialog.
            d_directionCombo.setMinimumSize(d_directionCombo.getPreferredSize());
            // Code 2 is the starting direction, shown as "Both" or "Auto" depending on the
            // measurement type.
            d_directionCombo.setSelectedItem(2);

            // add listener to update the dependent elements based on user measurement type selection
            d_measureCombo.addItemListener(evt -> {
                // Item listeners fire on deselection as well as selection; updateDirectionLbl
                // ignores deselection, while the visibility updates read the current selection and
                // are harmless on either event.
                updateDirectionLbl(evt);
                // Relies on the combo's selection already being updated when the event arrives, so
                // visibility follows the new measurement type.
                updateMassGasElements();
                updateMassSolidElements();
                updateSpecEditor();
                // Rows appear and disappear here, so the enclosing window is re-laid out to fit
                // the new set of rows.
                PyroGuiUtil.pack(this);
            });

            //Layout things nicely
            GridBagHelper gb = new GridBagHelper(this);
            // Rows are added top to bottom; the hidden ones stay in the grid and only their
            // visibility changes.
            gb.addRow(Intl.intl("Measurement Type:"), d_measureCombo, GridBagConstraints.NONE);
            gb.addRow(d_specLbl, d_specCombo, GridBagConstraints.NONE);
            gb.addRow(d_massGasLbl, d_massGasSubtypeCombo, GridBagConstraints.NONE);
            gb.addRow(d_massSolidLbl, d_massSolidSubtypeCombo, GridBagConstraints.NONE);
            gb.addRow(d_directionLbl, d_directionCombo, GridBagConstraints.NONE);
            gb.finalizeRows();
            // Matches the initial visibility to the starting selection; the direction label keeps
            // its constructor text until the first selection event.
            updateMassSolidElements();
            updateMassGasElements();
            updateSpecEditor();
        }

        /**
         * Each measurement type carries its quantity type: GAS types use the plane index to choose
         * an axis and label direction 2 as "Both", SOLID types ignore the plane and label it
         * "Auto".
         */
        private enum MeasureType {
            VOLUME(Intl.intl("Volume Flow in the Gas Phase"), QuantityType.GAS),
            VOLUME_BOUNDARY(Intl.intl("Volume Flow at a Boundary"), QuantityType.SOLID),
            MASS(Intl.intl("Mass Flow in the Gas Phase"), QuantityType.GAS),
            MASS_BOUNDARY(Intl.intl("Mass Flow at a Boundary"), QuantityType.SOLID),
            ENTHALPY(Intl.intl("Enthalpy Flow in the Gas Phase"), QuantityType.GAS),
            ENTHALPY_BOUNDARY(Intl.intl("Enthalpy Flow at a Boundary"), QuantityType.SOLID);

            /**
             * Localized once, when the enum class is initialized, and shown by the combo renderer.
             */
            public final String displayString;
            public final QuantityType type;

            MeasureType(String displayString, QuantityType type) {
                this.displayString = displayString;
                this.type = type;
            }

        }

        /**
         * Gas-phase mass subtypes; each one selects its own family of X, Y and Z quantities in
         * getQuantity.
         */
        private enum MassGasType {
            DEFAULT(Intl.intl("Default")),
            TOTAL(Intl.intl("Total Mass Flux")),
            ADVECTIVE(Intl.intl("Advective Mass Flux")),
            DIFFUSIVE(Intl.intl("Diffusive Mass Flux"));

            public final String displayString;

            MassGasType(String displayString) {
                this.displayString = displayString;
            }
        }

        /**
         * Boundary mass subtypes; each one maps to a single NOSPEC or SPEC quantity with no axis.
         */
        private enum MassSolidType {
            DEFAULT(Intl.intl("Default")), WALL(Intl.intl("Mass Flux Wall")),
            TOTAL_WALL(Intl.intl("Total Mass Flux Wall"));

            public final String displayString;

            MassSolidType(String displayString) {
                this.displayString = displayString;
            }
        }

        /**
         * Relabels the direction row to match the selected measurement type's quantity type.
         */
        private void updateDirectionLbl(ItemEvent evt) {
            // Skips the DESELECTED event, which is fired for the old item, so the label is set
            // only once per change.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                QuantityType qt = d_measureCombo.getSelectedItem().type;
                if (qt == QuantityType.GAS) {
                    d_directionLbl.setText(Intl.intl("Flow Direction:"));
                }
                else {
                    d_directionLbl.setText(Intl.intl("Wall Normal:"));
                }
                // Marks the direction combo for layout because its rendered text for code 2
                // depends on the type just chosen.
                d_directionCombo.invalidate();
            }
        }

        /**
         * The species row matters only for mass flows, because only the mass branches of
         * getQuantity read the species.
         */
        private void updateSpecEditor() {
            boolean show = d_measureCombo.getSelectedItem().equals(MeasureType.MASS) ||
                d_measureCombo.getSelectedItem().equals(MeasureType.MASS_BOUNDARY);

            d_specLbl.setVisible(show);
            d_specCombo.setVisible(show);
        }

        /**
         * The gas-phase subtype row is shown only for MASS, the one type whose branch reads that
         * combo.
         */
        private void updateMassGasElements() {

            d_massGasLbl.setVisible(d_measureCombo.getSelectedItem().equals(MeasureType.MASS));
            d_massGasSubtypeCombo.setVisible(d_measureCombo.getSelectedItem().equals(MeasureType.MASS));
        }

        /**
         * The boundary subtype row is shown only for MASS_BOUNDARY, the one type whose branch
         * reads that combo.
         */
        private void updateMassSolidElements() {
            d_massSolidLbl.setVisible(d_measureCombo.getSelectedItem().equals(MeasureType.MASS_BOUNDARY));
            d_massSolidSubtypeCombo.setVisible(d_measureCombo.getSelectedItem().equals(MeasureType.MASS_BOUNDARY));
        }

        /**
         * Unboxes the selected Integer, so the result is one of 0, 1 or 2.
         */
        public int getFlowDir() {
            return d_directionCombo.getSelectedItem();
        }

        /**
         * Walks a decision tree: measurement type first, then mass subtype, then the plane index
         * for gas-phase types, then the species. For example, MASS with TOTAL, plane 1 and no
         * species gives NOSPEC_MASS_FLOW_Y_TOTAL.
         */
        public IQuantity getQuantity() {
            IQuantity quant = null;
            // Read once per call, so the result reflects the geometry editor's plane at that
            // moment. Plane 0, 1 and 2 select X, Y and Z respectively.
            int plane = d_planeSupplier.get();
            // Read even for types that ignore it; only the mass branches use it to choose between
            // the SPEC and NOSPEC variants.
            ExSpec spec = d_specCombo.getSelectedItem();

            // For a gas-phase type, a plane index other than 0, 1 or 2 matches no branch and
            // leaves quant null.
            if (d_measureCombo.getSelectedItem().equals(MeasureType.VOLUME)) {
                if (plane == 0) {
                    quant = Quantity.VOLUME_FLOW_X.create();
                }
                else if (plane == 1) {
                    quant = Quantity.VOLUME_FLOW_Y.create();
                }
                else if (plane == 2) {
                    quant = Quantity.VOLUME_FLOW_Z.create();
                }
            }
            else if (d_measureCombo.getSelectedItem().equals(MeasureType.VOLUME_BOUNDARY)) {
                quant = Quantity.VOLUME_FLOW_BOUNDARY.create();
            }
            else if (d_measureCombo.getSelectedItem().equals(MeasureType.MASS)) {
                // Each gas-phase mass subtype repeats the same pattern: plane picks the axis, and
                // the species picks SPEC (given the ExSpec) or NOSPEC.
                if (d_massGasSubtypeCombo.getSelectedItem().equals(MassGasType.DEFAULT)) {
                    if (plane == 0) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_X.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_X.create(spec);
                        }
                    }
                    else if (plane == 1) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Y.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Y.create(spec);
                        }
                    }
                    else if (plane == 2) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Z.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Z.create(spec);
                        }
                    }
                }
                else if (d_massGasSubtypeCombo.getSelectedItem().equals(MassGasType.TOTAL)) {
                    if (plane == 0) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_X_TOTAL.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_X_TOTAL.create(spec);
                        }
                    }
                    else if (plane == 1) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Y_TOTAL.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Y_TOTAL.create(spec);
                        }
                    }
                    else if (plane == 2) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Z_TOTAL.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Z_TOTAL.create(spec);
                        }
                    }
                }
                else if (d_massGasSubtypeCombo.getSelectedItem().equals(MassGasType.ADVECTIVE)) {
                    if (plane == 0) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_X_ADVECTIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_X_ADVECTIVE.create(spec);
                        }
                    }
                    else if (plane == 1) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Y_ADVECTIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Y_ADVECTIVE.create(spec);
                        }
                    }
                    else if (plane == 2) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Z_ADVECTIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Z_ADVECTIVE.create(spec);
                        }
                    }
                }
                else if (d_massGasSubtypeCombo.getSelectedItem().equals(MassGasType.DIFFUSIVE)) {
                    if (plane == 0) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_X_DIFFUSIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_X_DIFFUSIVE.create(spec);
                        }
                    }
                    else if (plane == 1) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Y_DIFFUSIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Y_DIFFUSIVE.create(spec);
                        }
                    }
                    else if (plane == 2) {
                        if (spec == null) {
                            quant = Quantity.NOSPEC_MASS_FLOW_Z_DIFFUSIVE.create();
                        }
                        else {
                            quant = Quantity.SPEC_MASS_FLOW_Z_DIFFUSIVE.create(spec);
                        }
                    }
                }
            }
            else if (d_measureCombo.getSelectedItem().equals(MeasureType.MASS_BOUNDARY)) {
                // Boundary mass quantities skip the plane check, so only the subtype and the
                // species decide the result.
                if (d_massSolidSubtypeCombo.getSelectedItem().equals(MassSolidType.DEFAULT)) {
                    if (spec == null) {
                        quant = Quantity.NOSPEC_MASS_FLOW.create();
                    }
                    else {
                        quant = Quantity.SPEC_MASS_FLOW.create(spec);
                    }
                }
                else if (d_massSolidSubtypeCombo.getSelectedItem().equals(MassSolidType.WALL)) {
                    if (spec == null) {
                        quant = Quantity.NOSPEC_MASS_FLOW_WALL.create();
                    }
                    else {
                        quant = Quantity.SPEC_MASS_FLOW_WALL.create(spec);
                    }
                }
                else if (d_massSolidSubtypeCombo.getSelectedItem().equals(MassSolidType.TOTAL_WALL)) {
                    if (spec == null) {
                        quant = Quantity.NOSPEC_TOTAL_MASS_FLOW_WALL.create();
                    }
                    else {
                        quant = Quantity.SPEC_TOTAL_MASS_FLOW_WALL.create(spec);
                    }
                }
            }
            else if (d_measureCombo.getSelectedItem().equals(MeasureType.ENTHALPY)) {
                // Same axis mapping as for volume flow, with no species involved.
                if (plane == 0) {
                    quant = Quantity.ENTHALPY_FLOW_X.create();
                }
                else if (plane == 1) {
                    quant = Quantity.ENTHALPY_FLOW_Y.create();
                }
                else if (plane == 2) {
                    quant = Quantity.ENTHALPY_FLOW_Z.create();
                }
            }
            else if (d_measureCombo.getSelectedItem().equals(MeasureType.ENTHALPY_BOUNDARY)) {
                quant = Quantity.ENTHALPY_FLOW_WALL.create();
            }
            // Null when no branch matched, for example a gas-phase type with an unexpected plane
            // index.
            return quant;
        }

        /**
         * Reverse of getQuantity: sets the species, measurement type and subtype combos from a
         * stored quantity. The axis is not restored here, since the plane comes from the geometry
         * editor.
         */
        public void loadQuantity(IQuantity quant) {
            // Clears the species first so a quantity without a species does not inherit the
            // previous device's selection.
            d_specCombo.setSelectedItem(null);
            if (quant instanceof ObjectQuantity) {
                // Takes the first attached object as the species, matching the single ExSpec
                // passed to the SPEC create calls.
                ExSpec selSpec = (ExSpec)((ObjectQuantity)quant).objects[0];
                d_specCombo.setSelectedItem(selSpec);
            }

            // Each block tests the quantity's constant against one family; the blocks are
            // independent ifs, so an unmatched quantity leaves the type combos unchanged.
            if (quant.get().equals(Quantity.VOLUME_FLOW_X) || quant.get().equals(Quantity.VOLUME_FLOW_Y) ||
                quant.get().equals(Quantity.VOLUME_FLOW_Z)) {
                d_measureCombo.setSelectedItem(MeasureType.VOLUME);
            }
            if (quant.get().equals(Quantity.VOLUME_FLOW_BOUNDARY)) {
                d_measureCombo.setSelectedItem(MeasureType.VOLUME_BOUNDARY);
            }
            // The measurement type is set before its subtype; that first selection fires the
            // visibility listener, so the subtype row is already shown when it gets its value.
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW_X) || quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Y) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Z) || quant.get().equals(Quantity.SPEC_MASS_FLOW_X) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_Y) || quant.get().equals(Quantity.SPEC_MASS_FLOW_Z)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS);
                d_massGasSubtypeCombo.setSelectedItem(MassGasType.DEFAULT);
            }
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW_X_TOTAL) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Y_TOTAL) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Z_TOTAL) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_X_TOTAL) || quant.get().equals(Quantity.SPEC_MASS_FLOW_Y_TOTAL)
                || quant.get().equals(Quantity.SPEC_MASS_FLOW_Z_TOTAL)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS);
                d_massGasSubtypeCombo.setSelectedItem(MassGasType.TOTAL);
            }
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW_X_ADVECTIVE) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Y_ADVECTIVE) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Z_ADVECTIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_X_ADVECTIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_Y_ADVECTIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_Z_ADVECTIVE)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS);
                d_massGasSubtypeCombo.setSelectedItem(MassGasType.ADVECTIVE);
            }
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW_X_DIFFUSIVE) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Y_DIFFUSIVE) ||
                quant.get().equals(Quantity.NOSPEC_MASS_FLOW_Z_DIFFUSIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_X_DIFFUSIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_Y_DIFFUSIVE) ||
                quant.get().equals(Quantity.SPEC_MASS_FLOW_Z_DIFFUSIVE)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS);
                d_massGasSubtypeCombo.setSelectedItem(MassGasType.DIFFUSIVE);
            }
            // Boundary mass families pair the NOSPEC and SPEC constants, since they have no axis
            // variants.
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW) || quant.get().equals(Quantity.SPEC_MASS_FLOW)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS_BOUNDARY);
                d_massSolidSubtypeCombo.setSelectedItem(MassSolidType.DEFAULT);
            }
            if (quant.get().equals(Quantity.NOSPEC_MASS_FLOW_WALL) || quant.get().equals(Quantity.SPEC_MASS_FLOW_WALL)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS_BOUNDARY);
                d_massSolidSubtypeCombo.setSelectedItem(MassSolidType.WALL);
            }
            if (quant.get().equals(Quantity.NOSPEC_TOTAL_MASS_FLOW_WALL) ||
                quant.get().equals(Quantity.SPEC_TOTAL_MASS_FLOW_WALL)) {
                d_measureCombo.setSelectedItem(MeasureType.MASS_BOUNDARY);
                d_massSolidSubtypeCombo.setSelectedItem(MassSolidType.TOTAL_WALL);
            }
            if (quant.get().equals(Quantity.ENTHALPY_FLOW_X) || quant.get().equals(Quantity.ENTHALPY_FLOW_Y) ||
                quant.get().equals(Quantity.ENTHALPY_FLOW_Z)) {
                d_measureCombo.setSelectedItem(MeasureType.ENTHALPY);
            }
            if (quant.get().equals(Quantity.ENTHALPY_FLOW_WALL)) {
                d_measureCombo.setSelectedItem(MeasureType.ENTHALPY_BOUNDARY);
            }
        }

        /**
         * Restores a device into the panel: quantity combos first, then the flow direction.
         */
        public void load(FlowMeasurer fm) {
            loadQuantity(fm.getQuantity());
            // Re-enables the measurement combo in case it was disabled.
            d_measureCombo.setEnabled(true);

            // The stored direction code goes straight back into the combo, so it should be one of
            // its items 0, 1 or 2.
            d_directionCombo.setSelectedItem(fm.getFlowDir());

        }

        /**
         * Stores the current quantity together with the unit matching its unit type, then the flow
         * direction.
         */
        public void save(FlowMeasurer fm) {
            IQuantity newMsr = getQuantity();
            // The unit depends on the application-wide unit system at save time, not on the panel.
            UnitSystem us = EltaBex.getApp().getUnitSystem();
            // Looks up the unit for the quantity's unit type, so the saved unit always matches the
            // quantity just built.
            Unit newUnit = us.getUnit(newMsr.get().unitType);
            fm.setQuantity(newMsr, newUnit);
            // The direction is written separately from the quantity; changing it alone does not
            // alter the quantity or its unit.
            fm.setFlowDir(d_directionCombo.getSelectedItem());
        }

    }

}
