/*
 * Rejects pings that the session's layer marks as excluded. It tests against a set built once, at
 * construction, from the current frame's ping indices.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.core.EngineSession;

import org.jetbrains.annotations.Nullable;

public final class ExclusionFilter implements PingFilter {

    private final Set<PingIndex> excludedPings;

    /**
     * Only pings of the current frame are tested. A ping outside that frame is never in the set
     * and passes, and exclusions changed after construction are not seen.
     */
    public ExclusionFilter(EngineSession session) {
        excludedPings = session.getCurrentFrame().getPingIndices().stream()
            .filter(session.getLayer()::isExcluded)
            .collect(Collectors.toSet());
    }

    @Override
    public boolean canGoTo(PingIndex ping, @Nullable ReasonCollector reasons) {
        if (excludedPings.contains(ping)) {
            if (reasons != null) {
                reasons.add("Ping is excluded");
            }
            return false;
        }
        return true;
    }

}
