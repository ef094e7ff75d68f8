/*
 * Checks that getJavaProject turns a Java launch configuration's project-name attribute into a
 * Java project of that name, and yields null when the name is empty.
 */
package de.g222.plugin.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.junit.jupiter.api.Test;

public class G222LaunchConfigurationConstantsTest {

	@Test
	public void javaProjectIsTheOneTheConfigurationNames() throws Exception {
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, "graphs");
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "graphs");
		assertEquals("graphs", G222LaunchConfigurationConstants.getJavaProject(config).getElementName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
		assertNull(G222LaunchConfigurationConstants.getJavaProject(config));
	}
}
