/*
 * Common base for analysis modules that turn pings into tabular text. Subclasses implement
 * writeCsv, and renderToString captures that output as a String for the display tabs. The class
 * also holds the module's tab title in analysisName and an enabled flag, which starts as true.
 */
package no.privenix.remote.analysis;

import java.io.PrintWriter;
import java.io.StringWriter;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.TextParameter;

public abstract class BaseAnalysisModule extends SimplePingModule {
    public final TextParameter analysisName =
            new TextParameter(new ParameterName("Name"), "", "The name of this analysis module. Used in result file name");
    private boolean enabled = true;

    protected BaseAnalysisModule() {}

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFileExtension() {
        return ".csv";
    }

    public abstract void writeCsv(PrintWriter pw);

    public String renderToString() {
        StringWriter sw = new StringWriter();
        // Closing the PrintWriter flushes it into the StringWriter before the text is read back.
        try (PrintWriter pw = new PrintWriter(sw)) {
            writeCsv(pw);
        }
        return sw.toString();
    }
}
