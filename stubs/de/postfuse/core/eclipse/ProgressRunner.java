/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core.eclipse;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gives the graph library progress monitors of the workbench.
 */
public interface ProgressRunner {

	public ProgressMonitorManager getProgressMonitorManager(String jobLabel);

	public IProgressMonitor getProgressMonitor();
}
