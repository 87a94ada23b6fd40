package no.torteno.promus.lsss.echogram.storage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.korona.data.time.TimeSlot;
import no.torteno.lsss.core.ModuleContext;
import no.torteno.lsss.core.ModuleController;
import no.torteno.lsss.gui.common.Borders;
import no.torteno.lsss.gui.common.text.keys.TextKeys;
import no.torteno.lsss.gui.settings.SettingsDialog;
import no.torteno.lsss.gui.settings.SettingsDialogOptions;
import no.torteno.lsss.icons.Icons;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.school.AspectEvent;
import no.torteno.promus.lsss.school.CompositeSchool;
import no.torteno.promus.lsss.school.PingSchool;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.pick.PingViewModule;
import no.torteno.promus.lsss.echogram.view.FanCutoffSettings;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.Pair;
import no.torteno.tools.event.ChangeTracker;
import no.torteno.tools.event.ValueListener;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Layouts;
import no.torteno.tools.ui.Listeners;
import no.torteno.tools.ui.UiUtil;
import no.torteno.tools.ui.ViewCollection;

import org.jetbrains.annotations.Nullable;

/**
 * Coordinates school growing for the grow views: it keeps the current grow point, opens the
 * parameter dialog, groups and ungroups schools, and passes grow jobs to the task manager.
 */
public class GrowController extends ModuleController {
    private final ViewCollection<GrowView> observers;
    /**
     * All-default parameters; "Restore default settings" copies these before putting the grow
     * position back.
     */
    private final GrowParameters zeroPoint;
    private final ChangeTracker pendingChanges;
    final GrowTaskManager growManager;
    private static final Color grownColor;
    private static final Color ungrownColor;
    public static final Color highlightColor;
    static final Insets noInsets;
    final ProjectContext model;
    private final SessionController sessionController;
    final SchoolManager schoolManager;
    final SampleSelector sampleSelector;
    final ScatterStorer scatterStorer;
    /**
     * Template for new grow points; it follows the last school on each update and the last
     * confirmed dialog.
     */
    private GrowParameters growPoint;
    boolean busy;
    
    public GrowController(final ModuleContext component) {
        super(component);
        this.observers = new ViewCollection<GrowView>(() -> new GrowView(this));
        this.zeroPoint = new GrowParameters(0L, 0, 0);
        this.growPoint = new GrowParameters(0L, 0, 0);
        this.pendingChanges = new ChangeTracker();
        this.growManager = new GrowTaskManager(this);
        this.busy = false;
        // model must be assigned here, because the next three fields are read from it.
        this.schoolManager = (this.model = ((PromusModule)this.getModule(PromusModule.class)).getState()).getSchools();
        this.sessionController = this.model.getSessionController();
        this.sampleSelector = this.model.getGradeLookup();
        this.scatterStorer = this.model.getReportWriter();
    }
    
    @Override
    public void initListeners() {
        super.initListeners();
        // The newest school's parameters become the template for the next grow point.
        this.schoolManager.getUpdateQueue().addListener(() -> this.updateGrowPoint(this.schoolManager.getSchools()));
        this.getEnvironment().getSettingsChanged().addListener(this::onSettingsChanged);
        this.sampleSelector.getSelection().addListener(() -> {
            this.observers.forEach(view -> view.updateGrowState());
            this.observers.forEach(view2 -> view2.updateLabels());
        });
        this.schoolManager.getSchoolsReplaced().addListener(() -> {
            this.observers.forEach(view -> view.updateGrowState());
            this.observers.forEach(view2 -> view2.updateLabels());
            // Tasks for schools that are no longer present are cancelled, but they stay in the
            // task map.
            this.growManager.cancelStaleTasks();
        });
        this.schoolManager.getSchoolsRemoved().addListener(this.growManager::cancelAll);
        this.schoolManager.getSelectionChanged().addListener(() -> {
            this.observers.forEach(view -> view.updateColors());
            this.observers.forEach(view2 -> view2.updateGrowState());
            this.observers.forEach(view3 -> view3.updateLabels());
        });
        this.schoolManager.getSchoolChanged().addListener(Listeners.wrap((ValueListener<AspectEvent>) event -> {
            // Refreshes only when the selected school's computation reaches 100 %, not on every
            // progress step.
            if (event.getSchool().equals(this.schoolManager.getSelectedSchool()) && event.getProgressPercent() == 100) {
                this.observers.forEach(view -> view.updateGrowState());
            }
        }));
        // After each update, every school whose computation is incomplete is collected, and the
        // user is asked once to regrow all of them.
        this.schoolManager.getUpdateQueue().addListener(Listeners.wrap((Runnable) () -> {
            final List<School> uninitialized = new ArrayList<School>();
            for (final School school : this.schoolManager.getSchools()) {
                if (!school.getComputation().isComplete()) {
                    uninitialized.add(school);
                }
            }
            if (!uninitialized.isEmpty()) {
                this.promptRegrowUninitialized(uninitialized);
            }
        }));
        this.growManager.changed.addListener(() -> {
            this.observers.forEach(view -> view.updateLabels());
        });
    }
    
