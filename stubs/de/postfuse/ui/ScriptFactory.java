/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.ui;

/**
 * Makes scripts; contributed by other plug-ins through the scriptFactory extension point.
 */
public interface ScriptFactory {

}
