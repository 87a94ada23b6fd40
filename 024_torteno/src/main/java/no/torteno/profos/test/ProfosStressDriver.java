/*
 * Registers a set of random stress actions for the PROFOS survey data with the shared stress
 * module, as a side effect of construction. The constructor pulls the survey model, data set and
 * the stress module's Random from the given services, then adds two groups of actions. Each action
 * is a method reference run later by the stress module. The actions pick pings, schools, cells or
 * component ids with that shared Random and then navigate, grow, select, merge or delete through
 * the model. The actions that change schools through the data set fire its change notifier so
 * listeners refresh.
 */
package no.torteno.profos.test;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.profos.data.ping.PingId;
import no.torteno.profos.data.ping.ProfilePoint;
import no.torteno.profos.data.ping.Sample;
import no.torteno.profos.data.ping.grid.SampleGrid;
import no.torteno.profos.features.school.edit.grow.SchoolGrower;
import no.torteno.profos.features.services.AppServices;
import no.torteno.profos.gui.SurveyModel;
import no.torteno.profos.model.PingEntity;
import no.torteno.profos.model.SurveyDataSet;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.test.StressAction;
import no.torteno.lsss.modules.test.StressModule;
import no.torteno.tools.RandomUtils;

final class ProfosStressDriver {

    /**
     * Kept whole because growSchool needs its edit context and settings, not only the survey model
     * and data set below.
     */
    private final AppServices featurePlugin;
    private final SurveyModel service;
    private final SurveyDataSet model;
    /**
     * Taken from the stress module rather than created here, so every action draws from the
     * module's own random sequence.
     */
    private final Random random;

    ProfosStressDriver(AppServices service) {
        LSSS lsss = service.getLsss();
        this.featurePlugin = service;
        this.service = service.getSurveyModel();
        this.model = service.getDataSet();

        StressModule module = lsss.getModuleManager().getModule(StressModule.class);
        this.random = module.getRandom();
        // Two lists under one "PROFOS: " label: school-level actions first, then actions on
        // per-ping centers.
        module.add("PROFOS: ", List.of(
                List.of(
                        new StressAction("Go to", this::goToSchool),
                        new StressAction("Grow", this::growSchool),
                        new StressAction("Select schools", this::selectSchools),
                        new StressAction("Merge schools", this::mergeSchools),
                        new StressAction("Delete school", this::deleteSchool)
                ),
                List.of(
                        new StressAction("Select centers", this::selectCenters),
                        new StressAction("Delete centers", this::deleteCenters)
                )
        ));
    }

    /**
     * Picks a beam index and a sample index uniformly within the sample's data; Random.nextInt
     * throws if either count is zero.
     */
    private ProfilePoint randomCell(Sample sample) {
        final int c = random.nextInt(sample.getData().getBeamCount());
        final int r = random.nextInt(sample.getData().getSampleCount());
        return new ProfilePoint(c, r);
    }

    /**
     * Builds one entry per school, including schools whose drawn set is empty, keyed to ids drawn
     * by RandomUtils from its component map keys; collecting to a set collapses any repeated id.
     */
    private Map<PingEntity, Set<PingId>> randomSelection() {
        var centers = new HashMap<PingEntity, Set<PingId>>();
        for (PingEntity ping : model.getSchools()) {
            Set<PingId> allCenters = ping.getComponents().asMap().keySet();

            centers.put(ping, RandomUtils.stream(random, allCenters)
                    .collect(Collectors.toSet()));
        }
        return centers;
    }

    private void goToSchool() {
        // Despite the action label, this jumps to a random ping id of the whole survey, not to a
        // school.
        service.goTo((PingId) RandomUtils.get(random, service.getSurvey().getPingIds()));
    }

    private void growSchool() {
        Sample sample = service.getCurrentSample();
        // Without a current sample there is no grid to seed, so the action does nothing.
        if (sample == null) {
            return;
        }

        // The new grid is seeded with exactly one random cell, which the grower then expands on
        // the current ping.
        SampleGrid grid = new SampleGrid(sample);
        ProfilePoint pos = randomCell(sample);
        grid.getSamples(pos.getBeamIndex()).add(pos.getSampleIndex());

        SchoolGrower grower = new SchoolGrower(featurePlugin.getEditContext(),
                service, featurePlugin.getSurveyModel().getSettings(), model);
        grower.grow(sample.getPingId(), grid);
    }

    private void selectSchools() {
        model.getSelection().selectSchools(RandomUtils.getSelection(random, model.getSchools()));
    }

    private void mergeSchools() {
        Collection<? extends PingEntity> selection = RandomUtils.getSelection(random, model.getSchools());
        // The merge runs only for a non-empty selection, and the change notifier fires once
        // afterwards.
        if (!selection.isEmpty()) {
            model.merge((Collection<PingEntity>) selection);
            model.getChangeNotifier().fireChanged();
        }
    }

    private void deleteSchool() {
        // Drawing a school is attempted only when at least one exists.
        if (!model.getSchools().isEmpty()) {
            model.delete(RandomUtils.get(random, model.getSchools()));
        }
    }

    private void selectCenters() {
        model.getSelection().selectCenters(randomSelection());
    }

    private void deleteCenters() {
        // Removes the drawn ids from each school's grid map keys and updates that school, then
        // fires a single change after all schools are processed.
        randomSelection().forEach((ping, set) -> {
            ping.getGrids().asMap().keySet().removeAll(set);
            model.update(ping);
        });
        model.getChangeNotifier().fireChanged();
    }

}
