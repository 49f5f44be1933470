/*
 * Checks that MRUFileList keeps the newest unique names up to its limit, and that store and load
 * go through Properties keys made of the list prefix, the entry prefix and a one-based index.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class MRUFileListTest
{
	@Test
	void keepsMostRecentUniqueFilesAndStoresThem()
	{
		MRUFileList mru = new MRUFileList("MRU.", "FILE_", 3);
		// With a limit of 3 and the newest name first: a, b, c gives c b a; b again moves it to
		// the front as b c a; d then gives d b c and drops a.
		for (String f : new String[] {"a", "b", "c", "b", "d"})
			mru.usedFile(f);
		assertArrayEquals(new String[] {"d", "b", "c"}, mru.getFileList());
		// Index 3 is past the last of the three entries, so the result is null rather than an
		// exception.
		assertNull(mru.getFilename(3));
		mru.removeFile("b");
		assertArrayEquals(new String[] {"d", "c"}, mru.getFileList());

		Properties props = new Properties();
		// This key lies beyond the two remaining entries, and store must remove it rather than
		// leave it behind.
		props.setProperty("MRU.FILE_3", "stale");
		mru.store(props);
		assertEquals("3", props.getProperty("MRU.MAX_ENTRIES"));
		assertEquals("d", props.getProperty("MRU.FILE_1"));
		assertEquals("c", props.getProperty("MRU.FILE_2"));
		assertNull(props.getProperty("MRU.FILE_3"));

		// loading takes the stored maximum; a smaller maximum drops the oldest
		MRUFileList loaded = new MRUFileList();
		props.setProperty("MRU.MAX_ENTRIES", "1");
		loaded.load(props);
		assertArrayEquals(new String[] {"d"}, loaded.getFileList());
		mru.setMaxEntries(1);
		assertArrayEquals(new String[] {"d"}, mru.getFileList());
	}
}
