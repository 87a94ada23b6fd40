/*
 * Static run settings and number text. The distribution flag and the build time are fixed when the
 * class loads; the rest are stateless helpers. IS_DIST_VERSION is read through
 * getSystemPropertyOrEnv during class initialization, so a property set after Utils is first used
 * changes nothing, and only the exact lowercase "true" counts.
 */
package no.torteno.tools;

import java.time.Instant;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * How this program runs: a distribution or not, a test run or not, and the settings it is given.
 */
public final class Utils {

    /**
     * Whether this is a distribution build. A distribution's launcher says so with the system property or
     * environment variable {@code no.torteno.dist=true}.
     */
    public static final boolean IS_DIST_VERSION = "true".equals(getSystemPropertyOrEnv("no.torteno.dist"));

    /**
     * When this library was built: the build time the licence requests send.
     */
    public static final Instant BUILD_TIME = Instant.ofEpochMilli(1556192720121L);

    private Utils() {
    }

    /** Whether this is a test run: a test framework (JUnit) called the code running on this thread. */
    public static boolean isTestRun() {
        // Only the current thread's frames are walked, so code that a test runs on another thread
        // is not seen as a test run.
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("org.junit.")));
    }

    /** The value formatted by the pattern of {@link String#format}, the same on every machine (a point as decimal mark). */
    public static String format(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    /** A number without a fraction when it is whole (70000.0 as "70000"), else as {@link Double#toString} gives it. */
    public static String toString(double value) {
        // Infinity is excluded because casting it to long would give Long.MAX_VALUE; NaN fails the
        // equality and prints as "NaN".
        return value == Math.rint(value) && !Double.isInfinite(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /** The system property of the given name, else the environment variable, else null. */
    @Nullable
    public static String getSystemPropertyOrEnv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    /**
     * The first element of the type among the items.
     *
     * @throws java.util.NoSuchElementException when none is of the type
     */
    public static <T> T getFirstOrThrow(java.util.Collection<?> items, Class<T> type) {
        // Null items are skipped because isInstance is false for null.
        return items.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
