/*
 * Keeps the session's schools and selection, and tells views about each change through its event
 * sources. Additions go through register or addSchools and removals through deleteSchools; each
 * builds a new sorted list and fires an event whose listener rebuilds selectedParameters before
 * schoolsChanged fires. Every selection edit ends in select(Collection) or removeFromSelection,
 * which recompute currentSchool before selectionChanged fires. grow runs growSchool, which seeds
 * and grows a mask with SchoolGrower, analyses the non-excluded pings through SchoolGrowth and
 * stores the resulting report on the school. Schools are written to and read from a "schools" XML
 * element, and a scheduled task drains cleared soft parameter references.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.lang.ref.Reference;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.summary.RegionSummary;
import no.torteno.korona.data.DataException;
import no.torteno.korona.util.select.DataSelection;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.school.Criterion;
import no.torteno.promus.lsss.school.CachedCost;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.GrowReport;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.lsss.school.SchoolGrower;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.promus.model.grid.PingTransformer;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.TaskControl;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.logging.Log;
import no.torteno.tools.param.Unit;
import no.torteno.tools.selection.SelectionMode;
import no.torteno.tools.time.NtTime;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the schools as an immutable list kept sorted by the sort criterion, plus the current
 * selection, and fires an event on every change. Listeners receive the new immutable
 * collections, so later edits never alter what they were given. Grows, registers and publishes
 * the schools the grow tools make.
 */
public class GrowthSession {

    /**
     * Names the element toElement writes and readSchools looks up. readSchools also looks for it
     * inside a school element to tell a composite school from a ping school.
     */
    static final String SCHOOLS_ELEMENT = "schools";

    /** Shows a school's start time; the time criterion sorts by the raw value. */
    public static final DateTimeFormatter DEFAULT_FILTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /**
     * Sorts by the raw start time while showing it as a formatted timestamp; it is also the
     * initial sort criterion.
     */
    public static final GrowthCriterion SPECIAL_CRITERION = new GrowthCriterion("Time", Unit.NONE,
            School::getStartTime, school -> DEFAULT_FILTER.format(Instant.ofEpochMilli(NtTime.toMillis(school.getStartTime()))), "");
    /**
     * The same object as SPECIAL_CRITERION, so the identity test in getSchoolLabel treats them as
     * one criterion.
     */
    public static final GrowthCriterion DEFAULT_CRITERION = SPECIAL_CRITERION;
    /**
     * Formatted through format with Locale.ROOT, so -45.678 always shows as "-45.68" with a point,
     * whatever the default locale.
     */
    public static final GrowthCriterion SECONDARY_CRITERION = new GrowthCriterion("Avg Sv", Unit.DECIBELS,
            School::getIntensity, school -> format("%.2f", school.getIntensity()), Unit.DECIBELS.getSymbol());
    /**
     * The order here is the order describeSchool joins the criterion texts in.
     */
    public static final ImmutableList<GrowthCriterion> CRITERIA = ImmutableList.of(
            SPECIAL_CRITERION,
            SECONDARY_CRITERION,
            new GrowthCriterion("sV times volume", Unit.NONE, School::getWeightedIntensity,
                    school -> String.format(Locale.ROOT, "%.4E", school.getWeightedIntensity()), ""),
            new GrowthCriterion("Volume (uncorrected)", Unit.CUBIC_METRES, School::getAbundance,
                    school -> format("%.1f", school.getAbundance()), Unit.CUBIC_METRES.getSymbol()),
            new GrowthCriterion("#Pings", Unit.COUNT, school -> school.getSourceData().getPingCount(),
                    school -> school.getSourceData().getPingCount() + "", "pings"),
            new GrowthCriterion("Height (uncorrected)", Unit.METRES, School::getLowerExtent,
                    school -> format("%.1f", school.getLowerExtent()), Unit.METRES.getSymbol()),
            new GrowthCriterion("Upper depth (uncorrected)", Unit.METRES, School::getCenterOffset,
                    school -> format("%.1f", school.getCenterOffset()), Unit.METRES.getSymbol()),
            new GrowthCriterion("Min elongation (uncorrected)", Unit.RATIO, School::getScore,
                    school -> format("%.1f", school.getScore()), ""),
            new GrowthCriterion("Max elongation (uncorrected)", Unit.RATIO, School::getSecondaryScore,
                    school -> format("%.1f", school.getSecondaryScore()), ""),
            new GrowthCriterion("Aspect ratio (uncorrected)", Unit.RATIO, School::getSpreadRatio,
                    school -> format("%.2f", school.getSpreadRatio()), ""));

