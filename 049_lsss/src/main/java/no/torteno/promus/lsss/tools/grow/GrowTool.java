/*
 * Drives school growing against the engine's growth session. It wires session events to two change
 * signals, builds grow parameters from the cursor's ping, the selected fan pair and the clipping
 * controller's picked point, and hands schools to a SchoolGrower. The grow point is shared mutable
 * state: school additions and the dialog's confirm button replace it, getParameters copies it, and
 * each replacement fires pendingChanges. Views listen on the observers signal, and nothing reaches
 * them until initListeners has been called. Growing, merging and ungrouping all work through the
 * session's register, select and delete calls.
 */
package no.torteno.promus.lsss.tools.grow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.grow.CompositeSchool;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.PingSchool;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.SchoolGrower;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.ui.summary.EditMode;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * Coordinates school growing for the grow views: it keeps the current grow point, opens the
 * parameter dialog, groups and ungroups schools, and passes grow jobs to the task manager.
 */
public class GrowTool {
    /**
     * Fired to make the views repaint, and exposed through getViews.
     */
    private final ChangeSignal observers;
    /**
     * All-default parameters; "Restore default settings" copies these before putting the grow
     * position back.
     */
    private final GrowParameters zeroPoint;
    /**
     * Fired each time growPoint is replaced, whether by a new school or by a confirmed dialog.
     */
    private final ChangeSignal pendingChanges;
    /**
     * Built over the same session as schoolManager, so its tasks refer to that session's schools.
     */
    final SchoolGrower growManager;
    final LsssContext app;
    final PromusEngine engine;
    final GrowthSession schoolManager;
    /**
     * The ping range controller's exporter, which is handed to every new ping or composite school.
     */
    final SchoolSummaryManager scatterStorer;
    /**
     * Template for new grow points; it follows the last school on each update and the last
     * confirmed dialog.
     */
    private GrowParameters growPoint;
    /**
     * Only setBusy writes this field, and nothing in this class reads it.
     */
    boolean busy;
    
    public GrowTool(final LsssContext app, final PromusEngine engine) {
        this.app = app;
        this.observers = new ChangeSignal();
        // zeroPoint and growPoint are separate objects with equal values, so later edits of the
        // grow point never change the defaults.
        this.zeroPoint = new GrowParameters(0L, 0, 0);
        this.growPoint = new GrowParameters(0L, 0, 0);
        this.pendingChanges = new ChangeSignal();
        this.busy = false;
        // engine must be assigned here, because the next fields are read from it.
        this.schoolManager = (this.engine = engine).getSchools();
        this.growManager = new SchoolGrower(this.schoolManager);
        this.scatterStorer = this.engine.getPingRangeController().getExporter();
    }
    
    /**
     * Starts following the session: the views (listeners of {@link #getViews}) are told of each
     * change to the schools, the selection or the growing.
     */
    public void initListeners() {
        // The newest school's parameters become the template for the next grow point.
        this.schoolManager.getSchoolsAdded().addListener(() -> this.updateGrowPoint(this.schoolManager.getSchools()));
        // A cursor selection change only asks the views to repaint; a new grow point is built only
        // when getParameters is next called.
        this.engine.getCursor().getSelected().addListener(() -> this.observers.fire());
        this.schoolManager.getSchoolsReplaced().addListener(() -> {
            this.observers.fire();
            // Tasks for schools that are no longer present are cancelled, but they stay in the
            // task map.
            this.growManager.removeStale();
        });
        // The removal event goes straight to the grower's removeSchools.
        this.schoolManager.getSchoolsRemoved().addListener(this.growManager::removeSchools);
        this.schoolManager.getSelectionChanged().addListener(() -> this.observers.fire());
        this.schoolManager.getStatusChanges().addListener(event -> {
            // Refreshes only when the selected school's computation reaches 100 %, not on every
            // progress step.
            if (event.school().equals(this.schoolManager.getCurrentSchool()) && event.progress() == 100) {
                this.observers.fire();
            }
        });
        // After each update (work files loaded), every school whose computation is incomplete is
        // collected, and the user is asked once to regrow all of them.
        this.schoolManager.getChangeListeners().addListener(() -> {
            // Every school in the session is checked, not only new ones, so incomplete schools are
            // offered again after each change.
            final List<School> uninitialized = new ArrayList<School>();
            for (final School school : this.schoolManager.getSchools()) {
                if (!school.isCompleted()) {
                    uninitialized.add(school);
                }
            }
            // When every school is complete, no dialog appears.
            if (!uninitialized.isEmpty()) {
                this.promptRegrowUninitialized(uninitialized);
            }
        });
    }
    
