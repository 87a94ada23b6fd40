/*
 * Analysis module configured by a channel, a ping count per bucket, pairs of depth values and a
 * number of decimal places; a CsvResultWriter records its results.
 */
package no.privenix.lsss.analysis;

import java.util.List;

import no.torteno.korona.data.e.h;
import no.torteno.tools.m.B;
import no.torteno.tools.m.P;
import no.torteno.tools.m.U;
import no.torteno.tools.m.X;
import no.torteno.tools.m.ac;
import no.torteno.tools.m.ah;
import no.torteno.tools.m.x;
import no.privenix.lsss.BaseAnalysisModule;
import no.privenix.lsss.ResultWriter;

/**
 * An analysis module which analyses eggs and larvae
 */
public final class EggsAndLarvaeAnalysisModule extends BaseAnalysisModule {
    private final P generalParams = P.f();
    public final x channel = new x(new B("Channel"), 1,
        U.a, X.b(1));
    public final x pingCount = new x(new B("PingCount", "Ping count"), 10,
        U.d, X.b(1));
    /**
     * The default [10, 20] gives one range. The validator returns null for an even-sized list and
     * an error message otherwise.
     */
    public final ah<List<Float>> depthRanges = new ah<>(
        new B("DepthRanges", "Depth ranges"),
        List.of(10f, 20f), U.o,
        given -> given.size() % 2 == 0 ? null : "Must be an even number of values",
        ac.c(ac.e),
        "Comma separated list of min and max depths");
    private final P depthParams = P.f();

    /**
     * The default of 0 prints the mean columns with no decimals, using the format "%.0f".
     */
    public final x decimalPlaces = new x(new B("DecimalPlaces", "Decimal places"), 0, U.d, X.b(0));


    @Override
    public List<? extends no.torteno.tools.m.a<?>> getParameters() {
        return List.of(h, i, name, generalParams, channel, pingCount, depthRanges, depthParams, decimalPlaces);
    }


    /**
     * dataInfo is unused. depthRanges is read only when a writer is constructed, so changes to it
     * apply to the next writer; the writer reads the other parameters each time it uses them.
     */
    @Override
    public ResultWriter createResultWriter(h dataInfo) {
        return new CsvResultWriter(this);
    }
}
