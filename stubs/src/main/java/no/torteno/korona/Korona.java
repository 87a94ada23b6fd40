// Stand-in for the processing engine's application class: its version and its home folder.
package no.torteno.korona;

import java.nio.file.Path;

/**
 * The home folder is {@code -Dno.torteno.korona.home=DIR}, else {@code .korona} in the user's home folder.
 */
public final class Korona {

    public static final String VERSION = "1.0";

    /**
     * The version the engine's programs show.
     */
    public static final String APP_VERSION = VERSION;

    private static final Korona ENGINE = new Korona();

    private Korona() {
    }

    /** The engine the host runs in its own process. */
    public static Korona getEngine() {
        return ENGINE;
    }

    /** The folder of the engine's configuration files (in its home folder). */
    public Path getConfiguration() {
        return getHomeDir().resolve("config");
    }

    public static Path getHomeDir() {
        String home = System.getProperty("no.torteno.korona.home");
        return home != null ? Path.of(home) : Path.of(System.getProperty("user.home"), ".korona");
    }

    /**
     * The same as {@link #getHomeDir()}.
     */
    public static Path getHomeDirectory() {
        return getHomeDir();
    }
}
