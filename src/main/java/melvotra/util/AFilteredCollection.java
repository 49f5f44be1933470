package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection constructed from another collection, by selective iteration.
 * Read-only, e.g. does not override add()
 *
 */
public abstract class AFilteredCollection<T, BaseT> extends AbstractCollection<T> implements IFilteredCollection<T> {
	/** Collection this is built from. */
	private final Collection<? extends BaseT> d_coll;
	
	/** Size if known. */
	private int d_size = -1;
	
	/**
	 * Cached results are never reset, so they assume the base collection and the filter stay
	 * unchanged after the first query.
	 */
	private Boolean d_cachedEmpty = null;
	
	/** True if we iterate through the entire collection,
	 * nothing is filtered out. */
	private Boolean d_cachedExclusive = null;
		
	@Override
	public abstract IFilteredIterator<T> iterator();
	protected abstract boolean accept(Object obj);
	
	public AFilteredCollection(Collection<? extends BaseT> coll) {
		d_coll = coll;
	}
	
	@Override
	public Collection<?> getUnfiltered() {
		return d_coll;
	}
	
	public Collection<? extends BaseT> getBase() {
		return d_coll;
	}	

	@Override
	public boolean contains(Object o) {
		// accept is checked first, so rejected objects never cost a lookup in the base collection.
		return accept(o) && d_coll.contains(o);
	}
	
	/* Can be implemented generically here
	 * but not optimal - optimized
	 * implementations should override.
	 */
	@Override
	public boolean isExclusive() {
		if(d_cachedExclusive == null) {
			// stop as soon as any element has been skipped
			IFilteredIterator<T> it = iterator();
			// Stops at the first skipped element instead of walking the whole collection.
			while(it.hasNext() && it.getSkippedCount() <= 0) {
				it.next();
			}
			d_cachedExclusive = (it.getSkippedCount() == 0);
		}
		return d_cachedExclusive;
	}
	
	@Override
	public boolean isExclusive(int count) {
		if(d_cachedExclusive != null) {
			// Only exclusive when nothing is filtered out and the base has exactly count elements.
			return d_cachedExclusive && d_coll.size() == count;
		} else {
			return d_coll.size() == count && isExclusive();			
		}
	}
	
	@Override
	public int size() {
		// -1 means not yet counted; counting walks the filtered iterator once.
		if(d_size == -1) {
			d_size = 0;
			Iterator<T> it = iterator();
			while(it.hasNext()) {
				d_size++;
				it.next();
			}
		}
		return d_size;
	}

    @Override
    public boolean isEmpty() {
    	if(d_cachedEmpty == null) {
    		// Checking one element is cheaper than counting all of them.
    		if(d_size == -1) {
    			// size unknown, so check for a first element
    			Iterator<T> it = iterator();
    			d_cachedEmpty = !it.hasNext();
    		} else {
    			// size known so just use it
        		d_cachedEmpty = (d_size == 0);
    		}    	
    	}
    	return d_cachedEmpty;
    }
	
}
