/*
 * Synthetic data source whose data set holds a generated header and a sector configuration parsed
 * from a bundled resource, and whose pings each get 2000 log Sv samples. Samples come from the
 * first source that applies: a fixed value, a LogSvFunction evaluated at each sample's position
 * and time, or a default ramp. The logsv property can set either the value or the function.
 */
package no.torteno.promus.bottom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.PingHeader;
import no.torteno.korona.data.model.datagrams.beam.BeamData;
import no.torteno.korona.data.model.datagrams.header.HeaderDatagram;
import no.torteno.korona.data.raw.DatagramException;
import no.torteno.korona.data.raw.RawDatagram;
import no.torteno.korona.data.source.synthetic.SyntheticDataSource;
import no.torteno.korona.data.source.synthetic.SyntheticHeaders;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.Numbers;
import no.torteno.tools.Resources;
import no.torteno.tools.UncheckedException;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtils;
import no.torteno.tools.math.geometry.Rotations;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public class BottomLineModel extends SyntheticDataSource {
  public static final String logSvKey = "logsv";
  /**
   * Parsed once and added to every data set that createDataSet builds; its time is overwritten on
   * each call.
   */
  final PromusSectorConfig config;
  /**
   * Computed from origin at construction; scales a ping's offset from origin into the x and y
   * passed to the function.
   */
  private final GeoPosition scale = GeoUtils.metersPerDegree(origin);
  @Nullable
  private Float fixedLogSv;
  @Nullable
  private LogSvFunction logSvFunction;

  public BottomLineModel() {
    try {
      // Loads with time 0 until createDataSet sets the real time. An I/O or parse failure becomes
      // an UncheckedException, and a null result becomes a NullPointerException.
      config = Objects.requireNonNull(PromusSectorConfig.parse(loadConfig(0)));
    } catch (IOException | DatagramException e) {
      throw new UncheckedException(e);
    }
  }

  public void setLogSvFunction(final LogSvFunction logSvFunction) {
    this.logSvFunction = logSvFunction;
  }

  @Override
  protected DataSet createDataSet() {
    HeaderDatagram head = SyntheticHeaders.createHeader(this);
    config.setTime(head.getTime());
    return new DataSet(List.of(head, config));
  }

  /** Reads the bundled sector configuration as a zero-terminated raw datagram. */
  private static RawDatagram loadConfig(long time) throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try (InputStream in = Resources.find(
        "no/torteno/promus/korona/resources/data/con1.xml").openStream()) {
      in.transferTo(stream);
    }

    stream.write(0);
    return new RawDatagram(time, ByteBuffer.wrap(stream.toByteArray()));
  }

  @Override
  protected void writeProperties(final Map<String, String> tags) {
    super.writeProperties(tags);
    // A function is never written, so reading these properties back restores only a fixed value.
    if (fixedLogSv != null) {
      tags.put(BottomLineModel.logSvKey, Numbers.format(fixedLogSv));
    }
  }


  @Override
  protected void readProperty(final String name, final String value) {
    if (name.equals(BottomLineModel.logSvKey)) {
      parseLogSv(value);
    } else {
      super.readProperty(name, value);
    }
  }

  /** Accepts a fixed number, a class name, or a class name relative to this package. */
  private void parseLogSv(final String value) {
    try {
      // A number sets fixedLogSv and leaves any earlier function in place. For example, "-50"
      // fills all samples with -50.
      fixedLogSv = Float.parseFloat(value);
    } catch (NumberFormatException e) {
      try {
        // Otherwise the value is loaded as a class name and built with its no-argument
        // constructor. A class that is not a LogSvFunction throws a ClassCastException, which is
        // not caught here.
        logSvFunction = (LogSvFunction) getClass().getClassLoader().loadClass(value).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException exception) {
        try {
          // Last, the name is tried relative to the runtime class's package, so "X" becomes that
          // package name plus ".X".
          logSvFunction = (LogSvFunction) getClass().getClassLoader()
              .loadClass(getClass().getPackage().getName() + "." + value)
              .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e2) {
          throw new IllegalArgumentException("Cannot parse log sv: " + value);
        }
      }
    }
  }

  protected float[] defaultDepths() {
    float[] depths = new float[500];

    for (int i = 0; i < depths.length; ++i) {
      // Index 0 gives 70000 and index 499 gives 119900, rising by 100 per index.
      depths[i] = 1000 * (70 + i / 10f);
    }

    return depths;
  }

  protected void fillSamples(BeamData ping, PingHeader config) {
    final float[] s = new float[2000];

    if (fixedLogSv != null) {
      Arrays.fill(s, fixedLogSv);
    } else if (logSvFunction != null) {
      float time = (config.getTime() - getPingTime(0)) / 1e7f;
      GeoPosition location = config.getPosition();
      assert location != null;
      float pingX = (float) ((location.getX() - origin.getX()) * scale.getX());
      float pingY = (float) ((location.getY() - origin.getY()) * scale.getY());
      Vector3 beamDirection = this.config.beamDirection(1, ping.getBeamNumber());
      // Turned 180 degrees about the vertical axis, which negates the x and y parts and keeps z.
      Vector3 beamX =
          Rotations.about(180, new Vector3(0, 0, 1)).rotate(beamDirection);

      for (int i = 0; i < s.length; ++i) {
        float depth = ping.getDistance(i);
        // Each sample lies at its along-beam distance from the ping position; the z passed in is
        // the negated vertical part.
        s[i] = logSvFunction.valueAt(pingX + depth * beamX.getX(), pingY + depth * beamX.getY(),
            -depth * beamX.getZ(), time);
      }
    } else {
      // Only samples 0 to 999 get the ramp, from -100 at i = 0 to -0.1 at i = 999; the rest stay
      // 0.
      for (int i = 0; i < 1000; ++i) {
        s[i] = (i - 1000) / 10f;
      }
    }

    ping.setSamples(s);
  }

  protected float getBeamOffset(PingHeader config, int beamNumber) {
    return 0f;
  }
}
