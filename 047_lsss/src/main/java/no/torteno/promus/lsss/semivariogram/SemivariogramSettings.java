/*
 * Parameter group for the semivariance analysis. It is disabled by default and has one setting,
 * the maximum sample distance, which defaults to 1000.
 */
package no.torteno.promus.lsss.semivariogram;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.parameter.ColumnGroup;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterKey;

public class SemivariogramSettings extends StatefulGroup {

    public final IntParameter maxSampleDistance = new IntParameter(new ParameterKey("MaxSampleDistance"), 1000, ColumnGroup.GENERAL, "");

    public SemivariogramSettings() {
        super(new ParameterKey("Semivariance"));
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    /**
     * Builds a new SemivariogramTask tied to this group on each call; createSection delegates
     * here.
     */
    public StatefulSection getFilteredChildren() {
        return new SemivariogramTask(this);
    }

    @Override
    public Section createSection() {
        return getFilteredChildren();
    }
}
