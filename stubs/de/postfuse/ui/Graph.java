/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.ui;

/**
 * A graph that scripts and the plug-in hand around.
 */
public interface Graph {

}
