/*
 * Details view that shows a semivariogram result as a line chart with one series: semi-variance
 * against sample number difference. A new chart is built on each createScrollPane call.
 */
package no.torteno.promus.lsss.semivariogram;

import java.util.Collections;

import javax.swing.JComponent;

import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.chart.LineChart;

class SemivariogramPanel extends DetailsView {

    private final SemivariogramResult result;

    SemivariogramPanel(Section section, SemivariogramResult result) {
        super(section);
        this.result = result;
    }

    @Override
    public JComponent createScrollPane() {
        LineChart panel = new LineChart("Semi-variance", "sample number difference", "semi-variance", Collections.singletonList(result.getPoints()));
        return panel.getComponent();
    }
}
