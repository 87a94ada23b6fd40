/*
 * Wires the PROMBE parts into the host and coordinates them. The constructor builds the settings,
 * the session and every object that depends on the session, in dependency order. start then hooks
 * the host's filter and area events, starts the session, initializes the database and registers
 * the menu. findSchool grows one school from a seed ping and cell, checks it against every
 * criterion and adds it to the registry. The filter handlers choose schools from the registry by
 * rule or by drawn area and pass them to the selection with the event's mode. Transducer settings
 * are re-read whenever the preprocessing config changes.
 */
package no.torteno.prombe.lsss.engine;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.model.survey.header.Frequency;
import no.torteno.korona.data.util.selection.SelectionItem;
import no.torteno.korona.data.util.selection.SelectionRule;
import no.torteno.korona.filter.FilterEvent;
import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.LsssContext;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.prombe.common.resources.Images;
import no.torteno.prombe.common.transducers.TransducerFiles;
import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.common.transducers.Transducers;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.lsss.data.PrombeGridSettings;
import no.torteno.prombe.lsss.engine.database.PingRangeController;
import no.torteno.prombe.lsss.engine.database.ScatterStorage;
import no.torteno.prombe.lsss.engine.database.tables.Table2DDatabase;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.schools.SchoolMask;
import no.torteno.prombe.lsss.engine.schools.SchoolSelection;
import no.torteno.prombe.lsss.engine.grow.FrontierSearch;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.filter.CellFilter;
import no.torteno.prombe.lsss.engine.grow.filter.ExclusionFilter;
import no.torteno.prombe.lsss.engine.grow.filter.PingFilter;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.prombe.lsss.engine.grow.filter.SchoolFilter;
import no.torteno.prombe.lsss.engine.validation.Validator;
import no.torteno.prombe.lsss.engine.core.BeamCountLimiter;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class PrombeEngine
{
    private final LsssContext host;
    private final Table2DDatabase tables;

    /**
     * Shared by the preprocessing module and the session, so both work from one settings object.
     */
    private final PrombeDataSettings preprocessingSettings;
    private final PrombeGridSettings settingsStore;
    private final PreprocessingModule preprocessing;
    /**
     * Refilled in place by loadTransducerSettings, so any holder of this instance sees each
     * reload.
     */
    private final PrombeTransducer transducerSettings;

    /**
     * Used by the ping tracker, school registry, work files and database, so it is built before
     * all of them.
     */
    private final EngineSession session;
    private final PingTracker pingTracker;
    private final BeamCountLimiter beamLimit;
    private final SchoolCollection schoolRegistry;
    private final SchoolSelection selection;
    /**
     * Besides reading and saving work files, it issues school ids through its counter, which
     * findSchool draws from.
     */
    private final WorkFileStore workFiles;

    /**
     * Read by findSchool to build its ping and cell filters and to list the validators a new
     * school must pass.
     */
    private final GrowParameters growParameters;

    private final PingRangeController database;

    private final ScatterStorage scatterStorage;

    private final ViewSettings viewSettings;

    private final PreprocessingMenu preprocessingMenu;

    public PrombeEngine(PrombeApp app)
    {
        tables = new Table2DDatabase();
        transducerSettings = new PrombeTransducer();
        growParameters = new GrowParameters();
        viewSettings = new ViewSettings();

        host = app.getHost();
        preprocessingSettings = new PrombeDataSettings(app);
        settingsStore = new PrombeGridSettings(app);

        preprocessing = new PreprocessingModule(app, new ParameterName(
                "PrombePreprocessing", "PROMBE"),
                preprocessingSettings, Transducers.DEFINITIONS, Images.LOGO.icon());
        // From here on each object takes the one built before it (or the session) as an argument,
        // so this order must be kept.
        session = new EngineSession(host, preprocessingSettings);
        pingTracker = new PingTracker(session);
        beamLimit = new BeamCountLimiter(pingTracker);
        schoolRegistry = new SchoolCollection(session);
        selection = new SchoolSelection(schoolRegistry);
        // Gets the catalog and layer from the session and the registry built just above, so all
        // three share state with the engine.
        workFiles = new WorkFileStore(host, session.getCatalog(), schoolRegistry,
                session.getLayer());
        database = new PingRangeController(host, session);
        // Needs the database's loader, so it must follow the database.
        scatterStorage = new ScatterStorage(database.getLoader());

        // The constructor does not load transducer settings itself. transducerSettings keeps its
        // defaults until the config first changes or loadTransducerSettings is called.
        preprocessing.getController().config.getChangeEvent().addListener(this::loadTransducerSettings);

        // The menu keeps this partly built engine but reads it only in register and when its
        // action runs, both after construction.
        preprocessingMenu = new PreprocessingMenu(this);
    }

    public void start()
    {
        // Filter events select schools by data rule, and viewer area events select them by overlap
        // with the drawn rectangle.
        host.getFilters().getFilterEvent().addListener(given -> filterByData(given));
        host.getViewer().getAreaEvent().
                addListener(given -> filterByArea(given));
        session.start();
        database.initialize();
        preprocessingMenu.register();

        // On every selection change the tracker jumps to the earliest start ping among the
        // selected schools. For example, schools starting at pings 120 and 80 move it to 80. An
        // empty selection gives an empty min, so the position stays where it is.
        selection.getChangeSignal().addListener(() ->
                selection.getSchools().stream()
                .map(s -> s.getPeriod().lower)
                .min(Comparator.naturalOrder())
                .ifPresent(pingTracker::setPosition));
    }

    public LsssContext getHost()
    {
        return host;
    }

    public Table2DDatabase getTables()
    {
        return tables;
    }

    public PrombeDataSettings getPreprocessingSettings()
    {
        return preprocessingSettings;
    }

    public PrombeGridSettings getSettingsStore()
    {
        return settingsStore;
    }

    public PreprocessingModule getPreprocessing()
    {
        return preprocessing;
    }

    public PrombeTransducer getTransducerSettings()
    {
        return transducerSettings;
    }

    public EngineSession getSession()
    {
        return session;
    }

    public PingTracker getPingTracker()
    {
        return pingTracker;
    }

    public BeamCountLimiter getBeamLimit()
    {
        return beamLimit;
    }

    public SchoolCollection getSchoolRegistry()
    {
        return schoolRegistry;
    }

    public SchoolSelection getSelection()
    {
        return selection;
    }

    public WorkFileStore getWorkFiles()
    {
        return workFiles;
    }

    public GrowParameters getGrowParameters()
    {
        return growParameters;
    }

    public ViewSettings getViewSettings()
    {
        return viewSettings;
    }

    public PingRangeController getDatabase()
    {
        return database;
    }

    public ScatterStorage getScatterStorage()
    {
        return scatterStorage;
    }

    public PreprocessingMenu getPreprocessingMenu()
    {
        return preprocessingMenu;
    }

    /**
     * Attempts to grow school of pings in channel with profile of center ping after filtering.
     * @param center initial ping to attempt grow school of
     * @param params parameters of new school to grow
     * @param reason explanation of why the school didn't happen, if it didn't
     * @param cancel token allowing external abortion of the growing process
     * @return new completed school, or null if unsuccessful
     */
    public @Nullable School findSchool(PingIndex center, PingPoint seed,
            ReasonCollector reason, CancelToken cancel)
    {
        // The ping filter is centred on the start ping and carries session exclusions. The start
        // ping itself must pass it, otherwise the filter's reason explains the refusal.
        PingFilter pf = growParameters.createPingFilter(center, new ExclusionFilter(session));
        if (!pf.canGoTo(center, reason))
            return null;

        // Built with a SchoolFilter over the registry, so the cell filter can take existing
        // schools into account.
        CellFilter cf = growParameters.createCellFilter(this, new SchoolFilter(schoolRegistry));
        DataFileSet dataSet = session.getDataSet();
        Ping data = dataSet.getPing(center);
        ChannelData beam = data.getChannel(seed.channel());
        // The seed must have data on the requested beam. Otherwise the reason names the
        // beam.
        if (beam == null) {
            reason.add("No data on beam " + seed.channel());
            return null;
        }
        // The seed cell must pass the cell filter before any search is started.
        if (!cf.canGoTo(data, beam, seed, reason))
            return null;

        // The search expands from the seed through pings and cells that both filters accept.
        // collect honours the cancel token, and an empty result becomes null, so a cancelled or
        // fruitless search returns null with no school.
        SchoolMask mask = new FrontierSearch(dataSet, pf, cf)
                .expand(center, seed).collect(cancel).orElse(null);
        if (mask != null) {
            // The id is taken before validation, so a school rejected below still uses up a
            // counter value.
            long id = workFiles.getCounter().nextId();
            School newSchool = new School(id, center.getNtDate(),
                    mask, growParameters, session.getDataSet());
            // Runs on the new school before the validators, so they judge the school with whatever
            // this step produced.
            schoolRegistry.getSerializer().compute(newSchool, false);
            // Every criterion must pass. The first failure returns null with its reason added, and
            // the school never reaches the registry.
            for (Validator v: growParameters.getCriteria())
                if (!v.validate(newSchool, dataSet, reason))
                    return null;
            schoolRegistry.addSchool(newSchool);
            return newSchool;
        }
        return null;
    }

    private void filterByData(FilterEvent event)
    {
        // Keeps schools whose first ping, mapped to the host's ping numbering, and frequency match
        // the event's rule against the viewer's data file set. The event's mode then decides how
        // they change the selection.
        SelectionRule rule = event.getRule();
        FileSelection timeline = session.getTimeline();
        DataFileSet dataFileSet = host.getViewer().getDataFileSet();
        List<School> schools = schoolRegistry.getSchools()
                .stream()
                .filter(p -> {
                    // School periods use the session's own numbering, so the lower ping is
                    // converted through the timeline before the host rule sees it.
                    PingIndex tp = timeline.toLsssPing(p.getPeriod().lower);
                    Frequency frequency = frequencyOf(p);
                    return rule.matches(new SelectionItem(tp, frequency), dataFileSet);
                })
                .toList();
        selection.applyMode(event.getMode(), schools);
    }

    public void filterByChannel(FilterEvent event)
    {
        // Works like filterByData, but the first ping is matched without timeline conversion and
        // against the session's current frame rather than the viewer's data set.
        SelectionRule rule = event.getRule();
        List<School> schools = schoolRegistry.getSchools()
                .stream()
                .filter(p -> {
                    PingIndex tp = p.getPeriod().lower;
                    Frequency frequency = frequencyOf(p);
                    return rule.matches(new SelectionItem(tp, frequency),
                            session.getCurrentFrame());
                })
                .toList();
        selection.applyMode(event.getMode(), schools);
    }

    /**
     * A school's frequency: that of the first beam of its first ping.
     */
    private Frequency frequencyOf(School school)
    {
        Frequency frequency = new Frequency();
        ChannelData first = session.getDataSet().getPing(school.getPeriod().lower).getFirstChannelData();
        // A first ping without beam data yields NaN as its frequency instead of failing.
        frequency.setFrequency(first == null ? Float.NaN : first.getFrequency());
        return frequency;
    }

    private void filterByArea(AreaEvent event)
    {
        // Keeps schools whose beam footprint polygon intersects the drawn area. Each parallel task
        // builds its own path, so no path is shared between threads.
        Rectangle2D area = event.getArea();
        List<School> schools = schoolRegistry.getSchools()
                .parallelStream()
                .filter(p -> {
                    // The 5 is only the path's initial storage capacity, not a limit on the number
                    // of corners.
                    Path2D rect = new Path2D.Double(
                            Path2D.WIND_NON_ZERO, 5);
                    List<GeoPoint> corners = PingCalculator.beamCorners(p);
                    // beamCorners must give at least one point, since index 0 is read without a
                    // check. The points are joined in list order and then closed.
                    rect.moveTo(corners.get(0).getX(), corners.get(0).getY());
                    for (GeoPoint corner : corners.subList(1, corners.size()))
                        rect.lineTo(corner.getX(), corner.getY());
                    rect.closePath();
                    return rect.intersects(area);
                })
                .toList();
        selection.applyMode(event.getMode(), schools);
    }

    /**
     * If there is no settings file or reading it fails, a default PrombeTransducer element is
     * used, so fromElement always runs. A read error is shown only when the config file exists on
     * disk.
     */
    public void loadTransducerSettings()
    {
        @Nullable Element root = null;
        try {
            // find gives null when no settings file exists among the preprocessing files, and root
            // then stays null.
            @Nullable Path settings = preprocessing.getController().getFiles()
                    .find(TransducerFiles.SETTINGS);
            if (settings != null)
                root = XmlFiles.read(settings).getRootElement();
        }
        catch (IOException e) {
            Path p = preprocessing.getController().config.getFile();
            if (p != null && Files.exists(p)) {
                host.showError("Error reading PROMBE transducer settings from file:\n\n" + p, e);
            }
        }
        if (root == null)
            root = new PrombeTransducer().toElement();
        transducerSettings.fromElement(root);
    }
}
