/*
 * Declares one equality test, surrogateEquals, which ICyclicSurrogate implements by delegating to
 * cyclicEquals.
 */
package melvotra.util;

public interface ISurrogate {
	boolean surrogateEquals(Object comparable);
}
