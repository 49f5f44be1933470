/*
 * Tests FlowMeasurerEditor through its combo boxes. It checks which quantity, flow direction and
 * unit text each choice produces, how a loaded measurer fills the boxes, that a gas-phase flow
 * with no plane is refused, and how the device dialog edits a model and can be undone. newEditor
 * builds a fresh model holding one species and a new editor for each test. It finds the combo
 * boxes by their order in the data panel, so tests index them by position.
 */
package eltabex.gui.devices;

import static melvotra.geometry.objs.Hits.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.ObjectQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.gui.geom.AARectangleEditor;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.gui.ShownDialogs;

class FlowMeasurerEditorTest {
	/**
	 * Added to each test model's species list, so the editor offers it as a choice.
	 */
	private static final ExSpec O2 = new ExSpec("OXYGEN");

	private FlowMeasurerEditor d_ed;
	/** measure, species, gas phase component, boundary component, direction */
	private List<JComboBox<Object>> d_cbs;
	private JComboBox<?> d_planeCB;

	@BeforeAll
	static void app() {
		// Constructs an EltaBex once before all tests; the tests do not use this instance
		// themselves.
		new EltaBex();
	}

	private void newEditor() {
		PyroMod mod = new PyroMod();
		mod.getExSpecList().add(O2);
		d_ed = new FlowMeasurerEditor(mod);
		d_cbs = new ArrayList<>();
		// Fills d_cbs from the direct children of the data panel, in the order described on that
		// field.
		combos(d_ed.getDataPanel());
		// The plane box belongs to the geometry editor, not the data panel, so it is fetched
		// separately.
		d_planeCB = ((AARectangleEditor)d_ed.createGeomEditor()).getPlaneCB();
	}

	@SuppressWarnings("unchecked")
	private void combos(Container cont) {
		// Only direct children are searched, not nested containers.
		for(Component c : cont.getComponents()) {
			if(c instanceof JComboBox)
				d_cbs.add((JComboBox<Object>)c);
		}
	}

	/**
	 * Matches items by their String.valueOf text. When no item matches, as with "-" in the cases
	 * below, the selection stays unchanged; when several match, the last one wins.
	 */
	private static void select(JComboBox<Object> cb, String name) {
		for(int i = 0; i < cb.getItemCount(); i++) {
			if(String.valueOf(cb.getItemAt(i)).equals(name))
				cb.setSelectedIndex(i);
		}
	}

	/**
	 * Shows how the box would display a value, by asking its renderer for a cell and reading the
	 * label text, without selecting the value.
	 */
	private static String text(JComboBox<Object> cb, Object value) {
		return ((JLabel)cb.getRenderer().getListCellRendererComponent(new JList<>(), value, 0, false, false)).getText();
	}

	private static String label(Container panel) {
		// The component at index 1 of the alarm panel is the one the tests read as the unit text.
		return ((JLabel)panel.getComponent(1)).getText();
	}

