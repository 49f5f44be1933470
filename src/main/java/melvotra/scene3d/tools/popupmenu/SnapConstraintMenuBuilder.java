package melvotra.scene3d.tools.popupmenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import melvotra.gui.BooleanAction;
import melvotra.gui.MenuBuilder;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.scene3d.tools.constraint.ConstantConstraintGen;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class SnapConstraintMenuBuilder implements IPopupMenuBuilder
{
    public final List<Pair<Object, IConstraintGen>> d_constraints;

    public SnapConstraintMenuBuilder(Pair<Object, IConstraintGen> ... constraints)
    {
        // Arrays.asList gives a fixed-size list backed by the passed array, so later writes to
        // that array show through.
        d_constraints = Arrays.asList(constraints);
    }

    public SnapConstraintMenuBuilder(Collection<Pair<Object, IConstraintGen>> constraints)
    {
        d_constraints = new ArrayList<>(constraints);
    }

    /**
     * Constructor.
     * @param args alternating names and constraints (constraint generators or snap constraints)
     */
    public SnapConstraintMenuBuilder(Object ... args)
    {
        // Capacity is half the argument count. For example, 5 arguments give 2.
        d_constraints = new ArrayList<>(args.length >> 1);

        // Arguments are read two at a time. Order within a pair does not matter, so ("Plane", gen)
        // and (gen, "Plane") both work.
        for (int m = 0; m < args.length; m += 2) {
            Object name = null;
            IConstraintGen constraint = null;

            // The bound on n stops at the array end, so an odd final argument is read alone and
            // then dropped, having no partner.
            for (int n = 0; n < 2 && n + m < args.length; n++) {
                Object arg = args[m + n];
                if (arg instanceof IConstraintGen) {
                    constraint = (IConstraintGen) arg;
                } else if (arg instanceof ISnapConstraint) {
                    constraint = new ConstantConstraintGen((ISnapConstraint) arg);
                } else {
                    // Anything that is not a constraint, including null, is taken as the name. If
                    // both arguments of a pair are constraints, the second wins.
                    name = arg;
                }
            }

            // Incomplete pairs are skipped without error, and later pairs are unaffected.
            if (name != null && constraint != null) {
                d_constraints.add(new Pair<>(name, constraint));
            }
        }
    }

    @Override
    public void buildMenu(IAdvancedTool tool, MenuBuilder menuBuilder)
    {
        // create a list of actions
        List<ConstraintAction> actions = new ArrayList<>(d_constraints.size());
        for (Pair<Object, IConstraintGen> constraint : d_constraints) {
            // Names come from toString, so v1 must not be null. Only the other constructors can
            // store a null name.
            actions.add(new ConstraintAction(tool, constraint.v1.toString(), constraint.v2));
        }

        // add to the menu builder
        menuBuilder.addMutuallyExclusive(actions);
    }

    protected static class ConstraintAction extends BooleanAction
    {
        private static final long serialVersionUID = -7014485830040692107L;
        private final IAdvancedTool d_tool;
        private final IConstraintGen d_constraint;

        /**
         * Constructor.
         * @param tool tool whose constraint is set by the action
         * @param name name of the action
         * @param constraint constraint to associate with the action
         */
        public ConstraintAction(IAdvancedTool tool, String name, IConstraintGen constraint)
        {
            // Starts selected when the tool's current generator matches this action's.
            super(name, theUtil.equal(tool.getConstraintGen(), constraint));
            d_tool = tool;
            d_constraint = constraint;
        }

        @Override
        protected void stateChanged()
        {
            // Deselection does nothing; selecting another action in the exclusive group sets its
            // generator.
            if (isSelected()) {
                d_tool.setConstraintGen(d_constraint);
                d_tool.repaintSurface();
            }
        }
    }

    /**
     * Toggles the current constraint by picking the next constraint.
     * @return {@code true} if a constraint was successfully toggled
     */
    public boolean toggleCurrentConstraint(IAdvancedTool tool)
    {
        // find the current constraint
        IConstraintGen currConstraint = tool.getConstraintGen();

        // toggle to the next constraint
        for (int m = 0; m < d_constraints.size(); m++) {
            // tool.getConstraintGen() must not be null when the list is non-empty. The first
            // matching entry wins.
            if (currConstraint.equals(d_constraints.get(m).v2)) {
                // Wraps around. With 3 entries and the current one at index 2, it moves to index
                // 0.
                currConstraint = d_constraints.get((m + 1) % d_constraints.size()).v2;
                tool.setConstraintGen(currConstraint);
                tool.repaintSurface();

                return true;
            }
        }

        // The current generator was not in the list, or the list is empty, so the tool is
        // unchanged.
        return false;
    }
}
