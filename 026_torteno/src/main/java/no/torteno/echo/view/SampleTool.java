/*
 * Brush tool that paints or erases school masks in the current ping with a circle of adjustable
 * radius. When the cursor rests on a school, that school becomes the target, and dragging with the
 * left button adds the brushed area to its mask minus samples held by other schools. With no
 * target, dragging subtracts the brushed area from every school in the ping. The target stays
 * fixed for the whole drag, every change is recorded in the registry's history and committed on
 * release, and the HighlightLayer previews the brush and the area it affects.
 */
package no.torteno.echo.view;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import no.torteno.lsss.ui.Cursors;
import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.mask.AttributeData;
import no.torteno.profos.display.Masks;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.school.School;
import no.torteno.tools.event.Listener;

import org.jetbrains.annotations.Nullable;

public class SampleTool extends ViewTool {
	private final PolarPlot view;
	private int radius = 10;
	private final HighlightLayer highlighter;

	private @Nullable Point cursorPoint;

	private boolean dragging;
	private @Nullable School targetSchool;
	private @Nullable AttributeData hoverBeam;

	public SampleTool(ViewContext context) {
		super(context);

		view = getCanvas();

		highlighter = new HighlightLayer(this);

		// Acts on plot updates and header events only while the tool is active: it redraws the
		// preview and, during a drag, reapplies the brush at the cursor.
		Listener refresh = () -> {
			if (hasPing()) {
				refresh();

				if (dragging) {
					updateSelection(cursorPoint, cursorPoint);
				}
			}
		};
		view.getUpdateSignal().addListener(refresh);
		getSettings().getHeaderEvents().addListener(refresh);
	}

	public HighlightLayer getHighlighter() {
		return highlighter;
	}

	@Nullable
	Point getCursorPoint() {
		return cursorPoint;
	}



	private void setCursorPoint(@Nullable Point p) {
		cursorPoint = p;
		// During a drag the target is frozen, so the stroke keeps painting the school it started
		// on.
		if (!dragging) {
			updateTarget();
		}
	}

	private void updateTarget() {
		targetSchool = cursorPoint == null ? null
				: SchoolHelper.findSchool(cursorPoint, view, getSchools());
		if (targetSchool != null) {
			setCursor2(Cursors.POINTER);

			PingSample ping = view.getData();
			if (ping == null) {
				return;
			}
			// Masks of all schools in the ping, except the target's own
			hoverBeam = new AttributeData(ping);
			getSchools().streamSchoolData(ping.getAttribute()).forEach(hoverBeam::add);

			// The target's own mask is removed so the brush can still cover samples the target
			// already holds.
			AttributeData schoolBeam = targetSchool.getMask().get(ping.getAttribute());
			if (schoolBeam != null) {
				hoverBeam.subtract(schoolBeam);
			}
		} else {
			setCursor2(Cursors.DEFAULT);
			hoverBeam = null;
		}
	}

	int getRadius() {
		return radius;
	}

	/**
	 * True while the tool is active, since setActive toggles the highlighter's enabled flag.
	 */
	private boolean hasPing() {
		return highlighter.isEnabled();
	}

	@Override
	public void setActive(boolean ready) {
		highlighter.setEnabled(ready);

		if (ready) {
			setCursorPoint(view.getCursorPosition().getValue().orElse(null));
			refresh();
		}
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		if (!SwingUtilities.isLeftMouseButton(evt)) {
			return;
		}

		dragging = true;
		// A press paints at once, before any movement.
		updateSelection(cursorPoint, cursorPoint);
	}

	private void updateSelection(@Nullable Point fromCursor, @Nullable Point toCursor) {
		assert dragging;

		PingSample ping = view.getData();
		if (ping == null || fromCursor == null || toCursor == null) {
			highlighter.setSelection(null, null);
			return;
		}

		AttributeData beam = findBeam(fromCursor, toCursor);

		highlighter.setSelection(ping, beam);

		if (beam != null) {
			applyBeam(beam);
		}
	}

	@Nullable
	private AttributeData findBeam(Point fromCursor, Point toCursor) {
		AttributeData beam = Masks.brush(view,
				fromCursor, toCursor, radius);
		// When a school is targeted, samples owned by other schools are cut from the brush; with
		// no target the brush is unrestricted.
		if (beam != null && hoverBeam != null) {
			beam.subtract(hoverBeam);
		}
		return beam;
	}

	private void applyBeam(AttributeData beam) {
		PingSample pp = view.getData();
		if (pp == null) {
			return;
		}

		Attribute pa = pp.getAttribute();
		if (targetSchool != null) {
			getSchools().getHistory().record(targetSchool);
			AttributeData schoolBeam = targetSchool.getMask().get(pa);
			if (schoolBeam == null) {
				schoolBeam = new AttributeData(pp);
				targetSchool.getMask().put(pa, schoolBeam);
			}

			schoolBeam.add(beam);
			getSchools().getUpdates().fire(targetSchool);
		} else {
			getSchools().filterSchools(pa)
					.forEach(school -> {
						getSchools().getHistory().record(school);
						AttributeData schoolBeam = school.getMask().get(pa);
						// Each school is recorded in the history before its mask changes, and it
						// is deleted when subtract returns true.
						if (schoolBeam != null && schoolBeam.subtract(beam)) {
							getSchools().delete(school);
						}
					});
		}
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		dragging = false;
		// Changes recorded during the drag are committed once, on release.
		getSchools().getHistory().commit();
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		setCursorPoint(evt.getPoint());

		refresh();
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		highlighter.setSelection(null, null);
		setCursorPoint(null);
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		Point p = evt.getPoint();
		if (SwingUtilities.isLeftMouseButton(evt)) {
			// The brush covers the step from the previous cursor point to the new one, and the
			// cursor point is updated only afterwards.
			updateSelection(cursorPoint, p);
		}
		setCursorPoint(p);
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		setCursorPoint(evt.getPoint());

		refresh();
	}

	private void refresh() {
		PingSample pp = view.getData();
		if (pp == null || cursorPoint == null) {
			highlighter.setSelection(null, null);
			return;
		}

		AttributeData beam = findBeam(cursorPoint, cursorPoint);
		highlighter.setSelection(pp, beam);
	}

	private void setRadius(int v) {
		// The radius never drops below 1, so pressing minus at radius 1 leaves it at 1.
		radius = Math.max(1, v);

		refresh();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_MINUS:
			setRadius(radius - 1);
			break;
		case KeyEvent.VK_PLUS:
			setRadius(radius + 1);
			break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_PLUS:
			// Releasing plus during a drag reapplies the brush at its new size; minus has no such
			// step.
			if (dragging) {
				updateSelection(cursorPoint, cursorPoint);
			}
			break;
		}
	}
}