    private void updateGrowPoint(final List<School> schools) {
        if (!schools.isEmpty()) {
            // The last school in the list counts as the newest; an empty list leaves the grow
            // point unchanged.
            final School school = schools.get(schools.size() - 1);
            this.growPoint = new GrowParameters(school.getGrowParams());
            this.pendingChanges.signal();
        }
    }
    
    private void promptRegrowUninitialized(final List<School> uninitialized) {
        final StringBuilder promt = new StringBuilder();
        promt.append("The work files contain schools with uninitialized parameters: \n");
        for (final School regrowCandidate : uninitialized) {
            promt.append(regrowCandidate.describe(true)).append('\n');
        }
        promt.append("Regrow these schools?");
        // Option type 0 is YES_NO and message type 2 is WARNING; a return of 0 means Yes.
        if (JOptionPane.showOptionDialog(this.getParentComponent(), promt.toString(), "Uninitialized parameters", 0, 2, null, null, null) == 0) {
            this.growManager.startGrowing(uninitialized, true);
        }
    }
    
    final void resetGrowTasks() {
        this.growManager.cancelAllTasks();
    }
    
    void refreshViews(final boolean resetRefs) {
        this.schoolManager.setIncludeHeader(resetRefs);
        this.observers.forEach(GrowView::updateView);
    }
    
    final void removeSelection() {
        final Set<School> selection = this.schoolManager.getSelectedSchools();
        if (selection.isEmpty()) {
            return;
        }
        // The next school is chosen while the selection still exists, because removing the schools
        // clears it.
        final School nextSelect = this.schoolManager.nextSchool(selection);
        this.schoolManager.removeSchools(selection);
        if (nextSelect != null) {
            this.schoolManager.setSelectedSchool(nextSelect);
        }
    }
    
    @Nullable
    public GrowParameters currentGrowPoint() {
        // Null when there is no fan cutoff or no current time; grow() then asks for a valid grow
        // point.
        final Pair<Integer, Integer> fanCut = ((FanCutoffSettings)this.getDisplayModules().get(FanCutoffSettings.class)).getFanCutoff();
        if (fanCut == null) {
            return null;
        }
        final TimeSlot time = this.sampleSelector.getCurrentTime();
        if (time == null) {
            return null;
        }
        final long timestamp = time.getTime();
        // The pair's first value is the channel and its second is the fan, which goes into
        // sampleIndex.
        final int channelNo = fanCut.getFirst();
        final int fanNo = fanCut.getSecond();
        // Built from the template so its other settings carry over, while the position comes from
        // the display.
        final GrowParameters newPoint = new GrowParameters(this.growPoint);
        newPoint.ntDate.setValue(timestamp);
        newPoint.channelNo.setValue(channelNo);
        newPoint.sampleIndex.setValue(fanNo);
        return newPoint;
    }
    
    /**
     * With volEdit the parameter dialog opens first; without it the school is grown at once.
     */
    public void grow(final Component parent, final boolean volEdit) {
        final GrowParameters now = this.currentGrowPoint();
        if (now != null) {
            this.growWith(parent, now, volEdit);
        }
        else {
            JOptionPane.showMessageDialog(parent, "Please select a valid grow point.");
        }
    }
    
    private void growWith(final Component parent, final GrowParameters growPoint, final boolean volEdit) {
        final School school = new PingSchool(this.getContext(), this.schoolManager.getReferenceHolder(), this.sessionController.getCalendar(), this.scatterStorer.getWriter(), growPoint);
        if (volEdit) {
            this.showGrowDialog(school, GrowMode.GROW, parent);
        }
        else {
            this.growSchool(school, false);
        }
    }
    
    private void onSettingsChanged() {
        this.observers.forEach(GrowView::onSettingsChanged);
    }
    
