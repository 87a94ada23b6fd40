/*
 * Keeps two snapshots: a time-ordered index of scatter records, and a map from non-school scatter
 * objects to their records. refresh rebuilds both from the database and swaps them in before
 * firing the update signal, and init makes refresh follow survey changes. prepareSave changes the
 * snapshots in memory at once and returns a task that writes later. planRegrow filters the current
 * index to a ping range, and toStatement turns that plan into a delete task that leaves the index
 * alone until the next refresh.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.datetime.ObservationDateTime;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.interval.Interval;
import no.torteno.tools.interval.IntervalSet;
import no.torteno.tools.range.Range2;
import no.torteno.tools.time.NtTime;

/**
 * Keeps an in-memory index of the current survey's 3D scatter records, and the scatter objects
 * other than schools with their records, matching the database. Plans and deletes the stored
 * scatter of a ping range that is regrown; listeners on the update event are told after each
 * reload.
 */
public final class RegrowController implements RangeTable {

    /**
     * Scatter records by start time, then by scatter type.
     */
    public static final Comparator<Scatter3D> BY_TIME = ScatterTimes.byTime;

    private final LsssContext context;
    private final ChangeSignal updates = new ChangeSignal();
    /**
     * Volatile so readers on other threads see the store and map that refresh or prepareSave last
     * assigned.
     */
    private volatile ScatterStore scatters = new ScatterStore();
    private volatile Map<Integer, ScatterGroup> groups = Map.of();

    /**
     * @param grid the engine's data, whose pings the planned ranges hold; the records carry their
     *        own times, so nothing is read from it
     */
    public RegrowController(LsssContext context, DataStore grid) {
        this.context = context;
    }

    /**
     * Loads the current survey's records, and again each time the survey changes.
     */
    public void init() {
        // The listener is registered before the first load, so a survey change from then on also
        // reloads.
        context.getModel().getDatabaseModel().surveyProperty.getListeners().add(this::refresh);
        refresh();
    }

    /**
     * Reads the current survey's scatter records and scatter objects again; with no survey the
     * index is empty.
     */
    public void refresh() {
        ScatterStore index = new ScatterStore();
        Map<Integer, ScatterGroup> read = new HashMap<>();
        Survey survey = context.getModel().getDatabaseModel().getSurvey();
        if (survey != null && context.getDatabase() != null) {
            // Objects are read before records in the same task, so each record can be matched to
            // its group as the records are indexed.
            context.getDatabase().getSessionRunner().execute(session -> {
                for (ScatterObject3D object : SurveyQuery.forSurvey(ScatterObject3D.class, survey).list(session)) {
                    // School objects are the school summary's; the others group scatter records.
                    if (object.getObservationType() != PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
                        read.put(object.getCompId().getObject3D(), new ScatterGroup(object));
                    }
                }
                List<Scatter3D> records = SurveyQuery.forSurvey(Scatter3D.class, survey).list(session);
                index.indexAll(records);
                for (Scatter3D record : records) {
                    ScatterGroup group = read.get(record.getCompId().getObject3D());
                    // Records of school objects, or of objects not read, are still indexed but
                    // belong to no group.
                    if (group != null) {
                        group.pings.add(record);
                    }
                }
            });
        }
        // The new index and groups replace the old ones together, and only then are listeners
        // told.
        scatters = index;
        groups = read;
        updates.fire();
    }

    public ChangeSignal getUpdateEvent() {
        return updates;
    }

    /** {@link #getUpdateEvent()}. */
    @Override
    public ChangeSignal getChanged() {
        return updates;
    }

    /** The times the pelagic records cover, in NT time. */
    @Override
    public IntervalSet getRanges() {
        List<Interval> ranges = new ArrayList<>();
        // Only pelagic records define the covered times, and no stored pelagic records give an
        // empty set. Each range's millisecond ends are converted to NT time.
        for (Range2<Long> range : ScatterTimes.getCompleteRanges(scatters.getScatterSets().getOrDefault(SchoolType.PELAGIC, new TreeSet<>()))) {
            ranges.add(new Interval(NtTime.fromMillis(range.lower), NtTime.fromMillis(range.upper)));
        }
        return new IntervalSet(ranges);
    }

    /** {@link #planRegrow}. */
    @Override
    public ScatterSelection findStored(PingRange range) {
        return planRegrow(range);
    }

    public ScatterStore getScatterStore() {
        return scatters;
    }

    /**
     * The index of the stored records, as {@link #getScatterStore}.
     */
    public ScatterStore getScatterIndex() {
        return scatters;
    }

