/*
 * Searches one time slot for samples where a new school could be grown, then ranks them by the
 * size of the school each one produces. collectMatches merges the existing schools' pings at this
 * slot and removes their samples from every beam. It tests each remaining sample with a
 * SchoolGrowChecker in parallel and keeps those not rejected. findFirst grows a volume from the
 * head of that list and records one sample per non-empty school, scored by its sample count. It
 * then drops the grown samples from the pending list; the result is sorted by descending score and
 * cut to the requested amount.
 */
package no.torteno.promus.lsss.pick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.source.TimeSlot;
import no.torteno.korona.grid.filter.DistributionFilter;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.grow.DistanceScore;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.grow.GrowthCandidate;
import no.torteno.promus.lsss.grow.GrowthCheck;
import no.torteno.promus.lsss.grow.SchoolGrowChecker;
import no.torteno.promus.lsss.grow.TimeKey;
import no.torteno.promus.lsss.grow.VolumeGrower;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.runs.RunList;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for finding positions where a school can be grown with the given parameters.
 */
public class GridSearch {
    private final DataSource dataSource;
    /**
     * Taken from the data source's services; converts a beam index to grid X and Y.
     */
    private final GridSpec service;

    private final GrowParameters model;
    private final SchoolManager scene;

    /**
     * Optional extra check handed to SchoolGrowChecker; may be null.
     */
    @Nullable
    private final GrowthCheck filter;
    private final PingPositionCalculator context;

    public GridSearch(SchoolManager scene, DataSource dataSource, GrowParameters model, PingPositionCalculator context, @Nullable GrowthCheck filter) {
        this.scene = scene;
        this.dataSource = dataSource;
        this.model = model;
        this.filter = filter;
        this.service = dataSource.getServices().get(GridSpec.class);
        this.context = context;
    }

    /**
     * Grows a school from each remaining candidate and keeps the largest schools first.
     *
     * @return A list of up to <code>amount</code> candidates, ordered by the size of the school grown from them
     */
    public List<GrowthCandidate> findFirst(ProgressListener progress, int amount) {
        // Seeds not rejected by the grow check; entries are removed as schools grow over them.
        List<GrowthCandidate> possible = collectMatches();

        GrowParameters currentParameterized = new GrowParameters(model);
        TimeSlot slot = dataSource.getTimeSlot();
        List<Candidate> filtered = new ArrayList<>();
        // Stops when the seeds run out or progress is cancelled; a cancelled search still ranks
        // the schools grown so far.
        while (!possible.isEmpty() && !progress.isCancelled()) {
            GrowthCandidate next = possible.get(0);
            // A fresh grower per seed, with positions recomputed from the data source each time.
            final VolumeGrower grower = new VolumeGrower(
                    dataSource,
                    currentParameterized,
                    context.calculate(dataSource).getPositions(),
                    Optional.of(scene),
                    Optional.empty());
            grower.grow(progress, slot, next.gridX, next.gridY, next.sample);

            Ping schoolProfile = grower.checkCurrent();
            List<GrowthCandidate> grownParts = new ArrayList<>();
            for (Map.Entry<Integer, DistributionFilter> entry : schoolProfile.getFilters().entrySet()) {
                int index = entry.getKey();
                final DistributionFilter distributionFilter = entry.getValue();

                // Runs come as start/end pairs with exclusive ends: [3, 6, 10, 12] gives samples
                // 3, 4, 5, 10 and 11.
                int[] runs = distributionFilter.getRuns().toArray();
                for (int i = 0; i < runs.length; i += 2) {
                    int start = runs[i];
                    int end = runs[i + 1];
                    for (int j = start; j < end; ++j) {
                        grownParts.add(new GrowthCandidate(slot, service.toGridX(index), service.toGridY(index), j));
                    }
                }
            }
            grower.commit(schoolProfile);
            // At most one Candidate per non-empty school: the first grown part that the committed
            // profile holds, scored by the school's total sample count.
            if (!schoolProfile.isEmpty()) {
                for (GrowthCandidate part : grownParts) {
                    if (schoolProfile.getFilterAt(part.gridX, part.gridY).contains(part.sample)) {
                        filtered.add(new Candidate(part, schoolProfile.getSampleCount()));
                        break;
                    }
                }
            }
            // removeAll compares by equals, so seeds equal to a grown part are dropped and are not
            // used as seeds again.
            possible.removeAll(grownParts);
        }
        // Largest schools first: scores 12, 40 and 7 come out as 40, 12, 7.
        filtered.sort(Collections.reverseOrder(Comparator.comparingInt(candidate -> candidate.score)));
        List<GrowthCandidate> result = new ArrayList<>();
        // An amount of zero or less yields an empty list.
        for (int i = 0; i < Math.min(amount, filtered.size()); ++i) {
            result.add(filtered.get(i).match);
        }
        return result;
    }

    /**
     * Finds all samples outside the existing schools that pass the grow check
     *
     * @return the accepted candidates
     */
    private List<GrowthCandidate> collectMatches() {
        final GrowParameters currentParameterized = new GrowParameters(model);
        final TimeSlot slot = dataSource.getTimeSlot();
        final Ping currentPing = new Ping(dataSource);
        TimeKey key = new TimeKey(slot);
        // Merges the pings of every school's track at this time slot; a school with no ping at
        // that key is skipped.
        for (School school : scene.getSchools()) {
            Ping shifted = school.getTrack().at(key);
            if (shifted == null) {
                continue;
            }
            currentPing.add(shifted);
        }
        currentParameterized.ntDate.set(dataSource.getTime());
        // One checker serves all beams, including those processed in parallel below.
        final SchoolGrowChecker check = new SchoolGrowChecker(
                currentParameterized,
                service,
                new DistanceScore(context.calculate(dataSource).getPositions()),
                Optional.of(scene),
                Optional.empty(),
                this.filter);
        return dataSource.beamRanges().parallel().flatMap(beam -> {
            List<GrowthCandidate> result = new ArrayList<>();
            int index = beam.getIndex();
            final int gx = service.toGridX(index);
            final int gy = service.toGridY(index);
            // Starts from the beam's whole sample span, [start, start + length), then subtracts
            // the samples already in an existing school at this beam.
            RunList runs = new RunList(beam.getStart(), beam.getStart() + beam.getLength());
            runs.subtract(currentPing.getFilter(index).getRuns());
            int[] runs1 = runs.toArray();
            for (int i = 0; i < runs1.length; i += 2) {
                int start = runs1[i];
                int end = runs1[i + 1];
                for (int j = start; j < end; ++j) {
                    GrowthCandidate test = new GrowthCandidate(slot, gx, gy, j);
                    // Each remaining sample is tested on its own; only those not rejected become
                    // seeds.
                    if (!check.checkGrow(test, false, dataSource).isRejected()) {
                        result.add(test);
                    }
                }
            }
            return result.stream();
        }).collect(Collectors.toList());
    }
}
