/*
 * Places the shared options panel in one full-size row and forwards init and commit straight to
 * it. PROPS copies OptionsPnl's property list when the class loads, giving callers the keys this
 * editor touches.
 */
package melvotra.cad.in.gltf;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import melvotra.cad.in.OptionsPnl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

public class GltfPropEditor extends guiPanel implements IEditor<IPropertySet> {
    private static final long serialVersionUID = -7121490821922554144L;

    public static final List<Prop<?>>PROPS = new ArrayList<>();
    static{
        PROPS.addAll(OptionsPnl.PROPS);
    }

    private final OptionsPnl d_options;

    public GltfPropEditor(){
        d_options = new OptionsPnl();

        //@formatter:off
        GridBagHelper gb = new GridBagHelper(this);
        gb.addRow(d_options, 0, GridBagConstraints.BOTH);
        gb.finalizeRows();
        //@formatter:on
    }

    @Override
    public void init(IPropertySet dataObj){
        d_options.init(dataObj);
    }

    @Override
    public IPropertySet commit(IPropertySet dataObj){
        // The set is changed in place; the value returned is that same instance, not a copy.
        d_options.commit(dataObj);

        return dataObj;
    }

    @Override
    public guiPanel getEditorPanel(){
        return this;
    }

}
