package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.graphics.scene.Drawable;
import no.torteno.tools.graphics.scene.EmptyDrawable;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Holds two wire boxes. Both are EmptyDrawable, never null, until setBoxes, and each call to
 * setBoxes replaces both.
 */
public abstract class BoundingBoxes extends DetailPanel {

    private Drawable firstBox;
    private Drawable secondBox;

    protected BoundingBoxes(ComponentNode parent) {
        super(parent);
        this.firstBox = new EmptyDrawable();
        this.secondBox = new EmptyDrawable();
    }

    public void setBoxes(double firstAngle, Vector3 firstCenter, Vector3 firstSize, Color firstColor,
            double secondAngle, Vector3 secondCenter, Vector3 secondSize, Color secondColor) {
        this.firstBox = new WireBox(firstAngle, firstCenter, firstSize, firstColor);
        this.secondBox = new WireBox(secondAngle, secondCenter, secondSize, secondColor);
    }

    public Drawable getFirstBox() {
        return firstBox;
    }

    public Drawable getSecondBox() {
        return secondBox;
    }
}
