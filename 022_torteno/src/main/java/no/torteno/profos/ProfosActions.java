/*
 * Registers test actions that drive PROFOS with random input: moving playback to a random file,
 * growing a school from one random cell, and selecting, merging or deleting random schools or
 * per-ping centres. Every action draws from the one Random taken from the test action registry,
 * and each works on the session's playback model and school registry. mergeSchools and
 * deleteCenters commit the registry's undo manager after changing schools, so each such random
 * edit becomes one undo step.
 */
package no.torteno.profos;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.selection.grow.GrowTools;
import no.torteno.profos.core.ProfosSession;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.playback.PlaybackModel;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.lsss.ui.tools.ToolAction;
import no.torteno.tools.RandomUtil;

/**
 * Registers PROFOS stress actions that work on randomly picked frames, schools and centres.
 */
final class ProfosActions {

    private final ProfosSession context;
    private final PlaybackModel featureSet;
    private final SchoolRegistry selection;
    private final Random random;

    ProfosActions(ProfosSession context) {
        LsssContext app = context.getHost();
        this.context = context;
        this.featureSet = context.getPlayback();
        this.selection = context.getOmniStore();
        // The registry comes from the host's components, and its Random is kept, so every pick in
        // this class comes from that one generator.
        TestActionRegistry manager = app.getComponents().lookup(TestActionRegistry.class);
        this.random = manager.getRandom();
        // Two groups go under the "PROFOS: " label: navigation, growing and school edits first,
        // then centre selection and deletion.
        manager.register("PROFOS: ", List.of(
                List.of(new ToolAction("Go to", this::addRandomSchool),
                        new ToolAction("Grow", this::growSchool),
                        new ToolAction("Select schools", this::selectRandomSchools),
                        new ToolAction("Merge schools", this::mergeSchools),
                        new ToolAction("Delete school", this::deleteSchool)),
                List.of(new ToolAction("Select centers", this::selectRandomCenters),
                        new ToolAction("Delete centers", this::deleteCenters))));
    }

    /**
     * Picks a cell inside the current frame, with column in [0, columns) and row in [0, rows); a
     * frame with zero rows or columns makes nextInt throw IllegalArgumentException.
     */
    private Cell randomPoint(Ping ping) {
        int column = random.nextInt(ping.getFrame().getColumns());
        int row = random.nextInt(ping.getFrame().getRows());
        return new Cell(row, column);
    }

    /**
     * For each school, keeps a random subset of the data entries that it holds per-ping aspects
     * for, chosen by RandomUtil.randomSubset.
     */
    private Map<School, Set<DataEntry>> collectSchoolsByCenter() {
        Map<School, Set<DataEntry>> result = new HashMap<>();
        for (School s : selection.getSchools()) {
            Set<DataEntry> keys = s.getAspects().getPerPing().keySet();
            result.put(s, RandomUtil.randomSubset(random, keys).stream().collect(Collectors.toSet()));
        }
        return result;
    }

    /**
     * Moves playback to a randomly picked file of the scene data; no school is created here.
     */
    private void addRandomSchool() {
        featureSet.setCurrentFrame(RandomUtil.pick(random, featureSet.getSceneData().getFiles()));
    }

    private void growSchool() {
        Ping ping = featureSet.getCurrentLayerData();
        // Without a current layer there is no frame to pick a cell from.
        if (ping == null) {
            return;
        }
        // A new mask over the ping, with a single cell masked on its row from the cell's column up
        // to column + 1, is the seed that the grow tools expand from.
        MaskSet mask = new MaskSet(ping);
        Cell cell = randomPoint(ping);
        mask.getOrCreateMask(cell.getRow()).maskRange(cell.getColumn(), cell.getColumn() + 1);
        GrowTools tools = new GrowTools(context.getGrowParameters(), featureSet,
                context.getPlayback().getOmniScene(), selection);
        tools.growWithMask(ping.getEntry(), mask);
    }

    private void selectRandomSchools() {
        this.selection.getSelection().replaceSchools(RandomUtil.randomSubset(random, selection.getSchools()));
    }

    private void mergeSchools() {
        Collection<School> selected = RandomUtil.randomSubset(random, selection.getSchools());
        // An empty random subset skips both the merge and the commit, so no empty undo step is
        // recorded.
        if (!selected.isEmpty()) {
            selection.mergeSchools(selected);
            selection.getUndoManager().commit();
        }
    }

    private void deleteSchool() {
        // The guard keeps pick from being called on an empty school collection.
        if (!selection.getSchools().isEmpty()) {
            selection.deleteSchool(RandomUtil.pick(random, selection.getSchools()));
        }
    }

    private void selectRandomCenters() {
        // Replaces the centre selection with a new random per-school subset of entry keys.
        selection.getSelection().replaceTeachers(collectSchoolsByCenter());
    }

    private void deleteCenters() {
        // Removes the chosen entry keys from each school's mask map and records each school as
        // changed, then commits once so that the whole deletion is one undo step.
        collectSchoolsByCenter().forEach((school, keys) -> {
            school.getMask().getMasks().keySet().removeAll(keys);
            selection.recordChange(school);
        });
        selection.getUndoManager().commit();
    }

}
