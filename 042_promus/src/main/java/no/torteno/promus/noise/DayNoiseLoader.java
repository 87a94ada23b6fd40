/*
 * Loads a per-day noise history. For each ping it looks in the promusNoise subfolder for a file
 * named after the day number of the ping's time, and it clears the data when that file is absent.
 * A null directory leaves the earlier data in place.
 */
package no.torteno.promus.noise;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.DayAndHour;

import org.jetbrains.annotations.Nullable;

class DayNoiseLoader extends NoiseSource {

    final NoiseAcceptanceModule module;

    DayNoiseLoader(NoiseAcceptanceModule module) {
        this.module = module;
    }

    @Override
    public void load(@Nullable Path directory, Ping ping) {
        if (directory != null) {
            int dayNr = new DayAndHour(ping.getTime()).getDay();
            Path noiseFile = directory.resolve("promusNoise").resolve("day_noise_D" + dayNr + ".xml");
            if (Files.exists(noiseFile)) {
                setData(new NoiseHistory(noiseFile));
            } else {
                setData(null);
            }
        }
    }

    @Override
    public String toString() {
        return "Day";
    }

}
