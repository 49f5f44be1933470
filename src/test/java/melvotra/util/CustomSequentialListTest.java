/*
 * Checks a read-only list built from a head element and a successor function that ends at null. It
 * covers size, indexed access, indexOf and a serialization round trip.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class CustomSequentialListTest
{
	@Test
	void listsHeadAndSuccessorsUntilNull() throws Exception
	{
		// The intersection cast makes the lambda serializable, which writing the list needs. 4 has
		// no successor, so the list runs from 1 to 4.
		Function<Integer, Integer> next = (Function<Integer, Integer> & Serializable)i -> i < 4 ? i + 1 : null;
		CustomSequentialList<Integer> list = new CustomSequentialList<>(1, next);
		assertEquals(Arrays.asList(1, 2, 3, 4), list);
		assertEquals(4, list.size());
		assertEquals(3, list.get(2));
		assertEquals(2, list.indexOf(3));
		// A null head gives an empty list.
		assertTrue(new CustomSequentialList<Integer>(null, next).isEmpty());
		// Adding throws, as the list cannot be modified.
		assertThrows(UnsupportedOperationException.class, () -> list.add(5));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(list);
		}
		@SuppressWarnings("unchecked")
		List<Integer> copy = (List<Integer>)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(4, copy.size());
		assertEquals(list, copy);
	}
}
