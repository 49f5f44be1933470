/*
 * Builds an OK/Cancel dialog with two tabs: a units panel labelled Dimensions and a triangulation
 * panel labelled Quality. load fills both panels from a property set, and save writes both back
 * into a given set; the dialog keeps no copy of the values itself. Getters expose the two panels
 * so callers can reach them directly.
 */
package melvotra.cad.in.teigha;

import static melvotra.Intl.intl;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import melvotra.cad.in.UnitsPnl;
import melvotra.gui.guiDialog;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;

public class TeighaImportDlg extends guiDialog {
    private static final long serialVersionUID = -3960337826451221716L;

    private final UnitsPnl d_optionsPnl;
    private final TeighaTriangulationPnl d_triPnl;

    public TeighaImportDlg(Window parent, IUnitSrc lengthUnitDisplay){
        super(parent, intl("Import Options"), OK_BUTTON | CANCEL_BUTTON);

        d_optionsPnl = new UnitsPnl(lengthUnitDisplay, false);
        d_triPnl = new TeighaTriangulationPnl();

        // The same 12-pixel empty border on each tab's content keeps the fields inset from the tab
        // edges.
        d_optionsPnl.setBorder(new EmptyBorder(12, 12, 12, 12));
        d_triPnl.setBorder(new EmptyBorder(12, 12, 12, 12));

        JTabbedPane tabs = new JTabbedPane();
        tabs.add(d_optionsPnl, intl("Dimensions"));
        tabs.add(d_triPnl, intl("Quality"));

        getDialogPane().setLayout(new BorderLayout());
        getDialogPane().add(tabs, BorderLayout.CENTER);
    }

    public void load(IPropertySet props){
        d_optionsPnl.init(props);
        d_triPnl.init(props);
    }

    public void save(IPropertySet props){
        d_optionsPnl.commit(props);
        d_triPnl.commit(props);
    }

    public UnitsPnl getOptionsPnl(){
        return d_optionsPnl;
    }

    public TeighaTriangulationPnl getQualityPnl(){
        return d_triPnl;
    }

}
