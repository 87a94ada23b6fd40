/*
 * Turns each channel's samples into echo segments measured against a per-fan noise level. The
 * levels come either from the NoiseRecord items in each ping or, read once at start, from a noise
 * XML file chosen by a fixed fallback order. Each line is swept for samples at or above noise
 * times the detection factor, and each hit grows into a run bounded by samples below noise times
 * the backstep factor. Runs of at least MinLineLength samples become segments of an EchoLine that
 * is added back to the ping, while counters track the samples seen and the samples kept.
 */
package no.torteno.promus.filter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.noise.NoiseFileLocator;
import no.torteno.promus.noise.NoiseHistory;
import no.torteno.tools.DayAndHour;
import no.torteno.tools.logging.Log;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;

/**
 * Extract echoes with values above a threshold relative to the noise level
 * of each fan.
 */
public class NoiseLevelFilter extends SimplePingModule {

    /**
     * The detection threshold is the fan's noise level times this factor: a noise level of 100
     * gives 115.
     */
    public final FloatValueParameter detectionThresholdFactor = new FloatValueParameter(
            new ParameterName("DetectionThresholdFactor"), 1.15f,
            Unit.NONE,
            "Detection threshold factor");

    /**
     * The run around a detection extends while samples stay at or above noise times this factor: a
     * noise level of 100 gives 110.
     */
    public final FloatValueParameter backstepLevelFactor = new FloatValueParameter(
            new ParameterName("BackstepLevelFactor"), 1.1f,
            Unit.NONE,
            "Backstep level factor");

    /**
     * Compared with sampleRangeEnd - sampleRangeStart; shorter runs are dropped, but their samples
     * are still skipped by the sweep.
     */
    public final IntParameter minLineLength = new IntParameter(
            new ParameterName("MinLineLength"), 20,
            Unit.COUNT,
            "Line length in samples");

    /**
     * When false, levels are refreshed from each ping's NoiseRecords. When true, the file is read
     * once at start, and the four file options below become enabled.
     */
    public final BooleanParameter useNoiseFile = new BooleanParameter(
            new ParameterName("UseNoiseFile"), false,
            "Read noise levels from a file");

    public final BooleanParameter useFileNoiseFile = new FileNoiseOption(this,
            new ParameterName("UseFileNoiseFile"), true,
            "Check the noise against file noise file, if available");

    public final BooleanParameter useDayNoiseFile = new DayNoiseOption(this,
            new ParameterName("UseDayNoiseFile"), true,
            "Check the noise against day noise file, if available");

    public final BooleanParameter useSurveyNoiseFile = new SurveyNoiseOption(this,
            new ParameterName("UseSurveyNoiseFile"), true,
            "Check the noise against survey noise file, if available");

    public final BooleanParameter useSurveyLowNoiseFile = new SurveyLowNoiseOption(this,
            new ParameterName("UseSurveyLowNoiseFile"), true,
            "Check the noise against survey low noise file, if available");

    /**
     * Indexed by fan - 1 and sized from the layout's channel count, so fan numbers must lie in
     * 1..channel count.
     */
    private float[] noiseLevels;

    /**
     * Both counters are reset only in initNoise, so they add up over all pings since start.
     */
    private int sampleCount;
    private int keptSampleCount;

    private void initNoise(Ping rawPing) {
        int n = rawPing.getLayout().getChannels();

        // A fresh array starts at zero; if no file supplies levels, both thresholds become 0 for
        // every fan.
        noiseLevels = new float[n];

        if (useNoiseFile.isTrue()) {
            readNoiseFile(rawPing);
        }

        sampleCount = 0;
        keptSampleCount = 0;
    }

    private void readNoiseFile(Ping rawPing) {
        Path outputFolder = getModuleContainer().getOutputDirectory();

        // Without an output directory no noise file is looked up, and the levels keep their
        // current values.
        if (outputFolder == null) {
            Log.LOGGER.info("Not reading noise file (no output directory).");
            return;
        }

        Path noiseFolder = outputFolder.resolve("promusNoise");
        Path noiseFile = null;

        if (useFileNoiseFile.isTrue()) {
            // Find file by time first
            long pingTime = rawPing.getTimeMillis();
            // Only regular files whose names start with file_noise and end in xml are candidates;
            // one of them is then chosen using the first ping's time.
            List<Path> found = NoiseFileLocator.findFiles(
                    noiseFolder,
                    (Path path) -> {
                        String fileName = path.getFileName().toString();
                        return Files.isRegularFile(path)
                        && fileName.startsWith("file_noise")
                        && fileName.endsWith("xml");
                    });

            if (!found.isEmpty()) {
                noiseFile = NoiseFileLocator.findClosest(pingTime, found);
            }
        }

        // Find file by day
        if (useDayNoiseFile.isTrue() && noiseFile == null) {
            DayAndHour pingDate = new DayAndHour(rawPing.getTime());
            Path dayFile
                    = noiseFolder.resolve("day_noise_D" + pingDate.getDay() + ".xml");
            if (Files.exists(dayFile)) {
                noiseFile = dayFile;
            }
        }

        if (useSurveyNoiseFile.isTrue() && noiseFile == null) {
            Path surveyNoiseFile
                    = noiseFolder.resolve("survey_noise.xml");
            if (Files.exists(surveyNoiseFile)) {
                noiseFile = surveyNoiseFile;
            }
        }

        if (useSurveyLowNoiseFile.isTrue() && noiseFile == null) {
            Path surveyNoiseFile
                    = noiseFolder.resolve("survey_noise_low.xml");
            if (Files.exists(surveyNoiseFile)) {
                noiseFile = surveyNoiseFile;
            }
        }

        // If no source matched, the levels keep the zeros from initNoise.
        if (noiseFile != null) {
            NoiseHistory noiseLevelFile
                    = new NoiseHistory(noiseFile);
            loadNoiseLevels(noiseLevelFile);
        }
    }

