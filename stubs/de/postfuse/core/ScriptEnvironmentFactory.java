/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import java.net.URL;

/**
 * Collects the resources that scripts of a class may include.
 */
public interface ScriptEnvironmentFactory {

	public void addURL(String scriptClass, URL url);
}
