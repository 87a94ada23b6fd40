/*
 * Runs the example's edit job once on a fresh session and checks the counts it reports after each
 * step: select, group, ungroup and delete. It also checks whether editing a stored group was
 * refused.
 */
package no.torteno.promus.lsss.tools.grow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The promus plug-in's edit job as the host runs it. It begins behind the feature check (PromusFeature.supports,
 * feature 10): the plug-in is created as the host does once it has passed.
 */
class SchoolEditTest {

    @Test
    void selectsGroupsUngroupsDeletesAndRefusesToEditAStoredGroup(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        // edit runs all steps in order, so each count reflects the state the steps before it left.
        PromusPluginExample.Edited edited = PromusPluginExample.edit(session);
        // Two schools are selected and both stay counted through grouping and ungrouping; the
        // delete leaves one.
        assertEquals(2, edited.selected());
        assertEquals(2, edited.grouped());
        assertEquals(2, edited.ungrouped());
        assertEquals(1, edited.afterDelete());
        assertTrue(edited.ungroupRefused());
        assertTrue(edited.deleteRefused());
    }
}
