/*
 * Action that runs the given task on every action event, ignoring the event itself.
 */
package no.torteno.tools.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunnableAction extends AbstractAction {
	final Runnable task;

	RunnableAction(Runnable task) {
		this.task = task;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		task.run();
	}
}
