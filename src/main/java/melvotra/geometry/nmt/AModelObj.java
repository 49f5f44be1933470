package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.IntPredicate;

import melvotra.geometry.AABox;

/**
 * Root class of all non-manifold topology model objects
 *
 */
public abstract class AModelObj implements Serializable, Cloneable {
	/** {@link Serializable} flag */
	static final long serialVersionUID = 1L;
	/** Group identifiers */
	public int[] groups = new int[0];

	/**
	 * Get bounds of this model object
	 *
	 * @return bounds of this model object
	 */
	public abstract AABox getBounds();

	/**
	 * Add given integer to {@link #groups} (if not already present) in this object
	 *
	 * @param groupid
	 *            integer value to add to {@link #groups}
	 */
	public void addGroup(int groupid) {
		// The field is reassigned because the merge returns the array to use from now on.
		groups = NmtUtil.mergeGroupIds(groups, groupid);
	}

	/**
	 * Add given integer array to {@link #groups} (integers will be added if not already present) in
	 * this object
	 *
	 * @param groupids
	 *            integer array whose values will be added to {@link #groups}
	 */
	public void addGroups(int[] groupids) {
		groups = NmtUtil.mergeGroupIds(groups, groupids);
	}

	/**
	 * Returns true if given integer in {@link #groups} in this object
	 *
	 * @param id
	 *            value to search for in {@link #groups}
	 * @return true if given integer in {@link #groups} in this object
	 */
	public boolean partOfGroup(int id) {
		return NmtUtil.findGroup(groups, id);
	}

	/**
	 * Returns true if any value in {@link #groups} in this object passes the given predicate
	 *
	 * @param groupids
	 *            function to test for each group ID, returning true when predicate condition
	 *            satisfied
	 * @return true if predicate returned true for any value in groups
	 */
	public boolean testGroups(IntPredicate groupids) {
		return NmtUtil.testGroups(groups, groupids);
	}

	/**
	 * Filter this object's group IDs. Removes IDs that match groupids.
	 *
	 * @param groupids
	 *            predicate determining whether a group ID should be removed
	 * @return true if one or more group IDs was removed
	 */
	public boolean removeGroupsIf(IntPredicate groupids) {
		int numKeep = 0;
		int[] temp = new int[groups.length];
		for (int m = 0; m < groups.length; m++) {
			int group = groups[m];
			if (!groupids.test(group)) {
				temp[numKeep++] = groups[m];
			}
		}
		// Nothing matched, so the current array is kept and false reports that nothing changed.
		if (numKeep == groups.length) {
			return false;
		}
		// A new array is allocated rather than editing in place. clone() is shallow and a clone
		// shares the groups array, so the clone is not changed by this.
		groups = new int[numKeep];
		for (int m = 0; m < numKeep; m++) {
			groups[m] = temp[m];
		}
		return true;
	}

	/**
	 * Remove the given group ids from this object's group list.
	 *
	 * @param groupids
	 *            values to remove from {@link #groups}
	 * @return true if {@link #groups} was modified
	 */
	public boolean removeGroups(int[] groupids) {
		// A current ID is dropped if it appears anywhere in groupids.
		return removeGroupsIf((group) -> NmtUtil.findGroup(groupids, group));
	}

	/**
	 * Remove a single group id from this object's group list.
	 *
	 * @param groupid
	 *            value to remove from {@link #groups}
	 * @return true if {@link #groups} was modified
	 */
	public boolean removeGroup(int groupid) {
		return removeGroupsIf((group) -> group == groupid);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Object.clone makes a shallow copy. The groups array and every subclass reference are
		// shared with the original until reassigned.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
			return null;
		}
	}

	/**
	 * Hook for subclasses to write links held in transient fields, which default serialization
	 * skips. The base object has none.
	 */
	public void writeTopology(ObjectOutputStream oos) throws IOException {
		// do nothing
	}

	/**
	 * Must read exactly what writeTopology wrote, in the same order. The version lets the stored
	 * format differ between models.
	 */
	public void readTopology(ObjectInputStream ois, Model.Version version) throws IOException, ClassNotFoundException {
		// do nothing
	}
}
