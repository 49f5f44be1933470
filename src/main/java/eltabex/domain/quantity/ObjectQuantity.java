package eltabex.domain.quantity;

/** A quantity measured for given objects, e.g. the mass flow of one gas species. */
public class ObjectQuantity implements IQuantity {
	private final Quantity d_quantity;

	/** The objects the quantity is measured for */
	public final Object[] objects;

	public ObjectQuantity(Quantity quantity, Object... objects) {
		d_quantity = quantity;
		this.objects = objects;
	}

	@Override
	public Quantity get() {
		return d_quantity;
	}
}
