/*
 * Builds survey metadata and a ping range from a NetcdfReader. read does both inside
 * try-with-resources, so the reader is closed even when building fails. NetcdfSource also calls
 * buildMetadata directly with its long-lived reader.
 */
package no.torteno.netcdf;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.model.PingInfo;
import no.torteno.korona.data.model.PingMarker;
import no.torteno.korona.data.model.PingRange;
import no.torteno.korona.data.model.info.survey.FrequencyInfo;
import no.torteno.korona.data.model.info.survey.SurveyMetadata;
import no.torteno.korona.data.source.SourceSummary;
import no.torteno.tools.time.TimeUtils;

final class NetcdfFiles {
   private NetcdfFiles() {
   }

   static SourceSummary read(Path path) {
      try (NetcdfReader reader = new NetcdfReader(path)) {
         SurveyMetadata metadata = buildMetadata(reader);
         PingRange summary = buildSummary(reader.getPings());
         return new SourceSummary(metadata, summary);
      }
   }

   private static PingRange buildSummary(List<NetcdfPing> pings) {
      // An empty ping list makes getFirst throw NoSuchElementException.
      PingInfo first = pings.getFirst().getPingInfo();
      PingInfo last = pings.getLast().getPingInfo();
      // The end marker lies just past the last ping: one millisecond later and one ping number
      // higher, so time 1000 and ping 41 give 1001 and 42. It keeps the last ping's distance and
      // position.
      return PingRange.between(first, new PingMarker(TimeUtils.fromMillis(last.getTime() + 1L), last.getPingNumber() + 1L, last.getVesselDistance(), last.getPosition()));
   }

   static SurveyMetadata buildMetadata(NetcdfReader reader) {
      BeamGroup group = reader.getHorizontalBeamGroup();
      if (group == null) {
         // Metadata requires a horizontal beam group, whose first ping time and mean frequency
         // feed the metadata.
         throw new DataException("No horizontal beam group in " + reader.getPath());
      } else {
         SurveyMetadata metadata = new SurveyMetadata(group.getPingTime());
         metadata.setSurvey("Netcdf Survey ???");
         metadata.setTransect("Netcdf Transect ???");
         metadata.setSounder("Netcdf Sounder ???");
         metadata.setVersion("Netcdf Version ???");
         metadata.getFrequencies().add(buildFrequencyRange(group.getMeanFrequency()));
         return metadata;
      }
   }

   private static FrequencyInfo buildFrequencyRange(float frequency) {
      FrequencyInfo freq = new FrequencyInfo();
      freq.setFrequency(frequency);
      freq.setName("Netcdf: " + freq.getKiloHertz() + " kHz");
      return freq;
   }
}
