/*
 * Tests AbstractScript and EclipseBinding inside the workbench. Scripts write to the plug-in
 * console, System.out goes there while they run, and a failure becomes a logged error. The binding
 * logs at three severities, resolves a file in the project of the active graph editor to jump to a
 * line, and opens information dialogs.
 */
package de.g222.plugin.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.Workbench;

import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

public class ScriptsTest {

	@Test
	public void scriptsPrintToTheConsoleAndFailuresAreLogged() throws Exception {
		// Saved so the test can check that run() restores System.out and System.err once the
		// script ends.
		PrintStream out = System.out;
		PrintStream err = System.err;
		new AbstractScript() {
			public void run(PrintStream stream) {
				stream.println("from the script");
				System.out.println("from System.out");
			}
		}.run();
		assertSame(out, System.out);
		assertSame(err, System.err);
		// Both lines reach the console in the order printed, so text written to System.out during
		// the run lands after the script's own line.
		Workbench.waitFor(() -> G222Plugin.getConsole().getDocument().get().contains("from the script\nfrom System.out"));

		List<IStatus> statuses = Workbench.logged(() -> new AbstractScript() {
			public void run(PrintStream stream) {
				throw new IllegalStateException("broken");
			}
		}.run());
		assertSame(out, System.out);
		// The throwing script does not propagate; the first status logged is an ERROR that carries
		// the thrown exception.
		assertEquals(IStatus.ERROR, statuses.get(0).getSeverity());
		assertEquals("broken", statuses.get(0).getException().getMessage());
	}

	@Test
	public void eclipseBindingLogsAndJumpsFromTheActiveEditor() throws Exception {
		EclipseBinding binding = new EclipseBinding();
		List<IStatus> statuses = Workbench.logged(() -> {
			binding.logError("e");
			binding.logWarning("w");
			binding.logInfo("i");
		});
		assertEquals(3, statuses.size());
		int[] severities = {IStatus.ERROR, IStatus.WARNING, IStatus.INFO};
		for (int i = 0; i < 3; i++) {
			assertEquals(severities[i], statuses.get(i).getSeverity());
			// substring(i, i + 1) picks the i-th letter of ewi, which is the message passed at
			// each severity.
			assertEquals("ewi".substring(i, i + 1), statuses.get(i).getMessage());
		}

		IProject project = Workbench.project("binding");
		Workbench.file(project, "code.txt", "one\ntwo\nthree\n");
		G222Plugin.showGraphInEditor(Workbench.file(project, "g.graphml", Workbench.GRAPH));
		binding.jumpToCode("code.txt", 2);
		ITextEditor editor = (ITextEditor) Workbench.page().getActiveEditor();
		assertEquals(1, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());

		G222Plugin.showGraph(G222Plugin.createGraph());
		// With an editor whose graph has no file, and again with no editor open, the jump only
		// logs a warning.
		statuses = Workbench.logged(() -> binding.jumpToCode("code.txt", 1));
		assertEquals(IStatus.WARNING, statuses.get(0).getSeverity());
		Workbench.page().closeAllEditors(false);
		statuses = Workbench.logged(() -> binding.jumpToCode("code.txt", 1));
		assertEquals(IStatus.WARNING, statuses.get(0).getSeverity());

		String[] title = new String[1];
		// Queued before openInformation, which blocks in the dialog until the default button is
		// pressed.
		Workbench.whenDialogOpens(shell -> {
			title[0] = shell.getText();
			Workbench.press(shell.getDefaultButton());
		});
		binding.openInformation("Title", "message");
		assertEquals("Title", title[0]);
	}
}
