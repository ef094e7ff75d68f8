/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.ui;

import de.postfuse.ui.filter.Filter;

import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import prefuse.data.io.DataIOException;

/**
 * The top graph: it has a name, is saved as GraphML and keeps the filter applied before layout.
 */
public interface RootGraph extends Graph {

	/**
	 * Null for a graph that was not read from a file.
	 */
	public String getName();

	public void saveGraph(OutputStream out) throws DataIOException;

	/**
	 * Creates the workspace file or overwrites its contents.
	 */
	public void saveGraph(IFile file, IProgressMonitor monitor) throws DataIOException, CoreException;

	public void setPreLayoutFilter(Filter filter);
}
