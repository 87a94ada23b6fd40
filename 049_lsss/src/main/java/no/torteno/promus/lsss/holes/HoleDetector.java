/*
 * Finds holes inside a school's ping mask and keeps one mask and one relative size for each hole
 * that is large enough. On a regrow call, render scans each channel of the mask for a run of unset
 * cells with set cells on both sides. It seeds a DirectPropagator at the start of that run, with
 * Sv limited to at most the school's upper Sv bound, and passes the grown region to isHoleValid,
 * which calls isCellMissing for each neighbour. Kept holes go into holeMasks and relativeSize in
 * the same order, and holeCount is set to their number. HoleSummary reads getData and
 * getRelativeSize, and the HoleRenderer returned by createDetailPanel draws holeMasks at the end
 * of every render call.
 */
package no.torteno.promus.lsss.holes;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.FloatListValue;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.ListValue;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.DirectPropagator;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.BeamCalculator;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.lsss.c.a.render.PingMaskItem;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Holes detector for a school
 */
final public class HoleDetector extends DataItem {
    /**
     * One percentage per kept hole, added together with its mask, so entry i here matches entry i
     * in holeMasks.
     */
    private final FloatListValue relativeSize = new FloatListValue(
        new ParameterName("RelativeSize", "Relative size (%)"), "", "%.1f");
    private final IntValue holeCount = new IntValue(new ParameterName("Number",
        "Number of holes"), "");

    /**
     * Grown masks of the kept holes; HoleMaskList reports itself non-persistent, and render clears
     * it at the start of each regrow.
     */
    private final ListValue<PingMaskItem> holeMasks = new HoleMaskList(
        this, new ParameterName("HoleMasks"), "", "");

    /**
     * The same object serves as this item's detail panel and redraws holeMasks at the end of every
     * render call.
     */
    private final HoleRenderer renderer = new HoleRenderer(this);

    HoleDetector(HoleParameters parameters) {
        super(parameters);
        this.renderer.setColor(new Vector3(0.0f, 0.9f, 0.0f));
    }

