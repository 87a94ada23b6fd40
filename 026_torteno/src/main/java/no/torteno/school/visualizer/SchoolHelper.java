/*
 * Static helpers for the school views. They pick a school or flag under a screen point in a polar
 * plot and open configuration settings. They also remove or trim selected schools, find schools by
 * bounds, wait for background computations and format link numbers. The editing helpers finish
 * with a single commit to the registry's history.
 */
package no.torteno.school.visualizer;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import no.torteno.lsss.Plugin;
import no.torteno.lsss.app.module.settings.preprocessing.Preprocessing;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.core.model.AttributeValue;
import no.torteno.profos.core.model.Flag;
import no.torteno.profos.core.model.PingSample;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.bounds.BoundsCalc;
import no.torteno.profos.school.aspect.link.LinkCalc;
import no.torteno.tools.ui.DialogTask;
import no.torteno.tools.ui.ProgressModel;
import no.torteno.tools.ui.TaskDialog;

import org.jetbrains.annotations.Nullable;

public class SchoolHelper {

	private SchoolHelper() {
	}

	@Nullable
	public static School findSchool(Point2D point, PolarPlot plot, SchoolRegistry2 registry) {
		// Without a pick layer nothing can be picked, so null is returned.
		if (plot.getPickLayer() == null) {
			return null;
		}
		AttributeValue av = plot.findPick(point);
		if (null == av) {
			return null;
		}
		PingSample ps = plot.getData();
		if (null == ps) {
			return null;
		}
		// The school is located by the displayed ping's index together with the value picked at
		// the point.
		return registry.findSchool(ps.getPingIndex(), av);
	}

	@Nullable
	public static Flag findNearestSchool(Point2D point, PolarPlot plot) {
		if (plot.getPickLayer() == null) {
			return null;
		}
		Point2D loc = plot.screenToData(point);

		// Only flags within five zoom units of the point are considered
		float gap = plot.getZoom() * 5f;
		// Squared distances avoid square roots. With zoom 2 the gap is 10 and the limit 100, so a
		// flag at distance 6 (36) beats one at 8 (64), and ties keep the first.
		double minSq = gap * gap;
		Flag nearest = null;
		for (Flag flag : plot.getProjection().getFlags().values()) {
			double distSq = loc.distanceSq(plot.locate(flag));
			if (distSq < minSq) {
				minSq = distSq;
				nearest = flag;
			}
		}
		return nearest;
	}

	public static void showConfigSettings(ProfosModule module) {
		Preprocessing preprocessing = module.getPreprocessing();
		Plugin plugin = module.getPlugin();
		// The load is queued on the event thread, while the preprocessing window is shown straight
		// away below.
		SwingUtilities.invokeLater(() -> {
			if (preprocessing.getConfiguration().file.exists()) {
				preprocessing.getConfiguration().file.getLoader().load(plugin.getWindow().getFrame(), true);
				module.loadTransducerSettings();
			} else {
				plugin.showMessage(plugin.getWindow().getFrame(), "No config file settings.");
			}
		});
		plugin.getWindow().show(preprocessing);
	}

	public static void removeSelectedSchools(SchoolRegistry2 registry) {
		Set<School> selection = registry.getSelection().getSchools();
		// Empty selections skip both the merge and the commit, so history gains no empty step.
		if (!selection.isEmpty()) {
			registry.merge(selection);
			registry.getHistory().commit();
		}
	}

	public static void removeSchoolsFromCells(SchoolRegistry2 registry) {
		registry.getSelection().getActiveTypes().forEach((school, pings) -> {
			// Recorded before the pings are removed, so the history holds each school's prior
			// state.
			registry.getHistory().record(school);
			school.getMask().getPings().keySet().removeAll(pings);
			registry.delete(school);
		});
		// All affected schools are committed together as one history step.
		registry.getHistory().commit();
	}

	public static List<School> findSchoolsIntersecting(SchoolRegistry2 registry, Rectangle2D bounds) {
		return registry.getSchools().stream()
				.filter(school -> ((BoundsCalc) school.getAspects().getAspectMap().get(BoundsCalc.class)).getBounds()
						.intersects(bounds))
				.collect(Collectors.toList());
	}

	public static boolean waitForComputations(Component component, ProfosModule module) {
		int totalWork = module.getOmniGrow().getManager().getSchoolCount()
				+ module.getVerticalGrow().getManager().getSchoolCount();
		// totalWork is the pending count at the start, and progress shows how many have since
		// finished. For example, 10 pending with 3 left shows 7.
		ProgressModel progress = new ProgressModel("Waiting for school parameter computations", totalWork).start();
		// Polls the pending school counts until cancelled or both task runners are idle
		var result = new TaskDialog(component, progress.getComponent())
				.withTask((DialogTask) task -> {
					while (!task.isCancelled() &&
							(!module.getOmniGrow().getManager().getTaskRunner().isIdle() ||
							!module.getVerticalGrow().getManager().getTaskRunner().isIdle())) {
						task.sleep(10L);
						progress.update(totalWork - (module.getOmniGrow().getManager().getSchoolCount()
								+ module.getVerticalGrow().getManager().getSchoolCount()), "");
					}
				}).run();
		return result;
	}

	public static String formatSchoolNumber(School school) {
		int number = school.getAspect(LinkCalc.class).getLinkedNumber();
		// -1 marks a school with no link.
		return number == -1 ? "" : Integer.toString(number);
	}

}
