/*
 * Loads one fixed noise history, survey_noise.xml in the promusNoise subfolder, whatever the
 * ping's time. A missing file clears the data, while a null directory keeps the previous data.
 */
package no.torteno.promus.noise;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.korona.data.ping.Ping;

import org.jetbrains.annotations.Nullable;

class SurveyNoiseLoader extends NoiseSource {

    final NoiseAcceptanceModule module;

    SurveyNoiseLoader(NoiseAcceptanceModule module) {
        this.module = module;
    }

    @Override
    public void load(@Nullable Path directory, Ping ping) {
        if (directory != null) {
            Path noiseFile = directory.resolve("promusNoise").resolve("survey_noise.xml");
            if (Files.exists(noiseFile)) {
                setData(new NoiseHistory(noiseFile));
            } else {
                setData(null);
            }
        }
    }

    @Override
    public String toString() {
        return "Survey";
    }

}
