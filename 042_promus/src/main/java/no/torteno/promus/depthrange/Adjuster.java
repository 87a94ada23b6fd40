/*
 * Holds one end of an editable range as a float. When applyTo is called, its AdjusterType decides
 * whether that value goes into a SampleGrid's origin x or its cell width.
 */
package no.torteno.promus.depthrange;

import java.awt.geom.Point2D;

class Adjuster {

    private float value;
    private final AdjusterType type;

    Adjuster(float value, AdjusterType type) {
        this.value = value;
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void applyTo(SampleGrid pose) {
        float max;
        switch (type) {
        case MIN_ADJUSTER:
            // max is read before setOrigin because it depends on the old origin. For example,
            // origin x 2, width 4 and cell width 0.5 give max 4; value 1 then sets origin x to 1
            // and cell width to 3.
            max = (float) pose.getOrigin().getX() + pose.getWidth() * pose.getCellWidth();
            pose.setOrigin(new Point2D.Float(value, (float) pose.getOrigin().getY()));
            pose.setCellWidth(max - (float) pose.getOrigin().getX());
            break;
        case MAX_ADJUSTER:
            pose.setCellWidth(value - (float) pose.getOrigin().getX());
            break;
        default:
            break;
        }
    }

}
