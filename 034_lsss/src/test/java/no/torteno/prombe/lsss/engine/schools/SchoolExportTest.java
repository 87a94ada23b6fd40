/*
 * Grows and interprets one school, runs every engine module of the plug-in as an export task, and
 * reads the JSON file they write into the host's export folder. It checks the info block with its
 * units, then that the one school's all-ping volume and per-ping values agree with the school's
 * parameter result.
 */
package no.torteno.prombe.lsss.engine.schools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;

import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.prombe.lsss.engine.PrombeTestHost;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.progress.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JSON school export job: the plug-in's export task writes the units, then each school of the echogram's range with
 * its all-ping values and one object of values per ping.
 */
class SchoolExportTest {

    @Test
    void exportsUnitsThenEachSchoolsValues(@TempDir Path dir) throws Exception {
        PrombeTestHost test = PrombeTestHost.open(dir);
        School school = test.grow();
        // Every module is cast to ExportTask, so a module of another kind ends the test with a
        // ClassCastException.
        for (EngineModule module : test.app.getEngineModules()) {
            ((ExportTask) module).run(new CancelToken(), new ProgressMonitor());
        }
        JsonNode json = new ObjectMapper().readTree(dir.resolve("export/PrombeSchoolExport.json").toFile());
        assertEquals("PrombeSchoolExport", json.get("info").get("export").asText());
        // The units by the values' labels, of the all-ping and per-ping values alike.
        assertEquals("m³", json.get("info").get("units").get("volume").asText());
        assertEquals("m", json.get("info").get("units").get("depth").asText());
        assertEquals(1, json.get("schools").size());
        JsonNode parameters = json.get("schools").get(0).get("parameters");
        assertEquals(school.getParameterResult().values.volume, parameters.get("allPings").get("volume").asDouble(), 0.01);
        JsonNode perPing = parameters.get("perPing");
        assertEquals(school.getParameterResult().pingValues.size(), perPing.size());
        // Two per-ping objects, one for each ping that grow lets the school span.
        assertEquals(2, perPing.size());
        // The first per-ping time is text beginning with the pings' date and hour.
        assertTrue(perPing.get(0).get("time").asText().startsWith("2026-05-04T10:00"), perPing.toString());
        // The seed layer lies at 20 m, so the school's shallowest depth in its first ping is below
        // that.
        assertTrue(perPing.get(0).get("depth").get("min").asDouble() > 20, "the layer at 20 m: " + perPing);
    }
}
