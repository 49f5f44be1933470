package eltabex.domain;

/** A gas species of the FDS model, known by its name. */
public class ExSpec {
	private final String d_name;

	public ExSpec(String name) {
		d_name = name;
	}

	public String getName() {
		return d_name;
	}
}
