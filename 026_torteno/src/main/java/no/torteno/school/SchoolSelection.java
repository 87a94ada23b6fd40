/*
 * Holds the selected schools, a set of flags, and for each school the attribute types that are
 * active for it, all in concurrent collections. Each mutating method here fires the change
 * notifier once at its end. The getters return the live collections, so changes made through them
 * fire nothing.
 */
package no.torteno.school;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.analysis.data.plan.Attribute;
import no.torteno.analysis.data.plan.Flag;
import no.torteno.tools.CollectionUtil;
import no.torteno.tools.event.ChangeNotifier;

public class SchoolSelection {

    private final Set<School> schools
            = ConcurrentHashMap.newKeySet();

    private final Set<Flag> flagged
            = ConcurrentHashMap.newKeySet();

    private final Map<School, Set<Attribute>> activeTypes
            = new ConcurrentHashMap<School, Set<Attribute>>();

    private final ChangeNotifier changes = new ChangeNotifier();

    public ChangeNotifier getChanges() {
        return changes;
    }

    public void clear() {
        schools.clear();
        flagged.clear();
        activeTypes.clear();
        changes.fire();
    }

    public Set<School> getSchools() {
        return schools;
    }

    /**
     * Replaces the selection with the given schools and fires a single notification.
     */
    public void setSchools(Collection<School> schools) {
        this.schools.clear();
        this.schools.addAll(schools);
        changes.fire();
    }

    public void addSchools(Collection<School> schools) {
        this.schools.addAll(schools);
        changes.fire();
    }

    public void removeSchools(Collection<School> schools) {
        CollectionUtil.removeAll(this.schools, schools);
        changes.fire();
    }

    /**
     * Also drops the school's active types; the registry calls this whenever it removes a school.
     */
    void removeSchool(School school) {
        schools.remove(school);
        activeTypes.remove(school);
        changes.fire();
    }

    public Set<Flag> getFlagged() {
        return flagged;
    }

    public void setFlagged(Collection<Flag> flagged) {
        this.flagged.clear();
        this.flagged.addAll(flagged);
        changes.fire();
    }

    public void removeFlagged(Collection<Flag> flags) {
        CollectionUtil.removeAll(flagged, flags);
        changes.fire();
    }

    public Map<School, Set<Attribute>> getActiveTypes() {
        return activeTypes;
    }

    /**
     * A school with no entry gets an immutable empty set, and nothing is stored for it.
     */
    public Set<Attribute> getTypesFor(School school) {
        Set<Attribute> types = activeTypes.get(school);
        return types == null ? Collections.emptySet() : types;
    }

    /**
     * Clearing first turns the add into a replace, and only one notification fires, from
     * addActiveTypes.
     */
    public void setActiveTypes(Map<School, Set<Attribute>> activeTypes) {
        this.activeTypes.clear();
        addActiveTypes(activeTypes);
    }

    /**
     * The given types are added to any set the school already has, so this forms a union.
     */
    public void addActiveTypes(Map<School, Set<Attribute>> map) {
        map.forEach((school, types)
                -> getOrCreate(activeTypes, school).addAll(types));
        changes.fire();
    }

    /**
     * Removing types can leave a school's set empty. In that case the entry is removed, including
     * an empty set that getOrCreate just made for a school that had none.
     */
    public void removeActiveTypes(Map<School, Set<Attribute>> map) {
        map.forEach((school, types) -> {
            Set<Attribute> current = getOrCreate(activeTypes, school);
            CollectionUtil.removeAll(current, types);
            if (current.isEmpty()) {
                activeTypes.remove(school);
            }
        });
        changes.fire();
    }

    /**
     * A missing key gets a new concurrent set that is stored in the map before it is returned, so
     * callers can add to it directly.
     */
    private static <K, V> Set<V> getOrCreate(Map<K, Set<V>> map, K key) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = Sets.newConcurrentHashSet();                
            map.put(key, set);
        }
        return set;
    }

}
