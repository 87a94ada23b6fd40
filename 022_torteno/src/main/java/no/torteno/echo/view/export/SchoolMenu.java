/*
 * Builds the right-click popup menu for a ping canvas at a clicked point. The constructor resolves
 * everything the items need once: the grow parameters and school store (live or vertical), the
 * current ping, the click in scene coordinates, the cell, the school and the nearest sample under
 * the click, and a mask around the click. Which items are added depends on whether the click hit a
 * school. Each factory method captures those fields in its action listener and computes its
 * enabled state when the menu is built, not when it is shown. Every edit goes to the one chosen
 * store and its undo manager.
 */
package no.torteno.echo.view.export;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.StringWriter;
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

import no.torteno.lsss.export.dialog.ExportDialog;
import no.torteno.lsss.export.dialog.ExportOptions;
import no.torteno.lsss.export.settings.model.keys.SettingKeys;
import no.torteno.lsss.keys.KeyStrokes;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.TargetInfo;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.Cell;
import no.torteno.playback.GridMath;
import no.torteno.playback.MenuFactory;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.profos.plugin.view.echogram.TimeMode;
import no.torteno.selection.grow.GrowTools;
import no.torteno.school.view.SchoolTools;
import no.torteno.school.view.SchoolVisualizer;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.tools.swing.SwingSupport;
import no.torteno.tools.swing.icons.MenuIcons;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ui.EscapeKeyListener;

import org.jspecify.annotations.Nullable;

public final class SchoolMenu {

    private final ProfosSession context;
    private final PingCanvas target;
    private final ProfosDataIndex navigation;
    private final SchoolRegistry schools;
    private final PlaybackModel pingNavigator;
    private final GrowTools growController;
    /**
     * Mask swept around the click point; null when the canvas has no current ping, which disables
     * "Grow school".
     */
    private final @Nullable MaskSet pingOrigin;
    /**
     * Click position in scene coordinates; null without a current ping, which disables the disk
     * item.
     */
    private final @Nullable Point2D clickPoint;
    /**
     * Cell under the click, used here only as a guard that the grow item has something to grow
     * from.
     */
    private final @Nullable Cell targetInfo;
    private final @Nullable Ping ping;
    /**
     * School under the click. Its presence decides between the grow items and the delete items,
     * the per-ping or per-school export, and the sample-export scope.
     */
    private final @Nullable School school;

