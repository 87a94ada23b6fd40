/*
 * Keeps the current survey's stored scatter objects and rows in memory, and builds and runs store
 * plans. reset queries both tables for the survey, files every row in a ScatterIndex and under its
 * object's summary, swaps both in and fires the change signal. load turns a ping range into a plan
 * that shares the index, and createStoreTask writes a plan's intervals when a session runs it.
 * Until initialize or reset runs, both are empty.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.tables.QualitySetting;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.data.PrombeGridSettings;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.scatter.ScatterBuilder;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;

/**
 * The current survey's stored scatter objects and rows (read again on each {@link #reset}), and the plans of storing
 * a ping range's complete intervals: intervals of the averaging interval's length in the host's averaging unit.
 */
public final class ScatterLoader {
    /**
     * Orders scatter rows the same way ScatterUtils.COMPARATOR does.
     */
    public static final Comparator<Scatter2D> SCATTER_ORDER = ScatterUtils.COMPARATOR;
    /** The quality code new scatter rows are written with. */
    public static final QualitySetting QUALITY = new QualitySetting((short) 1);

    private final LsssContext host;
    private final DataFileSet data;
    private final ChangeSignal changes = new ChangeSignal();
    /**
     * reset replaces these whole rather than changing them in place; volatile makes each new map
     * visible to other threads once it is assigned.
     */
    private volatile Map<Integer, ScatterSummary> objects = Map.of();
    private volatile ScatterIndex scatters = new ScatterIndex();

    public ScatterLoader(LsssContext host, DataFileSet data) {
        this.host = host;
        this.data = data;
    }

    public void initialize() {
        reset();
    }

    public ChangeSignal getChangeSignal() {
        return changes;
    }

    /** The stored scatter objects by object number, with their rows. */
    public Map<Integer, ScatterSummary> getScatterObjects() {
        return objects;
    }

    public ScatterIndex getScatters() {
        return scatters;
    }

    /** The times (epoch milliseconds) the stored rows cover. */
    public List<Range2<Long>> getLoadedRanges() {
        // One span per stored row across all habitats, in a new list on each call; overlapping or
        // repeated spans are kept.
        List<Range2<Long>> ranges = new ArrayList<>();
        scatters.getByHabitat().values().forEach(rows -> rows.forEach(
                row -> ranges.add(new Span<>(ScatterUtils.startOf(row), ScatterUtils.endOf(row)))));
        return ranges;
    }

    /** The plan of storing a ping range: its complete intervals that are neither stored nor excluded. */
    public ScatterData load(PingRange range) {
        // The engine's grid settings give the averaging interval, and the host's averaging setting
        // gives its unit.
        PrombeEngine engine = host.getPlugin(PrombeApp.class).getEngine();
        PrombeGridSettings grid = engine.getSettingsStore();
        // The setting's decimal value: 0.02 is 0.02 nmi, not the float's 0.0199999995 (which ends each interval one
        // ping early on pings sailed a multiple of it apart).
        double size = Double.parseDouble(grid.averagingInterval.getValue().toString());
        ScatterBuilder builder = new ScatterBuilder(engine, range, host.getAveraging().unit.getValue(), size);
        // The plan keeps the index current now; a later reset swaps in a new index and leaves this
        // plan's index as it was.
        return new ScatterData(builder, scatters);
    }

    /** Stores the plan's intervals for the current survey; a plan without intervals, or no survey, stores none. */
    public SessionTask createStoreTask(ScatterData plan) {
        // The survey is read when the session runs the task, not when the task is created, so a
        // survey change in between is used.
        return session -> {
            Survey survey = host.getModel().getDatabaseModel().getSurvey();
            ScatterBuilder builder = plan.getBuilder();
            if (builder != null && survey != null) {
                builder.storeScatters(survey, QUALITY, new ProgressMonitor());
            }
        };
    }

    /** Reads the current survey's scatter objects and rows again. */
    public void reset() {
        Survey survey = host.getModel().getDatabaseModel().getSurvey();
        Map<Integer, ScatterSummary> read = new TreeMap<>();
        ScatterIndex index = new ScatterIndex();
        // With no survey or no database, both maps end up empty and the signal still fires.
        if (survey != null && host.getDatabase() != null) {
            host.getDatabase().getSessionRunner().query(session -> {
                // Objects are keyed by their getObject2D number; when a number repeats, the later
                // object replaces the earlier one.
                for (ScatterObject2D object : SurveyQuery.forSurvey(ScatterObject2D.class, survey).list(session)) {
                    read.put(object.getCompId().getObject2D(), new ScatterSummary(object));
                }
                // Objects are read first so each row can find its summary; a row whose object was
                // not read still goes into the index.
                for (Scatter2D row : SurveyQuery.forSurvey(Scatter2D.class, survey).list(session)) {
                    index.add(row);
                    ScatterSummary summary = read.get(row.getCompId().getObject2D());
                    if (summary != null) {
                        summary.getScatters().add(row);
                    }
                }
                // The query's result is unused, because the lambda fills the local map and index
                // instead.
                return null;
            });
        }
        // Both are published before fire, so listeners read the new state.
        objects = read;
        scatters = index;
        changes.fire();
    }
}
