/*
 * Checked exception that adds no fields or constructors of its own.
 */
package melvotra.util;

public class CancelledException extends Exception
{
	private static final long serialVersionUID = -6806627048488736948L;
}
