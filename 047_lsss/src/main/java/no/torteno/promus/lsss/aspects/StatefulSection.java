/*
 * Abstract section that is applied ping by ping: subclasses implement apply. The current ping's
 * time slot, matrix and projection are kept in a ColumnState. setState must be called before the
 * time, matrix or projection getters, because state starts as null and those getters dereference
 * it.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.korona.data.echo.PingData;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.math.geometry.Matrix;
import no.torteno.tools.progress.ProgressListener;

/**
 * A section that is applied to single pings and holds the state of the
 * current one.
 */
public abstract class StatefulSection extends Section {

    private ColumnState state;

    protected StatefulSection(NodeGroup<? extends StatefulSection> parent) {
        super(parent);
    }

    public abstract void apply(School school, Ping mask, PingData sample, ProgressListener cancellation, boolean useBeamCorrection);

    public long getStartTime() {
        return state.getHeader().getStart();
    }

    public long getEndTime() {
        return state.getHeader().getEnd();
    }

    public void setState(ColumnState state) {
        this.state = state;
    }

    public Matrix getMatrix() {
        return state.getMatrix();
    }

    public PingPositionCalculator getProjection() {
        return state.getProjection();
    }

    /**
     * Hook that subclasses may override; it does nothing here.
     */
    public void onReset() {
    }
}
