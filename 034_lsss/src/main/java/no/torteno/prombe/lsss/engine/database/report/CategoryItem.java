/*
 * Writes report item 1 to PrombeCategories.txt: after the survey line it adds a header line, and
 * each print call writes one line per accumulator category with its code and name.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.PrintWriter;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;

/**
 * The survey's report: its acoustic categories with their codes and names, one line each.
 */
final class CategoryItem extends ReportItem {

    CategoryItem(PrombeReportProvider report) {
        super(report, 1, "PrombeCategories.txt");
    }

    @Override
    void writeHeader(PrintWriter out, ScatterAccumulator ac, float first, float last) {
        out.println("% CATEGORY NAME");
    }

    @Override
    void print(ScatterAccumulator ac) {
        // Runs over all categories on every call; with no categories the file holds only its
        // header lines.
        for (int i = 0; i < ac.getCategoryCount(); i++) {
            AcousticCategory category = ac.getCategory(i);
            out().println(category.getCompId().getAcousticCategory() + " " + category.getAcousticCategoryName());
        }
    }
}
