/*
 * Builds a right-click popup for a polar plot from the click position, with items for growing,
 * deleting, selecting, exporting, navigation and undo. The constructor chooses the omni or the
 * vertical registry and grow parameters by whether the plot is primary. It resolves the clicked
 * ping, data point, pick, school and nearest target once, then appends items whose labels and
 * enabled states are fixed from that snapshot and from the registry's selection and history at
 * that moment. Listeners act later on the captured click values. The two delete items commit to
 * the registry history after changing it.
 */
package no.torteno.echo.view;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.lsss.export.config.dirs.kind.DirectoryKind;
import no.torteno.lsss.export.runner.ExportCallback;
import no.torteno.lsss.export.runner.ExportRunner;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.keys.KeyStrokes;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.profos.feature.view.school.grow.SchoolGrower;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.school.visualizer.SchoolVisualizer;
import no.torteno.profos.model.sonar.Attribute;
import no.torteno.profos.model.sonar.AttributeValue;
import no.torteno.profos.model.sonar.Flag;
import no.torteno.profos.model.sonar.PingCollection;
import no.torteno.profos.model.sonar.PingSample;
import no.torteno.profos.model.sonar.sample.AttributeData;
import no.torteno.profos.playback.PickHelper;
import no.torteno.profos.playback.ToolMenuFactory;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.Aspect;
import no.torteno.profos.school.aspect.position.PositionAspect;
import no.torteno.profos.school.parameters.GrowParameters;
import no.torteno.tools.swing.SwingUtil;
import no.torteno.tools.swing.menu.MenuDecorations;

import org.jetbrains.annotations.Nullable;

public class SchoolContextMenu {
    private final ProfosModule context;
    private final PolarPlot target;

    private final ProfosTimeIndex navigator;
    private final SchoolRegistry2 schoolStore;
    private final Viewer viewer;

    /**
     * Bound to the registry and parameters chosen in the constructor, so every grow item acts on
     * the same registry that the menu reads its selection from.
     */
    private final SchoolGrower actions;

    /* Set context information. */
    @Nullable private final AttributeData pingSample;
    /**
     * Click position in data coordinates; null whenever the plot has no ping data.
     */
    @Nullable private final Point2D point;
    /**
     * Pick under the click; it only serves as a condition that enables the grow-school item.
     */
    @Nullable private final AttributeValue candidate;
    @Nullable private final PingSample ping;
    /**
     * School under the click. It decides whether the first block offers grow items or delete
     * items, and whether the per-ping or the per-school export is offered.
     */
    @Nullable private final School school;

    private final JPopupMenu menu = new JPopupMenu();

