/*
 * Zeroes, ping by ping, the samples of each beam that do not clear the chosen noise level by the
 * acceptance ratio. start picks one loader for the whole run from the NoiseSource choice.
 * processPing then has that loader load for the ping from the output folder, and only tests
 * samples when it reports data. Within a ping, only beams the loader has a value for are tested,
 * sample by sample.
 */
package no.torteno.promus.noise;

import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.param.AcceptanceRatio;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Keeps only the samples that reach the acceptance ratio above the noise of their beam; the others are set to 0
 * (linear). The noise is read from the files the noise median quantification wrote into promusNoise in the output
 * folder: the file noise latest before each ping, the noise of its day, or the survey's (median, low or high) noise.
 * Beams without noise, and pings while no noise file is found, are left as they are.
 */
public class NoiseAcceptanceModule extends SimplePingModule {
    /**
     * The offered choices; each one maps to a loader in start.
     */
    private static final List<String> SOURCES = List.of("File", "Day", "Survey", "SurveyLow", "SurveyHigh");

    public final ChoiceParameter<String> noiseSource = new ChoiceParameter<>(new ParameterName("NoiseSource", "Noise source"),
            "Day", "Noise files to compare with", SOURCES);
    public final FloatValueParameter acceptanceRatio = new FloatValueParameter(
            new ParameterName("AcceptanceRatio", "Acceptance ratio"), 6, Unit.DECIBELS,
            "Samples at least this far above the noise are kept");

    private NoiseSource source;

    @Override
    protected void start() {
        // Any value not matched here, Day included, falls to the day loader.
        source = switch (noiseSource.getValue()) {
            case "File" -> new FileNoiseLoader(this);
            case "Survey" -> new SurveyNoiseLoader(this);
            case "SurveyLow" -> new LowSurveyNoiseLoader(this);
            case "SurveyHigh" -> new HighSurveyNoiseLoader(this);
            default -> new DayNoiseLoader(this);
        };
    }

    @Override
    protected void processPing(Ping ping) {
        // The loader is asked to load for every ping before the hasData check, so each ping is
        // judged against what was loaded for it.
        source.load(getModuleContainer().getOutputDirectory(), ping);
        if (!source.hasData()) {
            return;
        }
        // Rebuilt on every ping from the parameter's decibels; the default is 6 dB.
        AcceptanceRatio ratio = AcceptanceRatio.ofDecibels(acceptanceRatio.getFloat());
        for (ChannelData beam : ping.getRecords()) {
            int channel = beam.getChannel();
            if (!source.hasValue(channel)) {
                continue;
            }
            float[] values = beam.getValues();
            for (int i = 0; i < values.length; i++) {
                if (!source.passesRatio(values[i], channel, ratio)) {
                    // A rejected sample becomes 0 in the linear values, so the beam keeps its
                    // length.
                    values[i] = 0;
                }
            }
        }
    }
}
