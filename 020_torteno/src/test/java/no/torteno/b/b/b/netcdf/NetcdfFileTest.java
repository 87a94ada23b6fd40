/*
 * Checks that a NetCDF survey file is summarised and read into pings. Also checks that a file with
 * no horizontal beam group is refused when its factory is made.
 */
package no.torteno.b.b.b.netcdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.tools.concurrent.CancelToken;

import org.junit.jupiter.api.Test;

class NetcdfFileTest {

    @Test
    void summarisesAndReadsThePingsOfBothBeamGroupsInTimeOrder() throws Exception {
        Path file = ProfosTestData.DATA.resolve("netcdf/survey.nc");
        var frequencies = new NetcdfDataFile(file).getFactory().getSummary().getSurveyInfo().getFrequencies();
        // The header's frequency in kHz: the mean of the 70000 and 90000 Hz transmit frequencies.
        assertEquals("Netcdf: 80.0 kHz", frequencies.get(0).getLabel());

        DataFileSet files = new DataFileSet(file, new CancelToken());
        files.reindex();
        PingLoader loader = new PingLoader();
        List<Ping> pings = files.getFiles().stream().map(loader::loadPing).toList();
        // Entries from the two beam groups interleave by time, omni first, and each ping's
        // timestamp is 1000 after the previous one.
        assertEquals(List.of(BeamType.OMNI, BeamType.VERTICAL, BeamType.OMNI, BeamType.VERTICAL, BeamType.OMNI),
                files.getFiles().stream().map(DataEntry::getBeamType).toList());
        for (int i = 1; i < pings.size(); i++) {
            assertEquals(1000, pings.get(i).getTimestamp() - pings.get(i - 1).getTimestamp());
        }
        Ping omni = pings.get(0);
        assertEquals(4, omni.getFrame().getRows());
        assertEquals(10, omni.getFrame().getColumns());
        // The end of 360 comes from PingReader's horizontal range, which snaps a product within
        // 0.01 of a full turn to exactly 360.
        assertEquals(360, omni.getAngleRange().getEnd(), 1e-6);
        // A finite value at row 1, column 5 shows that the dB conversion there gave neither an
        // infinity nor NaN.
        assertTrue(Float.isFinite(omni.getFrame().getGrid().getValue(1, 5)));
        assertEquals(3, pings.get(1).getFrame().getRows());
    }

    @Test
    void aFileWithoutAHorizontalBeamGroupHasNoSummary() {
        Path file = ProfosTestData.DATA.resolve("netcdf/vertical-only.nc");
        // The failure comes from getFactory, not from the constructor, and its message ends with
        // the file path.
        DataException error = assertThrows(DataException.class, () -> new NetcdfDataFile(file).getFactory());
        assertEquals("No horizontal beam group in " + file, error.getMessage());
    }
}
