/*
 * Eclipse view that shows a graph's Swing component inside an SWT composite through the SWT/AWT
 * bridge. createPartControl builds the composite, frame and root pane, and must run before
 * showGraph or setFocus, which use those fields. showGraph swaps the component in the content pane
 * and passes SWT focus on to it.
 */
package de.g222.plugin.views;

import de.postfuse.core.GRootGraph;
import de.postfuse.core.GView;
import de.postfuse.ui.Graph;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.JRootPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class G222View extends ViewPart {

	private Composite composite;

	private JRootPane root;
	
	/**
	 * Starts as the view of a new GRootGraph until showGraph replaces it.
	 */
	private GView view = new GRootGraph().getView();

	private FocusListener focusListener;

	@Override
	public void createPartControl(Composite parent) {
		composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		try
		{
			// reduces flicker of the embedded AWT frame
			System.setProperty("sun.awt.noerasebackground", "true");
		} catch (NoSuchMethodError error) {
		}
		Frame frame = SWT_AWT.new_Frame(composite);
	    // Overriding update to call paint directly skips AWT's default clearing of the background
	    // before painting.
	    Panel panel = new Panel(new BorderLayout()) {
				private static final long serialVersionUID = 1L;
				/* (non-Javadoc)
				 * @see java.awt.Component#update(java.awt.Graphics)
				 */
				public void update(Graphics g) {
					paint(g);
				}
	    };
	    frame.add(panel);
	    root = new JRootPane();
	    panel.add(root);
	}

	public void showGraph(Graph g) {
		// Drops the previous graph's component so only one view is shown.
		root.getContentPane().removeAll();
		// Throws ClassCastException for any Graph that is not a GRootGraph.
		view = ((GRootGraph)g).getView();
		root.getContentPane().add(view);
		// Each call replaces the listener. It reads the view field, so SWT focus always moves to
		// the latest graph.
		if (focusListener != null) {
			composite.removeFocusListener(focusListener);
		}
		focusListener = new FocusListener() {
			public void focusGained(FocusEvent event) {
				view.requestFocus();
			}
			

			public void focusLost(FocusEvent event) {
			}
		};
		composite.addFocusListener(focusListener);
		view.requestFocus();
		setFocus();
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

}
