/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import de.postfuse.ui.ScriptFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the script factories that plug-ins contribute, with the includes they share.
 */
public class GScriptFactory implements ScriptFactory {

	private final List<ScriptFactory> factories = new ArrayList<ScriptFactory>();

	private ScriptEnvironmentFactory environmentFactory;

	public void add(ScriptFactory factory) {
		factories.add(factory);
	}

	public void setScriptEnvironmentFactory(ScriptEnvironmentFactory environmentFactory) {
		this.environmentFactory = environmentFactory;
	}
}
