package no.torteno.promus.lsss.school;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.lang.ref.Reference;
import java.text.DecimalFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.ExcludedPing;
import no.torteno.korona.data.model.Navigation;
import no.torteno.korona.data.model.PingRange;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.korona.data.source.DataStore;
import no.torteno.korona.data.source.PingSource;
import no.torteno.korona.data.util.geometry.BeamGeometry;
import no.torteno.korona.data.util.geometry.DepthRange;
import no.torteno.lsss.Project;
import no.torteno.lsss.common.SchoolMaskException;
import no.torteno.lsss.core.data.echo.source.Variant;
import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.grow.Report;
import no.torteno.promus.lsss.grow.SchoolGrower;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.lsss.grow.TimeKey;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.morphology.MorphologyGridRenderer;
import no.torteno.promus.lsss.morphology.SchoolGrid;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.CollectionUtils;
import no.torteno.tools.Formatter;
import no.torteno.tools.event.Callback;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.event.UpdateQueue;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.progress.ProgressTask;
import no.torteno.tools.table.ColumnGroup;
import no.torteno.tools.tasks.ProgressListener;
import no.torteno.tools.tasks.Scheduler;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the schools as an immutable list kept sorted by the sort column, plus the current
 * selection, and fires a notifier on every change. Listeners receive the new immutable
 * collections, so later edits never alter what they were given.
 */
public class SchoolManager {

    static final String SCHOOLS_ELEMENT = "schools";

    private final Project project;
    private final CalibrationCache bus;
    private final SessionController dataSource;
    private final ExclusionRanges filter;
    private final SchoolAspects referenceHolder = new SchoolAspects();
    /**
     * Replaced as a whole on each change rather than mutated, so a list returned by getSchools
     * stays unchanged for its holder.
     */
    private ImmutableList<School> schoolList = ImmutableList.of();
    private ImmutableSet<School> selectedSchools = ImmutableSet.of();
    /**
     * Either null or a member of selectedSchools; every path that changes the selection goes
     * through updatePrimarySelection or clears both together.
     */
    @Nullable
    private School selectedSchool;
    /**
     * One entry per selected school, rebuilt by collectMasks after every replace, add, remove or
     * selection event.
     */
    private List<SchoolParameters> maskList = new ArrayList<>();
    private final Notifier<List<School>> schoolsReplaced = new Notifier();
    private final Notifier<List<School>> schoolsAdded = new Notifier();
    private final Notifier<Set<School>> schoolsRemoved = new Notifier();
    private final Notifier<Set<School>> selectionChanged = new Notifier();
    private final Notifier<AspectEvent> schoolChanged = new Notifier();
    private final UpdateQueue updateQueue = new UpdateQueue();
    private final Future<?> cleanupTask;
    private boolean includeHeader = true;
    /**
     * Sorts by the raw getTime value while showing it as a formatted timestamp; it is also the
     * initial sort column.
     */
    private final SchoolColumn timeColumn = new SchoolColumn("Time", ColumnGroup.NONE, School::getTime,
            school -> Formatter.dateTimeFormatter("yyyy-MM-dd HH:mm:ss")
                    .format(Instant.ofEpochMilli(Formatter.toEpochMillis(school.getTime()))));
    /**
     * The order here is the order describeSchool joins the column texts in.
     */
    private final ImmutableList<SchoolColumn> columns = ImmutableList.<SchoolColumn>builder()
            .add(timeColumn)
            .add(new SchoolColumn("Avg Sv", ColumnGroup.DECIBEL, School::getLevelDb,
                    school -> Formatter.format("%.2f", school.getLevelDb()) + " " + ColumnGroup.DECIBEL.getSymbol()))
            .add(new SchoolColumn("sV times volume", ColumnGroup.NONE, School::getEnergy,
                    school -> new DecimalFormat("0.####E0", Formatter.getDecimalFormatSymbols())
                            .format(school.getEnergy())))
            .add(new SchoolColumn("Volume (uncorrected)", ColumnGroup.CUBIC_METRE, School::getVolumeValue,
                    school -> Formatter.format("%.1f", school.getVolumeValue()) + " "
                            + ColumnGroup.CUBIC_METRE.getSymbol()))
            .add(new SchoolColumn("#Pings", ColumnGroup.COUNT, school -> school.getCurrentTotals().size(),
                    school -> Formatter.format("%d", school.getCurrentTotals().size()) + " pings"))
            .add(new SchoolColumn("Height (uncorrected)", ColumnGroup.METRE, School::getDepthExtent,
                    school -> Formatter.format("%.1f", school.getDepthExtent()) + " " + ColumnGroup.METRE.getSymbol()))
            .add(new SchoolColumn("Upper depth (uncorrected)", ColumnGroup.METRE, School::getCentreDepth,
                    school -> Formatter.format("%.1f", school.getCentreDepth()) + " " + ColumnGroup.METRE.getSymbol()))
            .add(new SchoolColumn("Min elongation (uncorrected)", ColumnGroup.RATIO, School::getVolumeEstimate,
                    school -> Formatter.format("%.1f", school.getVolumeEstimate()) + " "
                            + ColumnGroup.RATIO.getSymbol()))
            .add(new SchoolColumn("Max elongation (uncorrected)", ColumnGroup.RATIO, School::getVolumeVariance,
                    school -> Formatter.format("%.1f", school.getVolumeVariance()) + " "
                            + ColumnGroup.RATIO.getSymbol()))
            .add(new SchoolColumn("Aspect ratio (uncorrected)", ColumnGroup.RATIO, School::getRatio,
                    school -> Formatter.format("%.2f", school.getRatio()) + " " + ColumnGroup.RATIO.getSymbol()))
            .build();
    /**
     * Its comparator orders schoolList and picks the primary selection, so changing it affects
     * both.
     */
    private SchoolColumn sortColumn = timeColumn;

