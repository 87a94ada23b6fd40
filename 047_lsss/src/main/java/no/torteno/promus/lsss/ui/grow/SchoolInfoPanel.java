/*
 * Shows facts about the current ping and the selected school in two tabbed tables, Corrected and
 * Uncorrected, each backed by its own InfoTableModel. Each update call rebuilds both row lists
 * from scratch: date and time always, then box, volume, surface, elongation and sv values when a
 * school is given. The school's SchoolGrid and AverageSvAspect supply the numbers. Corrected
 * values come from the grid's corrected getters or are scaled by the ratio of uncorrected to
 * corrected volume.
 */
package no.torteno.promus.lsss.ui.grow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.morphology.SchoolGrid;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.tools.Formatter;
import no.torteno.tools.math.geom.Position;
import no.torteno.tools.swing.table.CellRenderers;

import org.jetbrains.annotations.Nullable;

class SchoolInfoPanel {

    private final JPanel root = new JPanel(new BorderLayout());
    /**
     * Date and time are formatted separately so they can appear as two rows.
     */
    private final DateTimeFormatter dateFormat = Formatter.dateTimeFormatter("yyyy.MM.dd");
    private final DateTimeFormatter timeFormat = Formatter.dateTimeFormatter("HH:mm:ss");
    /**
     * The two models are filled in parallel by update, and each backs one tab.
     */
    private final InfoTableModel correctedModel = new InfoTableModel();
    private final InfoTableModel uncorrectedModel = new InfoTableModel();

    SchoolInfoPanel() {
        JComponent tabs = createTabs();
        // The preferred size of 120 by 100 applies to the tab pane as a whole, not to each table.
        tabs.setPreferredSize(new Dimension(120, 100));
        root.add(tabs);

        root.setBorder(BorderFactory.createEmptyBorder());
    }

    JComponent getComponent() {
        return root;
    }

    /**
     * Either argument may be null. A null ping shows N/A for the date and time. A null school
     * leaves only those two rows in each tab.
     */
    void update(@Nullable TimeSlot pointSource, @Nullable School schoolProxy) {
        List<InfoRow> correctedRows = new ArrayList<>();
        List<InfoRow> uncorrectedRows = new ArrayList<>();

        InfoRow displayDate = new InfoRow(
                "Date",
                pointSource != null ? dateFormat.format(pointSource.getTime()) : "N/A");
        InfoRow displayTime = new InfoRow(
                "Time",
                pointSource != null ? timeFormat.format(pointSource.getTime()) : "N/A");
        // The same date and time row objects are shared by both tabs.
        correctedRows.add(displayDate);
        correctedRows.add(displayTime);
        uncorrectedRows.add(displayDate);
        uncorrectedRows.add(displayTime);

        if (schoolProxy != null) {
            // The SchoolGrid aspect is cast without a null check, so a school given here is
            // expected to carry one.
            SchoolGrid grid = (SchoolGrid)
                    schoolProxy.getAspects().get(SchoolGrid.class);

            InfoRow displayCorrectedBox = formatBox(grid.getCorrectedBox());
            InfoRow displayUncorrectedBox = formatBox(grid.getBox());
            correctedRows.add(displayCorrectedBox);
            uncorrectedRows.add(displayUncorrectedBox);

            AverageSvAspect sv = (AverageSvAspect)
                    schoolProxy.getAspects().get(AverageSvAspect.class);

            InfoRow displayCorrectedVolume = new InfoRow(
                    "Volume [m\u00b3]",
                    Formatter.format("%.0f",
                            grid.getCorrectedVolume(sv)));
            // The ratio of uncorrected to corrected volume scales the corrected sv values below.
            // For example, a volume of 1000 with a corrected volume of 800 gives 1.25, so a mean
            // sv of 40 is shown as 50 in the Corrected tab.
            float correctionFactor = grid.getVolume() / grid.getCorrectedVolume(sv);
            InfoRow displayUncorrectedVolume = new InfoRow(
                    "Volume [m\u00b3]",
                    Formatter.format("%.0f",
                            grid.getVolume()));
            correctedRows.add(displayCorrectedVolume);
            uncorrectedRows.add(displayUncorrectedVolume);

            InfoRow displayCorrectedSurface = new InfoRow(
                    "Surface [m\u00b2]",
                    Formatter.format("%.0f",
                            grid.getCorrectedSurface()));
            InfoRow displayUncorrectedSurface = new InfoRow(
                    "Surface [m\u00b2]",
                    Formatter.format("%.0f",
                            grid.getSurface()));
            correctedRows.add(displayCorrectedSurface);
            uncorrectedRows.add(displayUncorrectedSurface);

            InfoRow sizeCorrected = formatElongation(
                    grid.getCorrectedMinElongation(),
                    grid.getCorrectedMaxElongation());

            InfoRow sizeUncorrected = formatElongation(
                    grid.getMinElongation(),
                    grid.getMaxElongation());

            correctedRows.add(sizeCorrected);
            uncorrectedRows.add(sizeUncorrected);

            // The corrected mean sv is the raw mean sv multiplied by the volume ratio.
            InfoRow displayCorrectedSv =
                    new InfoRow(
                            "<html>Average" +
                                    " s<sub>V</sub></html>",
                            Formatter.format("%.0f",
	                            sv.getMeanSv() * correctionFactor));
            InfoRow displayUncorrectedSv =
                    new InfoRow(
                            "<html>Average" +
                                    " s<sub>V</sub></html>",
                            Formatter.format("%.0f",
                                    sv.getMeanSv()));

            correctedRows.add(displayCorrectedSv);
            uncorrectedRows.add(displayUncorrectedSv);

            // 4 * pi * 1852^2
            double correctedSvSumLog10 = 10.0 * Math.log10(
                    sv.getMeanSv() /
                            4.310144483567298E07 *
                            correctionFactor);

            InfoRow displaySvSumLog10 =
                    new InfoRow(
                            "<html>Average" +
                                    " S<sub>v</sub></html>",
                            Formatter.format("%.2f",
                                    correctedSvSumLog10));

            correctedRows.add(displaySvSumLog10);

            // The Uncorrected tab takes its dB value directly from the aspect instead of computing
            // it here.
            InfoRow displayUncorrectedSvSumLog10 =
                    new InfoRow(
                            "<html>Average" +
                                    " S<sub>v</sub></html>",
                            Formatter.format("%.2f",
                                    sv.getMeanSvDb()));
            uncorrectedRows.add(displayUncorrectedSvSumLog10);

            // Scientific notation with up to four fraction digits, for example 123456 is shown as
            // 1.2346E5, using the shared decimal symbols.
            NumberFormat format = new DecimalFormat("0.####E0", Formatter.decimalSymbols());

            // Mean sv times the grid volume, formatted in scientific notation.
            InfoRow displayCorrectedSl = new InfoRow(
                    "<html>s<sub>L</sub> = s<sub>V</sub>" +
                            " * vol</html>",
	                format.format((sv.getMeanSv() * grid.getVolume())));
            correctedRows.add(displayCorrectedSl);

            InfoRow displayUncorrectedSl = new InfoRow(
                    "<html>s<sub>L</sub> = s<sub>V</sub>" +
                            " * vol</html>",
                    format.format(sv.getMeanSv() * grid.getVolume()));

            uncorrectedRows.add(displayUncorrectedSl);
        }

        // Rows are replaced wholesale, and fireTableDataChanged makes each JTable re-read its
        // whole model.
        correctedModel.setRows(correctedRows);
        correctedModel.fireTableDataChanged();
        uncorrectedModel.setRows(uncorrectedRows);
        uncorrectedModel.fireTableDataChanged();
    }

