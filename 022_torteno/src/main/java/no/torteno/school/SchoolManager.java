package no.torteno.school;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.aspect.Aspects;
import no.torteno.school.processing.aspect.id.MatchingIdItem;
import no.torteno.tools.concurrent.KeyedExecutor;
import no.torteno.tools.concurrent.TaskControl;
import no.torteno.tools.concurrent.ThreadPools;

/**
 * Schedules the calculation of school aspect data.
 */
public final class SchoolManager {

    private final SchoolRegistry registry;

    private final KeyedExecutor scheduler
            = new KeyedExecutor(ThreadPools.TaskPool);

    private final TaskControl taskRunner = new TaskControl();

    /**
     * Schools waiting for their aspects to be calculated.
     */
    private final Set<School> activeSchools = ConcurrentHashMap.newKeySet();

    /**
     * Constructs a school manager.
     *
     * @param registry the parent school project
     */
    SchoolManager(SchoolRegistry registry) {
        this.registry = registry;
    }

    /**
     * Adds a school to be managed and schedules calculations for it.
     *
     * @param school a school
     */
    void addSchool(School school) {
        // A school must belong to the same data type as this registry.
        assert school.getType() == registry.getBeamType();
        activeSchools.add(school);
        scheduler.submit(
                school, taskRunner.createManagedRunnable(() -> refreshSchool(school)));
    }

    /**
     * Handles a removed school by scheduling its matched school for recalculation.
     *
     * @param school a school
     */
    void removeSchool(School school) {
        assert school.getType() == registry.getBeamType();
        activeSchools.remove(school);
        // The removed school's pairing id points into the partner registry, so the partner's
        // school is re-paired there.
        final int schoolId = school.getAspect(MatchingIdItem.class).getId();
        final School match = registry.getParent().getSchool(schoolId);
        if (match != null) {
            registry.getParent().getSchoolManager().scheduleRefresh(match);
        }
    }

    /**
     * Schedules school data to be recalculated.
     *
     * @param school a school
     */
    private void scheduleRefresh(School school) {
        assert school.getType() == registry.getBeamType();
        scheduler.submit(
                school, taskRunner.createManagedRunnable(() -> updateSchool(school)));
    }

    public TaskControl getTaskRunner() {
        return taskRunner;
    }

    /**
     * Returns the number of schools waiting for calculation.
     *
     * @return the number of calculations
     */
    public int getSchoolCount() {
        return activeSchools.size();
    }

    private void refreshSchool(School school) {
        // Removing the school acts as a guard: if it was added twice before a task ran, only the
        // first task rebuilds its aspects.
        if (!activeSchools.remove(school)) {
            // Already refreshed by another task.
            return;
        }
        // Aspects are rebuilt before pairing, because overlap resolution reads the box bounds from
        // them.
        school.setAspects(new Aspects(
                registry.getAspectDefinition(), school, registry.getCurrentSchedule(),
                registry.getTransducerSettings()));
        updateSchool(school);
    }

    private void updateSchool(School school) {
        new SchoolOverlapResolver(school).resolve();
        // Each update records a change after pairing, so listeners see the final pairing.
        registry.getRemovedSchools().fire(school);
    }
}
