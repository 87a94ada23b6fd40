package no.torteno.profos;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.echo.data.ping.Frame;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Cell;
import no.torteno.echo.data.ping.mask.SchoolGeometry;
import no.torteno.selection.grow.GrowTools;
import no.torteno.profos.core.ProfosSession;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.playback.PlaybackModel;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.lsss.ui.tools.ToolAction;
import no.torteno.tools.RandomPicks;

/**
 * Registers PROFOS stress actions that work on randomly picked frames, schools and centres.
 */
final class ProfosActions {

    private final ProfosSession context;
    private final PlaybackModel featureSet;
    private final SchoolRegistry selection;
    private final Random random;

    ProfosActions(ProfosSession context) {
        LsssContext app = context.getApplication();
        this.context = context;
        this.featureSet = context.getTransducer();
        this.selection = context.getSchoolRegistry();
        // All actions draw from the registry's Random.
        TestActionRegistry manager = app.getComponents().lookup(TestActionRegistry.class);
        this.random = manager.getRandom();
        // Two groups are registered under one prefix: school actions first, then centre actions.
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
     * Column and row fall in [0, columns) and [0, rows); Random.nextInt throws on a frame with
     * zero columns or rows.
     */
    private Cell randomPoint(Frame ping) {
        int column = random.nextInt(ping.getAxes().getColumns());
        int row = random.nextInt(ping.getAxes().getRows());
        return new Cell(column, row);
    }

    /**
     * Every school gets an entry holding a random subset of its aspect keys.
     */
    private Map<School, Set<DataEntry>> collectSchoolsByCenter() {
        Map<School, Set<DataEntry>> result = new HashMap<>();
        for (School s : selection.getSchools()) {
            Set<DataEntry> keys = s.getAspects().getItems().keySet();
            result.put(s, RandomPicks.streamSome(random, keys).collect(Collectors.toSet()));
        }
        return result;
    }

    private void addRandomSchool() {
        featureSet.setCurrentFrame(RandomPicks.pickOne(random, featureSet.getSceneData().getKeys()));
    }

    private void growSchool() {
        Frame ping = featureSet.getCurrentLayerData();
        // Without a current layer there is nothing to grow from.
        if (ping == null) {
            return;
        }
        SchoolGeometry nodes = new SchoolGeometry(ping);
        Cell p = randomPoint(ping);
        nodes.setColumn(p.getColumn()).setRow(p.getRow());
        GrowTools tools = new GrowTools(context.getGrowParameters(), featureSet,
                context.getTransducer().getDisplayOptions(), selection);
        tools.grow(ping.getKey(), nodes);
    }

    private void selectRandomSchools() {
        this.selection.getSelection().replaceSelection(RandomPicks.pickSome(random, selection.getSchools()));
    }

    private void mergeSchools() {
        Collection<School> selected = RandomPicks.pickSome(random, selection.getSchools());
        // An empty pick merges nothing and records no undo step.
        if (!selected.isEmpty()) {
            selection.merge(selected);
            selection.getUndoManager().record();
        }
    }

    private void deleteSchool() {
        // pickOne is only called with a non-empty collection.
        if (!selection.getSchools().isEmpty()) {
            selection.delete(RandomPicks.pickOne(random, selection.getSchools()));
        }
    }

    private void selectRandomCenters() {
        selection.getSelection().replaceCenterSelection(collectSchoolsByCenter());
    }

    private void deleteCenters() {
        // Removes the picked keys from each mask and refreshes that school before the next one.
        collectSchoolsByCenter().forEach((school, keys) -> {
            school.getMask().getEntries().keySet().removeAll(keys);
            selection.update(school);
        });
        // One undo step covers the deletions across all schools.
        selection.getUndoManager().record();
    }

}
