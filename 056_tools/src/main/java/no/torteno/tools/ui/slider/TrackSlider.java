package no.torteno.tools.ui.slider;

import javax.swing.JSlider;

/**
 * The slider shown by a {@link RangeSlider}.
 */
@SuppressWarnings({"NonSerializableFieldInSerializableClass"})
class TrackSlider extends JSlider {
    final RangeSlider owner;

    TrackSlider(RangeSlider owner) {
        this.owner = owner;
    }
}
