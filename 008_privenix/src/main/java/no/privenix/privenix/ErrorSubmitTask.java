/*
 * Sends one error report to the error endpoint as a single POST. The body holds the report's error
 * event as JSON, then a blank line, then the raw log file bytes, or a "No log file" line when the
 * report has no log. The body is built fully in memory first. An IOException at any step is logged
 * as a warning, and the report is then dropped without a retry.
 */
package no.privenix.privenix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import no.torteno.tools.Tools;
import no.torteno.tools.adm.EventType;
import no.torteno.tools.adm.Events;
import no.torteno.tools.http.Http;
import no.torteno.tools.log.ErrorReport;
import no.torteno.tools.log.Logs;
import no.torteno.tools.util.Json;

final class ErrorSubmitTask implements Runnable {

    private final ErrorReport report;
    private final String description;

    ErrorSubmitTask(final ErrorReport report, final String description) {
        this.report = report;
        this.description = description;
    }

    @Override
    public void run() {
        try {
            var baos = new ByteArrayOutputStream();

            Map<String, Object> obj = Events.create(report, EventType.ERROR, description);
            Json.MAPPER.writeValue(baos, obj);
            // The two newlines set the JSON part apart from the log text that follows it.
            baos.write("\n\n".getBytes(Tools.CHARSET));

            var logFile = report.getLogFile();
            if (logFile != null) {
                Files.copy(logFile, baos);
            } else {
                baos.write("No log file\n".getBytes(Tools.CHARSET));
            }

            Http.post(Tools.uri(ApiUrls.ERROR_URL), baos.toByteArray());
        } catch (IOException ex) {
            Logs.LOGGER.log(Level.WARNING, "Submitting error failed", ex);
        }
    }

}
