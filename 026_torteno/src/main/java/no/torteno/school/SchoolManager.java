/*
 * Runs per-school computations for one registry on a background keyed task queue. addSchool
 * records the school as pending and queues its initialization, which installs computed aspects and
 * then aligns it. getSchoolCount reports the size of that pending set. Removing a school also
 * queues a realignment of the school it was linked to.
 */
package no.torteno.school;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.profos.school.aspect.Aspects;
import no.torteno.profos.school.aspect.link.LinkCalc;
import no.torteno.tools.concurrent.KeyedTaskQueue;
import no.torteno.tools.concurrent.QueuePolicy;
import no.torteno.tools.concurrent.TaskRunner;

public class SchoolManager {
	private final SchoolRegistry2 model;
	private final KeyedTaskQueue tasks;
	private final TaskRunner taskRunner;
	/**
	 * Schools added but not yet initialized; a concurrent set, since queued tasks remove entries
	 * while callers add and remove them.
	 */
	private final Set<School> schools;

	SchoolManager(SchoolRegistry2 model) {
		this.model = model;
		this.tasks = new KeyedTaskQueue(QueuePolicy.BACKGROUND);
		this.taskRunner = new TaskRunner();
		this.schools = ConcurrentHashMap.newKeySet();
	}

	void addSchool(School school) {
		assert school.getType() == model.getRegionKey();
		schools.add(school);
		tasks.submit(school, taskRunner.createManagedRunnable(() -> initializeSchool(school)));
	}

	void removeSchool(School school) {
		assert school.getType() == model.getRegionKey();
		// A school still pending leaves the set, so its queued task finds it gone.
		schools.remove(school);
		int slot = school.getAspect(LinkCalc.class).getLinkedNumber();
		School remaining = model.getCurrent().getSchool(slot);
		if (remaining != null) {
			// Scheduled through the current registry's manager rather than necessarily this one.
			model.getCurrent().getManager().scheduleUpdate(remaining);
		}
	}

	private void scheduleUpdate(School school) {
		assert school.getType() == model.getRegionKey();
		tasks.submit(school, taskRunner.createManagedRunnable(() -> updateSchool(school)));
	}

	public TaskRunner getTaskRunner() {
		return taskRunner;
	}

	public int getSchoolCount() {
		return schools.size();
	}

	private void initializeSchool(School school) {
		// A false result means the school was removed before its task ran, so initialization is
		// skipped.
		if (!schools.remove(school)) {
			return;
		}
		school.setAspects(new Aspects(model.getIndexer(), school, model.getPlan(), model.getStore()));
		updateSchool(school);
	}

	private void updateSchool(School school) {
		new SchoolAligner(school).alignSchool();
		model.getDeferredUpdates().add(school);
	}
}
