/*
 * Tracks the currently selected sample of the session's calendar and publishes each change as an
 * optional sample. Selecting by ping, by index or by step all go through setCurrentTime, which
 * resolves the slot against the current calendar. When the controller signals a change, the
 * selection is looked up again in the new calendar. If nothing was selected, it moves to the first
 * slot of the calendar's range instead.
 */
package no.torteno.promus.lsss.session;

import java.util.Optional;

import no.torteno.korona.data.calendar.DataCalendar;
import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.PingRange;
import no.torteno.korona.data.model.Sample;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.tools.event.EventSource;

import org.jetbrains.annotations.Nullable;

public class SampleSelector {

	private final SessionController controller;
	private final EventSource<Optional<Sample>> selection = new EventSource<>();
	/**
	 * It is read without locking, so each method copies it to a local before the null check.
	 */
	@Nullable
	private volatile Sample current;

	public SampleSelector(SessionController controller) {
		this.controller = controller;

		// Find the current sample again in the new calendar, or fall back to its first slot
		controller.getChanges().addListener(() -> {
			DataCalendar calendar = controller.getCalendar();
			TimeSlot time;

			Sample sample = current;
			if (sample != null) {
				time = calendar.find(DataType.fromLong(sample.getTime()), DataType.TIME);
			} else {
				PingRange range = calendar.getRange();
				if (range.isEmpty()) {
					time = null;
				} else {
					time = range.start;
				}
			}

			// Clearing first makes the next call differ from the current slot. The sample is then
			// fetched from the new calendar and published, even when the time is unchanged.
			setCurrentTime(null);
			setCurrentTime(time);
		});
	}

	public EventSource<Optional<Sample>> getSelection() {
		return selection;
	}

	@Nullable
	public Sample getCurrent() {
		return current;
	}

	@Nullable
	public TimeSlot getCurrentTime() {
		Sample sample = current;
		return sample == null ? null : sample.getSlot();
	}

	public void setCurrentTime(@Nullable TimeSlot time) {
		DataCalendar calendar = controller.getCalendar();

		// The end of the range maps onto the slot before it
		if (time != null && time.equals(calendar.getRange().end)) {
			time = calendar.previous(time);
		}

		if (getCurrentTime() == time) {
			return;
		}

		current = time == null ? null : calendar.sampleAt(time);
		selection.publish(Optional.ofNullable(current));
	}

	public void selectAt(long ping) {
		setCurrentTime(controller.getCalendar().find(
				DataType.fromLong(ping), DataType.TIME));
	}

	public void selectIndex(long index) {
		setCurrentTime(controller.getConfig().slotAt(index));
	}

	public void shiftBy(long dir) {
		Sample sample = current;
		// With no selection there is nothing to step from.
		if (sample == null) return;

		TimeSlot slot = controller.getCalendar().slot(sample.getIndex() + dir);
		if (slot == null) {
			return;
		}

		setCurrentTime(slot);
	}
}
