package no.torteno.prombe.lsss.stresstest;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.data.sources.echogram.processing.DataMode;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.ui.services.ActionItem;
import no.torteno.lsss.ui.services.StressTestService;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.PingRangeController;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.schools.growth.SeedPoint;
import no.torteno.prombe.lsss.engine.schools.growth.criteria.DefaultGrowthCriterion;
import no.torteno.tools.RandomChoice;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Registers random actions with the stress-test service and runs them against the PROMBE engine.
 */
final class RandomActionDriver {

	private final LsssContext app;
	private final Random random;
	
	private final PrombeEngine engine;
	private final EngineSession pings;
	private final PingTracker tracks;
	private final SchoolCollection schools;
	private final PingRangeController database;

	RandomActionDriver(PrombeEngine engine) {
		this.app = engine.getHost();
		this.engine = engine;
		
		this.pings = engine.getSchoolIndex();
		this.tracks = engine.getSchoolSource();
		this.schools = engine.getSchoolRegistry();
		this.database = engine.getDatabase();
		
		// All actions draw from the service's random source.
		StressTestService menus = app.getServices().get(StressTestService.class);
		this.random = menus.getRandom();
		// Actions are registered in three groups: school editing, scatter handling, and file and
		// data mode changes.
		List<List<ActionItem>> items = List.of(
				List.of(
						new ActionItem("Select ping index", this::selectPingIndex),
						new ActionItem("Grow school", this::growSchool),
						new ActionItem("Delete school", this::deleteSchool),
						new ActionItem("Select schools", this::selectSchools),
						new ActionItem("Merge schools", this::mergeSchools)),
				List.of(
						new ActionItem("Interpret", this::interpret),
						new ActionItem("Store scatter", this::storeScatter),
						new ActionItem("Delete scatter", this::deleteScatter)),
				List.of(
						new ActionItem("Change files", this::changeFiles),
						new ActionItem("Toggle raw/processed", this::toggleRawProcessed)));
		menus.addActions("PROMBE: ", items);
	}

	/**
	 * Picks a random source of the current frame, then a random ping stamp from it.
	 */
	private PingIndex randomPing() {
		DataFileSet source = RandomChoice.pick(random, pings.getCurrentFrame().getSources());
		PingIndex ping = RandomChoice.pick(random, source.getPingStamps());
		return ping;
	}

	private SeedPoint randomPosition(DataFileSet frame) {
		// Ping indices are 1-based, from 1 to the ping count; nextInt throws if the frame has no
		// pings.
		int pingIndex = 1 + random.nextInt(frame.getInfo().getPingCount());
		Ping ping = frame.getPing(pingIndex);
		// A missing ping gives sample 0; a ping with no samples makes nextInt throw.
		int sampleIndex = ping != null ? random.nextInt(ping.getSampleCount()) : 0;
		return new SeedPoint(pingIndex, sampleIndex);
	}
	
	/**
	 * Runs the consistency checks against the selected survey.
	 */
	private void refresh() {
		ScatterChecker.run(app.getDatabaseManager().getStore(), database, app.getData().getSurveys().getSelectedSurvey());
	}
	
	private void selectPingIndex() {
		PingIndex ping = randomPing();
		tracks.setPosition(ping);
	}
	
	private void growSchool() {
		PingIndex ping = randomPing();
		DataFileSet frame = pings.getCurrentFrame().getFrame(ping);
		SeedPoint position = randomPosition(frame);
		engine.findSchool(ping, position, new DefaultGrowthCriterion(), new ProgressMonitor());
	}
	
	private void deleteSchool() {
		// Never deletes with two or fewer schools; with 4 schools it deletes about half the time.
		if (random.nextDouble() * schools.getSchools().size() > 2) {
			School school = RandomChoice.pick(random, schools.getSchools());
			schools.removeSchool(school);
		}
	}
	
	private void selectSchools() {
		List<School> chosen = RandomChoice.pickSubset(random, schools.getSchools());
		engine.getSelection().setSchools(chosen);
	}
	
	private void mergeSchools() {
		schools.addSchools(engine.getSelection().getSchools());
	}
	
	private void interpret() {
		Collection<School> l = schools.getSchools();
		if (l.isEmpty()) {
			return;
		}
		School school = RandomChoice.pick(random, l);
		AcousticCategory category = RandomChoice.pick(random, app.getData().getAcousticCategories().getModel().getAll());
		// About one in ten values is exactly 0; the rest lie in [0, 1).
		float value = random.nextFloat() < 0.1 ? 0 : random.nextFloat();
		school.getPrimaryAttribute().setValue(category.getCompId().getAcousticCategory(), value);
	}
	
	private void storeScatter() {
		// Only about one call in ten goes past this point.
		if (random.nextFloat() < 0.9) {
			return;
		}
		// Without stored data the stress test is switched off, but the check below still runs.
		if (!database.hasStoredData()) {
			app.getServices().get(StressTestService.class).setActive(false);
		}
		refresh();
	}
	
	private void deleteScatter() {
		// The database is reloaded before the consistency check.
		database.reload();
		refresh();
	}
	
	private void changeFiles() {
		StressTestService.selectRandomFiles(engine.getPreprocessingSettings(), random);
	}
	
	private void toggleRawProcessed() {
		DataMode mode = RandomChoice.pick(random, DataMode.values());
		engine.getPreprocessingSettings().setDataMode(mode);
	}
	
}