    public SchoolManager(final Project project, final CalibrationCache bus,
            final SessionController dataSource, final ExclusionRanges filter) {

        this.project = project;
        this.bus = bus;
        this.dataSource = dataSource;
        this.filter = filter;
        // Runs purgeReferences through Scheduler after 100 ms; the future is kept so a() can
        // cancel it.
        this.cleanupTask = Scheduler.schedule(this::purgeReferences, 100, TimeUnit.MILLISECONDS);

        // Every change to the list or the selection rebuilds maskList, so it always mirrors the
        // selected schools.
        final Callback recollectMasks = () -> {
            maskList = collectMasks();
        };
        schoolsReplaced.addCallback(recollectMasks);
        schoolsAdded.addCallback(recollectMasks);
        schoolsRemoved.addCallback(recollectMasks);
        selectionChanged.addCallback(recollectMasks);
        // A calibration change drops each school's cached transform, so getDepthRange recomputes
        // it with the new calibration.
        bus.getChanged().addCallback(() -> {
            for (School school : schoolList) {
                school.setSpectrum(null);
            }
        });

    }

    /**
     * Cancels the cleanup task; cancel(false) lets a run already in progress finish.
     */
    public void a() {
        cleanupTask.cancel(false);
    }

    /**
     * Drains SchoolParametersCache.referenceQueue until poll returns null. Each cleared reference
     * is offered to the schools in list order.
     */
    private void purgeReferences() {
        while (true) {
            @Nullable
            final Reference reference = SchoolParametersCache.referenceQueue.poll();
            if (reference == null) {
                break;
            }
            // Stop at the first school that handles the cleared reference.
            for (final School school : schoolList) {
                if (school.matchesReference(reference)) {
                    break;
                }
            }
        }
    }

    public SchoolAspects getReferenceHolder() {
        return referenceHolder;
    }

    /**
     * Merges the mask pings of all schools at the navigation's time slot into one ping. Schools
     * without a ping at that slot add nothing. With no schools, the result is just the ping built
     * from the navigation.
     */
    public Ping combineMasks(Navigation navigation) {
        TimeKey navigationTime = new TimeKey(navigation.getSlot());
        Ping fuzzy = new Ping(navigation);
        for (School school : schoolList) {
            Ping volume = school.getCurrentVolumes().getPing(navigationTime);
            if (volume != null) {
                fuzzy.add(volume);
            }
        }
        return fuzzy;
    }

    public ImmutableList<SchoolColumn> getColumns() {
        return columns;
    }

    public SchoolColumn getSortColumn() {
        return sortColumn;
    }

    /**
     * Re-sorts the current schools and fires both replace and selection events, so views redraw
     * the order and the selection together.
     */
    public void setSortColumn(SchoolColumn column) {
        sortColumn = column;
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.sort(sortColumn.comparator);
        schoolList = ImmutableList.copyOf(sorted);
        schoolsReplaced.fire(schoolList);
        selectionChanged.fire(selectedSchools);
    }

