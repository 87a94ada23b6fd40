/*
 * Produces synthetic PROMUS pings. At construction it builds an angle-grid template from a bundled
 * con1.xml resource, and each ping configuration pairs the raw file configuration with a copy
 * stamped with that file's instant. Sample values come from one of three sources, in priority
 * order: a constant log Sv, an SvFunction sampled along each beam in a local metric frame around
 * REFERENCE_GEO_POS, or a built-in ramp. The "logsv" parameter selects the first two, either as a
 * number or as a class name.
 */
package no.torteno.promus.synthetic.logsv;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.datagrams.DatagramFormatException;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.promus.core.data.datagrams.AngleGridPingItem;
import no.torteno.promus.core.data.datagrams.PromusPingItemFactory;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.time.TimeUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public class LogSvSyntheticData extends SyntheticData {

    private static final String logSvKey = "logsv";

    final AngleGridPingItem templateItem;
    private final GeoPoint metersPerDegree = Earth.getMetersPerGeoDegree(REFERENCE_GEO_POS);
    private @Nullable Float logSv;
    private @Nullable SvFunction svFunction;

    public LogSvSyntheticData() {
        try {

            // An I/O or format failure while reading the bundled resource is rethrown unchecked.
            // requireNonNull stops a null template from reaching later calls.
            this.templateItem = Objects.requireNonNull(PromusPingItemFactory.fromCon1Datagram(loadCon1Datagram(Instant.EPOCH)));

        } catch (final IOException | DatagramFormatException e) {
            throw new ShouldNotHappenException(e);
        }
    }

    public void setSvFunction(SvFunction svFunction) {
        this.svFunction = svFunction;
    }

    @Override
    public PingConfiguration createPingConfiguration(final SyntheticDataFile syntheticFile) {
        final RawFileConfiguration rawFileConfiguration = SyntheticFactory.createRawFileConfiguration(syntheticFile);
        // The instant is set on the item from makeCopy rather than on the template, which keeps
        // the Instant.EPOCH it was built with.
        final PingItem pingItem = this.templateItem.makeCopy();
        pingItem.setInstant(rawFileConfiguration.getInstant());
        return new PingConfiguration(List.of(rawFileConfiguration, pingItem));
    }

    private static Con1Datagram loadCon1Datagram(Instant instant) throws IOException, DatagramFormatException {
        final URL url = ResourceUtils.getUrl("no/torteno/promus/korona/resources/data/con1.xml");

        try (final InputStream is = url.openStream()) {
            final byte[] bytes = is.readAllBytes();

            return new Con1Datagram(instant, ByteBuffer.wrap(bytes));
        }
    }

    @Override
    public void addParameters(Map<String, String> map) {
        super.addParameters(map);
        if (logSv != null) {
            // Only a constant value is written back; a chosen SvFunction does not appear in the
            // parameter map.
            map.put(logSvKey, Utils.toString(logSv.floatValue()));
        }
    }

    @Override
    public void setParameter(String key, String value) {
        if (key.equals(logSvKey)) {
            parseLogSv(value);
        } else {
            super.setParameter(key, value);
        }
    }

    /**
     * Tries a float first, then a fully qualified class name, then a name relative to this
     * package; for example, "PatternSvFunction" resolves within this package. The class needs a
     * no-argument constructor. A parsed float does not clear svFunction, but the constant takes
     * priority when samples are defined.
     */
    private void parseLogSv(String value) {
        try {
            this.logSv = Float.parseFloat(value);
        } catch (NumberFormatException ex1) {
            try {
                this.svFunction = (SvFunction)getClass().getClassLoader()
                        .loadClass(value)
                        .getDeclaredConstructor()
                        .newInstance();
            } catch (ReflectiveOperationException ex2) {
                try {
                    this.svFunction = (SvFunction)getClass().getClassLoader()
                            .loadClass(getClass().getPackage().getName() + "." + value)
                            .getDeclaredConstructor()
                            .newInstance();
                } catch (ReflectiveOperationException ex3) {
                    throw new IllegalArgumentException("Cannot parse log sv: " + value);
                }
            }
        }
    }

    @Override
    public int getTransducerCount() {
        return 500;
    }

    @Override
    public float getFrequency(final int transducer) {
        // Transducers are spaced 100 Hz apart from 70 kHz: transducer 1 gives 70000, 2 gives 70100
        // and 500 gives 119900.
        return (70 + (transducer - 1) / 10.f) * 1000;
    }

    @Override
    public void defineSampleValues(final PowerData pingItem, PingIndex index) {
        // Every channel gets 2000 samples, whichever source fills them.
        float[] logSv = new float[2000];
        if (this.logSv != null) {
            Arrays.fill(logSv, this.logSv);
        } else if (this.svFunction != null) {
            // Time for the function is counted in seconds from the first ping's instant.
            float seconds = (float)TimeUtils.toSeconds(getInstant(0), index.getInstant());

            GeoPoint geographicalPosition = index.getGeographicalPosition();
            assert geographicalPosition != null;
            // The ship's offset from REFERENCE_GEO_POS is converted from degrees to meters
            // separately on each axis.
            float shipX = (float) ((geographicalPosition.getX() - REFERENCE_GEO_POS.getX()) * metersPerDegree.getX());
            float shipY = (float) ((geographicalPosition.getY() - REFERENCE_GEO_POS.getY()) * metersPerDegree.getY());

            // The beam direction at unit range is rotated 180° about the vertical axis. Each
            // sample then lies at range R along it, with the vertical component sign-flipped.
            Vec3 v = templateItem.positionAt(1.0f, pingItem.getChannel());

            Matrix3 heading = Matrix3.createRotation(180, new Vec3(0, 0, 1));

            Vec3 normal = heading.multiply(v);

            for (int i = 0; i < logSv.length; i++) {
                float R = pingItem.getSampleRange(i);
                float x = shipX + R * normal.x();
                float y = shipY + R * normal.y();
                float z = -R * normal.z();
                logSv[i] = svFunction.sampleValue(x, y, z, seconds);
            }
        } else {
            // Only the first 1000 samples are filled, rising from −100 at i = 0 to −0.1 at i =
            // 999; the remaining 1000 stay 0.
            for (int i = 0; i < 1000; i++) {
                logSv[i] = (i - 1000) / 10.f;
            }
        }
        pingItem.setLogSv(logSv);
    }

    @Override
    public float getBottomDepth(PingIndex index, int channel) {
        return 0;
    }

}
