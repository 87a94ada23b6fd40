/*
 * Reads the slider position as an index into the scene's frame list and makes that frame current,
 * stopping the playback context first.
 */
package no.torteno.playback;

import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import no.torteno.profos.model.DataEntry;


/**
 * Makes the frame at the time slider's position the current frame when the user moves the slider.
 */
final class SliderListener implements ChangeListener {

	private final TimeSliderPanel owner;

	SliderListener(TimeSliderPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		List<DataEntry> frames = owner.model.getSceneData().getFiles();
		int index = owner.getSlider().getValue();
		// Positions outside the list, such as -1 or the list's size, are ignored.
		if (index < 0 || index >= frames.size()) {
			return;
		}
		DataEntry frame = frames.get(index);
		// The slider also moves when the current frame changes; then the frame is already current.
		if (!Objects.equals(frame, owner.model.getCurrentFrame())) {
			// Playback is stopped only when the chosen frame differs from the current one, before
			// the new frame is set.
			owner.context.stop();
			owner.model.setCurrentFrame(frame);
		}
	}
}
