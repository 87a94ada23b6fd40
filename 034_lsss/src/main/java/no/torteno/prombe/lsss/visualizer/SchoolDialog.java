/*
 * Shows a table dialog of all registered schools, one column per Column value, and acts as its
 * item source. The table's selection and the engine's school selection therefore read and write
 * the same set. The dialog refreshes on the event thread when schools are added or updated or the
 * selection changes, with those listeners tied to the dialog's visibility. Only the volume and SL
 * columns are visible at first, and the dialog gets a preferences node of its own.
 */
package no.torteno.prombe.lsss.visualizer;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import no.torteno.prombe.lsss.details.Column;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.Prefs;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.VisibilityBinding;
import no.torteno.tools.tables.ItemSource;
import no.torteno.tools.tables.ItemTableDialog;

public final class SchoolDialog implements ItemSource<School>
{
    private final PrombeEngine engine;

    public SchoolDialog(PrombeEngine engine, Component parent)
    {
        this.engine = engine;
        var cols = Stream.of(Column.values())
                .map(c -> c.descriptor)
                .toList();
        var dialog = new ItemTableDialog<>(cols, this,
                Prefs.node("SchoolVisualizerDialog"));
        VisibilityBinding.bind(dialog.getComponent(), SwingListeners.onEdt(dialog::refresh),
                engine.getSchoolRegistry().getAddEvent(),
                engine.getSchoolRegistry().getUpdateEvent(),
                engine.getSelection().getChangeSignal());
        dialog.setVisibleColumns(Column.VOLUME.descriptor, Column.SL.descriptor);
        dialog.show(parent, "PROMBE schools");
    }

    @Override
    public Collection<School> getAvailableSchools()
    {
        return engine.getSchoolRegistry().getSchools();
    }

    @Override
    public Set<School> getSelectedSchools()
    {
        return engine.getSelection().getSchools();
    }

    @Override
    public void setSelectedSchools(Set<School> schools)
    {
        engine.getSelection().setSchools(schools);
    }
}
