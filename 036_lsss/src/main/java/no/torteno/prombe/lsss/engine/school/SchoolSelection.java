/*
 * Tracks the set of selected schools and fires its own change listeners when the selection is
 * altered. A listener on the registry drops any selected school that the registry no longer holds,
 * so removals made in the registry also leave the selection. applyChange routes a selection mode
 * to the add, replace or remove operation.
 */
package no.torteno.prombe.lsss.engine.school;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.tools.Util;
import no.torteno.tools.event.ChangeSupport;
import no.torteno.tools.selection.SelectionMode;

public final class SchoolSelection {

    private final Set<School> schools = ConcurrentHashMap.newKeySet();

    private final ChangeSupport changeListeners = new ChangeSupport();

    public SchoolSelection(SchoolRegistry registry) {
        registry.getChangeListeners().addListener(() -> {
            // retainAll returns true only when something was dropped, so a registry change that
            // leaves the selection intact fires nothing.
            if (schools.retainAll(registry.getSchools())) {
                changeListeners.fire();
            }
        });
    }

    public ChangeSupport getChangeListeners() {
        return changeListeners;
    }

    public Set<School> getSchools() {
        return schools;
    }

    public void addSchools(Collection<School> schoolSet) {
        if (!schools.addAll(schoolSet)) {
            return;
        }
        changeListeners.fire();
    }

    public void setSchools(Collection<School> schoolSet) {
        // Equal contents skip the clear and refill, and so the event.
        if (schools.equals(schoolSet)) {
            return;
        }
        schools.clear();
        schools.addAll(schoolSet);
        changeListeners.fire();
    }

    public void removeSchools(Collection<School> schoolSet) {
        // Fires for any non-empty argument, whether or not one of its schools was selected.
        if (schoolSet.isEmpty()) {
            return;
        }
        Util.removeAll(schools, schoolSet);
        changeListeners.fire();
    }

    public void applyChange(SelectionMode change, Collection<School> schools) {
        switch (change) {
            case ADD -> addSchools(schools);
            case REPLACE -> setSchools(schools);
            case REMOVE -> removeSchools(schools);
        }
    }
}
