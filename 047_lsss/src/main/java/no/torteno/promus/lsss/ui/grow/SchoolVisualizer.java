/*
 * Adapts the school manager to the generic Visualizer: the items and the selection are read from
 * it, and selection changes are written straight back to it. The constructor turns each school
 * column into a visualizer column and shows the dialog immediately, so creating an instance is
 * what opens the dialog.
 */
package no.torteno.promus.lsss.ui.grow;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.ui.help.HelpTopics;
import no.torteno.tools.swing.Edt;
import no.torteno.tools.swing.ShowingListeners;
import no.torteno.tools.visualizer.Visualizer;
import no.torteno.tools.visualizer.VisualizerColumn;
import no.torteno.tools.visualizer.VisualizerModel;

class SchoolVisualizer implements VisualizerModel<School> {
    private final SchoolManager schoolManager;

    SchoolVisualizer(SchoolManager schoolManager0,
                     Component parent) {

        schoolManager = schoolManager0;

        // Each visualizer column copies the school column's name, unit, value function and
        // formatter, and the list is unmodifiable.
        List<VisualizerColumn<School>> columns = schoolManager
                .getColumns()
                .stream()
                .map(c -> new VisualizerColumn<School>(c.name, c.unit, c.valueFunction, c.formatter))
                .collect(Collectors.toUnmodifiableList());

        Visualizer visualizer = new Visualizer<>(columns, this);

        // The visualizer refreshes on the EDT when the selection changes or schools are added or
        // removed, with these hookups tied through ShowingListeners to the visualizer's component.
        ShowingListeners.register(
                visualizer.getComponent(),
                Edt.listener(visualizer::refresh),
                schoolManager.getSelectionChanged(),
                schoolManager.getSchoolsAdded(),
                schoolManager.getSchoolsRemoved()
        );

        visualizer.show(
                parent,
                "Promus schools",
                HelpTopics.get("SchoolVisualizerDialog")
        );
    }

    @Override
    public Collection<School> getItems() {
        return schoolManager.getSchools();
    }

    @Override
    public Set<School> getSelection() {
        return schoolManager.getSelectedSchools();
    }

    @Override
    public void setSelection(Set<School> schools) {
        schoolManager.setSelectedSchools(schools);
    }
}
