/*
 * Tests the brush on one stub ping. It grows a school from the cell under a point, checks that a
 * second stroke over the same cells adds nothing, then undoes and redoes the first stroke through
 * the registry's undo manager. The ping comes from an anonymous DataEntry holding an 8 by 6 image
 * of default zeros. Two linked registries stand in for the session.
 */
package no.torteno.selection.grow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import no.torteno.grid.transform.GridMapper;
import no.torteno.korona.data.DataStore;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.SampleData;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;

import org.junit.jupiter.api.Test;

/**
 * The brush: a new school of the ping's valid cells around a point, never over a school that holds them, one undo step.
 */
class GrowToolsTest {

    @Test
    void brushMakesOneSchoolOfTheFreeValidCellsAndUndoes() throws Exception {
        // Supplies the ping, a file path and an entry name; nothing is read from disk.
        DataEntry entry = new DataEntry() {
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
                // A full-circle omni ping at a fixed ship position. Passing this links the ping
                // back to its entry, which the school mask is later looked up by.
                return new Ping(AngleRange.fullCircle, this, 0, omni, null,
                        new ShipPosition(new GeoPoint(5, 60), 0, 0), new SonarImage(new float[8][6], 1), loader);
            }

            @Override
            public Path getPath() {
                return Path.of("pings.dat");
            }

            @Override
            public String getEntryName() {
                return "1";
            }
        };
        DataFileSet files = new DataFileSet();
        files.getFiles().add(entry);
        // reindex is called after the entry is added directly through the file list.
        files.reindex();
        // Read once and reused by both strokes; the stub ignores the null echo type.
        Ping ping = entry.readPing(new PingLoader(), null);

        PlaybackModel playback = new PlaybackModel(Stream::empty);
        // A blind zone of zero keeps the short ping's cells from being shut out by range.
        playback.getTransducerSettings().blindZone.setFloat(0);
        // The omni and vertical registries share the id counter and are linked both ways, as the plug-in's session does.
        AtomicInteger ids = new AtomicInteger();
        // Both file loaders return an empty list, so the registries never load schools from disk.
        SchoolRegistry registry = new SchoolRegistry(ids, BeamType.OMNI, playback, new DataStore(),
                (paths, cancel) -> List.of());
        SchoolRegistry vertical = new SchoolRegistry(ids, BeamType.VERTICAL, playback, new DataStore(),
                (paths, cancel) -> List.of());
        registry.setParent(vertical);
        vertical.setParent(registry);
        GrowTools tools = new GrowTools(new SchoolParameters(new ParameterName("Grow", "Grow")), playback, null,
                registry);
        // The point is the centre of one cell, mapped with the same transducer settings the brush
        // uses, so it lands inside that cell.
        var point = new GridMapper(playback.getTransducerSettings(), ping).cellCentre(new Cell(1, 2)).toPoint2D();

        tools.growFrom(ping, point);
        assertEquals(1, registry.getSchools().size());
        School school = registry.getSchools().iterator().next();
        // The new school's mask holds cells on this ping's entry.
        assertFalse(school.getMask().getMask(entry).isEmpty());

        // Every valid cell is held now: a second stroke makes no school and no undo step.
        tools.growFrom(ping, point);
        // If the second stroke had created anything, the count would be 2 here.
        assertEquals(1, registry.getSchools().size());

        // One undo removes the school. This also shows that the second stroke pushed no undo step:
        // had it pushed one, this undo would have left the school in place.
        registry.getUndoManager().undo();
        assertEquals(0, registry.getSchools().size());
        registry.getUndoManager().redo();
        // Redo brings back the same single school.
        assertEquals(1, registry.getSchools().size());
    }
}