    void showGrowDialog(@Nullable final School school, final GrowMode mode, final Component parent) {
        // Document-modal, so setVisible at the end blocks until the dialog is disposed.
        final JDialog dialog = new JDialog(this.getContext().getWindows().getMainFrame(), "Grow settings", Dialog.ModalityType.DOCUMENT_MODAL);
        final JPanel panel = new JPanel(new BorderLayout());
        // With a school, that school's parameters are edited directly; without one, the grow point
        // is the source.
        final GrowParameters growParams = (school != null) ? school.getGrowParams() : new GrowParameters(this.growPoint);
        // Snapshot taken before any edit; Cancel reverts to it, and Restore takes the grow
        // position from it.
        final GrowParameters oldParams = new GrowParameters(growParams);
        final JPanel paramPanel = new JPanel(new BorderLayout());
        paramPanel.setBorder(Borders.PANEL);
        final PromusGridConfig gridConf = ((PromusModule)this.getContext().getModules().get(PromusModule.class)).getState().getGridConfig();
        growParams.minDepth.setDescription("Min depth for growing. (Global minimum = " + gridConf.minDepth.getValue() + " [m])");
        growParams.maxDepth.setDescription("Max depth for growing. (Global maximum = " + gridConf.maxDepth.getValue() + " [m])");
        growParams.minFanNumber.setDescription("Minimal fan number for growing (inclusive).");
        growParams.maxFanNumber.setDescription("Maximal fan number for growing (inclusive).");
        paramPanel.add(growParams.createPanel(), "Center");
        final JButton restoreParams = new JButton("Restore default settings");
        // Resets to defaults but keeps the grow position of the edited point
        restoreParams.addActionListener(event -> {
            growParams.copyFrom(this.zeroPoint);
            growParams.ntDate.setValue(oldParams.ntDate.getValue());
            growParams.channelNo.setValue(oldParams.channelNo.getValue());
            growParams.sampleIndex.setValue(oldParams.sampleIndex.getValue());
        });
        final JButton useUi = new JButton("Use fan cutoff from ping display");
        useUi.addActionListener(event -> {
            final PingViewModule pm = (PingViewModule)this.getContext().getDisplays().get(PingViewModule.class);
            growParams.maxFanNumber.setValue(pm.getScene().getCutoffRange().getMaxFan());
            // The display's minimum fan is raised by one, so a display range of 3 to 10 gives min
            // 4 and max 10.
            growParams.minFanNumber.setValue(pm.getScene().getCutoffRange().getMinFan() + 1);
        });
        final JPanel buttons = new JPanel();
        // Axis 1 is Y_AXIS, which stacks the two buttons vertically.
        buttons.setLayout(new BoxLayout(buttons, 1));
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(useUi);
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(restoreParams);
        paramPanel.add(buttons, "South");
        panel.add(new JScrollPane(Layouts.wrap(paramPanel)), "Center");
        final JButton ok = new JButton((mode == GrowMode.REGROW) ? "Regrow" : ((mode == GrowMode.GROW) ? "Grow" : "Edit"));
        ok.addActionListener(event -> {
            dialog.dispose();
            // Every mode stores the confirmed parameters as the new grow point; EDIT does nothing
            // more.
            this.growPoint = growParams;
            this.pendingChanges.signal();
            if (mode != GrowMode.EDIT) {
                // Only EDIT may be opened without a school; GROW and REGROW need one to grow.
                assert school != null;
                this.growSchool(school, mode == GrowMode.REGROW);
            }
        });
        final JButton cancel = new JButton("Cancel");
        UiUtil.setIcon(cancel, Icons.CANCEL);
        cancel.addActionListener(event -> {
            dialog.dispose();
            // Edits were made in place, so cancelling must copy the snapshot back.
            growParams.copyFrom(oldParams);
        });
        // Alignment 2 is RIGHT.
        final JPanel buttonPanel = new JPanel(new FlowLayout(2));
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        panel.add(buttonPanel, "South");
        // 0 is DO_NOTHING_ON_CLOSE, so closing the window goes through the listener, which presses
        // Cancel and reverts the edits.
        dialog.setDefaultCloseOperation(0);
        dialog.addWindowListener(new CancelOnCloseListener(this, cancel));
        dialog.add(panel);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        UiUtil.prepareDialog(dialog);
        dialog.setVisible(true);
    }
    
    /**
     * Adds and selects the school, then grows either the whole selection (allSelected) or the
     * selection with this school as the new one.
     */
    public void growSchool(final School school, final boolean allSelected) {
        this.schoolManager.addSchool(school);
        this.schoolManager.setSelectedSchool(school);
        school.setAspectComplete(false);
        // When the volumes are not ready, every running task is cancelled before the school
        // restarts with its extended-parameter flag.
        if (!school.getCurrentVolumes().isReady()) {
            this.growManager.cancelAllTasks();
            final boolean extended = school.getGrowParams().extendedParameterSet.getValue();
            school.restart(this.schoolManager.getReferenceHolder(), extended);
        }
        if (allSelected) {
            this.growManager.startGrowing(this.schoolManager.getSelectedSchools(), true);
        }
        else {
            // Passing the school as newSchool means an empty result deletes it without asking.
            this.growManager.growCollection(this.schoolManager.getSelectedSchools(), school, true);
        }
    }
    
