/*
 * Checks three pieces of the native bridge. SceneRenderOptionsCopier reads through to a source
 * option set except where its filter rejects a property, forwards the source's change events for
 * accepted properties and keeps its own writes. TextRenderer must return its default font path.
 * VideoCompressor must return its properties in converted units.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.gui.Application;
import melvotra.units.UnitDouble;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet.Prop;
import melvotra.video.IVideoCompressor;

class RendererBridgeTest
{
	/**
	 * Relies on ALL_PROPS holding one Boolean property per effect stage in ordinal order; the cast
	 * is unchecked.
	 */
	@SuppressWarnings("unchecked")
	static Prop<Boolean> prop(SceneRenderer.EffectStage stage)
	{
		return (Prop<Boolean>) ISceneRenderOptions.ALL_PROPS.get(stage.ordinal());
	}

	@Test
	void copierFollowsTheSourceThroughItsFilter()
	{
		Prop<Boolean> ao = prop(SceneRenderer.EffectStage.AMBIENT_OCCLUSION);
		Prop<Boolean> sky = prop(SceneRenderer.EffectStage.SKYBOX);
		Prop<Boolean> blur = prop(SceneRenderer.EffectStage.MOTIONBLUR);
		SceneRenderOptions src = new SceneRenderOptions();
		src.set(ao, true);
		src.set(blur, true);
		SceneRenderOptionsCopier copy = new SceneRenderOptionsCopier(src, p -> p != blur);
		assertTrue(copy.get(ao));
		assertFalse(copy.get(blur));
		// BACKGROUND was never set on the source, yet the copier reads it as true.
		assertTrue(copy.get(prop(SceneRenderer.EffectStage.BACKGROUND)));

		List<Object> events = new ArrayList<>();
		IObserver obs = (o, arg) -> events.add(arg);
		copy.addObserver(obs, false);
		src.set(sky, true);
		src.set(blur, true);
		src.set(ao, false);
		// Changes to blur are filtered out, so only sky and ao reach the observer, in the order
		// they were made.
		assertEquals(List.of(sky, ao), events);
		assertTrue(copy.get(sky));
		assertFalse(copy.get(blur));
		// After the source sets ao to false, the copier reports ao as not defined.
		assertFalse(copy.isDefined(ao));

		// A write to the copier goes to its own native props and leaves the source unchanged.
		copy.set(sky, false);
		assertTrue(src.get(sky));
		assertFalse(copy.getNativeProps().get(sky));
	}

	@Test
	void textRendererFallsBackToTheLibFont()
	{
		// The font lookup needs an application instance, so one is created when none exists yet.
		if (Application.getApp() == null)
		{
			new Application() {};
		}
		assertEquals("lib/Code2003Miao.ttf", TextRenderer.getDefaultFont());
	}

	@Test
	void videoCompressorPropsCrossTheBridgeInTheirUnits()
	{
		VideoCompressor vc = new VideoCompressor(1, 0L);
		// 2000 bit/ms equals 2,000,000 bit/s, and 75 % equals 0.75 as a plain ratio.
		vc.set(IVideoCompressor.DATARATE, new UnitDouble(2000, Unit.valueOf("bit/ms")));
		vc.set(IVideoCompressor.QUALITY, new UnitDouble(75, Unit.valueOf("%")));
		assertEquals(2e6, vc.get(IVideoCompressor.DATARATE).get(SI.BIT.divide(SI.SECOND)), 1e-6);
		assertEquals(0.75, vc.get(IVideoCompressor.QUALITY).get(Unit.ONE), 1e-12);
	}
}
