/*
 * A package-private JSlider subclass, constructed with its RangeSlider owner.
 */
package no.torteno.tools.ui.slider;

import javax.swing.JSlider;

/**
 * The slider shown by a {@link RangeSlider}.
 */
class TrackSlider extends JSlider {

    TrackSlider(RangeSlider owner) {
    }
}
