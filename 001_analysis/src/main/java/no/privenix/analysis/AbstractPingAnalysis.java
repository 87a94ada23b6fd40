package no.privenix.analysis;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.format.DateTimeFormatter;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.StringParameter;
import no.torteno.tools.time.TimeUtils;

import org.jspecify.annotations.Nullable;

/**
 * Base class for ping-driven analysis modules.
 * <p>  
 * The results are displayed and are saved to a csv file.
 * </p>
 */
public abstract class AbstractPingAnalysis extends SimplePingModule {

    /**
     * Formats dates and times in the format used for export result files.
     */
    public static final DateTimeFormatter dateFormat = TimeUtils.createUTCDateTimeFormatter("yyyyMMdd");
    /**
     * Both formatters use UTC, matching the LocalDateTime values the writers build with
     * ZoneOffset.UTC, so the date and time columns agree.
     */
    public static final DateTimeFormatter timeFormat = TimeUtils.createUTCDateTimeFormatter("HHmmss");

    
    
    /**
     * The user-visible analysis name.
     */
    public final StringParameter nameParameter = new StringParameter(
            new Name("Name"),
            "",
            "The name of this analysis module. Used in result file name");
    
    /**
     * True while a new result is created for every computation.
     */
    private boolean configPending = true;
    
    /**
     * The current analysis accumulator.
     */
    private @Nullable AnalysisOutput result;

    protected AbstractPingAnalysis() {
        
    }

    /**
     * Keeps the current result for later computations instead of creating a new one for each.
     */
    public void markConfigured() {
        configPending = false;
    }

    /**
     * Returns whether a new result is created for every computation.
     *
     * @return true while a new result is created for every computation
     */
    boolean isConfigPending() {
        return configPending;
    }

    /**
     * The default file extension, can be overwritten in subclasses.
     */
    public String getFileExtension() {
        return ".csv";
    }

    /**
     * Creates a ping computation that feeds this analysis and reports results.
     *
     * @param cc the active computation context
     * @param source the ping source being processed
     * @return the ping-driven computation, or null if no result could be created
     */
    @Override
    public @Nullable SimplePingModuleComputation createComputation(ComputationContext cc, PingSource source) {
        // While configPending is true, each computation gets a fresh result. After markConfigured,
        // the existing result is reused so data accumulates across computations. A null result is
        // always retried.
        if (result == null || configPending) {
            result = createResult(source.getPingConfiguration());
        }
        // createResult may return null. In that case no computation is created for this source.
        if (result == null) {
            return null;
        }

        return new PingAnalysisComputation(this, cc, source, result);
    }
    
    
    /**
     * Sets up an AnalysisOutput for this module and PingConfiguration. 
     * 
     * @param configuration the configuration of the analyzed source
     * @return the created AnalysisOutput, or null if no output could be configured
     */
    public abstract @Nullable AnalysisOutput createResult(PingConfiguration configuration);
    
    /**
     * Clears the current accumulator.
     */
    public void clearResult() {
        // The next createComputation builds a new result, even after markConfigured.
        result = null;
    }
    
    /**
     * Flushes the current accumulator.
     */
    public void flushResult() {
        // Before the first computation or after clearResult, there is nothing to flush.
        if (result == null) {
            return;
        }

        result.flushResult();
    }
    
    /**
     * Writes the results to the given PrintWriter.
     * 
     * @param out the target buffer for the results.
     */
    public void writeResult(PrintWriter out) {
        // With no result nothing is written, so renderResult returns an empty string.
        if (result == null) {
            return;
        }
        result.writeResult(out);
    }

    /**
     * Returns the accumulated results in a displayable and saveable format (csv).
     * 
     * @return the results as a string in csv format
     */
    public String renderResult() {
        StringWriter buffer = new StringWriter();
        // Closing the PrintWriter flushes it into the buffer before toString reads it.
        try (PrintWriter pw = new PrintWriter(buffer)) {
            writeResult(pw);
        }
        return buffer.toString();
    }

}
