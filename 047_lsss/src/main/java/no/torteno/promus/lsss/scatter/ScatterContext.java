/*
 * Fixes its derived values when it is constructed. The rate always comes from the STANDARD data
 * type, and the tick count is derived from the converted start and end times.
 */
package no.torteno.promus.lsss.scatter;

import java.util.Map;

import no.torteno.korona.data.ping.DataType;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.TimeConversion;
import no.torteno.promus.model.Category;

/**
 * Container for the context of a range of ping samples: the cell statistics
 * per category, the rate and tick count of the range, and its angles and
 * factors.
 */
class ScatterContext
{

    private final PingRange timeRange;
    private final Map<Category, CellStatistics> cellStats;
    private final double rate;
    private final long tickCount;
    private final float distance;
    // Angles are kept in radians and returned in degrees
    private final float pitch;
    private final float roll;
    private final float gain;
    private final float offset;

    ScatterContext(Map<Category, CellStatistics> cellStats, PingRange timeRange,
            float cellSum, float pitch, float roll, float gain, float offset)
    {
        this.cellStats = cellStats;
        // The rate ignores whichever data type is shown on the display.
        this.rate = DataType.STANDARD.getRate(timeRange);
        // Both range ends pass through TimeConversion before they are subtracted, and the integer
        // division by 10 drops any remainder, so a difference of 25 gives a tick count of 2.
        this.tickCount = (TimeConversion.convert(timeRange.end.getTime()) - TimeConversion.convert(timeRange.start.getTime())) / 10L;
        this.timeRange = timeRange;
        this.distance = cellSum;
        this.pitch = pitch;
        this.roll = roll;
        this.gain = gain;
        this.offset = offset;
    }

    final Map<Category, CellStatistics> getCellStats()
    {
        return cellStats;
    }

    final PingRange getTimeRange()
    {
        return timeRange;
    }

    final double getRate()
    {
        return rate;
    }

    final long getTickCount()
    {
        return tickCount;
    }

    final float getDistance()
    {
        return distance;
    }

    /**
     * The stored value is in radians and the result is in degrees: a pitch of Math.PI / 2 returns
     * 90.
     */
    final float getPitch()
    {
        return (float) (pitch * 180 / Math.PI);
    }

    final float getRoll()
    {
        return (float) (roll * 180 / Math.PI);
    }

    final float getGain()
    {
        return gain;
    }

    final float getOffset()
    {
        return offset;
    }

}
