/*
 * Supplies chart data and the store and delete controls for the currently selected PROMUS schools.
 * getValue averages the selected schools' AverageSvAspect values, optionally scaled by their mean
 * bubble correction. The constructor builds a compact chart over a category selector. It wires
 * listeners so that selection, growth status, viewer, stored range and depth engine changes
 * refresh the chart, the enabled state and the button tooltips. The buttons act through the ping
 * range controller, and their hover listeners preview in the scatter views what would be stored or
 * deleted. buildButtonPanel places both buttons disabled, so they stay off until the next
 * updateButtonTooltips call.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.corrections.Correction;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.ui.widgets.CategorySelector;
import no.torteno.lsss.ui.widgets.Colors;
import no.torteno.lsss.ui.widgets.ChartPanel;
import no.torteno.lsss.ui.widgets.DataSource;
import no.torteno.lsss.ui.widgets.Chart;
import no.torteno.lsss.ui.widgets.ChartMode;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.engine.database.ScatterSelection;
import no.torteno.promus.lsss.engine.database.summary.IntervalStatus;
import no.torteno.promus.lsss.engine.database.summary.IntervalSummaryFacade;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.promus.lsss.browser.layer.ScatterView;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class StoreToolbar extends DataSource {

    private final Chart table;
    private final CategorySelector categoryPanel;
    private final PromusEngine engine;
    /**
     * Package visible because StoreHoverListener reads the components through it.
     */
    final LsssContext context;
    private final GrowthSession echogramModel;
    private static final Color selectedColor = Colors.BACKGROUND;
    private static final Insets buttonMargin = new Insets(0, 0, 0, 0);
    private static final String storeTooltip = "Store the MS70 ping ranges corresponding to "
            + "what is shown in echogram to database";
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JButton storeButton = new JButton("Store");
    private final JButton deleteButton = new JButton("Delete");
    private final ChartPanel scrollList;
    /**
     * Package visible because DeleteHoverListener reads its stored ranges.
     */
    final PingRangeController storeDatabase;

    /**
     * Only fireSelectionChanged fires this source; getSelectionModel exposes it to the chart side.
     */
    private final EventSource selectionModel = new EventSource();

    StoreToolbar(PromusEngine promusEngine) {
        engine = promusEngine;
        context = promusEngine.getLsss();

        DepthEngine depthEngine = promusEngine.getDepthEngine();
        storeDatabase = promusEngine.getPingRangeController();
        this.echogramModel = promusEngine.getSchools();
        categoryPanel = new CategorySelector(
                context, this);
        // Both this listener and updateEnabledState, added below, hang on the same category
        // selection event.
        categoryPanel.selectionChanged().addListener((Listener) this::autoSelectCategory);

        echogramModel.getSelectionChanged().addListener(
                this::refresh);
        // Only progress values of 0 and 100 trigger a refresh, so intermediate growth progress
        // does not rebuild the chart.
        echogramModel.getStatusChanges()
                .addListener(change
                        -> {
                    if (change.progress()
                            == 100
                            || change.progress()
                            == 0) {
                        refresh();
                    }
                });

        table = new Chart(context, this, categoryPanel, ChartMode.COMPACT);

        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollList = new ChartPanel(table);
        JScrollPane scrollPane = new JScrollPane(scrollList);
        scrollPane.setPreferredSize(new Dimension(200, 70));
        scrollPanel.add(scrollPane);
        panel.add(scrollPanel);

        panel.add(categoryPanel.getComponent(), BorderLayout.SOUTH);
        categoryPanel.selectionChanged().addListener((Listener) this::updateEnabledState);

        Runnable updateTooltips = this::updateButtonTooltips;
        context.getViewer().getChanges().addListener(updateTooltips);
        // Stored range changes also run updateEnabledState, which calls updateButtonTooltips
        // again. Viewer and depth engine changes update only the buttons.
        storeDatabase.getRanges().getChanged().addListener(() -> {
            updateButtonTooltips();
            updateEnabledState();
        });
        depthEngine.getChanged().addListener(updateTooltips);

        storeButton.setToolTipText(storeTooltip);
        storeButton.addMouseListener(new StoreHoverListener(this));
        // Clears the hover preview before confirmRegrow, so the scatter views show no store
        // selection while the controller acts.
        storeButton.addActionListener(e -> {
            storeRange(null, null);
            storeDatabase.confirmRegrow();
        });
        deleteButton.addMouseListener(new DeleteHoverListener(this));
        // Delete calls regrowCurrent; what it covers was previewed by DeleteHoverListener on
        // hover.
        deleteButton.addActionListener(e
                -> storeDatabase.regrowCurrent());

    }

    /**
     * For each selected school, when exactly one category toggle is on, writes that category into
     * the school's first correction, but only if the correction has no categories yet. With zero
     * or several toggles on, or an existing category, nothing changes.
     */
    private void autoSelectCategory() {
        for (School school
                : echogramModel.getSelectedSchools()) {
            // Apply the category to the school when exactly one is selected
            int count = 0;
            List<AcousticCategory> selected = new ArrayList<>();
            for (Map.Entry<AcousticCategory, JToggleButton> entry : categoryPanel
                    .getButtons().entrySet()) {
                if (entry.getValue().isSelected()) {
                    count++;
                    selected.add(entry.getKey());
                }
            }
            if (count == 1) {
                Correction corrections = school.getFirstCorrection();
                if (corrections.getCategories().isEmpty()) {
                    corrections.setCategory(selected.getFirst()
                            .getCompId().getAcousticCategory());
                }
            }
        }

    }

    /**
     * Passes the same status and range to every ScatterView among the context components; null for
     * both clears the preview, as the hover exits and the store action do.
     */
    final void storeRange(@Nullable IntervalSummaryFacade status, @Nullable ScatterSelection range) {
        context.getComponents().getAll(ScatterView.class
        ).forEach(v -> v.setSelection(status, range));

    }

    /**
     * The viewer's visible ping range clipped to the depth engine's coverage; the hover listeners
     * and the tooltip check both use it.
     */
    final PingRange getSurvey() {
        return engine.getDepthEngine().getCoverage().clip(context.getViewer().getVisibleRange());
    }

    JComponent buildButtonPanel() {
        storeButton.setMargin(buttonMargin);
        storeButton.setBackground(selectedColor);
        storeButton.setEnabled(false);

        deleteButton.setMargin(buttonMargin);
        deleteButton.setBackground(selectedColor);
        deleteButton.setEnabled(false);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
        p.setBackground(selectedColor);
        p.add(storeButton);
        p.add(deleteButton);
        return p;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void refresh() {
        categoryPanel.update();
        table.update();
        updateEnabledState();
    }

    /**
     * Change GUI depending on state of World
     */
    private void updateEnabledState() {
        // Enabled only when at least one school is selected and every selected school has no
        // parent and is not in the database. Example: two new root schools enable the chart and
        // category panel; adding one stored school disables both.
        Collection<School> selected = echogramModel.getSelectedSchools();
        boolean enabled = !selected.isEmpty();
        for (School school : selected) {

            if (school.getParent()
                    == null && !school.isInDatabase()) {
                continue;
            }
            enabled = false;
        }
        scrollList.setEnabled(enabled);

        categoryPanel.setActive(enabled);
        updateButtonTooltips();
    }

    private void updateButtonTooltips() {
        boolean hasSurvey = context.getModel().getSurveyModel().getSurvey()
                != null;
        Set<IntervalStatus> forStorage
                = new IntervalSummaryFacade(context, getSurvey()).getStatuses();
        // Store needs a configured survey and at least one unstored interval in the visible range;
        // the other statuses only build the reason text.
        boolean enableStore
                = hasSurvey && forStorage.contains(IntervalStatus.UNSTORED_INTERVALS);
        if (!enableStore) {
            if (!hasSurvey) {
                storeButton.setToolTipText(
                        "Cannot store. No survey is configured.");

            } else {
                // Each status present adds its own sentence, so several reasons can appear
                // together; with none matching, the tooltip reads only "Cannot store. ".
                StringBuilder sb = new StringBuilder();
                sb.append("Cannot store. ");
                if (forStorage.contains(IntervalStatus.NO_COMPLETE_INTERVALS)) {
                    sb.append("No complete storable intervals in view. ");
                }
                if (forStorage.contains(IntervalStatus.INTERVALS_STORED)) {
                    sb.append("The intervals in view are already stored. ");
                }
                if (forStorage.contains(IntervalStatus.INTERVALS_EXCLUDED)) {
                    sb.append("The intervals in view are excluded from storing. ");
                }
                storeButton.setToolTipText(sb.toString());
            }
        } else {
            storeButton.setToolTipText(storeTooltip);
        }
        storeButton.setEnabled(enableStore);
        // A null background makes the button take its parent's background instead of the
        // highlight.
        storeButton.setBackground(enableStore ? Colors.STORE_HIGHLIGHT : null);

        // Delete depends only on whether the controller holds any stored ranges at all, not on the
        // visible range.
        boolean enableDelete = !storeDatabase.getRanges().getRanges().isEmpty();
        deleteButton.setEnabled(enableDelete);
        deleteButton.setBackground(enableDelete ? Colors.DELETE_HIGHLIGHT : null);

    }

    /**
     * Mean of the schools' bubble corrections, or 1 for an empty set so that scaling leaves the
     * value unchanged. Example: corrections 1.2 and 0.8 give 1.0.
     */
    private static float averageBubbleCorrection(Set<School> selected) {
        if (selected.isEmpty()) {
            return 1;
        }
        float correction = 0;
        for (School school : selected) {
            correction += school.getBubbleCorrection();
        }
        return correction / selected.size();
    }

    @Override
    public EventSource getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void fireSelectionChanged() {
        selectionModel.fire();
    }

    @Override
    public Collection<School> getItems() {
        return echogramModel.getSelectedSchools();
    }

    @Override
    public int getMinSize() {
        return 1;
    }

    @Override
    public int getMaxSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getChannelCount() {
        return getChannelConfig().size();
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    private ChannelList getChannelConfig() {
        return engine.getStore().getDataContext().getSetup().getChannels();
    }

    /**
     * Mean of each selected school's average Sv, summed in double, or 0 with nothing selected.
     * Example: -60 and -70 give -65, and with includeBubbles and corrections 1.2 and 0.8 it is
     * multiplied by 1.0.
     */
    @Override
    public float getValue(boolean includeBubbles) {
        double backScatter = 0;
        int count = 0;
        Set<School> selected = echogramModel.getSelectedSchools();

        for (School school : selected) {
            backScatter += school.getDataSource()
                    .get(AverageSvAspect.class).getAvgSv();
            count++;
        }
        float sA = count == 0 ? 0 : (float) (backScatter / count);
        if (includeBubbles) {
            sA *= averageBubbleCorrection(selected);
        }
        return sA;

    }

    /**
     * Always 0, whatever the ping, channel or bubble setting.
     */
    @Override
    public float getWeight(Ping region, int channel,
            boolean includeBubbles) {
        return 0;
    }

}
