package eltabex;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import eltabex.mv.ModelSelectionLogic;
import eltabex.mv.ModelView;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.scene3d.navtools.CompositeFunc;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.NavtoolUtil;
import melvotra.scene3d.navtools.SelectionFunc;
import melvotra.util.TeciProps;

/**
 * The program. Its start sets up the application (preferences, unit system, colours), checks the licence and,
 * only when it is authorised, opens the main window on a new model.
 */
public class EltaBex extends Application {
	private final TeciProps d_prefs;
	private final UnitSystem d_unitSystem;
	private final EltaBexColors d_colors;
	/** The model the program works on; null until the main window is opened */
	private PyroMod d_mediator;

	public EltaBex() {
		d_prefs = new TeciProps();
		d_unitSystem = new UnitSystem();
		d_colors = new EltaBexColors();
		d_mediator = null;
	}

	public static EltaBex getApp() {
		return (EltaBex)Application.getApp();
	}

	public TeciProps getPrefs() {
		return d_prefs;
	}

	public PyroMod getMediator() {
		return d_mediator;
	}

	public UnitSystem getUnitSystem() {
		return d_unitSystem;
	}

	public EltaBexColors getColors() {
		return d_colors;
	}

	public static void main(String[] args) {
		EltaBex app = new EltaBex();
		if(!EltaBexLM.getInstance().isAuthorized()) {
			System.err.println(Intl.intl("EltaBex is not licensed on this computer. The program ends."));
			return;
		}
		javax.swing.SwingUtilities.invokeLater(app::openMainWindow);
	}

	/**
	 * Opens the main window: a model view of a new model, whose default tool drags the handles of the selected
	 * object, selects with a click or a box drag, pans with a middle-button or Alt drag and zooms with the wheel.
	 * @return the view
	 */
	public ModelView openMainWindow() {
		d_mediator = new PyroMod();
		ModelView mv = new ModelView(d_mediator);

		CompositeFunc<CursorTool> func = new CompositeFunc<>();
		func.setEventTool(CompositeFunc.NULL_EVENT_GESTURE, new SelectionFunc(mv.getSnapper(), new ModelSelectionLogic(d_mediator)));
		func.setEventTool(CompositeFunc.ALT_EVENT_GESTURE, new DragFunc<>());
		mv.setDefaultTool(new CursorTool(mv, mv.getManipMgr().newManipFunc(NavtoolUtil.newPannableDrawTool(func))));

		JFrame frame = new JFrame(Intl.intl("EltaBex"));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(mv, BorderLayout.CENTER);
		frame.getContentPane().add(mv.getStatusMessage(), BorderLayout.SOUTH);
		frame.setSize(1024, 768);
		frame.setVisible(true);
		return mv;
	}
}
