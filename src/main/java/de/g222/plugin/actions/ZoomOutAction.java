/*
 * Zooms a graph view out, either a view given at construction or, with a contributor, the view
 * editor page that is active each time the action runs.
 */
package de.g222.plugin.actions;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.editors.G222EditorContributor;
import de.g222.plugin.editors.G222ViewEditorPart;
import de.postfuse.core.GView;

public class ZoomOutAction extends AbstractAction {

	protected GView view;
	protected G222EditorContributor contrib;

	public ZoomOutAction() {
		setText("Zoom out");
		setToolTipText("Zoom out");
		setImageDescriptor(G222Plugin.getImageDescriptor("icons/zoom_out.gif"));
	}
	
	public ZoomOutAction(GView view) {
		this();
		this.view = view;
	}
	
	public ZoomOutAction(G222EditorContributor contrib) {
		this();
		this.contrib = contrib;
	}
	@Override
	public void run() {
		if(view != null) {
			view.zoomOut();
		} else if(contrib != null) {
			if(contrib.getActiveEditorPart() instanceof G222ViewEditorPart) {
				G222ViewEditorPart viewPart = (G222ViewEditorPart) contrib.getActiveEditorPart();
				viewPart.getView().zoomOut();
			}
		}
	}

}
