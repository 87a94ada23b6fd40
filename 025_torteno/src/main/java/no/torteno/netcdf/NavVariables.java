/*
 * Looks up optional navigation variables in a group and caches the time axis that indexes them,
 * keyed by the name of each variable's first dimension, so variables sharing a dimension share one
 * array. Ping times are then mapped to rows of that axis by binary search.
 */
package no.torteno.netcdf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import no.torteno.tools.netcdf.NetcdfUtils;

import org.jspecify.annotations.Nullable;

import ucar.nc2.Group;
import ucar.nc2.Variable;

final class NavVariables {
   final @Nullable Variable distance;
   final @Nullable Variable heading;
   final @Nullable Variable latitude;
   final @Nullable Variable longitude;
   final @Nullable Variable speedGround;
   private final Map<String, long[]> dimensionTimes = new HashMap<>();

   NavVariables(Group nav) {
      this.distance = this.loadVariable(nav, "distance");
      this.heading = this.loadVariable(nav, "heading");
      this.longitude = this.loadVariable(nav, "longitude");
      this.latitude = this.loadVariable(nav, "latitude");
      this.speedGround = this.loadVariable(nav, "speed_ground");
   }

   private @Nullable Variable loadVariable(Group nav, String variableName) {
      Variable var = NetcdfUtils.findVariable(nav, variableName);
      if (var == null) {
         return null;
      } else {
         String dimensionName = var.getDimension(0).getShortName();
         if (!this.dimensionTimes.containsKey(dimensionName)) {
            // The time axis is the variable named like the dimension in the variable's own group;
            // requireVariable fails if it is missing.
            long[] times = NetcdfUtils.readLongs(NetcdfUtils.requireVariable(var.getParentGroup(), dimensionName));
            if (times.length == 0) {
               // An empty time axis makes the variable count as absent and is not cached.
               return null;
            }

            this.dimensionTimes.put(dimensionName, times);
         }

         return var;
      }
   }

   private int indexOf(Variable variable, long pingTime) {
      String dimensionName = variable.getDimension(0).getShortName();
      long[] times = this.dimensionTimes.get(dimensionName);
      return indexOf(pingTime, times);
   }

   // Index of the last time not after the desired one, or 0 when all times are later.
   private static int indexOf(long desired, long[] times) {
      int idx = Arrays.binarySearch(times, desired);
      if (idx < 0) {
         // Turns the insertion point into the preceding index and needs times sorted ascending.
         // For times [10, 20, 30] and desired 25, binarySearch gives -3, so idx becomes 1. Desired
         // 5 gives -1, so idx becomes -1 and is clamped to 0.
         idx = -2 - idx;
         if (idx < 0) {
            idx = 0;
         }
      }

      return idx;
   }
}
