/*
 * Defines the color properties used by the program, each a key string paired with an initial
 * color, and builds the color schemes that hold values for them on top of the scheme manager it
 * extends. The constructor registers a default, a black-background, a white-background and a
 * custom scheme, and makes the default current. load lets the superclass read saved settings and
 * then rewrites the built-in schemes with fixed values. store writes only the custom scheme by
 * taking the built-ins out around the superclass call. The three filling methods write into the
 * schemes through the property constants declared here.
 */
package eltabex;

import java.awt.Color;
import java.util.Properties;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.colorscheme.ColorScheme;
import melvotra.scene3d.SceneColors;
import melvotra.util.IPropertySet;

public class EltaBexColors extends ColorMgr {
	public static final IPropertySet.Prop<Color> BACKGROUND_COLOR = new IPropertySet.Prop<Color>("background",
			new Color(0x54596e));
	public static final IPropertySet.Prop<Color> TEXT_COLOR = new IPropertySet.Prop<Color>("text", Color.green);
	/**
	 * Color.YELLOW.brighter() has the same value as Color.YELLOW: brighter() divides each channel
	 * by 0.7 and caps it at 255, so 255 stays 255 and 0 stays 0.
	 */
	public static final IPropertySet.Prop<Color> OBST_HIGHLIGHT_COLOR = new IPropertySet.Prop<Color>("obst.highlight",
			Color.YELLOW.brighter());
	public static final IPropertySet.Prop<Color> GROUP_HIGHLIGHT_COLOR = new IPropertySet.Prop<Color>("group.highlight",
			Color.YELLOW.brighter());
	public static final IPropertySet.Prop<Color> GRID_COLOR = new IPropertySet.Prop<Color>("grid", new Color(0x626262));
	/**
	 * Orange is (255, 200, 0); brighter() turns 200 into min(285, 255) = 255, so this value is
	 * (255, 255, 0), the same as yellow.
	 */
	public static final IPropertySet.Prop<Color> THCP_COLOR = new IPropertySet.Prop<Color>("thcp", Color.ORANGE.brighter());
	public static final IPropertySet.Prop<Color> HEAT_DETECTOR_COLOR = new IPropertySet.Prop<Color>("heatDetector", Color.RED);
	public static final IPropertySet.Prop<Color> SMOKE_DETECTOR_COLOR = new IPropertySet.Prop<Color>("smokeDetector", Color.GREEN);
	public static final IPropertySet.Prop<Color> SPRK_COLOR = new IPropertySet.Prop<Color>("sprk", Color.BLUE);
	public static final IPropertySet.Prop<Color> AXIS_COLOR = new IPropertySet.Prop<Color>("axis", Color.YELLOW);
	public static final IPropertySet.Prop<Color> AXIS_BOX_COLOR = new IPropertySet.Prop<Color>("axis.box", new Color(0x696f89));
	public static final IPropertySet.Prop<Color> AXIS_TEXT_COLOR = new IPropertySet.Prop<Color>("axis.text", new Color(0xcccccc));
	public static final IPropertySet.Prop<Color> BOUNDARY_LINE_COLOR = new IPropertySet.Prop<Color>("boundary.line", Color.WHITE);
	public static final IPropertySet.Prop<Color> OBST_COLOR = new IPropertySet.Prop<Color>("obst", Color.RED);
	public static final IPropertySet.Prop<Color> SNAP_TO_GRID_COLOR = new IPropertySet.Prop<Color>("snapto.grid",
			new Color(0x61667f));
	public static final IPropertySet.Prop<Color> SNAP_TO_POINTS_COLOR = new IPropertySet.Prop<Color>(
			"snapto.points", new Color(0x898fa9));
	public static final IPropertySet.Prop<Color> ORIGIN2D_COLOR = new IPropertySet.Prop<Color>("origin2D", new Color(
			0.65f, 0.65f, 0.65f));
	/**
	 * These three reuse the property objects from SceneColors instead of creating new ones, so a
	 * color a scheme sets for them is set under the same properties that SceneColors exposes.
	 */
	public static final IPropertySet.Prop<Color> TOOL_COLOR = SceneColors.TOOL_COLOR;
	public static final IPropertySet.Prop<Color> TOOL_GUIDES_COLOR = SceneColors.TOOL_GUIDES_COLOR;
	public static final IPropertySet.Prop<Color> SNAP_POINT_COLOR = SceneColors.SNAP_POINT_COLOR;
	/**
	 * Alpha 128 out of 255 makes the selection about half transparent, so text under it stays
	 * visible.
	 */
	public static final IPropertySet.Prop<Color> FDS_SEL_COLOR = new IPropertySet.Prop<Color>("fds.selection", new Color(119, 161, 254, 128));
	/**
	 * The initial value is null, and every filling method below also stores null for this key, so
	 * code reading it has to accept a null color.
	 */
	public static final IPropertySet.Prop<Color> FDS_SEL_TEXT_COLOR = new IPropertySet.Prop<Color>("fds.selection.text", null);
	public static final IPropertySet.Prop<Color> FDS_KEYWORD_COLOR = new IPropertySet.Prop<Color>("fds.keyword", new Color(69, 69, 69));
	/**
	 * The keys do not follow the field names: SPECIAL uses fds.symbol, REFERENCE uses fds.textval
	 * and VALUE uses fds.numberval, so saved settings appear under these keys.
	 */
	public static final IPropertySet.Prop<Color> FDS_SPECIAL_COLOR = new IPropertySet.Prop<Color>("fds.symbol", new Color(165, 107, 194));
	public static final IPropertySet.Prop<Color> FDS_REFERENCE_COLOR = new IPropertySet.Prop<Color>("fds.textval", new Color(83, 172, 42));
	public static final IPropertySet.Prop<Color> FDS_VALUE_COLOR = new IPropertySet.Prop<Color>("fds.numberval", new Color(0, 125, 209));
	public static final IPropertySet.Prop<Color> FDS_COMMENT_COLOR = new IPropertySet.Prop<Color>("fds.comment", new Color(204, 204, 204));
	/**
	 * Each dark variant has its own key with a Dark suffix; of the six pairs, only the
	 * special-symbol color is the same in both sets, (165, 107, 194).
	 */
	public static final IPropertySet.Prop<Color> FDS_SEL_COLOR_DARK = new IPropertySet.Prop<Color>("fds.selectionDark", new Color(19, 95, 253, 128));
	public static final IPropertySet.Prop<Color> FDS_SEL_TEXT_COLOR_DARK = new IPropertySet.Prop<Color>("fds.selectionDark.text", null);
	public static final IPropertySet.Prop<Color> FDS_KEYWORD_COLOR_DARK = new IPropertySet.Prop<Color>("fds.keywordDark", new Color(197, 214, 232));
	public static final IPropertySet.Prop<Color> FDS_SPECIAL_COLOR_DARK = new IPropertySet.Prop<Color>("fds.symbolDark", new Color(165, 107, 194));
	public static final IPropertySet.Prop<Color> FDS_REFERENCE_COLOR_DARK = new IPropertySet.Prop<Color>("fds.textvalDark", new Color(102, 140, 84));
	public static final IPropertySet.Prop<Color> FDS_VALUE_COLOR_DARK = new IPropertySet.Prop<Color>("fds.numbervalDark", new Color(87, 163, 214));
	public static final IPropertySet.Prop<Color> FDS_COMMENT_COLOR_DARK = new IPropertySet.Prop<Color>("fds.commentDark", new Color(115, 115, 115));
	private ColorScheme d_defaultColors = null;
	/**
	 * Kept so load can refill these two schemes and store can remove and re-add them.
	 */
	private ColorScheme d_blackBackground;
	private ColorScheme d_whiteBackground;
	private ColorScheme d_custom; 
	/**
	 * Static, so every instance of this class registers and refills the same scheme object.
	 */
	public static final ColorScheme DEFAULT = new ColorScheme(Intl.intl("Default"));

