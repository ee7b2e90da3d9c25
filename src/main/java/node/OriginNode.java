package node;

import java.util.List;

/**
 * A node that leads to its child nodes.
 */
public interface OriginNode {

    /**
     * @return the child nodes, in visiting order; empty for a leaf
     */
    List<? extends OriginNode> getChildren();
}
