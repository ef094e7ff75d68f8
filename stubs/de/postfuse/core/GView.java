/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import de.postfuse.ui.RootGraph;
import de.postfuse.ui.filter.Filter;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.FruchtermanReingoldLayout;
import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.Tuple;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.display.DisplayLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * The display of one graph: nodes labelled with their name, edges as lines, laid out by forces
 * within the view's bounds.
 */
public class GView extends Display {

	private static final long serialVersionUID = 1L;

	private static final String GRAPH = "graph";

	private static final String NODES = "graph.nodes";

	private static final String EDGES = "graph.edges";

	private static final double ZOOM_FACTOR = 1.25;

	private static final Filter ALL = new Filter("All") {
		public boolean getBoolean(Tuple t) {
			return true;
		}
	};

	private static final Filter NODES_ONLY = new Filter("Nodes only") {
		public boolean getBoolean(Tuple t) {
			return !(t instanceof Edge);
		}
	};

	private static final Filter CONNECTED_NODES = new Filter("Connected nodes") {
		public boolean getBoolean(Tuple t) {
			return !(t instanceof Node) || ((Node) t).getDegree() > 0;
		}
	};

	private final GRootGraph rootGraph;

	private final ActionList colors;

	private final ActionList layout;

	private GViewOutline outline;

	GView(GRootGraph rootGraph) {
		super(new Visualization());
		this.rootGraph = rootGraph;
		LabelRenderer nodeRenderer = new LabelRenderer("name");
		nodeRenderer.setRoundedCorner(8, 8);
		m_vis.setRendererFactory(new DefaultRendererFactory(nodeRenderer));
		colors = new ActionList();
		colors.add(new ColorAction(NODES, VisualItem.FILLCOLOR, ColorLib.rgb(200, 220, 255)));
		colors.add(new ColorAction(NODES, VisualItem.STROKECOLOR, ColorLib.gray(50)));
		colors.add(new ColorAction(NODES, VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		colors.add(new ColorAction(EDGES, VisualItem.STROKECOLOR, ColorLib.gray(100)));
		colors.add(new ColorAction(EDGES, VisualItem.FILLCOLOR, ColorLib.gray(100)));
		layout = new ActionList();
		layout.add(new FruchtermanReingoldLayout(GRAPH));
		// Registering the lists hands them the visualization.
		m_vis.putAction("colors", colors);
		m_vis.putAction("layout", layout);
		// The layout fills the view's bounds, so the graph is laid out again once the view has a
		// size.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (getWidth() > 0 && getHeight() > 0) {
					removeComponentListener(this);
					layoutAndFitGraph();
				}
			}
		});
		rebuildGraph();
	}

	public RootGraph getRootGraph() {
		return rootGraph;
	}

	public String getName() {
		return rootGraph.getName();
	}

	/**
	 * Builds the visual items anew, shows only what the pre-layout filter accepts (and edges
	 * whose ends are shown) and lays them out.
	 */
	public void rebuildGraph() {
		Filter filter = rootGraph.preLayoutFilter;
		synchronized (m_vis) {
			m_vis.removeGroup(GRAPH);
			m_vis.addGraph(GRAPH, rootGraph.graph);
			for (Iterator<?> items = m_vis.items(NODES); items.hasNext();) {
				VisualItem node = (VisualItem) items.next();
				node.setVisible(filter == null || filter.getBoolean(node));
			}
			for (Iterator<?> items = m_vis.items(EDGES); items.hasNext();) {
				EdgeItem edge = (EdgeItem) items.next();
				edge.setVisible((filter == null || filter.getBoolean(edge))
						&& edge.getSourceItem().isVisible() && edge.getTargetItem().isVisible());
			}
		}
		colors.run(1.0);
		layoutAndFitGraph();
	}

	public void layoutAndFitGraph() {
		layout.run(1.0);
		zoomToFit();
		if (outline != null) {
			fitToItems(outline);
		}
	}

	public void zoomIn() {
		zoom(getCenter(), ZOOM_FACTOR);
		m_vis.repaint();
	}

	public void zoomOut() {
		zoom(getCenter(), 1 / ZOOM_FACTOR);
		m_vis.repaint();
	}

	public void zoomToFit() {
		fitToItems(this);
	}

	public List<Filter> getPreLayoutFilterList() {
		return Arrays.asList(ALL, CONNECTED_NODES);
	}

	public List<Filter> getPostLayoutFilterList() {
		return Arrays.asList(ALL, NODES_ONLY);
	}

	public GViewOutline getOutline() {
		if (outline == null) {
			outline = new GViewOutline(m_vis);
		}
		return outline;
	}

	/**
	 * Writes an SVG document of what the view shows, node labels as text.
	 */
	public void exportToSVG(OutputStream out) throws IOException {
		SVGGraphics2D svg = new SVGGraphics2D(
				GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
		svg.setSVGCanvasSize(getSize());
		damageReport();
		paintDisplay(svg, getSize());
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		svg.stream(writer, true);
		writer.flush();
	}

	/**
	 * Writes a PNG of the view at its size.
	 */
	public void exportToImage(OutputStream out) throws IOException {
		damageReport();
		if (!saveImage(out, "png", 1.0)) {
			throw new IOException("The view could not be written as PNG.");
		}
	}

	private Point2D getCenter() {
		return new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0);
	}

	/**
	 * Fits all shown items into the display; does nothing while it has no size or nothing shows.
	 */
	static void fitToItems(Display display) {
		if (display.getWidth() == 0 || display.getHeight() == 0) {
			return;
		}
		Rectangle2D bounds = null;
		for (Iterator<?> items = display.getVisualization().visibleItems(); items.hasNext();) {
			Rectangle2D itemBounds = ((VisualItem) items.next()).validateBounds();
			if (bounds == null) {
				bounds = (Rectangle2D) itemBounds.clone();
			} else {
				Rectangle2D.union(bounds, itemBounds, bounds);
			}
		}
		if (bounds == null) {
			return;
		}
		bounds.setFrame(bounds.getX() - 10, bounds.getY() - 10, bounds.getWidth() + 20, bounds.getHeight() + 20);
		DisplayLib.fitViewToBounds(display, bounds, 0);
		display.getVisualization().repaint();
	}
}
