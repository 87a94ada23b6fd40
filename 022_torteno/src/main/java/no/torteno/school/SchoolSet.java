/*
 * Keeps the selection of a school registry in three concurrent collections: the selected schools,
 * the selected target entries, and a set of data entries per school. Each mutator changes its
 * collection first and then fires changeCounter once, so listeners of getChangeTracker see the
 * finished state. The getters hand out the live collections rather than copies.
 */
package no.torteno.school;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.TargetInfo;
import no.torteno.tools.event.ChangeSignal;

/**
 * Selection state of a school registry: the selected schools, entries and
 * the keys assigned to each school.
 */
public final class SchoolSet {

    /**
     * Despite its name, this holds the selected schools; getSchools returns it directly.
     */
    private final Set<School> changeTracker = ConcurrentHashMap.newKeySet();
    private final Set<TargetInfo> entries = ConcurrentHashMap.newKeySet();
    private final Map<School, Set<DataEntry>> teachersBySchool = new ConcurrentHashMap<>();
    private final ChangeSignal changeCounter = new ChangeSignal();

    /**
     * Incremented on every change of this selection.
     */
    public ChangeSignal getChangeTracker() {
        return changeCounter;
    }

    /** Removes all schools, entries, and assignments. */
    public void clear() {
        changeTracker.clear();
        entries.clear();
        teachersBySchool.clear();
        changeCounter.fire();
    }

    // === schools ===

    public Set<School> getSchools() {
        // Live set: changes made through it fire no change signal.
        return changeTracker;
    }

    public void replaceSchools(Collection<School> schools) {
        changeTracker.clear();
        changeTracker.addAll(schools);
        changeCounter.fire();
    }

    public void addSchools(Collection<School> schools) {
        changeTracker.addAll(schools);
        changeCounter.fire();
    }

    public void removeSchools(Collection<School> schools) {
        changeTracker.removeAll(schools);
        changeCounter.fire();
    }

    /**
     * Unlike removeSchools, this also drops the school's teacher assignments;
     * SchoolRegistry.deleteSchool relies on this so that a deleted school leaves no entry behind.
     */
    void removeSchool(School school) {
        changeTracker.remove(school);
        teachersBySchool.remove(school);
        changeCounter.fire();
    }

    // === entries ===

    public Set<TargetInfo> getEntries() {
        return entries;
    }

    public void replaceEntries(Collection<TargetInfo> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        changeCounter.fire();
    }

    public void addEntries(Collection<TargetInfo> entries) {
        this.entries.addAll(entries);
        changeCounter.fire();
    }

    public void removeEntries(Collection<TargetInfo> entries) {
        this.entries.removeAll(entries);
        changeCounter.fire();
    }

    // === teachers ===

    public Map<School, Set<DataEntry>> getTeachersBySchool() {
        return teachersBySchool;
    }

    /**
     * Gives an immutable empty set when nothing is assigned; otherwise it returns the live set
     * stored in the map.
     */
    public Set<DataEntry> getTeachers(School school) {
        Set<DataEntry> teachers = teachersBySchool.get(school);
        return teachers != null ? teachers : Set.of();
    }

    /**
     * Fires the signal only once, inside addTeachers, after the clear and the re-add.
     */
    public void replaceTeachers(Map<School, Set<DataEntry>> assignments) {
        teachersBySchool.clear();
        addTeachers(assignments);
    }

    public void addTeachers(Map<School, Set<DataEntry>> assignments) {
        // A school seen for the first time gets a new concurrent set; for a known school the
        // teachers are merged into its existing set.
        assignments.forEach((school, teachers) -> getOrCreate(teachersBySchool, school).addAll(teachers));
        changeCounter.fire();
    }

    public void removeTeachers(Map<School, Set<DataEntry>> assignments) {
        assignments.forEach((school, teachers) -> {
            // For an unassigned school this creates an empty set, which the check below removes
            // again at once, so the map keeps no empty sets.
            Set<DataEntry> existing = getOrCreate(teachersBySchool, school);
            existing.removeAll(teachers);
            if (existing.isEmpty()) {
                teachersBySchool.remove(school);
            }
        });
        changeCounter.fire();
    }

    private static <K, V> Set<V> getOrCreate(Map<K, Set<V>> map, K key) {
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }


}