    public List<School> getSchools() {
        return schoolList;
    }

    /**
     * Leaves schoolList unchanged and fires no event; only the given schools' caches and the mask
     * list are refreshed.
     */
    public void addToSchools(final Collection<School> newSchools) {
        // Reset cached parameters of the given schools.
        for (final School school : newSchools) {
            school.resetCache();
        }
        maskList = collectMasks();
    }

    /**
     * A school already in the list is ignored. Listeners go on the school and its direct children,
     * so their aspect changes reach schoolChanged.
     */
    public void addSchool(School school) {
        if (schoolList.contains(school)) {
            return;
        }
        school.getAspectHistory().addListener(schoolChanged);
        for (School child : school.getChildren()) {
            child.getAspectHistory().addListener(schoolChanged);
        }
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.add(school);
        sorted.sort(sortColumn.comparator);
        schoolList = ImmutableList.copyOf(sorted);
        schoolsAdded.fire(Collections.singletonList(school));
    }

    /**
     * Schools already present are skipped. schoolsAdded fires once, even with an empty list when
     * nothing was new.
     */
    public void addSchools(List<School> schools) {
        List<School> newSchools = new ArrayList<>();
        for (School school : schools) {
            if (schoolList.contains(school)) {
                continue;
            }
            school.getAspectHistory().addListener(schoolChanged);
            for (School child : school.getChildren()) {
                child.getAspectHistory().addListener(schoolChanged);
            }
            newSchools.add(school);
        }
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.addAll(newSchools);
        // Sorted so listeners get the added schools in the same order they take in schoolList.
        newSchools.sort(sortColumn.comparator);
        sorted.sort(sortColumn.comparator);
        schoolList = ImmutableList.copyOf(sorted);
        schoolsAdded.fire(newSchools);
    }

    public void removeSchool(School school) {
        removeSchools(ImmutableSet.of(school));
    }

    /**
     * The selection is trimmed first, so selectionChanged fires before schoolsRemoved and no
     * removed school is still selected.
     */
    public void removeSchools(final Set<School> schoolsToRemove) {
        removeFromSelection(schoolsToRemove);
        schoolList = CollectionUtils.without(schoolList, schoolsToRemove);
        for (final School school : schoolsToRemove) {
            school.getAspectHistory().removeListener(schoolChanged);
            // Sections and renderers hold references to the school, which must be dropped here.
            for (final PerPing perPing : school.getEntries().values()) {
                for (final StatefulSection section : perPing.getSections()) {
                    section.removeSchool(school);
                }
            }
            for (final Renderer renderer : school.getProcessorContext().getRenderers()) {
                renderer.removeSchool(school);
            }
        }
        schoolsRemoved.fire(schoolsToRemove);
    }

    public Notifier<List<School>> getSchoolsReplaced() {
        return schoolsReplaced;
    }

    public Notifier<List<School>> getSchoolsAdded() {
        return schoolsAdded;
    }

    public Notifier<Set<School>> getSchoolsRemoved() {
        return schoolsRemoved;
    }

    public Notifier<Set<School>> getSelectionChanged() {
        return selectionChanged;
    }

    public Notifier<AspectEvent> getSchoolChanged() {
        return schoolChanged;
    }

    public UpdateQueue getUpdateQueue() {
        return updateQueue;
    }

    /**
     * Only schools whose time lies inside the ping source's time range are written.
     */
    public Element toXml(final PingSource pingSource) {
        Element schoolsNode = DocumentHelper.createElement(SCHOOLS_ELEMENT);
        for (final School school : getSchools()) {
            if (pingSource.getTimeRange().contains(DataType.ofTime(school.getTime()), DataType.TIME)) {
                schoolsNode.add(school.toXml());
            }
        }
        return schoolsNode;
    }

