/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core.eclipse;

import org.eclipse.core.runtime.jobs.IJobManager;

/**
 * The progress of one labelled job, reported through the workbench's job manager.
 */
public class ProgressMonitorManager {

	private final IJobManager jobManager;

	private final String jobLabel;

	public ProgressMonitorManager(IJobManager jobManager, String jobLabel) {
		this.jobManager = jobManager;
		this.jobLabel = jobLabel;
	}
}
