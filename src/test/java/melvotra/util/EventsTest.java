/*
 * Checks the event hub. While paused, it batches added, removed and changed events per class and
 * fires one observer call on the last resume. Type queries see supertypes, interfaces and
 * exclusions. The observer turns the Sub record into one summary string per call, so the test can
 * compare both the number of calls and their contents.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EventsTest {
	/**
	 * Sub is both a Base and Marked, while Other is only a Base, so type queries can be told
	 * apart.
	 */
	interface Marked {}
	static class Base {}
	static class Sub extends Base implements Marked {}
	static class Other extends Base {}

	@Test
	void batchFiresOnceWithCoalescedRecordsPerClass() {
		final Events events = new Events();
		final Sub s1 = new Sub(), s2 = new Sub(), s3 = new Sub(), gone = new Sub();
		final List<String> seen = new ArrayList<>();
		final IEventObserver obs = evts -> {
			final IEventRecord<Sub> rec = evts.getEvents(Sub.class);
			// Records, in order: the added count, whether s2 was removed, whether s3 changed under
			// KEY, whether any OTHER change exists, and the count of general-channel changes.
			seen.add(rec.getAddedObjs().size() + " " + rec.getRemovedObjs().contains(s2) + " "
					+ rec.getChangedObjs("KEY").contains(s3) + " " + rec.containsChange("OTHER") + " "
					+ rec.getChangedObjs(EventChannel.EVT_GENERAL).size());
		};
		events.addObserver(obs);

		events.pause();
		events.added(s1, gone);
		events.removed(gone); // added and removed in one batch: no trace
		events.changed(s1, "KEY"); // a change to an added object is no change of its own
		events.removed(s2);
		events.changed(s3, "KEY");
		// A second pause nests, so the first resume returns false and fires nothing; the second
		// resume returns true and fires once.
		events.pause();
		events.changed(s3);
		assertFalse(events.resume());
		assertTrue(seen.isEmpty());
		assertTrue(events.resume());
		// gone is added and then removed, which leaves one added object, s1. s2 is removed, and s3
		// changed under KEY and once on the general channel. There is no OTHER change.
		assertEquals(List.of("1 true true false 1"), seen);

		// unpaused, every event fires at once; afterwards the records are empty
		events.added(new Sub());
		// Unpaused, the add fires at once, which makes a second call.
		assertEquals(2, seen.size());
		assertSame(EmptyEventRec.INSTANCE, events.getEvents(Sub.class));

		// pause(false) ignores events
		events.pause(false);
		// After pause(false), the add reports false and nothing reaches the observer, even on
		// resume.
		assertFalse(events.added(new Sub()));
		assertFalse(events.resume());
		assertEquals(2, seen.size());
	}

	@Test
	void getEventsAnswersForSupertypesAndExclusions() {
		final Events events = new Events();
		final Sub sub = new Sub();
		final Other other = new Other();
		events.pause();
		events.added(sub, other);

		assertEquals(Set.of(sub, other), events.getEvents(Base.class).getAddedObjs());
		assertEquals(Set.of(sub), events.getEvents(Marked.class).getAddedObjs());
		// Asking for Base while excluding Other leaves only sub.
		assertEquals(Set.of(sub), events.getEvents(Base.class, Other.class).getAddedObjs());
		assertTrue(events.isAffected(Marked.class));
		assertFalse(events.isAffected(String.class));
		// String matches neither the added objects nor their channels.
		assertTrue(events.isChannelAffected(Marked.class));
		assertFalse(events.isChannelAffected(String.class));
	}
}
