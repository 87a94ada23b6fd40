// Stand-in for the desktop host's open project: where plug-ins run their work and hear of project changes.
package no.torteno.lsss;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;

import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.core.data.sources.files.ProjectDirectory;

import no.torteno.tools.progress.Observable;

public class Project {
    private final Executor executor;
    private final Observable<Object> changes = new Observable<>();
    private final Map<DirectoryType, ProjectDirectory> directories = new EnumMap<>(DirectoryType.class);

    public Project(Executor executor) {
        this.executor = executor;
        for (DirectoryType type : DirectoryType.values()) {
            directories.put(type, new ProjectDirectory());
        }
    }

    /**
     * The project's folders, one of each type; a folder's path is null until it is set.
     */
    public Map<DirectoryType, ProjectDirectory> getDirectories() {
        return directories;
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
