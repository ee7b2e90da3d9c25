package syntax;

/**
 * A node of the syntax tree: a term and the expression list of its arguments (empty for an atom).
 */
public class Term {

    /** The arguments of the term. */
    public final ExprList args;

    public Term(ExprList args) {
        this.args = args != null ? args : new ExprList(null);
    }
}
