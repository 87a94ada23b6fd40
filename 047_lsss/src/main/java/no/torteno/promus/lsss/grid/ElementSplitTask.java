/*
 * Splits the work for one ping into raster tasks. It looks up the ping's datagram in the source,
 * builds one transform for it, and creates a CellRasterTask for each non-null part whose beam
 * filter selects at least one sample. It then forks and joins all of them at once. Every subtask
 * shares the transform and the origin derived from it.
 */
package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.multibeam.part.DatagramPart;
import no.torteno.korona.data.element.multibeam.part.PartData;
import no.torteno.korona.stats.distribution.DistributionFilter;
import no.torteno.promus.data.grid.GridSpec;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.promus.mapping.Ping;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Transform;

class ElementSplitTask extends RecursiveAction
{
    private final Ping request;
    private final VolumeCalculator bounds;
    private final GridTask context;

    ElementSplitTask(GridTask task, Ping pkt, GridSpec settings) {
        request = pkt;
        bounds = new VolumeCalculator(settings);
        context = task;
    }

    @Override
    protected void compute() {
        // The check is made before the datagram is read, so a cancelled run does no I/O here.
        if (context.context.isCancelled()) {
            return;
        }
        Datagram datagram = context.source.getElement(request.getKey());
        Transform trans = context.owner.transformFactory.transformFor(datagram);

        // The origin is the image of (0,0,0) under the transform. It is computed once and handed
        // to each subtask.
        Position origin = trans.transformPoint(Position.ZERO);

        List<CellRasterTask> importTasks = new ArrayList<>();

        for (DatagramPart part : datagram.getParts()) {
            if (part == null) {
                continue;
            }
            PartData element = part.getData();

            // The filter is chosen by the part's beam index. An empty filter means no samples are
            // selected, so no task is made.
            DistributionFilter growCheck = request.filterFor(element.getBeamIndex());
            if (growCheck.isEmpty()) {
                continue;
            }
            importTasks.add(new CellRasterTask(context, origin, trans, growCheck, element));
        }
        // invokeAll returns only after every raster task has finished; with an empty list it
        // returns at once.
        invokeAll(importTasks);
    }
}
