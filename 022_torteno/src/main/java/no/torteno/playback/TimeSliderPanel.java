/*
 * Keeps a slider and a label in step with the playback model. Frame changes move the slider to the
 * entry's relative index, and active layer changes rewrite the label. Turning the mouse wheel over
 * either component steps frames by the wheel rotation.
 */
package no.torteno.playback;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingPair;

import org.jspecify.annotations.Nullable;

/**
 * Time slider for {@link PlaybackPanel}
 */
final class TimeSliderPanel {

	final PlaybackPanel context;
	final PlaybackModel model;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel label = new JLabel("", JLabel.CENTER);
	final JSlider slider = new JSlider();

	TimeSliderPanel(PlaybackPanel context) {
		this.context = context;
		model = context.getModel();

		model.getFrameChanges().addListener(o -> updateSlider(o.orElse(null)));
		model.getActiveLayerChanges().addListener((Optional<PingPair> o) -> updateLabel(o.orElse(null)));

		javax.swing.ToolTipManager.sharedInstance().registerComponent(label);

		slider.addChangeListener(new SliderListener(this));

		java.awt.event.MouseWheelListener wheelListener = e -> context.stepFrames(e.getWheelRotation());
		slider.addMouseWheelListener(wheelListener);
		label.addMouseWheelListener(wheelListener);

		// Starts as "No data" at position 0 until the model fires its first events.
		updateLabel(null);
		updateSlider(null);

		panel.add(label, BorderLayout.NORTH);
		panel.add(slider);
	}

	private void updateLabel(@Nullable PingPair frame) {
		if (frame != null) {
			// Indices are shown one-based, with "-" for a missing ping: omni index 4, no vertical
			// ping and 12 files give "Ping (5, -) / 12" followed by the file name.
			label.setText("Ping (" + formatPingIndex(frame.getOmniPing()) + ", " + formatPingIndex(frame.getVerticalPing()) + ")" + " / " + model.getSceneData().getFiles().size() + "    " + frame.getPrimary().getEntry().getFileName());
		} else {
			label.setText("No data");
		}
	}

	private static String formatPingIndex(@Nullable Ping ping) {
		return ping != null ? Integer.toString(ping.getEntry().getIndex() + 1) : "-";
	}

	private void updateSlider(@Nullable DataEntry key) {
		// While the user drags the slider, model updates leave its value alone so they do not
		// fight the drag.
		if (slider.getValueIsAdjusting()) {
			return;
		}
		slider.setValue(key != null ? model.getSceneData().relativeIndex(key) : 0);
	}

	JSlider getSlider() {
		return slider;
	}

	JComponent getPanel() {
		return panel;
	}
}
