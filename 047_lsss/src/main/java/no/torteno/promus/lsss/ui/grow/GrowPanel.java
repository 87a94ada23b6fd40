/*
 * Builds the Swing view for growing schools. The left half holds the school info tables, the
 * echogram store buttons and the candidate navigator. The right half is split between the echogram
 * store panel and the school table, which has a column of action buttons. Every button, popup item
 * and key action hands its work to the shared GrowController, whose school manager, grow manager
 * and point source hold the state. Package-private methods such as onSelectionChanged,
 * updateButtons and updateInfo re-read that state to refresh button enablement, the info tables
 * and the grow-all run. Six of the nine buttons start disabled until those refresh methods enable
 * them.
 */
package no.torteno.promus.lsss.ui.grow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.view.ViewPanel;
import no.torteno.lsss.view.source.PointSource;
import no.torteno.promus.lsss.school.CompositeSchool;
import no.torteno.promus.lsss.school.PingSchool;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolColumn;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.tools.event.Listener;
import no.torteno.tools.property.BooleanProperty;
import no.torteno.tools.property.Caption;
import no.torteno.tools.property.PropertySet;
import no.torteno.tools.property.dialog.PropertyDialog;
import no.torteno.tools.property.dialog.PropertyPanel;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.tools.swing.icon.Icons;

class GrowPanel extends ViewPanel {

    private final JPanel root;
    private final JButton deleteButton, exportButton;
    private final JToggleButton growAllToggle;
    private final JButton clearParamsButton, editSettingsButton, newSchoolButton, regrowButton, cancelButton, fullNamesButton;
    private final SchoolTable schoolTable;
    private final SchoolInfoPanel infoPanel;
    /**
     * Package-visible so KeyHandler can reach the grow manager, school manager and model through
     * the panel.
     */
    final GrowController growController;
    private final EchogramStorePanel storePanel;

    GrowPanel(GrowController growController0) {
        super(growController0);

        root = new JPanel(new BorderLayout());

        deleteButton =  Icons.DELETE.apply(new JButton());
        exportButton =  Icons.EXPORT.apply(new JButton());

        growAllToggle =  Icons.GROW_ALL.apply(new JToggleButton());
        clearParamsButton =  Icons.CLEAR.apply(new JButton());

        editSettingsButton =  Icons.SETTINGS.apply(new JButton());
        newSchoolButton = Icons.NEW.apply(new JButton());
        regrowButton = Icons.REGROW.apply(new JButton());
        cancelButton = Icons.CANCEL.apply(new JButton());
        fullNamesButton = Icons.FULL_NAMES.apply(new JButton());

        // Must be assigned before the store panel and school table are built, because both read
        // the application, schools and projection through this field.
        growController = growController0;

        storePanel = new EchogramStorePanel(growController.getApplication());

        ScatterManager scatter = growController.projection.getScatter();
        schoolTable = new SchoolTable(
                growController.getApplication(),
                growController.schools,
                storePanel,
                scatter);

        // The popup comes from a lambda, so each call to createPopupMenu reads the selection and
        // sort column as they are at that moment instead of a menu built once at startup.
        schoolTable.getComponent().addMouseListener(new PopupMouseListener(me -> createPopupMenu()));

        infoPanel = new SchoolInfoPanel();

        // Listen to point source changes
        PointSource pointSource =  (PointSource)
                growController.getServices().get(PointSource.class);

        // The action gets the projection plus a supplier of the point source's selection, so it
        // reads the selection when it runs rather than capturing it now.
        PingRangeStoreAction onPingRangeStore = new PingRangeStoreAction(
                growController.projection,
                pointSource::getSelection);
        pointSource.addListener(onPingRangeStore);

        // Listeners and initial enabled states are set once here, after every button exists and
        // before they are placed in the grid.
        configureButtons();

        // Right side button panel
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        // Empty borders let the icon buttons sit flush against each other in the single-column
        // grid.
        editSettingsButton.setBorder(BorderFactory.createEmptyBorder());
        newSchoolButton.setBorder(BorderFactory.createEmptyBorder());
        regrowButton.setBorder(BorderFactory.createEmptyBorder());

        growAllToggle.setBorder(BorderFactory.createEmptyBorder());
        clearParamsButton.setBorder(BorderFactory.createEmptyBorder());
        deleteButton.setBorder(BorderFactory.createEmptyBorder());
        exportButton.setBorder(BorderFactory.createEmptyBorder());

        cancelButton.setBorder(BorderFactory.createEmptyBorder());
        fullNamesButton.setBorder(BorderFactory.createEmptyBorder());

        // GridLayout with zero rows and one column stacks the nine buttons top to bottom in
        // exactly the order they are added here.
        buttons.add(editSettingsButton);
        buttons.add(newSchoolButton);
        buttons.add(regrowButton);

        buttons.add(growAllToggle);
        buttons.add(clearParamsButton);
        buttons.add(deleteButton);
        buttons.add(exportButton);

        buttons.add(cancelButton);
        buttons.add(fullNamesButton);

        JPanel schoolTablePanel = new JPanel(new BorderLayout());

        JScrollPane tableScroll = new JScrollPane(schoolTable.getComponent());
        // Without a horizontal scroll bar, the table is squeezed to the viewport width instead of
        // growing sideways.
        tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        schoolTablePanel.add(tableScroll, BorderLayout.CENTER);
        // The custom table UI is given the scroll pane, so it has to be set after the table has
        // been wrapped in it.
        schoolTable.getComponent().setUI(new SchoolTableUI(tableScroll));
        schoolTablePanel.add(buttons, BorderLayout.EAST);
        schoolTablePanel.setBorder(BorderFactory.createEtchedBorder());
        JSplitPane verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, storePanel.getPanelComponent(), schoolTablePanel);
        // The echogram store panel sits on top, with the divider placed 85 pixels down, and the
        // table panel takes the remaining height.
        verticalSplit.setDividerLocation(85);

