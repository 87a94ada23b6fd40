/*
 * Holds the set of schools, persists them to XML and reads them back, and merges schools. Every
 * add, remove, merge or clear fires the change signal, and changes in the session fire it too.
 * Added or merged schools go through registerSchool, which schedules computation of their
 * parameter results with the serializer unless those results are already complete.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.SchoolIdCounter;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.lsss.engine.parameter.ParameterSerializer;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.ChangeSignal;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Persistence and management of a set of {@link School} objects.
 */
public final class SchoolCollection {

    /**
     * A concurrent key set, so its streams are weakly consistent and don't throw while schools are
     * added or removed from other threads.
     */
    private final Set<School> schools = ConcurrentHashMap.newKeySet();
    private final EngineSession session;
    private final ParameterSerializer serializer;
    private final ChangeSignal changeSignal = new ChangeSignal();
    private final EventSource<School> listeners = new EventSource<>();

    public SchoolCollection(EngineSession session) {
        this.session = session;
        // Session changes are passed on through this collection's signal, so its listeners also
        // hear about those.
        session.getChanges().addListener(this.changeSignal::fire);
        this.serializer = new ParameterSerializer(session, this);
    }

    public ChangeSignal getChangeSignal() { return changeSignal; }

    public EventSource<School> getListeners() { return listeners; }

    /** Fires when schools are added: the collection's change signal. */
    public ChangeSignal getAddEvent() { return changeSignal; }

    /** Fires when schools are updated: the collection's change signal. */
    public ChangeSignal getUpdateEvent() { return changeSignal; }

    /**
     * Returns the live set itself, not a copy.
     */
    public Set<School> getSchools() {
        return schools;
    }

    /**
     * Finds a school whose mask contains the given sample in the given ping.
     *
     * @param ping Ping to search in.
     * @param sample A single sample.
     * @return The first matching {@link School}, or <code>null</code> if none is found.
     */
    public @Nullable School findSchool(PingIndex ping, PingPoint sample) {
        // The set has no order, so if several masks contain the sample, which one is returned is
        // arbitrary.
        return schools.stream()
                .filter(cluster -> cluster.getMask().matches(ping, sample)
                ).findFirst().orElse(null);
    }

    public ParameterSerializer getSerializer() {
        return this.serializer;
    }

    public void addSchool(School cluster) {
        schools.add(cluster);
        // Listeners are notified before the school's results are scheduled for computation.
        changeSignal.fire();
        registerSchool(cluster);
    }

    public void addSchools(Collection<School> items) {
        schools.addAll(items);
        changeSignal.fire();
        items.forEach(this::registerSchool);
    }

    public void removeSchool(School cluster) {
        schools.remove(cluster);
        // Fires even when the school was not in the set.
        changeSignal.fire();
    }

    public void removeSchools(Collection<School> items) {
        new ArrayList<>(items)
            .forEach(schools::remove);
        changeSignal.fire();
    }

    public void mergeSchools(Set<School> items) {
        // With fewer than two schools, nothing is merged and no signal fires.
        if (items.size() < 2) {
            return;
        }
        List<School> array = new ArrayList<>(items);
        // The survivor is the first school in the given set's iteration order. For example, with
        // {A, B, C} iterated as A, B, C, the masks of B and C merge into A, and B and C are
        // removed.
        School higher = array.getFirst();
        for (int i = 1; i < array.size(); i++) {
            School source = array.get(i);
            higher.getMask().mergeFrom(source.getMask());
            schools.remove(source);
        }
        // Results of the old mask no longer apply, and the fresh result lets registerSchool
        // schedule the school again unless it reports complete.
        higher.setParameterResult(new ParameterResult());
        // The period is recomputed because the merged mask may span more pings.
        higher.refresh(this.session.getDataSet());
        registerSchool(higher);
        changeSignal.fire();
    }

    public void clearSchools() {
        schools.clear();
        changeSignal.fire();
    }

    private void registerSchool(School cluster) {
        if (cluster.getParameterResult().complete) {
            return;
        }
        serializer.schedule(cluster);
    }

    public static Comparator<School> comparator() {
        // Ties in ntDate are broken by id, so the order is total and the XML output is stable.
        return Comparator.comparingLong(School::getNtDate)
                .thenComparingLong(School::getId);
    }

    public Element toXml(PingRange period) {
        Element root = DocumentHelper.createElement("schools");
        // Filtering is by the school's own ntDate, inclusive at both ends of the period.
        schools.stream()
                .filter(clusterStat -> period.lower.getNtDate() <= clusterStat.getNtDate() && clusterStat.getNtDate() <= period.upper.getNtDate())
                .sorted(comparator())
                .map(x -> x.toElement(serializer))
                .forEach(root::add);

        return root;
    }

    /**
     * The stream is lazy and adds nothing to the collection. Elements without an id draw from the
     * counter only when the stream is consumed.
     */
    public Stream<School> readSchools(Element element, SchoolIdCounter ids) {
        return element.elements().stream()
                .map(elm -> School.read(elm, this.session.getDataSet(), serializer, ids))
                ;
    }
}