	/**
	 * DEFAULT is registered and made current first; the black and white schemes are filled before
	 * they are added.
	 */
	public EltaBexColors() {
		addScheme(DEFAULT);
		setCurrentColorScheme(DEFAULT);
		d_blackBackground = new ColorScheme(Intl.intl("Black Background"));
		setBlackColors(d_blackBackground);
		addScheme(d_blackBackground);
		d_whiteBackground = new ColorScheme(Intl.intl("White Background"));
		setWhiteColors(d_whiteBackground);
		addScheme(d_whiteBackground);
		// Seeded with the black-background values and not kept in a field, so load never resets
		// it, and since store removes only the three built-ins, this is the scheme whose colors
		// are written out.
		ColorScheme custom = new ColorScheme(Intl.intl("Custom"));
		setBlackColors(custom);
		addScheme(custom);
	}


	@Override
	public void load(Properties props) {
		super.load(props);
		setBlackColors(d_blackBackground);
		setWhiteColors(d_whiteBackground);
		setDefaultColors(DEFAULT);
	}

	/**
	 * Sets only the tool, guide and snap-point colors and the FDS colors on the given scheme; the
	 * background, grid, axis and other scene colors of DEFAULT are not set here.
	 */
	private void setDefaultColors(ColorScheme scheme) {
		// not customizeable colors
		scheme.setColor(TOOL_COLOR, new Color((float) .576, (float) .822, 1));
		// Float channels are scaled by 255 and rounded, so (.376, .722, 1) becomes (96, 184, 255);
		// the white scheme sets the same guide color.
		scheme.setColor(TOOL_GUIDES_COLOR, new Color((float) .376, (float) .722, 1));
		scheme.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());

