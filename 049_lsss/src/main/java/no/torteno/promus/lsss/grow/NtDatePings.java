package no.torteno.promus.lsss.grow;

import java.util.List;
import java.util.concurrent.Executor;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.ItemData;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.RunnableManager;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the pings belonging to one time.
 */
public final class NtDatePings extends PingList<DataItem> {

    /**
     * Grid created from the ping data in growPings, or null before that.
     */
    @Nullable
    private Transform grid;
    /**
     * Date of the pings.
     */
    private final long ntDate;

    /**
     * Construct a node containing the items of the aspects.
     *
     * @param aspects the aspects providing the items
     * @param ntDate the date of the pings
     * @param all if true, inactive items are included too
     */
    public NtDatePings(SchoolAspects aspects, long ntDate, boolean all) {
        super(new ParameterName("perPing"), collectPings(aspects, all));
        this.ntDate = ntDate;
    }

    /**
     * Returns the items of the active distributions, or of all
     * distributions if requested.
     *
     * @param phasing the object holding the distributions
     * @return a list of data items
     */
    private static List<DataItem> collectPings(SchoolAspects phasing, boolean all) {
        // Uses the distributions, where AllPings uses the aspects.
        return phasing

                .getDistributions().stream()
                .filter(x -> x.isActive() || all)
                .map(Section::getItem)
                .toList();
    }

    @Nullable
    public Transform getGrid() {
        return grid;
    }

    public long getNtDate() {
        return ntDate;
    }

    /**
     * Render each page as a task on the executor, and notify the listener
     * after each page.
     *
     * @param school the school being grown
     * @param gridParameters the grid passed to the pages
     * @param pingData the input data
     * @param transform the transform used to create the grid
     * @param executor the executor running the tasks
     * @param runnableManager creates the managed tasks
     * @param progress progress passed to the pages
     * @param listener notified when a page is done
     * @param forceRegrow if true, valid pages are rendered again
     */
    void growPings(School school, PingMaskSet gridParameters,
            Ping pingData,
            PingTransform transform,
            Executor executor,
            RunnableManager runnableManager, CancelToken progress,
            Listener listener,
            boolean forceRegrow) {
        // The item data and the grid are created once, before any task is submitted, and every
        // task shares the same item data.
        ItemData data = new ItemData(pingData, transform);
        grid = transform.getTransform(pingData);
        for (DataItem item : getPages()) {
            Runnable task = () -> {
                // Validity is read when the task runs, not when it is submitted.
                boolean regrow = forceRegrow | !item.isValid();
                item.setData(data);
                item.render(school, gridParameters, pingData,
                        progress, regrow);
                item.setEnabled(true);
                // Called once per page, from whichever thread the executor runs the task on, and
                // only when render returns normally.
                listener.changed();
            };
            executor.execute(runnableManager.createManagedRunnable(task));
        }
    }
}
