/*
 * Builds every plugin component from the host in dependency order and exposes each one through a
 * getter so other parts of the plugin share the same instances. Once start runs, selection
 * requests from the echogram view and area events from the viewer narrow the school set held by
 * the growth session. filterSchoolsByView tests each school's stored extent against the main
 * view's active source, filterSchools tests a range built from each school's start and end against
 * a source wrapping the depth engine calendar, and filterSchoolsByArea tests each school's grid
 * outline against a rectangle. Every filter passes the request's mode and the matching schools to
 * selectSchools.
 */
package no.torteno.promus.lsss.engine;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.region.ExtentFilter;
import no.torteno.korona.selection.SelectionRequest;
import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.promus.config.PromusModuleConfig;
import no.torteno.promus.plugin2.AppPaths;
import no.torteno.promus.lsss.config.PromusDataConf;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.core.SelectedDepth;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.engine.database.tables.PromusDatabase;
import no.torteno.promus.lsss.engine.render.GlRenderer;
import no.torteno.promus.lsss.engine.render.RendererHolder;
import no.torteno.promus.lsss.engine.state.FanSelection;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.tools.graphics.Shapes;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.param.ParameterName;

/**
 * Creates and wires together all components of the plugin. The constructor only builds them;
 * listeners are hooked up in start, and stop disposes the school session and the GL renderer.
 */
public final class PromusEngine {

  private final no.torteno.promus.lsss.PromusPlugin host;

  private final no.torteno.lsss.LsssContext lsss;

  private final PromusDataConf store;

  private final PromusGridConf gridConf;

  private final PromusMiscConf settings;

  private final PreprocessingModule preprocessing;

  private final PromusDatabase database = new PromusDatabase();

  private final ViewTransform transform;

  private final DepthEngine depthEngine;

  private final SelectedDepth selectedDepth;

  private final DepthCursor cursor;

  private final DepthSelection selectionState;

  private final DataFileLabels dataFileLabels;

  private final GrowthSession schools;

  private final PingRangeController pingRangeController;

  private final WorkFileManager workFileStore;

  private final ViewSettings viewSettings = new ViewSettings();

  private final FanSelection fanSelection = new FanSelection();

  private final GlRenderer renderer;

  private final RendererHolder rendererHolder;

  private final SchoolActions actions;

  /**
   * Each component receives ones created above it: depthEngine feeds the cursor, cursor feeds
   * selectionState, dataFileLabels feeds the growth session, and the growth session feeds the ping
   * range controller, work file manager and renderer, so the sequence mirrors those dependencies.
   */
  public PromusEngine(no.torteno.promus.lsss.PromusPlugin host) {
    this.host = host;
    // The context is read from the host once, and every component built below gets this same
    // instance.
    lsss = host.getLsssContext();

    store = new PromusDataConf(host);
    gridConf = new PromusGridConf(host);
    settings = new PromusMiscConf(host);
    // The preprocessing module stores its parameters through the same data configuration object
    // that the depth engine reads.
    preprocessing = new PreprocessingModule(host,
            new ParameterName("PreprocessingPromus", "PROMUS"),
            store,
            List.of(new PromusModuleConfig()),
            AppPaths.promusIcon);
    // The transform rebuilds itself whenever the offset or orientation settings change, so the
    // growth session always sees the current geometry.
    transform = new ViewTransform(settings);
    depthEngine = new DepthEngine(lsss, store);
    selectedDepth = new SelectedDepth();

    cursor = new DepthCursor(depthEngine);
    selectionState = new DepthSelection(cursor);
    // The labels are keyed on the depth engine's grid, so depthEngine must already exist.
    dataFileLabels = new DataFileLabels(depthEngine.getGrid());
    schools = new GrowthSession(lsss, transform, depthEngine, dataFileLabels);
    pingRangeController = new PingRangeController(lsss, depthEngine, schools);
    workFileStore = new WorkFileManager(lsss, depthEngine, schools, dataFileLabels);
    renderer = new GlRenderer(lsss, cursor, schools, dataFileLabels, viewSettings);
    // The holder pairs the renderer with the miscellaneous settings; the renderer itself is
    // disposed in stop.
    rendererHolder = new RendererHolder(renderer, settings);
    // Must come last, because the SchoolActions constructor calls getSchools and would get
    // null if schools were not yet assigned.
    actions = new SchoolActions(this);
  }

