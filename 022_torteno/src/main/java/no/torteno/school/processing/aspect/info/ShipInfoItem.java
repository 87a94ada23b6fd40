package no.torteno.school.processing.aspect.info;

import java.util.List;

import no.torteno.korona.util.table.Column;
import no.torteno.korona.util.table.DecimalColumn;
import no.torteno.korona.util.table.PositionColumn;
import no.torteno.school.data.analysis.Analysis;
import no.torteno.school.data.schedule.ScheduleRow;
import no.torteno.school.data.schedule.SchoolSchedule;
import no.torteno.school.data.schedule.context.ScheduleContext;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.param.ParameterName;

/**
 * Per-ping columns for the ship and transducer state at one schedule row.
 */
final class ShipInfoItem extends ColumnItem {

    private static final ParameterName shipPosKey = new ParameterName("ShipPos");
    private static final ParameterName shipSpeedKey = new ParameterName("ShipSpeed");
    private static final ParameterName shipHeadingKey = new ParameterName("ShipHeading");
    private static final ParameterName tiltKey = new ParameterName("Tilt");

    private final PositionColumn shipPos = new ShipPosColumn(this, shipPosKey);
    private final DecimalColumn shipSpeed = new ShipSpeedColumn(
        this, shipSpeedKey, "m/s", "%.2f");
    private final DecimalColumn shipHeading = new ShipHeadingColumn(
        this, shipHeadingKey, "\u00B0", "%.1f");
    private final DecimalColumn tilt = new TiltColumn(
        this, tiltKey, "\u00B0", "%.2f");

    ShipInfoItem(ShipInfoSource source) {
        super(source);
    }

    @Override
    public List<? extends Column> getColumns() {
        // This order sets the column order: position, speed, heading, tilt.
        return List.of(shipPos, shipSpeed, shipHeading, tilt);
    }

    @Override
    public void updateRow(
        School school, ScheduleContext context, SchoolSchedule schedule, ScheduleRow row, Analysis analyse
    ) {
        // Only the row and schedule are used; school, context and analysis are ignored.
        updateValues(row, schedule);
    }

    @Override
    public boolean updateValues(ScheduleRow row, SchoolSchedule schedule) {
        shipPos.setPosition(row.getShip().getPosition());
        // Speed needs the row key and the schedule, while heading and tilt come straight from the
        // row.
        shipSpeed.setValue(row.getShip().getSpeed(row.getKey(), schedule));
        shipHeading.setValue(row.getShip().getHeading());
        tilt.setValue(row.getTransducer().getTilt());
        // Always reports success, because no value is checked before it is stored.
        return true;
    }

}
