/*
 * Holds a changeable integer state plus a fixed parent link, so nodes form upward chains with no
 * child references.
 */
package unnamed;

public class StateNode {

    private final StateNode parent;
    private int state;

    public StateNode(StateNode parent, int state) {
        this.parent = parent;
        this.state = state;
    }

    public StateNode getParent() {
        return parent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
