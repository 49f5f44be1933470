/*
 * Combines the shared options panel with an Objects section whose combo box chooses how imported
 * objects are grouped, SPATIAL or TYPE. init loads both sub-panels from one property set, and
 * commit writes both back into that set, options first and then grouping. PROPS lists OptionsPnl's
 * properties followed by IFC_GROUPING, covering the keys the two panels handle.
 */
package melvotra.cad.in.ifc;

import static melvotra.Intl.intl;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

public class IfcPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = 1874068199809235926L;

    public static enum IfcGrouping {
        SPATIAL, TYPE,
    }

    /**
     * Same key string and default value as the IFC_GROUPING declared in IfcMaterialEditor.
     */
    public static final Prop<IfcGrouping> IFC_GROUPING = new Prop<>("GeomImportSession.IFC_GROUPING", IfcGrouping.SPATIAL);

    public static final List<Prop<?>>PROPS = new ArrayList<>();
    static{
        PROPS.addAll(OptionsPnl.PROPS);
        // Added last, after the options keys, matching the order in which the panels are laid out,
        // loaded and committed.
        PROPS.add(IFC_GROUPING);
    }

    private final OptionsPnl d_options;
    private final ObjectsPnl d_objects;

    public IfcPropEditor(){
        d_options = new OptionsPnl();
        d_objects = new ObjectsPnl();

        //@formatter:off
        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(d_options, 0, GridBagConstraints.BOTH);
        gb.addTitle(intl("Objects"));
        gb.addIndentRow(d_objects, 0, GridBagConstraints.BOTH);

        gb.finalizeRows();
        //@formatter:on
    }

    @Override
    public void init(IPropertySet dataObj){
        d_options.init(dataObj);
        d_objects.init(dataObj);
    }

    @Override
    public IPropertySet commit(IPropertySet dataObj){
        d_options.commit(dataObj);
        d_objects.commit(dataObj);

        return dataObj;
    }

    @Override
    public guiPanel getEditorPanel(){
        return this;
    }

    /**
     * Edits only IFC_GROUPING: init selects the stored enum value in the combo, and commit stores
     * the current selection back into the same set and returns it.
     */
    private static class ObjectsPnl extends guiPanel implements IEditor<IPropertySet> {
        private static final long serialVersionUID = -346394712777796963L;

        /**
         * Arguments come as value, label and description groups, one group per choice, giving the
         * two choices SPATIAL and TYPE.
         */
        private final guiComboBox<IfcGrouping> d_grouping = guiUtil.newCombo(IfcGrouping.SPATIAL, intl("Spatial"),
                intl("Groups objects by their spatial structure. For example, Building->Floor 1->Slab 1"),
                IfcGrouping.TYPE, intl("By Type"),
                intl("Groups objects by their type. For example, Wall -> {Wall 1, Wall 2}"));

        public ObjectsPnl(){

            //@formatter:off
            GridBagHelper gb = new GridBagHelper(this);

            gb.addRow(intl("Object Grouping:"), d_grouping, GridBagConstraints.NONE);
            //@formatter:on

            gb.finalizeRows();
        }

        @Override
        public void init(IPropertySet dataObj){
            d_grouping.setSelectedItem(dataObj.get(IFC_GROUPING));
        }

        @Override
        public IPropertySet commit(IPropertySet dataObj){
            dataObj.set(IFC_GROUPING, d_grouping.getSelectedItem());

            return dataObj;
        }

        @Override
        public guiPanel getEditorPanel(){
            return this;
        }
    }
}
