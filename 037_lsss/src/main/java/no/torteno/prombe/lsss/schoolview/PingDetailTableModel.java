/*
 * Table model with one label and one value per row, describing a single school: date, time,
 * bounding box, extent ratios, volume, mean sV in linear and decibel form, and sV times volume.
 * Values are read from the school's statistics on every getValueAt call, so callers refresh the
 * table by firing row updates. The value column stays blank unless the school set holds exactly
 * one school.
 */
package no.torteno.prombe.lsss.schoolview;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustics.units.Decibels;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolSet;
import no.torteno.tools.Formatting;
import no.torteno.tools.math.vector.Vector3;

class PingDetailTableModel extends AbstractTableModel {
    /**
     * These indices follow the order of ROW_LABELS, but getValueAt switches on literal numbers, so
     * both must change together.
     */
    private static final int PARAM_DATE = 0;
    private static final int PARAM_TIME = 1;
    private static final int PARAM_BOX = 2;
    private static final int PARAM_E_RANGE = 3;
    private static final int PARAM_VOLUME = 4;
    private static final int PARAM_AVG_SV = 5;
    private static final int PARAM_AVG_SV_DB = 6;
    private static final int PARAM_SL = 7;
    private static final String[] COLUMN_NAMES = new String[]{"Parameter", "Value"};
    private static final String[] ROW_LABELS = new String[]{"Date", "Time", "Box-xyz [m\u00b3]", "<html>E<sub>min</sub>; E<sub>max</sub></html>", "Volume [m\u00b3]", "<html>Average s<sub>V</sub>", "<html>Average S<sub>v</sub> [dB]</html>", "<html>s<sub>L</sub> = s<sub>V</sub>*vol"};
    private static final DateTimeFormatter DATE_FORMAT = Formatting.dateTimeFormatter("yyyy.MM.dd");
    private static final DateTimeFormatter TIME_FORMAT = Formatting.dateTimeFormatter("HH:mm:ss");
    /**
     * Up to four fraction digits after one leading digit, e.g. 0.000123456 becomes 1.2346E-4, with
     * the separator taken from Formatting.decimalSymbols().
     */
    private static final DecimalFormat SCIENTIFIC_FORMAT = new DecimalFormat("0.####E0", Formatting.decimalSymbols());
    private final SchoolSet source;

    PingDetailTableModel(SchoolSet source) {
        this.source = source;
    }

    @Override
    public int getRowCount() {
        return ROW_LABELS.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return ROW_LABELS[rowIndex];
        }
        // With zero or several schools the value is blank rather than taken from one of them.
        if (this.source.getSchools().size() != 1) {
            return "";
        }
        School ping = this.source.getSchools().iterator().next();
        switch (rowIndex) {
            case 0: {
                // Read from the first ping of the school's range, cast to Ping.
                return DATE_FORMAT.format(((Ping) ping.getRange().first).getTime());
            }
            case 1: {
                return TIME_FORMAT.format(((Ping) ping.getRange().first).getTime());
            }
            case 3: {
                Vector3 box = ping.getParameters().statistics.box;
                // The x and y extents divided by z; a 40×20×10 box gives the ratios 4 and 2.
                return Formatting.formatCompact(box.x / box.z) + "; " + Formatting.formatCompact(box.y / box.z);
            }
            case 2: {
                Vector3 box = ping.getParameters().statistics.box;
                return Formatting.formatCompact(box.x) + "\u00d7" + Formatting.formatCompact(box.y) + "\u00d7" + Formatting.formatCompact(box.z);
            }
            case 4: {
                return Formatting.formatValue(ping.getParameters().statistics.volume, false);
            }
            case 6: {
                return Formatting.formatValue(Decibels.fromLinear(ping.getParameters().statistics.averageSv), false);
            }
            case 5: {
                return Formatting.formatValue(ping.getParameters().statistics.averageSv, false);
            }
            case 7: {
                // Linear mean sV times volume; sV 2e-6 over 500 m³ gives 0.001, shown as 1E-3.
                double SL = ping.getParameters().statistics.averageSv * ping.getParameters().statistics.volume;
                return SCIENTIFIC_FORMAT.format(SL);
            }
        }
        // Only a row outside 0–7 reaches here.
        throw new IllegalArgumentException(Integer.toString(rowIndex));
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
