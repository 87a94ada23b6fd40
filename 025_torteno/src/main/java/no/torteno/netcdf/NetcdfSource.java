/*
 * Opens a NetcdfReader at construction and keeps it until close. It collects the ping infos of the
 * reader's pings, dropping consecutive repeats, and builds the survey metadata once. It then
 * creates one BasicPingDataset per collected ping info, all sharing that metadata.
 */
package no.torteno.netcdf;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.dataset.PingDataset;
import no.torteno.korona.data.impl.basic.BasicPingDataset;
import no.torteno.korona.data.model.HeaderData;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.PingInfo;
import no.torteno.korona.data.model.SourceMetadata;
import no.torteno.korona.data.model.info.survey.SurveyMetadata;
import no.torteno.korona.data.source.DataSource;
import no.torteno.tools.task.TaskContext;

import org.jspecify.annotations.Nullable;

public final class NetcdfSource extends DataSource {
   private final NetcdfReader reader;
   private final List<NetcdfPing> pings;
   private final List<PingInfo> pingEntries = new ArrayList<>();
   private final HeaderData header;
   private final List<PingDataset> dataSets;

   NetcdfSource(Path path) {
      this.reader = new NetcdfReader(path);
      this.pings = this.reader.getPings();

      for(NetcdfPing ping : this.pings) {
         // Compares by reference with only the previous entry, so only adjacent pings sharing the
         // same PingInfo object collapse: A, A, B, A gives A, B, A.
         if (this.pingEntries.isEmpty() || this.pingEntries.getLast() != ping.getPingInfo()) {
            this.pingEntries.add(ping.getPingInfo());
         }
      }

      // Throws DataException when the file has no horizontal beam group.
      SurveyMetadata metadata = NetcdfFiles.buildMetadata(this.reader);
      this.header = new HeaderData(metadata);
      // One dataset per ping info, in the same order; Stream.toList makes the list unmodifiable.
      this.dataSets = this.pingEntries.stream().<PingDataset>map((entry) -> {
         return new BasicPingDataset(metadata, entry);
      }).toList();
   }

   public List<NetcdfPing> getPings() {
      return this.pings;
   }

   @Override
   public List<? extends PingInfo> getPingInfos() {
      return this.pingEntries;
   }

   public @Nullable SourceMetadata metadata() {
      return null;
   }

   public List<PingDataset> getDataSets() {
      return this.dataSets;
   }

   public void close() {
      this.reader.close();
   }

   public HeaderData getHeader() {
      return this.header;
   }

   public PingData openReader(PingInfo entry, TaskContext context) {
      return new PingData(this.header);
   }

}
