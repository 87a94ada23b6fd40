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
import no.torteno.tools.chart.Series;
import no.torteno.tools.ui.Dialogs;

import org.jfree.chart.ChartPanel;

final class SvDistributionPanel extends DetailPanel   {
    private final School school;
    private final Series histogram;

    SvDistributionPanel(SvDistribution item, School school, Series histogram) {
        super(item);
        this.school = school;
        this.histogram = histogram;
    }

    Series getHistogram() {
        return histogram;
    }


    @Override
    public JComponent createScrollPane() {
        // Histograms of the other entries are drawn behind this one
        Series background = new Series();
        background.setColor(Color.LIGHT_GRAY);
        // Every entry is expected to hold an SvDistribution. Entries not yet rendered have no
        // panel and are skipped. This panel's own histogram is excluded by identity.
        school.getEntries().values().stream().map((one) -> (SvDistribution) one.getItem(SvDistribution.class))
            .map(SvDistribution::getPanel)
            .filter(Objects::nonNull)
            .map(SvDistributionPanel::getHistogram)
            .filter(one -> one!=histogram)
            .forEach(one -> {background.newSegment();background.addPoints(one.getPoints());});
        // The entry's own histogram is passed first, followed by the grey background.
        ChartPanel chart = new ChartBuilder(List.of(histogram, background)).title("Sv-distribution").xLabel("Sv").yLabel("Probability").build();
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            chart, new JScrollPane(createTextPane()));
        // A proportional divider location has no effect until the split pane is shown and sized.
        // That is why it is set later on the event thread.
        Dialogs.runOnEdt(() -> {
            pane.setDividerLocation(0.5);
        });

        return pane;
    }
}
