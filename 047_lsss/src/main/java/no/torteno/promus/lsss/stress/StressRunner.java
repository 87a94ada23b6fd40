/*
 * Drives randomized actions against the Promus module for stress testing. The constructor reads
 * the project context, its lookups, selector, school manager and storer, plus services from the
 * application. It takes the Random owned by the StressTester and registers twelve named actions
 * with it in three groups, each group preceded by a null entry. The actions pick pings, grow,
 * delete, select, merge and ungroup schools, set interpretations, and store scatter, change files
 * and toggle raw data. Each scatter store or delete is followed by a ScatterVerifier pass over the
 * database.
 */
package no.torteno.promus.lsss.stress;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.gui.survey.SurveyService;
import no.torteno.lsss.gui.testing.StressAction;
import no.torteno.lsss.gui.testing.StressTester;
import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.echogram.view.FanCutoffSettings;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.school.PingSchool;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.tools.RandomPicker;
import no.torteno.tools.math.geometry.Position;

class StressRunner {

    private final LsssApplication app;
    private final Random random;
    private final ProjectContext promus;
    private final SessionController dataSource;
    private final SampleSelector schools;
    private final FanCutoffSettings scatterManager;
    private final GrowController surveyTool;
    private final SchoolManager schoolSelection;
    private final ScatterStorer pingSelection;

    StressRunner(LsssApplication app) {
        this.app = app;
        this.promus =
                app.getModules().get(PromusModule.class).getState();
        this.dataSource = promus.getSchoolLookup();
        this.schools = promus.getGradeLookup();
        this.scatterManager = app.getServices().get(FanCutoffSettings.class);
        this.surveyTool = app.getServices().get(GrowController.class);
        this.schoolSelection = promus.getSchools();
        this.pingSelection = promus.getExporter();
        StressTester menu = app.getServices().get(StressTester.class);
        // All random choices share the tester's generator rather than one owned by this runner.
        this.random = menu.getRandom();
        // Action labels are registered under the "Promus: " prefix.
        menu.addActions("Promus: ", Arrays.asList(
                null,
                new StressAction("Select ping index", this::selectPingIndex),
                new StressAction("Set grow point", this::setGrowPoint),
                new StressAction("Grow school", this::growSchool),
                new StressAction("Delete school", this::deleteSchool),
                new StressAction("Select schools", this::selectSchools),
                new StressAction("Merge schools", this::mergeSchools),
                new StressAction("Ungroup schools", this::ungroupSchools),
                null,
                new StressAction("Interpret", this::interpret),
                new StressAction("Store scatter", this::storeScatter),
                new StressAction("Delete scatter", this::deleteScatter),
                null,
                new StressAction("Change files", this::changeFiles),
                new StressAction("Toggle raw/processed", this::toggleRawProcessed)
        ));
    }

    /**
     * Picks a random file from the session calendar, then a random ping within that file.
     */
    private TimeSlot pickRandomPing() {
        no.torteno.korona.data.file.EchoFile echoInt = RandomPicker.pick(random, dataSource.getCalendar().getFiles());
        return RandomPicker.pick(random, echoInt.getPings());
    }

    private void verifyScatter() {
        // The current survey may be null, in which case the verifier only checks stored data.
        ScatterVerifier.verify(app.getStorage().getDatabase(), pingSelection, app.getModel().getSurveys().getCurrentSurvey());
    }

    // <editor-fold desc="Selecting pings">
    private void selectPingIndex() {
        TimeSlot ping = pickRandomPing();
        schools.setCurrentTime(ping);
    }
    // </editor-fold>

    // <editor-fold desc="Growing schools">
    private void setGrowPoint() {
        // Without a GridSpec for the calendar there is nothing to place a point on, so the action
        // does nothing.
        GridSpec spec = dataSource.getCalendar().lookup(GridSpec.class);
        if (spec == null) {
            return;
        }
        // nextInt(n) + 1 yields 1 to n; with 5 pings the index is 1 to 5, and a ping count of 0
        // makes nextInt throw IllegalArgumentException.
        int pingIndex = random.nextInt(spec.getPingCount()) + 1;
        // The first coordinate is random.nextFloat() * 400f, which lies in [0, 400).
        Position target = spec.toPosition(random.nextFloat() * 400f, pingIndex);
        scatterManager.getGrowPoint().setValue(target);
        scatterManager.update();
    }

    private void growSchool() {
        // Returns early when no grow point has been set yet.
        GrowParameters params = surveyTool.currentGrowPoint();
        if (params == null) {
            return;
        }
        // Fixed grow parameters make every grown school use the same ping limit and Sv window of
        // -60 to -30.
        params.maxPingsFromSeed.setValue(0);
        params.minSv.setValue(-60f);
        params.maxSv.setValue(-30f);
        // The school is built from the controller's echogram, the school model, the calendar and
        // the storer's writer, then grown through the controller.
        PingSchool school = new PingSchool(
                surveyTool.getEchogram(), schoolSelection.getSchoolModel(),
                dataSource.getCalendar(), pingSelection.getWriter(), params);
        surveyTool.growSchool(school, false);
    }

    private void deleteSchool() {
        // Deletes only when nextDouble() * size exceeds 2, so lists of two or fewer schools are
        // never touched; with 10 schools the chance is 1 - 2/10 = 80%.
        if (random.nextDouble() * schoolSelection.getSchools().size() > 2) {
            School school = RandomPicker.pick(random, schoolSelection.getSchools());
            // Unstored schools are always removed once picked, stored ones only 1% of the time.
            if (!school.getAspectState().isStored() || random.nextDouble() < 0.01) {
                schoolSelection.removeSchool(school);
            }
        }
    }

    private void selectSchools() {
        schoolSelection.setSelectedSchools(RandomPicker.pickSubset(random, schoolSelection.getSchools()));
    }

    private void mergeSchools() {
        surveyTool.groupSelected();
    }

    private void ungroupSchools() {
        surveyTool.ungroupSelected();
    }

    private void interpret() {
        List<School> all = schoolSelection.getSchools();
        if (all.isEmpty()) {
            return;
        }
        // An interpretation is set on the first volume of a random school for a random acoustic
        // category.
        School school = RandomPicker.pick(random, all);
        List<AcousticCategory> categories = app.getModel().getSettings().getCategories().getAll();
        AcousticCategory category = RandomPicker.pick(random, categories);
        // Usually interpret with non zero value.
        float value = random.nextFloat() < 0.1 ? 0f : random.nextFloat();
        school.getFirstVolume().setInterpretation(category.getCompId().getAcousticCategory(), value);
    }

    private void storeScatter() {
        // Most of the time don't store.
        if (random.nextFloat() < 0.9) {
            return;
        }
        // When writing the survey fails, the tester is stopped, but verification still runs
        // afterwards.
        SurveyService store = app.getServices().get(SurveyService.class);
        if (!pingSelection.writeSurvey(store.getSurvey())) {
            app.getServices().get(StressTester.class).setRunning(false);
        }
        verifyScatter();
    }

    private void deleteScatter() {
        // The current state is stored, then the database is verified against it.
        pingSelection.storeCurrent();
        verifyScatter();
    }

    private void changeFiles() {
        // Delegates the file change to the tester's shared routine, using the project store and
        // the shared generator.
        StressTester.changeFiles(promus.getStore(), random);
    }

    private void toggleRawProcessed() {
        // Raw or processed data is chosen by a fair coin on each call.
        promus.getStore().setRaw(random.nextBoolean());
    }

    // </editor-fold>
}
