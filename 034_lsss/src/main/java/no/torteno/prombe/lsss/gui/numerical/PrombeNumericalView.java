/*
 * Shows per-beam figures of the tracker's selected ping in a table. The panel is built lazily on
 * its first request. It listens to the tracker's selection and refills the table on the Swing
 * event thread, and it fills the table once with the current ping when it is built. rows does the
 * arithmetic on each ChannelData's values without touching Swing.
 */
package no.torteno.prombe.lsss.gui.numerical;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.tools.MathUtils;
import no.torteno.tools.ui.LazyView;

/**
 * Numbers of the selected PROMBE ping: one row per beam with its frequency, sample count and mean and highest Sv.
 */
public final class PrombeNumericalView extends PanelModule {

    /**
     * Column order must match the order of the values that rows puts into each array.
     */
    private static final String[] COLUMNS = {"Beam", "Frequency [kHz]", "Samples", "Mean Sv [dB]", "Max Sv [dB]"};

    private final PingTracker tracker;
    private final LazyView<Panel> panel = new LazyView<>(() -> new Panel(this));

    public PrombeNumericalView(final PrombeApp app, final OverlayContext<?> context) {
        super(app, context);
        this.tracker = app.getEngine().getPingTracker();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panel;
    }

    /**
     * The rows of a ping's beams; none without a ping. Mean Sv is taken over the linear values.
     */
    static List<Object[]> rows(final Ping ping) {
        final List<Object[]> rows = new ArrayList<>();
        if (ping == null) {
            return rows;
        }
        // Mean and max are taken over the linear values and converted only afterwards. Example:
        // values 0.001 and 0.003 give a mean of 0.002, which is then converted, so the dB values
        // are never averaged.
        for (final ChannelData beam : ping.getRecords()) {
            final float[] values = beam.getValues();
            double sum = 0;
            float max = Float.NEGATIVE_INFINITY;
            for (final float value : values) {
                sum += value;
                max = Math.max(max, value);
            }
            // An empty beam gives a NaN mean, and its max stays negative infinity because the loop
            // never runs.
            final double mean = values.length == 0 ? Double.NaN : sum / values.length;
            // The frequency is divided by 1000 for the kHz column. Example: 38000 gives 38.0
            // before rounding.
            rows.add(new Object[]{beam.getChannel(), MathUtils.round(beam.getFrequency() / 1000.0, 10),
                    values.length, MathUtils.round(ChannelData.toDecibels((float) mean), 10),
                    MathUtils.round(ChannelData.toDecibels(max), 10)});
        }
        return rows;
    }

    private static final class Panel extends ModulePanel {
        private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        private final JScrollPane component = new JScrollPane(new JTable(model));

        Panel(final PrombeNumericalView view) {
            super(view);
            // The listener only queues the update with invokeLater, so the table model is changed
            // on the event thread. An empty selection becomes null, which clears the table.
            view.tracker.getSelection().addListener(ping -> SwingUtilities.invokeLater(() -> show(ping.orElse(null))));
            // Fills the table at once, so it is not empty while waiting for the first selection
            // change.
            show(view.tracker.getCurrent());
        }

        private void show(final Ping ping) {
            // Clears the previous ping's rows. Without this, rows would pile up across selections.
            model.setRowCount(0);
            rows(ping).forEach(model::addRow);
        }

        @Override
        public JComponent getComponent() {
            return component;
        }
    }
}
