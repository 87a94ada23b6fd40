/*
 * Deletes each file when it is visited and each directory only in postVisitDirectory, which a file
 * tree walk calls after the directory's contents. Directories are therefore already empty when
 * deleted. The raw Object arguments are cast to Path and passed to the typed methods.
 */
package no.torteno.tools.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A "generic" {@link java.nio.file.FileVisitor} which deletes any files and directories it visits.
 */
class DeletingFileVisitor extends SimpleFileVisitor {
    public FileVisitResult deleteFile(final Path file, final BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult deleteDirectory(final Path dir, final IOException exc) throws IOException {
        Files.delete(dir);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(final Object dir, final IOException exc) throws IOException {
        // exc is ignored, so a directory whose listing failed is still deleted; Files.delete
        // throws if that directory is not empty.
        return deleteDirectory((Path) dir, exc);
    }

    @Override
    public FileVisitResult visitFile(final Object file, final BasicFileAttributes attrs) throws IOException {
        return deleteFile((Path) file, attrs);
    }
}
