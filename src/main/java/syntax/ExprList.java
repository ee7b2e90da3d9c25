package syntax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list of expressions (terms), in source order. */
public class ExprList {

    /** The terms of the list; never null, not modifiable. */
    public final List<Term> terms;

    public ExprList(List<Term> terms) {
        this.terms = terms != null ? Collections.unmodifiableList(new ArrayList<>(terms)) : Collections.<Term>emptyList();
    }
}