	@Test
	void eachMeasureDirectionAndPlaneCreatesItsQuantityInTheUnitSystemsUnit() {
		newEditor();
		AlarmInfoPanel alarm = d_ed.createAlarmPanel();
		JFrame frame = new JFrame();
		frame.add(d_ed.getDataPanel());
		frame.pack();
		int height = frame.getHeight();
		select(d_cbs.get(0), "MASS");
		// The species and component rows show only for a mass measure, so the packed frame grows.
		assertTrue(frame.getHeight() > height, "the species and component rows show");
		frame.dispose();

		// measure, component, species, plane, direction: quantity, unit, third direction
		String[] cases = {
			"VOLUME,-,-,1,0: VOLUME_FLOW_Y m³/s Both",
			"VOLUME_BOUNDARY,-,-,2,2: VOLUME_FLOW_BOUNDARY m³/s Auto",
			"MASS,DEFAULT,O2,2,1: SPEC_MASS_FLOW_Z kg/s Both",
			"MASS,TOTAL,-,0,0: NOSPEC_MASS_FLOW_X_TOTAL kg/s Both",
			"MASS,ADVECTIVE,O2,1,2: SPEC_MASS_FLOW_Y_ADVECTIVE kg/s Both",
			"MASS,DIFFUSIVE,-,2,0: NOSPEC_MASS_FLOW_Z_DIFFUSIVE kg/s Both",
			"MASS_BOUNDARY,WALL,O2,0,1: SPEC_MASS_FLOW_WALL kg/s Auto",
			"MASS_BOUNDARY,TOTAL_WALL,-,0,2: NOSPEC_TOTAL_MASS_FLOW_WALL kg/s Auto",
			"ENTHALPY,-,-,0,1: ENTHALPY_FLOW_X kW Both",
			"ENTHALPY_BOUNDARY,-,-,1,0: ENTHALPY_FLOW_WALL kW Auto",
		};
		// For example, "MASS,DEFAULT,O2,2,1: SPEC_MASS_FLOW_Z kg/s Both" splits into the inputs
		// MASS, DEFAULT, O2, 2, 1 and the outputs SPEC_MASS_FLOW_Z, kg/s, Both.
		for(String c : cases) {
			String[] in = c.split(":")[0].split(",");
			String[] out = c.split(": ")[1].split(" ");
			select(d_cbs.get(0), in[0]);
			// The component name goes to both the gas-phase and the boundary component box. Only
			// the box that has that item changes; the other keeps its selection, because select
			// ignores names it cannot find.
			select(d_cbs.get(2), in[1]);
			select(d_cbs.get(3), in[1]);
			// null selects all species.
			d_cbs.get(1).setSelectedItem(in[2].equals("O2") ? O2 : null);
			// Plane 0, 1 or 2 picks the X, Y or Z variant of a plane flow, as in VOLUME_FLOW_Y for
			// plane 1. Boundary quantities take no plane.
			d_planeCB.setSelectedIndex(Integer.parseInt(in[3]));
			// The direction items are Integer values.
			d_cbs.get(4).setSelectedItem(Integer.parseInt(in[4]));

			FlowMeasurer fm = d_ed.create();
			IQuantity q = fm.getQuantity();
			assertEquals(Quantity.valueOf(out[0]), q.get(), c);
			// A quantity carries a species exactly when O2 was chosen, and then it carries that
			// same instance.
			assertEquals(in[2].equals("O2"), q instanceof ObjectQuantity, c);
			if(q instanceof ObjectQuantity)
				assertSame(O2, ((ObjectQuantity)q).objects[0]);
			assertEquals(Integer.parseInt(in[4]), fm.getFlowDir(), c);
			// The unit text of the alarm panel follows the chosen measure.
			assertEquals(out[1], label(alarm), c);
			// Item 2 of the direction box reads "Both" for plane flows and "Auto" for boundary
			// flows.
			assertEquals(out[2], text(d_cbs.get(4), 2), c);
		}
	}

	@Test
	void aLoadedMeasurerShowsItsValuesAndSavesTheEdits() {
		newEditor();
		// Flow direction 1, and a diffusive mass flow of O2 across a Y plane.
		FlowMeasurer fm = new FlowMeasurer("F", Quantity.SPEC_MASS_FLOW_Y_DIFFUSIVE.create(O2), new AARectangle(), 1);
		d_ed.load(fm);
		assertEquals("MASS", String.valueOf(d_cbs.get(0).getSelectedItem()));
		assertSame(O2, d_cbs.get(1).getSelectedItem());
		// The renderer shows a species by its name and null as "All".
		assertEquals("OXYGEN", text(d_cbs.get(1), O2));
		assertEquals("All", text(d_cbs.get(1), null));
		assertEquals("DIFFUSIVE", String.valueOf(d_cbs.get(2).getSelectedItem()));
		assertEquals(1, d_cbs.get(4).getSelectedItem());

		d_cbs.get(1).setSelectedItem(null);
		select(d_cbs.get(2), "TOTAL");
		d_cbs.get(4).setSelectedItem(2);
		d_planeCB.setSelectedIndex(2);
		d_ed.save(fm);
		// Choosing all species, TOTAL and plane 2 saves the Quantity constant itself, not a
		// wrapper that carries species.
		assertSame(Quantity.NOSPEC_MASS_FLOW_Z_TOTAL, fm.getQuantity());
		assertEquals(2, fm.getFlowDir());

		// a measurer of all species clears the species of the one shown before
		d_ed.load(new FlowMeasurer("G", Quantity.SPEC_MASS_FLOW_WALL.create(O2), new AARectangle(), 0));
		d_ed.load(new FlowMeasurer("H", Quantity.NOSPEC_TOTAL_MASS_FLOW_WALL.create(), new AARectangle(), 0));
		// Loading a measurer of all species clears the species box.
		assertNull(d_cbs.get(1).getSelectedItem());
		assertEquals("MASS_BOUNDARY", String.valueOf(d_cbs.get(0).getSelectedItem()));
		assertEquals("TOTAL_WALL", String.valueOf(d_cbs.get(3).getSelectedItem()));
	}