		//FDS
		scheme.setColor(FDS_SEL_COLOR, new Color(119, 161, 254, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR, null);
		// These FDS values repeat the constants' initial colors and appear again in setBlackColors
		// and setWhiteColors; a change has to be made in all four places to keep them equal.
		scheme.setColor(FDS_KEYWORD_COLOR, new Color(69, 69, 69));
		scheme.setColor(FDS_SPECIAL_COLOR, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR, new Color(83, 172, 42));
		scheme.setColor(FDS_VALUE_COLOR, new Color(0, 125, 209));
		scheme.setColor(FDS_COMMENT_COLOR, new Color(204, 204, 204));
		scheme.setColor(FDS_SEL_COLOR_DARK, new Color(19, 95, 253, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR_DARK, null);
		scheme.setColor(FDS_KEYWORD_COLOR_DARK, new Color(197, 214, 232));
		scheme.setColor(FDS_SPECIAL_COLOR_DARK, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR_DARK, new Color(102, 140, 84));
		scheme.setColor(FDS_VALUE_COLOR_DARK, new Color(87, 163, 214));
		scheme.setColor(FDS_COMMENT_COLOR_DARK, new Color(115, 115, 115));
	}

	/**
	 * Fills every scene property with values for a dark background, then the same FDS values the
	 * other schemes use; it is applied to both the black-background and the custom scheme.
	 */
	private void setBlackColors(ColorScheme scheme) {
		scheme.setColor(BACKGROUND_COLOR, Color.BLACK);
		scheme.setColor(TEXT_COLOR, Color.WHITE);
		scheme.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
		scheme.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		// Float channels scale by 255 and round: (0.3, 0.3, 0.4) gives (77, 77, 102), a dim
		// blue-gray.
		scheme.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
		scheme.setColor(THCP_COLOR, Color.ORANGE.brighter());
		scheme.setColor(HEAT_DETECTOR_COLOR, Color.RED);
		scheme.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
		scheme.setColor(SPRK_COLOR, Color.BLUE);
		scheme.setColor(AXIS_COLOR, Color.YELLOW);
		scheme.setColor(AXIS_BOX_COLOR, Color.DARK_GRAY);
		scheme.setColor(AXIS_TEXT_COLOR, Color.WHITE);
		scheme.setColor(OBST_COLOR, Color.RED);
		scheme.setColor(SNAP_TO_GRID_COLOR, Color.DARK_GRAY);
		scheme.setColor(ORIGIN2D_COLOR, new Color(0.45f, 0.45f, 0.45f));
		scheme.setColor(SNAP_TO_POINTS_COLOR, Color.LIGHT_GRAY);
		scheme.setColor(TOOL_COLOR, Color.GREEN);
		// darker() multiplies each channel by 0.7 and truncates, so green goes from 255 to 178 to
		// 124, giving (0, 124, 0).
		scheme.setColor(TOOL_GUIDES_COLOR, Color.GREEN.darker().darker());
		scheme.setColor(BOUNDARY_LINE_COLOR, Color.WHITE);
		scheme.setColor(SNAP_POINT_COLOR, Color.GREEN.brighter());
		//FDS
		scheme.setColor(FDS_SEL_COLOR, new Color(119, 161, 254, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR, null);
		scheme.setColor(FDS_KEYWORD_COLOR, new Color(69, 69, 69));
		scheme.setColor(FDS_SPECIAL_COLOR, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR, new Color(83, 172, 42));
		scheme.setColor(FDS_VALUE_COLOR, new Color(0, 125, 209));
		scheme.setColor(FDS_COMMENT_COLOR, new Color(204, 204, 204));
		scheme.setColor(FDS_SEL_COLOR_DARK, new Color(19, 95, 253, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR_DARK, null);
		scheme.setColor(FDS_KEYWORD_COLOR_DARK, new Color(197, 214, 232));
		scheme.setColor(FDS_SPECIAL_COLOR_DARK, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR_DARK, new Color(102, 140, 84));
		scheme.setColor(FDS_VALUE_COLOR_DARK, new Color(87, 163, 214));
		scheme.setColor(FDS_COMMENT_COLOR_DARK, new Color(115, 115, 115));
	}

	/**
	 * Static because it reads only the constants; sets light-background values, with the axis,
	 * axis text and boundary colors switched to dark ones.
	 */
	private static void setWhiteColors(ColorScheme scheme) {
		scheme.setColor(BACKGROUND_COLOR, Color.white);
		scheme.setColor(TEXT_COLOR, Color.black);
		scheme.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
		scheme.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		scheme.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
		scheme.setColor(THCP_COLOR, Color.ORANGE.brighter());
		scheme.setColor(HEAT_DETECTOR_COLOR, Color.RED);
		scheme.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
		scheme.setColor(SPRK_COLOR, Color.BLUE);
		scheme.setColor(AXIS_COLOR, Color.blue);
		scheme.setColor(AXIS_BOX_COLOR, Color.lightGray);
		scheme.setColor(AXIS_TEXT_COLOR, Color.black);
		scheme.setColor(OBST_COLOR, Color.RED);
		scheme.setColor(SNAP_TO_GRID_COLOR, new Color(0.9f, 0.9f, 0.9f));
		// Pure black marks the 2D origin here, against 0.45 gray (115) in the black scheme and
		// 0.65 gray (166) as the initial value.
		scheme.setColor(ORIGIN2D_COLOR, new Color(0f, 0f, 0f));
		scheme.setColor(SNAP_TO_POINTS_COLOR, new Color(0.55f, 0.55f, 0.55f));
		// (0.251, 0.251, 1) scales to (64, 64, 255).
		scheme.setColor(TOOL_COLOR, new Color((float) 0.251, (float) 0.251, 1));
		scheme.setColor(TOOL_GUIDES_COLOR, new Color((float) .376, (float) .722, 1));
		scheme.setColor(BOUNDARY_LINE_COLOR, Color.BLACK);
		scheme.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());
		//FDS
		scheme.setColor(FDS_SEL_COLOR, new Color(119, 161, 254, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR, null);
		scheme.setColor(FDS_KEYWORD_COLOR, new Color(69, 69, 69));
		scheme.setColor(FDS_SPECIAL_COLOR, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR, new Color(83, 172, 42));
		scheme.setColor(FDS_VALUE_COLOR, new Color(0, 125, 209));
		scheme.setColor(FDS_COMMENT_COLOR, new Color(204, 204, 204));
		scheme.setColor(FDS_SEL_COLOR_DARK, new Color(19, 95, 253, 128));
		scheme.setColor(FDS_SEL_TEXT_COLOR_DARK, null);
		scheme.setColor(FDS_KEYWORD_COLOR_DARK, new Color(197, 214, 232));
		scheme.setColor(FDS_SPECIAL_COLOR_DARK, new Color(165, 107, 194));
		scheme.setColor(FDS_REFERENCE_COLOR_DARK, new Color(102, 140, 84));
		scheme.setColor(FDS_VALUE_COLOR_DARK, new Color(87, 163, 214));
		scheme.setColor(FDS_COMMENT_COLOR_DARK, new Color(115, 115, 115));
	}


	@Override
	public void store(Properties props) {
		// built-in schemes are not persisted
		removeScheme(d_blackBackground.getName());
		removeScheme(d_whiteBackground.getName());
		removeScheme(DEFAULT.getName());
		super.store(props);
		// Without these calls, the three built-in schemes would stay removed after a save.
		addScheme(d_blackBackground);
		addScheme(d_whiteBackground);
		addScheme(DEFAULT);
	}


}
