package no.privenix.privenix;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.tools.Utils;
import no.torteno.tools.adm.AppEvent;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.web.WebUtils;

import no.privenix.privenix.ids.Identifier;

final class ErrorReportSubmitter {
    private ErrorReportSubmitter() {}

    /**
     * Posts one body: the JSON error event, a blank line, then the full log text. Returns the ID
     * parsed from the response.
     */
    static Identifier submit(LoggingManager logManager, String description) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JsonUtils.JSON_MAPPER.writeValue(out, AppEvent.create(logManager, AppEvent.Type.error, description));
            out.write("\n\n".getBytes(Utils.UTF_8));
            Path logFile = logManager.getLogFile();
            if (logFile != null) {
                Files.copy(logFile, out);
            }
            else {
                out.write("No log file\n".getBytes(Utils.UTF_8));
            }

            byte[] response = WebUtils.post(URI.create("https://internal.vendor.example/app/rest/error"), out.toByteArray());
            return JsonUtils.JSON_MAPPER.readValue(response, Identifier.class);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Throws the given exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and never checked. The return type only lets the caller write "throw
        // rethrow(t)".
        throw (T) thrown;
    }
}
