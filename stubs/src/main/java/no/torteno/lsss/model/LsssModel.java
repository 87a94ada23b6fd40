// Stand-in for the desktop host's application model: the state the host's views share.
package no.torteno.lsss.model;

import java.util.concurrent.Executor;

import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.EventSource;

public class LsssModel {
    private final DatabaseModel databaseModel = new DatabaseModel();
    private final ViewSync viewSync = new ViewSync();
    private final EventSource<Object> dataEvents = new EventSource<>();
    private final Executor executor = new SerialExecutor(ThreadPools.TaskPool);

    public DatabaseModel getDatabaseModel() {
        return databaseModel;
    }

    /** The same model, under the name some plug-ins read the current survey by. */
    public DatabaseModel getSurveyModel() {
        return databaseModel;
    }

    public ViewSync getViewSync() {
        return viewSync;
    }

    /** Fired with a plug-in's data set each time the plug-in loads other data; views of that data read it again. */
    public EventSource<Object> getDataEvents() {
        return dataEvents;
    }

    /** Where the model's work runs: one task at a time, in order, on the task pool. */
    public Executor getExecutor() {
        return executor;
    }
}
