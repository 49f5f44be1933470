/*
 * Drives the import option panels through their editor cycle. Each page or dialog is filled from a
 * PropertySet with init or load, and the test changes one or two of its Swing controls after
 * finding them in the shown component tree. Then commit or save writes into a new or shared set,
 * and the assertions read that set. Controls are picked by type and position in the panel, so
 * reordering a panel's widgets changes which control a test edits.
 */
package melvotra.cad.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.cad.in.fbx.FbxMaterialEditor;
import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.cad.in.gltf.GltfPropEditor;
import melvotra.cad.in.ifc.IfcMaterialEditor;
import melvotra.cad.in.ifc.IfcPropEditor;
import melvotra.cad.in.teigha.TeighaImportDlg;
import melvotra.cad.in.teigha.TeighaPropEditor;
import melvotra.cad.in.teigha.TeighaTriangulationPnl;
import melvotra.gui.IEditor;
import melvotra.gui.ShownDialogs;
import melvotra.gui.guiComboBox;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.PropertySet;

class CadImportPagesTest {
	@Test
	void optionPagesShowTheirOptionsAndWriteBackTheEdits() {
		final PropertySet in = new PropertySet();
		in.set(IGeomImportSession.IMPORT_CREASES, false);
		in.set(IGeomImportSession.CREASE_ANGLE, new UnitDouble(45, NonSI.DEGREE_ANGLE));
		in.set(IfcPropEditor.IFC_GROUPING, IfcPropEditor.IfcGrouping.TYPE);
		in.set(TeighaTriangulationPnl.BETWEEN_KNOTS, 9);
		in.set(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, true);
		// Each page is paired with its own PROPS list. The loop compares every key in that list,
		// and the list also bounds the keys the page may write. Map.of gives no iteration order,
		// so each page is checked from the same input into its own new output.
		final Map<IEditor<IPropertySet>, List<Prop<?>>> pages = Map.of(new FbxPropEditor(), FbxPropEditor.PROPS,
				new GltfPropEditor(), GltfPropEditor.PROPS, new IfcPropEditor(), IfcPropEditor.PROPS,
				new TeighaPropEditor(), TeighaPropEditor.PROPS);

		pages.forEach((page, props) -> {
			page.init(in);
			// The first check box in the panel is taken to be the one the page writes to
			// IMPORT_NORMALS, which the first assertion after commit reads.
			ShownDialogs.find(page.getEditorPanel(), JCheckBox.class).get(0).setSelected(false); // "Import normals"
			// Committing into an empty set means every key found in out came from this page alone.
			final IPropertySet out = page.commit(new PropertySet());

			assertFalse(out.get(IGeomImportSession.IMPORT_NORMALS));
			for (Prop<?> prop : props) {
				// Keys the input never set are compared as well, so the page must write back
				// whatever in.get gives for them. The failure message names the key.
				if (prop != IGeomImportSession.IMPORT_NORMALS) assertEquals(in.get(prop), out.get(prop), prop.key.toString());
			}
			// The page may leave a key out, but it must not write one outside its own list.
			assertTrue(props.stream().map(p -> p.key).collect(Collectors.toSet()).containsAll(out.getDefinedKeys()));
		});
	}

