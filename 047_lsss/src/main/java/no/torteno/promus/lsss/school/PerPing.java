/*
 * Holds a school's per-ping section instances for one date, built from the enabled ping aspects or
 * from all of them. regrow computes a position from the header and builds one ColumnState that all
 * sections share. It then submits one task per section, which sets that state, applies the
 * section, marks it expanded and signals the completion listener. The position stays readable
 * through notifyPings after regrow returns, while the tasks may still be running.
 */
package no.torteno.promus.lsss.school;

import java.util.concurrent.Executor;

import no.torteno.korona.data.record.Header;
import no.torteno.promus.lsss.aspects.ColumnState;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.event.Listener;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.task.ProgressListener;
import no.torteno.tools.task.RunnableFactory;
import no.torteno.tools.tree.NodeName;

public class PerPing extends PingContainer<StatefulSection> {

    private Position stats;
    /**
     * Fixed at construction; never changed.
     */
    private final long ntDate;

    public PerPing(SchoolAspects aspects, long ntDate, boolean all) {
        super(new NodeName("perPing"));
        this.ntDate = ntDate;

        for (StatefulGroup aspect : aspects.getPingAspects()) {
            if (aspect.isEnabled() || all) {
                refreshFromData().add(aspect.createInstance());
            }
        }
    }

    /**
     * Null until regrow has run.
     */
    public Position notifyPings() {
        return this.stats;
    }

    public long getNtDate() {
        return ntDate;
    }

    void regrow(School school, Ping ping, Header data,
        PingPositionCalculator ppc, Executor executor, RunnableFactory runnableFactory,
        ProgressListener progress, Listener schoolCompletionTracker, boolean startFromScratch) {
        ColumnState currentState = new ColumnState(data, ppc);
        this.stats = ppc.calculate(data);
        for (StatefulSection source : refreshFromData()) {
            executor.execute(runnableFactory.createManagedRunnable(() -> {
                // Clears on a forced restart, or when the section has not yet completed.
                boolean clear = startFromScratch | !source.isComplete();
                source.setState(currentState);
                source.apply(school, ping, data, progress, clear);
                source.setExpanded(true);
                schoolCompletionTracker.listen();
            }));
        }
    }
}
