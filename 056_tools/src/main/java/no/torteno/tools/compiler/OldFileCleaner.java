/*
 * File-tree visitor that deletes each visited file whose last access time is before the cutoff,
 * and keeps walking either way.
 */
package no.torteno.tools.compiler;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;

class OldFileCleaner extends SimpleFileVisitor<Path> {

    final Instant cutoff;

    OldFileCleaner(Instant cutoff) {
        this.cutoff = cutoff;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Instant lastAccess=attrs.lastAccessTime().toInstant();
        if (lastAccess.isBefore(cutoff)) {
            // deleteIfExists tolerates a file that is already gone, but a failed delete still
            // throws IOException, which ends the walk.
            Files.deleteIfExists(file);
        }
        return FileVisitResult.CONTINUE;
    }

}
