/*
 * Registers random stress actions on the PROMBE engine with the host's test action registry, under
 * the prefix "PROMBE: ". The actions come in three groups: ping and school actions, interpretation
 * and scatter storage, and file and data-mode changes. All actions draw from the registry's Random
 * and act on the session, ping tracker, school registry and database captured at construction. The
 * two scatter actions end by running ScatterChecker, which checks every stored survey and compares
 * the selected survey's store data with the database loader's data.
 */
package no.torteno.prombe.lsss.stresstest;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.data.sources.echogram.processing.DataMode;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.ui.tools.ToolAction;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.PingRangeController;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.tools.RandomUtil;
import no.torteno.tools.concurrent.CancelToken;

final class RandomActionDriver {

	private final LsssContext app;
	private final Random random;
	
	private final PrombeEngine engine;
	private final EngineSession session;
	private final PingTracker tracks;
	private final SchoolCollection schools;
	private final PingRangeController database;

	RandomActionDriver(PrombeEngine engine) {
		this.app = engine.getHost();
		this.engine = engine;
		
		this.session = engine.getSession();
		this.tracks = engine.getPingTracker();
		this.schools = engine.getSchoolRegistry();
		this.database = engine.getDatabase();
		
		TestActionRegistry menus = app.getComponents().lookup(TestActionRegistry.class);
		this.random = menus.getRandom();
		// Each inner list is one group of actions handed to the registry together.
		List<List<ToolAction>> items = List.of(
				List.of(
						new ToolAction("Select ping index", this::selectPingIndex),
						new ToolAction("Grow school", this::growSchool),
						new ToolAction("Delete school", this::deleteSchool),
						new ToolAction("Select schools", this::selectSchools),
						new ToolAction("Merge schools", this::mergeSchools)),
				List.of(
						new ToolAction("Interpret", this::interpret),
						new ToolAction("Store scatter", this::storeScatter),
						new ToolAction("Delete scatter", this::deleteScatter)),
				List.of(
						new ToolAction("Change files", this::changeFiles),
						new ToolAction("Toggle raw/processed", this::toggleRawProcessed)));
		menus.register("PROMBE: ", items);
	}

	/**
	 * Picks a random source of the current frame, then a random ping stamp of that source.
	 */
	private PingIndex randomPing() {
		DataFileSet source = RandomUtil.pick(random, session.getCurrentFrame().getSources());
		return RandomUtil.pick(random, source.getPingStamps());
	}

	private PingPoint randomPosition(Ping frame) {
		// Beams are 1-based, from 1 to the beam count; nextInt throws if the ping has no
		// beams.
		int beam = 1 + random.nextInt(frame.getRecords().size());
		ChannelData channel = frame.getChannel(beam);
		// A missing channel gives sample 0; a channel with no samples makes nextInt throw.
		int sampleIndex = channel != null ? random.nextInt(channel.getSampleCount()) : 0;
		return new PingPoint(beam, sampleIndex);
	}
	
	private void refresh() {
		// Checks every survey in the store, and compares only the host's selected survey with this
		// controller's loader.
		ScatterChecker.run(app.getDatabaseManager().getStore(), database, app.getData().getSurveys().getSelectedSurvey());
	}
	
	private void selectPingIndex() {
		PingIndex ping = randomPing();
		tracks.setPosition(ping);
	}
	
	private void growSchool() {
		PingIndex ping = randomPing();
		// The picked ping is looked up in the current frame to get its records and channels for
		// the random position.
		Ping frame = session.getCurrentFrame().getPing(ping);
		PingPoint position = randomPosition(frame);
		engine.findSchool(ping, position, new ReasonCollector(), new CancelToken());
	}
	
	private void deleteSchool() {
		// The chance of deletion grows with the school count. Because nextDouble is below 1,
		// nothing is ever removed with two or fewer schools. With four schools, one is removed
		// when the draw exceeds 0.5, which happens about half the time.
		if (random.nextDouble() * schools.getSchools().size() > 2) {
			School school = RandomUtil.pick(random, schools.getSchools());
			schools.removeSchool(school);
		}
	}
	
	private void selectSchools() {
		List<School> chosen = RandomUtil.randomSubset(random, schools.getSchools());
		// The selection is replaced by a random subset of the registry's schools.
		engine.getSelection().setSchools(chosen);
	}
	
	private void mergeSchools() {
		// The selection is read at call time, so it is whatever the last select action or the user
		// left there.
		schools.addSchools(engine.getSelection().getSchools());
	}
	
	private void interpret() {
		Collection<School> l = schools.getSchools();
		if (l.isEmpty()) {
			return;
		}
		School school = RandomUtil.pick(random, l);
		AcousticCategory category = RandomUtil.pick(random, app.getData().getAcousticCategories().getModel().getAll());
		// About one call in ten writes 0; otherwise a second draw gives a value in [0, 1).
		float value = random.nextFloat() < 0.1 ? 0 : random.nextFloat();
		// The key is the category's acoustic category number as text, and the value is the float
		// as text.
		school.getPrimaryAttribute().set(Integer.toString(category.getCompId().getAcousticCategory()), Float.toString(value));
	}
	
	private void storeScatter() {
		// Nine calls in ten return here, so the store check runs on about one call in ten.
		if (random.nextFloat() < 0.9) {
			return;
		}
		// When the controller has no stored data, the test registry is deactivated, but the check
		// below still runs.
		if (!database.hasStoredData()) {
			app.getComponents().lookup(TestActionRegistry.class).setActive(false);
		}
		refresh();
	}
	
	private void deleteScatter() {
		// Reloads the controller, then checks the store against its loader.
		database.reload();
		refresh();
	}
	
	private void changeFiles() {
		TestActionRegistry.selectRandomFiles(engine.getPreprocessingSettings(), random);
	}
	
	private void toggleRawProcessed() {
		// Any data mode may be picked, including the current one.
		DataMode mode = RandomUtil.pick(random, DataMode.values());
		engine.getPreprocessingSettings().setDataMode(mode);
	}
	
}
