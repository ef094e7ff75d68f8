/*
 * Hosts a Swing GView inside an SWT composite. The first doSetView call builds the SWT_AWT frame,
 * panel and root pane once. Each call, the first included, puts the given view into the root
 * pane's content pane in place of the previous one. An SWT focus listener, replaced on each call,
 * forwards focus gained by the composite to the current Swing view.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.postfuse.core.GView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.JRootPane;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

public class G222View extends Composite {

	private JRootPane root;

	private GView view;

	private FocusListener focusListener;

	public G222View(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * A null view is ignored. The bridge is built only on the first call, and later calls only
	 * swap the content and the focus listener.
	 */
	protected void doSetView(final GView view) {
		if (view == null) {
			return;
		}
		this.view = view;

		// root doubles as the "bridge already built" flag, so the AWT frame is created for this
		// composite only once.
		if (this.root == null) {
			try {
				System.setProperty("sun.awt.noerasebackground", "true");
			} catch (NoSuchMethodError error) {
				IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
						"Error loading graph", error);
				G222Plugin.getDefault().getLog().log(status);
			}
			Frame frame = SWT_AWT.new_Frame(this);
			Panel panel = new Panel(new BorderLayout()) {
				private static final long serialVersionUID = 1L;

				public void update(Graphics g) {
					paint(g);
				}
			};
			frame.add(panel);
			this.root = new JRootPane();

			panel.add(this.root);

		}
		
		if(this.view != null) {
			if (focusListener != null) {
				removeFocusListener(focusListener);
			}
			// Focus reaching the SWT composite is passed on to the embedded Swing view so it can
			// take keyboard input.
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent event) {
					view.requestFocus();
				}

				public void focusLost(FocusEvent event) {
				}
			};
			addFocusListener(focusListener);
		}

		// Removing all children first means only the latest view is shown; validate makes the
		// content pane lay out the new child.
		this.root.getContentPane().removeAll();
		this.root.getContentPane().add(view);
		this.root.getContentPane().validate();

	}

	public String getTitle() {
		return "View";
	}
}
