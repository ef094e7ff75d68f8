/*
 * Presents a RootGraph as read-only workspace storage so it can back an editor input. getContents
 * serializes the whole graph through saveGraph into memory and returns a stream over those bytes,
 * so every call reflects the graph's current state. The name falls back to "untitled" when the
 * graph has none; there is no path and no adapter.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.postfuse.ui.RootGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import prefuse.data.io.DataIOException;

public class GraphStorage implements IGraphStorage {

	protected RootGraph graph;

	/**
	 * @return the graph
	 */
	public RootGraph getRootGraph() {
		return this.graph;
	}

	public GraphStorage(RootGraph graph) {
		this.graph = graph;		
	}

	public InputStream getContents() throws CoreException {
		// serialize the whole graph into memory and hand out a stream over it
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
			// A DataIOException from serializing is rethrown as a CoreException with error status
			// and code 1.
			graph.saveGraph(out);
		} catch (DataIOException e) {	
			throw new CoreException(new Status(IStatus.ERROR,
					G222Plugin.PLUGIN_ID, 1, "Error writing graph to outputstream", e));
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public IPath getFullPath() {
		return null;
	}

	public String getName() {
		if (this.graph.getName() != null) {
			return this.graph.getName();
		}
		// Used when the graph has no name, so the editor tab and tooltip never show null.
		return "untitled";
	}

	public boolean isReadOnly() {
		// always read only
		return true;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

}
