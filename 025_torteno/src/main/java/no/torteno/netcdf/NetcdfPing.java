/*
 * Represents one ping of a beam group as a sonar entry. Loading is delegated to NetcdfPingBuilder,
 * the name is the ping number, and entries sort by ping number.
 */
package no.torteno.netcdf;

import java.nio.file.Path;

import no.torteno.korona.data.model.PingInfo;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;

final class NetcdfPing extends SonarEntry {
   private final BeamGroup group;
   private final int pingNumber;
   private final int vesselDistance;
   private final PingInfo pingData;

   NetcdfPing(BeamGroup group, int pingNumber, int vesselDistance, PingInfo pingData) {
      this.group = group;
      this.pingNumber = pingNumber;
      this.vesselDistance = vesselDistance;
      this.pingData = pingData;
   }

   @Override
   public SonarRecord load(SonarLoader loader, BeamType type) {
      return NetcdfPingBuilder.build(this, loader, type);
   }

   @Override
   public Path getPath() {
      // The path comes from the reader of the owning beam group.
      return this.group.getFile().getPath();
   }

   @Override
   public String getName() {
      return Integer.toString(this.pingNumber);
   }

   @Override
   protected int compareName(SonarEntry other) {
      // The cast assumes the other entry is also a NetcdfPing; any other type throws
      // ClassCastException.
      NetcdfPing ping = (NetcdfPing)other;
      return Integer.compare(this.pingNumber, ping.pingNumber);
   }

   BeamGroup getGroup() {
      return this.group;
   }

   int getVesselDistance() {
      return this.vesselDistance;
   }

   @Override
   public PingInfo getPingInfo() {
      return this.pingData;
   }
}
