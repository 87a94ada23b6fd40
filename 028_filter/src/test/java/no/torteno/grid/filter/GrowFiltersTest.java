/*
 * Grows a school with different cell filters on two identical stub omni pings. The grow helper
 * puts both pings in one file set, seeds the grower on the first ping and grows. It then reports
 * the mask found on the requested ping as "beam,sample" strings in mask order, and an empty list
 * when there is no mask. The tests cover a value range, mask presence both ways, the default
 * adaptive filter with and without a blind zone, and growth into the next ping.
 */
package no.torteno.grid.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.SampleData;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.school.detection.MaskMap;
import no.torteno.school.detection.SchoolGrower;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;

import org.junit.jupiter.api.Test;

/**
 * Grows a school on omni pings of 8 beams by 6 samples: a 2 by 3 patch at -30 dB, one more -30 dB cell apart from
 * it, -60 dB elsewhere.
 */
class GrowFiltersTest {

    /**
     * Rows are beams and columns are samples. The patch is beams 1 to 2, samples 1 to 3. The lone
     * cell is beam 1, sample 5, cut off by the -60 at sample 4 and by -60 all around it.
     */
    private static final float[][] VALUES = {
            {-60, -60, -60, -60, -60, -60},
            {-60, -30, -30, -30, -60, -30},
            {-60, -30, -30, -30, -60, -60},
            {-60, -60, -60, -60, -60, -60},
            {-60, -60, -60, -60, -60, -60},
            {-60, -60, -60, -60, -60, -60},
            {-60, -60, -60, -60, -60, -60},
            {-60, -60, -60, -60, -60, -60}};

    /**
     * Two entries named "1" and "2" with the same values, path and ship position.
     */
    private final DataEntry entry = ping("1");
    private final DataEntry next = ping("2");

    private static DataEntry ping(String name) {
        return new DataEntry() {
            @Override
            public Ping readPing(PingLoader loader, EchoType echoType) {
                SampleData omni = new SampleData() {
                    public String getName() { return "omni"; }
                    public float getAngleOffset() { return 0; }
                    public int getBeamIndex() { return 0; }
                    public float getGain() { return 0; }
                    public float getDepth() { return 0; }
                    public float getTemperature() { return 10; }
                };
                return new Ping(AngleRange.fullCircle, this, 0, omni, null,
                        new ShipPosition(new GeoPoint(5, 60), 0, 0), new SonarImage(VALUES, 1), loader);
            }

            @Override
            public Path getPath() {
                return Path.of("pings.dat");
            }

            @Override
            public String getEntryName() {
                return name;
            }
        };
    }

    private List<String> grow(CellFilter filter, Cell seed) {
        // A maximum distance of zero, with the result read on the seeded ping.
        return grow(filter, seed, 0, entry);
    }

    /**
     * The cells grown from the seed on the first ping, as found on the given ping.
     */
    private List<String> grow(CellFilter filter, Cell seed, int maxDistance, DataEntry found) {
        DataFileSet files = new DataFileSet();
        files.getFiles().addAll(List.of(entry, next));
        // Both entries are in the set so the ping cache can reach the next ping from the first.
        files.reindex();
        SchoolGrower grower = new SchoolGrower(maxDistance, filter, new PingCache(files, new PingLoader()),
                new ProfosTransducerSettings());
        // The seed always goes on the first ping, even when the result is read from the next.
        grower.addPing(entry, seed);
        // A fresh token that nothing cancels, so the growth runs to its end.
        grower.grow(new CancelToken());
        // getMask gives null when nothing grew on that ping; the check below turns that into an
        // empty list.
        MaskSet mask = grower.collectMasks().getMask(found);
        List<String> cells = new ArrayList<>();
        if (mask != null) {
            // The expected lists compare in this visiting order, not as sets.
            mask.forEachSample((beam, sample) -> cells.add(beam + "," + sample));
        }
        return cells;
    }

    @Test
    void growsIntoValuesInRangeAndByTheMaskMap() {
        // Value in range: the connected patch only, not the lone cell.
        List<String> patch = grow(new RangeFilter(FloatInterval.of(-40, -20)), new Cell(1, 1));
        assertEquals(List.of("1,1", "1,2", "1,3", "2,1", "2,2", "2,3"), patch);
        // A seed at -60 lies outside the range, so not even the seed is taken.
        assertEquals(List.of(), grow(new RangeFilter(FloatInterval.of(-40, -20)), new Cell(0, 0)));

        // In the mask map: exactly the patch again, whatever the values.
        MaskMap taken = new MaskMap();
        // Covers the same six cells as the patch, which the next assertion relies on.
        MaskSet mask = new MaskSet(8, 6);
        mask.getOrCreateMask(1).maskRange(1, 4);
        mask.getOrCreateMask(2).maskRange(1, 4);
        taken.putMask(entry, mask);
        assertEquals(patch, grow(new PresenceFilter(taken, true), new Cell(2, 2)));
        // Expected false: everything but the patch; a ping with no mask counts as absent, so all of it.
        assertEquals(42, grow(new PresenceFilter(taken, false), new Cell(0, 0)).size());
        // With an empty map, all 8 times 6 = 48 cells count as absent.
        assertEquals(48, grow(new PresenceFilter(new MaskMap(), false), new Cell(0, 0)).size());
    }

    @Test
    void defaultParametersGrowAboveTheRangeTrend() {
        // The adaptive threshold is on by default: a cell is taken when it is 8 dB above the ping's trend at its range,
        // here the median of the beams outside the blind sector (-60 dB).
        SchoolParameters parameters = new SchoolParameters(new ParameterName("Grow", "Grow"));
        ProfosTransducerSettings settings = new ProfosTransducerSettings();
        assertEquals(List.of(), grow(parameters.createSchoolFilter(settings), new Cell(1, 1)),
                "the 6 m ping lies inside the default 45 m blind zone: no trend");
        settings.blindZone.setFloat(0);
        // The patch is 30 dB above the -60 trend, well over 8 dB. The lone cell would pass too but
        // is not connected.
        assertEquals(List.of("1,1", "1,2", "1,3", "2,1", "2,2", "2,3"),
                grow(parameters.createSchoolFilter(settings), new Cell(1, 1)));
    }

    @Test
    void growsIntoTheNextPing() {
        // The next ping lies at the same place and heading, so the patch continues there; a ping that the filter
        // rejects as a whole stops the growth.
        RangeFilter inRange = new RangeFilter(FloatInterval.of(-40, -20));
        // A maximum distance of zero still carries the patch onto the next ping.
        assertEquals(List.of("1,1", "1,2", "1,3", "2,1", "2,2", "2,3"), grow(inRange, new Cell(1, 1), 0, next));
        MaskMap none = new MaskMap();
        // Only the cell test is replaced, with the range filter's. Whatever stops growth on the
        // next ping comes from the inherited ping-level accepts with an empty map.
        assertEquals(List.of(), grow(new PresenceFilter(none, true) {
            @Override
            public boolean accepts(Ping cell, int beam, int sample) {
                return inRange.accepts(cell, beam, sample);
            }
        }, new Cell(1, 1), 0, next));
    }
}