    /** The host, for its settings (interactive or not) and main frame. */
    final LsssContext app;
    /**
     * Its transform places the transducer for growth, and its listeners clear the schools' cached
     * geometry.
     */
    private final ViewTransform transform;
    private final DepthEngine engine;
    /**
     * Decides which ping numbers are excluded from growing and from analysis.
     */
    private final DataFileLabels labels;
    private final SchoolAspects schoolAspects;
    /**
     * Replaced as a whole on each change rather than mutated, so a list returned by getSchools
     * stays unchanged for its holder.
     */
    private ImmutableList<School> schoolList = ImmutableList.of();
    /**
     * Replaced, never mutated, like schoolList, so a set a listener receives stays as it was.
     */
    private ImmutableSet<School> selectedSchools = ImmutableSet.of();
    /**
     * Either null or a member of selectedSchools; every path that changes the selection goes
     * through updatePrimarySelection or clears both together.
     */
    @Nullable
    private School currentSchool;
    /**
     * One entry per selected school, rebuilt by collectParameters after every replace, add, remove
     * or selection event.
     */
    private List<SchoolParameters> selectedParameters = new ArrayList<>();
    /**
     * Fires with the whole list after a re-sort, update or removeAllSchools.
     */
    private final EventSource<List<School>> schoolsReplaced = new EventSource<>();
    private final EventSource<List<School>> schoolsAdded = new EventSource<>();
    /**
     * Fires with the set the caller passed, including any school that was not in the list.
     */
    private final EventSource<Set<School>> schoolsRemoved = new EventSource<>();
    /** Fires after each replace, add or remove, for views that only redraw the schools. */
    private final EventSource<Object> schoolsChanged = new EventSource<>();
    private final EventSource<Set<School>> selectionChanged = new EventSource<>();
    /**
     * Relays status changes from every registered school and from the children it had when it was
     * registered.
     */
    private final EventSource<StatusChange> statusChanges = new EventSource<>();
    /** Fired by whoever changed many schools at once (a work file load). */
    private final EventSource<Object> changeListeners = new EventSource<>();
    /** For the school views: a highlighted school, school colours, summaries, the list filter, the time range. */
    private final ChangeSignal highlightChanged = new ChangeSignal();
    private final ChangeSignal colorsChanged = new ChangeSignal();
    private final ChangeSignal summariesChanged = new ChangeSignal();
    private final ChangeSignal filterChanged = new ChangeSignal();
    private final ChangeSignal rangeChanged = new ChangeSignal();
    private final Future<?> cleanupTask;
    /**
     * Passed to School.describe by getSchoolLabel.
     */
    private boolean includeHeader = true;
    /**
     * Its comparator orders schoolList and picks the primary selection, so changing it affects
     * both.
     */
    private GrowthCriterion sortCriterion = DEFAULT_CRITERION;

