/*
 * Opens a table dialog listing the growth session's schools, one column per growth criterion, and
 * feeds its selection back into the session. The constructor turns each criterion into a column
 * descriptor and builds the dialog with settings under a preferences node. It binds the dialog's
 * refresh to the session's selection, filter and range change events through VisibilityBinding,
 * shows the default and secondary columns, and then opens the dialog. As the dialog's ItemSource,
 * the class reads available and selected schools from the session and passes new selections to
 * session.select.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import no.torteno.promus.lsss.grow.GrowthCriterion;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.param.Unit;
import no.torteno.tools.swing.VisibilityBinding;
import no.torteno.tools.tables.ItemSource;
import no.torteno.tools.tables.ItemTableDialog;
import no.torteno.tools.time.NtTime;
import no.torteno.tools.values.TimeDescriptor;
import no.torteno.tools.values.ValueDescriptor;

final class SchoolChooser implements ItemSource<School> {

    private final GrowthSession session;

    SchoolChooser(GrowthSession growthSession, Component parent) {
        this.session = growthSession;
        List<ValueDescriptor<School>> criteria = GrowthSession.CRITERIA.stream()
                .map(SchoolChooser::toDescriptor)
                .toList();
        // Keyed by column name; Collectors.toMap throws IllegalStateException if two criteria
        // share a name.
        Map<String, ValueDescriptor<School>> drawByName = criteria.stream()
                .collect(Collectors.toMap(column -> column.name, Function.identity()));
        ItemTableDialog<School> chooser = new ItemTableDialog<>(criteria, this,
                Preferences.userNodeForPackage(SchoolChooser.class).node("SchoolVisualizerDialog"));
        VisibilityBinding.bind(chooser.getComponent(),
                chooser::refresh,
                growthSession.getSelectionChanged(),
                growthSession.getFilterChanged(),
                growthSession.getRangeChanged()
        );
        // Shows the default criterion and then the secondary one. get returns null if either
        // name has no column.
        chooser.setVisibleColumns(
                drawByName.get(GrowthSession.DEFAULT_CRITERION.name),
                drawByName.get(GrowthSession.SECONDARY_CRITERION.name));
        chooser.show(parent, "PROMUS schools");

    }

    /**
     * SPECIAL_CRITERION becomes a time column whose value is the school's start key in
     * milliseconds, with DEFAULT_FILTER. Every other criterion keeps its name, unit, score and
     * label functions in a plain anonymous ValueDescriptor.
     */
    private static ValueDescriptor<School> toDescriptor(GrowthCriterion c) {
        return c == GrowthSession.SPECIAL_CRITERION
                ? TimeDescriptor.create(c.name, Unit.NONE,
                        school -> NtTime.toMillis(
                                school.getStartKey()),
                        GrowthSession.DEFAULT_FILTER)
                : new ValueDescriptor<>(c.name, c.unit,
                        c.scoreFunction, c.labelFunction) {
                };

    }

    @Override
    public Collection<School> getAvailableSchools() {
        return session.getSchools();
    }

    @Override
    public Set<School> getSelectedSchools() {
        return session.getSelectedSchools();
    }

    @Override
    public void setSelectedSchools(Set<School> selectedSchools
    ) {
        session.select(selectedSchools);
    }

}
