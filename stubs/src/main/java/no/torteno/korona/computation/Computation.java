// Stand-in for the processing engine's computation: a module with parameters that runs a job over each data source.
package no.torteno.korona.computation;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.TextParameter;

/**
 * A disabled computation leaves the pings as they are. Input dependencies name the configuration files the job
 * reads; the engine hands their paths through {@link ModuleContainer#setInputFile}.
 */
public abstract class Computation extends ComputationModule {
    public final TextParameter nameParameter = new TextParameter(new ParameterName("Name"), "", "Name of the module");
    public final BooleanParameter enabledParameter = new BooleanParameter(new ParameterName("Enabled"), true,
            "Whether the module runs");

    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, enabledParameter);
    }

    public List<ParameterName> getInputDependencies() {
        return List.of();
    }

    public Path getInputFile(ParameterName input) {
        return getModuleContainer().getInputFile(input);
    }

    public abstract ComputationRun createRun(ModuleContainer context, DataContext source);

    public Job createJob(ModuleContainer context, DataContext source) {
        return createRun(context, source);
    }

    @Override
    public ComputationTask createTask(ModuleContainer context, DataContext configuration) {
        return createJob(context, configuration);
    }

    @Override
    protected void processPing(Ping ping) {
        if (enabledParameter.isTrue()) {
            super.processPing(ping);
        }
    }
}
