/*
 * Keeps the set of selected schools and fires its own change signal when that set changes. A
 * listener on the source collection drops any selected school that is no longer in the source, so
 * a removal or clear there also shrinks the selection.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.selection.SelectionMode;

/**
 * Maintains the set of selected {@link School}s, restricted to those
 * still present in the source {@link SchoolCollection}.
 */
public final class SchoolSelection {

    private final Set<School> schools = ConcurrentHashMap.newKeySet();
    private final ChangeSignal changeSignal = new ChangeSignal();

    public SchoolSelection(SchoolCollection source) {
        source.getChangeSignal().addListener(() -> {
            // The signal fires only if pruning actually removed a school.
            if (schools.retainAll(source.getSchools())) {
                changeSignal.fire();
            }
        });
    }

    public ChangeSignal getChangeSignal() {
        return changeSignal;
    }

    public Set<School> getSchools() { return schools; }

    public void addSchools(Collection<School> items) {
        if (!schools.addAll(items)) {
            return; // no change
        }
        changeSignal.fire();
    }

    public void setSchools(Collection<School> items) {
        // Set equality holds only against another Set, so a List with the same schools still
        // replaces the selection and fires.
        if (this.schools.equals(items)) {
            return;
        }
        this.schools.clear();
        this.schools.addAll(items);
        changeSignal.fire();
    }

    public void removeSchools(Collection<School> items) {
        if (items.isEmpty()) {
            return;
        }
        // Fires even if none of the items were selected.
        schools.removeAll(items);
        changeSignal.fire();
    }

    public void applyMode(SelectionMode mode, Collection<School> items) {
        switch (mode) {
            case ADD -> addSchools(items);
            case REPLACE -> setSchools(items);
            case REMOVE -> removeSchools(items);
        }
    }
}
