/*
 * Looks up one value for a data index at a given range and reports a miss as NO_VALUE.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;

public interface SampleFunction {

    /**
     * Negative infinity marks a miss; callers compare results against it with !=.
     */
    float NO_VALUE = Float.NEGATIVE_INFINITY;

    float sample(DataFrame frame, PromusData data, int index, float depth);
}
