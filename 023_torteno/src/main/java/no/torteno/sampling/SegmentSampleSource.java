/*
 * Wraps one segment's handle and data, indexes its PCO0 configuration datagrams by instant, and
 * lists the sample ids that SampleFactory later builds from. The constructor registers each PCO0
 * from its own instant onward and back-fills missing positions on the segment's ping indices.
 * createSamples gives one PingSampleId per ping when no PCO0 exists. Otherwise it gives an OMNI
 * BeamSampleId per ping, plus a VERTICAL one when the first PCO0 has a vertical tx config. The
 * package-level getters let createSample reach the segment data and the datagram map.
 */
package no.torteno.sampling;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import no.torteno.sonar.view.sampling.SampleId;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.Utils;
import no.torteno.tools.range.ArrayRangeMap;
import no.torteno.tools.range.RangeMap;
import no.privenix.lsss.api.util.GeoPoint;

public final class SegmentSampleSource
{

    private final SegmentHandle handle;
    private final SegmentData segmentData;
    private final RangeMap<Instant, Pco0Datagram> datagrams = new ArrayRangeMap<>();

    public SegmentSampleSource(SegmentHandle handle, SegmentData segmentData)
    {
        this.handle = handle;
        this.segmentData = segmentData;
        // Each PCO0 covers the span from its own instant to Instant.MAX, in the order getAllOfType
        // yields them.
        Utils.getAllOfType(segmentData.getOtherIdxPingItems(), Pco0Datagram.class)
                .forEach(d -> datagrams.put(d.getInstant(), Instant.MAX, d));
        fillMissingPositions();
    }

    /**
     * Copies the first known position onto every earlier ping that precedes it, changing the
     * shared PingIndex objects. Positions null, null, P, null become P, P, P, null; if no ping has
     * a position, nothing changes.
     */
    private void fillMissingPositions()
    {
        List<PingIndex> indices = segmentData.getPingIndices();
        for (int i = 0; i != indices.size(); i++)
        {
            GeoPoint pos = indices.get(i).getGeographicalPosition();
            if (pos != null)
            {
                for (int j = 0; j < i; j++)
                {
                    indices.get(j).setGeographicalPosition(pos);
                }
                break;
            }
        }
    }

    SegmentHandle getHandle()
    {
        return handle;
    }

    SegmentData getSegmentData()
    {
        return segmentData;
    }

    RangeMap<Instant, Pco0Datagram> getDatagrams()
    {
        return datagrams;
    }

    public List<SampleId> createSamples()
    {
        if (datagrams.isEmpty())
        {
            return createEmptySamples();
        }
        else
        {
            return createSamplesWithDatagrams();
        }
    }

    private List<SampleId> createEmptySamples()
    {
        return segmentData.getPingIndices()
                                   .stream()
                                   .<SampleId>map(pingIndex -> new PingSampleId(this, pingIndex))
                                   .toList();
    }

    private List<SampleId> createSamplesWithDatagrams()
    {
        // Only the first registered PCO0 decides whether the whole segment gets vertical samples.
        var pco0 = datagrams.iterator().next().value();
        boolean hasVertical = hasVerticalBeam(pco0);
        // Capacity allows for up to two ids per ping: OMNI and VERTICAL.
        List<SampleId> pings = new ArrayList<>(2 * segmentData.getPingIndices().size());
        for (PingIndex pi : segmentData.getPingIndices())
        {
            pings.add(new BeamSampleId(this, pi, BeamType.OMNI));
            if (hasVertical)
            {
                pings.add(new BeamSampleId(this, pi, BeamType.VERTICAL));
            }
        }
        return pings;
    }

    private static boolean hasVerticalBeam(Pco0Datagram pco0)
    {
        String vertName = SampleFactory.beamLabel(BeamType.VERTICAL);

        List<Pco0Datagram.TransceiverConfig> tcs = pco0.pingConfiguration.transceiverConfigs;

        // A PCO0 with no transceiver configs counts as having no vertical beam.
        return !tcs.isEmpty() && SampleFactory.findTxPingConfig(tcs.getFirst(), vertName) != null;
    }
}
