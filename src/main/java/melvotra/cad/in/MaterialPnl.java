/*
 * Builds an editor page for import material options from a list of properties, in the order given.
 * The PBR conversion property becomes a workflow combo plus one source combo per PBR channel, and
 * every other property becomes a check box. init fills the controls from a property set and commit
 * writes them back. The PBR option bits are not shown; they are read in init and handed back
 * unchanged in commit, so init should run before commit.
 */
package melvotra.cad.in;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.Global;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.Pair;

/**
 * Page of the material options of an import. It shows the options it is given, out of
 * {@link IGeomImportSession#REPLACE_IDENTICAL_MATERIALS}, {@link IGeomImportSession#IGNORE_TRANSPARENCY_COLOR},
 * {@link IGeomImportSession#DIRECTX_NORMALS} and {@link IGeomImportSession#PBR_CONVERSION}: the PBR workflow and,
 * for each PBR channel, its source (a constant or a component of a colour channel).
 */
public class MaterialPnl extends guiPanel implements IEditor<IPropertySet> {
	private static final long	serialVersionUID	= -6153871906541380617L;

	/**
	 * Label and tooltip for each boolean option. Every non-PBR property passed to the constructor
	 * needs an entry here, since the constructor reads v1 and v2 from the looked-up pair.
	 */
	private static final Map<Prop<?>,Pair<String,String>>	CHECK_TEXTS	= new LinkedHashMap<>();
	static {
		CHECK_TEXTS.put(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS, new Pair<>(Intl.intl("Replace identical materials"), Intl.intl("Materials with the same attributes become one material.")));
		CHECK_TEXTS.put(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR, new Pair<>(Intl.intl("Ignore transparency color"), Intl.intl("The transparency color of the materials is not used for their opacity.")));
		CHECK_TEXTS.put(IGeomImportSession.DIRECTX_NORMALS, new Pair<>(Intl.intl("DirectX normal maps"), Intl.intl("The normal maps point their green channel down, as DirectX does.")));
	}

	/**
	 * Linked so that init and commit visit the check boxes in the order the properties were given.
	 */
	private final Map<Prop<Boolean>,JCheckBox>							d_checks	= new LinkedHashMap<>();
	/**
	 * Stays empty unless PBR_CONVERSION was among the properties; commit uses that emptiness to
	 * decide whether to write the conversion.
	 */
	private final Map<MatChannel,guiComboBox<MaterialPbrConversion.SrcInfo>>	d_srcCBs	= new EnumMap<>(MatChannel.class);
	private final guiComboBox<IMatAttrs.Workflow>						d_workflowCB;

	/** option bits of the PBR conversion, kept as they are */
	private int															d_pbrOptions	= IGeomImportSession.PBR_CONVERSION.defVal.matOptions;

	@SuppressWarnings("unchecked")
	public MaterialPnl(List<Prop<?>> props) {
		this.d_workflowCB	= guiUtil.newCombo(IMatAttrs.Workflow.SPECULAR, Intl.intl("Specular"), Intl.intl("Specular color and glossiness"),
			IMatAttrs.Workflow.METALLIC, Intl.intl("Metallic"), Intl.intl("Metallic and roughness"));

		GridBagHelper	gb	= new GridBagHelper(this);
		for (final Prop<?> prop : props) {
			if (prop == IGeomImportSession.PBR_CONVERSION) {
				gb.addRow(Intl.intl("PBR Workflow:"), this.d_workflowCB, GridBagConstraints.NONE);
				for (final MatChannel chnl : MaterialPbrConversion.PBR_CHANNELS) {
					// The item list first comes from the channel's default source; init replaces
					// it with a list built around the stored source.
					final guiComboBox<MaterialPbrConversion.SrcInfo>	srcCB	= guiUtil.newCombo(src -> new Pair<String, String>(getName(src), null), getSources(chnl, MaterialPbrConversion.getDefaultSrcInfo(chnl)).toArray(new MaterialPbrConversion.SrcInfo[0]));
					this.d_srcCBs.put(chnl, srcCB);
					gb.addRow(getName(chnl) + ":", srcCB, GridBagConstraints.NONE);
				}
			} else {
				final JCheckBox	check	= new JCheckBox(CHECK_TEXTS.get(prop).v1);
				check.setToolTipText(CHECK_TEXTS.get(prop).v2);
				// Every property other than PBR_CONVERSION is taken to be boolean.
				this.d_checks.put((Prop<Boolean>) prop, check);
				gb.addFilledRow(check);
			}
		}
		gb.finalizeRows();
	}

