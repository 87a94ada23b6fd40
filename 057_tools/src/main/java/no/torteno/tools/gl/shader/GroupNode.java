/*
 * Scene node holding children in a copy-on-write list, with a count kept as the sum of its
 * children's counts. add and remove pass each change up through every ancestor. The opaque pass
 * draws visible children, and the transparent pass is skipped outright when the count is zero.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupNode extends SceneNode {
    private final List<SceneNode> children;
    private int nodeCount = 0;

    public GroupNode() {
        children = new CopyOnWriteArrayList<>();
    }

    public void addChild(SceneNode child) {
        // The child's count at add time goes to this group and to each ancestor. A duplicate add
        // lists the child twice and counts it twice.
        children.add(child);
        updateCount(child.getNodeCount());
        child.setParent(this);
    }

    public void removeChild(SceneNode child) {
        children.remove(child);
        updateCount(-child.getNodeCount());
        child.setParent(null);
    }

    /**
     * Example: adding a child with count 2 raises this group and each ancestor by 2. A zero delta
     * returns before any walk.
     */
    private void updateCount(int deltaCount) {
        if (deltaCount == 0) {
            return;
        }
        nodeCount += deltaCount;
        if (getParent() != null) {
            getParent().updateCount(deltaCount);
        }
    }

    @Override
    public int getNodeCount() {
        return nodeCount;
    }

    public void removeAllChildren() {
        for (SceneNode child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    public List<SceneNode> getChildren() {
        return children;
    }

    @Override public void initGl(GL2 gl) {
        for (SceneNode child : children) {
            child.initGl(gl);
        }
    }

    @Override protected void renderOpaque(GL2 gl) {
        for (SceneNode child : children) {
            if (!child.isVisible()) {
                continue;
            }
            child.renderOpaque(gl);
        }
    }

    @Override protected void renderTransparent(GL2 gl) {
        if (getNodeCount() == 0) {
            return;
        }

        for (SceneNode child : children) {
            if (!child.isVisible()) {
                continue;
            }
            child.renderTransparent(gl);
        }
    }

}
