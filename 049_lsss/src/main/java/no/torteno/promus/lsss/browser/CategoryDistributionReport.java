/*
 * Writes two column-aligned text tables about the schools whose source extent starts inside a ping
 * range: one row per school, and one row per ping of each such school. Each row gives a running
 * number, the school's category fractions from its first correction, and the value texts of the
 * school's or ping's pages. Header labels and column widths come from the sections of
 * SchoolAspects. Category ids from corrections become English initials through a map built once in
 * the constructor.
 */
package no.torteno.promus.lsss.browser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.corrections.Correction;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.value.Value;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.promus.lsss.grow.NtDatePings;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

/**
 * Handles generation of category table output.
 */
public final class CategoryDistributionReport {
    private final SchoolAspects source;
    private final Collection<School> samples;

    private final Map<Integer, AcousticCategory> categoriesById;

    public CategoryDistributionReport(SchoolAspects source, Collection<School> samples, List<AcousticCategory> categories)
    {
        this.source = source;
        this.samples = samples;

        categoriesById = indexCategories(categories);
    }

    private static Map<Integer, AcousticCategory> indexCategories(List<AcousticCategory> categories) {
        Map<Integer, AcousticCategory> map = new HashMap<>();

        for (AcousticCategory item : categories) {
            // Keyed by the category id inside the composite id; a later category with the same id
            // replaces an earlier one.
            map.put(item.getCompId().getAcousticCategory(), item);
        }
        return map;
    }

    public void write(PrintWriter schoolStream, PrintWriter pingStream, PingRange selection) {
        writeSchoolSummary(schoolStream, selection);
        writePingDetails(pingStream, selection);
    }

    private void writeSchoolSummary(PrintWriter stream, PingRange selection) {
        List<String> headers = new ArrayList<>();
        headers.add("School");
        headers.add("CategoryDistribution");
        // Fixed columns start as wide as their header text, e.g. 6 for School; aspect columns then
        // add their own labels and widths.
        List<Integer> widths = computeWidths(headers);
        collectLabels(source.getAspects(), headers, widths);
        ColumnWriter.writeRow(stream, headers, widths, true);

        // Numbers count only written schools, so skipped schools leave no gaps: the third school
        // inside the range is numbered 3.
        int count = 1;
        for (School sample : samples) {
            // A school is included when the lower bound of its source extent lies in the
            // selection, whatever its upper bound.
            if (!selection.contains(sample.getSourceData().getExtent().lower)) {
                continue;
            }

            List<String> row = new ArrayList<>();
            row.add(Integer.toString(count));
            row.add(formatCategories(sample, categoriesById));
            collectHeaders(sample.getDataSource().getPages(), row);

            ColumnWriter.writeRow(stream, row, widths, true);

            count++;
        }
    }

    private void writePingDetails(PrintWriter stream, PingRange selection) {
        List<String> labels = new ArrayList<>();
        labels.add("School");
        labels.add("Ping");
        labels.add("CategoryDistribution");
        List<Integer> widths = computeWidths(labels);
        collectLabels(source.getDistributions(), labels, widths);
        ColumnWriter.writeRow(stream, labels, widths, true);

        int sampleCount = 1;
        for (School sample : samples) {
            if (!selection.contains(sample.getSourceData().getExtent().lower)) {
                continue;
            }
            // Ping numbers restart at 1 for each school.
            int pingCount = 1;
            for (NtDatePings ping : sample.getEntries().values()) {
                List<String> row = new ArrayList<>();
                row.add(Integer.toString(sampleCount));
                row.add(Integer.toString(pingCount));
                // Each ping row repeats the school's category text, since the fractions come from
                // the school rather than the ping.
                row.add(formatCategories(sample, categoriesById));
                collectHeaders(ping.getPages(), row);
                ColumnWriter.writeRow(stream, row, widths, true);
                pingCount++;
            }
            sampleCount++;
        }
    }

    private static String formatCategories(School sample, Map<Integer, AcousticCategory> categoriesById)
    {
        Correction correction = sample.getFirstCorrection();
        // Schools without a defined first correction get N/A in place of the quoted list.
        if (!correction.isDefined()) {
            return "N/A";
        }
        char QUOTE = '"';
        char SEPARATOR = ';';
        StringBuilder result = new StringBuilder();
        result.append(QUOTE);
        int index = 0;
        // Builds one quoted field of alternating initials and fractions, all separated by
        // semicolons; fractions {1: 0.6, 2: 0.4} with initials A and B give "A;0.60;B;0.40"
        // including the quotes, which keep the semicolons inside one column.
        for (Map.Entry<Integer, Float> entry : correction.getFractions().entrySet()) {
            AcousticCategory c = categoriesById.get(entry.getKey());
            String name = c.getEnglishInitials();

            if (index == 0) {
                result.append(name);
            } else {
                result.append(SEPARATOR).append(name);
            }
            result.append(SEPARATOR).append(Formats.format("%.2f", new Object[]{entry.getValue()}));
            index++;
        }
        result.append(QUOTE);
        return result.toString();
    }

    private static void collectLabels(List<? extends Section<? extends ComponentNode>> sections, List<String> labels, List<Integer> widths) {
        for (Section<? extends ComponentNode> node : sections) {
            for (Value item : node.getItem().getChildren()) {
                // Labels and widths must stay paired one to one, otherwise the headers and the
                // widths list passed to ColumnWriter drift apart.
                assert item.getWidths().size() == item.getLabels().size() : item;
                labels.addAll(item.getLabels());
                widths.addAll(item.getWidths());
            }
        }
        assert labels.size() == widths.size();
    }

    /**
     * Appends the column values of a family of nodes to a row
     *
     * @param nodes list of nodes
     * @param row list to append values to
     */
    private static void collectHeaders(List<? extends ComponentNode> nodes, List<String> row) {
        for (ComponentNode node : nodes) {
            for (Value item : node.getChildren()) {
                Collection<String> headers = item.getValueTexts();
                // Each value yields one text per label, so data cells line up with the header
                // columns built by collectLabels.
                assert headers.size() == item.getLabels().size() : item;

                row.addAll(headers);
            }
        }
    }

    /**
     * Computes column widths from header width
     *
     * @param headers list of headers
     * @return list of column widths
     */
    private static List<Integer> computeWidths(List<String> headers) {
        List<Integer> result = new ArrayList<>();
        for (String hdr : headers) {
            result.add(hdr.length());
        }
        return result;
    }
}
