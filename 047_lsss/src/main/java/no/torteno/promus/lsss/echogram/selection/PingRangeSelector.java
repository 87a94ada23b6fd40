/*
 * Turns mouse and key input over an echogram view into sample selections for the selected school.
 * Mouse moves and drags move the pick overlay, and every event ends with a repaint. A left press
 * or left drag takes the overlay's selection points and maps them through the viewport transform
 * into a polygon. It then marks, beam by beam, the already-masked samples of the current ping that
 * fall inside that polygon. Listeners are notified only when at least one bit was set. Entering
 * and leaving the view switch keyboard focus and overlay activation, so the plus and minus keys
 * reach keyTyped only while the pointer is over the view.
 */
package no.torteno.promus.lsss.echogram.selection;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.echo.RawPing;
import no.torteno.korona.data.echo.ping.beam.SampleDistribution;
import no.torteno.korona.filter.mask.DistributionFilter;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.pick.PickTool;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.lsss.grow.TimeKey;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.profile.Ping;
import no.torteno.promus.profile.ProfileCalculator;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.graphics.geom.Transform;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.util.Query;

public class PingRangeSelector extends KeyAdapter implements MouseListener,
		MouseMotionListener {

	/**
	 * Fired only after a left press or drag has set at least one mask bit; outside code subscribes
	 * through getChangeListeners.
	 */
	private final ChangeNotifier changeListeners = new ChangeNotifier();
	private final PickTool overlay;
	private final ProfileCalculator viewport;
	private final SchoolManager schoolManager;
	private final SampleSelector sampleSelector;

	public PingRangeSelector(PickTool overlay, SchoolManager schoolSession,
			SampleSelector pingSource) {
		this.overlay = overlay;
		this.viewport = overlay.getViewport();
		schoolManager = schoolSession;
		sampleSelector = pingSource;
	}

	/**
	 * Returns false without touching any mask if there is no current raw ping, no selected school,
	 * no mask ping for the raw ping's time, or no grid in the ping's attributes. Otherwise it
	 * returns true when at least one sample in any beam fell inside the polygon.
	 */
	private static boolean applySelection(Polygon polygon,
			SchoolManager schoolSession, SampleSelector pingSource) {
		boolean changed = false;
		RawPing ram = pingSource.getCurrent();
		if (ram == null) {
			return false;
		}
		School school = schoolSession.getSelectedSchool();
		if (school == null) {
			return false;
		}
		SchoolMask volumes = school.getCurrentVolumes();
		Ping ping = volumes.getPing(new TimeKey(ram.getTime()));
		if (ping == null) {
			return false;
		}
		GridSpec grid = ram.getAttributes().get(GridSpec.class);
		if (grid == null) {
			return false;
		}
		// Mark the samples of each beam that fall inside the polygon.
		for (int f = 1; f <= grid.getBeamCount(); f++) {
			// Beams are numbered from 1 up to and including getBeamCount. The mask filter is
			// fetched before the distribution check, so a beam without a distribution is skipped
			// only after that lookup.
			DistributionFilter bitmaskFilter = ping.getBitmaskFilter(f);
			// Starts with no bits set and the same size as the existing mask, so the masked set of
			// samples inside the polygon is built up before apply merges it into the mask.
			DistributionFilter clone = new DistributionFilter(bitmaskFilter
					.size());
			SampleDistribution distribution = ram.getDistribution(f);
			if (distribution == null) {
				continue;
			}
			int offset = distribution.getOffset();
			// A mask with no set intervals is left alone, so samples the school mask does not
			// already cover are never added by this selector.
			if (!bitmaskFilter.isEmpty()) {
				for (Query<Integer> interval : bitmaskFilter.getIntervals()) {
					for (int ndx = interval.start; ndx < interval.end; ndx++) {
						// ndx counts in mask space, while the distribution stores its values from
						// its offset onward, so the offset is subtracted before the lookup. For
						// example, with offset 10, mask index 25 reads distribution value 15.
						if (polygon.containsPoint(grid.toPosition(distribution
								.valueAt(ndx - offset), f))) {
							clone.setBit(ndx);
							changed = true;
						}
					}
				}
				bitmaskFilter.apply(clone);
			}
		}
		// Runs once after all beams, whether or not anything changed.
		volumes.removeExpired();
		return changed;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		overlay.updateFromPoint(e.getPoint());
		// The overlay follows the pointer on every drag, but only the left button edits the mask.
		if (SwingUtilities.isLeftMouseButton(e) && updateSelection()) {
			changeListeners.fire();
		}
		viewport.repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Making the component focusable and requesting focus lets keyTyped receive the nudge
		// keys. mouseExited turns focusability off again.
		overlay.getViewport().getComponent().setFocusable(true);
		overlay.getViewport().getComponent().requestFocusInWindow();
		overlay.activate();
		overlay.updateFromPoint(e.getPoint());
		viewport.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		overlay.getViewport().getComponent().setFocusable(false);
		overlay.deactivate();
		viewport.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		overlay.updateFromPoint(e.getPoint());
		viewport.repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (updateSelection()) {
				changeListeners.fire();
			}
			viewport.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Does nothing and returns false when no school is selected or the school's aspect state is
	 * locked. Each selection point is transformed to screen space and then shifted by the
	 * transformed origin, so the polygon vertices are relative to where Position.ORIGIN lands on
	 * screen. The transformed origin itself is passed to the polygon as origo.
	 */
	private boolean updateSelection() {
		School school = schoolManager.getSelectedSchool();
		if (school == null || school.getAspectState().isLocked()) {
			return false;
		}
		List<Position> points = overlay.getSelectionPoints();
		Transform transform = viewport.getTransform();
		Position origo = transform.apply(Position.ORIGIN);
		List<Position> transformedPoints = new ArrayList<>();
		for (Position pos : points) {
			transformedPoints.add(transform.apply(pos).subtract(origo));
		}
		return applySelection(new Polygon(origo, transformedPoints), schoolManager,
				sampleSelector);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Only '-' and '+' act, nudging the overlay by -2 and +2, and each is followed by a
		// repaint. Any other key is ignored.
		switch (Character.toLowerCase(e.getKeyChar())) {
		case '-':
			overlay.nudge(-2);
			viewport.repaint();
			break;
		case '+':
			overlay.nudge(2);
			viewport.repaint();
			break;
		}
	}
	
	public ChangeNotifier getChangeListeners() {
		return changeListeners;
	}

}
