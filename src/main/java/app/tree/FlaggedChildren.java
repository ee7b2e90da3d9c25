package app.tree;

import syntax.Term;
import traverse.Traverser;

/**
 * Children function for a term that passes a fixed flag along when collecting the
 * term's children.
 */
public class FlaggedChildren implements Traverser.ChildFunction {

    /** Flag passed along with each term. */
    public final boolean flag;

    public FlaggedChildren(boolean flag) {
        this.flag = flag;
    }


    @Override public Iterable children(Object object) {
        // Any non-null object that is not a Term throws ClassCastException here.
        Term term = (Term) object;
        // Every term receives the same flag.
        return TreeChildren.flaggedChildren(flag, term);
    }
}
