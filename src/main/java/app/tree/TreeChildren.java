package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import syntax.ExprList;
import syntax.Term;

/**
 * The child lists that the tree's children functions (DefaultChildren, FlaggedChildren) hand to
 * traverse.Traverser.
 */
final class TreeChildren {

    /** The terms of an expression list, in order. */
    static Iterable<Term> children(ExprList exprList) {
        return exprList.terms;
    }

    /**
     * The arguments of a term. With the flag set they come last to first (for a walk from the
     * right), otherwise in order.
     */
    static Iterable<Term> flaggedChildren(boolean flag, Term term) {
        if (!flag) {
            return term.args.terms;
        }
        List<Term> reversed = new ArrayList<>(term.args.terms);
        Collections.reverse(reversed);
        return reversed;
    }
}