    private void loadNoiseLevels(NoiseHistory noiseLevelFile) {
        for (int i = 0; i < noiseLevels.length; i++) {
            // Fan i + 1 fills slot i, which matches the fan - 1 indexing used in processPing and
            // extractEchoes.
            noiseLevels[i] = noiseLevelFile.getNoiseHeight(i + 1);
        }
    }

    @Override
    protected void start() {
        // The first ping is used to size the level array and to choose any noise file, so
        // file-based levels stay fixed for the whole input.
        initNoise(peekPing());
    }

    @Override
    protected void processPing(Ping data) {
        // Only fans that have a NoiseRecord in this ping are updated; other fans keep their last
        // level.
        if (!useNoiseFile.isTrue()) {
            // Read all noise data from this ping.
            for (NoiseRecord noise : data.getItems(NoiseRecord.class)) {
                short fan = noise.getChannel();
                noiseLevels[fan - 1] = noise.getNoiseLevel();
            }
        }

        // Lines with no samples are skipped; each other line produces one EchoLine, which is
        // passed to addChannel.
        data.getRecords().forEach(line -> {
            if (line.getSampleCount() > 0) {
                ChannelData lines = extractEchoes(line);
                data.addChannel(lines);
            }
        });
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getKeptSampleCount() {
        return keptSampleCount;
    }

    private ChannelData extractEchoes(ChannelData line) {
        EchoLine echoLine
                = new EchoLine(line);

        // Every sample examined is counted, whether or not it ends up in a segment.
        float[] s = line.getValues();
        sampleCount += s.length;

        // Get the noise level for the line
        int fan = line.getChannel();
        float noiseLevel = noiseLevels[fan - 1];

        final float detectionThreshold
                = noiseLevel * detectionThresholdFactor.getFloat();
        final float backstepThreshold
                = noiseLevel * backstepLevelFactor.getFloat();

        // Find the samples where s[i] >= detectionThreshold
        // Find the backstep at which s[a..b] < backstepThreshold
        // Based on the backstep find the range [a,b]

        int sampleRangeStart;
        int sampleRangeEnd;

        // Sweep
        for (int i = 0; i < s.length; i++) {
            // The sweep triggers only on a sample at or above the detection threshold; lower
            // samples can still join a run through the backstep search.
            if (s[i] >= detectionThreshold) {
                // These defaults apply when no sample below the backstep threshold is found in
                // that direction.
                sampleRangeStart = 0;
                sampleRangeEnd = s.length - 1;

                // Backstep to find lower bound
                for (int j = i - 1; j >= 0; j--) {
                    // The nearest earlier sample below the backstep threshold ends the search, and
                    // the run starts just after it.
                    if (s[j] < backstepThreshold) {
                        sampleRangeStart = j + 1;
                        break;
                    }
                }

                // Step forward to find upper bound
                for (int j = i; j < s.length; j++) {
                    // The first later sample below the backstep threshold becomes the exclusive
                    // end of the run.
                    if (s[j] < backstepThreshold) {
                        sampleRangeEnd = j;
                        break;
                    }
                }

                // Example with a noise level of 100: s = [50, 112, 120, 116, 105] triggers at
                // index 2 (120 >= 115), goes back to 50 for a start of 1, and forward to 105 for
                // an end of 4, so the length is 3.
                int newLength = sampleRangeEnd - sampleRangeStart;
                // Create line for segment if it is long enough.
                if (newLength >= minLineLength.getInt()) {
                    // Create a new line with the selected range
                    keptSampleCount += newLength;
                    short[] sInPhysical = new short[newLength];
                    for (int k = 0; k < sInPhysical.length; k++) {
                        // Each kept value is converted back to the line's physical short form
                        // before it is stored in the segment.
                        sInPhysical[k] = line.toPhysical(s[sampleRangeStart + k]);
                    }
                    echoLine.addSegment(sampleRangeStart, sInPhysical);
                }

                // The loop increment resumes the sweep after sampleRangeEnd, which holds a sample
                // below the backstep threshold. That sample cannot start a new run as long as the
                // backstep factor is not above the detection factor.
                i = sampleRangeEnd;
            }
        }

        // The segments are sorted after they have all been added, before the line is returned.
        echoLine.sortSegments();

        return echoLine;
    }
}
