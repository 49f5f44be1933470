/*
 * Checks that an old CompoundFilter read back through Hits.roundTrip acts as a Predicate that
 * joins its two filters by its logic. With alwaysTrue and alwaysFalse under ACCEPT_ALL, it must
 * reject any input.
 */
package melvotra.legacy.v12.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import melvotra.geometry.objs.Hits;
import melvotra.util.Predicates;

@SuppressWarnings("deprecation")
class FiltersTest
{
	@Test
	@SuppressWarnings("unchecked")
	void v12CompoundFilterReadsBackAsAPredicate() throws Exception
	{
		Filters.CompoundFilter<Object> old = new Filters.CompoundFilter<>();
		old.f1 = Predicates.alwaysTrue();
		old.f2 = Predicates.alwaysFalse();
		old.logic = Filters.Logic.ACCEPT_ALL;
		assertFalse(((Predicate<Object>)Hits.roundTrip(old)).test("x")); // both must accept
	}
}
