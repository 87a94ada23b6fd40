package no.torteno.tools;

import java.time.Instant;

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
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("org.junit.")));
    }

    /** The system property of the given name, else the environment variable, else null. */
    @Nullable
    public static String getSystemPropertyOrEnv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
