package melvotra.util;

/**
 * Something that tells its {@link IObserver}s when it changes.
 */
public interface IObservable
{
	/** Registers an observer; with weakRef the observer is held only weakly. */
	void addObserver(IObserver observer, boolean weakRef);

	void deleteObserver(IObserver observer);
}
