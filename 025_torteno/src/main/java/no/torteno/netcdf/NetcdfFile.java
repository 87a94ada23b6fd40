/*
 * Represents one NetCDF file as a data file. readSummary opens and closes a reader to get the
 * metadata and a ping range, while open returns a NetcdfSource that keeps its own reader open
 * until that source is closed.
 */
package no.torteno.netcdf;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.source.DataFile;
import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.source.FileIndex;
import no.torteno.korona.data.source.SourceSummary;
import no.torteno.korona.data.util.LoadSettings;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.task.TaskContext;

public final class NetcdfFile extends DataFile {
   private final Path path;

   public NetcdfFile(Path path) {
      super(FileUtils.identify(path));
      this.path = path;
   }

   public String getFileName() {
      return this.path.getFileName().toString();
   }

   @Override
   public Path getPath() {
      return this.path;
   }

   @Override
   public List<Path> getPaths() {
      // Always a single path, the same one getPath returns.
      return List.of(this.path);
   }

   public SourceSummary readSummary() {
      return NetcdfFiles.read(this.path);
   }

   @Override
   public DataSource open(LoadSettings settings, TaskContext context) {
      return new NetcdfSource(this.path);
   }

   public FileIndex getIndex() {
      throw new UnsupportedOperationException();
   }

}
