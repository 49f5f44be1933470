package melvotra.scene3d;

import java.awt.Color;

import melvotra.util.IPropertySet;

/** Colours of the 3D scene that the mouse tools draw with */
public class SceneColors {
	public static final IPropertySet.Prop<Color> TOOL_COLOR = new IPropertySet.Prop<Color>("tool",
			new Color(.576f, .822f, 1f));
	public static final IPropertySet.Prop<Color> TOOL_GUIDES_COLOR = new IPropertySet.Prop<Color>("tool.guides",
			new Color(.376f, .722f, 1f));
	public static final IPropertySet.Prop<Color> SNAP_POINT_COLOR = new IPropertySet.Prop<Color>("snap.point",
			Color.BLUE.brighter());
}
