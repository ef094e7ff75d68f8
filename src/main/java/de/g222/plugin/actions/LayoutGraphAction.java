/*
 * Lays out a graph view and fits it to the window, as a menu or toolbar action. The target is
 * either a view fixed at construction or, with a contributor, the view editor page active when the
 * action runs.
 */
package de.g222.plugin.actions;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.editors.G222EditorContributor;
import de.g222.plugin.editors.G222ViewEditorPart;
import de.postfuse.core.GView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LayoutGraphAction extends AbstractAction {

	protected GView view;
	protected G222EditorContributor contrib;

	public LayoutGraphAction() {	
		setText("Layout Graph");
		setToolTipText("Layout Graph");
		setImageDescriptor(G222Plugin.getImageDescriptor("icons/layout.gif"));
	}
	
	public LayoutGraphAction(GView view) {
		this();
		this.view = view;
	}
	
	public LayoutGraphAction(G222EditorContributor contrib) {
		this();
		this.contrib = contrib;
	}

	@Override
	public void run() {
		if (view != null) {
			view.layoutAndFitGraph();
		} else if (contrib != null && contrib.getActiveEditorPart() instanceof G222ViewEditorPart) {
			G222ViewEditorPart viewPart = (G222ViewEditorPart) contrib.getActiveEditorPart();
			viewPart.getView().layoutAndFitGraph();
		} else {
			// With no fixed view and no active view page, only a warning is logged; the new
			// exception just supplies a stack trace of this call.
			IStatus status =
				new Status(IStatus.WARNING, G222Plugin.PLUGIN_ID, -1, "Cannot layout graph", new RuntimeException());
			G222Plugin.getDefault().getLog().log(status);
		}
	}

}