    /**
     * The parent must contain a "schools" element; otherwise schoolsNode is null and elements()
     * throws NullPointerException. A nested "schools" element marks a composite school.
     */
    public static List<School> fromXml(final Element parent, final Project project,
            final SchoolAspects referenceHolder) {
        Element schoolsNode = parent.element(SCHOOLS_ELEMENT);
        ProjectContext projectState = project.getModules().get(PromusModule.class).getState();
        final SessionController dataSource = projectState.getSchoolLookup();
        ScatterManager scatterManager = projectState.getExporter().getScatterManager();
        final List<School> schools = new ArrayList<>();
        for (final Element child : (List<Element>) schoolsNode.elements("schoolData")) {
            School school;
            if (child.element("schools") != null) {
                school = new CompositeSchool(project, referenceHolder, dataSource.getCalendar(), scatterManager, child);
            } else {
                school = new PingSchool(project, referenceHolder, dataSource.getCalendar(), scatterManager, child);
            }

            // A school without an aspect is dropped with a warning. An invalid mask only logs and
            // keeps the school without that mask.
            if (!school.hasAspect()) {
                Logs.LOGGER.warning("Invalid school parameters");
                continue;
            }
            schools.add(school);
            if (child.element("schoolMask") != null) {
                try {
                    school.setMask(new SchoolMask(dataSource.getCalendar(), child));
                } catch (SchoolMaskException ex) {
                    Logs.LOGGER.log(Level.WARNING, "Invalid school mask: " + ex.getMessage(), ex);
                }
            }
        }
        return schools;
    }

    /**
     * Removes pings whose time resolves to an ExcludedPing in the store; the remaining order is
     * kept.
     */
    private static List<Ping> filterKnownPings(final List<Ping> masks, final DataStore dataSource) {
        final List<Ping> acceptedPings = new ArrayList<>();
        for (final Ping ping : masks) {
            if (dataSource.find(DataType.ofTime(ping.getTime()), DataType.TIME) instanceof ExcludedPing) {
                continue;
            }
            acceptedPings.add(ping);
        }
        return acceptedPings;
    }

    /**
     * Fails without a grid or a start ping, grows a mask when the school has none, then analyses
     * it and checks it against the grow criteria. A failure and several rejections can all end up
     * in one report.
     */
    private Report growSchool(final School school, final ProgressListener monitor, final DataStore source,
            final Optional<SchoolManager> neighbours, final SaveJobScheduler scheduler, final RejectionCheck rejector) {

        Report report = Report.create();

        final GridSpec gridSpec = source.getExtension(GridSpec.class);
        // Without a GridSpec extension, the source is not PROMUS data; returning here leaves the
        // school untouched.
        if (gridSpec == null) {
            report.fail("Not PROMUS data");
            return report;
        }
        final long timeStamp = school.getTime();
        final int firstAngle = school.getSampleCount();
        final int angleSpan = school.getSpan();
        TimeSlot firstMask = source.findSlot(DataType.ofTime(timeStamp), DataType.TIME);
        if (firstMask == null) {
            report.fail("Could not get ping index for school");
            return report;
        }
        TimeSlot measurement = school.getMeasurement();
        final PingPositionCalculator spectrumHelper = new PingPositionCalculator(
                new BeamGeometry(source, measurement.getChannel()), bus.getCalibration());

        // Grow a mask if the school has none yet
        school.getAspectState().setComplete(true);
        if (school.getCurrentVolumes().isEmpty()) {
            // 50 marks that growth has started; a cancel resets it to 0.
            school.getAspectState().setAspectPercent(50);
            final SchoolGrower grower = new SchoolGrower(source, school.getGrowParams(), spectrumHelper,
                    filter, neighbours, Optional.of(school));
            // When the start ping is excluded, nothing is grown, yet gaps, trim and finish still
            // run and the resulting mask is stored.
            if (!filter.isExcluded(firstMask)) {
                report = grower.grow(monitor, firstMask, firstAngle, angleSpan);
            }
            if (!monitor.isCancelled()) {
                grower.closeGaps();
                grower.trim();
                report = grower.finish(report);
                school.setMask(grower.getMask());
            } else {
                school.getAspectState().setAspectPercent(0);
            }
        }

        // Read again because setMask may have replaced the mask during growth.
        final SchoolMask schoolMask = school.getCurrentVolumes();

        // Analyse the school
        if (!monitor.isCancelled() && !report.isFailed()) {


            // A rejection returns at once, skipping analysis and all criteria checks.
            final String rejection = rejector.getRejection(schoolMask);
            if (rejection != null) {
                report.reject("School mask is rejected: " + rejection);
                return report;
            }

            // Analyse only the pings that are not excluded, then restore the full mask
            List<Ping> masks = schoolMask.getPings();
            if (!masks.isEmpty()) {
                final List<Ping> acceptedMasks = filterKnownPings(masks, source);
                if (!acceptedMasks.isEmpty()) {
                    // The flag is set only when at least one ping was actually dropped.
                    if (!masks.equals(acceptedMasks)) {
                        report.setPingsFiltered(true);
                    }
                    schoolMask.setPings(acceptedMasks);
                    SchoolAnalyzer.analyze(school, monitor, firstMask, spectrumHelper, gridSpec, scheduler);
                    schoolMask.setPings(masks);
                }
            }
            if (monitor.isCancelled()) {
                school.getAspectState().setProgressPercent(0);
            }

            monitor.done();
            school.getAspectState().setComplete(false);

            // Check the corrected school volume
            final SchoolGrid schoolGrid = (SchoolGrid) school.getProcessorContext().getAspect(SchoolGrid.class);
            if (schoolGrid.getCorrectedVolume(
                    (AverageSvAspect) school.getProcessorContext().getAspect(AverageSvAspect.class)) == 0) {
                report.fail("The corrected school volume is zero");
            }

            // Check the uncorrected criteria
            float volume = schoolGrid.getUncorrectedVolume();
            float volumeCriterion = school.getGrowParams().minVolume.getValue();
            if (volume < volumeCriterion) {
                report.reject("The uncorrected school volume is "
                        + volume + " [m^3], which is less than the criterion " + volumeCriterion + " [m^3]");
            }
            double schoolHeight = school.getDepthExtent();
            float heightCriterion = school.getGrowParams().maxHeight.getValue();
            if (schoolHeight > heightCriterion) {
                report.reject("The uncorrected school height is "
                        + schoolHeight + " [m], which is greater than the criterion " + heightCriterion + " [m]");
            }
            double ratio = school.getRatio();
            float ratioCriterion = school.getGrowParams().maxAspectRatio.getValue();
            if (ratio > ratioCriterion) {
                report.reject("The uncorrected aspect ratio is "
                        + ratio + " [-], which is greater than the criterion " + ratioCriterion + " [-]");
            }
            int totalPings = school.getCurrentTotals().size();
            int totalCriterion = school.getGrowParams().minPings.getValue();
            if (totalPings < totalCriterion) {
                report.reject("The number of pings grown is "
                        + totalPings + ", which is less than the criterion " + totalCriterion);
            }

            // The energy must lie within minSvVolume and maxSvVolume, both ends included.
            double total = school.getEnergy();
            float totalMin = school.getGrowParams().minSvVolume.getValue();
            if (total < totalMin) {
                report.reject("Average sv times volume is " + total + ", which is less than the criterion " + totalMin);
            }
            float totalMax = school.getGrowParams().maxSvVolume.getValue();
            if (total > totalMax) {
                report.reject("Average sv times volume is " + total + ", which is greater than the criterion "
                        + totalMax);
            }
        }


        return report;
    }

