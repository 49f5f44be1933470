/*
 * Describes which transforms a geometry allows, with constant rules for free, axis-aligned,
 * translate-and-scale-only and invertible transforms. Rules are combined with group, which
 * flattens nested composites and removes duplicates. A CompositeDOF then accepts a transform only
 * when every member accepts it, and it collects every member's rule text. isAligned looks through
 * composites for the axis-aligned rule.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import melvotra.Intl;
import melvotra.geometry.objs.transform.TransformInfo;

public interface IDOF {

    public static final IDOF FREE = new IDOF() {
	@Override
	public void describeRules(Set<String> rules) {
	}

	@Override
	public boolean accept(TransformInfo ti) {
	    return true;
	}

	@Override
	public String toString() {
	    return "FREE";
	}
    };
    /**
     * Accepts only transforms that GeomUtil.isAxisAligned judges aligned within 1e-6.
     */
    public static final IDOF ALIGNED = new IDOF() {
	private static final double TOLERANCE = 1e-6;

	@Override
	public boolean accept(TransformInfo ti) {
	    return GeomUtil.isAxisAligned(ti, TOLERANCE);
	}

	@Override
	public void describeRules(Set<String> rules) {
	    rules.add(Intl.intl("Rotation must be in 90 degree increments about the X, Y, or Z axis."));
	}

	@Override
	public String toString() {
	    return "ALIGNED";
	}
    };
    /**
     * Accepts transforms that GeomUtil.isTranslateScaleOnly passes within 1e-6, matching the rule
     * that forbids rotation and mirroring.
     */
    public static final IDOF NONE = new IDOF() {
	private static final double TOLERANCE = 1e-6;

	@Override
	public boolean accept(TransformInfo ti) {
	    return GeomUtil.isTranslateScaleOnly(ti, TOLERANCE);
	}

	@Override
	public void describeRules(Set<String> rules) {
	    rules.add(Intl.intl("Rotation and mirroring are not allowed."));
	}

	@Override
	public String toString() {
	    return "NONE";
	}
    };
    public static final IDOF INVERTIBLE = new IDOF() {
	@Override
	public boolean accept(TransformInfo ti) {
	    return ti.isInvertible();
	}

	@Override
	public void describeRules(Set<String> rules) {
	    rules.add(Intl.intl("Transformation must be invertible."));
	}

	@Override
	public String toString() {
	    return "INVERTIBLE";
	}
    };

    public boolean accept(TransformInfo ti);

    public void describeRules(Set<String> rules);

    /**
     * An empty collection gives FREE, and a single element is returned as is, even if it is a
     * composite. Otherwise composites are flattened into a set; group(ALIGNED, NONE) becomes a
     * composite of both, while group(NONE, NONE) becomes NONE. Flattening only empty composites
     * leaves nothing, which also gives FREE.
     */
    public static IDOF group(Collection<? extends IDOF> dofs) {
	if (dofs.isEmpty()) {
	    return FREE;
	} else if (dofs.size() == 1) {
	    return dofs.iterator().next();
	} else {
	    Set<IDOF> dofSet = new HashSet<>();
	    CompositeDOF.flatten(dofs, dofSet);
	    if (dofSet.isEmpty()) {
		return FREE;
	    } else if (dofSet.size() == 1) {
		return dofSet.iterator().next();
	    } else {
		return new CompositeDOF(dofSet);
	    }
	}
    }

    public static IDOF group(IDOF... dofs) {
	return group(Arrays.asList(dofs));
    }

    public static class CompositeDOF implements IDOF {

	public final Set<? extends IDOF> dofs;

	private CompositeDOF(Set<? extends IDOF> dofs) {
	    this.dofs = dofs;
	}

	/**
	 * Recurses through nested composites, so the result holds only non-composite rules.
	 */
	public static void flatten(Collection<? extends IDOF> dofs, Collection<IDOF> result) {
	    for (IDOF dof : dofs) {
		if (dof instanceof CompositeDOF) {
		    flatten(((CompositeDOF) dof).dofs, result);
		} else {
		    result.add(dof);
		}
	    }
	}

	@Override
	public int hashCode() {
	    return 0xfa923f ^ dofs.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
	    if (obj == this) {
		return true;
	    } else if (obj != null && obj.getClass().equals(this.getClass())) {
		CompositeDOF dof = ((CompositeDOF) obj);
		return dof.dofs.equals(this.dofs);
	    } else {
		return false;
	    }
	}

	/**
	 * An empty member set accepts every transform. Otherwise the first member that rejects ends
	 * the check.
	 */
	@Override
	public boolean accept(TransformInfo ti) {
	    for (IDOF dof : dofs) {
		if (!dof.accept(ti)) {
		    return false;
		}
	    }
	    return true;
	}

	@Override
	public void describeRules(Set<String> rules) {
	    for (IDOF dof : dofs) {
		dof.describeRules(rules);
	    }
	}
    }

    /**
     * True when ALIGNED is the given rule or appears at any depth inside a composite, so
     * group(ALIGNED, NONE) still counts as aligned.
     */
    public static boolean isAligned(IDOF dof) {
	if (dof == ALIGNED) {
	    return true;
	} else if (dof instanceof CompositeDOF) {
	    CompositeDOF group = (CompositeDOF) dof;
	    for (IDOF dofChild : group.dofs) {
		if (isAligned(dofChild)) {
		    return true;
		}
	    }
	}
	return false;
    }
}
