/*
 * Hands out progress tracking built on the shared Eclipse job manager, either as a manager
 * labelled for one job or as a progress group.
 */
package de.g222.plugin;

import de.postfuse.core.eclipse.ProgressMonitorManager;
import de.postfuse.core.eclipse.ProgressRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

public class G222ProgressRunner implements ProgressRunner {
	
	protected IJobManager jobMan = Job.getJobManager();
	
	public ProgressMonitorManager getProgressMonitorManager(String jobLabel) {
		return new ProgressMonitorManager(jobMan, jobLabel);
	}
	
	public IProgressMonitor getProgressMonitor () {
		// Each call creates a new group from the job manager.
		return jobMan.createProgressGroup();
	}

}