	@Override
	public void init(IPropertySet dataObj) {
		// Check boxes are set from the stored values.
		this.d_checks.forEach((prop, check) -> check.setSelected(dataObj.get(prop)));

		// The conversion is read even when the page shows no PBR rows; the workflow combo is still
		// set, though it is not on the page then.
		final MaterialPbrConversion	pbr	= dataObj.get(IGeomImportSession.PBR_CONVERSION);
		this.d_workflowCB.setSelectedItem(pbr.workflow);
		this.d_pbrOptions	= pbr.matOptions;
		this.d_srcCBs.forEach((chnl, srcCB) -> {
			final MaterialPbrConversion.SrcInfo	src	= pbr.getSrcInfo(chnl);
			// The list is rebuilt so that the stored source, even an unusual one, is among the
			// items before it is selected.
			srcCB.setItems(getSources(chnl, src));
			srcCB.setSelectedItem(src);
		});
	}

	@Override
	public IPropertySet commit(IPropertySet dataObj) {
		this.d_checks.forEach((prop, check) -> dataObj.setIfNotDefault(prop, check.isSelected()));

		// With no source combos the stored conversion is left alone.
		if (!this.d_srcCBs.isEmpty()) {
			final Map<MatChannel,MaterialPbrConversion.SrcInfo>	srcs	= new EnumMap<>(MatChannel.class);
			this.d_srcCBs.forEach((chnl, srcCB) -> srcs.put(chnl, srcCB.getSelectedItem()));
			dataObj.set(IGeomImportSession.PBR_CONVERSION, new MaterialPbrConversion(this.d_workflowCB.getSelectedItem(), srcs, this.d_pbrOptions));
		}

		return dataObj;
	}

	@Override
	public guiPanel getEditorPanel() {
		return this;
	}

	/**
	 * @return the sources offered for the channel: a constant (the current one, or else the default), then each
	 * component of the colour channels among the PBR channels; the current source is one of them
	 */
	private static List<MaterialPbrConversion.SrcInfo> getSources(MatChannel chnl, MaterialPbrConversion.SrcInfo current) {
		final List<MaterialPbrConversion.SrcInfo>	srcs	= new ArrayList<>();
		// The constant slot keeps the stored constant's value; otherwise it offers the channel's
		// default.
		srcs.add((current.type == MaterialPbrConversion.SrcInfo.Type.CONSTANT) ? current : MaterialPbrConversion.getDefaultSrcInfo(chnl));
		for (final MatChannel srcChnl : MaterialPbrConversion.PBR_CHANNELS) {
			// Single-component channels give no components to choose from here.
			if (IMatAttrs.isSingleCompChannel(srcChnl))
				continue;
			for (final IMatAttrs.Component comp : IMatAttrs.Component.values()) {
				// The current object itself is reused when it matches, so selecting it in the
				// combo finds it.
				final boolean	isCurrent	= (current.chnl == srcChnl) && (current.chnlComp == comp);
				srcs.add(isCurrent ? current : MaterialPbrConversion.channel(srcChnl, comp));
			}
		}
		// A source not offered above, such as a component of a single-component channel, is
		// appended at the end.
		if (!srcs.contains(current))
			srcs.add(current);
		return srcs;
	}

	private static String getName(MaterialPbrConversion.SrcInfo src) {
		if (src.type == MaterialPbrConversion.SrcInfo.Type.CHANNEL)
			return String.format("%s (%s)", getName(src.chnl), src.chnlComp);
		// A constant whose three components are equal is shown as one number.
		if ((src.cVal.x == src.cVal.y) && (src.cVal.y == src.cVal.z))
			return String.format(Intl.intl("Constant: %s"), Global.format(src.cVal.x));
		return String.format(Intl.intl("Constant: %s, %s, %s"), Global.format(src.cVal.x), Global.format(src.cVal.y), Global.format(src.cVal.z));
	}

	/** @return the channel's name as shown, e.g. "Ambient Occlusion" */
	private static String getName(MatChannel chnl) {
		final StringBuilder	name	= new StringBuilder();
		for (final String word : chnl.name().split("_")) {
			if (name.length() > 0)
				name.append(' ');
			// Each underscore-separated word keeps its first letter and lower-cases the rest, so
			// AMBIENT_OCCLUSION becomes "Ambient Occlusion".
			name.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return Intl.intl(name.toString());
	}

}
