/*
 * Registers random PROMUS actions with the LSSS test action registry. The constructor collects the
 * engine's parts and the clipping, grow and registry components, and takes its Random from the
 * registry. It then registers the actions in three groups. Each action changes the engine state at
 * random: cursor position, grow point, schools, interpretations, stored scatter, files and data
 * mode. Storing or deleting scatter is followed by a consistency check of the database against the
 * engine. growAllSchools and storeScatter can switch the registry off.
 */
package no.torteno.promus.lsss.stress;

import java.util.List;
import java.util.Random;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.data.sources.echogram.processing.DataMode;
import no.torteno.lsss.ui.tools.ToolAction;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.school.Grower;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.PingSchool;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.tools.RandomUtil;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.time.NtTime;
import no.torteno.tools.ui.BusyDialog;

/**
 * Registers random PROMUS actions with the TestActionRegistry. Every construction adds another set of
 * actions.
 */
final class StressToolbar {

  private final LsssContext app;

  private final Random random;

  private final PromusEngine engine;
  private final DepthEngine context;
  private final DepthCursor view;
  private final ClippingController scatterModel;
  private final GrowTool growModel;

  private final GrowthSession schools;
  private final PingRangeController dataStore;
  private final TestActionRegistry toolbar;

  StressToolbar(PromusEngine engine) {
    app = engine.getLsss();
    this.engine = engine;
    this.context = engine.getDepthEngine();
    this.view = engine.getCursor();
    this.scatterModel =
        app.getComponents().lookup(ClippingController.class);
    this.growModel =
        app.getComponents().lookup(GrowTool.class);
    this.schools = engine.getSchools();
    this.dataStore = engine.getPingRangeController();
    this.toolbar = app.getComponents().lookup(TestActionRegistry.class);
    // Uses the registry's Random, so every random choice comes from the same generator as the
    // registry's own.
    this.random = toolbar.getRandom();

    // Three groups: school growing and editing; interpretation and scatter store; file changes and
    // the raw or processed toggle.
    toolbar.register(
        "PROMUS: ",
        List.of(
            List.of(
                new ToolAction(
                    "Select ping index",
                    this::selectPingIndex), new ToolAction(
                "Set grow point",
                this::setGrowPoint), new ToolAction(
                "Grow school",
                this::growSchool), new ToolAction(
                "Grow all schools",
                this::growAllSchools), new ToolAction(
                "Delete school",
                this::deleteSchool), new ToolAction(
                "Select schools",
                this::selectSchools), new ToolAction(
                "Merge schools",
                this::mergeSchools), new ToolAction(
                "Ungroup schools",
                this::ungroupSchools)),
            List.of(
                new ToolAction(
                    "Interpret",
                    this::interpret), new ToolAction(
                    "Store scatter",
                    this::storeScatter), new ToolAction(
                    "Delete scatter",
                    this::deleteScatter)),
            List.of(new ToolAction(
                "Change files",
                this::changeFiles), new ToolAction(
                "Toggle raw/processed",
                this::toggleRawProcessed))
        ));
  }

  private PingIndex pickRandomData() {
    // Picks a random ping index from the depth engine's calendar.
    return RandomUtil.pick(random, context.getCalendar().getPingIndices());
  }

  /**
   * Checks against the survey currently selected in the LSSS survey model.
   */
  private void runConsistencyCheck() {
    ScatterConsistencyChecker.check(app.getDatabaseManager().getDatabase(), dataStore,
        app.getModel().getSurveyModel().getSurvey());
  }

  private void selectPingIndex() {
    view.select(pickRandomData());
  }

  private void setGrowPoint() {
    // Without an EchoConfiguration in the session setup there is no sector geometry, so nothing
    // happens.
    var cal = context.getSession().getDataContext().getSetup().getComponent(EchoConfiguration.class);

    if (cal == null)
      return;

    // chan falls in 1 to getSampleCount inclusive, and the range value is drawn from [0, 400).
    int chan = 1 + random.nextInt(cal.getSampleCount());
    var point = cal.getSectorPoint(random.nextFloat(400), chan);
    // The grow point is set first and update runs afterwards.
    scatterModel.getGrowPoint().set(point);
    scatterModel.update();
  }

