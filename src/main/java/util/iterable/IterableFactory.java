package util.iterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import node.LinkedNode;
import node.OriginNode;

/**
 * Makes the iterables that the providers of this package hand to a traversal. An instance holds
 * how far a chain of {@link LinkedNode}s is followed.
 */
public class IterableFactory {

    /** How many nodes after the start of a chain are given at most */
    public final int maxLength;

    public IterableFactory(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * @return the children of origin
     */
    public static Iterable<OriginNode> create(OriginNode origin) {
        return Collections.unmodifiableList(new ArrayList<OriginNode>(origin.getChildren()));
    }

    /**
     * The nodes after start along its chain, at most source.maxLength of them; start itself is not
     * included. Example: for a chain a, b, c, d with maxLength 2, a gives b and c.
     */
    public static Iterable<LinkedNode> create(IterableFactory source, LinkedNode start) {
        List<LinkedNode> nodes = new ArrayList<>();
        LinkedNode node = start.getNext();
        while (node != null && nodes.size() < source.maxLength) {
            nodes.add(node);
            node = node.getNext();
        }
        return Collections.unmodifiableList(nodes);
    }
}
