/*
 * Holds the per-ping value range that the report records for each masked ping.
 */
package no.torteno.prombe.lsss.engine.report.model;

import no.torteno.tools.range.Range;

public class DistributionValues extends ParamBase {
    /**
     * Starts as Range.EMPTY; the ping bindings fill it in, and readSections leaves it at EMPTY
     * when the XML has no element for it.
     */
    public Range value = Range.EMPTY;
}
