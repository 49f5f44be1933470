package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import melvotra.gui.Application;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.units.UnitDouble;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet.Prop;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;

class RendererBridgeTest
{
	static List<NativeManager.Call> calls(Object self)
	{
		return Native.manager.calls(self);
	}

	static List<String> names(Object self)
	{
		return calls(self).stream().map(NativeManager.Call::method).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	static Prop<Boolean> prop(SceneRenderer.EffectStage stage)
	{
		return (Prop<Boolean>) ISceneRenderOptions.ALL_PROPS.get(stage.ordinal());
	}

	@Test
	void sceneRendererSendsObjectsCameraModeAndEffects()
	{
		ModelScene scene = new ModelScene(new OrthoCamera(10, -10, 10));
		StringRenderer label = new StringRenderer();
		SceneRenderer r = new SceneRenderer(scene);
		r.add(label);
		r.remove(label);
		r.setMode(SceneRenderer.Mode.Z_FIT_ONLY);
		r.setEffectEnabled(SceneRenderer.EffectStage.AMBIENT_OCCLUSION, true);

		assertEquals(List.of("setCamera", "setMode", "add", "add", "remove", "setMode", "setEffectEnabled"), names(r));
		assertSame(scene.getCamera(), calls(r).get(0).args().get(0));
		assertEquals(List.of(scene), calls(r).get(2).args());
		assertEquals(List.of(label), calls(r).get(4).args());
		assertEquals(List.of(1), calls(r).get(5).args());
		assertTrue(r.isEffectEnabled(SceneRenderer.EffectStage.AMBIENT_OCCLUSION));
		assertFalse(r.isEffectEnabled(SceneRenderer.EffectStage.SKYBOX));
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
		assertTrue(copy.get(prop(SceneRenderer.EffectStage.BACKGROUND)));

		List<Object> events = new ArrayList<>();
		IObserver obs = (o, arg) -> events.add(arg);
		copy.addObserver(obs, false);
		src.set(sky, true);
		src.set(blur, true);
		src.set(ao, false);
		assertEquals(List.of(sky, ao), events);
		assertTrue(copy.get(sky));
		assertFalse(copy.get(blur));
		assertFalse(copy.isDefined(ao));

		copy.set(sky, false);
		assertTrue(src.get(sky));
		assertSame(copy.getNativeProps(), copy.getNativeProps());
		assertFalse(copy.getNativeProps().get(sky));
	}

	@Test
	void textRendererDefaultsAndMissingFont()
	{
		if (Application.getApp() == null)
		{
			new Application() {};
		}
		assertEquals("lib/Code2003Miao.ttf", TextRenderer.getDefaultFont());
		TextRenderer tr = new TextRenderer();
		assertEquals(List.of("lib/Code2003Miao.ttf"), calls(tr).get(0).args());
		assertEquals(TextRenderer.RENDERTYPE_TEXTURE, tr.getRenderType());
		assertEquals(TextRenderer.MODE_2D, tr.getMode(0));
		assertFalse(tr.isLeaderEnabled());
		tr.setMode(TextRenderer.MODE_3D);
		tr.setLeaderEnabled(true);
		assertEquals(TextRenderer.MODE_3D, tr.getMode(0));
		assertTrue(tr.isLeaderEnabled());
	}

	@Test
	void videoCompressorPropsAndVirtualSurfaceGoThroughTheBridge()
	{
		VideoCompressor vc = new VideoCompressor(1, 0L);
		vc.set(IVideoCompressor.DATARATE, new UnitDouble(2000, Unit.valueOf("bit/ms")));
		vc.set(IVideoCompressor.QUALITY, new UnitDouble(0.75, Unit.ONE));
		assertEquals(2e6, vc.get(IVideoCompressor.DATARATE).get(SI.BIT.divide(SI.SECOND)), 1e-6);
		assertEquals(0.75, vc.get(IVideoCompressor.QUALITY).get(Unit.ONE), 1e-12);
		assertEquals(List.of("DataRate", 2000000), calls(vc).get(0).args());
		assertFalse(vc.hasPropsDlg(new JPanel()));
		assertEquals(List.of(), new VideoCompressors().getCompressors(IVideoCompressors.Type.VIDEO));

		ViewTest.Surface backing = new ViewTest.Surface(null);
		ViewTest.Surface other = new ViewTest.Surface(null);
		VirtualRenderSurface vrs = new VirtualRenderSurface(backing);
		assertSame(backing, vrs.getBackingSurface());
		vrs.setBackingSurface(other);
		assertSame(other, vrs.getBackingSurface());
		vrs.repaint();
		assertEquals("render", names(vrs).get(names(vrs).size() - 1));
	}
}