    /**
     * Both elongation values go in one cell with two decimals each, separated by a semicolon.
     */
    private static InfoRow formatElongation(float min, float max) {
        return new InfoRow(
                "<html>E<sub>min</sub>; E<sub>max</sub></html>",
                Formatter.format("%.2f", min)
                        + "; " +
                        Formatter.format("%.2f", max));
    }

    /**
     * The box extents are rounded to whole numbers and joined with asterisks, for example 12*30*8.
     */
    private static InfoRow formatBox(Position corrected) {
        return new InfoRow(
                "Box-xyz [m\u00b3]",
                Formatter.format("%.0f",
                        corrected.x)
                        + "*" +
                        Formatter.format("%.0f",
                                corrected.y)
                        + "*" +
                        Formatter.format("%.0f",
                                corrected.z));
    }

    private JComponent createTabs() {
        JTabbedPane result = new JTabbedPane();
        result.add("Corrected", createTable(correctedModel));
        result.add("Uncorrected", createTable(uncorrectedModel));
        return result;
    }

    /**
     * The table is read-only in practice: cell selection is off and columns cannot be reordered.
     */
    private static JComponent createTable(InfoTableModel model) {
        JTable table = new JTable(model);
        // Two pixels are added to the default row height.
        table.setRowHeight(table.getRowHeight() + 2);
        table.setBackground(Color.WHITE);
        table.setCellSelectionEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);

        // The first column holds the row names and the second holds the right-aligned values.
        TableColumn nameColumn = table.getColumnModel().getColumn(0);
        nameColumn.setMinWidth(70);
        nameColumn.setPreferredWidth(70);

        TableColumn valueColumn = table.getColumnModel().getColumn(1);
        valueColumn.setCellRenderer(CellRenderers.aligned(SwingConstants.RIGHT));
        valueColumn.setMinWidth(70);
        valueColumn.setPreferredWidth(80);

        return new JScrollPane(table);
    }
}
