/*
 * Lets the user say which exporter produced an FBX file and turns that choice into import option
 * defaults in a shared property set. The constructor reads the detected exporter to label the
 * combo. init loads the stored EXPORTER into the combo, and commit writes the selection back. When
 * the selection changes, commit calls the static initExporter, which seeds the matching
 * IGeomImportSession options.
 */
package melvotra.cad.in;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.Pair;

public class ExporterPnl extends guiPanel implements IEditor<IPropertySet> {
	private static final long	serialVersionUID	= 1843191537870041567L;

	/**
	 * Defaults to UNKNOWN, so an unset property set still maps to a combo entry and a handled
	 * switch case.
	 */
	public static final Prop<CadImporter.Exporter>	EXPORTER			= new Prop<>(ExporterPnl.class.getSimpleName() + ".EXPORTER", CadImporter.Exporter.UNKNOWN);
	/**
	 * Read only in the constructor, to tag the matching combo entry; with the null default no
	 * entry is tagged.
	 */
	public static final Prop<CadImporter.Exporter>	DETECTED_EXPORTER	= new Prop<>(ExporterPnl.class.getSimpleName() + ".DETECTED_EXPORTER", null);

	public static final List<Prop<?>>	PROPS	= Arrays.asList(
		EXPORTER,
		DETECTED_EXPORTER
	);

	private final guiComboBox<CadImporter.Exporter>		d_exporterCB;

	private CadImporter.Exporter				d_detectedExporter	= null;

	public ExporterPnl(IPropertySet props) {
		// Assigned before the combo is built because the labeling lambda below reads this field.
		this.d_detectedExporter	= props.get(DETECTED_EXPORTER);

		this.d_exporterCB	= guiUtil.<CadImporter.Exporter>newCombo(exporter -> {
			String	name	= exporter.name;
			// UNKNOWN is never tagged, even when detected. For example, a detected SIMLAB shows
			// its name plus " (detected)", and every other entry shows its plain name.
			if ((exporter == this.d_detectedExporter) && (exporter != CadImporter.Exporter.UNKNOWN))
				name	= String.format("%s (detected)", name);
			return new Pair<String, String>(name, exporter.desc);
		}, CadImporter.Exporter.values());

		GridBagHelper	gb	= new GridBagHelper(this);

		final guiLabel	whichLbl	= new guiLabel(Intl.intl("Which software was used to export the FBX file?"));
		whichLbl.setToolTipText(Intl.intl("This controls which options are selected in the following steps."));
		gb.addFilledRow(whichLbl);

		gb.addIndentRow(this.d_exporterCB, GridBagConstraints.NONE);

		gb.finalizeRows();
	}

	@Override
	public void init(IPropertySet dataObj) {
		// Only the combo is reloaded; the detected tag stays as read at construction.
		this.d_exporterCB.setSelectedItem(dataObj.get(EXPORTER));
	}

	@Override
	public IPropertySet commit(IPropertySet dataObj) {
		final CadImporter.Exporter	newVal	= this.d_exporterCB.getSelectedItem();
		// Defaults are reseeded only when the choice changes, so committing the same exporter
		// again leaves other options alone.
		if (newVal != dataObj.get(EXPORTER))
			initExporter(dataObj, newVal);
		dataObj.setIfNotDefault(EXPORTER, newVal);

		return dataObj;
	}

	/**
	 * Sets EXPORTER unconditionally, then writes the options for that exporter. The exporter must
	 * be non-null, since a switch on null throws NullPointerException.
	 */
	public static void initExporter(IPropertySet dataObj, CadImporter.Exporter exporter) {
		dataObj.set(EXPORTER, exporter);

		switch (exporter) {
			case SIMLAB:
				dataObj.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, true);
				dataObj.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, true);
				break;

			case UNREAL_ENGINE: {
				// Unreal Engine exports using rgb-packed textures with DirectX normals
				dataObj.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, false);
				dataObj.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, false);
				dataObj.setIfNotDefault(IGeomImportSession.DIRECTX_NORMALS, true);

				// Every key here is in MaterialPbrConversion.PBR_CHANNELS, and 0x0040 lies inside
				// the 0x0044 settable mask, so the constructor's assertions hold.
				final Map<MatChannel,MaterialPbrConversion.SrcInfo>	conversions	= new EnumMap<>(MatChannel.class);
				conversions.put(MatChannel.METALLIC, MaterialPbrConversion.channel(MatChannel.SPECULAR, IMatAttrs.Component.B));
				conversions.put(MatChannel.ROUGHNESS, MaterialPbrConversion.channel(MatChannel.SPECULAR, IMatAttrs.Component.G));
				conversions.put(MatChannel.AMBIENT_OCCLUSION, MaterialPbrConversion.channel(MatChannel.SPECULAR, IMatAttrs.Component.R));
				dataObj.setIfNotDefault(IGeomImportSession.PBR_CONVERSION, new MaterialPbrConversion(IMatAttrs.Workflow.METALLIC, conversions, 0x0040));
			}	break;

			case UNKNOWN:
				dataObj.setIfNotDefault(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, false);
				dataObj.setIfNotDefault(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, false);
				break;
		}
	}

	@Override
	public guiPanel getEditorPanel() {
		return this;
	}

}
