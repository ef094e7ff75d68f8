/*
 * Base for scripts: keeps a label, an embedded-code flag and a script environment, and wraps the
 * abstract run(PrintStream) in a no-argument run that sends all output to the plugin console.
 */
package de.g222.plugin.scripts;

import de.g222.plugin.G222Plugin;
import de.postfuse.core.GScriptEnvironment;
import de.postfuse.ui.Script;
import de.postfuse.ui.ScriptEnvironment;

import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.MessageConsoleStream;

public abstract class AbstractScript implements Script {
	
	protected String name;
	
	protected boolean embedded;
	
	/**
	 * Each script instance gets its own environment, which getEnvironment returns.
	 */
	protected ScriptEnvironment includes = new GScriptEnvironment();

	public boolean getCodeEmbedded() {
		return embedded;
	}

	public ScriptEnvironment getEnvironment() {
		return includes;
	}

	public String getLabel() {
		return name;
	}

	public abstract void run(PrintStream out);

	/**
	 * Runs the script with standard output and error redirected to the
	 * plugin console, restoring the original streams afterwards.
	 */
	public void run() {
		// Saved before the try so the finally block can restore them even when console setup
		// fails.
		PrintStream originalErr = System.err;
		PrintStream originalOut = System.out;
		PrintStream console = null;
		try {
			final MessageConsoleStream out = G222Plugin.getConsole().newMessageStream();
			console = new PrintStream(out);
			G222Plugin.showConsole();
			System.setErr(new PrintStream(out));
			System.setOut(new PrintStream(out));
			run(console);
		} catch (Throwable t) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
					"There was an error while executing the script", t);
			G222Plugin.getDefault().getLog().log(status);
		} finally {
			System.setErr(originalErr);
			System.setOut(originalOut);
			// Closes the console stream of this run.
			if (console != null) {
				console.close();
			}
		}
		
	}

	public void setCodeEmbedded(boolean embedded) {
		this.embedded = embedded;
	}
}
