/*
 * Serialises a new info object with a default Jackson mapper. It checks that exactly five
 * properties appear, that version and build time hold the expected values, and that plug-ins and
 * modules come out as empty arrays rather than null. gitCommit is checked only as a key.
 */
package no.torteno.korona.cli.commands.pojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import no.torteno.korona.Korona;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

class KoronaInfoTest {

    @Test
    void newInfoSerialisesWithEmptyListsNotNull() {
        JsonNode json = JsonMapper.builder().build().valueToTree(new KoronaInfo());

        // Set.copyOf ignores property order, but any missing or extra property fails the check.
        assertEquals(Set.of("version", "buildTime", "gitCommit", "activePlugins", "modules"),
                Set.copyOf(json.propertyNames()));
        assertEquals(Korona.VERSION, json.get("version").asString());
        assertEquals("2019-04-25T11:45:20.121Z", json.get("buildTime").asString());
        // isEmpty on an array node is true when it has no elements; a null would fail isArray
        // first.
        assertTrue(json.get("activePlugins").isArray() && json.get("activePlugins").isEmpty());
        assertTrue(json.get("modules").isArray() && json.get("modules").isEmpty());
    }
}