    private void updateGrowPoint(final List<School> schools) {
        if (!schools.isEmpty()) {
            // The last school in the list counts as the newest; an empty list leaves the grow
            // point unchanged.
            final School school = schools.get(schools.size() - 1);
            // The newest school's parameters are copied rather than shared, so later edits of the
            // grow point leave that school untouched.
            this.growPoint = new GrowParameters(school.getGrowParameters());
            this.pendingChanges.fire();
        }
    }
    
    private void promptRegrowUninitialized(final List<School> uninitialized) {
        final StringBuilder prompt = new StringBuilder();
        prompt.append("The work files contain schools with uninitialized parameters: \n");
        for (final School regrowCandidate : uninitialized) {
            // Each incomplete school gets its own line in the warning text.
            prompt.append(regrowCandidate.describeShort(true)).append('\n');
        }
        prompt.append("Regrow these schools?");
        // Option type 0 is YES_NO and message type 2 is WARNING; a return of 0 means Yes.
        if (JOptionPane.showOptionDialog(this.app.getGui().getFrame(), prompt.toString(), "Uninitialized parameters", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null) == JOptionPane.YES_OPTION) {
            // The whole list is grown as one batch, with true as the flag that growSchools
            // forwards as doShowDialogs.
            this.growManager.grow(uninitialized, true);
        }
    }
    
    /**
     * Makes the same call as clearPendingTasks.
     */
    final void resetGrowTasks() {
        this.growManager.clearTasks();
    }
    
    /**
     * The session's header flag is set before the repaint, so the views see the new value.
     */
    void refreshViews(final boolean resetRefs) {
        this.schoolManager.setIncludeHeader(resetRefs);
        this.observers.fire();
    }
    
    /**
     * With an empty selection this returns before nextSchool is asked.
     */
    public final void removeSelection() {
        final Set<School> selection = this.schoolManager.getSelectedSchools();
        if (selection.isEmpty()) {
            return;
        }
        // The next school is chosen while the selection still exists, because removing the schools
        // clears it.
        final School nextSelect = this.schoolManager.nextSchool(selection);
        this.schoolManager.deleteSchools(selection);
        // When nextSchool finds no school, nothing is selected after the deletion.
        if (nextSelect != null) {
            this.schoolManager.select(nextSelect);
        }
    }
    
    @Nullable
    public GrowParameters getParameters() {
        // Null when there is no current ping or picked point; grow() then asks for a valid grow point.
        final PingIndex time = this.engine.getCursor().getCurrentValue();
        if (time == null) {
            return null;
        }
        final long timestamp = time.getNtDate();
        // The selected fan pair (both from 0) is the channel (from 1); the point picked on the ping view gives the
        // sample at its range. None picked (or no sonar configuration): no grow point.
        final ClippingController picker = this.app.getComponents().lookup(ClippingController.class);
        // The ping is looked up in the depth engine's calendar by the cursor's index, and
        // EchoConfiguration is read from that ping's setup component.
        final Ping ping = this.engine.getDepthEngine().getCalendar().getPing(time);
        final EchoConfiguration echo = ping == null || ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
        if (picker == null || picker.getPoint() == null || echo == null) {
            return null;
        }
        final int channelNo = echo.toIndex(this.engine.getFanSelection().getHorizontalFan(), this.engine.getFanSelection().getVerticalFan());
        // A missing channel for this index leaves beam null, and sampleNo is then 0.
        final ChannelData beam = ping.getChannel(channelNo);
        // The offset in samples is the picked point's distance beyond the beam's start depth. For
        // example, first index 10, start depth 2.0, spacing 0.5 and point length 7.1 give 10 +
        // round(10.2) = 20.
        final int sampleNo = beam == null ? 0 : beam.getFirstSampleIndex()
                + Math.round((picker.getPoint().length() - beam.getStartDepth()) / beam.getSampleDistance());
        // Built from the template so its other settings carry over, while the position comes from
        // the display.
        final GrowParameters newPoint = new GrowParameters(this.growPoint);
        // Only the time, channel and sample fields are overwritten. growPoint itself is untouched
        // because newPoint is a separate copy.
        newPoint.ntDate.setValue(timestamp);
        newPoint.channelNo.setInt(channelNo);
        newPoint.sampleIndex.setInt(sampleNo);
        return newPoint;
    }
    