    public GrowthSession(final LsssContext app, final ViewTransform transform,
            final DepthEngine engine, final DataFileLabels labels) {

        this.app = app;
        this.transform = transform;
        this.engine = engine;
        this.labels = labels;
        // Built once from the depth engine and shared with readSchools callers through
        // getSchoolAspects and getContext.
        this.schoolAspects = new SchoolAspects(engine);
        // Runs purgeReferences after 100 ms; the future is kept so dispose can cancel it.
        this.cleanupTask = ThreadPools.schedule(this::purgeReferences, 100, TimeUnit.MILLISECONDS);

        // Every change to the list or the selection rebuilds selectedParameters, so it always
        // mirrors the selected schools.
        schoolsReplaced.addListener(_ -> schoolsChanged());
        schoolsAdded.addListener(_ -> schoolsChanged());
        schoolsRemoved.addListener(_ -> schoolsChanged());
        // A selection change only rebuilds the parameters; schoolsChanged is not fired, because
        // the list itself did not change.
        selectionChanged.addListener(_ -> selectedParameters = collectParameters());
        // A transducer placement change drops each school's cached geometry, so getExtent
        // recomputes it with the new placement.
        transform.getListeners().add(() -> {
            // schoolList is read when the placement changes, not when the listener is added, so
            // schools added later are covered too.
            for (School school : schoolList) {
                school.setGeometry(null);
            }
        });
    }

    private void schoolsChanged() {
        // Rebuilt before firing, so schoolsChanged listeners already see parameters that match the
        // selection.
        selectedParameters = collectParameters();
        schoolsChanged.fire();
    }

    private static String format(String pattern, double value) {
        // Locale.ROOT keeps a point as the decimal mark: "%.1f" with 12.345 gives "12.3", never
        // "12,3".
        return String.format(Locale.ROOT, pattern, value);
    }

    /**
     * Cancels the cleanup task; cancel(false) lets a run already in progress finish.
     */
    public void dispose() {
        cleanupTask.cancel(false);
    }

    /**
     * Drains the soft parameters' reference queue until poll returns null. Each cleared reference
     * is offered to the schools in list order.
     */
    private void purgeReferences() {
        while (true) {
            @Nullable
            final Reference<? extends SchoolParameters> reference = SoftParameters.QUEUE.poll();
            if (reference == null) {
                break;
            }
            // Stop at the first school that handles the cleared reference.
            for (final School school : schoolList) {
                // A reference that no school in this list handles is polled anyway, and so is
                // dropped from the queue.
                if (school.onReferenceChanged(reference)) {
                    break;
                }
            }
        }
    }

    public SchoolAspects getSchoolAspects() {
        return schoolAspects;
    }

    /**
     * Merges the mask pings of all schools at the ping into one grid. Schools without a mask at
     * that ping add nothing. With no schools, the result is just the empty grid of the ping.
     */
    public PingMaskSet createGrid(Ping ping) {
        // Masks are looked up by ping date, so the ping index is turned into an NtDate first.
        NtDate date = new NtDate(ping.getPingIndex());
        // Starts as an empty grid for the ping; each matching school mask is merged into it in
        // list order.
        PingMaskSet grid = new PingMaskSet(ping);
        for (School school : schoolList) {
            PingMaskSet mask = school.getDataSet().getPing(date);
            if (mask != null) {
                grid.mergeFrom(mask);
            }
        }
        return grid;
    }

    public GrowthCriterion getSortCriterion() {
        return sortCriterion;
    }

    /**
     * Re-sorts the current schools and fires both replace and selection events, so views redraw
     * the order and the selection together.
     */
    public void setSortCriterion(GrowthCriterion criterion) {
        sortCriterion = criterion;
        // Copied to a mutable list, because the immutable list cannot be sorted in place.
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.sort(sortCriterion.getComparator());
        schoolList = ImmutableList.copyOf(sorted);
        // Replace fires before selection, so views have the new order when they redraw the
        // selection.
        schoolsReplaced.fire(schoolList);
        selectionChanged.fire(selectedSchools);
    }

    public List<School> getSchools() {
        return schoolList;
    }

    /** The schools whose pings reach into the range (for the scatter store). */
    public List<School> findSchoolsAt(PingRange range) {
        // A school counts when its extent clipped to the range is non-empty. The returned list is
        // unmodifiable.
        return schoolList.stream().filter(school -> !school.getDataSet().getExtent().clip(range).isEmpty()).toList();
    }

