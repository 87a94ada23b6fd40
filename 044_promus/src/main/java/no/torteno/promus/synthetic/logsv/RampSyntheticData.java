/*
 * Model data source with pings 2 seconds apart from a fixed start instant. The position steps 1e-4
 * degrees in both longitude and latitude per ping. Every channel gets a 100-sample ramp falling
 * from 0 to −99.
 */
package no.torteno.promus.synthetic.logsv;

import java.time.Instant;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.function.ModelDataSource;
import no.torteno.tools.geo.GeoPoint;

public final class RampSyntheticData extends ModelDataSource {

    private static final Instant startInstant = Instant.parse("2007-05-27T17:58:49.686750Z");

    private static final double refLatitude = 69.45;
    private static final double refLongitude = -7.5;

    @Override
    public long getTimestamp(long pingNumber) {
        return startInstant.plusSeconds(2 * pingNumber).toEpochMilli();
    }

    @Override
    public GeoPoint getGeographicalPosition(long pingNumber) {
        return new GeoPoint(refLongitude + 1.0E-4 * pingNumber, refLatitude + 1.0E-4 * pingNumber);
    }

    @Override
    protected void fillEchoes(final ChannelData pingItem, Ping ping) {
        float[] logSv = new float[100];
        for (int i = 0; i < logSv.length; i++) {
            logSv[i] = -i;
        }
        pingItem.setSv(logSv);
    }

}
