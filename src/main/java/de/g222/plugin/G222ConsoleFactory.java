/*
 * Opens the plugin console when the workbench asks this factory.
 */
package de.g222.plugin;

import org.eclipse.ui.console.IConsoleFactory;

public class G222ConsoleFactory implements IConsoleFactory {

	public void openConsole() {
		G222Plugin.showConsole();
	}

}
