/*
 * Collects save jobs and runs them later in the order they were added; toString shows the school
 * parameters as formatted XML.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.xml.XmlReader;

public final class SaveJobQueue implements SaveJobScheduler {

    private final SchoolParameters parameters;
    private final List<Runnable> saveJobs = new ArrayList<>();

    public SaveJobQueue(SchoolParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return XmlReader.format(parameters.toXml());
    }

    /**
     * Inserts a new job to be executed later by runSaveJobs.
     */
    @Override
    public void addSaveJob(Runnable job) {
        saveJobs.add(job);
    }

    /**
     * Jobs are not removed after running, so a repeat call runs every added job again.
     */
    public void runSaveJobs() {
        for (var job : saveJobs) {
            job.run();
        }
    }

}
