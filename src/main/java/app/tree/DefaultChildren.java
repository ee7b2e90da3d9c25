package app.tree;

import syntax.ExprList;
import traverse.Traverser;

/** Children function that returns the default children of an expression list. */
public class DefaultChildren implements Traverser.ChildFunction {

    public static final DefaultChildren INSTANCE = new DefaultChildren();

    @Override public Iterable children(Object object) {
        // Any non-null object other than an ExprList fails here with ClassCastException.
        ExprList exprList = (ExprList) object;
        return TreeChildren.children(exprList);
    }
}
