/*
 * Checks that a composite transform preview passes each call on to a basic preview and to a
 * geometry-display preview, using small in-memory display managers. Disp records its displayed
 * objects, and the ones in the scene, in insertion-ordered sets. Hook names displays, records an
 * animation per display and tracks hidden displays. The test sets a translation, toggles copy mode
 * back and forth and ends the preview, checking the sets after each step.
 */
package melvotra.scene3d.transformpreview;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Function;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.PrimTransformAnim;
import melvotra.util.Pair;

public class TransformPreviewTest
{
	/** Keeps the objects it displays, and which of them are in the scene */
	public static class Disp<T> implements IDisplayMgr<T>
	{
		/**
		 * displays holds every object added through addDisplays. inScene is the part of it
		 * currently in the scene, which removeFromScene and addToScene also change.
		 */
		public final Set<T> displays = new LinkedHashSet<>(), inScene = new LinkedHashSet<>();

		public void removeAll() { }
		public void addDisplays(Collection<? extends T> objs) { displays.addAll(objs); inScene.addAll(objs); }
		public void updateDisplays(Collection<? extends T> objs) { }
		public void removeDisplays(Collection<? extends T> objs) { displays.removeAll(objs); inScene.removeAll(objs); }
		public void updateVisibility(Collection<? extends T> objs) { }
		public void removeFromScene(Collection<? extends T> objs) { inScene.removeAll(objs); }
		public void addToScene(Collection<? extends T> objs) { inScene.addAll(objs); }
		public ITransformPreview getTransformPreview(IDisplayMgr<? super T> m, Collection<? extends T> objs, boolean copy) { return null; }
	}

	/** A display is named after its object, "copy a" in the copies; copies are hidden or shown */
	static class Hook implements GeomDispTransformPreview.IAppHook<String, String>
	{
		final Disp<String> copies = new Disp<>();
		final Map<String, PrimTransformAnim> anims = new HashMap<>();
		final Set<String> hidden = new HashSet<>();

		/**
		 * For any manager other than copies, the display is the object itself. In copies it is
		 * "copy " plus the object, or null while the object has no display there.
		 */
		public String getDisplay(IDisplayMgr<String> m, String obj) { return m != copies ? obj : copies.displays.contains(obj) ? "copy " + obj : null; }
		public void setDispAnim(IDisplayMgr<String> m, Collection<? extends String> ds, Function<String, PrimTransformAnim> anim) { ds.forEach(d -> anims.put(d, anim.apply(d))); }
		public void hide(IDisplayMgr<String> m, Collection<? extends String> ds) { hidden.addAll(ds); }
		/**
		 * Matching a pair's visibility clears the hidden mark of the pair's second display.
		 */
		public void copyVis(IDisplayMgr<String> m1, IDisplayMgr<String> m2, Collection<Pair<String, String>> ds) { ds.forEach(d -> hidden.remove(d.v2)); }
		public void transformUpdated(IDisplayMgr<String> m) { }
	}

	@Test
	void previewsHideOrMoveTheOriginalsShowCopiesInCopyModeAndEndRestores()
	{
		Disp<String> originals = new Disp<>(), copies = new Disp<>(), animated = new Disp<>();
		originals.addDisplays(List.of("a", "b"));
		Hook hook = new Hook();
		ITransformPreview preview = new CompositeTransformPreview(List.of(
				new BasicTransformPreview<>(originals, copies, List.of("a"), false),
				new GeomDispTransformPreview<>(animated, hook.copies, List.of("a"), false, hook)));
		Matrix4d move = new Matrix4d();
		move.set(new Vector3d(1, 0, 0));
		preview.setTransform(move);
		// a copy stands in for the moving original, or the original's display moves
		assertEquals(Set.of("b"), originals.inScene);
		// The basic preview takes a out of the originals' scene and shows it in copies, leaving b
		// untouched.
		assertEquals(Set.of("a"), copies.inScene);

		preview.setCopyMode(true);
		assertEquals(Set.of("a", "b"), originals.inScene);
		// In copy mode the original a returns to the scene, and the geometry preview gives a a
		// display in the hook's copy manager.
		assertEquals(Set.of("a"), hook.copies.displays);
		preview.setCopyMode(false);
		// Leaving copy mode hides the copy display "copy a", and entering copy mode again clears
		// that mark.
		assertEquals(Set.of("copy a"), hook.hidden);
		preview.setCopyMode(true);
		assertEquals(Set.of(), hook.hidden);

		preview.end();
		assertEquals(Set.of("a", "b"), originals.inScene);
		// Ending puts the originals back in the scene and resets a's animation to the identity
		// animation.
		assertSame(GeomDispTransformPreview.IDENTITY_ANIM, hook.anims.get("a"));
	}
}
