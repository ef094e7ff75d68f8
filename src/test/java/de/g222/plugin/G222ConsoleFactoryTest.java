/*
 * Checks that opening the console twice still leaves a single console with the plug-in's console
 * name. It waits on the event loop until the console view shows that console.
 */
package de.g222.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.junit.jupiter.api.Test;

public class G222ConsoleFactoryTest {

	@Test
	public void openConsoleShowsOneScriptConsole() {
		G222ConsoleFactory factory = new G222ConsoleFactory();
		factory.openConsole();
		factory.openConsole();

		IConsoleView view = (IConsoleView) Workbench.page().findView(IConsoleConstants.ID_CONSOLE_VIEW);
		Workbench.waitFor(() -> view.getConsole() != null
				&& G222Plugin.CONSOLE_NAME.equals(view.getConsole().getName()));
		// Counting by name across all the manager's consoles would catch a duplicate added by the
		// second openConsole.
		assertEquals(1, Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.filter(c -> G222Plugin.CONSOLE_NAME.equals(c.getName())).count());
	}
}
