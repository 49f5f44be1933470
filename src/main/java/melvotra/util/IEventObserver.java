package melvotra.util;

/**
 * Observer of an {@link Events} hub; notified once per batch of changes.
 */
public interface IEventObserver
{
	void update(Events events);
}