    /**
     * Corrected context data selects the corrected variant and disables the useUncorrected option.
     * The growth report becomes the school's state.
     */
    public void updateSchool(final School school, final ProgressListener monitor,
            Optional<SchoolManager> neighbours, final SaveJobScheduler scheduler, final RejectionCheck rejector) {

        boolean corrected = dataSource.getContext().isCorrected();
        school.getGrowParams().useUncorrected.setEnabled(!corrected);
        Variant variant = corrected ? Variant.CORRECTED : Variant.UNCORRECTED;
        school.setState(growSchool(school, monitor, dataSource.getContext().getData(variant), neighbours, scheduler,
                rejector));
    }

    /**
     * Grows the given schools in a progress task.
     *
     * @param schoolsToGrow the schools to grow
     * @return the result of the task
     */
    public boolean growSchools(final List<School> schoolsToGrow) {
        // One progress step per school; the bar shows progress within the current school.
        ProgressMonitor progressMonitor = new ProgressMonitor("Growing schools", schoolsToGrow.size()).open();
        ProgressTask task = new ProgressTask(project.getGui()::getMainWindow,
                progressMonitor::close);
        return task.run((final ProgressListener monitor) -> {
            for (int i = 0; i < schoolsToGrow.size(); ++i) {
                School school = schoolsToGrow.get(i);
                progressMonitor.update(i, school.getLabel(true));
                final Listener<AspectEvent> listener = (AspectEvent event) -> {
                    // Weights: 20% aspect, 80% progress. Aspect 50 and progress 25 give (10 + 20)
                    // / 100 = 0.3.
                    double progress = (0.2 * event.getAspectPercent() + 0.8 * event.getProgressPercent()) / 100;
                    progressMonitor.getProgressBar().setProgress(progress);
                };
                // Removed in finally so listeners don't pile up on a school across runs or after
                // an exception.
                school.getAspectHistory().addListener(listener);
                try {
                    // Batch growing uses no neighbours, saves synchronously and rejects nothing.
                    updateSchool(school, monitor, Optional.empty(), SaveJobScheduler.synchronous(),
                            RejectionCheck.none());
                } finally {
                    school.getAspectHistory().removeListener(listener);
                }
            }
            progressMonitor.update(schoolsToGrow.size(), "");
        }).await();
    }

