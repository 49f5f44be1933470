package eltabex;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.gui.devices.DevcDialog;
import eltabex.gui.devices.FlowMeasurerEditor;
import eltabex.mv.ModelSelectionLogic;
import eltabex.mv.ModelView;
import eltabex.mv.ToolAppHook;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.scene3d.navtools.CompositeFunc;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.NavtoolUtil;
import melvotra.scene3d.navtools.SelectionFunc;
import melvotra.scene3d.tools.transform.MirrorTool;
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
		// a move asks it for the status line
		func.setToolEvents(new SelectionFunc(mv.getSnapper(), new ModelSelectionLogic(d_mediator)),
				CompositeFunc.NULL_EVENT_GESTURE, CompositeFunc.NULL_EVENT_MOVE);
		func.setEventTool(CompositeFunc.ALT_EVENT_GESTURE, new DragFunc<>());
		mv.setDefaultTool(new CursorTool(mv, mv.getManipMgr().newManipFunc(NavtoolUtil.newPannableDrawTool(func))));

		JFrame frame = new JFrame(Intl.intl("EltaBex"));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setJMenuBar(newMenuBar(frame, mv));
		frame.getContentPane().add(mv, BorderLayout.CENTER);
		frame.getContentPane().add(mv.getStatusMessage(), BorderLayout.SOUTH);
		frame.setSize(1024, 768);
		frame.setVisible(true);
		return mv;
	}

	/**
	 * @return the commands of the main window: Edit (undo, redo), Model (new and edited devices), Tools (mirror)
	 */
	private JMenuBar newMenuBar(JFrame frame, ModelView mv) {
		PyroMod mod = d_mediator;
		PyroMod.TaskManager tasks = mod.getTaskManager();

		JMenu edit = new JMenu(Intl.intl("Edit"));
		JMenuItem undo = edit.add(Intl.intl("Undo"));
		undo.addActionListener(e -> tasks.undo());
		JMenuItem redo = edit.add(Intl.intl("Redo"));
		redo.addActionListener(e -> tasks.redo());
		onShow(edit, () -> {
			String undoName = tasks.getUndoName(), redoName = tasks.getRedoName();
			undo.setText((undoName == null) ? Intl.intl("Undo") : Intl.intl("Undo") + " " + undoName);
			undo.setEnabled(undoName != null);
			redo.setText((redoName == null) ? Intl.intl("Redo") : Intl.intl("Redo") + " " + redoName);
			redo.setEnabled(redoName != null);
		});

		JMenu model = new JMenu(Intl.intl("Model"));
		model.add(Intl.intl("New Flow Measuring Device...")).addActionListener(
				e -> new DevcDialog(frame, mod, new FlowMeasurerEditor(mod), null).doModal());
		JMenuItem editDevc = model.add(Intl.intl("Edit Device..."));
		editDevc.addActionListener(e -> {
			Set<FlowMeasurer> selected = mod.getSelectionModel().getSelected(FlowMeasurer.class);
			if(selected.size() == 1) {
				new DevcDialog(frame, mod, new FlowMeasurerEditor(mod), selected.iterator().next()).doModal();
			}
		});
		onShow(model, () -> editDevc.setEnabled(mod.getSelectionModel().getSelected(FlowMeasurer.class).size() == 1));

		JMenu tools = new JMenu(Intl.intl("Tools"));
		tools.add(Intl.intl("Mirror")).addActionListener(e -> mv.setTool(
				new MirrorTool(mv, mv.getTransformMgr(), mv.getToolScenes()[0], mv.getDisplayProps(), new ToolAppHook())));

		JMenuBar bar = new JMenuBar();
		bar.add(edit);
		bar.add(model);
		bar.add(tools);
		return bar;
	}

	/** Runs the update each time the menu opens */
	private static void onShow(JMenu menu, Runnable update) {
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				update.run();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
	}
}
