/*
 * A computation module whose task factory ignores its inputs and returns a fresh
 * ChannelStatistics. createTask routes through createShiftTask, so a subclass that overrides that
 * one method changes the task produced.
 */
package no.privenix.seat.korona.computation;

import no.torteno.korona.computation.ChannelTask;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.source.DataContext;
import no.privenix.seat.channelstats.ChannelStatistics;

public class ShiftComputation extends ComputationModule {
    public ChannelTask createShiftTask(ModuleContainer taskInput, DataContext data) {
        return new ChannelStatistics();
    }

    /**
     * Delegates to createShiftTask, so each call builds a new ChannelStatistics task.
     */
    @Override
    public ComputationTask createTask(ModuleContainer taskInput, DataContext data) {
        return createShiftTask(taskInput, data);
    }

}