    /**
     * Returns the other schools whose mask overlaps this school's mask on at least one common
     * ping. The school itself and composites containing it are skipped.
     */
    public List<School> findOverlappingSchools(School greaterSchool) {
        List<School> lesserSchools = new ArrayList<>();
        PingRange rows = greaterSchool.getCurrentTotals();
        for (School school : schoolList) {
            if (school == greaterSchool) {
                continue;
            }
            if (school.getChildren().contains(greaterSchool)) {
                continue;
            }
            // A cheap range intersection first, so per-ping comparison runs only for schools that
            // share pings.
            PingRange overlap = rows.intersect(school.getCurrentTotals());
            if (overlap.isEmpty()) {
                continue;
            }
            boolean overlapsSchool = false;
            for (TimeSlot measurement : dataSource.getPingData().getTimeline().slotsIn(overlap)) {
                TimeKey index = new TimeKey(measurement);
                Ping greaterMask = greaterSchool.getCurrentVolumes().getPing(index);
                Ping lesserMask = school.getCurrentVolumes().getPing(index);
                if (greaterMask != null && lesserMask != null && greaterMask.overlaps(lesserMask)) {
                    overlapsSchool = true;
                    break;
                }
            }
            if (overlapsSchool) {
                lesserSchools.add(school);
            }
        }
        return lesserSchools;
    }

    /**
     * Removes all schools from the manager.
     */
    public void clear() {
        setSelectedSchools(ImmutableSet.of());
        schoolList = ImmutableList.of();
        schoolsReplaced.fire(schoolList);
    }

    /**
     * Tests mask bounds only, so a school is returned when its bounding range overlaps, even if no
     * mask ping does.
     */
    public List<School> findSchoolsAt(PingRange targetRow) {
        List<School> selectedSchools = new ArrayList<>();
        for (School school : schoolList) {
            if (targetRow.overlaps(school.getCurrentVolumes().getBounds())) {
                selectedSchools.add(school);
            }
        }
        return selectedSchools;
    }

    /**
     * @return the selected schools
     */
    public Set<School> getSelectedSchools() {
        return selectedSchools;
    }

    @Nullable
    public School nextSchool(Set<School> selected) {
        int previous = 0;
        for (School school : selected) {
            previous = Math.max(previous, schoolList.indexOf(school));
        }
        return (previous < schoolList.size() - 1) ? schoolList.get(previous + 1) : null;
    }

    @Nullable
    public School getSelectedSchool() {
        return selectedSchool;
    }

    /**
     * Replaces the selection with a singular school.
     *
     * @param selected the school to select or null to clear the selection
     */
    public void setSelectedSchool(@Nullable School selected) {
        if (selected == null) {
            selectedSchools = ImmutableSet.of();
            selectedSchool = null;
            selectionChanged.fire(selectedSchools);
        } else {
            setSelectedSchools(ImmutableSet.of(selected));
        }
    }

    /**
     * Replaces the selection with the given schools.
     *
     * @param selectedSchools the schools to select
     */
    public void setSelectedSchools(Collection<School> selectedSchools) {
        applySelection(selectedSchools);
    }

    /**
     * No event fires when the new collection equals the current set. The stored selection is an
     * immutable copy.
     */
    private void applySelection(Collection<School> schools) {
        if (!selectedSchools.equals(schools)) {
            selectedSchools = ImmutableSet.copyOf(schools);
            updatePrimarySelection();
            selectionChanged.fire(selectedSchools);
        }
    }

    private void deselectSchool(School school) {
        removeFromSelection(Collections.singletonList(school));
    }

