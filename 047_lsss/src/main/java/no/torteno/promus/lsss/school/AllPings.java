/*
 * Holds one renderer instance per sample aspect and rerenders them in parallel. load fills the
 * node's child list from the aspects' sample groups, keeping disabled groups only when all is
 * true. regrow submits one managed task per renderer to the executor and returns without waiting
 * for any of them.
 */
package no.torteno.promus.lsss.school;

import java.util.concurrent.Executor;

import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.model.Viewport;
import no.torteno.tools.task.ProgressListener;
import no.torteno.tools.task.RunnableFactory;
import no.torteno.tools.tree.NodeName;

public class AllPings extends PingContainer<Renderer> {

    public AllPings(SchoolAspects aspects, boolean all) {
        super(new NodeName("allPing"));
        this.load(aspects, all);
    }

    public void load(SchoolAspects aspects, boolean all) {
        // Clearing first makes a repeated load replace the instances rather than append to them.
        refreshFromData().clear();
        for (RendererGroup aspect : aspects.getSampleAspects()) {

            if (aspect.isEnabled() || all) {
                refreshFromData().add(aspect.createInstance());
            }
        }
    }

    void regrow(School school, Viewport viewport,
        Executor executor, RunnableFactory runnableFactory,
        ProgressListener progress,
        boolean startFromScratch, GridSpec grid, SaveJobScheduler schedule) {
        for (Renderer source : refreshFromData()) {
            executor.execute(runnableFactory.createManagedRunnable(() -> {
                // A renderer that is not yet complete is rendered from scratch even when
                // startFromScratch is false.
                source.render(school, viewport, grid, progress, startFromScratch | !source.isComplete(), schedule);
                source.setExpanded(true);
            }));
        }
    }
}
