package eltabex.gui.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;

/**
 * The program's actions on the model.
 */
public class Actions {
	/**
	 * @return the objects a transform of the given objects moves: those not held by another of them (an object
	 *         held by another moves with it)
	 */
	public static Collection<IPyroObject> getTransformObjs(EltaBex app, PyroMod med, List<IPyroObject> objs) {
		List<IPyroObject> result = new ArrayList<>();
		for(IPyroObject obj : objs) {
			boolean held = false;
			for(IPyroObject other : objs) {
				if(other != obj && Hierarchy.flatten(other.getChildren(), IPyroObject.class).contains(obj)) {
					held = true;
					break;
				}
			}
			if(!held) {
				result.add(obj);
			}
		}
		return result;
	}
}
