/*
 * Zooms a graph view so that the whole graph fits, either a view given at construction or, with a
 * contributor, the view editor page active each time the action runs.
 */
package de.g222.plugin.actions;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.editors.G222EditorContributor;
import de.g222.plugin.editors.G222ViewEditorPart;
import de.postfuse.core.GView;

public class ZoomToFitAction extends AbstractAction {
	
	protected GView view;
	protected G222EditorContributor contrib;
	
	public ZoomToFitAction() {
		setText("Zoom to Fit");
		setToolTipText("Zoom to Fit");
		setImageDescriptor(G222Plugin.getImageDescriptor("icons/zoomtofit.gif"));
	}
	
	public ZoomToFitAction(GView view) {
		this();
		this.view = view;
	}
	
	public ZoomToFitAction(G222EditorContributor contrib) {
		this();
		this.contrib = contrib;
	}
	
	@Override
	public void run() {
		if (view != null) {
			view.zoomToFit();
		} else if (contrib != null) {
			if (contrib.getActiveEditorPart() instanceof G222ViewEditorPart) {
				G222ViewEditorPart viewPart = (G222ViewEditorPart) contrib.getActiveEditorPart();
				viewPart.getView().zoomToFit();
			}
		}
	}	
	
}
