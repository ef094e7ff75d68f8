/*
 * Gives scripts a small set of workbench actions: jumping to a line in a file, writing error,
 * warning and info entries to the plugin log, and showing an information dialog. Both jump methods
 * hand off to G222Plugin.jumpToCode; the two-argument form first derives the container from the
 * active editor.
 */
package de.g222.plugin.scripts;

import de.g222.plugin.G222Plugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class EclipseBinding {
	public void jumpToCode(final String containerName, final String fileName, int line) {
		G222Plugin.jumpToCode(containerName, fileName, line);
	}

	/**
	 * The container is the project of the file in the active editor, so this works only when that
	 * editor shows a workspace file; with no editor open, a warning is logged.
	 */
	public void jumpToCode(final String fileName, int line) {
		IEditorPart editor = G222Plugin.getActiveWorkbenchPage().getActiveEditor();
		IEditorInput input = editor == null ? null : editor.getEditorInput();
		// Also true when input is null, so the case with no editor takes this branch.
		if (!(input instanceof IFileEditorInput)) {
			IStatus status = new Status(IStatus.WARNING, G222Plugin.PLUGIN_ID, -1,
					"It is only possible to jump from saved files if the project name is not given.",  new ScriptExecutionException());
			G222Plugin.getDefault().getLog().log(status);
			return;
		}
		IFile file = ((IFileEditorInput) input).getFile();
		// Only the project name is taken from the editor; fileName is passed on unchanged and is
		// not checked against the editor's file.
		String containerName = file.getProject().getName();
		G222Plugin.jumpToCode(containerName, fileName, line);
	}

	public void logError(String message) {
		// A fresh ScriptExecutionException is attached so the log entry records the stack at the
		// point of the call; logInfo passes null and so records none.
		IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
				message, new ScriptExecutionException());
		G222Plugin.getDefault().getLog().log(status);
	}

	public void logWarning(String message) {
		IStatus status = new Status(IStatus.WARNING, G222Plugin.PLUGIN_ID, -1,
				message, new ScriptExecutionException());
		G222Plugin.getDefault().getLog().log(status);
	}

	public void logInfo(String message) {
		IStatus status = new Status(IStatus.INFO, G222Plugin.PLUGIN_ID, -1,
				message, null);
		G222Plugin.getDefault().getLog().log(status);
	}

	public void openInformation(String title, String message) {
		MessageDialog.openInformation(G222Plugin.getActiveWorkbenchShell(),
				title, message);
	}
}
