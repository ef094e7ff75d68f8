/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.ui.filter;

import prefuse.data.expression.AbstractPredicate;

/**
 * A named predicate on the graph's nodes and edges.
 */
public abstract class Filter extends AbstractPredicate {

	private final String name;

	protected Filter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
