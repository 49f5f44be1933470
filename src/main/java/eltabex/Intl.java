package eltabex;

/** Text shown to the user. The program ships in English, so a text is its own translation. */
public class Intl {
	public static String intl(final String text) {
		return text;
	}
}
