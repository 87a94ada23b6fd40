/*
 * Swing tab that draws a stacked histogram of the current column's values over all items. Red bars
 * give each bin's count of selected items. Black bars run from that count up to the bin's total
 * count. Clicking the label or choosing from the menu changes the column and calls refresh, which
 * rebuilds both histograms. Dragging on the chart reaches filterSelection, which picks the items
 * whose value lies in the dragged range and passes them to the SelectionModel.
 */
package no.torteno.tools.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import no.torteno.tools.axis.HistogramDataset;
import no.torteno.tools.math.LinearHistogram;
import no.torteno.tools.range.DoubleRange;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;
import no.torteno.tools.ui.AxisTitle;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.icons.Icons;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;

class HistogramView<T> extends ChartTab {

    final List<Column<T>> columns;
    private final SelectionModel<T> selection;
    private final NumberAxis domainAxis = new NumberAxis(), rangeAxis = new NumberAxis();
    private final XYPlot plot = new XYPlot(null, domainAxis, rangeAxis, null);
    private final JLabel label = new JLabel();
    private final JPanel panel = new JPanel(new BorderLayout());

    /**
     * The column that is binned and filtered on. Code that changes it calls refresh afterwards so
     * the chart matches.
     */
    Column<T> current;

    HistogramView(List<Column<T>> columns, SelectionModel<T> selection) {
        this.columns = columns;
        this.selection = selection;
        // An empty column list throws here, because the first column is the initial choice.
        this.current = columns.get(0);

        // The value axis fits the data without being forced to include zero, while the count axis
        // always starts at zero.
        domainAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setAutoRangeIncludesZero(true);
        domainAxis.setAutoRangeStickyZero(false);
        rangeAxis.setAutoRangeStickyZero(true);

        // Renderer 0 draws dataset 0, the selected counts, in red. Renderer 1 draws dataset 1, the
        // stacked totals, in black.
        plot.setRenderer(0, createRenderer(Color.RED));
        plot.setRenderer(1, createRenderer(Color.BLACK));

        label.addMouseListener(new BarClickListener(this));

        JMenuBar selectMenu = new JMenuBar();
        JMenu select = new JMenu("\u2630");
        // The menu items are rebuilt each time the menu opens, so the icon marks the column that
        // is current at that moment.
        Dialogs.populateOnOpen(select, () -> {
            for (Column<T> column : columns) {
                Icons.addOrEmpty(current == column)
                     .apply(select.add(column.name))
                     .addActionListener(e -> { current = column; refresh(); });
            }
        });
        selectMenu.add(select);

        GridBagHelper south = new GridBagHelper();
        south.addAll(label, Box.createHorizontalStrut(10), selectMenu);

        GridBagHelper west = new GridBagHelper();
        west.addLast(new AxisTitle("Count"));

        // The chart panel is given this view so that drag selections can call back into
        // filterSelection.
        panel.add(new SelectionChartPanel(this, new JFreeChart(null, null, plot, false)));
        panel.add(south.getPanel(), BorderLayout.SOUTH);
        panel.add(west.getPanel(), BorderLayout.WEST);

        // Fills the label and datasets for the first column before the tab is shown.
        refresh();
    }

    /**
     * Both renderers share the same flat settings, with no shadow or outline, and differ only in
     * colour.
     */
    private static XYBarRenderer createRenderer(Color paint) {
        XYBarRenderer renderer = new XYBarRenderer();
        renderer.setShadowVisible(false);
        // Without this, the renderer would ignore the start Y value that OffsetDataset overrides,
        // and the bars would not stack.
        renderer.setUseYInterval(true); // Use the histogram range.
        renderer.setBarPainter(new FlatBarPainter());
        renderer.setDrawBarOutline(false);
        renderer.setSeriesPaint(0, paint);
        return renderer;
    }

    @Override JComponent getComponent() {
        return panel;
    }

    /**
     * Checks every item, not only the selected ones, against the dragged range using the current
     * column. The SelectionModel then merges the matches according to the event's modifier keys.
     */
    void filterSelection(DoubleRange filter, MouseEvent e) {
        Set<T> toSelect = selection.getItems()
                                   .stream()
                                   .filter(row -> filter.contains(current.valueFunction.applyAsDouble(row)))
                                   .collect(Collectors.toSet());
        selection.select(toSelect, e);
    }

    /**
     * Rebuilds the label, the value range and both histograms from scratch on each call; nothing
     * is kept between calls.
     */
    @Override void refresh() {
        label.setText(current.getLabel());

        FloatRangeBuilder rangeBuilder = new FloatRangeBuilder();
        // The range is taken from all items, so the selected and total histograms share identical
        // bins.
        selection.getItems().stream().mapToDouble(current.valueFunction).forEach(rangeBuilder::include);

        FloatInterval collectedRange = rangeBuilder.toInterval();
        // Widening by one ulp puts the smallest and largest values strictly inside the interval
        // rather than on its edges.
        FloatInterval range = FloatInterval.ofDouble(Math.nextDown(collectedRange.lo), Math.nextUp(collectedRange.hi)); // Widen by one ulp on each side.

        LinearHistogram selected = LinearHistogram.createWithBinCount(range, 200);
        // Only the selected items are counted here, over the same 200-bin range as the totals.
        selection.getSelection().stream().mapToDouble(current.valueFunction).forEach(selected::add);

        LinearHistogram count = LinearHistogram.createWithBinCount(range, 200);
        // Counts all items. Its bins line up index by index with the selected histogram, which
        // OffsetDataset relies on.
        selection.getItems().stream().mapToDouble(current.valueFunction).forEach(count::add);

        HistogramDataset selectedData = new HistogramDataset("", selected);
        // Each black bar starts at the selected count of the same bin. For example, 3 selected out
        // of 10 gives red from 0 to 3 and black from 3 to 10.
        OffsetDataset countData = new OffsetDataset(this, "", count, selectedData);

        plot.setDataset(0, selectedData);
        plot.setDataset(1, countData);
    }
}
