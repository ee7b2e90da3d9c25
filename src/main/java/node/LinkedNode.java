package node;

/**
 * A node of a chain: each node links to the one after it.
 */
public interface LinkedNode {

    /**
     * @return the node after this one, or null at the end of the chain
     */
    LinkedNode getNext();
}
