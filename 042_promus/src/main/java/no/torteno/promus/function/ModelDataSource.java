/*
 * Phantom data source with simulated echoes. Its setup comes from a bundled CON1 XML
 * configuration, parsed into an EchoConfiguration. The "logsv" option chooses how echo levels are
 * filled: a fixed number, a ValueFunction evaluated along each beam, or, with neither, a default
 * ramp. buildResult must run before fillEchoes uses a function, because the beam direction comes
 * from the model it sets. Every ping's signal is 0.
 */
package no.torteno.promus.function;

import java.util.Arrays;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.DatagramParseException;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.source.phantom.PhantomDataSource;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.Resources;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public class ModelDataSource extends PhantomDataSource {
    private EchoConfiguration model;
    @Nullable
    private Float fixedValue;
    @Nullable
    private ValueFunction valueFunction;
    /**
     * Computed once, at ORIGIN, when the source is constructed; fillEchoes uses it to turn ping
     * positions into local x and y.
     */
    private final GeoPoint scale = GeoMath.scaleAt(ORIGIN);

    @Override
    protected Setup buildResult() {
        ConfigurationDatagram dataRecord = loadModelData(getTimestamp(0L));

        model = EchoConfiguration.parse(dataRecord);

        // The setup lists the layout, the raw configuration datagram and its parsed model, in that
        // order.
        return Setup.of(Arrays.asList(getLayout(), dataRecord, model));
    }

    /** The echo configuration of the bundled CON1; set when the source's setup is built. */
    protected EchoConfiguration getModel() {
        return model;
    }

    private static ConfigurationDatagram loadModelData(long timestamp) {
        return new ConfigurationDatagram(timestamp, Resources.readResourceDocument("no/torteno/promus/resources/data/con1.xml"));
    }

    @Override
    protected void setOption(String key, String value) {
        if (key.equals("logsv")) {
            applyLogSv(value);
        } else {
            super.setOption(key, value);
        }
    }

    // The value is either a fixed level or the name of a ValueFunction class
    private void applyLogSv(String value) {
        try {
            // A number sets the fixed level. fillEchoes checks fixedValue first, so once set it
            // wins over any function set later.
            fixedValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            try {
                // The value is first tried as a full class name, then inside the package of the
                // runtime class, so "ShapeFunction" resolves to
                // no.torteno.promus.function.ShapeFunction. The class needs an accessible
                // no-argument constructor.
                valueFunction = (ValueFunction) getClass().getClassLoader().loadClass(value).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                try {
                    valueFunction = (ValueFunction) getClass().getClassLoader().loadClass(getClass().getPackage().getName() + "." + value).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex2) {
                    // The reflective causes are not attached. A class that loads but is not a
                    // ValueFunction fails with ClassCastException, which none of these catches.
                    throw new IllegalArgumentException("Cannot parse log sv: " + value);
                }
            }
        }
    }

    @Override
    protected float[] getLevels() {
        float[] levels = new float[500];
        for (int i = 0; i < levels.length; i++) {
            // 500 levels from 70000 upward in steps of 100: i 0 gives 70 × 1000 = 70000 and i 499
            // gives 119.9 × 1000 = 119900.
            levels[i] = (70 + i / 10.0f) * 1000.0f;
        }
        return levels;
    }

    @Override
    protected void fillEchoes(ChannelData echoes, Ping ping) {
        // Every channel gets 2000 samples, whichever mode fills them.
        float[] levels = new float[2000];
        if (fixedValue != null) {
            Arrays.fill(levels, fixedValue);
        } else if (valueFunction != null) {
            // The time since the source timestamp is divided by 10,000,000; for example, a
            // difference of 5,000,000 gives 0.5.
            float time = (ping.getTimeMillis() - getTimestamp(0L)) / 10000000.0f;
            GeoPoint position = ping.getPosition();
            assert position != null;
            // Offset from ORIGIN, multiplied on each axis by the scale computed at ORIGIN.
            float scaledX = (float) ((position.getX() - ORIGIN.getX()) * scale.getX());
            float scaledY = (float) ((position.getY() - ORIGIN.getY()) * scale.getY());
            // The channel's beam direction at unit range, turned 180° about z, which negates its x
            // and y.
            Vector3 dir = model.getSectorPoint(1.0f, echoes.getChannel());
            Rotation rotate = Rotation.fromAxisAngle(180.0, new Vector3(0, 0, 1f));
            dir = rotate.rotate(dir);
            for (int i = 0; i < levels.length; i++) {
                float range = echoes.getRangeAt(i);
                float x = scaledX + range * dir.x;
                float y = scaledY + range * dir.y;
                // Sample i lies echoes.getRangeAt(i) along the beam; its z is the negated range times
                // dir.z.
                float z = -range * dir.z;
                levels[i] = valueFunction.evaluate(x, y, z, time);
            }
        } else {
            // Default ramp over the first 1000 samples only: i 0 gives -100 and i 999 gives -0.1.
            // Samples 1000–1999 stay 0.
            for (int i = 0; i < 1000; ++i) {
                levels[i] = (float) (i - 1000) / 10;
            }
        }
        echoes.setSv(levels);
    }

    @Override
    protected float computeSignal(Ping ping, int level) {
        return 0;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