    /**
     * Filled completely by the constructor; getMenu hands out this same instance.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();

    public SchoolMenu(ProfosSession context, PingCanvas target, Point point) {
        this.context = context;
        navigation = this.context.getDataIndex();
        pingNavigator = this.context.getPlayback();
        this.target = target;
        SchoolParameters parameters;
        // A live canvas works on the omni store with its grow parameters, and any other canvas on
        // the vertical store. growController and every item below act on the store chosen here.
        if (target.isLive()) {
            parameters = this.context.getGrowParameters();
            schools = this.context.getOmniStore();
        } else {
            parameters = this.context.getVerticalGrowParameters();
            schools = this.context.getVerticalStore();
        }
        growController = new GrowTools(parameters, pingNavigator, target, schools);

        // When there is no current ping, clickPoint, targetInfo and pingOrigin stay null, and the
        // ping-dependent items are left out or disabled.
        ping = target.getCurrentPingNode();
        clickPoint = ping != null ? target.toSceneCoords(point).toPoint2D() : null;
        targetInfo = ping != null ? target.cellAt(point) : null;
        school = SchoolTools.findSchoolAt(point, target, schools);
        TargetInfo targetId = SchoolTools.findNearestSample(point, target);
        // Passes the click point as both ends of the sweep, so the mask is centred on the single
        // clicked position.
        pingOrigin = ping != null ? GridMath.createSweptMask(target, point, point, 5) : null;
        // Clicking empty space offers growing; clicking a school offers deleting it.
        if (school == null) {
            popupMenu.add(MenuIcons.GROW.apply(growSchoolItem()));
            if (targetId != null) {
                popupMenu.add(growTargetItem(targetId));
            }
            // The selected-targets item appears only when the selection holds target entries.
            if (!schools.getSelection().getEntries().isEmpty()) {
                popupMenu.add(growSelectedItem());
            }
            if (ping != null) {
                popupMenu.add(autoGrowItem());
                popupMenu.add(diskItem());
            }
        } else {
            popupMenu.add(MenuIcons.DELETE.apply(deleteSchoolItem()));
            popupMenu.add(deleteOnPingItem());
        }
        // The clear item is added only when the highlight layer holds masks.
        var highlightLayer = target.getLayer(HighlightLayer2.class);
        if (!highlightLayer.getMasks().isEmpty()) {
            popupMenu.add(clearRejectedItem(highlightLayer));
        }
        popupMenu.add(MenuIcons.EDIT.apply(editGrowItem()));
        popupMenu.addSeparator();
        popupMenu.add(mergeItem());
        popupMenu.add(selectVisibleItem());
        popupMenu.add(deleteOnPingsItem());
        popupMenu.add(goToFirstPingItem());
        popupMenu.addSeparator();
        popupMenu.add(MenuIcons.EXPORT.apply(exportItem()));
        // On a school, the text export is per ping for that school; elsewhere it is per school for
        // all schools.
        if (school != null) {
            popupMenu.add(exportPerPingItem());
        } else {
            popupMenu.add(exportPerSchoolItem());
        }
        popupMenu.add(sampleDataMenu());
        popupMenu.addSeparator();
        popupMenu.add(navigationMenu());
        popupMenu.add(MenuFactory.createMenu("Preprocessing", 80, pingNavigator, target.getKind(), target.getComponent()));
        popupMenu.add(transducerItem());
        popupMenu.addSeparator();
        popupMenu.add(MenuIcons.UNDO.apply(undoItem()));
        popupMenu.add(MenuIcons.REDO.apply(redoItem()));
        popupMenu.addSeparator();
        popupMenu.add(advancedMenu());
    }

    public JPopupMenu getMenu() {
        return popupMenu;
    }

    /**
     * All three click-derived fields must be present; otherwise the item is shown but disabled.
     */
    private JMenuItem growSchoolItem() {
        JMenuItem item = new JMenuItem("Grow school");
        if (targetInfo != null && ping != null && pingOrigin != null) {
            item.addActionListener(event -> growController.growWithMask(ping.getEntry(), pingOrigin));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem growTargetItem(TargetInfo targetId) {
        JMenuItem item = new JMenuItem("Grow school for all targets with ID: " + targetId.getId() + " (" + targetId.getName() + ")");
        item.addActionListener(event -> growController.growEntry(targetId));
        return item;
    }

    private JMenuItem growSelectedItem() {
        JMenuItem item = new JMenuItem("Grow school for selected targets");
        item.addActionListener(event -> growController.growSet(schools.getSelection().getEntries()));
        return item;
    }

    private JMenuItem autoGrowItem() {
        JMenuItem item = new JMenuItem("Automatically grow all schools");
        if (ping != null) {
            item.addActionListener(event -> growController.growSchool(ping.getEntry()));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * The label reads the disk radius once, so a radius edited after the menu opens does not
     * change this label.
     */
    private JMenuItem diskItem() {
        JMenuItem item = new JMenuItem("Create school disk with radius " + growController.getParameters().diskRadius.getValue() + " m");
        if (ping != null && clickPoint != null) {
            item.addActionListener(event -> growController.growFrom(ping, clickPoint));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * Clears the layer by replacing its masks with an empty immutable map.
     */
    private static JMenuItem clearRejectedItem(HighlightLayer2 highlightLayer) {
        JMenuItem item = new JMenuItem("Clear rejected school detections");
        item.addActionListener(event -> highlightLayer.setMasks(Map.of()));
        return item;
    }

    /**
     * The deletion is followed by commit on the store's undo manager, so Undo can act on it.
     */
    private JMenuItem deleteSchoolItem() {
        JMenuItem item = new JMenuItem("Delete school");
        if (school != null) {
            item.addActionListener(event -> {
                schools.deleteSchool(school);
                schools.getUndoManager().commit();
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * The snapshot must come before removeMask, so the undo manager keeps the school's state
     * before this ping is cut out. retireSchool and commit then finish the change.
     */
    private JMenuItem deleteOnPingItem() {
        JMenuItem item = new JMenuItem("Delete school on current ping");
        if (school != null && ping != null) {
            item.addActionListener(event -> {
                schools.getUndoManager().snapshot(school);
                school.getMask().removeMask(ping.getEntry());
                schools.retireSchool(school);
                schools.getUndoManager().commit();
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * Enabled when either part of the selection is non-empty. The action checks again, because the
     * selection may change while the menu is open.
     */
    private JMenuItem goToFirstPingItem() {
        JMenuItem item = new JMenuItem("Go to first ping of selection");
        item.setEnabled(!schools.getSelection().getTeachersBySchool().isEmpty()
                || !schools.getSelection().getEntries().isEmpty());
        item.addActionListener(event -> {
            // Gathers pings from both sources: the per-school selected pings, and every ping in
            // the target track whose target is among the selected entries.
            Set<DataEntry> selectedPings = new HashSet<>();
            for (var pings : schools.getSelection().getTeachersBySchool().values()) {
                selectedPings.addAll(pings);
            }
            var selectedIds = schools.getSelection().getEntries();
            for (var entry : target.getPlayback().getTargetTrack().getTargets().entrySet()) {
                if (selectedIds.contains(entry.getValue())) {
                    selectedPings.add(entry.getKey());
                }
            }

            if (!selectedPings.isEmpty()) {
                // Collections.min uses DataEntry's natural ordering. For example, with selected
                // pings {12, 7, 30} in that order, navigation jumps to 7.
                DataEntry first = Collections.min(selectedPings);
                pingNavigator.setCurrentFrame(first);
            }
        });
        return item;
    }

    private JMenuItem editGrowItem() {
        JMenuItem item = new JMenuItem("Edit grow parameters...");
        item.addActionListener(event -> growController.showDialog(target.getComponent()));
        return item;
    }

    /**
     * Merging needs at least two selected schools, so one or none leaves the item disabled.
     */
    private JMenuItem mergeItem() {
        JMenuItem item = new JMenuItem("Merge selected schools");
        item.setEnabled(schools.getSelection().getSchools().size() > 1);
        item.addActionListener(event -> SchoolTools.removeSelectedSchools(schools));
        return item;
    }

    private JMenuItem deleteOnPingsItem() {
        // Counts selected pings over all schools. For example, per-school sets of sizes 3 and 2
        // give 5, which enables the item.
        int count = schools.getSelection().getTeachersBySchool().values().stream().mapToInt(Set::size).sum();
        JMenuItem item = new JMenuItem("Delete school on selected pings");
        item.setEnabled(count > 0);
        item.addActionListener(event -> SchoolTools.clearExcludedPings(schools));
        return item;
    }

    /**
     * Takes the visible bounds from the MapModule and finds the schools in that area. For each of
     * those schools, it then keeps only the pings whose per-ping centre lies inside the same
     * bounds.
     */
    private JMenuItem selectVisibleItem() {
        JMenuItem item = new JMenuItem("Select schools visible in map");
        item.setToolTipText("Select schools with bounding box intersecting current map view");
        item.addActionListener(event -> {
            Rectangle2D bounds = context.getHost().getComponents().lookup(MapModule.class).getVisibleBounds();
            var visibleSchools = SchoolTools.findSchoolsInArea(schools, bounds);
            Map<School, Set<DataEntry>> selectedPings = new HashMap<>();
            visibleSchools.forEach(school -> school.getAspects().getPerPing().forEach((key, aspects) -> {
                if (bounds.contains(aspects.findAspect(CenterPerPingAspect.class).getCenter())) {
                    // Schools with no centre inside the bounds get no map entry, though they are
                    // still selected as schools.
                    selectedPings.computeIfAbsent(school, _s -> new HashSet<>()).add(key);
                }
            }));
            // Both calls replace the selection rather than adding to it, so anything selected
            // before is dropped.
            schools.getSelection().replaceSchools(visibleSchools);
            schools.getSelection().replaceTeachers(selectedPings);
        });
        return item;
    }

    private JMenuItem exportItem() {
        JMenuItem item = new JMenuItem("Export schools...");
        item.setEnabled(!schools.getSchools().isEmpty());
        item.addActionListener(event -> {
            // If waitForComputations returns false, the action stops and nothing is exported.
            if (!SchoolTools.waitForComputations(target.getComponent(), context)) {
                return;
            }
            new SchoolExporter(target.getComponent(), context, schools, schools.getSchools()).export();
        });
        return item;
    }

    private JMenuItem exportPerPingItem() {
        JMenuItem item = new JMenuItem("Show export per ping for this school...");
        if (school != null) {
            item.addActionListener(event -> {
                if (!SchoolTools.waitForComputations(target.getComponent(), context)) {
                    return;
                }
                // Exports only the clicked school. Its rows are collected into a string for the
                // text dialog rather than written to a file.
                var exporter = new SchoolExporter(target.getComponent(), context, schools, List.of(school));
                StringWriter writer = new StringWriter();
                try (PrintWriter pw = new PrintWriter(writer)) {
                    // A fresh CancelToken is passed, and nothing here cancels it.
                    exporter.writePingRows(pw, new CancelToken());
                }
                showTextDialog(target.getComponent(), "Export per ping for school " + school.getId(), writer.toString());
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenu sampleDataMenu() {
        // The scope in the title matches the action: the clicked school if there is one, otherwise
        // the selected schools.
        JMenu menu = new JMenu(school != null ? "Export sample data for this school" : "Export sample data for selected schools");
        menu.add(sampleItem("This ping...", false));
        menu.add(sampleItem("All pings...", true));
        return menu;
    }

    /**
     * One factory serves both sub-items, which differ only in the allPings flag set on the row
     * provider. Without a current ping, both are disabled.
     */
    private JMenuItem sampleItem(String title, boolean allPings) {
        JMenuItem item = new JMenuItem(title);
        if (ping != null) {
            item.addActionListener(event -> {
                var schoolsToExport = school != null ? List.of(school) : schools.getSelection().getSchools();
                var rowProvider = new SchoolSampleExport(context.getPlugin(), schools, schoolsToExport, ping,
                        pingNavigator.getLoader().getEchoType().getValue());
                rowProvider.allPings.setValue(allPings);
                // Opens the export dialog with the stored SAMPLE_EXPORT setting, or an empty
                // string when no value is stored.
                ExportDialog.show(context.getHost(), context.getHost().getGui().getFrame(), List.of(rowProvider),
                        context.getHost().getStore().get(SettingKeys.SAMPLE_EXPORT.name()).orElse(""),
                        new ExportOptions());
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem exportPerSchoolItem() {
        JMenuItem item = new JMenuItem("Show export per school for all schools...");
        item.setEnabled(!schools.getSchools().isEmpty());
        item.addActionListener(event -> {
            if (!SchoolTools.waitForComputations(target.getComponent(), context)) {
                return;
            }
            var exporter = new SchoolExporter(target.getComponent(), context, schools, schools.getSchools());
            StringWriter writer = new StringWriter();
            try (PrintWriter pw = new PrintWriter(writer)) {
                exporter.writeSchoolRows(pw, new CancelToken());
            }
            showTextDialog(target.getComponent(), "Export per school for all schools", writer.toString());
        });
        return item;
    }

    /**
     * Shows read-only text in a non-modal window. Trailing whitespace is stripped, and a
     * monospaced font keeps the tab-separated columns lined up.
     */
    private static void showTextDialog(JComponent component, String title, String text) {
        var textArea = new JTextArea(text.stripTrailing());
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setEditable(false);
        var dialog = new JDialog(SwingSupport.getWindow(component), title, Dialog.ModalityType.MODELESS);
        dialog.getContentPane().add(new JScrollPane(textArea));
        dialog.pack();
        // Adjusts the packed size and then fits the dialog to the screen, before centring it on
        // the canvas component.
        SwingSupport.enlarge(dialog, 20, 0);
        SwingSupport.fitToScreen(dialog);
        dialog.setLocationRelativeTo(component);
        dialog.setVisible(true);
        // An EscapeKeyListener bound to the dialog is attached to the text area after the dialog
        // is shown.
        textArea.addKeyListener(new EscapeKeyListener(dialog));
    }

    private JMenu navigationMenu() {
        JMenu menu = new JMenu("Automatic echogram navigation");
        menu.setMnemonic('E');

        // Adds one item per TimeMode, with a checkmark on the mode active when the menu was built;
        // choosing an item stores that mode on the data index.
        for (TimeMode mode : TimeMode.values()) {
            JMenuItem modeItem = MenuIcons.checkmark(mode == navigation.getTimeMode()).apply(menu.add(mode.getLabel()));
            modeItem.setToolTipText(mode.getDescription());
            modeItem.addActionListener(_ev -> navigation.setTimeMode(mode));
        }
        menu.addSeparator();
        menu.add(centerItem());
        return menu;
    }

    private JMenuItem centerItem() {
        JMenuItem menuItem = new JMenuItem("Center echogram now");
        menuItem.setMnemonic('C');
        // Calls applyTimeMode with ALWAYS_CENTERED, not setTimeMode as the mode items do.
        menuItem.addActionListener(_ev -> navigation.applyTimeMode(TimeMode.ALWAYS_CENTERED));
        return menuItem;
    }

    private JMenuItem transducerItem() {
        JMenuItem menuItem = new JMenuItem("Edit PROFOS transducer...");
        menuItem.setMnemonic('T');
        menuItem.addActionListener(_ev -> SchoolTools.loadConfigAsync(context));
        return menuItem;
    }

    private JMenuItem undoItem() {
        JMenuItem menuItem = new JMenuItem("Undo");
        menuItem.setMnemonic('U');
        menuItem.setAccelerator(KeyStrokes.UNDO);
        // hasUndo is read when the menu is built. The accelerator is only displayed on the item,
        // since a popup item does not register the key itself.
        menuItem.setEnabled(schools.getUndoManager().hasUndo());
        menuItem.addActionListener(_ev -> schools.getUndoManager().undo());
        return menuItem;
    }

    private JMenuItem redoItem() {
        JMenuItem menuItem = new JMenuItem("Redo");
        menuItem.setMnemonic('R');
        menuItem.setAccelerator(KeyStrokes.REDO);
        menuItem.setEnabled(schools.getUndoManager().hasRedo());
        menuItem.addActionListener(_ev -> schools.getUndoManager().redo());
        return menuItem;
    }

    private JMenu advancedMenu() {
        JMenu menu = new JMenu("Advanced");
        menu.add("Recompute parameters for all schools").addActionListener(_ev -> {
            // Marks every school as changed and then waits for the recomputation; the result of
            // the wait is ignored here.
            schools.recordChanges(schools.getSchools());
            SchoolTools.waitForComputations(target.getComponent(), context);
        });
        MenuIcons.VISUALIZER.apply(menu.add("Visualizer dialog...")).addActionListener(_ev -> new SchoolVisualizer(schools, target.getComponent()));
        return menu;
    }

}
