package melvotra.cad.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.util.Map;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;

class MaterialPbrConversionTest {
	@Test
	void eachChannelTakesItsSourceOrADefaultConstant() {
		final MaterialPbrConversion conv = new MaterialPbrConversion(IMatAttrs.Workflow.METALLIC,
				Map.of(MatChannel.METALLIC, MaterialPbrConversion.channel(MatChannel.SPECULAR, IMatAttrs.Component.B)), 0x0004);

		final MaterialPbrConversion.SrcInfo metallic = conv.getSrcInfo(MatChannel.METALLIC);
		assertEquals(MaterialPbrConversion.SrcInfo.Type.CHANNEL, metallic.type);
		assertEquals(MatChannel.SPECULAR, metallic.chnl);
		assertEquals(IMatAttrs.Component.B, metallic.chnlComp);
		assertNull(metallic.cVal);
		assertEquals(0x0004, conv.matOptions);

		assertEquals(MaterialPbrConversion.SrcInfo.Type.CONSTANT, conv.getSrcInfo(MatChannel.ROUGHNESS).type);
		assertEquals(new Point3d(.9, .9, .9), conv.getSrcInfo(MatChannel.ROUGHNESS).cVal);
		assertEquals(new Point3d(.1, .1, .1), conv.getSrcInfo(MatChannel.GLOSSINESS).cVal);
		assertEquals(new Point3d(1, 1, 1), conv.getSrcInfo(MatChannel.AMBIENT_OCCLUSION).cVal); // unoccluded
		assertEquals(new Point3d(0, 0, 0), conv.getSrcInfo(MatChannel.SPECULAR).cVal); // no highlight
		assertEquals(new Point3d(1, 0, 0), MaterialPbrConversion.constant(Color.RED).cVal);
	}

	@Test
	void takesOnlySettableOptionsAndPbrChannels() {
		assertThrows(AssertionError.class, () -> new MaterialPbrConversion(IMatAttrs.Workflow.SPECULAR, Map.of(), 0x0001));
		assertThrows(AssertionError.class, () -> new MaterialPbrConversion(IMatAttrs.Workflow.SPECULAR,
				Map.of(MatChannel.DIFFUSE, MaterialPbrConversion.constant(1)), 0));
	}
}
