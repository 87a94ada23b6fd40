/*
 * Takes a snapshot of the regular files directly in a folder, as absolute paths, so that
 * membership checks don't touch the file system. Later changes to the folder are not seen.
 */
package no.torteno.tools.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.tools.concurrent.CancelToken;

/**
 * The files of a folder at one moment, so that many files can be looked for without asking the file system each time.
 */
public final class DirectoryScan {
    private final Set<Path> files;

    private DirectoryScan(Set<Path> files) {
        this.files = files;
    }

    /** The regular files directly in the folder; none when it is missing or the scan is cancelled. */
    public static DirectoryScan of(Path folder, CancelToken cancel) {
        // Cancellation is checked only before listing.
        if (cancel.isCancelled() || !Files.isDirectory(folder)) {
            return new DirectoryScan(Set.of());
        }
        try (Stream<Path> list = Files.list(folder)) {
            return new DirectoryScan(list.filter(Files::isRegularFile).map(Path::toAbsolutePath)
                    .collect(Collectors.toUnmodifiableSet()));
        } catch (NoSuchFileException e) {
            // The folder can vanish between the check and the listing; that is treated as an empty
            // folder.
            return new DirectoryScan(Set.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean contains(Path file) {
        // Paths are made absolute but not normalized, so "dir/./f" doesn't match "dir/f" listed
        // from "dir".
        return files.contains(file.toAbsolutePath());
    }
}
