package melvotra.util;

import java.util.Set;

/**
 * Record of the objects of one type that were added, removed or changed since the
 * last dispatch of events.
 */
public interface IEventRecord<T>
{
	/**
	 * @param change Change key given to {@link Events#changed(Object, Object...)};
	 * {@link Events#EVT_GENERAL} asks for any change
	 * @return True if some object was changed with the given key
	 */
	boolean containsChange(Object change);

	/**
	 * @param change Change key given to {@link Events#changed(Object, Object...)};
	 * {@link Events#EVT_GENERAL} asks for any change
	 * @return Objects changed with the given key (not those added or removed)
	 */
	Set<T> getChangedObjs(Object change);

	Set<T> getAddedObjs();

	Set<T> getRemovedObjs();
}
