/*
 * Stacks three panels in one editor: triangulation settings under a Curve Quality heading, the
 * shared options panel, and a Materials section limited to the replace-identical-materials flag.
 * init and commit visit the panels in that same order and all work on the one property set passed
 * in; commit returns that set. PROPS gathers the triangulation, options and material properties in
 * the same order when the class loads.
 */
package melvotra.cad.in.teigha;

import static melvotra.Intl.intl;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.MaterialPnl;
import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

public class TeighaPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -4274459483888395075L;

    /**
     * A single-entry list, so the material panel here edits just this one property.
     */
    private static final List<Prop<?>> MAT_PROPS = Arrays.asList(
            IGeomImportSession.REPLACE_IDENTICAL_MATERIALS
    );

    public static final List<Prop<?>>PROPS = new ArrayList<>();
    static{
        PROPS.addAll(TeighaTriangulationPnl.PROPS);
        PROPS.addAll(OptionsPnl.PROPS);
        PROPS.addAll(MAT_PROPS);
    }

    private final TeighaTriangulationPnl d_triPnl;
    private final OptionsPnl d_options;
    private final MaterialPnl d_materials;

    public TeighaPropEditor(){
        d_triPnl = new TeighaTriangulationPnl();
        d_options = new OptionsPnl();
        d_materials = new MaterialPnl(MAT_PROPS);

        //@formatter:off
        GridBagHelper gb = new GridBagHelper(this);

        gb.addFilledRow(new TitleSeparator(intl("Curve Quality")));
        gb.addIndentRow(d_triPnl, 0, GridBagConstraints.BOTH);
        // Added without an indent or its own heading, so the options rows sit directly below the
        // triangulation rows.
        gb.addRow(d_options, 0, GridBagConstraints.BOTH);

        gb.addFilledRow(new TitleSeparator(intl("Materials")));
        gb.addIndentRow(d_materials, 0, GridBagConstraints.BOTH);
        gb.finalizeRows();
        //@formatter:on
    }

    @Override
    public void init(IPropertySet dataObj){
        d_triPnl.init(dataObj);
        d_options.init(dataObj);
        d_materials.init(dataObj);
    }

    @Override
    public IPropertySet commit(IPropertySet dataObj){
        d_triPnl.commit(dataObj);
        d_options.commit(dataObj);
        d_materials.commit(dataObj);

        return dataObj;
    }

    @Override
    public guiPanel getEditorPanel(){
        return this;
    }

}
