/*
 * Stand-in for the bridge to the native C++ renderer (melvotra.io.nativexfer), which is not rebuilt here.
 * Native.manager takes the calls the Java side of the renderer sends; see NativeManager.
 */
package melvotra.io.nativexfer;

public final class Native
{
	/** The one bridge every native object's calls go through */
	public static NativeManager manager = new NativeManager();

	private Native()
	{
	}
}
