/*
 * Turns each ping's channel data into per-channel noise levels and writes them to XML. start names
 * the output files from the first ping's time, then reads up to PingHistory pings ahead into the
 * ChannelNoiseWindow map before processing them. processPing feeds each ping to its channel
 * windows, takes each window's median as noise energy with twice that value as noise height,
 * attaches a NoiseRecord per channel, and accumulates statistics and per-ping noise maps.
 * endOfInput writes the history statistics and this file's noise, then rebuilds the day and survey
 * files from the file noise files already in the promusNoise directory.
 */
package no.torteno.promus.noise;

import java.nio.file.Path;
import java.time.Instant;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.tools.DayAndHour;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.xml.XmlWriter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Estimates the noise of each channel as the median of samples taken from the
 * outer part of each beam (within 'detection distance' of the maximal range)
 * over a moving window of recent pings. The estimates are added to the pings
 * and saved to noise files per input file, per day and for the survey.
 */
public class NoiseEstimator
        extends SimplePingModule {

    /**
     * PingHistory bounds both the read-ahead in loadPings and the number of values each
     * ChannelNoiseWindow keeps.
     */
    public final IntParameter pingHistoryCount
            = new IntParameter(new ParameterName("PingHistory", "Ping history"),
                    10,
                    no.torteno.tools.param.Unit.COUNT,
                    "Number of historical pings to use when computing new noise values");
    public final IntParameter noiseSamplesPerBeam
            = new IntParameter(new ParameterName("NoiseSamplesPerBeam", "Noise samples per beam"),
                    100,
                    no.torteno.tools.param.Unit.COUNT,
                    "Number of samples to extract per beam for noise calculation (median)");
    /**
     * DetectionDistance is passed to each new window and must be at least 0 metres.
     */
    public final FloatValueParameter detectionDistance
            = new FloatValueParameter(new ParameterName("DetectionDistance", "Detection distance"),
                    50.0f,
                    no.torteno.tools.param.Unit.METRES,
                    "The outer distance for each beam used for noise detection",
                    Validators.atLeast(0.0f));
    /**
     * Per-channel statistics of noise energy and of noise height over the processed pings;
     * recordNoise always updates both, so they hold the same channel keys.
     */
    private final Map<Integer, ChannelStats> noiseEnergyStats = new TreeMap<>();
    private final Map<Integer, ChannelStats> noiseHeightStats = new TreeMap<>();
    /**
     * History, per-file, per-day and survey output paths; each is null when the input name ends in
     * .lsss-ss or there is no output directory.
     */
    private Path historyPath;
    private Path fileNoisePath;
    private Path dayNoisePath;
    private Path surveyNoisePath;
    /**
     * One noise map per processed ping, combined by NoiseFileLocator.mergeNoise into this file's
     * noise at end of input.
     */
    private List<NoiseHistory> dailyNoiseMaps = new ArrayList<>();
    /**
     * Moving noise windows per channel.
     */
    private final Map<Integer, ChannelNoiseWindow> channelWindows
            = new TreeMap<>();
    /**
     * File name stems in the promusNoise output directory; file noise names add _D<day>_T<hour>
     * and day noise names add _D<day>.
     */
    public static final String FILE_NOISE = "file_noise";
    public static final String DAY_NOISE = "day_noise";
    public static final String SURVEY_NOISE = "survey_noise";
    public static final String SURVEY_NOISE_LOW = "survey_noise_low";
    public static final String SURVEY_NOISE_HIGH = "survey_noise_high";
    public static final String PROMUS_NOISE = "promusNoise";

    @Nullable
    private Path resolveHistoryPath() {
        Path input = getModuleContainer().getCurrentFile();
        if (input.getFileName().toString().endsWith(".lsss-ss")) {
            return null;
        }
        Path outputDir = getModuleContainer().getOutputDirectory();
        if (outputDir != null) {
            Path subDir = outputDir.resolve(PROMUS_NOISE).resolve("history");
            // The history subdirectory is created here while the path is resolved.
            FileUtils.createDirectories(subDir);
            // The input name must contain a dot, otherwise lastIndexOf gives -1 and substring
            // throws; for run1.raw the file becomes noise_history_run1.xml.
            String file = input.getFileName().toString();
            file = file.substring(0, file.lastIndexOf('.'));
            return subDir.resolve("noise_history_" + file + ".xml");
        }
        return null;
    }

    /**
     * Returns promusNoise/day_noise_D<day>.xml (where the day noise loader reads it) for the day of the given time. Returns null for
     * .lsss-ss inputs or without an output directory.
     */
    @Nullable
    private Path resolveDayNoisePath(Instant time) {
        Path input = getModuleContainer().getCurrentFile();
        if (input.getFileName().toString().endsWith(".lsss-ss")) {
            return null;
        }
        Path outputDir = getModuleContainer().getOutputDirectory();
        if (outputDir != null) {
            DayAndHour date = new DayAndHour(time);
            int day = date.getDay();
            Path subDir = outputDir.resolve(PROMUS_NOISE);
            return subDir.resolve(DAY_NOISE + "_D" + day + ".xml");
        } else {
            Log.LOGGER.info(
                    "Not saving per day noise file (no output directory).");
        }
        return null;
    }

    /**
     * Returns the path of the low survey noise file.
     *
     * @return The output path, or null if there is no output
     */
    @Nullable
    private Path resolveSurveyLowPath() {
        return resolveNoisePath(SURVEY_NOISE_LOW);
    }

    /**
     * Returns the path of the high survey noise file.
     *
     * @return The output path, or null if there is no output
     */
    @Nullable
    private Path resolveSurveyHighPath() {
        return resolveNoisePath(SURVEY_NOISE_HIGH);
    }

    /**
     * Returns the path of the survey noise file.
     *
     * @return The output path, or null if there is no output
     */
    @Nullable
    private Path resolveSurveyNoisePath() {
        return resolveNoisePath(SURVEY_NOISE);
    }

    /**
     * Returns the path to save the noise file based on the day and hour of the
     * given time.
     *
     * @return The output path, or null if there is no output
     */
    @Nullable
    private Path resolveFileNoisePath(Instant time) {
        DayAndHour date = new DayAndHour(time);
        int day = date.getDay();
        int hour = date.getHour();

        // For a first ping on day D and hour H this gives promusNoise/file_noise_D<D>_T<H>.xml,
        // the pattern that dayNoiseMatcher and fileNoiseMatcher later select.
        return resolveNoisePath(FILE_NOISE + "_D" + day + "_T" + hour);
    }

    @Nullable
    private Path resolveNoisePath(String filename) {
        // The .lsss-ss and output-directory checks are shared by the file and survey paths; the
        // day path repeats them itself.
        Path input = getModuleContainer().getCurrentFile();
        if (input.getFileName().toString().endsWith(".lsss-ss")) {
            return null;
        }
        Path outputDir = getModuleContainer().getOutputDirectory();
        if (outputDir != null) {
            Path subDir = outputDir.resolve(PROMUS_NOISE);
            return subDir.resolve(filename + ".xml");
        } else {
            Log.LOGGER.info(
                    "Not saving" + filename
                    + " (no output directory).");
        }
        return null;
    }

    @Override
    protected void start() {
        super.start();
        historyPath = resolveHistoryPath();

        // The day and hour come from the ping peekPing returns, and these paths are resolved
        // before loadPings starts consuming pings.
        fileNoisePath = resolveFileNoisePath(peekPing().getTime());
        dayNoisePath = resolveDayNoisePath(peekPing().getTime());
        surveyNoisePath = resolveSurveyNoisePath();

        loadPings();
    }

    @Override
    protected void reset() {
        super.reset();
        // Windows, output paths and collected per-ping maps are cleared; the file-level names are
        // resolved again only in start.
        channelWindows.clear();
        fileNoisePath = null;
        dayNoisePath = null;
        surveyNoisePath = null;
        dailyNoiseMaps.clear();
    }

    private void loadPings() {
        // store initial set of pings
        List<Ping> initialPings = new ArrayList<>();
        // Reads at most PingHistory pings, fewer if input ends first, and feeds all of them to the
        // windows before any is processed, so the first emitted pings already see a window that
        // holds the following pings.
        while (initialPings.size() < pingHistoryCount.getInt()) {
            Ping ping = nextPing();
            if (ping == null) {
                break;
            }
            initialPings.add(ping);
            feedChannelWindows(ping);
        }

        // Only after the read-ahead are these pings processed and emitted, in their input order.
        for (Ping ping : initialPings) {
            processPing(ping);
            emitPing(ping);
        }
    }

    private void feedChannelWindows(Ping ping) {
        for (ChannelData channelData : (List<ChannelData>) (List) ping.getRecords()) {
            // Windows are created on first sight of a channel with the current parameter values
            // and stay until reset.
            ChannelNoiseWindow channelWindow = channelWindows.get(channelData.getChannel());
            if (channelWindow == null) {
                channelWindow = new ChannelNoiseWindow(
                        noiseSamplesPerBeam.getInt(),
                        pingHistoryCount.getInt(),
                        detectionDistance.getFloat());
                channelWindows.put(channelData.getChannel(), channelWindow);
            }
            channelWindow.addPing(channelData);
        }
    }

    /**
     * The first value for a channel creates its ChannelStats; later values are added to it.
     */
    private void recordNoise(int channelId, float noise, float height) {
        ChannelStats stats = noiseEnergyStats.get(channelId);
        if (stats == null) {
            noiseEnergyStats.put(channelId,
                    new ChannelStats(noise));
        } else {
            stats.addSample(noise);
        }
        stats = noiseHeightStats.get(channelId);
        if (stats == null) {
            noiseHeightStats.put(channelId,
                    new ChannelStats(height));
        } else {
            stats.addSample(height);
        }
    }

    /**
     * The root carries the input file name, and each entry holds the minimum, maximum and average
     * of the energy statistics under the NE- attributes and of the height statistics under the NH-
     * attributes.
     */
    private Document buildHistoryDocument() {
        String file = getModuleContainer().getCurrentFile().getFileName().toString();
        Element root = DocumentHelper.createElement("noiseHistory")
                .addAttribute("file", file);
        // Iterates energy statistics in channel order from the TreeMap; heightStats is found for
        // the same key because recordNoise fills both maps together.
        for (Map.Entry<Integer, ChannelStats> entry : noiseEnergyStats.entrySet()) {
            int channel = entry.getKey();
            ChannelStats noiseStats = entry.getValue();
            ChannelStats heightStats = noiseHeightStats.get(channel);

            root.addElement("entry")
                    .addAttribute("channel", Integer.toString(channel))
                    .addAttribute("NE-min", Float.toString(noiseStats.getMinimum()))
                    .addAttribute("NE-max", Float.toString(noiseStats.getMaximum()))
                    .addAttribute("NE-average", Float.toString(noiseStats.getAverage()))
                    .addAttribute("NH-min", Float.toString(heightStats.getMinimum()))
                    .addAttribute("NH-max", Float.toString(heightStats.getMaximum()))
                    .addAttribute("NH-average", Float.toString(heightStats.getAverage()));
        }
        return DocumentHelper.createDocument(root);
    }

    /**
     * Writes only when a history path was resolved in start.
     */
    private void saveHistory() {
        if (historyPath != null) {
            Document history = buildHistoryDocument();
            XmlWriter.write(history, historyPath);
        }
    }

    protected void processPing(Ping ping) {
        NavigableMap<Integer, NoiseLevels> noiseMap = new TreeMap<>();

        // add the ping to the moving windows
        feedChannelWindows(ping);

        // note that we must go through every channel, not just those in the ping
        for (Map.Entry<Integer, ChannelNoiseWindow> entry : channelWindows.entrySet()) {
            // computeMedian refreshes each window, so a window whose stored values are all NaN
            // gives NaN noise; with noise -70 the map gets height -140.
            entry.getValue().computeMedian();
            float noise = entry.getValue().getNoise();
            noiseMap.put(entry.getKey(),
                    new NoiseLevels(noise, 2 * noise));
        }
        // The per-ping map has no path; it is kept only in memory for the merge in endOfInput.
        dailyNoiseMaps.add(new NoiseHistory(null, noiseMap));

        for (ChannelData channelData : (List<ChannelData>) (List) ping.getRecords()) {
            int channelId = channelData.getChannel();
            // Noise and height default to 0 when no window exists for the channel.
            float noise = 0;
            float height = 0;
            ChannelNoiseWindow channelWindow = channelWindows.get(channelId);
            if (channelWindow != null) {
                noise = channelWindow.getNoise();
                height = 2 * noise;
            }
            NoiseRecord noiseValue = new NoiseRecord(ping.getTime(),
                    (short) channelId,
                    noise,
                    height);
            // Each channel record gets its own NoiseRecord stamped with the ping time, and the
            // same values feed the history statistics.
            ping.add(noiseValue);
            recordNoise(channelId, noise, height);
        }
    }

    @Override
    protected void endOfInput() {
        super.endOfInput();
        saveHistory();
        NavigableMap<Integer, NoiseLevels> noiseMap = NoiseFileLocator.mergeNoise(dailyNoiseMaps);
        // This file's noise is saved first so the day and survey merges below, which read file
        // noise files from disk, include it.
        if (fileNoisePath != null) {
            NoiseHistory fileNoiseHistory = new NoiseHistory(fileNoisePath, noiseMap);
            fileNoiseHistory.save();
        }

        // The day and survey merges need the promusNoise directory; without an output directory
        // they are skipped.
        Path outputDir = getModuleContainer().getOutputDirectory();
        Path outputSubDir = null;
        if (outputDir != null) {
            outputSubDir = outputDir.resolve(PROMUS_NOISE);
        }

        if (dayNoisePath != null && fileNoisePath != null && outputSubDir != null) {
            // Selects the file noise files of the same day as this input's file noise name and
            // merges them into the day file.
            noiseMap = loadNoiseMap(dayNoiseMatcher(fileNoisePath.getFileName().toString()),
                    outputSubDir);
            NoiseHistory dayNoiseHistory = new NoiseHistory(dayNoisePath, noiseMap);
            dayNoiseHistory.save();
        }

        // The survey files merge every file noise file in the directory, using mergeNoise,
        // mergeNoiseLow and mergeNoiseHigh for the normal, low and high variants.
        if (surveyNoisePath != null && fileNoisePath != null && outputSubDir != null) {
            noiseMap = loadNoiseMap(fileNoiseMatcher(), outputSubDir);
            NoiseHistory surveyNoiseHistory = new NoiseHistory(surveyNoisePath, noiseMap);
            surveyNoiseHistory.save();
        }

        // Low and high survey paths are resolved here on demand instead of being stored in fields.
        Path surveyLowPath = resolveSurveyLowPath();
        if (surveyLowPath != null && fileNoisePath != null && outputSubDir != null) {
            noiseMap = loadNoiseMapLow(fileNoiseMatcher(), outputSubDir);
            NoiseHistory surveyNoiseHistory = new NoiseHistory(surveyLowPath, noiseMap);
            surveyNoiseHistory.save();
        }

        Path surveyHighPath = resolveSurveyHighPath();
        if (surveyHighPath != null && fileNoisePath != null && outputSubDir != null) {
            noiseMap = loadNoiseMapHigh(fileNoiseMatcher(), outputSubDir);
            NoiseHistory surveyNoiseHistory = new NoiseHistory(surveyHighPath, noiseMap);
            surveyNoiseHistory.save();
        }
    }

    /**
     * Returns the merged noise from previously saved files selected by the
     * matcher.
     *
     * @param pathMatcher Selects the files to merge
     * @param directory The input directory
     * @return The resulting noise map
     */
    private static NavigableMap<Integer, NoiseLevels> loadNoiseMap(PathMatcher pathMatcher,
            Path directory) {
        // Each matching file is read through the NoiseHistory path constructor, which logs read
        // failures and leaves that history empty.
        List<Path> fileNoiseFiles = FileUtils.listFiles(directory, pathMatcher);
        return NoiseFileLocator.mergeNoise(fileNoiseFiles.stream().map(NoiseHistory::new).
                collect(Collectors.toList()));
    }

    /**
     * Returns the merged low noise from previously saved files selected by the
     * matcher.
     *
     * @param pathMatcher Selects the files to merge
     * @param directory The input directory
     * @return The resulting noise map
     */
    private static NavigableMap<Integer, NoiseLevels> loadNoiseMapLow(PathMatcher pathMatcher,
            Path directory) {
        List<Path> fileNoiseFiles = FileUtils.listFiles(directory, pathMatcher);
        return NoiseFileLocator.mergeNoiseLow(fileNoiseFiles.stream().map(NoiseHistory::new).
                collect(Collectors.toList()));
    }

    /**
     * Returns the merged high noise from previously saved files selected by the
     * matcher.
     *
     * @param pathMatcher Selects the files to merge
     * @param directory The input directory
     * @return The resulting noise map
     */
    private static NavigableMap<Integer, NoiseLevels> loadNoiseMapHigh(PathMatcher pathMatcher,
            Path directory) {
        List<Path> fileNoiseFiles = FileUtils.listFiles(directory, pathMatcher);
        return NoiseFileLocator.mergeNoiseHigh(fileNoiseFiles.stream().map(NoiseHistory::new).
                collect(Collectors.toList()));
    }

    private static PathMatcher dayNoiseMatcher(String filename) {
        // file_noise has ten characters, so len is 12 and skips file_noise_D; the prefix is the
        // next eight characters, where resolveFileNoisePath puts the day. The given name and every
        // candidate file_noise*.xml name must be at least 20 characters long, or substring throws.
        int len = FILE_NOISE.length() + 2;
        String prefix = filename.substring(len, len + 8);
        return (Path file) -> {
            String f = file.getFileName().toString();
            if (f.startsWith(FILE_NOISE) && f.endsWith(".xml")) {
                return f.substring(len, len + 8).equals(prefix);
            }
            return false;
        };
    }

    /**
     * Accepts every file_noise*.xml name, which the survey merges use.
     */
    private static PathMatcher fileNoiseMatcher() {
        return (Path file) -> {
            String f = file.getFileName().toString();
            return f.startsWith(FILE_NOISE) && f.endsWith(".xml");
        };
    }
}
