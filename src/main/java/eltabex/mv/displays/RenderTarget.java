package eltabex.mv.displays;

/**
 * Where a display manager draws.
 */
public enum RenderTarget {
	/** The 3D model view */
	MODEL_VIEW
}
