/*
 * Workspace storage that also exposes the RootGraph behind its contents.
 */
package de.g222.plugin.editors;

import de.postfuse.ui.RootGraph;

import org.eclipse.core.resources.IStorage;

public interface IGraphStorage extends IStorage {

	public abstract RootGraph getRootGraph();

}
