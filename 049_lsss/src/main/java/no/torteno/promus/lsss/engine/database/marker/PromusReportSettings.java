/*
 * A mutable holder with one public field: the sorted set of selected report numbers.
 */
package no.torteno.promus.lsss.engine.database.marker;

import java.util.Set;
import java.util.TreeSet;

/**
 * The report settings kept as JSON beside the report output: the numbers of the reports selected.
 */
public final class PromusReportSettings {

    public Set<Integer> selectedReports = new TreeSet<>();
}
