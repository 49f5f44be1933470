package eltabex.domain.quantity;

/** Where FDS measures a quantity: in the gas phase or at a solid boundary. */
public enum QuantityType {
	GAS, SOLID
}
