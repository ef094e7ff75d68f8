/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import de.postfuse.core.internal.export.ExtGraphMLReader;
import de.postfuse.ui.RootGraph;
import de.postfuse.ui.filter.Filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import prefuse.data.Graph;
import prefuse.data.io.DataIOException;
import prefuse.data.io.GraphMLWriter;

/**
 * One prefuse graph, read from and written to GraphML, with its one view.
 */
public class GRootGraph implements RootGraph {

	Graph graph = new Graph();

	Filter preLayoutFilter;

	private String name;

	private GView view;

	public GView getView() {
		if (view == null) {
			view = new GView(this);
		}
		return view;
	}

	public String getName() {
		return name;
	}

	/**
	 * The graph takes the file's name.
	 */
	public void loadGraph(IFile file, IProgressMonitor monitor) throws DataIOException {
		try (InputStream in = file.getContents()) {
			loadGraph(in, monitor);
		} catch (CoreException | IOException e) {
			throw new DataIOException(e);
		}
		name = file.getName();
	}

	/**
	 * Replaces the graph; a view made before shows the new one.
	 */
	public void loadGraph(InputStream in, IProgressMonitor monitor) throws DataIOException {
		graph = new ExtGraphMLReader().readGraph(in);
		if (view != null) {
			view.rebuildGraph();
		}
	}

	public void saveGraph(OutputStream out) throws DataIOException {
		new GraphMLWriter().writeGraph(graph, out);
	}

	public void saveGraph(IFile file, IProgressMonitor monitor) throws DataIOException, CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saveGraph(out);
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		if (file.exists()) {
			file.setContents(in, true, true, monitor);
		} else {
			file.create(in, true, monitor);
		}
	}

	public void setPreLayoutFilter(Filter filter) {
		preLayoutFilter = filter;
	}
}
