package melvotra.util;

/**
 * A change of a model that can be undone. A task manager runs it with {@link #exec()}, and may later run
 * {@link #undo()} and then {@link #exec()} again to redo it: exec must give the same result each time.
 */
public abstract class Task
{
	/** Makes the change */
	public abstract void exec();

	/** Takes back what {@link #exec()} changed */
	public abstract void undo();
}
