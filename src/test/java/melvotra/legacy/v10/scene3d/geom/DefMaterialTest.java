/*
 * Checks that a deprecated DefMaterial converts through toMatAttrs to a MatAttrs holding the same
 * values that its own get lookups return. Its private fields are filled by reflection, as a loaded
 * model would fill them.
 */
package melvotra.legacy.v10.scene3d.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;

@SuppressWarnings("deprecation")
class DefMaterialTest {
	/**
	 * Writes a private field by name; a renamed field fails here with NoSuchFieldException.
	 */
	private static void set(DefMaterial mat, String field, Object val) throws ReflectiveOperationException {
		final Field f = DefMaterial.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(mat, val);
	}

	@Test
	void oldMaterialGivesTheSameAttributes() throws ReflectiveOperationException {
		// as read from an old model
		final DefMaterial old = new DefMaterial();
		set(old, "d_diffuseColor", new Color(200, 100, 50, 51));
		set(old, "d_diffuseTex", new Texture(null));
		set(old, "d_diffuseFade", 0.25);
		set(old, "d_normal", new Texture(null));

		final MatAttrs attrs = old.toMatAttrs();
		// The diffuse colour loses its alpha, which becomes the transparency channel as 1 - 51/255
		// = 0.8.
		assertEquals(new Color(200, 100, 50), attrs.get(IMatAttrs.DIFFUSE_COLOR));
		assertEquals(0.8, attrs.getValue(MatChannel.TRANSPARENCY), 1e-9); // alpha 51 is 20 % opaque
		// The textures must come through as the same objects, not copies.
		assertSame(old.get(IMatAttrs.DIFFUSE_TEXTURE), attrs.get(IMatAttrs.DIFFUSE_TEXTURE));
		assertEquals(old.get(IMatAttrs.DIFFUSE_FADE), attrs.get(IMatAttrs.DIFFUSE_FADE));
		assertSame(old.get(IMatAttrs.NORMAL), attrs.get(IMatAttrs.NORMAL));
		assertEquals(old.get(IMatAttrs.OPTIONS), attrs.get(IMatAttrs.OPTIONS));
	}
}
