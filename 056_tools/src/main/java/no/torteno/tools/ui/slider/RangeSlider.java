/*
 * Wraps a white TrackSlider. updateRange sets the value and maximum from a RangeBounds, keeps the
 * current extent and adjusting flag, and fixes the minimum at 0.
 */
package no.torteno.tools.ui.slider;

import java.awt.Color;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

class RangeSlider {

    private final JSlider slider = new TrackSlider(this);

    RangeSlider() {
        slider.setBackground(Color.WHITE);
    }

    JSlider getSlider() {
        return slider;
    }

    JSlider updateRange(RangeBounds bounds) {
        BoundedRangeModel model = slider.getModel();
        model.setRangeProperties(bounds.getValue(), model.getExtent(), 0, bounds.getMaximum(), model.getValueIsAdjusting());
        return slider;
    }

}
