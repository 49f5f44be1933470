package eltabex.mv.displays;

import java.util.Optional;
import java.util.function.Function;

import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.ModelScene;

/**
 * A display manager of the program: it shows objects of one kind in scenes of the model views.
 */
public interface IPyroDisplayMgr<T> extends IDisplayMgr<T> {
	/** @return the scene the manager draws in for each render target; empty where it draws nothing */
	public Function<RenderTarget, Optional<ModelScene>> getScenes();
}
