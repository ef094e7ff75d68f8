/*
 * Holds string identifiers for a launch mode, a launch configuration type and configuration
 * attribute keys, plus a helper that resolves a configuration's project attribute to a Java
 * project.
 */
package de.g222.plugin.launcher;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public class G222LaunchConfigurationConstants {
	public final static String MODE_RUN_QUIETLY_MODE = "runQuietly";

	public final static String ID_JUNIT_APPLICATION = "de.g222.plugin.launchconfig";

	public final static String ATTR_NO_DISPLAY = "de.g222.plugin.NO_DISPLAY";
	
	public final static String ATTR_PORT = "de.g222.plugin.PORT";
	
	public final static String ATTR_TEST_METHOD_NAME = "de.g222.plugin.TESTNAME";

	public final static String ATTR_KEEPRUNNING = "de.g222.plugin.KEEPRUNNING_ATTR";

	public final static String ATTR_TEST_CONTAINER = "de.g222.plugin.CONTAINER";

	public final static String ATTR_FAILURES_NAMES = "de.g222.plugin.FAILURENAMES";

	public static final String ATTR_TEST_RUNNER_KIND = "de.g222.plugin.TEST_KIND"; //$NON-NLS-1$

	/**
	 * Returns null when the project name attribute is missing or empty, or when reading the
	 * configuration throws CoreException; otherwise returns a Java project handle for the named
	 * workspace project.
	 */
	public static IJavaProject getJavaProject(ILaunchConfiguration configuration) {
	    try {
	        String projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
	        if ((projectName != null) && (projectName.length() > 0)) {
	            IWorkspace workspace= ResourcesPlugin.getWorkspace();
	            // getProject only makes a handle, so this also succeeds for a name that has no
	            // matching project in the workspace.
	            IProject project= workspace.getRoot().getProject(projectName);
	            return JavaCore.create(project);
	        }
	    } catch (CoreException ce) {
	    }
	    return null;
	}
}
