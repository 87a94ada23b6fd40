/*
 * Builds a table dialog with one row per school of a registry and one column per computed aspect
 * value. The constructor assembles the columns and opens the dialog. The dialog then reads its
 * rows and selection back through the ItemSource methods of this object. Selecting rows in the
 * table replaces the registry selection with those schools and all of their pings.
 */
package no.torteno.school.view;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.prefs.ProfosPreferences;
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
import no.torteno.tools.swing.VisibilityBinding;
import no.torteno.tools.tables.ItemSource;
import no.torteno.tools.tables.ItemTableDialog;
import no.torteno.tools.values.NumberDescriptor;
import no.torteno.tools.values.TimeDescriptor;
import no.torteno.tools.param.Unit;

/**
 * Open schools in table view.
 */
public final class SchoolVisualizer implements ItemSource<School> {

    private final SchoolRegistry project;

    /**
     * Opens a table view of the schools of a project.
     *
     * @param project the school project
     * @param relative the component the table view is shown relative to
     */
    public SchoolVisualizer(SchoolRegistry project, Component relative) {
        this.project = project;
        // NUMBER3 formats values with two decimals. NUMBER6 formats whole numbers and is used only
        // for the ping count.
        DecimalFormat NUMBER3 = Formats.decimalFormat("0.00");
        DecimalFormat NUMBER6 = Formats.decimalFormat("0");

        // The columns that every beam type shares are added first. Columns that depend on the
        // registry's beam type are appended after them by the switch.
        List columns = new ArrayList<>();
        columns.add(new NumberDescriptor<School>(
                "Area", Unit.SQUARE_METRES, s -> s.getAspect(AreaAllPingsAspect.class).getArea(),
                NUMBER3));
        columns.add(new NumberDescriptor<School>(
                "Depth", Unit.METRES, s -> s.getAspect(DepthAllPingsAspect.class).getMeanDepth(),
                NUMBER3));
        columns.add(new NumberDescriptor<School>(
                "Heading", Unit.DEGREES, s -> s.getAspect(MotionItem.class).getHeading(),
                NUMBER3));
        columns.add(new NumberDescriptor<School>(
                "Pings", Unit.COUNT, s -> s.getAspect(PingsItem.class).getCount(),
                NUMBER6));
        columns.add(new NumberDescriptor<School>(
                "Speed", Unit.METRES_PER_SECOND, s -> s.getAspect(MotionItem.class).getSpeed(),
                NUMBER3));
        columns.add(new NumberDescriptor<School>(
                "Sv", Unit.DECIBELS, s -> s.getAspect(SvValueBuilder.class).getSv(),
                NUMBER3));
        // The time column takes its value from getSchoolTime and shows it as date and time to the
        // second.
        columns.add(TimeDescriptor.create(
                "Time", Unit.NONE, SchoolVisualizer::getSchoolTime,
                Formats.timeFormatter("yyyy-MM-dd HH:mm:ss")));
        // OMNI adds along-beam and along-ring sizes from OmniSizeItem, and VERTICAL adds height
        // and width from VerticalSizeValueBuilder. Any other beam type adds no size columns.
        switch (project.getBeamType()) {
            case OMNI -> {
                columns.add(new NumberDescriptor<School>(
                        "AlongBeamSize", Unit.METRES, s -> s.getAspect(OmniSizeItem.class).getAlongBeamSize(),
                        NUMBER3));
                columns.add(new NumberDescriptor<School>(
                        "AlongRingSize", Unit.METRES, s -> s.getAspect(OmniSizeItem.class).getAlongRingSize(),
                        NUMBER3));
            }
            case VERTICAL -> {
                columns.add(new NumberDescriptor<School>(
                        "Height", Unit.METRES, s -> s.getAspect(VerticalSizeValueBuilder.class).getHeight(),
                        NUMBER3));
                columns.add(new NumberDescriptor<School>(
                        "Width", Unit.METRES, s -> s.getAspect(VerticalSizeValueBuilder.class).getWidth(),
                        NUMBER3));
            }
        }
        // This visualizer is passed in as the item source, so the dialog gets its schools and
        // selection from the overrides below.
        ItemTableDialog<School> result = new ItemTableDialog<>(
                columns, this, ProfosPreferences.getNode("SchoolVisualizerDialog"));
        // Links the dialog's refresh to the registry's change tracker, its removed-schools event
        // and the selection's change tracker, so the table follows edits, recalculated schools and
        // selection changes.
        VisibilityBinding.bind(
                result.getComponent(), result::refresh,
                project.getChangeTracker(), project.getRemovedSchools(), project.getSelection().getChangeTracker());
        result.show(relative, "PROFOS schools");
    }

    private static long getSchoolTime(School s) {
        // firstKey picks the lowest key in the mask map's ordering. The timestamp is then looked
        // up through the registry's schedule, not its current schedule.
        DataEntry entry = s.getMask().getMasks().firstKey();
        // A ping without a data entry gives time 0; the time is in epoch milliseconds.
        return entry != null ? s.getRegistry().getSchedule().getPing(entry).getTimestamp() : 0;
    }

    @Override
    public Collection<School> getAvailableSchools() {
        // Returns the registry's schools as they are, so the table shows whatever the registry
        // currently holds.
        return project.getSchools();
    }

    @Override
    public Set<School> getSelectedSchools() {
        return project.getSelection().getSchools();
    }

    @Override
    public void setSelectedSchools(Set<School> schools) {
        // The schools are replaced first. Each selected school is then mapped to every ping in its
        // mask, so a table selection always covers whole schools.
        project.getSelection().replaceSchools(schools);
        project.getSelection().replaceTeachers(
                schools.stream().collect(Collectors.toMap(
                        Function.identity(),
                        s -> s.getMask()
                        .getMasks()
                        .keySet())));
        // Clears the entry selection so that no earlier entry pick stays active alongside the new
        // school selection.
        project.getSelection().replaceEntries(Set.of());
    }
}