    @Override
    public void render(School school, PingMaskSet ping, Ping frame,
        CancelToken cancelToken, boolean regrow) {
        // Read before the regrow branch because the filter width used at the end of the method is
        // needed even when nothing is regrown.
        GrowParameters growParameters = school.getGrowParameters();
        if (regrow) {
            holeMasks.clear();
            relativeSize.clear();
            EchoConfiguration config = frame.getSetup().getComponent(
                EchoConfiguration.class);
            // Without an echo configuration the method returns here, after the lists were cleared
            // but before holeCount is updated and before the renderer is rebuilt.
            if (config == null) {
                return;
            }

            BeamCalculator calculator = new BeamCalculator(config);
            HoleParameters holePars = (HoleParameters) getOwner();
            // Upper bound of the school's Sv range; hole regions are grown with Sv at most this
            // value, so a hole holds nothing stronger than the school threshold.
            float svCutoff = growParameters.sv.toRange().hi;

            // Estimate the total ping volume
            double totalVolume = calculator.integrateVolume(ping, frame);

            // Collects every grown region, kept or not, and the seed test reads its channel
            // through myMask.
            PingMaskSet holeMask = new PingMaskSet(frame);
            // Loop to detect individual holes
            for (int iTransd = 1; iTransd <= config.getSampleCount(); iTransd++) {
                if (ping.hasChannel(iTransd)) {
                    ChannelMask pingMask = ping.findChannel(iTransd);
                    ChannelMask myMask = holeMask.channel(iTransd);

                    // Detect a missing ping
                    for (int iPing = 0; iPing < pingMask.size() - 1; iPing++) {
                        // if this is a missing ping
                        if (pingMask.contains(iPing) && !pingMask.contains(iPing + 1)
                            && !myMask.contains(iPing + 1)) {
                            // First unset cell after a set one; for example, with cell 3 set,
                            // cells 4 to 6 unset and cell 7 set, iStart is 4 and the inner scan
                            // stops at iPingEnd 6.
                            int iStart = iPing + 1;

                            // If no set cell follows the gap before the end of the channel, no
                            // seed is grown; the scan stops at size minus 2 so that iPingEnd plus
                            // 1 stays inside the mask.
                            for (int iPingEnd = iPing + 1;
                                 iPingEnd < pingMask.size() - 1; iPingEnd++) {
                                // if we see this is the end of the hole
                                // if this is the end of the missing ping
                                if (!pingMask.contains(iPingEnd)
                                    && pingMask.contains(iPingEnd + 1)) {
                                    // Seed from this point
                                    GrowParameters gp = new GrowParameters(growParameters);
                                    // Copying keeps the school's other grow settings, while the
                                    // overrides set the seed location and relax the size limits so
                                    // that even a one-ping region is accepted.
                                    gp.ntDate.setValue(frame.getPingIndex().getNtDate());
                                    gp.channelNo.setInt(iTransd);
                                    gp.sampleIndex.setInt(iStart);
                                    gp.maxPingsFromSeed.setInt(0);
                                    gp.sv.setRange(FloatInterval.of(
                                        -Float.MAX_VALUE, svCutoff));
                                    gp.volume.minimum.setValue(0.0f);
                                    gp.numPings.minimum.setValue(1.0f);
                                    gp.svXVolume.setRange(FloatInterval.of(0.0f, 1.0E15f));

                                    DirectPropagator propagator = new DirectPropagator(
                                        frame, gp, getTransform(),
                                        holePars.getEngine().getDepthLimits(),
                                        Optional.empty(), Optional.empty());
                                    propagator.seed(cancelToken, frame.getPingIndex(),
                                        iTransd, iStart);
                                    PingMaskSet hole = propagator.getGrid();

                                    // Merged before validation, so regions later rejected by
                                    // isHoleValid or by the size test are still recorded in
                                    // holeMask.
                                    holeMask.mergeFrom(hole);
                                    // Noting frontier cells as used
                                    propagator.markFrontier(hole);

                                    // if the hole seems valid
                                    if (isHoleValid(hole, ping, config)) {
                                        double holeVol = calculator
                                            .integrateVolume(hole, frame);
                                        FloatValue relSize = new FloatValue(
                                            new ParameterName("RelativeSize", ""), "%",
                                            relativeSize.getFormat());
                                        // Share of the whole ping volume in percent; for example,
                                        // holeVol 2.5 and totalVolume 200 give 1.25, which passes
                                        // the default minHoleSize of 1.0 because the test is
                                        // strictly greater.
                                        relSize.set(100.0 * holeVol / totalVolume);

                                        if (relSize.get() > holePars
                                            .minHoleSize.getFloat()) {
                                            PingMaskItem item = new PingMaskItem(
                                                new ParameterName("PingMaskSet"), "");
                                            item.setMask(hole);
                                            holeMasks.add(item);
                                            relativeSize.add(relSize);
                                        }
                                    }

                                    // this ended the hole
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Counts only holes that passed both the validity test and the size test.
            holeCount.set(holeMasks.getItems().size());
        } // end of is-changed branch

        // Runs on every call, including when regrow is false, and redraws the stored masks.
        renderer.rebuild(holeMasks, frame, growParameters.erodeDilateFilterWidth.getInt());
    }

    /**
     * Returns false on the first rule that fails, and true only if at least one hole cell was
     * checked, so an empty hole is rejected.
     */
    private static boolean isHoleValid(PingMaskSet hole, PingMaskSet ping,
                                       EchoConfiguration config) {
        // The hole must lie on channels present in the ping, must not touch
        // the first or last sample, its channels must have all four
        // neighbours, and no neighbouring cell of a hole cell may be set
        // both in the hole and in the ping.

        boolean foundCells = false;
        for (int iTransd = 1; iTransd <= config.getSampleCount(); ++iTransd) {
            if (hole.hasChannel(iTransd)) {
                if (!ping.hasChannel(iTransd)) {
                    return false;
                }
                ChannelMask holeMask = hole.findChannel(iTransd);
                if (holeMask.contains(0) || holeMask.contains(holeMask.size() - 1)) {
                    return false;
                }
                int iLatMinus = config.previousRowIndex(iTransd);
                int iLonMinus = config.previousColumnIndex(iTransd);
                int iLatPlus = config.nextRowIndex(iTransd);
                int iLonPlus = config.nextColumnIndex(iTransd);
                // A neighbour index below 1 is treated as no neighbour, which rejects the hole.
                if ((iLatMinus < 1) || (iLonMinus < 1) || (iLatPlus < 1)
                    || (iLonPlus < 1)) {
                    return false;
                }

                // Starting at 1 is enough because a set cell 0 was rejected above, and the same
                // check on the last cell keeps iPing plus 1 inside the mask for every set cell.
                for (int iPing = 1; iPing < holeMask.size(); iPing++) {
                    if (holeMask.contains(iPing)) {
                        foundCells = true;

                        if (!isCellMissing(hole, ping, iLatPlus, iPing)
                            || !isCellMissing(hole, ping, iLonPlus, iPing)
                            || !isCellMissing(hole, ping, iLatMinus, iPing)
                            || !isCellMissing(hole, ping, iLonMinus, iPing)
                            || !isCellMissing(hole, ping, iTransd, iPing + 1)
                            || !isCellMissing(hole, ping, iTransd, iPing - 1)) {
                            return false;
                        }
                    }
                }
            }
        }

        return foundCells;
    }

    /**
     * True when the cell is absent from either mask, so it returns false only where the hole and
     * the ping both hold the cell.
     */
    private static boolean isCellMissing(PingMaskSet hole, PingMaskSet ping, int iTransd, int iPing) {
        return !hole.findChannel(iTransd).contains(iPing) || !ping.findChannel(iTransd).contains(iPing);
    }

    /**
     * Number of kept holes from the last regrow, which HoleSummary adds up across detectors.
     */
    public int getData() {
        return holeCount.get();
    }

    public FloatListValue getRelativeSize() {
        return relativeSize;
    }

    @Override
    public DetailPanel createDetailPanel() {
        return renderer;
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(holeCount, relativeSize, holeMasks);
    }
}
