/*
 * Replaces each non-empty beam region of a ping with a LineRegion of segments where the samples
 * stand above a noise-based level. Per-beam noise levels come from one of two places. When noise
 * files are enabled, the constructor picks a file once, trying file, day, survey and survey-low
 * files in that order. Otherwise each ping's NoiseRecords update the levels, which persist across
 * pings. detectBlocks starts a line at a sample reaching noise times the detection factor and
 * extends it both ways while samples stay at or above noise times the backstep factor. It keeps
 * only lines at least minLineLength long and adds to running sample counters.
 */
package no.torteno.promus.detection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.noise.NoiseFile;
import no.torteno.korona.computation.noise.NoiseFiles;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.acoustic.beam.BeamRegion;
import no.torteno.korona.data.model.acoustic.beam.BeamSamples;
import no.torteno.korona.data.model.acoustic.channel.BeamInfo;
import no.torteno.korona.data.model.acoustic.channel.ChannelConfig;
import no.torteno.korona.data.records.NoiseRecord;
import no.torteno.korona.data.records.derived.lines.LineRegion;
import no.torteno.korona.data.records.derived.lines.LineSegment;
import no.torteno.tools.logging.Logs;

final class NoiseFilter extends Computation {

    private final NoiseFilterSettings settings;

    /**
     * Indexed by beam number minus one; entries stay 0 until a file or record sets them, and a 0
     * level makes both thresholds 0.
     */
    private final float[] noiseLevels;

    /**
     * Running totals across every region and ping processed by this instance.
     */
    private int samplesSeen;
    private int extractedSamples;

    NoiseFilter(NoiseFilterSettings settings, ComputationContext context, ComputationInput data) {
        super(settings, context, data);
        this.settings = settings;

        ChannelConfig beams = data.getSource().getChannelConfig();
        int beamCount = beams.getBeamCount();
        noiseLevels = new float[beamCount];
        // Every beam receives the same processing note.
        for (int i = 1; i <= beamCount; i++) {
            BeamInfo info = beams.getBeams().get(i - 1);
            info.addProcessingNote("Line extracted");
        }

        if (settings.useNoiseFile.booleanValue()) {
            loadNoiseLevels(beams);
        }
    }

    private void loadNoiseLevels(ChannelConfig beams) {
        Path defaultNoiseBase = getEnvironment().getOutputDirectory();

        // Without an output directory no file is read and the levels keep their current values.
        if (defaultNoiseBase == null) {
            Logs.LOG.info("Not reading noise file (no output directory).");
            return;
        }

        Path historyFile = null;
        Path noiseHistoryBase = defaultNoiseBase.resolve("medianNoiseHistory");

        // Each later source is tried only while historyFile is still null, so the first existing
        // file in the order file, day, survey, survey low wins.
        if (settings.useFileNoiseFile.booleanValue()) {
            List<Path> dirs = NoiseFiles.listNoiseFiles(noiseHistoryBase.resolve("file_noise"), NoiseFiles.noiseFileFilter());
            historyFile = NoiseFiles.findFileNoise(beams.getFileKey(), dirs);
        }
        if (settings.useDayNoiseFile.booleanValue() && historyFile == null) {
            Path dayNoiseFile = NoiseFiles.dayNoiseFile(noiseHistoryBase, beams);
            if (Files.exists(dayNoiseFile)) {
                historyFile = dayNoiseFile;
            }
        }
        if (settings.useSurveyNoiseFile.booleanValue() && historyFile == null) {
            Path surveyNoiseFile = NoiseFiles.surveyNoiseFile(noiseHistoryBase);
            if (Files.exists(surveyNoiseFile)) {
                historyFile = surveyNoiseFile;
            }
        }
        if (settings.useSurveyLowNoiseFile.booleanValue() && historyFile == null) {
            Path surveyNoiseFile = NoiseFiles.surveyLowNoiseFile(noiseHistoryBase);
            if (Files.exists(surveyNoiseFile)) {
                historyFile = surveyNoiseFile;
            }
        }

        if (historyFile != null) {
            copyNoiseLevels(new NoiseFile(historyFile));
        }
    }

    private void copyNoiseLevels(NoiseFile noiseLevels) {
        for (int i = 0; i < this.noiseLevels.length; i++) {
            // The file is queried with 1-based beam numbers, so slot i receives beam i + 1.
            this.noiseLevels[i] = noiseLevels.getNoise(i + 1);
        }
    }

    @Override
    protected void process(PingData data) {
        // Use noise levels from data if available
        if (!settings.useNoiseFile.booleanValue()) {
            data
                    .getRecords(NoiseRecord.class)
                    .forEach(noise -> {
                        short beamIndex = noise.getBeam();
                        // Beam numbers in the records are 1-based.
                        noiseLevels[beamIndex - 1] = noise.getNoiseLevel();
                    });
        }

        data.getRegions().forEach(region -> {
            if (region.getSampleCount() > 0) {
                BeamRegion detected = detectBlocks(region.getBeamData());
                // The detected region takes the place of the original one in the ping.
                data.removeRegion(region);
                data.addRegion(detected);
            }
        });
    }

    private int getSamplesSeen() {
        return samplesSeen;
    }

    private int getExtractedSamples() {
        return extractedSamples;
    }

    private BeamRegion detectBlocks(BeamSamples requiredData) {
        List<LineSegment> blocks = new ArrayList<>();

        float[] samples = requiredData.getValues();
        float[] range = requiredData.getRanges();
        samplesSeen += samples.length;

        int beamIndex = requiredData.getBeamNumber();
        float noiseLevel = noiseLevels[beamIndex - 1];

        // With noise level 100 and the default factors, a line starts at a sample of at least 115
        // and extends over samples of at least 110.
        float detectionThreshold = noiseLevel * settings.detectionThresholdFactor.floatValue();
        float backStepThreshold = noiseLevel * settings.backstepLevelFactor.floatValue();

        for (int i = 0; i < samples.length; i++) {
            if (samples[i] >= detectionThreshold) {
                // Line begin found

                int lineFirst = 0;
                int lineLast = samples.length - 1;

                // Backstep to find start of line
                // Make sure we are not exceeding array bounds
                for (int j = i - 1; j >= 0; j--) {
                    if (samples[j] < backStepThreshold) {
                        // The line begins just after the nearest earlier sample below the backstep
                        // level.
                        lineFirst = j + 1;
                        break;
                    }
                }

                // Read forward to find end of line
                for (int j = i; j < samples.length; j++) {
                    if (samples[j] < backStepThreshold) {
                        // lineLast is the first sample below the backstep level and serves as the
                        // exclusive end: samples 3 to 7 above the level and sample 8 below give
                        // lineFirst 3, lineLast 8, length 5, and ranges 3 to 7 copied.
                        lineLast = j;
                        break;
                    }
                }

                int lineLength = lineLast - lineFirst;
                // Line processing
                if (lineLength >= settings.minLineLength.intValue()) {
                    extractedSamples += lineLength;
                    LineSegment newBlock = new LineSegment(
                        lineFirst,
                        Arrays.copyOfRange(range, lineFirst, lineLast),
                        null
                    );
                    blocks.add(newBlock);
                }

                // Continue the search after the end of this line
                i = lineLast;

            }

        } // End main data processing

        return new LineRegion(requiredData, blocks);
    }

}