        JPanel leftSide = new JPanel(new BorderLayout());
        leftSide.add(infoPanel.getComponent());

        JPanel info2 = new JPanel(new BorderLayout());
        info2.add(storePanel.getButtonComponent(), BorderLayout.CENTER);

        JPanel navigationPanel = new JPanel(new BorderLayout());
        navigationPanel.setBackground(Color.WHITE);
        navigationPanel.add(storePanel.getOptionsComponent(), BorderLayout.WEST);
        navigationPanel.add(createNavigationPanel(), BorderLayout.CENTER);
        info2.add(navigationPanel, BorderLayout.SOUTH);

        leftSide.add(info2, BorderLayout.SOUTH);
        JSplitPane horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSide, verticalSplit);
        // A resize weight of 0.5 shares any extra width equally between the left side and the
        // right split.
        horizontalSplit.setResizeWeight(0.5);

        root.add(horizontalSplit, BorderLayout.CENTER);

        // The handler is not stored; it is built with this panel for its actions and with root as
        // the component passed to ComponentKeyListener.
        new KeyHandler(
                this,
                root
        );
    }

    /**
     * Item enablement is computed from the selected schools. Grouping is decided by
     * GrowController.canGroup. Ungrouping requires exactly one selected school that is a
     * CompositeSchool, so two selected composites leave it disabled. Cancelling requires
     * growController.anyGrowing to be true for the selection.
     */
    private JPopupMenu createPopupMenu() {
        Set<School> schools = growController.schools.getSelectedSchools();

        JPopupMenu popup = new JPopupMenu();

        JMenuItem groupSelected = popup.add("Group schools");
        groupSelected.setEnabled(GrowController.canGroup(schools));
        groupSelected.addActionListener(e -> growController.groupSelected());

        JMenuItem ungroupSelected = popup.add("Ungroup schools");
        ungroupSelected.setEnabled(schools.size() == 1 && schools.iterator().next() instanceof CompositeSchool);
        ungroupSelected.addActionListener(e -> growController.ungroupSelected());

        JMenuItem cancelTask = popup.add("Cancel growing");
        cancelTask.setEnabled(growController.anyGrowing(schools));
        cancelTask.addActionListener(e -> {
            // Pending tasks are cleared first so that the store panel refresh reflects the state
            // after cancellation.
            growController.clearPendingTasks();
            storePanel.refresh();
        });


        JMenu sortBy = new JMenu("Sort by");
        popup.add(sortBy);

        // There is one item per school column. The current sort column gets the checked icon, and
        // choosing any item makes that column the sort column.
        for (SchoolColumn column : growController.schools.getColumns()) {
            JMenuItem menuItem = Icons.check(column.equals(growController.schools.getSortColumn())).apply(sortBy.add(column.name));

            menuItem.addActionListener(e -> growController.schools.setSortColumn(column));
        }

        popup.add("View value...").addActionListener(e -> {
            // One BooleanProperty is built per column, starting from column.visible. Its listener
            // writes each change straight back into the column and repaints the table, so toggling
            // a box needs no separate apply step.
            List<BooleanProperty> viewItems = growController.schools.getColumns()
                    .stream()
                    .map(column -> {
                        Caption l = new Caption(column.name, "");
                        BooleanProperty item = new BooleanProperty(l, column.visible, column.name);
                        item.changed().addListener((Listener<Boolean>) value -> {
                            column.visible = value;
                            repaintSchools();
                        });
                        return item;
                    })
                    .collect(Collectors.toList());
            new PropertyDialog(
                    root,
                    "View value",
                    null,
                    new PropertySet(() -> viewItems)
            )
                    .content(new PropertyPanel(viewItems).getComponent())
                    .show();
        });

        // The SchoolVisualizer constructor opens its dialog itself, so the created instance is not
        // kept.
        popup.add("Visualizer dialog...").addActionListener(e -> new SchoolVisualizer(growController.schools, root));

        return popup;
    }

    /**
     * The navigator's previous and next buttons get no margins and a white background, and the
     * label "S" is placed between them in a left-aligned row.
     */
    private JPanel createNavigationPanel() {
        SchoolCandidateNavigator navigator = new SchoolCandidateNavigator(growController.getApplication());
        JButton previous = navigator.getPreviousButton();
        previous.setMargin(GrowController.noInsets);
        previous.setBackground(Color.WHITE);

        JButton next = navigator.getNextButton();
        next.setMargin(GrowController.noInsets);
        next.setBackground(Color.WHITE);

        final String label = "S";
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEADING));
        result.setBackground(Color.WHITE);
        result.add(previous);
        result.add(new JLabel(label));
        result.add(next);
        return result;
    }

    /**
     * The action listeners are attached once here, and the tool tips and initial enabled states
     * are set. Later enablement comes from updateButtonStates and updateButtons.
     */
    private void configureButtons() {
        // Grow settings
        editSettingsButton.addActionListener(a -> growController.showSettingsPanel(null, SettingsMode.EDIT, getComponent()));
        editSettingsButton.setToolTipText("Edit standard grow settings...");

        // New standard school
        newSchoolButton.addActionListener(a -> growController.grow(getComponent(), true));
        // Stays disabled until updateButtons finds a current ping in the point source.
        newSchoolButton.setEnabled(false);
        newSchoolButton.setToolTipText("New school...");

        // Regrow
        regrowButton.addActionListener(a -> {
            // With more than one school selected, each one is restarted against the shared
            // reference holder, adding a reference only when its grow params enable one, and
            // marked aspect-incomplete. Then all of them are started together. With one or no
            // school selected, only a PingSchool is handled: its running task is cancelled and the
            // settings panel opens in REGROW mode. A null selection matches no type and does
            // nothing.
            Collection<School> selection = growController.schools.getSelectedSchools();
            if (selection.size() > 1) {
                for (School school : selection) {
                    boolean addReference = school.getGrowParams().reference.isEnabled();
                    school.restart(growController.schools.getReferenceHolder(), addReference);
                    school.setAspectComplete(false);
                }
                growController.growManager.startGrowing(selection, true);
            }
            else {
                School school = growController.schools.getSelectedSchool();
                if (school instanceof PingSchool) {
                    growController.growManager.cancelTask(school);
                    growController.showSettingsPanel(school, SettingsMode.REGROW, getComponent());
                }
            }
        });
        regrowButton.setEnabled(false);
        regrowButton.setToolTipText("Alter grow settings and regrow selected school...");

        // Grow all toggle
        growAllToggle.addActionListener(a -> {
            // Growing starts only when the toggle is on and the controller is not busy. In every
            // other case, for example when the toggle has just been switched off, an empty list is
            // passed in place of the selection.
            if (growAllToggle.isSelected() && !growController.busy) {
                growController.growManager.startGrowing(growController.schools.getSelectedSchools(), false);
            }
            else {
                growController.growManager.startGrowing(Collections.emptyList(), false);
            }

        });
        growAllToggle.setEnabled(false);
        growAllToggle.setToolTipText("Grow all selected schools");

        // Clear parameters
        clearParamsButton.addActionListener(a -> {
            // Cancel any running tasks
            growController.clearPendingTasks();
            storePanel.refresh();

            growController.growManager.startGrowing(Collections.emptyList(), true);

            // Remove params for all selected
            Collection<School> selection = growController.schools.getSelectedSchools();
            growController.schools.refreshSchools(selection);

            for (School school : selection) {
                school.getAspectState().setLevel(0);
            }
        });
        clearParamsButton.setEnabled(false);
        clearParamsButton.setToolTipText("Remove memory consuming parameters from selected schools");

        // Delete
        deleteButton.addActionListener(a -> growController.removeSelection());
        deleteButton.setEnabled(false);
        deleteButton.setToolTipText("Delete selected schools");

        // Export
        exportButton.addActionListener(a -> growController.exportAspects());
        exportButton.setEnabled(false);
        exportButton.setToolTipText("Exports school aspects");

        // Cancel grows
        cancelButton.addActionListener(a -> {
            // This is the only button enabled from the start, so grow jobs can be cancelled with
            // nothing selected.
            growController.resetGrowTasks();
        });
        cancelButton.setEnabled(true);
        cancelButton.setToolTipText("Cancel all school growing jobs");

        // Rename header ID to full string
        fullNamesButton.addActionListener(a -> {
            // The new header state is the inverse of what the school manager currently reports. It
            // is not stored here, so the next click reads it back from getIncludeHeader and flips
            // it again.
            boolean includeHeaders = !growController.schools.getIncludeHeader();
            Icons.toggle(includeHeaders).apply(fullNamesButton);
            growController.refreshViews(includeHeaders);
        });
        fullNamesButton.setToolTipText("Show full names of schools");
    }

    final void repaintSchools() {
        schoolTable.getComponent().repaint();
    }

    final void refreshStorePanel() {
        storePanel.refresh();
    }

    /**
     * The current ping and the selected school may each be null, and the info panel then shows N/A
     * or date and time rows only.
     */
    final void updateInfo() {
        infoPanel.update(
                growController.pointSource.getCurrent(),
                growController.schools.getSelectedSchool());
    }

    /**
     * Button states are updated first. An active grow-all run is then restarted on the new
     * selection. Finally the point source moves to the selected school's measurement, and a null
     * selection leaves the point source where it was.
     */
    final void onSelectionChanged() {
        School selected = growController.schools.getSelectedSchool();
        updateButtonStates(
                growController.schools.getSelectedSchools());

        // Start growing grow all if possible
        if (growAllToggle.isSelected() && !growController.busy) {
            growController.growManager.startGrowing(
                    growController.schools.getSelectedSchools(),
                    false);
        }

        if (selected != null) {
            TimeSlot measurement = selected.getMeasurement();
            growController.pointSource.setCurrent(measurement);
        }
    }

    /**
     * The flags are ORed over the whole selection, so one matching school decides them. Regrow
     * needs a non-empty selection with no composite, no child and no valid school. Delete allows
     * composites but not children or valid schools, so one valid PingSchool disables both.
     * Grow-all becomes enabled on the first selection change, even an empty one.
     */
    private void updateButtonStates(Collection<School> selection) {
        boolean anyChild = false, anyComposite = false, anyValid = false;

        for (School school : selection) {
            anyChild |= school.getParent() != null;
            anyComposite |= school instanceof CompositeSchool;
            anyValid |= school.isValid();
        }

        regrowButton.setEnabled(!anyComposite
                && !anyChild
                && !selection.isEmpty()
                && !anyValid);
        deleteButton.setEnabled(!anyChild
                && !selection.isEmpty()
                && !anyValid);

        growAllToggle.setEnabled(true);
        clearParamsButton.setEnabled(!selection.isEmpty());
    }

    final void updateButtons() {
        // New standard school
        newSchoolButton.setEnabled(growController.pointSource.getCurrent() != null);

        // Export
        exportButton.setEnabled(!growController.schools.getSchools().isEmpty());
        // New standard school
        newSchoolButton.setEnabled(growController.pointSource.getCurrent() != null);
    }

    @Override
    public JComponent getComponent() {
        return root;
    }
}
