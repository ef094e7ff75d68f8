/*
 * Helpers shared by the UI tests: capturing what the plug-in logs, adding extensions at run time,
 * running the event loop until a condition holds, answering dialogs through timers, finding
 * controls, and creating workspace projects and files. waitFor and whenDialogOpens use
 * Display.getCurrent() and page() uses the active window, so these need the UI thread. GRAPH is
 * the sample GraphML that most tests load; its named nodes and its edges are what their assertions
 * count.
 */
package de.g222.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.postfuse.core.GView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import prefuse.visual.VisualItem;

/**
 * What the tests share: waiting on the workbench, and workspace files to work on.
 */
public class Workbench {

	/**
	 * Four nodes, a to d, named Alpha, Beta, Gamma and Delta, with directed edges a-b and b-c; d
	 * has no edge, so a connected-nodes filter leaves three nodes.
	 */
	public static final String GRAPH = "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n"
			+ "<key id=\"name\" for=\"node\" attr.name=\"name\" attr.type=\"string\"/>\n"
			+ "<graph edgedefault=\"directed\">\n"
			+ "<node id=\"a\"><data key=\"name\">Alpha</data></node>\n"
			+ "<node id=\"b\"><data key=\"name\">Beta</data></node>\n"
			+ "<node id=\"c\"><data key=\"name\">Gamma</data></node>\n"
			+ "<node id=\"d\"><data key=\"name\">Delta</data></node>\n"
			+ "<edge source=\"a\" target=\"b\"/>\n"
			+ "<edge source=\"b\" target=\"c\"/>\n"
			+ "</graph>\n</graphml>\n";

	/**
	 * Like Runnable but may throw any exception, so test bodies that call checked-exception APIs
	 * fit in logged.
	 */
	public interface Task {
		void run() throws Exception;
	}

	/**
	 * What the plug-in logs while the task runs.
	 */
	public static List<IStatus> logged(Task task) throws Exception {
		List<IStatus> statuses = new ArrayList<IStatus>();
		// Collects each status the plug-in's log reports while the listener is attached, in the
		// order it was logged.
		ILogListener listener = (status, plugin) -> statuses.add(status);
		ILog log = G222Plugin.getDefault().getLog();
		log.addLogListener(listener);
		try {
			task.run();
		} finally {
			// Removed in finally so that a failing task does not leave the listener collecting
			// statuses during later tests.
			log.removeLogListener(listener);
		}
		// If the task throws, the exception propagates and the collected statuses are not
		// returned.
		return statuses;
	}

	/**
	 * Adds extensions to the registry as if this plug-in contributed them.
	 */
	public static void contribute(String extensions) {
		// Wraps the fragments in a plugin element, the root that the registry's contribution
		// format expects.
		String xml = "<plugin>" + extensions + "</plugin>";
		// The contributor is this plug-in's bundle, so the contributed classes are loaded through
		// it; persist is false, so the contribution lasts only for this run, and a false return
		// fails the test.
		assertTrue(Platform.getExtensionRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(Platform.getBundle(G222Plugin.PLUGIN_ID)), false, null, null, null));
	}

	/**
	 * The names of the view's nodes, in the graph's order.
	 */
	public static List<String> nodeNames(GView view) {
		List<String> names = new ArrayList<String>();
		for (Iterator<?> it = view.getVisualization().items("graph.nodes"); it.hasNext();) {
			names.add(((VisualItem) it.next()).getString("name"));
		}
		return names;
	}

	public static IWorkbenchPage page() {
		// Needs the UI thread and an open window, because getActiveWorkbenchWindow returns null
		// otherwise.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Runs the event loop until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// The deadline is ten seconds from the first check, and the condition is tested again
		// before each dispatch.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the workbench");
			}
			// readAndDispatch returns false when no event is pending; the thread then sleeps 10 ms
			// instead of spinning.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and keeps waiting; the deadline still ends the
					// loop.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static IProject project(String name) throws CoreException {
		// Creates the project only when it is absent and opens it on every call, so repeated calls
		// across tests reuse one project.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	public static IFile file(IProject project, String name, String content) throws CoreException {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		// An existing file has its contents replaced, so each caller sees exactly the given
		// content; force true writes even if the file is out of sync with the disk.
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/**
	 * Hands the next dialog that opens over this workbench window to the answer.
	 */
	public static void whenDialogOpens(Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		// Both are captured now on the calling UI thread; the timer later compares each shell with
		// this main one.
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Polls every 50 ms. The first visible shell other than the workbench window whose data is
		// a JFace Window is handed to the answer once, and polling then stops; otherwise the poll
		// reschedules itself. Timers run from the event loop, so the dialog's own modal loop
		// drives them while the caller is blocked in open.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != main && shell.isVisible() && shell.getData() instanceof Window) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	public static void press(Button button) {
		// Sends a bare Selection event to the button's listeners, as a click would, without the
		// button needing focus.
		button.notifyListeners(SWT.Selection, null);
	}

	/**
	 * The first control of the given type below the composite that the test accepts, or null.
	 */
	public static <C extends Control> C find(Composite composite, Class<C> type, java.util.function.Predicate<C> test) {
		// Depth-first in child order: a matching child wins over matches inside it and over later
		// siblings.
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				C found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
