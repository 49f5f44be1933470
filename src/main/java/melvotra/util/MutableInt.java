/*
 * Wraps an int that can be changed in place, with pre and post increment and decrement that behave
 * like the ++ and -- operators.
 */
package melvotra.util;

public class MutableInt {
	public int val;

	public MutableInt() {
		this(0);
	}

	public MutableInt(final int initVal) {
		this.val = initVal;
	}

	public void set(final int val) {
		this.val = val;
	}

	/**
	 * Same as preInc: returns the value after it is increased.
	 */
	public int inc() {
		return this.preInc();
	}

	public int preInc() {
		return ++this.val;
	}

	public int postInc() {
		final int val = this.val;
		this.val++;
		return val;
	}

	public int preDec() {
		return --this.val;
	}

	public int postDec() {
		final int val = this.val;
		this.val--;
		return val;
	}
}
