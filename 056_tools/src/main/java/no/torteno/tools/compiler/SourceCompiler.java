/*
 * Holds the path of the compiler's work folder, built under the JVM's temporary folder when the
 * class loads; nothing here creates it.
 */
package no.torteno.tools.compiler;

import java.nio.file.Path;

/**
 * Compiles Java source in memory. The file objects of the compiled classes are named in its work folder.
 */
final class SourceCompiler {

    static final Path WORK_DIR = Path.of(System.getProperty("java.io.tmpdir"), "torteno-compiler");

    private SourceCompiler() {
    }
}
