/*
 * Editor input that wraps graph storage so a RootGraph can be opened in an editor. The graph
 * constructor wraps the graph in a new GraphStorage. Name and tooltip both come from the storage's
 * name. Equality and hash code delegate to the storage, so two inputs are equal only when their
 * storages are equal.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.postfuse.ui.RootGraph;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class GraphStorageEditorInput implements IStorageEditorInput {
	
	private IGraphStorage fStorage;

	public GraphStorageEditorInput(IGraphStorage storage) {
		fStorage= storage;
	}

	/**
	 * Each call creates a new GraphStorage, which does not override equals, so two inputs built
	 * from the same RootGraph here are not equal.
	 */
	public GraphStorageEditorInput(RootGraph graph) {
		this.fStorage = new GraphStorage(graph);
	}

	/**
	 * @see org.eclipse.ui.IStorageEditorInput#getStorage()
	 */
	public IStorage getStorage()  {
		return fStorage;
	}
	
	public RootGraph getRootGraph() {
		return fStorage.getRootGraph();
	}
	

	public ImageDescriptor getImageDescriptor() {
		return G222Plugin.getImageDescriptor("icons/graphml.gif");
	}
	
	/* (non-Javadoc) 
	 * Method declared on IEditorInput
	 */
	public String getName() {
		// For a GraphStorage this is the graph name, or "untitled" when that is null.
		return getStorage().getName();
	}
	
	/**
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// A null persistable element means this input is not saved and restored with the
		// workbench.
		return null;
	}
	
	/* (non-Javadoc)
	 * Method declared on IEditorInput
	 */
	public String getToolTipText(){
		return getName();
	}

	public boolean equals(Object object) {	
		try {
			// Delegates to the storage's equals; for a GraphStorage that is object identity.
			return (object instanceof IStorageEditorInput) && getStorage().equals(((IStorageEditorInput) object).getStorage());
		} catch (CoreException e) {
		}			
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return true;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the storage's hash code, so equal inputs hash alike.
		return getStorage().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
}
