package no.torteno.promus.lsss.c.a.a.semivariogram;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.axis.ChartBuilder;
import no.torteno.tools.chart.Series;

final class SemivariogramChart extends DetailPanel {
    private final School sample;
    private final Series data;

    SemivariogramChart(SemivariogramFunction parent, School sample, Series data) {
        super(parent);
        this.sample = sample;
        this.data = data;
    }

    Series getData() {
        return data;
    }

    /**
     * Draws this ping's curve over a light gray series that holds the curves of the school's other
     * computed entries.
     */
    @Override
    public JComponent createScrollPane() {
        Series combined = new Series();
        combined.setColor(Color.LIGHT_GRAY);
        // Entries that are not yet computed have no chart and are skipped. This chart's own series
        // is excluded by identity.
        sample.getEntries().values()
            .stream()
            .map(x -> (SemivariogramFunction)x.requireOfType(SemivariogramFunction.class))
            .map(SemivariogramFunction::getData)
            .filter(Objects::nonNull)
            .map(SemivariogramChart::getData)
            .filter(x -> x != data)
            .forEach(series -> {
                // A new segment per curve keeps separate curves from being joined.
                combined.startSegment();
                combined.addAll(series.getPoints());
            });
        return new ChartBuilder(List.of(data, combined))
            .title("Semi-variance")
            .xLabel("sample number difference")
            .yLabel("semi-variance")
            .build();
    }
}
