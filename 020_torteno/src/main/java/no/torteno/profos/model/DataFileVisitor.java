package no.torteno.profos.model;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;
import java.util.logging.Level;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.beam.FileEntry;
import no.torteno.echo.raw1.LayerFactory;
import no.torteno.b.b.b.netcdf.NcFileReader;
import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Visits the files directly under one root and adds their entries to fileSet.files.
 */
class DataFileVisitor extends SimpleFileVisitor<Path>
{
    final Path root;
    final CancelToken cancel;
    final DataStore dataStore;
    final Set visited;
    final DataFileSet fileSet;

    DataFileVisitor(final DataFileSet fileSet, final Path root, final CancelToken cancel, final DataStore dataStore, final Set visited)
    {
        this.fileSet = fileSet;
        this.root = root;
        this.cancel = cancel;
        this.dataStore = dataStore;
        this.visited = visited;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs)
    {
        return enterDirectory(dir, attrs);
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs)
    {
        return visitDataFile(file, attrs);
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc)
    {
        return onVisitError(file, exc);
    }

    public FileVisitResult enterDirectory(final Path dir, final BasicFileAttributes attrs)
    {
        // Only the root itself is entered. Subdirectories are skipped, so the walk is one level
        // deep.
        return dir.equals(root) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
    }

    public FileVisitResult visitDataFile(final Path file, final BasicFileAttributes attrs)
    {
        if (cancel.isCancelled()) {
            // TERMINATE ends the walk of this root. DataFileSet then stops before the next path.
            return FileVisitResult.TERMINATE;
        }
        if (MathUtils.hasExtension(file.getFileName().toString(), ".dat")) {
            fileSet.files.add(new FileEntry(file));
        }
        else if (MathUtils.hasExtension(file.getFileName().toString(), DataFileSet.ncExtension)) {
            // One .nc file can add several entries, one per sample.
            final NcFileReader ncFile = new NcFileReader(file);
            fileSet.openFiles.add(ncFile);
            fileSet.files.addAll(ncFile.listSamples());
        }
        else if (dataStore != null && visited.add(file)) {
            final DataFile dataFile = dataStore.open(file);
            if (dataFile != null) {
                // Marks every file of the opened data set, so meeting those files later does not
                // open the same set again.
                visited.addAll(dataFile.getPaths());
                final DataOptions options = dataFile.getFactory()
                        .createSource(DataDefaults.defaults(), cancel);
                final LayerFactory layerFactory = new LayerFactory(dataFile, options);
                fileSet.files.addAll(layerFactory.createLayers());
            }
        }
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult onVisitError(final Path file, final IOException exc)
    {
        Log.LOGGER.log(Level.WARNING, "Error opening " + file, exc);
        // An unreadable file is logged and skipped. The walk goes on.
        return FileVisitResult.CONTINUE;
    }
}
