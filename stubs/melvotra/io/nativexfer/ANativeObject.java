/*
 * Stand-in for the base of the Java objects that mirror an object of the native C++ renderer, which is
 * not rebuilt here. No native object is made; the bridge stand-in keeps what is sent to each mirror.
 */
package melvotra.io.nativexfer;

import java.io.Serializable;

public abstract class ANativeObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** A new native object, made on the Java side */
	protected ANativeObject()
	{
	}

	/** The mirror of a native object the renderer made: its registered type key and its native address */
	protected ANativeObject(Integer key, long cptr)
	{
	}

	/** The class whose native methods the object's calls are sent to */
	@SuppressWarnings("rawtypes")
	public abstract Class resolveNativeClass();
}
