/*
 * A base for checks that Launcher runs: a subclass does its work in check and reports failure by
 * throwing.
 */
package no.torteno.tools.app;

/**
 * A program part that the {@link Launcher} starts. check() does its work and throws when it
 * fails.
 */
public abstract class Application {

    protected Application() {
    }

    public abstract void check();

    /** Fails the check when the actual value does not equal the expected one. */
    protected static void checkEquals(Object expected, Object actual) {
        // The expected value's equals decides, so a null expected throws NullPointerException and
        // Integer 1 does not equal Long 1.
        if (!expected.equals(actual)) {
            throw new IllegalStateException("Expected " + expected + ", got " + actual);
        }
    }
}
