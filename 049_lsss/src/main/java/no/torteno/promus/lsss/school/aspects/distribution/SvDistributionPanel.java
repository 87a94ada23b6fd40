/*
 * Detail panel that draws one entry's sV density histogram in front of the grey histograms of the
 * school's other entries, with the item's text pane in a lower split. Each entry of the school
 * must hold an SvDistribution, since requireOfType is used for all of them.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.axis.ChartBuilder;
import no.torteno.tools.axis.SeriesSpec;
import no.torteno.tools.ui.Dialogs;


final class SvDistributionPanel extends DetailPanel   {
    private final School school;
    private final SeriesSpec histogram;

    SvDistributionPanel(SvDistribution item, School school, SeriesSpec histogram) {
        super(item);
        this.school = school;
        this.histogram = histogram;
    }

    SeriesSpec getHistogram() {
        return histogram;
    }


    @Override
    public JComponent createScrollPane() {
        // Histograms of the other entries are drawn behind this one
        SeriesSpec background = new SeriesSpec();
        background.withColor(Color.LIGHT_GRAY);
        school.getEntries().values().stream().map((one) -> one.requireOfType(SvDistribution.class))
            .map(SvDistribution::getPanel)
            .filter(Objects::nonNull)
            .map(SvDistributionPanel::getHistogram)
            .filter(one -> one!=histogram)
            .forEach(one -> {background.breakLine();one.getPoints().forEach(background::addPoint);});
        // The own histogram is listed before the grey background series.
        JComponent chart = new ChartBuilder("Sv-distribution", "Sv", "Probability", List.of(histogram, background)).createComponent();
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            chart, new JScrollPane(createTextPane()));
        // Places the divider halfway between the chart and the text pane.
        Dialogs.runOnEdt(() -> {
            pane.setDividerLocation(0.5);
        });

        return pane;
    }
}