	@Test
	void aGasPhaseFlowWithoutAPlaneIsRefused() {
		newEditor();
		AlarmInfoPanel alarm = d_ed.createAlarmPanel();
		select(d_cbs.get(0), "VOLUME");
		// Index -1 leaves no plane selected.
		d_planeCB.setSelectedIndex(-1);
		assertFalse(d_ed.validateData(null, null, false, false));
		// The refusal leaves the unit text empty.
		assertEquals("", label(alarm));

		// a boundary flow needs no plane
		select(d_cbs.get(0), "VOLUME_BOUNDARY");
		assertTrue(d_ed.validateData(null, null, false, false));
	}

	@Test
	void theDialogShowsTheMeasurersPlaneAndStaysOpenWhenItsDataIsRefused() throws Exception {
		PyroMod mod = new PyroMod();
		FlowMeasurer fm = new FlowMeasurer("F", Quantity.VOLUME_FLOW_Z.create(), new AARectangle(p(2, 4, 7), p(3, 5, 7)), 2);
		mod.add(List.of(fm));
		// doModal blocks until the dialog closes, so it runs on the event thread while this thread
		// waits for the dialog.
		SwingUtilities.invokeLater(() -> new DevcDialog(null, mod, new FlowMeasurerEditor(mod), fm).doModal());
		Dialog dlg = ShownDialogs.await("Edit Device");
		JComboBox<String> planeCB = ShownDialogs.find(dlg, AARectangleEditor.class).get(0).getPlaneCB();
		// The rectangle lies at constant z 7, so the plane shown is index 2.
		assertEquals(2, planeCB.getSelectedIndex());

		// a gas phase flow without a plane is refused with a warning, and the dialog stays
		SwingUtilities.invokeAndWait(() -> planeCB.setSelectedIndex(-1));
		// OK opens a modal warning, so it is clicked on the event thread while this thread waits
		// for that warning.
		SwingUtilities.invokeLater(() -> ShownDialogs.find(dlg, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
		ShownDialogs.click(ShownDialogs.await("Invalid Quantity"), "OK");
		// Lets the warning's closing finish before the dialog is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(dlg.isShowing());
		assertEquals(List.of(fm), mod.getObjects());

		// the region turns into the plane X about its own centre
		SwingUtilities.invokeAndWait(() -> planeCB.setSelectedIndex(0));
		// The region turns about its centre (2.5, 4.5, 7). Its x width of 1 becomes a z depth of
		// 6.5..7.5, x collapses to 2.5, and y stays 4..5.
		ShownDialogs.click(dlg, "OK");
		// the model changes on the event thread: read it there, never halfway through the replacement
		Object[] first = { fm };
		// Polls for up to five seconds until the first object is no longer fm, which shows the
		// edit replaced the object.
		for(int i = 0; i < 100 && first[0] == fm; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> first[0] = mod.getObjects().get(0));
		}
		FlowMeasurer edited = (FlowMeasurer)first[0];
		// Plane 0 makes the volume flow the X variant.
		assertSame(Quantity.VOLUME_FLOW_X, edited.getQuantity().get());
		AABox bounds = edited.getGeom().getBoundingBox(new AABox());
		assertTrue(bounds.getMin().epsilonEquals(p(2.5, 4, 6.5), 1e-9) && bounds.getMax().epsilonEquals(p(2.5, 5, 7.5), 1e-9), bounds.getMin() + " " + bounds.getMax());
		assertTrue(edited.getGeom().getLocalGeom() instanceof AARectangle);
		mod.getTaskManager().undo();
		// Undo puts the original instance back.
		assertEquals(List.of(fm), mod.getObjects());
	}
}
