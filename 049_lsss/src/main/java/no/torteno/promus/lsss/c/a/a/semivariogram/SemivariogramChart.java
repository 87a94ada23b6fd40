/*
 * Detail panel plotting one school entry's semivariogram series against the series of the school's
 * other entries.
 */
package no.torteno.promus.lsss.c.a.a.semivariogram;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.axis.ChartBuilder;
import no.torteno.tools.axis.SeriesSpec;

final class SemivariogramChart extends DetailPanel {
    private final School school;
    private final SeriesSpec data;

    SemivariogramChart(SemivariogramFunction parent, School school, SeriesSpec data) {
        super(parent);
        this.school = school;
        this.data = data;
    }

    SeriesSpec getData() {
        return data;
    }

    @Override
    public JComponent createScrollPane() {
        // Light gray background series gathering every other computed series of the same school,
        // each appended after a breakLine call.
        SeriesSpec combined = new SeriesSpec();
        combined.withColor(Color.LIGHT_GRAY);
        // Entries not yet rendered have no chart and are dropped; this chart's own series is
        // excluded by identity, not equality.
        school.getEntries().values()
            .stream()
            .map(x -> x.requireOfType(SemivariogramFunction.class))
            .map(SemivariogramFunction::getData)
            .filter(Objects::nonNull)
            .map(SemivariogramChart::getData)
            .filter(x -> x != data)
            .forEach(series -> {
                combined.breakLine();
                series.getPoints().forEach(combined::addPoint);
            });
        // The primary series is listed first and the gray aggregate second.
        return new ChartBuilder("Semi-variance", "sample number difference", "semi-variance", List.of(data, combined))
            .createComponent();
    }
}
