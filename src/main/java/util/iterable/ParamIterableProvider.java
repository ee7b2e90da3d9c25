/*
 * Binds one IterableFactory and passes it, with the argument cast to LinkedNode, to
 * IterableFactory.create; other argument types throw ClassCastException.
 */
package util.iterable;

import iteration.Traversal;
import node.LinkedNode;

public class ParamIterableProvider implements Traversal.IterableProvider {

    public final IterableFactory source;

    public ParamIterableProvider(IterableFactory source) {
        this.source = source;

    }

    @Override
    public Iterable iterableOf(Object param) {
        return IterableFactory.create(source, (LinkedNode) param);
    }
}
