package eltabex.domain.quantity;

/** A quantity that a device measures, with the objects it is measured for (if any). */
public interface IQuantity {
	/** @return the kind of quantity */
	Quantity get();
}
