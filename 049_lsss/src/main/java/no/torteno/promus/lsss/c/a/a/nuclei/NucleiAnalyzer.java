/*
 * Finds regions of samples above the nuclei threshold inside a school's mask for the current
 * echogram ping. On a new ping it scans the masked samples of each channel. Each sample above the
 * threshold that no earlier nucleus covers seeds a single-ping DirectPropagator grow, and the
 * grown mask is merged into a shared done mask. Nuclei whose volume exceeds the minimum percentage
 * of the school's volume are kept together with that percentage. The renderer is rebuilt from the
 * kept masks on every call, new ping or not.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.value.FloatListValue;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.DirectPropagator;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.SchoolGrower2;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.BeamCalculator;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.lsss.c.a.render.PingMaskItem;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.concurrent.CancelToken;

public final class NucleiAnalyzer extends DataItem {

    private final FloatListValue relativeSize = new FloatListValue(new ParameterName("RelativeSize", "Relative size (%)"), "", "%.1f");
    private final IntValue nucleiCount = new IntValue(new ParameterName("Number", "Number of nuclei"), "");
    private final ListValue<PingMaskItem> nucleiMasks =
            new NucleiMaskList(this, new ParameterName("NucleiMasks"), "", "");
    /**
     * Built once in the constructor and returned by every createDetailPanel call.
     */
    private final NucleiRenderer renderer;

    NucleiAnalyzer(NucleiSettings owner) {
        super(owner);
        renderer = new NucleiRenderer(this);
    }

    @Override
    public void render(School school, PingMaskSet schoolMask, Ping echogram, CancelToken monitor, boolean newEchogramPing) {
        GrowParameters templateGrowParams = school.getGrowParameters();
        // Without a new ping the earlier nuclei are kept, and only the renderer rebuild at the end
        // runs.
        if (newEchogramPing) {
            EchoConfiguration config = echogram.getSetup().getComponent(EchoConfiguration.class);
            // With no echo configuration there is no beam calculator, so the method returns before
            // clearing old results and before the rebuild.
            if (config == null) {
                return;
            }
            BeamCalculator calculator = new BeamCalculator(config);
            NucleiSettings settings = (NucleiSettings) getOwner();
            relativeSize.clear();
            nucleiMasks.clear();
            float aimThreshold = settings.nucleiThreshold.getFloat();
            // The school's total volume, used as the denominator of every relative size below.
            final double totalVolume = calculator.integrateVolume(schoolMask, echogram);
            // Accumulates every grown nucleus so that a sample already inside one is never used as
            // a new seed.
            final PingMaskSet mask = new PingMaskSet(echogram);
            for (int channelNo = 1; channelNo <= config.getSampleCount(); channelNo++) {
                if (schoolMask.hasChannel(channelNo)) {
                    ChannelMask channelMask = schoolMask.findChannel(channelNo);
                    ChannelMask doneMask = mask.channel(channelNo);
                    for (int sampleIndex = 0; sampleIndex < channelMask.size(); sampleIndex++) {
                        if (channelMask.contains(sampleIndex) && !doneMask.contains(sampleIndex)) {
                            double sv = SchoolGrower2.sampleValue(echogram, channelNo, sampleIndex, templateGrowParams, config);
                            // The test is strict: with the default of -40, a sample at exactly -40
                            // does not seed.
                            if (sv > settings.nucleiThreshold.getFloat()) {
                                // Grow a nucleus from this sample within the current ping only
                                GrowParameters growParams = new GrowParameters(templateGrowParams);
                                growParams.ntDate.setValue(echogram.getPingIndex().getNtDate());
                                growParams.channelNo.setInt(channelNo);
                                growParams.sampleIndex.setInt(sampleIndex);
                                growParams.maxPingsFromSeed.setInt(0);
                                growParams.sv.setRange(FloatInterval.of(aimThreshold, 0));
                                growParams.volume.minimum.setValue(0f);
                                growParams.numPings.minimum.setValue(1f);
                                growParams.svXVolume.setRange(FloatInterval.of(0, 1e15f));
                                DirectPropagator grower = new DirectPropagator(echogram, growParams,
                                        getTransform(), settings.getEngine().getDepthLimits(), Optional.empty(), Optional.empty());
                                grower.seed(monitor, echogram.getPingIndex(), channelNo, sampleIndex);
                                PingMaskSet nucleusMask = grower.getGrid();
                                // Merging before the size test marks a nucleus as done even when
                                // it is later discarded as too small, so its samples never seed
                                // again.
                                mask.mergeFrom(nucleusMask);
                                grower.markFrontier(nucleusMask);

                                double volume = calculator.integrateVolume(nucleusMask, echogram);
                                double volumePercent = 100 * volume / totalVolume;
                                // Example: a nucleus of 3 volume units in a school of 200 gives
                                // 1.5 %, which passes the default 1 % minimum. Because the
                                // comparison is strict, exactly 1 % is dropped.
                                if (volume / totalVolume * 100 > settings.minNucleiSize.getFloat()) {
                                    PingMaskItem nucleusMaskItem = new PingMaskItem(new ParameterName("PingMask"), "");
                                    nucleusMaskItem.setMask(nucleusMask);
                                    nucleiMasks.add(nucleusMaskItem);
                                    FloatValue sizeValue = new FloatValue(new ParameterName("RelativeSize", ""), "%", relativeSize.getFormat());

                                    sizeValue.setValue(volumePercent);
                                    relativeSize.add(sizeValue);
                                }
                            }
                        }
                    }
                }
            }
            // The count equals the number of kept masks, so it matches relativeSize entry for
            // entry.
            nucleiCount.setValue(nucleiMasks.getValues().size());
        }
        // Runs even when the ping is not new, and passes the school's erode/dilate filter width.
        renderer.rebuild(nucleiMasks, echogram, templateGrowParams.erodeDilateFilterWidth.getInt());
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(nucleiCount, relativeSize, nucleiMasks);
    }

    @Override
    public DetailPanel createDetailPanel() {
        return renderer;
    }

    public int getData() {
        return nucleiCount.getValue();
    }

    public FloatListValue getRelativeSize() {
        return relativeSize;
    }

}
