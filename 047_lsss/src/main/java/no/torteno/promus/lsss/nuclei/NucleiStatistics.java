/*
 * Summarises nuclei across a school. On recalculation it adds up the nuclei counts of all
 * NucleiProcessor aspects and finds the largest and smallest relative size among all their nuclei.
 * Without recalculation, the previous values stay.
 */
package no.torteno.promus.lsss.nuclei;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.analysis.items.CountItem;
import no.torteno.korona.analysis.items.Displayable;
import no.torteno.korona.analysis.items.FloatItem;
import no.torteno.korona.analysis.items.Item;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.NodeGroup;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.model.Viewport;
import no.torteno.tools.params.Name;
import no.torteno.tools.progress.ProgressListener;

public class NucleiStatistics extends Renderer {

    /**
     * The sum of getNucleiNumber over all processors.
     */
    private final CountItem totalNuclei = new CountItem(new Name("TotalNbrHNuclei", "Total # nuclei"), "");
    private final FloatItem maxVolume = new FloatItem(new Name("MaxVolume", "Max volume"), "%", "%.2f");
    private final FloatItem minVolume = new FloatItem(new Name("MinVolume", "Min volume"), "%", "%.2f");

    /**
     * Constructor.
     *
     * @param parent module where we get our parameters from.
     */
    protected NucleiStatistics(NodeGroup<? extends Renderer> parent) {
        super(parent);
    }

    @Override
    public void render(School site, Viewport vp, GridSpec specs, ProgressListener pl, boolean recalculate,
            SaveJobScheduler searcher) {
        if (recalculate) {
            // Extreme start values, so the first size seen replaces both; for example, sizes 2.5
            // and 7.0 in one processor and 1.2 in another give total 3, max 7.0 and min 1.2.
            maxVolume.setValue(-Float.MAX_VALUE);
            minVolume.setValue(Float.MAX_VALUE);
            totalNuclei.setValue(0);
            for (NucleiProcessor nucleiProcessor : site.getAspects(NucleiProcessor.class)) {
                totalNuclei.setValue(totalNuclei.getValue() + nucleiProcessor.getNucleiNumber());
                // The elements are the FloatItem sizes added by NucleiProcessor; the raw cast
                // changes the list type without checking it.
                List<FloatItem> sizes = (List<FloatItem>) (List) nucleiProcessor.getRelativeSize().getElements();
                for (FloatItem item : sizes) {
                    if (item.getValue() > maxVolume.getValue()) {
                        maxVolume.setValue(item.getValue());
                    }
                    if (item.getValue() < minVolume.getValue()) {
                        minVolume.setValue(item.getValue());
                    }
                }
            }
            // With no nuclei no size was seen, so zero replaces the start values instead of
            // showing plus or minus Float.MAX_VALUE.
            if (totalNuclei.getValue() == 0) {
                maxVolume.setValue(0.0f);
                minVolume.setValue(0.0f);
            }
        }
    }

    @Override
    public List<? extends Displayable> getItems() {
        // A fixed-size list of the three items, in the order count, max, min.
        return Arrays.asList(new Item[]{totalNuclei, maxVolume, minVolume});
    }
}
