/*
 * Counts finished steps atomically, and on each listen() writes the truncated percentage of the
 * total to the school's aspect state; with a total of 11, the fifth call sets 45.
 */
package no.torteno.promus.lsss.school;

import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.tools.event.Listener;

class ProgressReporter implements Listener {
	private final AtomicInteger completedCount;
	final int total;
	final School school;
	
	ProgressReporter(int pingCount, School aSchool) {
		total = pingCount;
		school = aSchool;
		completedCount = new AtomicInteger();
	}

	@Override
	public void listen() {
		double fraction = (double) completedCount.incrementAndGet() / total;
		school.getAspectState().setProgressPercent((int) (fraction * 100));
	}
	
}
