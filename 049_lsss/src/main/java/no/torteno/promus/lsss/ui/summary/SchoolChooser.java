package no.torteno.promus.lsss.ui.summary;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.promus.common.view.ViewSettings;
import no.torteno.promus.lsss.grow.GrowthCriterion;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.ui.EdtWrappers;
import no.torteno.tools.swing.SwingRefresh;
import no.torteno.tools.table.Column;
import no.torteno.tools.table.Columns;
import no.torteno.tools.table.ItemChooser;
import no.torteno.tools.table.ItemSource;
import no.torteno.tools.table.SimpleColumn;
import no.torteno.tools.text.Units;
import no.torteno.tools.time.TimeValues;

final class SchoolChooser implements ItemSource<School> {

    private final GrowthSession session;

    /**
     * Builds one column per growth criterion and shows the chooser at once, so constructing this
     * opens the window.
     */
    SchoolChooser(GrowthSession growthSession, Component parent) {
        this.session = growthSession;
        List<Column<School>> criteria = GrowthSession.CRITERIA.stream()
                .map(SchoolChooser::toDescriptor)
                .toList();
        // toMap throws on a duplicate key, so criterion names must be unique.
        Map<String, Column<School>> drawByName = criteria.stream()
                .collect(Collectors.toMap(column -> column.name, Function.identity()));
        ItemChooser chooser = new ItemChooser(criteria, this, ViewSettings
                .forKey("SchoolVisualizerDialog"));
        // The list refreshes on the event dispatch thread whenever the session's selection, filter
        // or range changes.
        SwingRefresh.bind(chooser.getComponent(),
                EdtWrappers.invokeLater(chooser::refresh),
                new Notifier[]{
                    growthSession.getSelectionChanged(),
                    growthSession.getFilterChanged(),
                    growthSession.getRangeChanged()}
        );
        // Sorts by the default criterion and then the secondary one. get returns null if either
        // name has no column.
        chooser.setSortColumns(
                drawByName.get(GrowthSession.DEFAULT_CRITERION.name),
                drawByName.get(GrowthSession.SECONDARY_CRITERION.name));
        chooser.show(parent, "PROMUS schools");

    }

    /**
     * The special criterion is shown as a time column built from the school's start key, using the
     * default filter. All others use their own score and label functions.
     */
    private static Column<School> toDescriptor(GrowthCriterion c) {
        return c == GrowthSession.SPECIAL_CRITERION
                ? Columns.create(c.name, Units.TIME,
                        school -> TimeValues.of(
                                school.getStartKey()),
                        GrowthSession.DEFAULT_FILTER)
                : new SimpleColumn<>(c.name, c.unit,
                        c.scoreFunction, c.labelFunction);

    }

    @Override
    public Collection<School> getItems() {
        return session.getSchools();
    }

    @Override
    public Set<School> getSelectedItems() {
        return session.getSelectedSchools();
    }

    /**
     * Selection in the table is written straight back to the session.
     */
    @Override
    public void setSelectedItems(Set<School> selectedSchools
    ) {
        session.select(selectedSchools);
    }

}
