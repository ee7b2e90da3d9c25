package iteration;

/**
 * Graph walks in which each node says which nodes it leads to.
 */
public final class Traversal {

    private Traversal() {
    }

    /**
     * Gives the nodes that a node leads to.
     */
    public interface IterableProvider {
        /**
         * @param node a node of the graph being walked
         * @return the nodes that node leads to, in visiting order
         */
        Iterable iterableOf(Object node);
    }
}
