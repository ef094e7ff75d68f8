package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.postfuse.core.GViewOutline;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.JRootPane;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Outline page that embeds a GViewOutline through the SWT/AWT bridge. It is the selection provider
 * of its page site and passes selection events it receives on to its own listeners.
 */
public class G222ViewOutline extends Page implements IContentOutlinePage,
		ISelectionChangedListener {

	/**
	 * The listeners for selection changed events.
	 */
	private ListenerList selectionChangedListeners = new ListenerList();

	private Composite composite;

	protected GViewOutline view;

	protected Frame frame;

	protected Panel panel;

	protected JRootPane root;

	/**
	 * The view is only displayed once createControl has built the root pane.
	 */
	public G222ViewOutline(GViewOutline view) {
		this.view = view;
	}

	/**
	 * Adds a listener for selection changes in this selection provider. Has no
	 * effect if an identical listener is already registered.
	 * 
	 * @param listener
	 *            a selection changed listener
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.selectionChangedListeners.add(listener);
	}

	/**
	 * Before createControl (root still null) the call does nothing, and the view field keeps its
	 * old value.
	 */
	protected void doSetView(final GViewOutline view) {
		if (this.root != null) {
			this.root.getContentPane().removeAll();
			this.root.getContentPane().add(view);
			this.root.getContentPane().validate();
			this.view = view;
		}
	}

	/*
	 * @see IPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// SWT.EMBEDDED is required by SWT_AWT.new_Frame. NO_BACKGROUND and the property below stop
		// AWT from erasing the background.
		this.composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);

		try {
			System.setProperty("sun.awt.noerasebackground", "true");
		} catch (NoSuchMethodError error) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
					"Error loading graph", error);
			G222Plugin.getDefault().getLog().log(status);
		}
		this.frame = SWT_AWT.new_Frame(this.composite);
		this.panel = new Panel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			public void update(Graphics g) {
				paint(g);
			}
		};
		this.frame.add(panel);
		this.root = new JRootPane();
		this.panel.add(root);

		// Shows the view given to the constructor, now that root exists.
		doSetView(this.view);

	}

	/**
	 * Notifies this selection changed listener that the selection manager has
	 * changed selection.
	 * 
	 * @param selection
	 *            the new selection
	 */
	protected void fireSelectionChanged(final ISelection selection) {
		// create an event
		final SelectionChangedEvent event = new SelectionChangedEvent(this,
				selection);

		// notify all registered selection changed listeners
		Object[] listeners = this.selectionChangedListeners.getListeners();
		// getListeners returns a snapshot, so adding or removing listeners during notification
		// does not affect this round. SafeRunner keeps one failing listener from stopping the
		// others.
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

	/*
	 * (non-Javadoc) Method declared on IPage.
	 */
	public Control getControl() {
		return this.composite;
	}

	/**
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// Always null. Selections are only relayed as events, never stored.
		return null;
	}

	public void init(IPageSite pageSite) {
		super.init(pageSite);
		// Registers this page so that site selection listeners receive its events.
		pageSite.setSelectionProvider(this);
	}

	/**
	 * Removes the given selection change listener from this selection provider.
	 * Has no affect if an identical listener is not registered.
	 * 
	 * @param listener
	 *            a selection changed listener
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		this.selectionChangedListeners.remove(listener);
	}

	/**
	 * Re-fires the selection with this page as the event source.
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
			fireSelectionChanged(event.getSelection());
	}

	/**
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
	}

	public void setFocus() {
		this.composite.setFocus();
	}




}