    /**
     * The scatter objects other than schools, by object number, with their records.
     */
    public Map<Integer, ScatterGroup> getScatterGroups() {
        return groups;
    }

    /**
     * True when no stored pelagic record starts within the interval.
     */
    public boolean isMissing(PingRange interval) {
        NavigableSet<Scatter3D> pelagic = scatters.getScatterSets().get(SchoolType.PELAGIC);
        // The probe records carry only a time and type 0; the lower bound is inclusive and the
        // upper exclusive, so a record starting exactly at the interval's upper time does not
        // count.
        return pelagic.subSet(newScatter3D(interval.lower.getTime(), 0), true,
                newScatter3D(interval.upper.getTime(), 0), false).isEmpty();
    }

    /**
     * Adds the batch's records to the index and its scatter objects to their groups at once (an
     * object number already stored extends that object's span); the returned task writes the
     * rows, the observation first and the cell values last.
     */
    public SessionTask prepareSave(ScatterBatch batch) {
        // The current store is updated in place, before any row is written.
        scatters.indexAll(batch.getScatters());
        // The map is copied so that the new one replaces the old in a single assignment; the group
        // objects inside it are shared and changed in place.
        Map<Integer, ScatterGroup> current = new HashMap<>(groups);
        Set<ScatterObject3D> objects = new HashSet<>();
        for (Map.Entry<Integer, ScatterObject3D> entry : batch.getScatterObjectMap().entrySet()) {
            // A number already present keeps its existing object, and the batch's object is used
            // only for new numbers.
            ScatterGroup group = current.computeIfAbsent(entry.getKey(), _ -> new ScatterGroup(entry.getValue()));
            for (Scatter3D record : batch.getScatters()) {
                if (record.getCompId().getObject3D() == entry.getKey()) {
                    group.pings.add(record);
                }
            }
            group.updateObject();
            objects.add(group.getObject());
        }
        groups = current;
        updates.fire();
        // Nothing is written until the returned task runs, although the in-memory state already
        // includes the batch.
        return session -> {
            batch.getObservations().forEach(session::merge);
            objects.forEach(session::merge);
            batch.getScatters().forEach(session::merge);
            batch.getScatterData().forEach(session::merge);
        };
    }

    /**
     * The stored records that lie wholly within the range's pings.
     */
    public RegrowPlan planRegrow(PingRange range) {
        // Builds a new filtered store from the current snapshot and leaves the stored index
        // unchanged.
        return new RegrowPlan(new ScatterStore(scatters, range));
    }

    /**
     * Deletes the plan's records (their scatter data rows with them), and the scatter objects
     * left without records; the other objects of those records are narrowed to the records left.
     * The index changes only on {@link #refresh} after the task has run.
     */
    public SessionTask toStatement(RegrowPlan plan) {
        List<Scatter3D> removed = new ArrayList<>();
        for (Collection<Scatter3D> records : plan.getScatters().values()) {
            removed.addAll(records);
        }
        // The groups map is captured now, so the task edits these groups even if a refresh swaps
        // in a new map before the task runs.
        Map<Integer, ScatterGroup> current = groups;
        return session -> {
            Set<ScatterGroup> changed = new HashSet<>();
            for (Scatter3D record : removed) {
                Scatter3D row = session.get(Scatter3D.class, record.getCompId());
                // A row that is already gone is skipped instead of failing the task.
                if (row != null) {
                    session.delete(row);
                }
                ScatterGroup group = current.get(record.getCompId().getObject3D());
                // Only groups that actually lose a record are visited again below, and those
                // groups change in memory as well as in the database.
                if (group != null && group.pings.remove(record)) {
                    changed.add(group);
                }
            }
            for (ScatterGroup group : changed) {
                // A group emptied by the plan loses its object row; any other group has its span
                // recomputed from the remaining records and merged.
                if (group.pings.isEmpty()) {
                    ScatterObject3D object = session.get(ScatterObject3D.class, group.getObject().getCompId());
                    if (object != null) {
                        session.delete(object);
                    }
                } else {
                    group.updateObject();
                    session.merge(group.getObject());
                }
            }
        };
    }

    /**
     * A record that only carries a time and scatter type, to look up records in time order.
     */
    static Scatter3D newScatter3D(long millis, int scatterType) {
        ObservationDateTime time = new ObservationDateTime(millis);
        // Zero fills the key's other parts; only the date, time and scatter type matter for the
        // BY_TIME ordering used by the lookups.
        return new Scatter3D(new Scatter3DPK((short) 0, (short) 0, 0, 0, time.getDate(), time.getTime(),
                (short) scatterType));
    }
}