    /**
     * Fires only when something was actually removed.
     */
    private void removeFromSelection(Collection<School> schools) {
        Set<School> newSelectedSchools = new HashSet<>(selectedSchools);
        if (newSelectedSchools.removeAll(schools)) {
            selectedSchools = ImmutableSet.copyOf(newSelectedSchools);
            updatePrimarySelection();
            selectionChanged.fire(selectedSchools);
        }
    }

    /**
     * Keeps the current primary while it stays selected; otherwise takes the lowest school by sort
     * column, or null when empty.
     */
    private void updatePrimarySelection() {
        if (!selectedSchools.contains(selectedSchool)) {
            selectedSchool = selectedSchools.stream().min(sortColumn.comparator).orElse(null);
        }
    }

    /**
     * Adds the given schools to the selection.
     *
     * @param selectedSchools the schools to select
     */
    public void addToSelection(Collection<School> selectedSchools) {
        setSelectedSchools(CollectionUtils.union(this.selectedSchools, selectedSchools));
    }

    /**
     * Toggles the selection of the given schools.
     *
     * @param targetedSchools the schools to toggle between selected and
     * unselected
     */
    public void toggleSelection(List<School> targetedSchools) {
        // Symmetric difference: selected schools not targeted stay, and targeted schools not
        // selected are added.
        Set<School> modifiedSelection = new HashSet<>();
        for (School selectedSchool : selectedSchools) {
            if (!targetedSchools.contains(selectedSchool)) {
                modifiedSelection.add(selectedSchool);
            }
        }
        for (School inactiveSchool : targetedSchools) {
            if (!selectedSchools.contains(inactiveSchool)) {
                modifiedSelection.add(inactiveSchool);
            }
        }
        applySelection(modifiedSelection);
    }

    /**
     * One SchoolParameters per selected school, in the selection set's iteration order.
     */
    private List<SchoolParameters> collectMasks() {
        final List<SchoolParameters> newMasks = new ArrayList<>();
        for (final School school : getSelectedSchools()) {
            newMasks.add(school.getComputation());
        }
        return newMasks;
    }

    public boolean getIncludeHeader() {
        return includeHeader;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    /**
     * The sort column is always included, even when hidden; texts are joined with ", " in column
     * order.
     */
    public String describeSchool(final School school) {
        String columns = this.columns.stream()
                .filter(sc -> sc.visible || sc == sortColumn)
                .map(sc -> sc.formatter.apply(school))
                .collect(Collectors.joining(", "));
        return school.describe(includeHeader, columns);
    }

    /**
     * Returns null when the measurement slot is not in the index or the school lies outside the
     * visible range. The transform is cached on the school.
     */
    @Nullable
    public DepthRange getDepthRange(School school) {
        TimeSlot measurement = school.getMeasurement();
        TimeSlot firstSlot = dataSource.getSlotIndex().find(measurement);
        if (firstSlot == null) {
            return null;
        }

        Transform mapping = school.getSpectrum();
        if (mapping == null) {
            Navigation navigation = school.getVolumeStorage().getNavigation(measurement);
            BeamGeometry source = new BeamGeometry(school.getVolumeStorage(),
                    measurement.getChannel());
            PingPositionCalculator math = new PingPositionCalculator(source, bus.getCalibration());
            mapping = math.computeTransform(navigation);
            school.setSpectrum(mapping);
        }

        final SchoolGrid schoolGrid = (SchoolGrid) school.getProcessorContext().getAspect(SchoolGrid.class);
        final MorphologyGridRenderer renderer = schoolGrid.getRenderer();
        // Starting at the infinities lets the first corner set both bounds.
        float top = Float.POSITIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        for (Position position : renderer.getCornerPoints()) {
            float depth = -mapping.apply(position).z;
            if (depth < top) {
                top = depth;
            }
            if (depth > bottom) {
                bottom = depth;
            }
        }
        // Both ends are offset by the first slot's distance before being tested against the
        // visible range.
        double topDate = firstSlot.getDistance() + Formatter.toDouble(top);
        double bottomDate = firstSlot.getDistance() + Formatter.toDouble(bottom);
        if (!project.getDisplay().getVisibleRange().overlaps(topDate, bottomDate)) {
            return null;
        }
        TimeSlot topMask = project.getDisplay().getVerticalAxis().slotAt(topDate, DataType.RANGE);
        TimeSlot bottomMask = project.getDisplay().getVerticalAxis().slotAt(bottomDate, DataType.RANGE);
        return new DepthRange(PingRange.between(topMask, bottomMask), renderer.getOrigin());
    }
}
