/*
 * Adds randomised stress actions to the test menu that act on the school registry, the current
 * record and the track grid. The constructor pulls the module, viewer and registry from the host's
 * plugin, takes the menu's own Random so every action draws from that one generator, and registers
 * the actions. Each later menu call then reads the registry state as it is at that moment.
 */
package no.torteno.profos;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import no.torteno.lsss.Application;
import no.torteno.lsss.view.tools.MenuAction;
import no.torteno.lsss.view.tools.TestMenu;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.feature.ui.views.grow.SchoolGrower;
import no.torteno.profos.model.ping.Attribute;
import no.torteno.profos.model.ping.AttributeValue;
import no.torteno.profos.model.ping.PingSample;
import no.torteno.profos.model.ping.attribute.AttributeData;
import no.torteno.profos.playback.Viewer;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.Randoms;

/** Random PROFOS stress test actions, added to the test menu. */
class ProfosTask {
	private final ProfosModule model;
	private final Viewer network;
	private final SchoolRegistry2 schools;
	private final Random random;

	ProfosTask(final Application host) {
		model = host.getPlugins().get(ProfosPlugin.class).getFeatureService();
		network =  model.getViewer();
		schools = model.getSchoolRegistry();

		final TestMenu menu = host.getViews().get(TestMenu.class);
		random = menu.getRandom();
		// The null entries go into the list as given, one ahead of each group of actions.
		menu.addActions("PROFOS: ", Arrays.asList(null
			,new MenuAction("Go to", this::goTo)
			,new MenuAction("Grow", this::grow)
			,new MenuAction("Select schools", this::selectSchools)
			,new MenuAction("Merge schools", this::mergeSchools)
			,new MenuAction("Delete school", this::deleteSchool)
			,null
			,new MenuAction("Select centers", this::selectCenters)
			,new MenuAction("Delete centers", this::deleteCenters)
		));
	}

	/**
	 * Draws a column in [0, columnCount) and a row in [0, rowCount); Random.nextInt throws if
	 * either count is zero.
	 */
	private AttributeValue randomPosition(final PingSample data) {
		final int x = random.nextInt(data.getAxes().getColumnCount());
		final int y = random.nextInt(data.getAxes().getRowCount());
		return new AttributeValue(x, y);
	}

	/**
	 * Gives every school in the registry its own fresh set, filled from a random choice of its
	 * aspect keys, so a school with nothing picked still maps to an empty set.
	 */
	private Map<School, Set<Attribute>> collectSelections() {
		final Map<School, Set<Attribute>> mask = new HashMap<>();
		for (final School school : schools.getSchools()) {
			final Set<Attribute> selected = new HashSet<>();
			Randoms.pickInto(random, school.getAspects().asMap().keySet(), selected);
			mask.put(school, selected);
		}
		return mask;
	}

	private void goTo() {
		final Attribute track = Randoms.pick(random, network.getGrid().getTracks());
		network.setCurrentTrack(track);
	}

	private void grow() {
		final PingSample data = network.getCurrentRecord();
		if (data == null) {
			return;
		}
		final AttributeData center = new AttributeData(data);
		final AttributeValue pos = randomPosition(data);
		center.setX(pos.getX()).setY(pos.getY());
		// The grow starts from a copy of the current record moved to the random cell, and uses the
		// omni grow parameters.
		new SchoolGrower(model.getOmniGrowParameters(), network, model.getViewer().getNavigator(), schools).grow(data.getKey(), center);
	}

	private void selectSchools() {
		final Collection<School> selection = Randoms.sample(random, schools.getSchools());
		schools.getSelection().select(selection);
	}

	private void mergeSchools() {
		final Collection<School> selection = Randoms.sample(random, schools.getSchools());
		// An empty sample skips both the merge and the history commit.
		if (!selection.isEmpty()) {
			schools.merge(selection);
			schools.getHistory().commit();
		}
	}

	private void deleteSchool() {
		// Picks a school only when the registry holds at least one.
		if (!schools.getSchools().isEmpty()) {
			schools.removeSchool(Randoms.pick(random, schools.getSchools()));
		}
	}

	private void selectCenters() {
		final Map<School, Set<Attribute>> mask = collectSelections();
		schools.getSelection().select(mask);
	}

	private void deleteCenters() {
		final Map<School, Set<Attribute>> mask = collectSelections();
		// For each school, drops the picked keys from its mask and then deletes the school; the
		// single commit after the loop covers the whole batch.
		mask.forEach((school, remove) -> {
			school.getMask().asMap().keySet().removeAll(remove);
			schools.delete(school);
		});
		schools.getHistory().commit();
	}
}