    /**
     * True when a school has a tracked task and is still below 100 %.
     */
    boolean anyGrowing(final Collection<School> schools) {
        for (final School school : schools) {
            if (this.growManager.tasks.containsKey(school) && school.getAspectState().getPercent() < 100) {
                return true;
            }
        }
        return false;
    }
    
    // Groupable when there is at most one composite and more than one top-level school in total
    static boolean canGroup(final Collection<School> schools) {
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
        this.growManager.cancelAllTasks();
    }
    
    public void growSchools(final List<School> schools) {
        this.growManager.startGrowing(schools, false);
    }
    
    /**
     * Merges the selected schools into one new composite that holds all their ping schools, then
     * grows it.
     */
    public void groupSelected() {
        final Set<School> selectedSchools = this.schoolManager.getSelectedSchools();
        // Nothing happens unless at least two schools are selected.
        if (selectedSchools.size() <= 1) {
            return;
        }
        boolean hasVolumes = false;
        final List<School> allChildren = new ArrayList<School>();
        final List<School> growChildren = new ArrayList<School>();
        for (final School school : selectedSchools) {
            if (school.hasSamples()) {
                hasVolumes = true;
            }
            if (school.getCurrentVolumes().isReady()) {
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
        if (!this.schoolManager.growSchools(growChildren)) {
            return;
        }
        for (final School child : allChildren) {
            if (!child.getVolumes().getEntries().isEmpty()) {
                hasVolumes = true;
            }
        }
        if (hasVolumes) {
            final School nowSelected = this.schoolManager.getSelectedSchool();
            assert nowSelected != null;
            // Every other selected school takes the volumes of the currently selected one before
            // they are all removed.
            for (final School school2 : selectedSchools) {
                if (!school2.equals(nowSelected)) {
                    school2.addVolumesFrom(nowSelected);
                }
            }
        }
        for (final School school2 : selectedSchools) {
            this.schoolManager.removeSchool(school2);
        }
        final CompositeSchool newSchool = new CompositeSchool(this.getContext(), this.schoolManager.getReferenceHolder(), this.sessionController.getCalendar(), this.scatterStorer.getWriter(), allChildren);
        this.schoolManager.addSchool(newSchool);
        this.schoolManager.setSelectedSchool(newSchool);
        // The new composite is grown interactively as the only school.
        this.growManager.startGrowing(Collections.singletonList(newSchool), true);
    }
    
    /**
     * Splits the selected composite back into its ping schools; a school with no children is
     * ignored.
     */
    public void ungroupSelected() {
        final School selected = this.schoolManager.getSelectedSchool();
        if (selected == null || selected.getChildren().isEmpty()) {
            return;
        }
        // Schools that are already stored are refused, and the message appears only in interactive
        // sessions.
        if (selected.isValid()) {
            if (this.getEnvironment().isInteractive()) {
                UiUtil.runOnEdt(() -> JOptionPane.showMessageDialog(this.getParentComponent(), "Cannot ungroup school that are stored in DB, please delete from DB first.", null, 0));
            }
            return;
        }
        this.schoolManager.removeSchool(selected);
        for (final School child : selected.getChildren()) {
            // Children are expected to be ping schools; each one takes the composite's volumes
            // before it loses its parent.
            final PingSchool pingChild = (PingSchool)child;
            child.addVolumesFrom(selected);
            pingChild.setParent((CompositeSchool)null);
            this.schoolManager.addSchool(pingChild);
        }
    }
    
    final void showSettingsPanel() {
        SettingsDialog.show(this.getContext(), this.getContext().getWindows().getMainFrame(), Collections.singletonList(new GrowSettingsPanel(this.getContext())), this.getContext().getResources().getTexts().get(TextKeys.GROW_SETTINGS).getText(), new SettingsDialogOptions());
    }
    
    /**
     * Busy state changes only the view colours.
     */
    public void setBusy(final boolean busy) {
        this.busy = busy;
        this.observers.forEach(GrowView::updateColors);
    }
    
    protected ViewCollection<GrowView> getViews() {
        return this.observers;
    }
    
    public GrowParameters getGrowPoint() {
        return this.growPoint;
    }
    
    public ChangeTracker getPendingChanges() {
        return this.pendingChanges;
    }
    
    /**
     * Stored schools are green, schools without samples are muted, and all others are white.
     */
    public static Color schoolColor(final School school) {
        if (school.isValid()) {
            return GrowController.grownColor;
        }
        if (!school.hasSamples()) {
            return GrowController.ungrownColor;
        }
        return Color.WHITE;
    }
    
    static {
        // Opaque dark green, RGB 0, 128, 0.
        grownColor = new Color(0, 128, 0, 255);
        ungrownColor = Colors.MUTED;
        highlightColor = Colors.ACCENT;
        noInsets = new Insets(0, 0, 0, 0);
    }
}
