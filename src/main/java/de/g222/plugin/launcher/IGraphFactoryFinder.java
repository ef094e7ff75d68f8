/*
 * Contract for collecting types found in a Java element and for testing a single type; NULL is a
 * do-nothing finder that callers can use in place of null.
 */
package de.g222.plugin.launcher;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

public interface IGraphFactoryFinder {

	void findTestsInContainer(IJavaElement testContainer, Set result,
			IProgressMonitor monitor) throws CoreException;

	boolean isGraphFactory(IType type) throws CoreException;
	

	/**
	 * Adds nothing to the result set and reports every type as not a graph factory.
	 */
	static final IGraphFactoryFinder NULL= new IGraphFactoryFinder()	{
		public void findTestsInContainer(IJavaElement testContainer, Set result, IProgressMonitor pm) {
		}
		public boolean isGraphFactory(IType type) {
			return false;
		}
	}; 
}
