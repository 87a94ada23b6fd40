/*
 * Checks the geographic mapping on the example track of twenty pings 100 ms apart. Four times in
 * one file each exercise one rule: a position inside the window, no position, the nearest ping in
 * time as the upper bound, and a position outside the window.
 */
package no.torteno.deepvision.lsss.engine.mapping;

import static no.torteno.deepvision.lsss.engine.mapping.DeepVisionMappingExample.START;
import static no.torteno.deepvision.lsss.engine.mapping.DeepVisionMappingExample.trackPosition;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import no.torteno.deepvision.lsss.engine.data.DeepVisionFileInfo;
import no.torteno.korona.data.ping.PingIndex;

import org.junit.jupiter.api.Test;

/**
 * The DeepVision mapping over the example's track: twenty pings 100 ms apart, each at its own position.
 */
class GeoPosDeepVisionMappingTest {

    @Test
    void mapsEachTimeToItsPing() {
        // One file with four times, so each search starts from the previous match.
        DeepVisionFileInfo file = new DeepVisionFileInfo();
        // At ping 10's time, at ping 8's position: the window is from the ping 300 ms earlier (7) to ping 10.
        file.addTime(START.plusMillis(1000), trackPosition(8));
        // No position: the ping containing the time (12), not the nearest in time (13).
        file.addTime(START.plusMillis(1270), null);
        // From the previous match (12) to the nearest in time (15).
        file.addTime(START.plusMillis(1500), trackPosition(13));
        // Ping 2's position lies outside the window 13..18: the window's nearest, 13.
        file.addTime(START.plusMillis(1800), trackPosition(2));

        // The constructor does the mapping, so the result is ready as soon as it returns.
        Map<Instant, PingIndex> mapped = new GeoPosDeepVisionMapping(List.of(file),
                DeepVisionMappingExample.track()).getPingIndices();

        // Keys come in ascending time, so the list follows the four times above. mapped.get must
        // find every time, or the stream fails. The repeated 13 shows two times can share a ping.
        assertEquals(List.of(8, 12, 13, 13), file.getTimes().keySet().stream()
                .map(time -> mapped.get(time).getPingNumber()).toList());
    }
}
