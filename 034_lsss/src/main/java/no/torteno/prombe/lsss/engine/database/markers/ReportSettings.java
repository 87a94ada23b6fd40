/*
 * Holds the ids of the selected report items as a public mutable list, empty until filled; the ids
 * are those of ReportItem.getId.
 */
package no.torteno.prombe.lsss.engine.database.markers;

import java.util.ArrayList;
import java.util.List;

/**
 * The report items a user selected, by id, as saved beside the reports (JSON).
 */
public class ReportSettings {
    public List<Integer> selectedReports = new ArrayList<>();
}
