/*
 * Base for the per-ping aspects of a school. compute fills the item's values from the school's
 * mask in one ping, the ping itself and the transducer settings. isAvailable lets an item fill in
 * values for a ping that holds no school.
 */
package no.torteno.aspect;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;

/**
 * An aspect of a school in one ping: an item of that ping's {@link PerPingList}.
 */
public abstract class ColumnItem extends AspectResult {

    protected ColumnItem(PerPingSource source) {
        super(source);
    }

    /**
     * @param mask the school's samples in the ping
     * @param ping the ping, loaded through the schedule
     * @param transform the transducer the ping was recorded with
     */
    public abstract void compute(School school, MaskSet mask, PingCache schedule, Ping ping,
            ProfosTransducerSettings transform);

    /**
     * Sets the values that the ping alone gives, for a ping that holds no school (the per-ping export with empty
     * pings).
     *
     * @return false when the item needs a school (the default): its columns are then not available
     */
    public boolean isAvailable(Ping ping, PingCache schedule) {
        // Sets nothing, so an item that does not override this shows no columns for empty pings.
        return false;
    }
}
