package no.torteno.school.view;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.korona.data.entry.DataEntry;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.area.AreaAllPingsAspect;
import no.torteno.aspect.center.DepthAllPingsAspect;
import no.torteno.school.dimensions.VerticalSizeValueBuilder;
import no.torteno.school.processing.aspect.motion.MotionItem;
import no.torteno.school.processing.aspect.size.omni.OmniSizeItem;
import no.torteno.school.processing.aspect.pings.PingsItem;
import no.torteno.school.stats.SvValueBuilder;
import no.torteno.tools.Formats;
import no.torteno.tools.table.DateColumn;
import no.torteno.tools.table.NumberColumn;
import no.torteno.tools.table.TableDialog;
import no.torteno.tools.table.TableSource;
import no.torteno.tools.ui.Listeners;
import no.torteno.tools.ui.NotifierBinding;
import no.torteno.tools.param.Unit;

/**
 * Open schools in table view.
 */
public final class SchoolVisualizer implements TableSource<School> {

    private final SchoolRegistry project;

    /**
     * Opens a table view of the schools of a project.
     *
     * @param project the school project
     * @param relative the component the table view is shown relative to
     */
    public SchoolVisualizer(SchoolRegistry project, Component relative) {
        this.project = project;
        // "0.00" formats 3.14159 as "3.14". "0" formats whole numbers, as used for ping counts.
        DecimalFormat NUMBER3 = Formats.decimal("0.00");
        DecimalFormat NUMBER6 = Formats.decimal("0");

        // The list holds both number and date columns.
        List columns = new ArrayList<>();
        columns.add(new NumberColumn<School>(
                "Area", Unit.SQUARE_METRES, s -> s.getAspect(AreaAllPingsAspect.class).getArea(),
                NUMBER3));
        columns.add(new NumberColumn<School>(
                "Depth", Unit.METRES, s -> s.getAspect(DepthAllPingsAspect.class).getMeanDepth(),
                NUMBER3));
        columns.add(new NumberColumn<School>(
                "Heading", Unit.DEGREES, s -> s.getAspect(MotionItem.class).getHeading(),
                NUMBER3));
        columns.add(new NumberColumn<School>(
                "Pings", Unit.COUNT, s -> s.getAspect(PingsItem.class).getCount(),
                NUMBER6));
        columns.add(new NumberColumn<School>(
                "Speed", Unit.METRES_PER_SECOND, s -> s.getAspect(MotionItem.class).getSpeed(),
                NUMBER3));
        columns.add(new NumberColumn<School>(
                "Sv", Unit.DECIBELS, s -> s.getAspect(SvValueBuilder.class).getSv(),
                NUMBER3));
        columns.add(DateColumn.create(
                "Time", Unit.NONE, SchoolVisualizer::getSchoolTime,
                Formats.dateTime("yyyy-MM-dd HH:mm:ss")));
        // Size columns depend on the registry type. Any other value adds no extra columns.
        switch (project.getYear()) {
            case OMNI -> {
                columns.add(new NumberColumn<School>(
                        "AlongBeamSize", Unit.METRES, s -> s.getAspect(OmniSizeItem.class).getAlongBeamSize(),
                        NUMBER3));
                columns.add(new NumberColumn<School>(
                        "AlongRingSize", Unit.METRES, s -> s.getAspect(OmniSizeItem.class).getAlongRingSize(),
                        NUMBER3));
            }
            case DIMENSIONS -> {
                columns.add(new NumberColumn<School>(
                        "Height", Unit.METRES, s -> s.getAspect(VerticalSizeValueBuilder.class).getHeight(),
                        NUMBER3));
                columns.add(new NumberColumn<School>(
                        "Width", Unit.METRES, s -> s.getAspect(VerticalSizeValueBuilder.class).getWidth(),
                        NUMBER3));
            }
        }
        TableDialog<School> result = new TableDialog<>(
                columns, this, no.torteno.profos.base.messages.Messages.get("SchoolVisualizerDialog"));
        // The table refreshes when schools change, are removed, or the selection changes. The
        // binding is tied to the dialog window.
        NotifierBinding.bind(
                result.getWindow(), List.of(project.getChangeTracker(), project.getRemovedSchools(), project.getSelection().getChangeTracker()),
                Listeners.onChange((Runnable) result::refresh));
        result.show(relative, "PROFOS schools");
    }

    private static long getSchoolTime(School s) {
        // The school time is that of its first masked ping. The mask must hold at least one ping,
        // since firstKey fails on an empty sorted map.
        DataEntry entry = s.getMask().getMasks().firstKey().getDataEntry();
        // A ping without a data entry gives time 0.
        return entry != null ? entry.getTime() : 0;
    }

    @Override
    public Collection<School> getSchools() {
        // This is the registry's own collection, not a copy.
        return project.getSchools();
    }

    @Override
    public Set<School> getSelectedSchools() {
        return project.getSelection().getSelected();
    }

    @Override
    public void setSelectedSchools(Set<School> schools) {
        // Selecting schools marks all of their pings as excluded and clears the removed set, in
        // that order.
        project.getSelection().setSelected(schools);
        project.getSelection().setExcluded(
                schools.stream().collect(Collectors.toMap(
                        Function.identity(),
                        s -> s.getMask()
                        .getMasks()
                        .keySet())));
        project.getSelection().setRemoved(Set.of());
    }
}
