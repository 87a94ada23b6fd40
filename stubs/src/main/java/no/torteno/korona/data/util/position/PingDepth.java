// Stand-in for the processing engine's depth position: a depth (metres) at a ping.
package no.torteno.korona.data.util.position;

import no.torteno.korona.data.ping.PingIndex;

public record PingDepth(PingIndex ping, float depth) {

    public float getDepth() {
        return depth;
    }
}
