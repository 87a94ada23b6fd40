/*
 * Loads optional navigation variables from the platform group and caches each one's time axis
 * under the name of its first dimension, so variables sharing a time dimension read it once.
 * indexOf maps a ping time to the index of the latest platform time not after it.
 */
package no.torteno.b.b.b.netcdf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.Variable;
import no.torteno.tools.netcdf.NetcdfUtils;

class Platform {
    @Nullable
    final Variable distance;
    @Nullable
    final Variable heading;
    @Nullable
    final Variable latitude;
    @Nullable
    final Variable longitude;
    @Nullable
    final Variable speedGround;

    private final Map<String, long[]> timesByName = new HashMap<>();

    Platform(Group platform) {
        distance = loadVariable(platform, "distance");
        heading = loadVariable(platform, "heading");
        longitude = loadVariable(platform, "longitude");
        latitude = loadVariable(platform, "latitude");
        speedGround = loadVariable(platform, "speed_ground");
    }

    @Nullable
    private Variable loadVariable(Group platform, String name) {
        var variable = NetcdfUtils.findVariableOrNull(platform, name);
        if (variable == null) {
            return null;
        }
        var key = variable.getDimension(0).getShortName();
        if (!timesByName.containsKey(key)) {
            var group = variable.getGroup();
            var timeVariable = NetcdfUtils.findVariable(group, key);
            long[] times = NetcdfUtils.readLongs(timeVariable);
            // An empty time axis makes the variable count as absent, and the key is not cached.
            if (times.length == 0) {
                return null;
            }
            timesByName.put(key, times);
        }
        return variable;
    }

    int indexOf(Variable variable, long time) {
        String key = variable.getDimension(0).getShortName();
        return searchIndex(time, timesByName.get(key));
    }

    private static int searchIndex(long time, long[] times) {
        // binarySearch requires the times to be ascending.
        var index = Arrays.binarySearch(times, time);
        if (index < 0) {
            // Convert to nearest smaller if no direct match
            index = -2 - index;
            if (index < 0) {
                index = 0;
            }
        }
        return index;
    }
}
