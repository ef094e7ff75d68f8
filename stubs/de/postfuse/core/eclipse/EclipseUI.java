/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core.eclipse;

import org.eclipse.core.runtime.ILog;

/**
 * What the graph library knows of the workbench it runs in, set by the plug-in at start.
 */
public class EclipseUI {

	private static ProgressRunner progressRunner;

	private static ILog log;

	private static String pluginId;

	private static boolean workbenchRunning;

	public static void setProgressRunner(ProgressRunner runner) {
		progressRunner = runner;
	}

	public static void setLog(ILog pluginLog) {
		log = pluginLog;
	}

	public static void setPluginId(String id) {
		pluginId = id;
	}

	public static void setWorkbenchRunning(boolean running) {
		workbenchRunning = running;
	}
}
