/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core.internal.export;

import de.postfuse.ui.ScriptFactory;

import prefuse.data.io.GraphMLReader;

/**
 * prefuse's GraphML reader, with the script factory that the plug-in hands over at start.
 */
public class ExtGraphMLReader extends GraphMLReader {

	private static ScriptFactory scriptFactory;

	public static void setScriptFactory(ScriptFactory factory) {
		scriptFactory = factory;
	}
}
