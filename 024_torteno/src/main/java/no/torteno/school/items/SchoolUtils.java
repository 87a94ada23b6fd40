/*
 * Static helpers for the school tools: finding the school or nearest ping under a pixel of a map
 * view, opening the preprocessing config file, editing the survey selection with history commits,
 * filtering, labelling and sorting schools, and waiting with a progress dialog for background
 * school and ping computations. The selection edits change the SurveyDataSet first and then commit
 * its history, once per call. The hit-test helpers each return null when the map view has no
 * transformer.
 */
package no.torteno.school.items;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.school.app.services.AppServices;
import no.torteno.school.core.sonar.PolarPoint;
import no.torteno.school.core.sonar.ProfilePoint;
import no.torteno.school.core.sonar.Sample;
import no.torteno.school.detection.PingEntity;
import no.torteno.school.detection.SurveyDataSet;
import no.torteno.school.detection.features.bounds.BoundsComponent;
import no.torteno.school.detection.features.number.SchoolNumber;
import no.torteno.omni.node.AbstractMapView;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

import org.jspecify.annotations.Nullable;

public final class SchoolUtils {

	private SchoolUtils() {
	}

	/**
	 * Returns null when the map has no transformer, no sample lies under the pixel, or no sweep is
	 * loaded; otherwise it asks the data set for the school at that sample within the current
	 * sweep's number.
	 */
	public static @Nullable PingEntity findSchoolAt(Point2D pixelPos, AbstractMapView map, SurveyDataSet data) {
		if (map.getTransformer() == null) {
			return null;
		}
		ProfilePoint loc = map.getSampleAt(pixelPos);
		if (loc == null) {
			return null;
		}
		Sample sweep = map.getSweep();
		if (sweep == null) {
			return null;
		}
		return data.findSchool(sweep.getNumber(), loc);
	}

	public static @Nullable PolarPoint findNearestPing(Point2D pixelPos, AbstractMapView map) {
		if (map.getTransformer() == null) {
			return null;
		}
		Point2D worldPos = map.pixelToWorld(pixelPos);
		float pixelWorldSize = map.getWorldUnitsPerJava2dPixel();
		// The search radius is five pixels converted to world units, then squared so it can be
		// compared with distanceSq without a square root; for example, 0.2 world units per pixel
		// gives radius 1.0, squared 1.0, and a ping 0.8 away (0.64) qualifies.
		float maxDistWorld = pixelWorldSize * 5f;
		maxDistWorld = maxDistWorld * maxDistWorld;
		double shortestDistWorld = maxDistWorld;
		PolarPoint nearest = null;
		for (PolarPoint point : map.getData().getPolarPoints().values()) {
			Point2D pos2d = map.toPoint2D(point);
			double distWorld = worldPos.distanceSq(pos2d);
			// Strict comparison means a ping exactly at the radius is excluded, and among equal
			// distances the first one iterated is kept.
			if (distWorld < shortestDistWorld) {
				shortestDistWorld = distWorld;
				nearest = point;
			}
		}
		// Null when no ping falls inside the radius.
		return nearest;
	}

	public static void openConfigFile(AppServices services) {
		PreprocessingConf preConf = services.getPreprocessingConf();
		LSSS lsss = services.getLsss();
		// invokeLater never runs the block inline, so showInConfigurationDialog below is called
		// before the editor opens; after editing, the configuration is reloaded.
		SwingUtilities.invokeLater(() -> {
			if (preConf.getMainSetup().cfsFile.exists()) {
				preConf.getMainSetup().cfsFile.getEditor().edit(lsss.getReferenceComponent(), true);
				services.reloadConfig();
			} else {
				lsss.showError("No config file settings.");
			}
		});
		preConf.showInConfigurationDialog();
	}

	public static void clearSelection(SurveyDataSet data) {
		Set<PingEntity> selected = data.getSelection().getSelected();
		// An empty selection neither removes items nor commits history.
		if (!selected.isEmpty()) {
			data.removeItems(selected);
			data.getHistory().commit();
		}
	}

	public static void removeSelectedSubitems(SurveyDataSet data) {
		data.getSelection().getSelectedSubitems().forEach((school, subitems) -> {
			// Each school is recorded in history before its subitem map is changed.
			data.getHistory().record(school);
			school.getSubitems().getSubitemMap().keySet().removeAll(subitems);
			// A school left with no subitems is removed entirely.
			if (school.getSubitems().getSubitemMap().isEmpty()) {
				data.removeItem(school);
			}
		});
		// Committed once after all schools are handled, even when no subitems were selected.
		data.getHistory().commit();
	}

	public static List<PingEntity> schoolsIntersecting(SurveyDataSet data, Rectangle2D boundsLatlon) {
		// Keeps items whose BoundsComponent bounds intersect the given rectangle; Stream.toList
		// returns an unmodifiable list.
		return data.getItems().stream()
				.filter(s -> s.getFeatures().getFeatureSet().getFeature(BoundsComponent.class).getBounds()
						.intersects(boundsLatlon))
				.toList();
	}

	public static boolean waitForComputations(@Nullable Component parent, AppServices services) {
		int total = services.getSchoolComputations().getTask().getPendingCount()
				+ services.getPingComputations().getTask().getPendingCount();
		// With nothing pending, true is returned at once and no dialog is shown.
		if (total == 0) {
			return true;
		}
		ProgressView progress = new ProgressView("Waiting for school parameter computations", total).mainProgressAsPercentage();
		boolean result = new WorkerDialog(parent, progress.getComponent())
				.start(handle -> {
					// Polls every 10 ms until both computation futures report finished or the user
					// cancels; progress is the count of tasks done since the start, so a total of
					// 8 with 3 still pending shows 5.
					while (!handle.isCancelled()) {
						if (services.getSchoolComputations().getTask().getFuture().isFinished() && services.getPingComputations().getTask().getFuture().isFinished()) {
							break;
						}
						handle.sleep(10);
						progress.setMainProgress(total - (services.getSchoolComputations().getTask().getPendingCount() + services.getPingComputations().getTask().getPendingCount()), "");
					}
				}).success();
		// The outcome is whatever WorkerDialog reports through success() for this run.
		return result;
	}

	public static String getSchoolLabel(PingEntity school) {
		int schoolNum = school.getFeature(SchoolNumber.class).getNumber();
		// A number of -1 gives an empty label instead of "-1".
		return schoolNum == -1 ? "" : Integer.toString(schoolNum);
	}

	public static List<PingEntity> sortedByNumber(Collection<PingEntity> input) {
		// Copies into a new list so the caller's collection is not reordered; List.sort is stable,
		// so schools with equal numbers keep their input order.
		List<PingEntity> result = new ArrayList<>(input);
		result.sort(Comparator.comparingInt(PingEntity::getNumber));
		return result;
	}
}
