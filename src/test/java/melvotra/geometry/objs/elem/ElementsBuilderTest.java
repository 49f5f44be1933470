package melvotra.geometry.objs.elem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.util.IPropertySet;

class ElementsBuilderTest
{
	@Test
	void perPrimitiveValuesAcrossBatchesSubsetsAndUVs()
	{
		IPropertySet cw = Elements.newElements();
		cw.set(Elements.ORIENT, new ElementUniform<>(Orient.CW));
		cw.set(Elements.UV, Map.of("uv0", new ElementUniform<>(new Point2d(1, 2))));

		ElementsBuilder builder = new ElementsBuilder();
		builder.add(Elements.NONE, 1);             // a batch with defaults only
		builder.add(Elements.finalizeElements(cw), 2);
		builder.next(1);                           // one more primitive with defaults
		IPropertySet all = builder.finish();

		IElemSource<Orient> orient = all.get(Elements.ORIENT);
		// Prims 1 + 2 + 1: prim 0 defaults, prims 1 and 2 are CW, prim 3 defaults.
		assertEquals(4, orient.getNumPrims());
		assertEquals(Orient.CCW, orient.getPrimElement(0));
		assertEquals(Orient.CW, orient.getPrimElement(1));
		assertEquals(Orient.CCW, orient.getPrimElement(3));

		// the UV set covers its own batch only
		IElemSource<Point2d> uv = all.get(Elements.UV).get("uv0");
		// Prim 0 comes from the NONE batch, which carries no UV, so its value is null.
		assertNull(uv.getPrimElement(0));
		assertEquals(new Point2d(1, 2), uv.getPrimElement(2));

		// a window of primitives 2 and 3, and the per-primitive lookup
		IElemSource<Orient> window = new ElementSubList<>(orient, 2, 2);
		assertEquals(Orient.CW, window.getPrimElement(0));
		assertEquals(Orient.CW, Elements.subset(all, 2, 1).get(Elements.ORIENT).getPrimElement(0));
		assertEquals(Orient.CW, Elements.getPerPrimElements(all, 1).getElement(Elements.ORIENT).get());

		// a uniform source stays one value whatever part is taken
		ElementUniform<Orient> uniform = new ElementUniform<>(Orient.CW);
		assertSame(uniform, uniform.subset(5, 3));
		assertEquals(Orient.CW, Elements.getUniformVal(uniform).get());
		// A builder given nothing returns the shared NONE set itself.
		assertSame(Elements.NONE, new ElementsBuilder().finish());

		// a batch that ends inside a range of a composite source takes only that part of the range
		ElementBuilder<Integer> ranges = new ElementBuilder<>(new ElementUniform<>(0));
		for(int v = 1; v <= 3; v++)
			ranges.add(new ElementUniform<>(v), 2); // 1 1 2 2 3 3
		IElemSource<Integer> threeRanges = ranges.finish();
		ElementBuilder<Integer> composite = new ElementBuilder<>(new ElementUniform<>(0));
		composite.add(threeRanges.subset(1, 2), 2); // 1 2
		composite.add(new ElementUniform<>(9), 2); // 1 2 9 9
		ElementBuilder<Integer> cut = new ElementBuilder<>(new ElementUniform<>(0));
		cut.add(composite.finish(), 1); // 1
		cut.add(threeRanges.subset(3, 2), 2); // 1 2 3
		IElemSource<Integer> result = cut.finish();
		// The result crosses the composite's cut, 1 of "1 2 9 9", into 2 and 3 from the original
		// ranges.
		assertEquals(3, result.getNumPrims());
		assertEquals(List.of(1, 2, 3), List.of(result.getPrimElement(0), result.getPrimElement(1), result.getPrimElement(2)));
	}
}
