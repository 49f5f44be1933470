package eltabex.domain.tasks;

import melvotra.util.Task;

/**
 * Replaces a value held somewhere by another: {@link #set(Object)} puts the new value in, and undo puts the old
 * one back.
 */
public abstract class AReplaceRefTask<T> extends Task {
	private final T d_oldVal;
	private final T d_newVal;

	public AReplaceRefTask(T oldVal, T newVal) {
		d_oldVal = oldVal;
		d_newVal = newVal;
	}

	/** Puts the value where it is held */
	protected abstract void set(T obj);

	@Override
	public void exec() {
		set(d_newVal);
	}

	@Override
	public void undo() {
		set(d_oldVal);
	}
}
