// Stand-in for the desktop host's open project: where plug-ins run their work and hear of project changes.
package no.torteno.lsss;

import java.util.concurrent.Executor;

import no.torteno.tools.progress.Observable;

public class Project {
    private final Executor executor;
    private final Observable<Object> changes = new Observable<>();

    public Project(Executor executor) {
        this.executor = executor;
    }

    /**
     * The executor that project work, such as reading data files, runs on.
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * Fired when the project is opened, closed or changed.
     */
    public Observable<Object> getChanges() {
        return changes;
    }
}
