/*
 * A one-method test of whether a file is to be read, so a lambda or method reference can serve.
 */
package no.torteno.tools.gui.file;

import java.nio.file.Path;

/**
 * The files of a folder a file source reads: those of the formats it knows.
 */
@FunctionalInterface
public interface ReaderFactory {

    boolean canRead(Path file);
}
