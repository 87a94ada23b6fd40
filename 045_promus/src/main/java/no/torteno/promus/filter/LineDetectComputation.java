/*
 * Turns each raw segment into a PromusSegment that keeps only runs of samples standing out from
 * the line's noise level. Noise levels are stored per line and come either from a noise file,
 * chosen once in the constructor by priority, or from NoiseStatistics in each frame. filterSegment
 * scales the level into a detection threshold and a lower backstep threshold: a run starts at a
 * sample above the first and is widened both ways while samples stay at or above the second. The
 * totals of samples seen and kept accumulate over all frames.
 */
package no.torteno.promus.filter;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.noise.NoiseFile;
import no.torteno.korona.computation.noise.NoiseFiles;
import no.torteno.korona.data.echo.DataFrame;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.korona.data.echo.model.beam.LineConfiguration;
import no.torteno.korona.data.echo.model.beam.LineInfo;
import no.torteno.korona.data.echo.model.segment.Segment;
import no.torteno.korona.data.echo.model.segment.SegmentData;
import no.torteno.korona.data.statistics.NoiseStatistics;
import no.torteno.promus.core.data.sample.PromusSegment;
import no.torteno.tools.log.Logs;

class LineDetectComputation extends FrameComputation {

    private final LineDetectModule module;
    /**
     * Indexed by line minus 1. Lines without any noise source keep level 0, which makes both
     * thresholds 0.
     */
    private final float[] noiseLevels;
    private int sampleCount;
    private int keptSampleCount;

    LineDetectComputation(LineDetectModule module,
            ComputationContext context,
            DataInput input) {
        super(module, context, input);
        this.module = module;
        LineConfiguration lineConfig = input.getInfo().getLineConfiguration();
        final int lineCount = lineConfig.getLineCount();
        this.noiseLevels = new float[lineCount];
        for (int line = 1; line <= lineCount; line++) {
            LineInfo lineInfo = (LineInfo) lineConfig.getLines().get(line - 1);
            lineInfo.setStatus("Line extracted");
        }
        if (module.useNoiseFile.getValue()) {
            loadNoiseLevels(lineConfig);
        }
    }

    private void loadNoiseLevels(LineConfiguration lineConfig) {
        Path outputDir = getContext().getOutputDirectory();
        if (outputDir == null) {
            Logs.LOG.info("Not reading noise file (no output directory).");
            return;
        }
        // The file noise source comes first, then the day, survey and survey-low files. Each is
        // tried only if its flag is set and no earlier source was found, and the last three only
        // if the file exists.
        Path noiseHistoryDir = outputDir.resolve("medianNoiseHistory");
        Path noiseFile = null;
        // The file noise file has first priority, if it exists
        if (module.useFileNoiseFile.getValue()) {
            var files_with_noise_info = NoiseFiles.listFiles(noiseHistoryDir.resolve("file_noise"),
                    NoiseFiles.noiseFileFilter());
            Path fileNoise = NoiseFiles.findFor(lineConfig.getFilePath(), files_with_noise_info);
            noiseFile = fileNoise;
        }
        if (module.useDayNoiseFile.getValue() && noiseFile == null) {
            Path fileNoise = NoiseFiles.dayFile(noiseHistoryDir, lineConfig);
            if (Files.exists(fileNoise)) {
                noiseFile = fileNoise;
            }
        }
        if (module.useSurveyNoiseFile.getValue() && noiseFile == null) {
            Path fileNoise = NoiseFiles.surveyFile(noiseHistoryDir);
            if (Files.exists(fileNoise)) {
                noiseFile = fileNoise;
            }
        }
        if (module.useSurveyLowNoiseFile.getValue() && noiseFile == null) {
            Path fileNoise = NoiseFiles.surveyLowFile(noiseHistoryDir);
            if (Files.exists(fileNoise)) {
                noiseFile = fileNoise;
            }
        }
        // The noise file is read once, here in the constructor, so every frame uses the same
        // levels.
        if (noiseFile != null) {
            NoiseFile noiseFileContents = new NoiseFile(noiseFile);
            applyNoiseFile(noiseFileContents);
        }
    }

    private void applyNoiseFile(NoiseFile noiseFile) {
        for (int i = 0; i < noiseLevels.length; i++) {
            noiseLevels[i] = noiseFile.getNoise(i + 1);
        }
    }

    @Override
    protected void processFrame(DataFrame data) {
        // Without a noise file, levels come from the statistics in each frame and persist for
        // lines that a later frame has no statistics for.
        if (!module.useNoiseFile.getValue()) {
            data.getAll(NoiseStatistics.class).forEach((stats) -> {
                final short line = stats.getLine();
                noiseLevels[line - 1] = stats.getNoiseLevel();
            });
        }
        data.segments().forEach((Segment segment) -> {
            // Segments with no samples are left in the frame unchanged.
            if (segment.getSampleCount() > 0) {
                Segment line = filterSegment(segment.getData());
                data.remove(segment);
                data.add(line);
            }
        });
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getKeptSampleCount() {
        return keptSampleCount;
    }

    private Segment filterSegment(SegmentData segment) {
        final PromusSegment result = new PromusSegment(segment);
        final float[] values = segment.getValues();
        sampleCount += values.length;
        final int line = segment.getLine();
        final float noiseLevel = noiseLevels[line - 1];
        final float detectionThreshold = noiseLevel * module.detectionThresholdFactor.getValue();
        // For example, noise 10 with the default factors gives a detection threshold of 11.5 and a
        // backstep threshold of 11.
        final float backstepThreshold = noiseLevel * module.backstepLevelFactor.getValue();
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= detectionThreshold) {
                // Found at least one sample so big that it exceeds the threshold.
                // This is a line!
                int start = 0;
                int end = values.length - 1;
                // Walks back to the last sample below the backstep threshold; the run starts just
                // after it, or at 0 if none is found.
                for (int j = i - 1; j >= 0; j--) {
                    if (values[j] < backstepThreshold) {
                        start = j + 1;
                        break;
                    }
                }
                // The end index is exclusive. For values 5, 12, 13, 11.2, 10 with thresholds 11.5
                // and 11, detection at index 1 gives start 1 and end 4, so the length is 3.
                for (int j = i; j < values.length; j++) {
                    if (values[j] < backstepThreshold) {
                        end = j;
                        break;
                    }
                }
                final int len = end - start;
                // Runs shorter than minLineLength are dropped, but the scan still skips past them.
                if (len >= module.minLineLength.getValue()) {
                    keptSampleCount += len;
                    final short[] iLine = new short[len];
                    for (int j = 0; j < iLine.length; j++) {
                        iLine[j] = segment.encode(values[start + j]);
                    }
                    result.addEntry(start,
                            iLine);
                }
                // The loop increment resumes the scan after end, so runs never overlap.
                i = end;
            }
        }
        // Called once after all entries are added.
        result.finish();
        return result;
    }
}
