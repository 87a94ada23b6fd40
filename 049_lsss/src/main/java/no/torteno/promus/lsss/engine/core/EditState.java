/*
 * Immutable snapshot of the data that edits apply to, where an empty Optional covers both no
 * selection and a selection without pings, so callers need only one check.
 */
package no.torteno.promus.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.datamanager.DataFileSet;

/**
 * What edits act on now: the selected PROMUS data while it holds pings, else nothing.
 */
public final class EditState {

    public final Optional<DataFileSet> selection;

    EditState(DataFileSet selection) {
        this.selection = Optional.ofNullable(selection).filter(set -> !set.getPingIndices().isEmpty());
    }
}
