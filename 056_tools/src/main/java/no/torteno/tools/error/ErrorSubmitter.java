/*
 * Runs in the background to send one error report. The report is a JSON object that ReportBuilder
 * builds from the context, the error severity and the user's message, followed by a blank line and
 * the raw log file, all posted as one HTTP body. An IOException from building or posting is logged
 * as a warning and not rethrown.
 */
package no.torteno.tools.error;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Level;

import no.torteno.tools.MathUtils;
import no.torteno.tools.events.ReportBuilder;
import no.torteno.tools.events.Severity;
import no.torteno.tools.net.HttpClient;

class ErrorSubmitter implements Runnable {

    private final Bootstrap context;
    private final String message;

    ErrorSubmitter(Bootstrap context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // The whole body is built in memory before posting, so the log file is read completely
            // into it.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            Map<String, Object> map = ReportBuilder.build(context, Severity.error, message);
            new ObjectMapper().writeValue(buffer, map);
            buffer.write("\n\n".getBytes(MathUtils.CHARSET));
            Path logFile = context.getLogFile();
            if (logFile != null) {
                Files.copy(logFile, buffer);
            } else {
                // The placeholder line takes the log's place, so the body keeps the same shape
                // when there is no log.
                buffer.write("No log file\n".getBytes(MathUtils.CHARSET));
            }
            HttpClient.post(new URL("http://internal.example/service/rest/error"),
                    buffer.toByteArray());
        } catch (IOException e) {
            ErrorLogs.Log.log(Level.WARNING, "Submitting error failed", e);
        }
    }

}
