/*
 * Builds a two-page editor for one graph input: a drawing page and a GraphML text page with
 * coloured markup, both opened on the same editor input. createPages adds the drawing first and
 * the text second, so the pages come back from findEditors in that order, and names the editor
 * after its input. Saving goes through the text page and then reloads the saved file into the
 * drawing page's root graph, so the drawing shows what was saved. The colour manager feeds the
 * text page's tag scanner and is disposed with the editor.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.editors.xml.ColorManager;
import de.g222.plugin.editors.xml.XMLTagScanner;
import de.postfuse.core.GRootGraph;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;

import prefuse.data.io.DataIOException;

/**
 * Multi-page editor of a graph: the "View" page draws it, the source page shows its GraphML.
 * Both pages work on the editor's input.
 */
public class G222Editor extends MultiPageEditorPart {

	private G222ViewEditorPart viewPage;

	private TextEditor sourcePage;

	private ColorManager colorManager = new ColorManager();

	protected void createPages() {
		viewPage = new G222ViewEditorPart();
		// The instance initializer sets the viewer configuration while the editor is being built,
		// so it is in place before addPage creates the page's controls.
		sourcePage = new TextEditor() {
			{
				setSourceViewerConfiguration(new SourceViewerConfiguration() {
					public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
						// The tag scanner colours the whole document.
						PresentationReconciler reconciler = new PresentationReconciler();
						DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new XMLTagScanner(colorManager));
						reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
						reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
						return reconciler;
					}
				});
			}
		};
		// If the first addPage fails, the second is skipped; in either case the error is only
		// logged and the part name is still set below.
		try {
			setPageText(addPage(viewPage, getEditorInput()), viewPage.getTitle());
			setPageText(addPage(sourcePage, getEditorInput()), "Source");
		} catch (PartInitException e) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1, "Error creating the editor pages", e);
			G222Plugin.getDefault().getLog().log(status);
		}
		setPartName(getEditorInput().getName());
	}

	/**
	 * Saves the source page and loads the saved file into the graph that the View page shows, so
	 * that its view and outline show it.
	 */
	public void doSave(IProgressMonitor monitor) {
		sourcePage.doSave(monitor);
		// Inputs other than workspace files get only the text save, because there is no IFile to
		// load back into the graph.
		if (!(getEditorInput() instanceof IFileEditorInput)) {
			return;
		}
		try {
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			((GRootGraph) viewPage.getView().getRootGraph()).loadGraph(file, monitor);
		} catch (DataIOException e) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1, "Error loading graph", e);
			G222Plugin.getDefault().getLog().log(status);
		}
	}

	public void doSaveAs() {}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		// Frees every colour the manager made for the source page's scanner before the parts
		// themselves are disposed.
		colorManager.dispose();
		super.dispose();
	}
}
