/*
 * Callback interface taking one primitive boolean argument and returning nothing.
 */
package melvotra.util;

public interface BooleanConsumer
{
	public void accept(boolean value);
}
