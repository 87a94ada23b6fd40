/*
 * Parameter family for the semivariance data item, with one setting for the largest sample lag.
 * Each item request yields a new SemivariogramFunction owned by this family.
 */
package no.torteno.promus.lsss.c.a.a.semivariogram;

import java.util.List;

import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class SemivariogramMethod extends DataItemFamily {

    /**
     * Default 1000 samples; SemivariogramFunction's render tries lags from 1 up to this value
     * minus one, e.g. 1 to 999.
     */
    public final IntParameter maxSampleDistance = new IntParameter(new ParameterName("MaxSampleDistance", "Max sample distance"), 1000, Unit.SAMPLES);

    public SemivariogramMethod() {
        super(new ParameterName("Semivariance"));
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(maxSampleDistance);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Creates a sampling implementation item corresponding to the family.
     *
     * @return new item
     */
    public DataItem getExtraParameters() {
        // A fresh item holds no cached chart until it is rendered.
        return new SemivariogramFunction(this);
    }

    @Override
    public DataItem getItem() {
        return getExtraParameters();
    }
}
