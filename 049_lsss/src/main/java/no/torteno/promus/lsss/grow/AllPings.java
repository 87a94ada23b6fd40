/*
 * Holds the renderers that work over all pings of a school, taken from the active aspect sections,
 * or from every section when all is true. The list is built on construction and replaced by
 * reload. growAll submits one managed task per renderer to the executor and returns without
 * waiting; each task renders and then enables its renderer.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import java.util.List;
import java.util.concurrent.Executor;

import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.RunnableManager;

/**
 * The node holding the renderers that cover all pings.
 */
public final class AllPings extends PingList<Renderer> {

    public AllPings(SchoolAspects aspects, boolean all) {
        super(new ParameterName("allPing"), filterPings(aspects, all));
    }

    /**
     * Update the node with new pages.
     */
    public void reload(SchoolAspects aspects, boolean all) {
        setPages(filterPings(aspects, all));
    }

    private static List<Renderer> filterPings(SchoolAspects aspects, boolean all) {
        return aspects.getAspects().stream()
                .filter(x -> x.isActive() || all)
                .map(Section::getItem)
                .toList();
    }

    /**
     * Perform rendering for all pages, each as a task on the executor.
     */
    void growAll(School school, PingTransform parameters, Executor executor,
            RunnableManager runnableManager, CancelToken progress,
            boolean forceRegrow, EchoConfiguration config, SaveJobScheduler saver) {
        for (var renderer : getPages()) {
            Runnable task = () -> {
                // The non-short-circuit OR re-renders a renderer when regrowing is forced or when
                // the renderer is not valid.
                renderer.render(school, parameters, config, progress,
                        forceRegrow | !renderer.isValid(), saver);
                // Enabling follows render in the same task, so a renderer is enabled only after
                // its render call has returned.
                renderer.setEnabled(true);
            };
            executor.execute(runnableManager.createManagedRunnable(task));
        }
    }

}
