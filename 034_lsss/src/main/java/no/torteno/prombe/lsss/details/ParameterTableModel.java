/*
 * Two-column table model with fixed parameter labels. When exactly one school is selected, the
 * second column holds that school's values as text; otherwise it is blank. Values are computed on
 * each getValueAt call from the live selection, so a refresh event is enough to update them.
 */
package no.torteno.prombe.lsss.details;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolSelection;
import no.torteno.prombe.lsss.engine.parameter.ShapeMetrics;
import no.torteno.tools.Formats;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Vector3;

final class ParameterTableModel extends AbstractTableModel {
  /**
   * Each ROW constant is an index into ROW_LABELS and must stay aligned with it and with the
   * switch below.
   */
  private static final int DATE_ROW = 0;
  private static final int TIME_ROW = 1;
  private static final int BOX_ROW = 2;
  private static final int ERATIO_ROW = 3;
  private static final int VOLUME_ROW = 4;
  private static final int AVG_SV_ROW = 5;
  private static final int AVG_SV_DB_ROW = 6;
  private static final int SL_ROW = 7;

  private static final String[] PARAMETER_HEADERS = { "Parameter", "Value" };
  private static final String[] ROW_LABELS = {
      "Date",
      "Time",
      "Box-xyz [m³]",
      "<html>E<sub>min</sub>; E<sub>max</sub></html>",
      "Volume [m³]",
      "<html>Average s<sub>V</sub>",
      "<html>Average S<sub>v</sub> [dB]</html>",
      "<html>s<sub>L</sub> = s<sub>V</sub> × vol" };
  private static final DateTimeFormatter DATE_FORMAT = Formats.timeFormatter("yyyy.MM.dd");
  private static final DateTimeFormatter TIME_FORMAT = Formats.timeFormatter("HH:mm:ss");
  private static final DecimalFormat SCIENTIFIC_FORMAT = Formats.decimalFormat("0.####E0");

  private final SchoolSelection selection;

  ParameterTableModel(final SchoolSelection selection) {
    this.selection = selection;
  }

  @Override
  public int getRowCount() {
    return ROW_LABELS.length;
  }

  @Override
  public int getColumnCount() {
    return PARAMETER_HEADERS.length;
  }

  @Override
  public Object getValueAt(final int row, final int column) {
    if (column == 0) {
      return ROW_LABELS[row];
    }

    // Blank for an empty selection and for several schools alike, so no value is shown unless the
    // school is unambiguous.
    if (selection.getSchools().size() != 1) {
      return "";
    }

    final School school = selection.getSchools().iterator().next();
    switch (row) {
      case DATE_ROW:
        // Date and time both come from the instant of the school's first ping, split by the two
        // formatters.
        return DATE_FORMAT.format(school.getPeriod().lower.getInstant());
      case TIME_ROW:
        return TIME_FORMAT.format(school.getPeriod().lower.getInstant());
      case BOX_ROW:
        final Vector3 box = school.getParameterResult().values.extent;
        // The three extents are joined as x×y×z, each through MathUtils.format.
        return MathUtils.format(box.x)+"×"+
            MathUtils.format(box.y)+"×"+
            MathUtils.format(box.z);
      case ERATIO_ROW:
        return MathUtils.format(ShapeMetrics.getMinAspectRatio(school))+"; "+
          MathUtils.format(ShapeMetrics.getMaxAspectRatio(school));
      case VOLUME_ROW:
        return MathUtils.format(school.getParameterResult().values.volume);
      case AVG_SV_ROW:
        return MathUtils.format(school.getParameterResult().values.svVolAvg);
      case AVG_SV_DB_ROW:
        // Same average as the row above, converted by ChannelData.toDecibels.
        final var scatters = ChannelData.toDecibels(school.getParameterResult().values.svVolAvg);
        return MathUtils.format(scatters);
      case SL_ROW:
        return SCIENTIFIC_FORMAT.format(ShapeMetrics.getArea(school));
      default:
        // Reached only for a row outside 0 to 7, since getRowCount reports eight rows.
        throw new IllegalArgumentException(Integer.toString(row));
    }
  }

  @Override
  public String getColumnName(final int col) {
    return PARAMETER_HEADERS[col];
  }
}