    /**
     * With volEdit the parameter dialog opens first; without it the school is grown at once.
     */
    public void grow(final Component parent, final boolean volEdit) {
        // A fresh point is built on every call, so the cursor and picked point at click time
        // decide where the school grows.
        final GrowParameters now = this.getParameters();
        if (now != null) {
            this.growWith(parent, now, volEdit);
        }
        else {
            JOptionPane.showMessageDialog(parent, "Please select a valid grow point.");
        }
    }
    
    private void growWith(final Component parent, final GrowParameters growPoint, final boolean volEdit) {
        // The school and its mask both use the depth engine session's current data context.
        final DataContext calendar = this.engine.getDepthEngine().getSession().getDataContext();
        final School school = new PingSchool(this.app, this.schoolManager.getSchoolAspects(), calendar, this.scatterStorer, growPoint,
                new SchoolMask(calendar).sampleAt(growPoint.ntDate.getValue()));
        if (volEdit) {
            this.showGrowDialog(school, EditMode.GROW, parent);
        }
        else {
            // Passing false grows this school against the current selection instead of regrowing
            // the whole selection.
            this.addSchool(school, false);
        }
    }
    
    
    void showGrowDialog(@Nullable final School school, final EditMode mode, final Component parent) {
        // Document-modal, so setVisible at the end blocks until the dialog is disposed.
        final JDialog dialog = new JDialog(this.app.getGui().getFrame(), "Grow settings", Dialog.ModalityType.DOCUMENT_MODAL);
        // Everything below builds the dialog before it is shown; the three buttons' handlers
        // decide what happens to growParams.
        final JPanel panel = new JPanel(new BorderLayout());
        // With a school, that school's parameters are edited directly; without one, the grow point
        // is the source.
        final GrowParameters growParams = (school != null) ? school.getGrowParameters() : new GrowParameters(this.growPoint);
        // Snapshot taken before any edit; Cancel reverts to it, and Restore takes the grow
        // position from it.
        final GrowParameters oldParams = new GrowParameters(growParams);
        final JPanel paramPanel = new JPanel(new BorderLayout());
        paramPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        final PromusGridConf gridConf = this.engine.getGridConf();
        // The labels are set on the edited parameters themselves and show the grid's global depth
        // limits as hints.
        growParams.depth.minimum.setLabel("Min depth for growing. (Global minimum = " + gridConf.depthLimit.minimum.getFloat() + " [m])");
        growParams.depth.maximum.setLabel("Max depth for growing. (Global maximum = " + gridConf.depthLimit.maximum.getFloat() + " [m])");
        growParams.verticalFan.minimum.setLabel("Minimal fan number for growing (inclusive).");
        growParams.verticalFan.maximum.setLabel("Maximal fan number for growing (inclusive).");
        paramPanel.add(growParams.createComponent(), "Center");
        final JButton restoreParams = new JButton("Restore default settings");
        // Resets to defaults but keeps the grow position of the edited point
        restoreParams.addActionListener(event -> {
            // copyFrom replaces every field, including the position, so the next three lines copy
            // the position back from the snapshot.
            growParams.copyFrom(this.zeroPoint);
            growParams.ntDate.setValue(oldParams.ntDate.getValue());
            growParams.channelNo.setValue(oldParams.channelNo.getValue());
            growParams.sampleIndex.setValue(oldParams.sampleIndex.getValue());
        });
        final JPanel buttons = new JPanel();
        // Axis 1 is Y_AXIS, which stacks the two buttons vertically.
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(restoreParams);
        paramPanel.add(buttons, "South");
        panel.add(new JScrollPane(paramPanel), "Center");
        // The confirm button is labelled Regrow, Grow or Edit after the mode.
        final JButton ok = new JButton((mode == EditMode.REGROW) ? "Regrow" : ((mode == EditMode.GROW) ? "Grow" : "Edit"));
        ok.addActionListener(event -> {
            dialog.dispose();
            // Every mode stores the confirmed parameters as the new grow point; EDIT does nothing
            // more.
            this.growPoint = growParams;
            // growPoint now holds the edited object itself. When a school was given, that is the
            // school's own parameters, so later edits to one show in the other.
            this.pendingChanges.fire();
            if (mode != EditMode.EDIT) {
                // Only EDIT may be opened without a school; GROW and REGROW need one to grow.
                assert school != null;
                // REGROW grows every selected school, while GROW grows this school against the
                // selection.
                this.addSchool(school, mode == EditMode.REGROW);
            }
        });
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(event -> {
            dialog.dispose();
            // Edits were made in place, so cancelling must copy the snapshot back.
            growParams.copyFrom(oldParams);
        });
        // Alignment 2 is RIGHT.
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        panel.add(buttonPanel, "South");
        // 0 is DO_NOTHING_ON_CLOSE, so closing the window goes through the listener, which presses
        // Cancel and reverts the edits.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                cancel.doClick();
            }
        });
        dialog.add(panel);
        // Pressing Enter confirms through the OK button.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
    
    /**
     * Adds and selects the school, then grows either the whole selection (allSelected) or the
     * selection with this school as the new one.
     */
    public void addSchool(final School school, final boolean allSelected) {
        this.schoolManager.register(school);
        this.schoolManager.select(school);
        // The school is marked incomplete before the check below, and before the selection is
        // grown.
        school.setCompleted(false);
        // When the school is not complete, every running task is cancelled before the school
        // restarts with its extended-parameter flag.
        if (!school.isCompleted()) {
            this.growManager.clearTasks();
            // The extended flag is read from the school's own parameters before resetWith rebuilds
            // the school with the session's aspects.
            final boolean extended = school.getGrowParameters().extendedParameterSet.getValue();
            school.resetWith(this.schoolManager.getSchoolAspects(), extended);
        }
        if (allSelected) {
            // Here every selected school, including the new one, is grown.
            this.growManager.grow(this.schoolManager.getSelectedSchools(), true);
        }
        else {
            // Passing the school as newSchool means an empty result deletes it without asking.
            this.growManager.replaceAndGrow(this.schoolManager.getSelectedSchools(), school, true);
        }
    }
    
    /**
     * True when a school has a tracked task and is still below 100 %.
     */
    boolean anyGrowing(final Collection<School> schools) {
        for (final School school : schools) {
            // A school with no task in the grower counts as idle, even when its progress is below
            // 100.
            if (this.growManager.getTasks().containsKey(school) && school.getStatus().getProgress() < 100) {
                return true;
            }
        }
        return false;
    }
    
    // Groupable when there is at most one composite and more than one top-level school in total
    static boolean canGroup(final Collection<School> schools) {
        // Composites are counted whether or not they have a parent, but singles only when they
        // have none. For example, three singles and two composites give false because composites
        // is 2, and one composite alone gives false because 1 + 0 is not above 1.
        int composites = 0;
        int singles = 0;
        for (final School school : schools) {
            if (school instanceof CompositeSchool) {
                ++composites;
            }
            else if (school.getParent() == null) {
                ++singles;
            }
        }
        // Examples: two singles give true, one composite plus one single gives true, and two
        // composites give false; schools with a parent are not counted.
        return composites <= 1 && (singles > 1 || composites + singles > 1);
    }
    
    final void clearPendingTasks() {
        this.growManager.clearTasks();
    }
    
    /**
     * Same as the two-argument form with the dialog flag set to false.
     */
    public void growSchools(final List<School> schools) {
        this.growManager.grow(schools, false);
    }

    public void growSchools(final Collection<School> schools, final boolean doShowDialogs) {
        this.growManager.grow(schools, doShowDialogs);
    }
    
    /**
     * Merges the selected schools into one new composite that holds all their ping schools, then
     * grows it.
     */
    public void mergeSelected() {
        final Set<School> selectedSchools = this.schoolManager.getSelectedSchools();
        // Nothing happens unless at least two schools are selected.
        if (selectedSchools.size() <= 1) {
            return;
        }
        // Set when any selected school has data, or later when any flattened child has correction
        // items.
        boolean hasVolumes = false;
        final List<School> allChildren = new ArrayList<School>();
        final List<School> growChildren = new ArrayList<School>();
        for (final School school : selectedSchools) {
            if (!school.getDataSet().isEmpty()) {
                hasVolumes = true;
            }
            // Only completed schools are passed to validateAll; incomplete ones join the composite
            // without being checked.
            if (school.isCompleted()) {
                growChildren.add(school);
            }
            if (school instanceof CompositeSchool) {
                final List<School> children = ((CompositeSchool)school).getChildren();
                // Composites are flattened into their children, so the new composite never
                // contains another composite.
                allChildren.addAll(children);
            }
            else {
                allChildren.add(school);
            }
        }
        // Grouping stops if growing the ready schools fails; the selection is then left untouched.
        if (!this.schoolManager.validateAll(growChildren)) {
            return;
        }
        // This runs over the flattened list, so a selected composite's own correction items are
        // not looked at, only those of its children and of the singles.
        for (final School child : allChildren) {
            if (child.hasCorrectionItems()) {
                hasVolumes = true;
            }
        }
        if (hasVolumes) {
            final School nowSelected = this.schoolManager.getCurrentSchool();
            // This relies on the session having a current school whenever at least two schools are
            // selected.
            assert nowSelected != null;
            // Every other selected school takes the volumes of the currently selected one before
            // they are all removed.
            for (final School school : selectedSchools) {
                if (!school.equals(nowSelected)) {
                    school.copyCorrectionsFrom(nowSelected);
                }
            }
        }
        // The children were collected in allChildren before the deletion, and they become the
        // members of the new composite.
        this.schoolManager.deleteSchools(selectedSchools);
        // The composite starts from its first child's parameters and time.
        final School first = allChildren.getFirst();
        // "First" follows the selection set's iteration order, so the composite takes the
        // parameters and timeframe of whichever child that order yields first.
        final CompositeSchool newSchool = new CompositeSchool(this.app, this.schoolManager.getSchoolAspects(), first.getDataContext(), this.scatterStorer, allChildren,
                new GrowParameters(first.getGrowParameters()), first.getTimeframe());
        this.schoolManager.register(newSchool);
        // The composite replaces the deleted schools as the only selected school.
        this.schoolManager.select(newSchool);
        // The new composite is grown interactively as the only school.
        this.growManager.grow(Collections.singletonList(newSchool), true);
    }
    
    /**
     * Splits the selected composite back into its ping schools; a school with no children is
     * ignored.
     */
    public void ungroupSelected() {
        final School selected = this.schoolManager.getCurrentSchool();
        // Both a missing current school and a school with no children return without any change.
        if (selected == null || selected.getChildren().isEmpty()) {
            return;
        }
        // Schools that are already stored are refused, and the message appears only in interactive
        // sessions.
        if (selected.isInDatabase()) {
            if (this.app.isInteractive()) {
                Dialogs.runOnEdt(() -> JOptionPane.showMessageDialog(this.app.getGui().getFrame(), "Cannot ungroup school that are stored in DB, please delete from DB first.", null, JOptionPane.ERROR_MESSAGE));
            }
            return;
        }
        // The composite is deleted first, and its children are still read from the deleted object
        // in the loop.
        this.schoolManager.deleteSchool(selected);
        for (final School child : selected.getChildren()) {
            // Children are expected to be ping schools; each one takes the composite's volumes
            // before it loses its parent.
            final PingSchool pingChild = (PingSchool)child;
            child.copyCorrectionsFrom(selected);
            // The cast to CompositeSchool only chooses which setComposite overload receives the
            // null.
            pingChild.setComposite((CompositeSchool)null);
            this.schoolManager.register(pingChild);
        }
    }
    
    /**
     * Busy state changes only the view colours.
     */
    public void setBusy(final boolean busy) {
        // The flag is stored before firing, so the views see the new value when they repaint.
        this.busy = busy;
        this.observers.fire();
    }
    
    /**
     * The host the schools are grown in.
     */
    public LsssContext getApp() {
        return this.app;
    }
    
    /**
     * Views subscribe here to the signal fired by the listeners in initListeners, by refreshViews
     * and by setBusy.
     */
    protected ChangeSignal getViews() {
        return this.observers;
    }
    
    /**
     * Returns the live object, not a copy, so callers that change it also change the template.
     */
    public GrowParameters getGrowPoint() {
        return this.growPoint;
    }
    
    /**
     * Listeners are told each time growPoint is replaced by a new object.
     */
    public ChangeSignal getPendingChanges() {
        return this.pendingChanges;
    }
}
