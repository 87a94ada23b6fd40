/*
 * Builds a two-tab panel, Corrected and Uncorrected, each holding a label and value table that
 * summarises one ping and one school. Callers add the component from getComponent to their layout
 * and call update whenever the ping or school changes. update makes a fresh row list for each tab
 * from the school's grid cache and average-sv aspect, hands each list to its table model, then
 * fires a data-changed event so the tables repaint. A null ping shows "N/A" for date and time, and
 * a null school leaves only those two rows.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.tools.Formats;
import no.torteno.korona.util.geometry.OrientedBox;
import no.torteno.tools.swing.table.TableUtils;

import org.jetbrains.annotations.Nullable;

final class EchoSummaryPanel
{
    private final JPanel panel;
    private final DateTimeFormatter dateFormatter;
    private final DateTimeFormatter timeFormatter;
    /**
     * Backs the Corrected tab; update replaces its rows as a whole.
     */
    private final SummaryTableModel correctedModel;
    private final SummaryTableModel uncorrectedModel;

    EchoSummaryPanel()
    {
        panel = new JPanel(new BorderLayout());
        dateFormatter = Formats.timeFormatter("yyyy.MM.dd");
        timeFormatter = Formats.timeFormatter("HH:mm:ss");
        correctedModel = new SummaryTableModel();
        uncorrectedModel = new SummaryTableModel();
        // The tabs read both table models, so these must exist before createTabs runs.
        final JComponent tabs = createTabs();
        tabs.setPreferredSize(new Dimension(120, 100));
        panel.add(tabs);
        panel.setBorder(BorderFactory.createEmptyBorder());
    }

    JComponent getComponent()
    {
        return panel;
    }

    void update(final @Nullable PingIndex sample, final @Nullable School school)
    {
        final List<SummaryRow> correctedRows = new ArrayList<>();
        final List<SummaryRow> uncorrectedRows = new ArrayList<>();

        // Both lists share the same date and time row objects; a SummaryRow record cannot be
        // changed after it is built, so sharing is harmless.
        final SummaryRow dateRow = new SummaryRow("Date", (sample != null) ? dateFormatter.format(sample.getInstant()) : "N/A");
        final SummaryRow timeRow = new SummaryRow("Time", (sample != null) ? timeFormatter.format(sample.getInstant()) : "N/A");
        correctedRows.add(dateRow);
        correctedRows.add(timeRow);
        uncorrectedRows.add(dateRow);
        uncorrectedRows.add(timeRow);

        if (school != null) {
            // Both requireOfType calls ask the school's data source for a component of that class;
            // each later row reads from this cache or from spA.
            final SchoolGridCache cache = school.getDataSource().requireOfType(SchoolGridCache.class);
            // based on corrected values
            correctedRows.add(formatBoxSize(cache.getCorrectedBox()));
            // based on uncorrected values
            uncorrectedRows.add(formatBoxSize(cache.getUncorrectedBox()));

            AverageSvAspect spA = school.getDataSource().requireOfType(AverageSvAspect.class);
            // based on corrected values
            correctedRows.add(new SummaryRow("Volume [m³]", Formats.format("%.0f", cache.computeCellArea(spA))));
            // Ratio used to scale sv values on the Corrected tab, e.g. a grid volume of 2000 and a
            // cell area of 1000 give 2, so an average sv of 50 is shown as 100. Float division
            // means a zero cell area yields an infinite or NaN factor rather than an exception.
            final float correctionFactor = cache.getGridVolume() / cache.computeCellArea(spA);
            // based on uncorrected values
            uncorrectedRows.add(new SummaryRow("Volume [m³]", Formats.format("%.0f", cache.getGridVolume())));

            // based on corrected values
            correctedRows.add(new SummaryRow("Surface [m²]", Formats.format("%.0f", cache.computeRatio())));
            // based on uncorrected values
            uncorrectedRows.add(new SummaryRow("Surface [m²]", Formats.format("%.0f", cache.getGridSurface())));

            // based on corrected values
            correctedRows.add(formatRange(cache.getCorrectedMinElongation(), cache.getCorrectedMaxElongation()));
            // based on uncorrected values
            uncorrectedRows.add(formatRange(cache.getUncorrectedMinElongation(), cache.getUncorrectedMaxElongation()));

            // taking real values and adjusting them
            // based on corrected values
            correctedRows.add(new SummaryRow("<html>Average s<sub>V</sub></html>", Formats.format("%.0f", spA.getAvgSvWeighted() * correctionFactor)));
            // based on uncorrected values
            uncorrectedRows.add(new SummaryRow("<html>Average s<sub>V</sub></html>", Formats.format("%.0f", spA.getAvgSvWeighted())));

            // taking real values and adjusting them
            // based on corrected values; 4.3101444E07 = 4 * pi * 1852^2
            double d = 10 * Math.log10(spA.getAvgSvWeighted() / 4.3101444E07F * correctionFactor);
            // d is a logarithm, so an average sv of zero gives negative infinity here.
            correctedRows.add(new SummaryRow("<html>Average S<sub>v</sub></html>", Formats.format("%.2f", d)));
            // based on uncorrected values
            uncorrectedRows.add(new SummaryRow("<html>Average S<sub>v</sub></html>", Formats.format("%.2f", spA.getAvgLogSvWeighted())));

            // Builds one number format and uses it for both s_L rows, giving scientific notation
            // with up to four fraction digits.
            final NumberFormat format = Formats.decimalFormat("0.####E0");
            correctedRows.add(new SummaryRow("<html>s<sub>L</sub> = s<sub>V</sub> × vol</html>",
                format.format(spA.getAvgSvWeighted() * cache.getGridVolume())));
            uncorrectedRows.add(new SummaryRow("<html>s<sub>L</sub> = s<sub>V</sub> × vol</html>",
                format.format(spA.getAvgSvWeighted() * cache.getGridVolume())));
        }
        // Setting rows alone does not notify the JTable; the fire call that follows is what makes
        // it redraw and recount rows.
        correctedModel.setRows(correctedRows);
        correctedModel.fireTableDataChanged();
        uncorrectedModel.setRows(uncorrectedRows);
        uncorrectedModel.fireTableDataChanged();
    }

    /**
     * Packs the minimum and maximum elongation into one value, each with two decimals and
     * separated by "; ".
     */
    private static SummaryRow formatRange(final float min, final float max)
    {
        return new SummaryRow("<html>E<sub>min</sub>; E<sub>max</sub></html>", Formats.format("%.2f", min) + "; " + Formats.format("%.2f", max));
    }

    /**
     * Shows the box's three sizes joined with "*", each formatted without decimals.
     */
    private static SummaryRow formatBoxSize(final OrientedBox box)
    {
        return new SummaryRow("Box-xyz [m³]",
            Formats.format("%.0f", box.getSizeX()) + "*"
                + Formats.format("%.0f", box.getSizeY()) + "*"
                + Formats.format("%.0f", box.getSizeZ()));
    }

    private JComponent createTabs()
    {
        final JTabbedPane tabs = new JTabbedPane();
        tabs.add("Corrected", createTable(correctedModel));
        tabs.add("Uncorrected", createTable(uncorrectedModel));
        return tabs;
    }

    /**
     * Column indexes 0 and 1 are valid because the model always reports two columns. The scroll
     * pane shows the header and lets long lists scroll.
     */
    private static JComponent createTable(final SummaryTableModel model)
    {
        final JTable table = new JTable(model);
        table.setRowHeight(table.getRowHeight() + 2);
        table.setBackground(Color.WHITE);
        table.setCellSelectionEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        final TableColumn col1 = table.getColumnModel().getColumn(0);
        col1.setMinWidth(70);
        col1.setPreferredWidth(70);
        final TableColumn col2 = table.getColumnModel().getColumn(1);
        // Right-aligns the value column so the numbers line up.
        col2.setCellRenderer(TableUtils.alignedRenderer(SwingConstants.RIGHT));
        col2.setMinWidth(70);
        col2.setPreferredWidth(80);
        return new JScrollPane(table);
    }
}
