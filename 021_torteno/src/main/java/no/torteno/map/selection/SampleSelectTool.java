/*
 * Paints beams of the current ping into or out of schools with a brush that is beamCount beams
 * wide. While no button is held, each mouse move finds the school under the cursor: over a school
 * the brush adds beams to it, and elsewhere it erases beams from every school at that ping. A left
 * press starts a stroke, each drag applies the brush from the previous point to the new one, and
 * release commits the recorded edits. HighlightLayer reads mousePoint and beamCount back to draw
 * the preview.
 */
package no.torteno.map.selection;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.SwingUtilities;

import no.torteno.lsss.ui.Cursors;
import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.PingKey;
import no.torteno.profos.data.ping.beams.BeamSelection;
import no.torteno.profos.plugin.map.util.SchoolUtil;
import no.torteno.school.School;
import no.torteno.profos.view.BeamGeometry;
import no.torteno.profos.view.gl.MapCanvas;
import no.torteno.tools.events.Listener;
import no.torteno.tools.gl.layers.GlLayer;

import org.jetbrains.annotations.Nullable;

public final class SampleSelectTool extends ViewTool {
	private final MapCanvas canvas;
	/**
	 * This is the brush size in beams. The +/- keys change it by one, and setBeamCount keeps it at
	 * 1 or more.
	 */
	private int beamCount = 10;
	private final HighlightLayer highlight = new HighlightLayer(this);
	@Nullable private Point mousePoint;
	/**
	 * This is true from a left press until any release. While it is set, the target school stays
	 * fixed and movement applies the brush instead of only previewing it.
	 */
	private boolean dragging;
	/**
	 * This is the school that a stroke adds to, or null when the brush erases.
	 */
	@Nullable private School selectedSchool;
	/**
	 * These are the beams of other schools at the current ping that an add stroke must skip; the
	 * field is null in erase mode.
	 */
	@Nullable private BeamSelection selectedBeams;

	public SampleSelectTool(ViewContext context) {
		super(context);
		canvas = getCanvas();

		// This runs when the view or the selected ping changes, but only while the tool is active.
		// During a stroke it keeps the school and reapplies the brush at the current point on the
		// new view or ping.
		Listener listener = () -> {
			if (isReady()) {
				if (!dragging)
					updateSelectedSchool();
				refreshSelection();
				if (dragging) {
					selectBeams(mousePoint, mousePoint);
				}
			}
		};
		canvas.viewChanged().addListener(listener);
		getViewData().selectedPing().addListener(listener);
	}

	public GlLayer getHighlight() {
		return highlight;
	}

	@Nullable
	Point getMousePoint() {
		return mousePoint;
	}

	private void setMousePoint(@Nullable Point mousePoint) {
		this.mousePoint = mousePoint;
		if (!dragging)
			updateSelectedSchool();
	}

	/**
	 * This is called only when no stroke is running, so a stroke keeps the school it started on.
	 * It also switches the cursor between ADD and ERASE.
	 */
	private void updateSelectedSchool() {
		selectedSchool = mousePoint == null ? null : SchoolUtil.schoolAt(mousePoint, getCanvas(), getDataset());
		if (selectedSchool != null) {
			setCursor2(Cursors.ADD);
			// Beams of all schools at the current ping, except those of the selected school
			Ping ping = getCanvas().currentPing();
			if (ping == null)
				return;
			selectedBeams = new BeamSelection(ping);
			getDataset().beamsAt(ping.key()).forEach(selectedBeams::add);
			BeamSelection beams = selectedSchool.pingBeams().get(ping.key());
			if (beams != null)
				selectedBeams.remove(beams);
		} else {
			setCursor2(Cursors.ERASE);
			selectedBeams = null;
		}
	}

	int getBeamCount() {
		return beamCount;
	}

	private boolean isReady() {
		return highlight.isEnabled();
	}

