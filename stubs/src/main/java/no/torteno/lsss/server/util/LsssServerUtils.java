// Stand-in for the desktop host's REST server helpers: the current survey and a temporary folder for a resource's work.
package no.torteno.lsss.server.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import jakarta.ws.rs.NotFoundException;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.Survey;

public final class LsssServerUtils {

    /** Work done in a folder, which may fail with an I/O error. */
    @FunctionalInterface
    public interface FolderWork {
        void accept(Path folder) throws IOException;
    }

    private LsssServerUtils() {
    }

    /**
     * The survey the host's database work is for.
     *
     * @throws NotFoundException (404) when none is chosen
     */
    public static Survey getSurvey(LsssContext lsss) {
        Survey survey = lsss.getModel().getDatabaseModel().getSurvey();
        if (survey == null) {
            throw new NotFoundException("No survey chosen");
        }
        return survey;
    }

    /**
     * Runs the work in a new temporary folder named after the prefix, and deletes the folder afterwards.
     */
    public static void withTmpDir(String prefix, FolderWork work) throws IOException {
        Path folder = Files.createTempDirectory(prefix);
        try {
            work.accept(folder);
        } finally {
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }
}
