package no.privenix.seat.korona.computation;

import no.torteno.korona.computation.Y;
import no.torteno.korona.computation.Z;
import no.torteno.korona.computation.k_2;
import no.torteno.korona.computation.m;
import no.torteno.korona.data.e.v;

public class ShiftComputation extends Y {
    public Z a(m taskInput, v data) {
        return new ShiftWorker(this, taskInput, data);
    }

    /**
     * Delegates to a, so each call builds a new ShiftWorker for this input and data.
     */
    public k_2 c(m taskInput, v data) {
        return a(taskInput, data);
    }

}
