/*
 * Builds an error report body and posts it to the error endpoint, then parses the response as an
 * `Identifier`. The body is the JSON report, then a blank line, then the raw log file bytes, or a
 * placeholder if there is no log file. Any throwable, checked or not, propagates to the caller
 * unchanged.
 */
package no.privenix.privenix;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.tools.MathUtils;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.events.ReportBuilder;
import no.torteno.tools.events.Severity;
import no.torteno.tools.net.HttpClient;
import no.torteno.tools.util.JsonUtil;

import no.privenix.privenix.ids.Identifier;

final class ErrorReportSubmitter {
    private ErrorReportSubmitter() {}

    static Identifier submit(Bootstrap logManager, String description) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The report JSON is written first, and the log bytes are appended after it.
            JsonUtil.JSON_MAPPER.writeValue(out, ReportBuilder.build(logManager, Severity.error, description));
            out.write("\n\n".getBytes(MathUtils.CHARSET));
            Path logFile = logManager.getLogFile();
            if (logFile != null) {
                Files.copy(logFile, out);
            }
            else {
                out.write("No log file\n".getBytes(MathUtils.CHARSET));
            }

            byte[] response = HttpClient.post(URI.create(ApiUrls.ERROR_URL).toURL(), out.toByteArray());
            return JsonUtil.JSON_MAPPER.readValue(response, Identifier.class);
        }
        catch (Throwable t) {
            // `T` is inferred as an unchecked type, so checked exceptions escape without a
            // `throws` clause. The `throw` keyword only satisfies the compiler, since `rethrow`
            // never returns.
            throw rethrow(t);
        }
    }

    // Throws the given exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
