/*
 * Checks that a list of size n built from a function holds the function's values for indexes 0 to
 * n - 1, here i * i for 0 to 3.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListFromFunctionTest
{
	@Test
	void readOnlyListOfTheFunctionValues()
	{
		List<Integer> squares = new ListFromFunction<>(i -> i * i, 4);
		assertEquals(Arrays.asList(0, 1, 4, 9), squares);
	}
}
