/*
 * Holds child nodes and passes init, display, prepare and draw down to them in list order. The
 * copy-on-write list lets children be added or removed while a pass is iterating, because each
 * pass sees a snapshot. addChild and removeChild tell the group's camera, if any, about the
 * change. prepare records whether every enabled child is prepared, and draw reads that result to
 * decide whether to draw.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group of nodes
 *
 */
public class NodeGroup extends Node {

    private final List<Node> children = new CopyOnWriteArrayList<>();
    private boolean allPrepared;

    public List<Node> getChildren() {
        // A read-only view that reflects later changes to the children.
        return Collections.unmodifiableList(children);
    }

    public void addChild(Node child) {
        // Detaching first moves a node out of any previous group instead of leaving it in two.
        child.detach();
        children.add(child);
        child.setParent(this);
        Camera camera = getCamera();
        if (camera != null) {
            camera.onChildAdded();
        }
    }

    public void removeChild(Node child) {
        Camera camera = getCamera();
        if (camera != null) {
            // The camera is told before the child is removed, while the child is still attached.
            camera.onChildRemoved(child);
        }
        children.remove(child);
        child.setParent(null);
    }

    public void clearChildren() {
        // Each removal goes through removeChild so the camera is told about every child.
        for (Node child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    /**
     * Whether all children are prepared for drawing
     */
    boolean isAllPrepared() {
        return allPrepared;
    }

    @Override
    void init(GL2 gl) {
        super.init(gl);
        for (Node child : children) {
            child.init(gl);
        }
    }

    @Override
    void display(GL2 gl) {
        super.display(gl);
        for (Node child : children) {
            child.display(gl);
        }
    }

    @Override
    protected boolean prepare(GL2 gl) {
        boolean prepared = true;
        for (var child : children) {
            if (child.isEnabled()) {
                // The non-short-circuit &= still prepares every enabled child after one returns
                // false. An empty group, or one with only disabled children, counts as prepared.
                prepared &= child.prepare(gl);
            }
        }
        allPrepared = prepared;
        return prepared;
    }

    @Override
    protected void draw(GL2 gl) {
        if (allPrepared) {
            // No drawing needed
            return;
        }
        for (var child : children) {
            if (child.isEnabled()) {
                child.draw(gl);
            }
        }
    }
}
