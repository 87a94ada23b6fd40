/*
 * Lets other components read the ping range the view currently shows, without depending on the
 * view itself.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.korona.data.ping.PingRange;

/**
 * The active PROMUS range, the pings the PROMUS ping view shows; registered among the host's
 * components by that view.
 */
public interface PromusRange {

    PingRange getTimeRange();
}
