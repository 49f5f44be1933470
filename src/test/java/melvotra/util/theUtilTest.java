package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import melvotra.util.IPropertySet.Prop;

class theUtilTest
{
	public static final Prop<String> NAME = new Prop<>("name", "");
	public static final Prop<Object> LINK = new Prop<>("link", null);
	static final Prop<String> HIDDEN = new Prop<>("hidden", "");
	public static final String NOT_A_PROP = "x";

	/** A node that is equal to another when their property sets are (cyclically) equal. */
	private static class Node extends PropertySet implements ICyclicSurrogate
	{
		@Override
		public boolean cyclicEquals(Object other, HashSet<UnorderedPair<Object, Object>> comparedSet)
		{
			return other instanceof Node && cyclicCompare((Node)other, Stream.of(NAME, LINK), comparedSet);
		}
	}

	@Test
	void surrogateAndCyclicEquality()
	{
		// two rings a1 -> b1 -> a1 and a2 -> b2 -> a2
		Node a1 = new Node(), b1 = new Node(), a2 = new Node(), b2 = new Node();
		for (Node[] n : new Node[][] {{a1, b1}, {a2, b2}}) {
			n[0].set(NAME, "a");
			n[1].set(NAME, "b");
			n[0].set(LINK, n[1]);
			n[1].set(LINK, n[0]);
		}
		assertTrue(theUtil.equal(a1, a2));
		assertTrue(a1.surrogateCompare(a2, Stream.of(NAME, LINK)));
		assertFalse(theUtil.equal(a1, b2));
		b2.set(NAME, "c");
		assertFalse(theUtil.equal(a1, a2));
		assertFalse(theUtil.equal("a", null));
		assertTrue(theUtil.equal(null, null));
	}

	@Test
	void wildcardMatch()
	{
		assertTrue(theUtil.wildcardMatch("Front Door", "*door*", true));
		assertFalse(theUtil.wildcardMatch("Front Door", "*door*", false));
		assertTrue(theUtil.wildcardMatch("abcbd", "a*b?", false));
		assertTrue(theUtil.wildcardMatch("", "*", false));
		assertFalse(theUtil.wildcardMatch("abc", "a?", false));
	}

	@Test
	void publicStaticPropsOfAClass()
	{
		assertEquals(Arrays.asList(NAME, LINK), IPropertySet.getAllDeclaredPublicStaticProps(theUtilTest.class));
	}
}
