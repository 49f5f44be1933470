package eltabex;

/** Text shown to the user, translated as {@link melvotra.Intl} does. */
public class Intl extends melvotra.Intl {
}
