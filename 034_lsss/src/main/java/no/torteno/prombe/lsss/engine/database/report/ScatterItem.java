/*
 * Writes report item 2 to PrombeScatter.txt. The header adds the distance span and the category
 * codes followed by ALL, and each print writes one block for the accumulator's current scatter
 * record. A block opens with an S line of date, time, distance and transducer depth. It then has
 * one line per category and theta channel, holding the sums array values indexed by category,
 * theta channel and range.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.PrintWriter;
import java.util.Locale;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;

/**
 * One block per scatter record: its date, time, sailed distance and transducer depth, then a line per category
 * (and the categories together) and theta channel with the Sv of each range index from the lowest to the highest.
 */
final class ScatterItem extends ReportItem {

    ScatterItem(PrombeReportProvider report) {
        super(report, 2, "PrombeScatter.txt");
    }

    @Override
    void writeHeader(PrintWriter out, ScatterAccumulator ac, float first, float last) {
        // Locale.ROOT keeps a dot as the decimal sign in any default locale, and %% prints a
        // literal percent sign.
        out.printf(Locale.ROOT, "%% DISTANCE: %.2f - %.2f%n", first, last);
        StringBuilder categories = new StringBuilder("% CATEGORIES:");
        for (int i = 0; i < ac.getCategoryCount(); i++) {
            AcousticCategory category = ac.getCategory(i);
            categories.append(' ').append(category.getCompId().getAcousticCategory());
        }
        out.println(categories.append(" ALL"));
    }

    @Override
    void print(ScatterAccumulator ac) {
        Scatter2D scatter = ac.getScatter();
        // Without a current scatter record this call writes nothing.
        if (scatter == null) {
            return;
        }
        PrintWriter out = out();
        Observation observation = ac.getObservation();
        // A missing observation is written as distance 0 instead of failing.
        out.printf(Locale.ROOT, "S %d %d %.2f %.1f%n", scatter.getCompId().getObservationDate(),
                scatter.getCompId().getObservationTime(), observation == null ? 0f : observation.getDistance(),
                ac.getTransducerDepth());
        ac.warnIfTooManyRanges();
        int categoryCount = ac.getCategoryCount();
        float[][][] sums = ac.getSums();
        // The upper theta and range limits are clamped to the sums array, so a maximum range of 50
        // with 40 range slots stops at index 39.
        int lastTheta = Math.min(ac.toThetaChannel(ac.getMaxTheta()), sums[0].length - 1);
        int lastRange = Math.min(ac.getMaxRange(), sums[0][0].length - 1);
        // The loop runs to categoryCount inclusive, and that last index is the ALL line, so
        // sums[categoryCount] is read as well.
        for (int category = 0; category <= categoryCount; category++) {
            String label = category < categoryCount
                    ? Integer.toString(ac.getCategory(category).getCompId().getAcousticCategory()) : "ALL";
            for (int theta = ac.toThetaChannel(ac.getMinTheta()); theta <= lastTheta; theta++) {
                StringBuilder line = new StringBuilder(label).append(' ').append(ac.toThetaIndex(theta));
                for (int range = ac.getMinRange(); range <= lastRange; range++) {
                    // %.3g keeps three significant digits, so 12.345 is written as 12.3.
                    line.append(String.format(Locale.ROOT, " %.3g", sums[category][theta][range]));
                }
                out.println(line);
            }
        }
    }
}