	@Test
	void materialPagesShowTheirOptionsAndWriteBackTheEdits() {
		final PropertySet in = new PropertySet();
		// Starts from the Unreal Engine presets. The assertions after commit read the workflow,
		// normal convention and channel sources from these presets, except for the roughness
		// component changed below.
		ExporterPnl.initExporter(in, CadImporter.Exporter.UNREAL_ENGINE);
		in.set(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, true);

		for (IEditor<IPropertySet> page : List.of(new FbxMaterialEditor(), new IfcMaterialEditor())) {
			page.init(in);
			// roughness from the red component of the specular channel instead of the green one
			@SuppressWarnings("unchecked")
			final guiComboBox<MaterialPbrConversion.SrcInfo> roughness = ShownDialogs.find(page.getEditorPanel(), guiComboBox.class).get(3);
			for (int i = 0; i < roughness.getItemCount(); i++) {
				// Every item whose component is R is selected in turn, so if several match, the
				// last one wins.
				if (roughness.getItemAt(i).chnlComp == IMatAttrs.Component.R) roughness.setSelectedIndex(i);
			}
			final IPropertySet out = page.commit(new PropertySet());

			assertTrue(out.get(IGeomImportSession.DIRECTX_NORMALS));
			// Only the FBX page writes the transparency colour flag back; the IFC page must leave
			// it undefined.
			assertEquals(page instanceof FbxMaterialEditor, out.isDefined(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR));
			final MaterialPbrConversion pbr = out.get(IGeomImportSession.PBR_CONVERSION);
			assertEquals(IMatAttrs.Workflow.METALLIC, pbr.workflow);
			assertEquals(0x0040, pbr.matOptions);
			// Metallic keeps the blue component from the presets, showing that the roughness edit
			// did not spill over.
			assertEquals(IMatAttrs.Component.B, pbr.getSrcInfo(MatChannel.METALLIC).chnlComp);
			assertEquals(IMatAttrs.Component.R, pbr.getSrcInfo(MatChannel.ROUGHNESS).chnlComp);
			// Only the component changed; the source channel is still specular.
			assertEquals(MatChannel.SPECULAR, pbr.getSrcInfo(MatChannel.ROUGHNESS).chnl);
			assertEquals(0.1, pbr.getSrcInfo(MatChannel.GLOSSINESS).cVal.x, 1e-9);
		}
	}

	@Test
	void importDialogLoadsAndSavesThroughItsTabs() {
		// The unit source reports feet, which load falls back to when the input has no length
		// unit. The owner window is null.
		final TeighaImportDlg dlg = new TeighaImportDlg(null, new ConstantUnitSrc(NonSI.FOOT));
		final PropertySet in = new PropertySet();
		in.set(TeighaTriangulationPnl.BETWEEN_KNOTS, 9);
		final PropertySet out = new PropertySet();

		dlg.load(in); // no unit given: the display's unit
		dlg.save(out);
		// The input has no SRC_LENGTH_UNIT, so save writes the fallback of feet, while the
		// unrelated knot count passes through unchanged.
		assertEquals(NonSI.FOOT, out.get(IGeomImportSession.SRC_LENGTH_UNIT));
		assertEquals(9, out.get(TeighaTriangulationPnl.BETWEEN_KNOTS));

		// Once the input names a unit, load takes it over the display unit and save writes it
		// back.
		in.set(IGeomImportSession.SRC_LENGTH_UNIT, Unit.valueOf("mm"));
		dlg.load(in);
		dlg.save(out);
		assertEquals(Unit.valueOf("mm"), out.get(IGeomImportSession.SRC_LENGTH_UNIT));
		// Disposes the dialog so its window resources are released.
		dlg.dispose();
	}

	@Test
	void choosingAnExporterCommitsItsPresets() {
		final PropertySet opts = new PropertySet();
		final ExporterPnl pnl = new ExporterPnl(opts);
		@SuppressWarnings("unchecked")
		final guiComboBox<CadImporter.Exporter> exporter = ShownDialogs.find(pnl, guiComboBox.class).get(0);

		exporter.setSelectedItem(CadImporter.Exporter.UNREAL_ENGINE);
		// Commit writes the chosen exporter under ExporterPnl.EXPORTER.
		pnl.commit(opts);
		assertEquals(CadImporter.Exporter.UNREAL_ENGINE, opts.get(ExporterPnl.EXPORTER));

		// a second choice sets its own presets
		exporter.setSelectedItem(CadImporter.Exporter.SIMLAB);
		pnl.commit(opts);
		// Choosing SIMLAB after Unreal Engine puts its presets into opts on commit, here with both
		// flags true.
		assertTrue(opts.get(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR));
		assertTrue(opts.get(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS));

		// the same choice again keeps what was edited since
		opts.remove(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS);
		// The key is removed and init runs again with SIMLAB still chosen. The flag then reads
		// back false rather than the preset true, so commit writes presets only when the choice
		// changes.
		pnl.init(opts);
		pnl.commit(opts);
		assertFalse(opts.get(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS));
	}
}
