/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import prefuse.Display;
import prefuse.Visualization;

/**
 * An overview of a view: a second display of the same visualization, always fitted to the whole
 * graph.
 */
public class GViewOutline extends Display {

	private static final long serialVersionUID = 1L;

	GViewOutline(Visualization visualization) {
		super(visualization);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				GView.fitToItems(GViewOutline.this);
			}
		});
	}
}
