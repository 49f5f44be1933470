/*
 * Functional-style interface mapping two int arguments to one double result.
 */
package melvotra.util;

public interface BiIntToDoubleFunction
{
	abstract double applyAsDouble(int a, int b);
}