    public SchoolContextMenu(ProfosModule context, PolarPlot target,
            Point clickPoint) {
        this.context = context;
        this.navigator = context.getDataIndex();
        this.viewer = context.getExtractor();
        this.target = target;

        final GrowParameters dataSource;
        // The primary plot works on the omni registry and parameters; any other plot works on the
        // vertical ones.
        if (this.target.isPrimary()) {
            dataSource = context.getOmniGrowParameters();
            schoolStore = context.getOmniGrow();
        } else {
            dataSource = context.getVerticalGrowParameters();
            schoolStore = context.getVerticalGrow();
        }

        actions = new SchoolGrower(dataSource, viewer, this.target,
                schoolStore);

        // The point, pick and sample are left null when the plot has no ping, which disables the
        // items that need them; the school and nearest target are looked up regardless.
        ping = this.target.getData();
        point = ping == null ? null : this.target.screenToData(clickPoint);
        candidate = ping == null ? null : this.target.findPick(clickPoint);

        school = SchoolHelper.findSchool(clickPoint, this.target, schoolStore);
        // This local named target hides the PolarPlot field, so the field is reached as
        // this.target for the rest of the constructor.
        Flag target = SchoolHelper.findNearestSchool(clickPoint, this.target);
        pingSample = ping == null
                ? null
                : PickHelper.pick(this.target, clickPoint, clickPoint, 5.0);

        // Without a school under the click the menu offers growing; with one it offers deletion
        // instead.
        if (school == null) {
            menu.add((JMenuItem) MenuDecorations.GROW.decorate(createGrowSchoolItem()));
            if (target != null) {
                menu.add(createGrowTargetItem(target));
            }
            // Growing for selected targets appears only while at least one target is selected.
            if (!schoolStore.getSelection().getSelectedTargets().isEmpty()) {
                menu.add(createGrowSelectedItem());
            }
            if (ping != null) {
                menu.add(createAutoGrowItem());
                menu.add(createDiskItem());
            }
        } else {
            menu.add((JMenuItem) MenuDecorations.DELETE.decorate(createDeleteItem()));

            menu.add(createDeleteOnPingItem());
        }

        BeamLayer knockOutLayer = this.target.findOverlay(BeamLayer.class);
        // The result of findOverlay is dereferenced without a null check, so the plot has to carry
        // a BeamLayer overlay when the menu is built.
        if (!knockOutLayer.getBeams().isEmpty()) {
            // Option to clear the beam layer
            menu.add(createClearRejectedItem(knockOutLayer));
        }

        menu.add((JMenuItem) MenuDecorations.EDIT.decorate(createEditParamsItem()));
        menu.addSeparator();

        menu.add(createMergeItem());
        menu.add(createSelectVisibleItem());
        menu.add(createDeleteOnPingsItem());
        menu.add(createGoToFirstPingItem());
        menu.addSeparator();

        menu.add((JMenuItem) MenuDecorations.EXPORT.decorate(createExportItem()));
        // A clicked school gets its own per-ping export; otherwise the per-school export for all
        // schools is offered.
        if (school != null) {
            menu.add(createExportPerPingItem());
        } else {
            menu.add(createExportPerSchoolItem());
        }
        menu.add(createExportSampleMenu());
        menu.addSeparator();

        menu.add(createNavigationMenu());
        menu.add(ToolMenuFactory.createMenuItem("Preprocessing", KeyEvent.VK_P,
                viewer, this.target.getMode(), this.target.getComponent()));

        menu.add(createEditTransducerItem());
        menu.addSeparator();

        menu.add((JMenuItem) MenuDecorations.UNDO.decorate(createUndoItem()));
        menu.add((JMenuItem) MenuDecorations.REDO.decorate(createRedoItem()));
        menu.addSeparator();
        menu.add(createAdvancedMenu());
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    // <editor-fold defaultstate="collapsed" desc="Schools">
    private JMenuItem createGrowSchoolItem() {
        JMenuItem grow = new JMenuItem("Grow school");
        // Needs all three click values; candidate is only checked, while grow receives the ping id
        // and the picked sample.
        if (candidate != null && ping != null && pingSample != null) {
            grow.addActionListener((ActionEvent e) -> actions
                    .grow(ping.getId(), pingSample));
        } else {
            grow.setEnabled(false);
        }
        return grow;
    }

    private JMenuItem createGrowTargetItem(Flag target) {
        JMenuItem grow = new JMenuItem("Grow school for all targets with ID: "
                + target.getId() + " (" + target.getName() + ")");
        // Grows for the given target; the current ping and click position are not passed.
        grow.addActionListener((ActionEvent e) -> actions
                .growTarget(target));
        return grow;
    }

    private JMenuItem createGrowSelectedItem() {
        JMenuItem grow = new JMenuItem("Grow school for selected targets");
        // The selection is read when the item is clicked, not when it was added, so it can differ
        // from the set that was present at build time.
        grow.addActionListener((ActionEvent e) -> actions
                .growTargets(schoolStore.getSelection().getSelectedTargets()));
        return grow;
    }

    private JMenuItem createAutoGrowItem() {
        JMenuItem grow = new JMenuItem("Automatically grow all schools");
        if (ping != null) {
            grow.addActionListener((ActionEvent e) -> actions
                    .growAll(ping.getId()));
        } else {
            grow.setEnabled(false);
        }
        return grow;
    }

    private JMenuItem createDiskItem() {
        // The radius in the label is read at build time; the listener passes only the ping and the
        // click point to createDisk.
        JMenuItem disk = new JMenuItem("Create school disk with radius "
                + actions.getParameters().diskRadius.getValue() + " m");
        if (ping != null && point != null) {
            disk.addActionListener(e -> actions.createDisk(ping,
                    point));
        } else {
            disk.setEnabled(false);
        }
        return disk;
    }

    private static JMenuItem createClearRejectedItem(BeamLayer knockOutLayer) {
        JMenuItem clearKnockOuts = new JMenuItem(
                "Clear rejected school detections");
        // Replacing the beams with an empty map clears the layer; the constructor only adds this
        // item when the layer had beams.
        clearKnockOuts.addActionListener(e -> knockOutLayer.setBeams(
                Collections.emptyMap()));
        return clearKnockOuts;
    }

    private JMenuItem createDeleteItem() {
        JMenuItem delete = new JMenuItem("Delete school");
        if (school != null) {
            delete.addActionListener(e -> {
                // The commit follows the removal so the history records the deletion.
                schoolStore.removeSchool(school);
                schoolStore.getHistory().commit();
            });
        } else {
            delete.setEnabled(false);
        }
        return delete;
    }

    private JMenuItem createDeleteOnPingItem() {
        JMenuItem deleteOne = new JMenuItem("Delete school on current ping");
        if (school != null && ping != null) {
            deleteOne.addActionListener(e -> {
                // The school's state is saved before its aspect for this ping is removed, so the
                // history holds the school as it was; it is then passed to delete and committed.
                schoolStore.getHistory().saveState(school);
                school.getAspects().remove(ping.getId());
                schoolStore.delete(school);
                schoolStore.getHistory().commit();
            });
        } else {
            deleteOne.setEnabled(false);
        }
        return deleteOne;
    }

    private JMenuItem createGoToFirstPingItem() {

        JMenuItem gotoFirstPingItem = new JMenuItem(
                "Go to first ping of selection");

        // Enabled when any cells or any targets are selected, since both feed the ping set below.
        gotoFirstPingItem.setEnabled(!schoolStore.getSelection().getSelectedCells().isEmpty()
                || !schoolStore.getSelection().getSelectedTargets().isEmpty());

        gotoFirstPingItem.addActionListener((ActionEvent e) -> {
            Set<Attribute> pings = new HashSet<>();

            // Pings come from two sources: every selected cell's pings, and, through the plot's
            // projection, the pings whose target is selected.
            for (Set<Attribute> cell : schoolStore.getSelection().getSelectedCells().values()) {
                pings.addAll(cell);
            }

            Set<Flag> selectedInSelectionWindow = schoolStore.getSelection().getSelectedTargets();
            for (Map.Entry<Attribute, Flag> en : target.getProjection().asMap()
                    .entrySet()) {
                if (selectedInSelectionWindow.contains(en.getValue())) {
                    pings.add(en.getKey());
                }
            }

            if (!pings.isEmpty()) {
                // The smallest attribute by natural ordering becomes the current track; the empty
                // check matters because Collections.min throws NoSuchElementException on an empty
                // collection.
                Attribute minPing = Collections.min(pings);
                viewer.setCurrentTrack(minPing);
            }
        });

        return gotoFirstPingItem;
    }

    private JMenuItem createEditParamsItem() {
        JMenuItem edit = new JMenuItem("Edit grow parameters...");
        edit.addActionListener((ActionEvent e) -> {
            actions.editParameters(target.getComponent());
        });
        return edit;
    }

    private JMenuItem createMergeItem() {
        JMenuItem merge = new JMenuItem("Merge selected schools");
        // Needs at least two selected schools; the listener passes the whole registry to
        // SchoolHelper.removeSelectedSchools.
        merge.setEnabled(schoolStore.getSelection().getSelectedSchools().size() > 1);
        merge.addActionListener(e -> SchoolHelper.removeSelectedSchools(schoolStore));
        return merge;
    }

    private JMenuItem createDeleteOnPingsItem() {
        // Sums the ping-set sizes over all selected cells; for cells {A: {p1, p2}, B: {p3}} the
        // count is 3 and the item is enabled.
        int schoolCellCount = schoolStore.getSelection().getSelectedCells().values().stream().mapToInt(Set::size).sum();

        JMenuItem deleteAll = new JMenuItem("Delete school on selected pings");
        deleteAll.setEnabled(schoolCellCount > 0);
        deleteAll.addActionListener((ActionEvent e) -> {
            SchoolHelper.removeSchoolsFromCells(schoolStore);
        });
        return deleteAll;
    }

    private JMenuItem createSelectVisibleItem() {
        JMenuItem selectVisible = new JMenuItem("Select schools visible in map");
        selectVisible.setToolTipText(
                "Select schools with bounding box intersecting current map view");
        selectVisible.addActionListener((ActionEvent e) -> {
            // The map view's visible area is read at click time, not when the menu is built.
            Rectangle2D view = context.getPlugin().getViews()
                    .get(MapView.class).getVisibleArea();

            final List<School> visible = SchoolHelper.findSchoolsIntersecting(
                    schoolStore, view);

            final Map<School, Set<Attribute>> sel = new HashMap<>();
            // For each intersecting school, only pings whose position lies inside the view become
            // selected cells; computeIfAbsent creates a school's set only once its first
            // qualifying ping is found.
            visible.forEach((School s) -> s.getPingAspects().asMap()
                    .forEach((Attribute attr, Aspect a) -> {
                        // Every ping aspect is cast to PositionAspect, so each aspect in the map
                        // must provide one.
                        PositionAspect positionAspect = (PositionAspect) a
                                .getAspect(PositionAspect.class);
                        if (view.contains(positionAspect.getPosition())) {
                            sel.computeIfAbsent(s, s1 -> new HashSet<>()).add(attr);
                        }
                    }));

            // Every intersecting school is selected even if none of its pings fall inside the
            // view, so the school selection can be wider than the cell selection.
            schoolStore.getSelection().setSelectedSchools(visible);
            schoolStore.getSelection().setSelectedCells(sel);

        });
        return selectVisible;
    }

    private JMenuItem createExportItem() {
        final JMenuItem menuItem = new JMenuItem("Export schools...");
        menuItem.setEnabled(!schoolStore.getSchools().isEmpty());
        menuItem.addActionListener((ActionEvent e) -> {
            new SchoolExporter(context, target.getComponent(), schoolStore)
                    .exportSchools();
        });
        return menuItem;
    }

    private JMenuItem createExportPerPingItem() {
        final JMenuItem menuItem = new JMenuItem(
                "Show export per ping for this school...");
        menuItem.setEnabled(school != null);
        menuItem.addActionListener((ActionEvent e) -> {
            assert school != null;
            final SchoolExporter exporter = new SchoolExporter(context, target
                    .getComponent(), schoolStore);
            StringWriter output = new StringWriter();
            boolean success;
            // Try-with-resources closes the PrintWriter, which flushes it into the StringWriter
            // before the output is read below.
            try (PrintWriter writer = new PrintWriter(output)) {
                // The writer goes in as the third argument with null as the second, the reverse of
                // the per-school item below.
                success = exporter.writeAll(Collections.singletonList(school),
                        null, writer);
            }
            // The dialog appears only when writeAll reports success.
            if (success) {
                showTextDialog(target.getComponent(),
                        "Export per ping for school " + school.getNumber(),
                        output.toString());
            }
        });
        return menuItem;
    }

    private JMenu createExportSampleMenu() {
        // The label follows the same rule as the action: the clicked school if there is one,
        // otherwise the selected schools.
        final JMenu menu = new JMenu(school != null
                ? "Export sample data for this school"
                : "Export sample data for selected schools");
        menu.add(createExportSampleItem("This ping...", false));
        menu.add(createExportSampleItem("All pings...", true));
        return menu;
    }

    private JMenuItem createExportSampleItem(final String text,
            final boolean allPings) {
        final JMenuItem menuItem = new JMenuItem(text);
        // Both sample items are disabled when the plot has no ping, since the exporter needs that
        // ping.
        if (ping != null) {
            menuItem.addActionListener((ActionEvent e) -> {
                // The selected-schools branch can yield an empty collection, which is passed to
                // the exporter as it is.
                Collection<School> schools = school != null
                        ? Collections.singletonList(school)
                        : schoolStore.getSelection().getSelectedSchools();
                SampleExporter exporter = new SampleExporter(context
                        .getPlugin(), schoolStore, schools, ping,
                        (PingCollection) viewer.getCollection().getCurrent().getValue());
                // This flag is the only difference between the "This ping" and "All pings"
                // sub-items.
                exporter.allPingsOption.setValue(allPings);
                // The exporter runs against the export directory from the plugin settings, with
                // the main frame as parent.
                ExportRunner.run(context.getPlugin(),
                        context.getPlugin().getMainWindow().getFrame(),
                        Collections.singletonList(exporter), context.getPlugin().getSettings().getDirectories()
                                .get(DirectoryKind.EXPORT).getPath(),
                        new ExportCallback());
            });
        } else {
            menuItem.setEnabled(false);
        }
        return menuItem;
    }

    private JMenuItem createExportPerSchoolItem() {
        final JMenuItem menuItem = new JMenuItem(
                "Show export per school for all schools...");
        menuItem.setEnabled(!schoolStore.getSchools().isEmpty());
        menuItem.addActionListener((ActionEvent e) -> {
            final SchoolExporter exporter = new SchoolExporter(context, target
                    .getComponent(), schoolStore);
            StringWriter output = new StringWriter();
            boolean success;
            try (PrintWriter writer = new PrintWriter(output)) {
                success = exporter.writeAll(schoolStore.getSchools(), writer,
                        null);
            }
            if (success) {
                showTextDialog(target.getComponent(),
                        "Export per school for all schools", output.toString());
            }
        });
        return menuItem;
    }

    private static void showTextDialog(JComponent component, String title,
            String content) {
        // Trailing whitespace is stripped before pack sizes the text area, so trailing blank lines
        // do not add height.
        final JTextArea textArea = new JTextArea(content.stripTrailing());
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setEditable(false);
        // Modeless, so the plot and other windows stay usable while the export text is shown.
        final JDialog dialog = new JDialog(SwingUtil.getWindow(component), title,
                Dialog.ModalityType.MODELESS);
        dialog.getContentPane().add(new JScrollPane(textArea));
        dialog.pack();
        // The packed size is enlarged first and then fitted to the screen, so the screen fit has
        // the final say.
        SwingUtil.enlarge(dialog, 20, 0);
        SwingUtil.fitToScreen(dialog);
        dialog.setLocationRelativeTo(component);
        dialog.setVisible(true);
        // Escape typed while the text area has focus disposes the dialog.
        textArea.addKeyListener(new EscapeKeyListener(dialog));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Utility">
    private JMenu createNavigationMenu() {
        JMenu navMenu = new JMenu("Automatic echogram navigation");
        navMenu.setMnemonic(KeyEvent.VK_E);
        // One check item per PositionMode, ticked for the navigator's current mode; each sets its
        // mode when chosen.
        for (PositionMode mode : PositionMode.values()) {
            JMenuItem item = (JMenuItem) MenuDecorations.check(mode == navigator.getPositionMode())
                    .decorate(navMenu.add(mode.getLabel()));
            item.setToolTipText(mode.getDescription());
            item.addActionListener(e -> {
                navigator.setPositionMode(mode);
            });
        }
        navMenu.addSeparator();

        navMenu.add(createCenterItem());
        return navMenu;
    }

    private JMenuItem createCenterItem() {
        JMenuItem centerNow = new JMenuItem("Center echogram now");
        centerNow.setMnemonic(KeyEvent.VK_C);
        centerNow.addActionListener(e -> {
            // Aligns once as if always centered; setPositionMode is not called here, so the stored
            // mode is left unchanged.
            navigator.alignToPositionMode(
                    PositionMode.ALWAYS_CENTERED);
        });
        return centerNow;
    }

    private JMenuItem createEditTransducerItem() {
        JMenuItem item = new JMenuItem("Edit PROFOS transducer...");
        item.setMnemonic(KeyEvent.VK_T);
        item.addActionListener(e -> SchoolHelper.showConfigSettings(
                context));
        return item;
    }

    private JMenuItem createUndoItem() {
        JMenuItem undo = new JMenuItem("Undo");
        undo.setMnemonic(KeyEvent.VK_U);
        undo.setAccelerator(KeyStrokes.UNDO);
        // The undo and redo enabled states come from the history at build time.
        undo.setEnabled(schoolStore.getHistory().canUndo());
        undo.addActionListener(e -> {
            schoolStore.getHistory().undo();
        });
        return undo;
    }

    private JMenuItem createRedoItem() {
        JMenuItem redo = new JMenuItem("Redo");
        redo.setMnemonic(KeyEvent.VK_R);
        redo.setAccelerator(KeyStrokes.REDO);
        redo.setEnabled(schoolStore.getHistory().canRedo());
        redo.addActionListener(e -> {
            schoolStore.getHistory().redo();
        });
        return redo;
    }

    private JMenu createAdvancedMenu() {
        final JMenu menu = new JMenu("Advanced");

        final JMenuItem regrow = menu
                .add("Recompute parameters for all schools");
        regrow.addActionListener(e -> {
            // Adds every current school back to its own registry as this item's recompute step,
            // then waits on the context's computations using the plot component.
            schoolStore.addSchools(schoolStore.getSchools());
            SchoolHelper.waitForComputations(target.getComponent(), context);
        });

        final JMenuItem visual = menu.add("Visualizer dialog...");
        // The visualizer is constructed with the registry and plot component, and no reference to
        // it is kept.
        visual.addActionListener(e -> new SchoolVisualizer(schoolStore, target.getComponent()));

        return menu;
    }
    // </editor-fold>

}