	@Override
	public void setActive(boolean active) {
		highlight.setEnabled(active);
		if (active) {
			// The canvas gives the mouse position as an Optional. An empty value sets mousePoint
			// to null, which puts the tool in erase mode and clears the preview.
			Optional<Point> mouse = (Optional<Point>)getCanvas().mousePosition().get();
			setMousePoint(mouse.orElse(null));
			refreshSelection();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		// dragging must be set before selectBeams, which asserts it. A press applies the brush at
		// a single point.
		dragging = true;
		selectBeams(mousePoint, mousePoint);
	}

	/**
	 * Shows the brush beams as the preview and writes them into the schools. A missing ping or
	 * point clears the preview and changes nothing.
	 */
	private void selectBeams(@Nullable Point mouseFrom, @Nullable Point mouseTo) {
		assert dragging;
		Ping ping = canvas.currentPing();
		if (ping == null || mouseFrom == null || mouseTo == null) {
			highlight.setSelection((Ping)null, (BeamSelection)null);
			return;
		}
		BeamSelection beam = computeBeam(mouseFrom, mouseTo);
		highlight.setSelection(ping, beam);
		if (beam != null)
			addToSelection(beam);
	}

	@Nullable
	private BeamSelection computeBeam(Point mouseFrom, Point mouseTo) {
		BeamSelection beam = BeamGeometry.beamAt(canvas, mouseFrom, mouseTo, beamCount);
		// Removing other schools' beams keeps an add stroke from taking beams that already belong
		// to another school. In erase mode selectedBeams is null and nothing is removed.
		if (beam != null && selectedBeams != null)
			beam.remove(selectedBeams);
		return beam;
	}

	private void addToSelection(BeamSelection beam) {
		Ping ping = canvas.currentPing();
		if (ping == null)
			return;
		PingKey time = ping.key();
		// In add mode the school's BeamSelection for this ping is created on first use. Every
		// school is recorded in the edit log before it is changed, and mouseReleased commits the
		// log.
		if (selectedSchool != null) {
			getDataset().edits().record(selectedSchool);
			BeamSelection selected = selectedSchool.pingBeams().get(time);
			if (selected == null) {
				selected = new BeamSelection(ping);
				selectedSchool.pingBeams().put(time, selected);
			}
			selected.add(beam);
			getDataset().changeEvents().fire(selectedSchool);
		} else {
			// Erase mode removes the brush beams from every school at this ping. schoolChanged is
			// called only where remove reports a change.
			getDataset().schoolsAt(time).forEach(otherSchool -> {
				getDataset().edits().record(otherSchool);
				BeamSelection other = otherSchool.pingBeams().get(time);
				if (other != null)
					if (other.remove(beam))
						getDataset().schoolChanged(otherSchool);
			});
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// This ends the stroke for any button, so the next move finds the school under the cursor
		// again.
		dragging = false;
		getDataset().edits().commit();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setMousePoint(e.getPoint());
		refreshSelection();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		highlight.setSelection((Ping)null, (BeamSelection)null);
		// A null point gives a null school and the ERASE cursor.
		setMousePoint((Point) null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p;
		p = e.getPoint();
		if (SwingUtilities.isLeftMouseButton(e)) {
			// The previous mousePoint is the start of the segment, so mousePoint may be updated
			// only after this call.
			selectBeams(mousePoint, p);
		}
		setMousePoint(p);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		setMousePoint(e.getPoint());
		refreshSelection();
	}

	private void refreshSelection() {
		Ping ping = canvas.currentPing();
		if (ping == null || mousePoint == null) {
			highlight.setSelection((Ping)null, (BeamSelection)null);
		} else {
			BeamSelection beam = computeBeam(mousePoint, mousePoint);
			highlight.setSelection(ping, beam);
		}
	}

	private void setBeamCount(int beamCount) {
		// The value is clamped to 1, so minus at size 1 leaves it at 1; the preview is then
		// redrawn at the new size.
		this.beamCount = Math.max(1, beamCount);
		refreshSelection();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_SUBTRACT:
			case KeyEvent.VK_MINUS:
				setBeamCount(beamCount - 1);
				break;
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PLUS:
				setBeamCount(beamCount + 1);
				break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Releasing plus during a stroke applies the enlarged brush at the current point.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PLUS:
				if (dragging)
					selectBeams(mousePoint, mousePoint);
				break;
		}
	}
}
