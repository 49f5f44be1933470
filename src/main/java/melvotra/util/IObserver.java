package melvotra.util;

/**
 * Told by an {@link IObservable} when it changes.
 */
public interface IObserver
{
	/** @param arg the change event, or null when none was given */
	void update(IObservable o, Object arg);
}
