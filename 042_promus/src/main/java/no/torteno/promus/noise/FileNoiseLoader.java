/*
 * Picks a noise history for each ping from the promusNoise subfolder. Among regular files whose
 * names start with "file_noise" and end with "xml", NoiseFileLocator.latest chooses one relative
 * to the ping's millisecond time. No match clears the data, while a null directory keeps the
 * previous data.
 */
package no.torteno.promus.noise;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.Ping;

import org.jetbrains.annotations.Nullable;

class FileNoiseLoader extends NoiseSource {

    final NoiseAcceptanceModule module;

    FileNoiseLoader(NoiseAcceptanceModule module) {
        this.module = module;
    }

    /**
     * Searches for fileNoise in the given directory, picks the one with the
     * latest time, wrt. the given time.
     */
    @Nullable
    private Path findLatestNoiseFile(long time, Path dir, String filePrefix) {
        List<Path> files = NoiseFileLocator.findFiles(dir.resolve("promusNoise"), file -> {
            String fileName = file.getFileName().toString();
            return Files.isRegularFile(file)
                    && fileName.startsWith(filePrefix)
                    && fileName.endsWith("xml");
        });
        // Returning here means NoiseFileLocator.latest is only ever called with a non-empty list.
        if (files.isEmpty()) {
            return null;
        }
        return NoiseFileLocator.latest(time, files);
    }

    @Override
    public void load(@Nullable Path directory, Ping ping) {
        if (directory != null) {
            Path noiseFile = findLatestNoiseFile(ping.getTimeMillis(), directory, "file_noise");
            if (noiseFile != null) {
                setData(new NoiseHistory(noiseFile));
            } else {
                setData(null);
            }
        }
    }

    @Override
    public String toString() {
        return "File";
    }

}
