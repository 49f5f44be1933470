/*
 * Provides a Materials editor whose only input is a MaterialPnl bound to three session properties,
 * placed under a title row. init and commit pass the property set to that panel, and commit
 * returns the set it received. PROPS lists the same three properties for callers.
 */
package melvotra.cad.in.ifc;

import static melvotra.Intl.intl;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.MaterialPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

public class IfcMaterialEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = 1874068199809235926L;

    public static enum IfcGrouping {
        SPATIAL, TYPE,
    }

    /**
     * Keyed "GeomImportSession.IFC_GROUPING" with SPATIAL as its default; IfcPropEditor declares a
     * Prop with the same key string and default.
     */
    public static final Prop<IfcGrouping> IFC_GROUPING = new Prop<>("GeomImportSession.IFC_GROUPING", IfcGrouping.SPATIAL);

    /**
     * Three properties, without the ignore-transparency-color flag that the FBX material editor
     * includes; PROPS copies these at class load.
     */
    private static final List<Prop<?>> MAT_PROPS = Arrays.asList(
            IGeomImportSession.REPLACE_IDENTICAL_MATERIALS,
            IGeomImportSession.DIRECTX_NORMALS,
            IGeomImportSession.PBR_CONVERSION
    );

    public static final List<Prop<?>>PROPS = new ArrayList<>();
    static{
        PROPS.addAll(MAT_PROPS);
    }

    private final MaterialPnl d_materials;

    public IfcMaterialEditor(){
        d_materials = new MaterialPnl(MAT_PROPS);

        //@formatter:off
        GridBagHelper gb = new GridBagHelper(this);
        gb.addTitle(intl("Materials"));
        gb.addIndentRow(d_materials, 0, GridBagConstraints.BOTH);

        gb.finalizeRows();
        //@formatter:on
    }

    @Override
    public void init(IPropertySet dataObj){
        d_materials.init(dataObj);
    }

    @Override
    public IPropertySet commit(IPropertySet dataObj){
        d_materials.commit(dataObj);

        return dataObj;
    }

    @Override
    public guiPanel getEditorPanel(){
        return this;
    }

}
