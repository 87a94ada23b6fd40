/*
 * Presents the school selection set as a chart data source: the selected schools are the items,
 * and the sample value is the mean sV of a single selected school.
 */
package no.torteno.prombe.lsss.schoolview;

import java.util.Collection;

import no.torteno.lsss.data.DataItem;
import no.torteno.lsss.gui.components.ChartDataSource;
import no.torteno.lsss.gui.geometry.grid.GridPoint;

class SelectionDataSource extends ChartDataSource {
    private final no.torteno.prombe.lsss.engine.schools.SchoolSet source;

    SelectionDataSource(no.torteno.prombe.lsss.engine.schools.SchoolSet source) {
        this.source = source;
    }

    @Override
    public Collection<? extends DataItem> getPings() {
        return source.getSchools();
    }

    @Override
    public int getMinCount() {
        return 1;
    }

    @Override
    public int getMaxCount() {
        return 1;
    }

    @Override
    public float getSampleValue(boolean db) {
        // Zero unless exactly one school is selected; the db flag is ignored and the linear mean
        // sV is returned.
        return source.getSchools().size() != 1 ? 0.0f : source.getSchools().iterator().next().getParameters().statistics.averageSv;
    }

    @Override
    public float valueAt(GridPoint pt, int grid, boolean db) {
        // Every grid point reads as zero.
        return 0;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }
}
