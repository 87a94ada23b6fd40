/*
 * An editing tool for the playback map: it adds the brush area to the school under the cursor, or
 * removes it from every school at the current ping when there is no school under the cursor. The
 * mouse handlers keep the cursor point and the school, fixing the school while the left button is
 * down. Each drag sweeps a brush of size zoom from the previous point to the new one and applies
 * the result. HighlightLayer reads the point and the zoom to draw the brush and the swept mask.
 * Undo snapshots are taken per change and committed on release.
 */
package no.torteno.echo.view.export;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.playback.GridMath;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.School;
import no.torteno.school.view.SchoolTools;
import no.torteno.lsss.ui.Cursors;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.render.scene.SceneNode;

import org.jspecify.annotations.Nullable;

/**
 * Tool for adding the area under the cursor to a school, or removing it from
 * the schools on the current ping.
 */
public final class SelectionTool extends MapTool {
	private final PingCanvas camera;
	/**
	 * The brush size is kept at 1 or more by setZoom.
	 */
	private int zoom = 10;
	private final HighlightLayer overlay = new HighlightLayer(this);
	private @Nullable Point mousePoint;
	private boolean pressed;
	/**
	 * This is fixed while the button is pressed, so a drag keeps adding to the school where it
	 * started.
	 */
	private @Nullable School school;
	/**
	 * This is the area of every other entry at the current ping; it is subtracted from the brush
	 * so an add never takes cells that belong to others.
	 */
	private @Nullable MaskSet beam;

	public SelectionTool(ViewContext view) {
		super(view);
		this.camera = getCamera();
		// On camera or layer changes, this recomputes the school and the beam, redraws the brush
		// and, during a drag, applies the brush again at the current point.
		Listener refresher = () -> {
			if (isReady()) {
				updateSchool();
				refresh();
				if (pressed) {
					updateSelection(mousePoint, mousePoint);
				}
			}
		};
		camera.getChanges().addListener(refresher::changed);
		getPlayback().getActiveLayerChanges().addListener(refresher);
	}

	/**
	 * Get the component that is actually drawn.
	 *
	 * @return A non-null component
	 */
	public SceneNode getOverlay() {
		return overlay;
	}

	@Nullable Point getMousePoint() {
		return mousePoint;
	}

	private void setMousePoint(@Nullable Point pt) {
		this.mousePoint = pt;
		if (!pressed) {
			updateSchool();
		}
	}

	private void updateSchool() {
		if (!pressed) {
			school = mousePoint != null ? SchoolTools.findSchoolAt(mousePoint, getCamera(), getData()) : null;
		}
		if (school != null) {
			applyCursor(Cursors.BRUSH_ADD);

			Ping ping = getCamera().getCurrentPingNode();
			if (ping == null) {
				return;
			}

			// The beam merges all entries at the ping and then removes this school's own mask,
			// leaving only the other schools' cells.
			beam = new MaskSet(ping);
			getData().streamEntries(ping.getEntry()).forEach(beam::merge);
			MaskSet mask = school.getMask().getMask(ping.getEntry());
			if (mask != null) {
				beam.subtract(mask);
			}
		} else {
			// With no school, there is nothing to protect, so the whole brush erases.
			applyCursor(Cursors.BRUSH_ERASE);
			beam = null;
		}
	}

	int getZoom() {
		return zoom;
	}

	private boolean isReady() {
		return overlay.isEnabled();
	}

	@Override
	public void setActive(boolean active) {
		overlay.setEnabled(active);
		if (active) {
			setMousePoint(getCamera().cursorPosition().getValue().orElse(null));
			refresh();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}

		pressed = true;
		updateSelection(mousePoint, mousePoint);
	}

	private void updateSelection(@Nullable Point start, @Nullable Point end) {
		assert pressed;

		// Grab the selected beam
		Ping ping = camera.getCurrentPingNode();
		// A missing ping or point clears the highlight instead of editing.
		if (ping == null || start == null || end == null) {
			overlay.setHighlight((Ping)null, (MaskSet)null);
			return;
		}

		// Apply existing beam to new selection
		MaskSet found = findBeam(start, end);
		overlay.setHighlight(ping, found);
		if (found != null) {
			recordBeam(found);
		}
	}

	private @Nullable MaskSet findBeam(Point start, Point end) {
		// The swept mask is cut by beam, so a brush that only covers other schools adds nothing to
		// this one.
		MaskSet found = GridMath.createSweptMask(camera, start, end, zoom);
		if (found != null && beam != null) {
			found.subtract(beam);
		}
		return found;
	}

	private void recordBeam(MaskSet found) {
		Ping ping = camera.getCurrentPingNode();
		if (ping == null) {
			return;
		}

		// Add the area to the school under the cursor, or remove it from all schools at this ping.
		DataEntry key = ping.getEntry();
		if (school != null) {
			// The snapshot is taken before the change, so the commit on mouse release can undo the
			// whole drag.
			getData().getUndoManager().snapshot(school);
			MaskSet mask = school.getMask().getMask(key);
			if (mask == null) {
				mask = new MaskSet(ping);
				school.getMask().putMask(key, mask);
			}
			mask.merge(found);
			getData().getDirtySchools().fire(school);
		} else {
			// Remove subset from all schools at this ping, dropping those left empty
			getData().findSchoolsWith(key).toList().forEach(s -> {
				getData().getUndoManager().snapshot(s);
				MaskSet mask = s.getMask().getMask(key);
				if (mask != null) {
					if (mask.subtract(found)) {
						getData().retireSchool(s);
					}
				}
			});
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pressed = false;
		// This commits the snapshots from the whole press and drag as one undo step.
		getData().getUndoManager().commit();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setMousePoint(e.getPoint());
		refresh();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		overlay.setHighlight((Ping)null, (MaskSet)null);
		setMousePoint((Point)null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();

		if (SwingUtilities.isLeftMouseButton(e)) {
			// The sweep runs from the previous point to the new one before mousePoint moves on, so
			// fast drags leave no gaps.
			updateSelection(mousePoint, p);
		}
		setMousePoint(p);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		setMousePoint(e.getPoint());
		refresh();
	}

	private void refresh() {
		Ping ping = camera.getCurrentPingNode();
		if (ping == null || mousePoint == null) {
			overlay.setHighlight((Ping)null, (MaskSet)null);
		} else {
			// Grab the selected beam
			MaskSet found = findBeam(mousePoint, mousePoint);
			overlay.setHighlight(ping, found);
		}
	}

	private void setZoom(int nextZoom) {
		// Lowering from 1 gives 0, which is clamped back to 1.
		this.zoom = Math.max(1, nextZoom);
		refresh();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_MINUS:
			case KeyEvent.VK_SUBTRACT:
				setZoom(zoom - 1);
				break;
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PLUS:
				setZoom(zoom + 1);
				break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PLUS:
				// During a drag, releasing plus applies the now larger brush at once; minus has no
				// such step.
				if (pressed) {
					updateSelection(mousePoint, mousePoint);
				}
		}
	}
}
