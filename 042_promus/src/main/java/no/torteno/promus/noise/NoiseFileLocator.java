/*
 * Selects noise files by the day and hour encoded in their names, and combines per-channel noise
 * across several files. findFiles lists the candidates, and timeOf turns a name into UTC epoch
 * milliseconds. latest or findClosest then picks one file for a given time. The merge methods
 * group every file's levels by channel and reduce each field separately to a median, minimum or
 * maximum, after dropping NaN values.
 */
package no.torteno.promus.noise;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.torteno.tools.files.FileUtils;
import no.torteno.tools.math.Medians;

/**
 * Finds the noise files of a folder by the time in their names (file_noise_D<yyyyMMdd>_T<hour>.xml) and merges the
 * levels of several noise files channel by channel.
 */
public final class NoiseFileLocator {
    /**
     * It is used with find rather than matches, so the tag may sit anywhere in the name and the
     * first occurrence counts; the hour may have one or two digits.
     */
    private static final Pattern DAY_AND_HOUR = Pattern.compile("_D(\\d{8})_T(\\d{1,2})");

    private NoiseFileLocator() {
    }

    /** The files of the folder the filter accepts, by name; none when the folder doesn't exist. */
    public static List<Path> findFiles(Path folder, Predicate<Path> filter) {
        return FileUtils.listFiles(folder).stream().filter(filter).toList();
    }

    /** The start of the hour a file's name tells, in milliseconds; files without it come first. */
    static long timeOf(Path file) {
        Matcher m = DAY_AND_HOUR.matcher(file.getFileName().toString());
        if (!m.find()) {
            return Long.MIN_VALUE;
        }
        int day = Integer.parseInt(m.group(1));
        // The eight digits split into year = day/10000, month = day/100 % 100 and day of month =
        // day % 100, with minutes set to 0. An impossible month, day or hour makes
        // LocalDateTime.of throw.
        LocalDateTime start = LocalDateTime.of(day / 10000, day / 100 % 100, day % 100, Integer.parseInt(m.group(2)), 0);
        // Read as UTC, so the result does not depend on the machine's time zone.
        return start.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The latest file at or before the time; the earliest when all are later. */
    public static Path latest(long time, List<Path> files) {
        // Undated files, at Long.MIN_VALUE, always pass the filter but lose to any dated file that
        // does. So the fallback to the earliest file runs only when every file is dated and later
        // than the time. An empty list throws NoSuchElementException, and on a tie the first file
        // in the list wins.
        return files.stream().filter(file -> timeOf(file) <= time).max(Comparator.comparingLong(NoiseFileLocator::timeOf))
                .orElseGet(() -> files.stream().min(Comparator.comparingLong(NoiseFileLocator::timeOf)).orElseThrow());
    }

    /** The file whose time is closest to the time. */
    public static Path findClosest(long time, List<Path> files) {
        // The difference is taken in double so that an undated file's Long.MIN_VALUE cannot
        // overflow. Example: files at hours 6 and 9 and a time at hour 8 pick the hour-9 file.
        return files.stream().min(Comparator.comparingDouble(file -> Math.abs((double) timeOf(file) - time))).orElseThrow();
    }

    /** Per channel, the median of the files' levels. */
    public static NavigableMap<Integer, NoiseLevels> mergeNoise(List<NoiseHistory> histories) {
        return merge(histories, Medians::median);
    }

    /** Per channel, the lowest of the files' levels. */
    public static NavigableMap<Integer, NoiseLevels> mergeNoiseLow(List<NoiseHistory> histories) {
        return merge(histories, values -> {
            // values is never empty here, because combineValid calls the combiner only with at
            // least one value.
            float low = values[0];
            for (float value : values) {
                low = Math.min(low, value);
            }
            return low;
        });
    }

    /** Per channel, the highest of the files' levels. */
    public static NavigableMap<Integer, NoiseLevels> mergeNoiseHigh(List<NoiseHistory> histories) {
        return merge(histories, values -> {
            float high = values[0];
            for (float value : values) {
                high = Math.max(high, value);
            }
            return high;
        });
    }

    private interface Combiner {
        float combine(float[] values);
    }

    /** NaN levels are left out; a channel with none but NaN gets NaN. */
    private static NavigableMap<Integer, NoiseLevels> merge(List<NoiseHistory> histories, Combiner combiner) {
        // The TreeMap keeps channels in ascending order; a channel missing from some files is
        // combined only from the files that have it.
        NavigableMap<Integer, List<NoiseLevels>> byChannel = new TreeMap<>();
        for (NoiseHistory history : histories) {
            for (Map.Entry<Integer, NoiseLevels> entry : history.entries()) {
                byChannel.computeIfAbsent(entry.getKey(), c -> new ArrayList<>()).add(entry.getValue());
            }
        }
        NavigableMap<Integer, NoiseLevels> merged = new TreeMap<>();
        // Energy and height are filtered separately, so a NaN height in one file does not drop
        // that file's energy. Example: energies 1, NaN, 3 and 5 give the median of 1, 3 and 5,
        // which is 3.
        byChannel.forEach((channel, levels) -> merged.put(channel, new NoiseLevels(
                combineValid(levels.stream().map(l -> l.noiseEnergy).toList(), combiner),
                combineValid(levels.stream().map(l -> l.noiseHeight).toList(), combiner))));
        return merged;
    }

    private static float combineValid(List<Float> values, Combiner combiner) {
        float[] valid = new float[values.size()];
        int n = 0;
        for (float value : values) {
            if (!Float.isNaN(value)) {
                valid[n++] = value;
            }
        }
        // The valid values are copied into an array of exactly n, so the combiner never sees the
        // unused trailing zeros.
        return n == 0 ? Float.NaN : combiner.combine(Arrays.copyOf(valid, n));
    }
}
