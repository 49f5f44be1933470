package melvotra.geometry.manip;

import java.util.function.Consumer;

/**
 * Interface implemented for objects that can be manipulated (e.g. moved and scaled) by manipulator handles
 *
 */
public interface IManipulatable {
	/**
	 * Add manipulator handles for this object to the given consumer of manipulator handles
	 *
	 * @param out {@link Consumer}
	 *            of {@link IHandle}s to which to add handles
	 */
	void generateManipHandles(Consumer<? super IHandle> out);
}
