/*
 * Stand-in for melvotra.util.Win32Native, the Windows calls behind the native dialogs (window handles).
 * There is no Windows window here: findHwnd answers 0, "no window".
 */
package melvotra.util;

import java.awt.Component;

public final class Win32Native
{
	private Win32Native()
	{
	}

	/** The Windows handle of the window that holds the component; 0 when there is none */
	public static long findHwnd(Component c)
	{
		return 0;
	}
}
