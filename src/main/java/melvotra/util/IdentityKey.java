package melvotra.util;

/** Wraps an object so that it is compared by identity (==, identity hash code), not equals. */
final class IdentityKey<T>
{
	final T d_obj;

	@SuppressWarnings("unchecked")
	IdentityKey(Object obj)
	{
		d_obj = (T)obj;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof IdentityKey && ((IdentityKey<?>)obj).d_obj == d_obj;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(d_obj);
	}
}
