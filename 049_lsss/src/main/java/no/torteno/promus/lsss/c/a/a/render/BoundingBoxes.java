/*
 * Keeps the two boxes a detail panel shows, one built from each half of the setBoxes arguments,
 * and hands them out as scene nodes through the two getters; subclasses decide where and when they
 * are drawn.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.EmptyNode;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Holds two wire boxes. Both are EmptyNode, never null, until setBoxes, and each call to
 * setBoxes replaces both.
 */
public abstract class BoundingBoxes extends DetailPanel {

    private SceneNode firstBox;
    private SceneNode secondBox;

    protected BoundingBoxes(ComponentNode parent) {
        super(parent);
        this.firstBox = new EmptyNode();
        this.secondBox = new EmptyNode();
    }

    public void setBoxes(double firstAngle, Vector3 firstCenter, Vector3 firstSize, Color firstColor,
            double secondAngle, Vector3 secondCenter, Vector3 secondSize, Color secondColor) {
        // New WireBox objects replace the old nodes, so a node fetched earlier through a getter
        // keeps drawing the previous box.
        this.firstBox = new WireBox(firstAngle, firstCenter, firstSize, firstColor);
        this.secondBox = new WireBox(secondAngle, secondCenter, secondSize, secondColor);
    }

    public SceneNode getFirstBox() {
        return firstBox;
    }

    public SceneNode getSecondBox() {
        return secondBox;
    }
}
