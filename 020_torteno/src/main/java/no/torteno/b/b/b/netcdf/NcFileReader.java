/*
 * Opens a NetCDF dataset and wraps its environment, platform and sonar beam groups, keeping one
 * horizontal and one vertical beam. listSamples merges the two beams' pings by time. toSamples
 * turns that list into DataMetadata, with distance and position read from the platform time axes.
 * createBeamData reads one ping's arrays. The dataset stays open until close is called.
 */
package no.torteno.b.b.b.netcdf;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.dataset.NetcdfDataset;
import no.torteno.tools.netcdf.NetcdfUtils;

public class NcFileReader implements Closeable {
    private final Path path;
    private final NetcdfDataset dataset;

    private final Environment environment;
    private final Platform platform;
    @Nullable
    private final Beam horizontalBeam;
    @Nullable
    private final Beam verticalBeam;

    @SneakyThrows
    public NcFileReader(Path path) {
        this.path = path;
        // The dataset is opened before the try so the catch can close it if any group lookup or
        // beam read fails. A failure to close is attached to the original exception as suppressed.
        this.dataset = NetcdfDataset.openDataset(path.toString());
        try {
            environment = new Environment(NetcdfUtils.findGroup(dataset.getRootGroup(), "Environment"));
            platform = new Platform(NetcdfUtils.findGroup(dataset.getRootGroup(), "Platform"));

            var sonarGroup = NetcdfUtils.findGroup(dataset.getRootGroup(), "Sonar");
            // Typed nulls let var infer Beam.
            var hGroup = (Beam) null;
            var vGroup = (Beam) null;
            // If two groups share a mode, the later one replaces the earlier.
            for (Group group : sonarGroup.getGroups()) {
                var beam = new Beam(this, group);
                switch (beam.mode) {
                    case BeamModeNames.HORIZONTAL:
                        hGroup = beam;
                        break;

                    case BeamModeNames.VERTICAL:
                        vGroup = beam;
                        break;

                    case BeamModeNames.INSPECTION:
                        break;

                    default:
                        // Unknown modes are logged, and the group is dropped.
                        Log.log("Unknown beam mode " + beam.mode, this);
                }
            }
            horizontalBeam = hGroup;
            verticalBeam = vGroup;
        } catch (Exception reason) {
            try {
                dataset.close();
            } catch (IOException ex) {
                reason.addSuppressed(ex);
            }
            throw reason;
        }
    }

    Path getPath() {
        return path;
    }

    @Override
    @SneakyThrows
    public void close() {
        dataset.close();
    }

    public List<BeamSample> listSamples() {
        // A missing beam counts as having no pings.
        var hTimes = horizontalBeam == null ? new long[0] : horizontalBeam.times;
        var vTimes = verticalBeam == null ? new long[0] : verticalBeam.times;

        var list = new ArrayList<BeamSample>(hTimes.length + vTimes.length);
        var h = 0;
        var v = 0;
        for (;;) {
            var hasHorizontal = h < hTimes.length;
            var hasVertical = v < vTimes.length;

            // Ties go to the horizontal beam. Example: horizontal times 10 and 30 with vertical
            // times 20 and 30 give the order h10, v20, h30, v30, with index2 0 to 3. The list is
            // in time order only if each times array is ascending.
            if (hasHorizontal && (!hasVertical || hTimes[h] <= vTimes[v])) {
                list.add(new BeamSample(horizontalBeam, list.size(), h++));
            } else if (hasVertical) {
                list.add(new BeamSample(verticalBeam, list.size(), v++));
            } else {
                break;
            }
        }
        return list;
    }

    List<DataMetadata> toSamples() {
        var beamSamples = listSamples();
        var list = new ArrayList<DataMetadata>(beamSamples.size());

        // Whole platform arrays are read once here rather than for each sample; an absent variable
        // yields an empty array.
        var distances = platform.distance == null ? new float[0] : NetcdfUtils.readFloats(platform.distance);
        var latitudes = platform.latitude == null ? new double[0] : NetcdfUtils.readDoubles(platform.latitude);
        var longitudes = platform.longitude == null ? new double[0] : NetcdfUtils.readDoubles(platform.longitude);

        for (var s: beamSamples) {
            long time = s.getBeam().times[s.getSampleIndex()];
            double distance;
            // Without a distance variable, every sample gets distance 0.
            if (distances.length > 0) {
                int i = platform.indexOf(platform.distance, time);
                distance = MathUtils.toDouble(distances[i]);
            } else {
                distance = 0.0;
            }
            GeoPoint position;
            if (longitudes.length > 0 && latitudes.length > 0) {
                double longitude = longitudes[platform.indexOf(platform.longitude, time)];
                double latitude = latitudes[platform.indexOf(platform.latitude, time)];
                position = new GeoPoint(longitude, latitude);
            } else {
                position = null;
            }
            // This index is 1-based, while BeamSample.index2 for the same ping is 0-based.
            list.add(new DataMetadata(time, list.size() + 1, distance, position));
        }
        return list;
    }

    Environment getEnvironment() {
        return environment;
    }

    @Nullable
    Beam getHorizontalBeam() {
        return horizontalBeam;
    }

    BeamData createBeamData(BeamSample s) {
        // Reads through the shared dataset are serialized, so concurrent callers don't interleave
        // on it.
        synchronized (dataset) {
            return new BeamData(s.getBeam(), platform, s.getSampleIndex());
        }
    }
}