  public void start() {
    // The cast fixes the listener type for the lambda, and each selection request is routed to
    // filterSchoolsByView.
    lsss.getEchogramView().getSelectionRequests()
            .addListener((ProgressListener<SelectionRequest>) request -> filterSchoolsByView(request));
    // Rectangle selections drawn in the viewer select schools by outline overlap.
    lsss.getViewer().getAreaEvent()
            .addListener((AreaEvent area) -> filterSchoolsByArea(area));
    // The labels attach to the depth engine's data source, which exists only after the constructor
    // has run.
    dataFileLabels.install(lsss, depthEngine.getDataSource());
    pingRangeController.init();
    // Registering actions adds the selection listener, so it is done only after the ping range controller has
    // been initialised.
    actions.register();
  }

  /**
   * Only the growth session and the renderer are disposed; the other components are left as they
   * are.
   */
  public void stop() {
    schools.dispose();
    renderer.dispose();
  }

  public no.torteno.promus.lsss.PromusPlugin getHost() {
    return host;
  }

  public no.torteno.lsss.LsssContext getLsss() {
    return lsss;
  }

  public PromusDataConf getStore() {
    return store;
  }

  public PromusGridConf getGridConf() {
    return gridConf;
  }

  public PromusMiscConf getSettings() {
    return settings;
  }

  public PreprocessingModule getPreprocessing() {
    return preprocessing;
  }

  public PromusDatabase getDatabase() {
    return database;
  }

  public ViewTransform getTransform() {
    return transform;
  }

  public DepthEngine getDepthEngine() {
    return depthEngine;
  }

  public SelectedDepth getSelectedDepth() {
    return selectedDepth;
  }

  public DepthCursor getCursor() {
    return cursor;
  }

  public DepthSelection getSelectionState() {
    return selectionState;
  }

  public DataFileLabels getDataFileLabels() {
    return dataFileLabels;
  }

  public GrowthSession getSchools() {
    return schools;
  }

  public PingRangeController getPingRangeController() {
    return pingRangeController;
  }

  public WorkFileManager getWorkFileStore() {
    return workFileStore;
  }

  /**
   * The fan pair the numerical view shows.
   */
  public FanSelection getFanSelection() {
    return fanSelection;
  }

  public ViewSettings getViewSettings() {
    return viewSettings;
  }

  public GlRenderer getRenderer() {
    return renderer;
  }

  public RendererHolder getRendererHolder() {
    return rendererHolder;
  }

  public SchoolActions getActions() {
    return actions;
  }

  /**
   * A school whose extent lookup returns null never matches, so it is left out of the selection.
   */
  private void filterSchoolsByView(SelectionRequest request) {
    ExtentFilter filter = request.getFilter();
    DataSource selectCalendar = lsss.getMainView().getActiveSource();
    List<School> selected = schools.getSchools().stream()
            .filter(school -> {
              // The extent comes from the growth session rather than from the school, so it may be
              // absent.
              PingRange findArea = schools.getExtent(school);
              return findArea != null && filter.accepts(findArea, selectCalendar);
            })
            .toList();
    schools.selectSchools(request.getMode(), selected);
  }

  /**
   * Unlike filterSchoolsByView, every school is tested, and the source wraps the depth engine
   * calendar instead of the main view's active source.
   */
  public void filterSchools(SelectionRequest request) {
    ExtentFilter filter = request.getFilter();

    DataSource selectCalendar = new DataSource(depthEngine.getCalendar());
    List<School> selected = schools.getSchools().stream()
            .filter(school -> filter.accepts(PingRange.ofUnsorted(school.getStart(), school.getEnd()), selectCalendar))
            .toList();
    schools.selectSchools(request.getMode(), selected);
  }

  /**
   * Each school's data source must hold a SchoolGridCache, because requireOfType is used with no
   * fallback.
   */
  private void filterSchoolsByArea(AreaEvent request) {
    Rectangle2D selector = request.getArea();
    // The parallel stream's toList keeps the schools in their original list order.
    List<School> selected = schools.getSchools().parallelStream()
            .filter(school -> {
              SchoolGridCache grid = school.getDataSource().requireOfType(SchoolGridCache.class);
              // A fresh path is built for each school, so parallel threads share no path; the 5 is
              // only the initial capacity.
              Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO, 5);
              Shapes.appendPolygon(path, grid.getLayout().getOutline());
              // The test passes when any part of the outline overlaps the rectangle, not only when
              // the outline lies fully inside it.
              return path.intersects(selector);
            })
            .toList();
    schools.selectSchools(request.getMode(), selected);
  }
}
