package de.g222.plugin.actions;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.editors.G222EditorContributor;
import de.g222.plugin.editors.G222ViewEditorPart;

public class ExportToPNGAction extends AbstractAction {

	protected G222ViewEditorPart viewPart;
	protected G222EditorContributor contrib;
	
	public ExportToPNGAction() {
		setText("Export to PNG");
		setToolTipText("Export to PNG");
		setImageDescriptor(G222Plugin.getImageDescriptor("icons/export_png.gif"));
	}
	
	public ExportToPNGAction(G222ViewEditorPart viewPart) {
		this();
		this.viewPart = viewPart;
	}
	
	public ExportToPNGAction(G222EditorContributor contrib) {
		this();
		this.contrib = contrib;
	}

	@Override
	public void run() {
		// With a contributor, the target is looked up again from the active editor page on every
		// run. If that page is not a view part, the last view part found stays the target; with
		// none found yet, nothing happens.
		if(contrib != null) {
			if(contrib.getActiveEditorPart() instanceof G222ViewEditorPart) {
				viewPart = (G222ViewEditorPart) contrib.getActiveEditorPart();
			}
		}

		if(viewPart != null) {
			viewPart.doSaveAsPNG();
		}
	}

}