    /**
     * A school already in the list is ignored. The session listens to the school and its direct
     * children, so their status changes reach getStatusChanges.
     */
    public void register(School school) {
        // contains uses equals and scans the list, so a school equal to a present one is also
        // ignored.
        if (schoolList.contains(school)) {
            return;
        }
        // Listeners are added only here, for the children present now; a child added later is not
        // relayed.
        school.getStatusChanges().addListener((StatusChange change) -> statusChanges.fire(change));
        for (School child : school.getChildren()) {
            child.getStatusChanges().addListener((StatusChange change) -> statusChanges.fire(change));
        }
        // The whole list is sorted again, not just the new school inserted, so it always follows
        // the current comparator.
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.add(school);
        sorted.sort(sortCriterion.getComparator());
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
            // Added once per new school, so a school given twice in one call still gets one
            // listener only if it was already in schoolList; otherwise it gets two.
            school.getStatusChanges().addListener((StatusChange change) -> statusChanges.fire(change));
            for (School child : school.getChildren()) {
                child.getStatusChanges().addListener((StatusChange change) -> statusChanges.fire(change));
            }
            newSchools.add(school);
        }
        // New schools are appended to a copy of the old list, and the combined list is then sorted
        // by the current criterion.
        List<School> sorted = new ArrayList<>(schoolList);
        sorted.addAll(newSchools);
        // Sorted so listeners get the added schools in the same order they take in schoolList.
        newSchools.sort(sortCriterion.getComparator());
        sorted.sort(sortCriterion.getComparator());
        schoolList = ImmutableList.copyOf(sorted);
        schoolsAdded.fire(newSchools);
    }

    /** A grown school becomes the selection, so the views show it. */
    public void publish(School school) {
        // select wraps the school in a one-element set, so publishing a school that is already the
        // only selection fires nothing.
        select(school);
    }

    public void deleteSchool(School school) {
        deleteSchools(ImmutableSet.of(school));
    }

    /**
     * The selection is trimmed first, so selectionChanged fires before schoolsRemoved and no
     * removed school is still selected.
     */
    public void deleteSchools(final Set<School> schoolsToRemove) {
        removeFromSelection(schoolsToRemove);
        // Filtering keeps the remaining schools in their sorted order, so no re-sort is needed.
        schoolList = ImmutableList.copyOf(schoolList.stream().filter(s -> !schoolsToRemove.contains(s)).toList());
        schoolsRemoved.fire(schoolsToRemove);
    }

    public EventSource<List<School>> getSchoolsReplaced() {
        return schoolsReplaced;
    }

    public EventSource<List<School>> getSchoolsAdded() {
        return schoolsAdded;
    }

    public EventSource<Set<School>> getSchoolsRemoved() {
        return schoolsRemoved;
    }

    public EventSource<Object> getSchoolsChanged() {
        return schoolsChanged;
    }

    public EventSource<Set<School>> getSelectionChanged() {
        return selectionChanged;
    }

    public EventSource<StatusChange> getStatusChanges() {
        return statusChanges;
    }

    public EventSource<Object> getChangeListeners() {
        return changeListeners;
    }

    public ChangeSignal getHighlightChanged() {
        return highlightChanged;
    }

    public ChangeSignal getColorsChanged() {
        return colorsChanged;
    }

    public ChangeSignal getSummariesChanged() {
        return summariesChanged;
    }

    /**
     * The pings and depths a school spans (its mask's extent, its grid's depth range); null while
     * its mask holds no ping.
     */
    @Nullable
    public RegionSummary getSummary(School school) {
        PingRange extent = school.getSourceData().getExtent();
        // Compared by identity: only the PingRange.EMPTY instance gives null. The depth part comes
        // from the school's period range.
        return extent == PingRange.EMPTY ? null : new RegionSummary(extent, school.getPeriodRange());
    }

    public ChangeSignal getFilterChanged() {
        return filterChanged;
    }

    public ChangeSignal getRangeChanged() {
        return rangeChanged;
    }

    /** The depth engine's changes: a refresh for a new calendar or a new time range. */
    public ChangeSignal getDepthSource() {
        // The engine's own signal, not a session field, so listeners added here go straight to the
        // engine.
        return engine.getChanged();
    }

    /** The session's time range. */
    public ChangeSignal getTimeSource() {
        // The same object as getRangeChanged, so a listener added through either is called for
        // every range change.
        return rangeChanged;
    }

    /**
     * Only schools whose start lies inside the given data file are written.
     */
    public Element toElement(final DataFile dataFile) {
        Element schoolsNode = DocumentHelper.createElement(SCHOOLS_ELEMENT);
        for (final School school : getSchools()) {
            // Tested by start time only. A school that starts in one file and ends in the next is
            // written only with the first.
            if (dataFile.containsTime(school.getStartTime())) {
                schoolsNode.add(school.toXml());
            }
        }
        return schoolsNode;
    }

    /**
     * A parent without a "schools" element (a work file saved with no schools) gives none. A nested
     * "schools" element marks a composite school.
     */
    public static List<School> readSchools(final Element parent, final LsssContext app,
            final SchoolAspects schoolAspects) {
        Element schoolsNode = parent.element(SCHOOLS_ELEMENT);
        if (schoolsNode == null) {
            return List.of();
        }
        // Needs the Promus plugin's engine; the data context and summary exporter it gives are
        // shared by every school read.
        PromusEngine promus = app.getPlugin(PromusPlugin.class).getEngine();
        final DataContext dataContext = promus.getDepthEngine().getSession().getDataContext();
        final SchoolSummaryManager database = promus.getPingRangeController().getExporter();
        final List<School> schools = new ArrayList<>();
        for (final Element child : schoolsNode.elements(School.schoolDataTag)) {
            // Each school's grow parameters come from its own child element; its start date picks
            // the school's timeframe ping.
            GrowParameters context = new GrowParameters(child.element(GrowParameters.GROW_PARAMETERS_TAG));
            PingIndex timeframe = new SchoolMask(dataContext).sampleAt(context.ntDate.getValue());
            School school;
            if (child.element(SCHOOLS_ELEMENT) != null) {
                school = new CompositeSchool(app, schoolAspects, dataContext, database, child, context, timeframe);
            } else {
                school = new PingSchool(app, schoolAspects, dataContext, database, child, context, timeframe);
            }

            // A school without valid parameters is dropped with a warning. An invalid mask only
            // logs and keeps the school without that mask.
            if (!school.hasValidParameters()) {
                Log.LOGGER.warning("Invalid school parameters");
                continue;
            }
            schools.add(school);
            if (child.element(SchoolMask.schoolMaskElementName) != null) {
                try {
                    school.setDataSet(new SchoolMask(dataContext, child));
                } catch (DataException ex) {
                    Log.LOGGER.log(Level.WARNING, "Invalid school mask: " + ex.getMessage(), ex);
                }
            }
        }
        return schools;
    }

    /**
     * Removes pings that the data file labels exclude; the remaining order is kept.
     */
    private List<PingMaskSet> filterKnownPings(final List<PingMaskSet> masks, final SchoolMask source) {
        final List<PingMaskSet> acceptedPings = new ArrayList<>();
        for (final PingMaskSet ping : masks) {
            // Each mask's date is mapped to its ping through the source mask, because labels
            // exclude by ping number.
            if (labels.isExcluded(source.sampleAt(ping.getPingNtDate()).getPingNumber())) {
                continue;
            }
            acceptedPings.add(ping);
        }
        return acceptedPings;
    }

    /**
     * Fails without a grid or a start ping, grows a mask when the school has none, then analyses
     * it and checks it against the grow criteria. A failure and several warnings can all end up
     * in one report.
     */
    private GrowReport growSchool(final School school, final CancelToken monitor,
            final Optional<GrowthSession> neighbours, final SaveJobScheduler scheduler,
            final RejectionPolicy rejector) {

        // Replaced by trySeed's report when seeding runs; otherwise later messages and checks go
        // into this one.
        GrowReport report = GrowReport.create();
        final DataContext source = school.getDataSet().getSource();
        final GrowParameters parameters = school.getGrowParameters();

        final EchoConfiguration config = school.getDataContext().getSetup().getComponent(EchoConfiguration.class);
        // Without the CON1 configuration, the source is not PROMUS data; returning here leaves the
        // school untouched.
        if (config == null) {
            // Both early returns happen before the busy flag is set, so a school that fails here
            // is never marked busy.
            report.addMessage("Not PROMUS data");
            report.markFailed();
            return report;
        }
        PingIndex firstPing = school.getTimeframe();
        if (firstPing == null) {
            report.addMessage("Could not get ping index for school");
            report.markFailed();
            return report;
        }
        // The same object as config, so SchoolGrowth.growSchool gets one configuration in both of
        // its configuration arguments.
        final EchoConfiguration positions = config;

        // Grow a mask if the school has none yet
        school.getStatus().setBusy(true);
        // A school that already has a mask (read from a work file, say) skips seeding and growing
        // and goes straight to analysis.
        if (school.getDataSet().isEmpty()) {
            // 50 marks that growth has started; a cancel resets it to 0.
            school.getStatus().setStep(50);
            // Depths through each ping's world transform (the vessel at the ping, then the transducer's placement).
            final SchoolGrower grower = new SchoolGrower(source, parameters, new CachedCost(new PingTransformer(
                    new DataSelection(source, firstPing.getSourceKey()), transform.getTransform())),
                    labels, engine.getDepthLimits(), neighbours, Optional.of(school));
            // When the start ping is excluded, nothing is grown, yet the check and the resulting
            // mask still run and are stored.
            if (!labels.isExcluded(firstPing.getPingNumber())) {
                // Seeds at the stored channel and sample of the start ping; its report replaces
                // the empty one.
                report = grower.trySeed(monitor, firstPing, parameters.channelNo.getInt(),
                        parameters.sampleIndex.getInt());
            }
            if (!monitor.isCancelled()) {
                grower.growAll();
                report = grower.checkGrowth(report);
                // The grown mask is stored even when checkGrowth has marked the report failed.
                school.setDataSet(grower.getSchoolMask());
            } else {
                // After a cancel the school keeps its empty mask, and the analysis below is
                // skipped because the monitor is cancelled.
                school.getStatus().setStep(0);
            }
        }

        // Read again because setDataSet may have replaced the mask during growth.
        final SchoolMask schoolMask = school.getDataSet();

        // Analyse the school
        if (!monitor.isCancelled() && !report.isFailed()) {

            // A rejection returns at once, skipping analysis and all criteria checks.
            final String rejection = rejector.getRejection(schoolMask);
            if (rejection != null) {
                report.addWarning("School mask is rejected: " + rejection);
                // Cleared here because this return skips the final setBusy(false).
                school.getStatus().setBusy(false);
                return report;
            }

            // Analyse only the pings that are not excluded, then restore the full mask
            List<PingMaskSet> masks = schoolMask.getPings();
            if (!masks.isEmpty()) {
                // Example: a mask over pings 10 to 14 with ping 12 excluded is analysed on 10, 11,
                // 13 and 14 only.
                final List<PingMaskSet> acceptedMasks = filterKnownPings(masks, schoolMask);
                if (!acceptedMasks.isEmpty()) {
                    // Noted only when at least one ping was actually dropped.
                    if (!masks.equals(acceptedMasks)) {
                        report.addInfo("Excluded pings were left out of the analysis");
                    }
                    // The school's own mask is narrowed in place while SchoolGrowth runs, and must
                    // be restored afterwards so the stored mask still holds the excluded pings.
                    schoolMask.setPings(acceptedMasks);
                    // A monitor that is not a TaskControl is replaced by a fresh TaskControl that
                    // takes no arguments, so cancelling that monitor does not reach SchoolGrowth.
                    SchoolGrowth.growSchool(school, monitor instanceof TaskControl control ? control : new TaskControl(),
                            firstPing, config, positions, scheduler);
                    schoolMask.setPings(masks);
                }
            }
            if (monitor.isCancelled()) {
                school.getStatus().setProgress(0);
            }

            school.getStatus().setBusy(false);

            // Check the corrected school volume
            final AllPings aspects = school.getDataSource();
            // Only an exact zero fails; any non-zero grid value of the average Sv aspect passes.
            if (aspects.requireOfType(SchoolGridCache.class)
                    .computeAspectValue(aspects.requireOfType(AverageSvAspect.class)) == 0) {
                report.addMessage("The corrected school volume is zero");
                report.markFailed();
            }

            // Check the uncorrected criteria
            for (Criterion criterion : parameters.getCriteria()) {
                // Every criterion is checked, even after the volume check failed, so one report
                // can list all the failures.
                criterion.check(school, report);
            }
        }
        school.getStatus().setBusy(false);
        return report;
    }

    /**
     * Grows the school and makes the growth report the school's mode.
     */
    public void grow(final School school, final CancelToken monitor,
            Optional<GrowthSession> neighbours, final SaveJobScheduler scheduler, final RejectionPolicy rejector) {
        // The report is stored on the school even when growth failed or was cancelled.
        school.setGrowReport(growSchool(school, monitor, neighbours, scheduler, rejector));
    }

    /**
     * Grows the given schools one after the other; batch growing uses no neighbours, saves
     * synchronously and rejects nothing.
     *
     * @param schoolsToGrow the schools to grow
     * @return true unless cancelled
     */
    public boolean validateAll(final List<School> schoolsToGrow) {
        TaskControl control = new TaskControl();
        for (School school : schoolsToGrow) {
            // Checked before each school, so a cancel stops the batch between schools; a school
            // already growing finishes.
            if (control.isCancelled()) {
                return false;
            }
            // control is a TaskControl, so growSchool passes it straight on to SchoolGrowth.
            grow(school, control, Optional.empty(), SaveJobScheduler.synchronous(), RejectionPolicy.noRejection());
        }
        return !control.isCancelled();
    }

    /**
     * Returns the other schools whose mask overlaps this school's mask on at least one common
     * ping. The school itself and composites containing it are skipped.
     */
    public List<School> getOverlappingSchools(School greaterSchool) {
        List<School> lesserSchools = new ArrayList<>();
        for (School school : schoolList) {
            if (school == greaterSchool) {
                continue;
            }
            // A composite that contains this school is skipped, since it would always overlap it.
            if (school.getChildren().contains(greaterSchool)) {
                continue;
            }
            // A cheap range test first, so per-ping comparison runs only for schools that share
            // pings.
            if (school.getLastIndex() < greaterSchool.getFirstIndex()
                    || greaterSchool.getLastIndex() < school.getFirstIndex()) {
                continue;
            }
            boolean overlapsSchool = false;
            for (PingMaskSet greaterMask : greaterSchool.getDataSet().getPings()) {
                // Pings are matched by date; a ping the other school does not have cannot overlap.
                PingMaskSet lesserMask = school.getDataSet().getPing(new NtDate(greaterMask.getPingNtDate()));
                if (lesserMask != null && greaterMask.overlaps(lesserMask)) {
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
     * Removes all schools from the session.
     */
    /** The aspects a school is reset with before it regrows. */
    public SchoolAspects getContext() {
        // The same SchoolAspects instance as getSchoolAspects.
        return getSchoolAspects();
    }

    /** Grows the schools (as {@link #validateAll} does) and tells the views the school list changed. */
    public void update(List<School> schools) {
        validateAll(schools);
        // The list is unchanged, but replacing it makes views redraw with the new grow reports.
        schoolsReplaced.fire(schoolList);
    }

    public void removeAllSchools() {
        // select(Collection) compares the current set with a List, which never equals it, so
        // selectionChanged fires here even when nothing was selected. The selection is cleared
        // before the list.
        select(List.of());
        schoolList = ImmutableList.of();
        schoolsReplaced.fire(schoolList);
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
            // Takes the highest list index among the selected schools. Example: list [A, B, C]
            // with {B} selected gives C; with {C} selected it gives null.
            previous = Math.max(previous, schoolList.indexOf(school));
        }
        return (previous < schoolList.size() - 1) ? schoolList.get(previous + 1) : null;
    }

    @Nullable
    public School getCurrentSchool() {
        return currentSchool;
    }

    /**
     * Replaces the selection with a singular school.
     *
     * @param selected the school to select or null to clear the selection
     */
    public void select(@Nullable School selected) {
        if (selected == null) {
            selectedSchools = ImmutableSet.of();
            currentSchool = null;
            // Fires without comparing to the current selection, unlike select(Collection).
            selectionChanged.fire(selectedSchools);
        } else {
            select(ImmutableSet.of(selected));
        }
    }

    /**
     * Replaces the selection with the given schools. No event fires when the new collection
     * equals the current set. The stored selection is an immutable copy.
     *
     * @param schools the schools to select
     */
    public void select(Collection<School> schools) {
        // Equality is set equality, so only a Set argument can match and suppress the event. A
        // List argument always fires.
        if (!selectedSchools.equals(schools)) {
            selectedSchools = ImmutableSet.copyOf(schools);
            // Runs before the event, so listeners already see the new current school.
            updatePrimarySelection();
            selectionChanged.fire(selectedSchools);
        }
    }

    /**
     * Changes the selection by the given schools as the mode says.
     */
    public void selectSchools(SelectionMode mode, Collection<School> schools) {
        switch (mode) {
            case ADD -> addSelection(schools);
            case REPLACE -> select(schools);
            case REMOVE -> removeFromSelection(schools);
        }
    }

    /**
     * Fires only when something was actually removed.
     */
    private void removeFromSelection(Collection<School> schools) {
        Set<School> newSelectedSchools = new HashSet<>(selectedSchools);
        // removeAll returns true only if the set changed, so removing schools that are not
        // selected fires nothing.
        if (newSelectedSchools.removeAll(schools)) {
            selectedSchools = ImmutableSet.copyOf(newSelectedSchools);
            updatePrimarySelection();
            selectionChanged.fire(selectedSchools);
        }
    }

    /**
     * Keeps the current school while it stays selected; otherwise takes the lowest school by
     * sort criterion, or null when empty.
     */
    private void updatePrimarySelection() {
        // A null current school is never contained, so a new pick is made. Example: {A, B}
        // selected with B current; removing B makes A current.
        if (!selectedSchools.contains(currentSchool)) {
            currentSchool = selectedSchools.stream().min(sortCriterion.getComparator()).orElse(null);
        }
    }

    /**
     * Adds the given schools to the selection.
     *
     * @param schools the schools to select
     */
    public void addSelection(Collection<School> schools) {
        Set<School> union = new HashSet<>(selectedSchools);
        // A HashSet, so select's equality test can see that nothing new was added and skip the
        // event.
        union.addAll(schools);
        select(union);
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
        // Example: {A, B} selected, toggling [B, C] gives {A, C}.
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
        select(modifiedSelection);
    }

    /**
     * One SchoolParameters per selected school, in the selection set's iteration order.
     */
    private List<SchoolParameters> collectParameters() {
        final List<SchoolParameters> parameters = new ArrayList<>();
        // Iterates the immutable selection set, so the order follows the order schools were put
        // into that set.
        for (final School school : getSelectedSchools()) {
            parameters.add(school.getParameterSet());
        }
        return parameters;
    }

    public boolean getIncludeHeader() {
        return includeHeader;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    /**
     * The sort criterion is always included, even when not enabled; texts are joined with ", " in
     * criterion order.
     */
    public String getSchoolLabel(final School school) {
        // Example: sorting by Avg Sv while only Time is enabled gives the time text, then the Avg
        // Sv text.
        String criteria = CRITERIA.stream()
                .filter(c -> c.enabled || c == sortCriterion)
                .map(c -> c.format(school))
                .collect(Collectors.joining(", "));
        return school.describe(includeHeader, criteria);
    }

    /**
     * The school's extent from its first to its last ping; null for a school with no pings.
     */
    @Nullable
    public PingRange getExtent(School school) {
        // isEmpty is tested first, so an empty mask gives null rather than its extent.
        if (school.getDataSet().isEmpty()) {
            return null;
        }
        return school.getDataSet().getExtent();
    }
}
