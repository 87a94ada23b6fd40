/*
 * Keeps the live set of schools and announces each change through one ChangeSupport, which the
 * constructor hooks into the engine's change notifiers. Adding schools fires listeners and then
 * asks the parameter factory to update any school whose parameters are not yet computed; merging
 * folds several masks into one surviving school and sends it through the same step. The set is a
 * concurrent key set, so readers may iterate while schools are added or removed. toElement and
 * parseSchools write and read the XML form, and parseSchools adds nothing to the registry.
 */
package no.torteno.prombe.lsss.engine.school;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.korona.data.model.PingTime;
import no.torteno.korona.data.model.TimeSpan;
import no.torteno.korona.data.sequence.PingSequenceHolder;
import no.torteno.prombe.lsss.engine.IdGenerator;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.school.grow.SamplePosition;
import no.torteno.prombe.lsss.engine.school.parameters.SchoolParameters;
import no.torteno.prombe.lsss.engine.school.parameters.SchoolParametersFactory;
import no.torteno.tools.event.ChangeSupport;
import no.torteno.tools.event.ObserverList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class SchoolRegistry {

    private final Set<School> schools = ConcurrentHashMap.newKeySet();
    private final PingSequenceHolder context;
    private final SchoolParametersFactory schoolFactory;

    private final ChangeSupport changeListeners = new ChangeSupport();
    private final ObserverList<School> observers = new ObserverList<>();

    public SchoolRegistry(EngineContext engine) {
        this.context = engine.getSequenceHolder();

        engine.getChangeNotifiers().register(changeListeners);
        schoolFactory = new SchoolParametersFactory(engine, this);
    }

    public ChangeSupport getChangeListeners() {
        return changeListeners;
    }

    public ObserverList<School> getObservers() {
        return observers;
    }

    public Set<School> getSchools() {
        return schools;
    }

    /**
     * Returns the first school whose mask contains the sample, or null; the concurrent set has no
     * defined order, so when masks overlap which match is returned is not fixed.
     */
    public @Nullable School findSchool(PingTime ntj, SamplePosition criteria) {
        return schools.stream()
            .filter(s -> s.getMask().contains(ntj, criteria))
            .findFirst()
            .orElse(null);
    }

    public SchoolParametersFactory getSchoolFactory() {
        return schoolFactory;
    }

    /**
     * Listeners see the new school before registerSchool updates its parameters.
     */
    public void addSchool(School s) {
        schools.add(s);
        changeListeners.fire();

        registerSchool(s);
    }

    public void addSchools(Collection<School> children) {
        schools.addAll(children);
        changeListeners.fire();

        children.forEach(this::registerSchool);
    }

    public void removeSchool(School s) {
        schools.remove(s);
        changeListeners.fire();
    }

    public void removeSchools(Collection<School> children) {
        // Iterates a copy of the argument, so passing this registry's own set does not remove from
        // the collection being walked.
        new ArrayList<>(children).forEach(schools::remove);
        changeListeners.fire();
    }

    /**
     * Sets of fewer than two schools are left unchanged. Otherwise the first school in the set's
     * iteration order keeps its identity and absorbs every other mask; e.g. schools A, B and C
     * leave only A, whose mask now covers all three, with new parameters and a recomputed region.
     */
    public void mergeSchools(Set<School> toMerge) {
        if (toMerge.size() < 2) {
            return;
        }
        List<School> children = new ArrayList<>(toMerge);
        var first = children.getFirst();
        for (int i = 1; i < children.size(); i++) {
            School child = children.get(i);
            first.getMask().merge(child.getMask());
            schools.remove(child);
        }
        first.setSchoolParameters(new SchoolParameters());
        first.updateRegion(context.getSequence());

        registerSchool(first);
        changeListeners.fire();
    }

    public void removeAllSchools() {
        schools.clear();
        changeListeners.fire();
    }

    private void registerSchool(School s) {
        // Schools whose parameters are already computed are not updated again.
        if (s.getSchoolParameters().computed) {
            return;
        }
        schoolFactory.update(s);
    }

    /**
     * Orders by date and breaks ties by id, which keeps the order of toElement's output stable.
     */
    public static Comparator<School> schoolComparator() {
        return Comparator.comparingLong(School::getDate).thenComparingLong(School::getSchoolId);
    }

    /**
     * Writes only schools whose date falls inside the region.
     */
    public Element toElement(TimeSpan region) {
        var schoolsElement = DocumentHelper.createElement("schools");
        schools.stream()
            .filter(s -> region.contains(s.getDate()))
            .sorted(schoolComparator())
            .map(s -> s.toElement(context, schoolFactory))
            .forEach(schoolsElement::add);
        return schoolsElement;
    }

    /**
     * The stream is lazy: each school is built only when the caller consumes it.
     */
    public Stream<School> parseSchools(Element schoolsElement, IdGenerator engine) {
        return schoolsElement.elements().stream()
            .map(s -> School.fromElement(s, context, schoolFactory, engine));
    }
}
