/*
 * File visitor that turns the files directly inside one root into sonar entries appended to a
 * shared list. A .dat file becomes one echo datagram entry, a .nc file adds all its entries, and
 * other files are looked up in the data index and expanded into beams. Opened NetCDF files and
 * ping readers join the owner's closeables, so SonarFileIndex.close releases them.
 */
package no.torteno.profos.data;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.FileVisitResult.TERMINATE;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import no.torteno.korona.data.DataIndex;
import no.torteno.korona.data.util.ReadSettings;
import no.torteno.profos.sonar.data.echo.EchoDatagram;
import no.torteno.profos.sonar.data.netcdf.NetcdfFile;
import no.torteno.beam.raw1.PingBeamSource;
import no.torteno.tools.Strings;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.progress.CancelToken;

/**
 * Collects data files into {@link #sequence} and registers opened resources with the owner.
 */
class FileTreeCollector extends SimpleFileVisitor<Path> {

    final SonarFileIndex owner;
    final Path rootPath;
    final CancelToken cancelToken;
    final List<SonarEntry> sequence;
    final DataIndex dataIndex;
    final Set<Path> visited;

    FileTreeCollector(SonarFileIndex aThis, Path path, CancelToken cancelToken, List<SonarEntry> sequence, DataIndex dataIndex, Set<Path> visited) {
        this.owner = aThis;
        this.rootPath = path;
        this.cancelToken = cancelToken;
        this.sequence = sequence;
        this.dataIndex = dataIndex;
        this.visited = visited;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) {
        // Only the root is entered and every subdirectory is skipped, so the walk goes one level
        // deep.
        return directory.equals(rootPath)? CONTINUE : SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        // Cancellation is checked before each file; TERMINATE stops the whole walk and keeps the
        // entries collected so far in the list.
        if (cancelToken.isCancelled()) {
            return TERMINATE;
        }
        if (Strings.hasSuffix(file.getFileName().toString(), SonarFileIndex.DAT_EXTENSION)) {
            sequence.add(new EchoDatagram(file));
        } else if (Strings.hasSuffix(file.getFileName().toString(), SonarFileIndex.NETCDF_EXTENSION)) {
            NetcdfFile netcdf = new NetcdfFile(file);
            owner.closeables.add(netcdf);
            sequence.addAll(netcdf.getEntries());
        } else if (dataIndex != null && visited.add(file)) {
            var metadata = dataIndex.find(file);
            // A record whose main file no longer exists is ignored, as if it had not been found.
            if (metadata != null && !Files.exists(metadata.getMainFile())) {
                metadata = null;
            }
            if (metadata != null) {
                // Every file of the record is marked visited, so its companion files later in the
                // walk do not open it again.
                visited.addAll(metadata.getFiles());
                var pings = metadata.open(ReadSettings.defaults(), cancelToken);
                ((List) owner.closeables).add(pings);
                var beams = new PingBeamSource(metadata, pings);
                sequence.addAll(beams.createBeams());
            }
        }
        return CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException e) {
        Logs.LOGGER.log(Level.WARNING, "Error opening " + file, e);
        // A file that cannot be opened is logged and skipped, and the walk goes on.
        return CONTINUE;
    }
}
