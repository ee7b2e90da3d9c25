package traverse;

/**
 * Tree walking over trees whose shape is given from outside: a ChildFunction names, for each node,
 * the nodes below it (app.tree.DefaultChildren for expression lists, app.tree.FlaggedChildren for
 * terms).
 */
public final class Traverser {

    /** The children of a node, in the order they are visited. */
    public interface ChildFunction {
        Iterable children(Object object);
    }
}
