/*
 * Shared, stateless provider that turns a traversal origin into an iterable through
 * IterableFactory; any argument that is not an OriginNode throws ClassCastException.
 */
package util.iterable;

import iteration.Traversal;
import node.OriginNode;

public class DefaultIterableProvider implements Traversal.IterableProvider {

    public static final DefaultIterableProvider INSTANCE = new DefaultIterableProvider();

    @Override
    public Iterable iterableOf(Object originObject) {
        return IterableFactory.create((OriginNode) originObject);
    }
}
