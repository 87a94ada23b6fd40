/*
 * Checked exception for failed compilation. One constructor folds the collected compiler
 * diagnostics into the message.
 */
package no.torteno.tools.compiler;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;

public class CompilationException extends Exception {

    public CompilationException(String message) {
        super(message);
    }

    public CompilationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompilationException(DiagnosticCollector<?> diag, String message) {
        super(formatDiagnostics(diag, message));
    }

    /**
     * Each diagnostic message goes on its own line, with null selecting the default locale, and
     * the caller's message comes last. With no diagnostics the result is the message plus a
     * newline.
     */
    private static String formatDiagnostics(DiagnosticCollector<?> diag, String message) {
        StringBuilder sb = new StringBuilder();
        for (Diagnostic<?> d : diag.getDiagnostics()) {
            sb.append(d.getMessage(null)).append('\n');
        }
        sb.append(message).append('\n');
        return sb.toString();
    }
}