  private void growSchool() {
    var c = growModel.getParameters();

    if (c == null)
      return;

    // Changes the grow tool's shared parameters in place: max pings from seed becomes 0 and the Sv
    // range becomes -60 to -30.
    c.maxPingsFromSeed.setInt(0);
    c.sv.setRange(FloatInterval.of(-60,-30));

    // Seeds the school at the ping closest to the parameters' date; an empty calendar or no match
    // leaves s null and nothing is grown.
    var s = context.getCalendar().isEmpty() ? null : context.getCalendar().getClosestPingIndex(NtTime.toMillis(c.ntDate.getLong()), PingMapping.TIME);

    if (s == null)
      return;

    PingSchool school = new PingSchool(growModel.getApp(), schools.getSchoolAspects(),
        context.getSession().getDataContext(), dataStore.getExporter(), c, s);
    growModel.addSchool(school, false);
  }

  private void growAllSchools() {
    // When run returns false, the registry is switched off.
    if (!new BusyDialog(toolbar.getComponent(), "Growing all schools...")
          .withTask(monitor -> {
            var f = this.view.getCurrent();

            if (f == null)
              return;

            // Grows from the current file's own index with no-op listeners and Integer.MAX_VALUE
            // as the last argument.
            new Grower(app.getServices(), engine,
                context.getCalendar(), Listeners
                .none(), Listeners.none(),
                Integer.MAX_VALUE)
                .grow(f, f.getIndex(), monitor);
          }).run()) {
      toolbar.setActive(false);
    }
  }

  private void deleteSchool() {
    // Deletes only if the random draw times the school count exceeds 2; with 10 schools that is
    // 80% of calls, and with 2 or fewer schools it never happens.
    if (random.nextDouble() * schools.getSchools().size() > 2) {
      var s = RandomUtil.pick(random, schools.getSchools());

      // A school not yet in the database is deleted whenever picked; a stored one only 1% of the
      // time.
      if (!s.isInDatabase() || random.nextDouble() < 0.01) {
        schools.deleteSchool(s);
      }
    }
  }

  private void selectSchools() {
    schools.select(RandomUtil.randomSubList(random, schools.getSchools()));
  }

  private void mergeSchools() {
    growModel.mergeSelected();
  }

  private void ungroupSchools() {
    growModel.ungroupSelected();
  }

  private void interpret() {
    var ss = schools.getSchools();

    if (ss.isEmpty())
      return;

    var s = RandomUtil.pick(random, ss);

    var c = RandomUtil.pick(random, app.getData().getAcousticCategories().getAll());

    // 10% of calls set 0; the rest set a uniform value in [0, 1).
    float value = random.nextFloat() < 0.1 ? 0 : random.nextFloat();

    // Writes the value for the chosen acoustic category into the school's first correction.
    s.getFirstCorrection().set(
        c.getCompId().getAcousticCategory(), value);
  }

  private void storeScatter() {
    // Proceeds on only about 10% of calls.
    if (random.nextFloat() < 0.9)
      return;

    // A false result from confirmRegrow switches the registry off, but the consistency check still
    // runs.
    if (!dataStore.confirmRegrow()) {
      app.getComponents().lookup(TestActionRegistry.class).setActive(false);
    }
    runConsistencyCheck();
  }

  private void deleteScatter() {
    // Regrows the current scatter and then checks database consistency.
    dataStore.regrowCurrent();
    runConsistencyCheck();
  }

  private void changeFiles() {
    TestActionRegistry.randomizeFiles(engine.getStore(), random);
  }

  private void toggleRawProcessed() {
    engine.getStore().setDataMode(RandomUtil.pick(random, DataMode.values()));
  }
}
