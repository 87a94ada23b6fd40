/*
 * Queues save jobs instead of running them, so they run together when runJobs is called. The queue
 * is kept afterwards, so a second call runs the jobs again. toString renders the parameters as XML
 * text.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.xml.XmlWriter;

public class SaveJobCollector implements SaveJobScheduler {

    private final SchoolParameters school;
    private final List<Runnable> jobs = new ArrayList<>();

    public SaveJobCollector(SchoolParameters school) {
        this.school = school;
    }

    @Override
    public String toString() {
        return XmlWriter.toText(this.school.toElement());
    }

    @Override
    public void addSaveJob(Runnable job) {
        this.jobs.add(job);
    }

    public void runJobs() {
        for (Runnable job : this.jobs) {
            job.run();
        }
    }
}
