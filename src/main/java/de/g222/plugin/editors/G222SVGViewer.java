/*
 * Shows an SVG file read-only in an Eclipse editor by embedding a Batik SVG canvas in the SWT part
 * through the SWT_AWT bridge. init stores the site and runs doSetInput(IEditorInput) on the UI
 * thread, which turns the workspace storage path into a file URL and hands it to doSetInput(URL).
 * At that point the canvas does not exist yet, so only the url is kept. createPartControl builds
 * the AWT frame, Swing root pane and canvas, then runs the input setup again so the document is
 * actually loaded. Each resize of the composite calls reload, which loads the stored url again.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.JSVGScrollPane;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.EditorPart;

public class G222SVGViewer extends EditorPart {

	private Composite composite;
	private Frame frame;
	private Panel panel;
	private JRootPane root;
	private JSVGCanvas svgCanvas;
	/**
	 * Last URL passed to doSetInput(URL), null until an input resolves; reload reads it back.
	 */
	private URL url;
	/**
	 * Listener currently attached to svgCanvas; kept so the next load can detach it before
	 * attaching a new one.
	 */
	private FocusListener focusListener;

	public void doSave(IProgressMonitor monitor) {
		// nothing, this is a viewer
	}

	public void doSaveAs() {
		// nothing, this is a viewer
	}

	/**
	 * Runs the input setup on the UI thread (fork false) through the workbench window. A
	 * CoreException is wrapped so it can cross IRunnableWithProgress.run; a failure or an
	 * interruption is thrown as a PartInitException.
	 */
	protected final void internalInit(final IWorkbenchWindow window,
			final IEditorSite site, final IEditorInput input)
			throws PartInitException {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException,
					InterruptedException {
				try {
					doSetInput(input);
				} catch (CoreException x) {
					throw new InvocationTargetException(x);
				}
			}
		};
		try {
			getSite().getWorkbenchWindow().run(false, true, runnable);
		} catch (InterruptedException e) {
			throw new PartInitException("Error loading svg", e);
		} catch (InvocationTargetException e) {
			throw new PartInitException("Error loading svg", e.getTargetException());
		}
	}

	/**
	 * The url is stored even before createPartControl has built root and svgCanvas, so a later
	 * reload() can load it. A null url is stored and nothing is loaded. The focus listener of an
	 * earlier load is replaced.
	 */
	protected void doSetInput(URL url) {
		this.url = url;

		// Before createPartControl, root and svgCanvas are null, so this branch is skipped and
		// only the url is remembered.
		if (root != null && this.svgCanvas != null && url != null) {
			svgCanvas.loadSVGDocument(url.toString());
			// Detaching the old listener first keeps repeated loads, such as one per resize, from
			// stacking activation listeners on the canvas.
			svgCanvas.removeFocusListener(focusListener);
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
					// The AWT focus event arrives on the AWT thread, so the workbench calls are
					// posted to the SWT display thread with asyncExec.
					PlatformUI.getWorkbench().getDisplay().asyncExec(
							new Runnable() {
								public void run() {
									// Clicking into the embedded Swing canvas does not activate
									// the SWT part by itself, so the editor showing this input is
									// looked up and activated.
									IEditorPart part = G222Plugin
											.getActiveWorkbenchPage()
											.findEditor(getEditorInput());
									if (part != null) {
										G222Plugin.getActiveWorkbenchPage()
												.activate(part);
									}
								}
							});
				}

				public void focusLost(FocusEvent e) {
				}
			};
			svgCanvas.addFocusListener(focusListener);
		}

	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		// A null input leaves the input, part name and url unchanged.
		if (input == null) {
			return;
		}
		setInput(input);
		setPartName(input.getName());

		IFileEditorInput fileAdapter = input.getAdapter(IFileEditorInput.class);
		// An IFileEditorInput is itself an IStorageEditorInput, so file inputs take this branch;
		// the adapter branch below serves only inputs that merely adapt to IFileEditorInput.
		if (input instanceof IStorageEditorInput) {
			try {
				IRunnableWithProgress op = new WorkspaceModifyOperation() {
					public void execute(IProgressMonitor monitor)
							throws InvocationTargetException {
						try {
							String path = ((IStorageEditorInput) input)
									.getStorage().getFullPath().toString();
							URL workspace = ResourcesPlugin.getWorkspace()
									.getRoot().getLocation().toFile().toURL();
							// The workspace location is a directory, so its file URL ends in "/";
							// dropping the leading "/" of the full path avoids a doubled
							// separator, e.g. "file:/ws/" plus "/proj/a.svg" becomes
							// "file:/ws/proj/a.svg".
							doSetInput(new URL(workspace.toString()
									+ path.substring(1)));
						} catch (Exception e) {
							throw new InvocationTargetException(e);
						} finally {
							monitor.done();
						}
					}
				};
				try {
					// Runs without forking and without cancel; failures inside are only logged, so
					// init still succeeds with no url set.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.run(false, false, op);
				} catch (InterruptedException e) {
					IStatus status = new Status(IStatus.ERROR,
							G222Plugin.PLUGIN_ID, -1, "Error writing graph", e);
					G222Plugin.getDefault().getLog().log(status);
				} catch (InvocationTargetException e) {
					Throwable realException = e.getTargetException();
					IStatus status = new Status(IStatus.ERROR,
							G222Plugin.PLUGIN_ID, -1, "Error writing graph",
							realException);
					G222Plugin.getDefault().getLog().log(status);
				}
			} catch (Exception e) {
				IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
						"Error loading graph", e);
				G222Plugin.getDefault().getLog().log(status);
			}
		} else if (fileAdapter != null) {
			try {
				URL workspace = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation().toFile().toURL();

				String path = fileAdapter.getStorage().getFullPath().toString();

				// Same path-to-URL rule as above, but a malformed URL here fails init with a
				// PartInitException instead of being logged.
				doSetInput(new URL(workspace.toString() + path.substring(1)));
			} catch (MalformedURLException e) {
				throw new PartInitException("malformed url", e);
			}
		}
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The site must be set first because internalInit reads the workbench window through
		// getSite().
		setSite(site);
		internalInit(site.getWorkbenchWindow(), site, input);
	}

	public String getTitle() {
		return "View";
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		// nothing to save as, this is a viewer
		return false;
	}

	/**
	 * Loads the stored url again; does nothing while the url is null or the canvas is not yet
	 * built.
	 */
	public void reload() {
		doSetInput(this.url);

	}

	
	public void createPartControl(Composite parent) {
		try {
			// Set before any Swing component below is created so those components use the system
			// look and feel; on failure the default stays and the error is logged.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
					"Error loading system look and feel", e);
			G222Plugin.getDefault().getLog().log(status);
		}
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame on this composite; NO_BACKGROUND keeps
		// SWT from painting under the AWT content.
		this.composite = new Composite(parent,
				org.eclipse.swt.SWT.EMBEDDED
						| org.eclipse.swt.SWT.NO_BACKGROUND);

		try {
			// Tells AWT not to erase component backgrounds before painting, which together with
			// the update override below avoids flicker.
			System.setProperty("sun.awt.noerasebackground", "true");
		} catch (NoSuchMethodError error) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
					"Error loading graph", error);
			G222Plugin.getDefault().getLog().log(status);
		}

		this.frame = SWT_AWT.new_Frame(this.composite);
		this.panel = new Panel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;

			// Painting directly skips the default clear-then-paint of update.
			public void update(Graphics g) {
				paint(g);
			}
		};
		this.frame.add(this.panel);
		this.root = new JRootPane();
		this.root.setBorder(BorderFactory
				.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		this.panel.add(this.root);
		this.svgCanvas = new JSVGCanvas();
		JSVGScrollPane p = new JSVGScrollPane(this.svgCanvas);
		this.root.getContentPane().add(p);
		this.composite.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}

			// Every resize reloads the whole document from the url.
			public void controlResized(ControlEvent e) {
				reload();
			}
		});
		try {
			// Second pass of the input setup: now that root and svgCanvas exist, the resolved url
			// is loaded and the focus listener attached.
			doSetInput(getEditorInput());
		} catch (CoreException e) {
			IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
					"Error loading svg", e);
			G222Plugin.getDefault().getLog().log(status);
		}

	}

	public void setFocus() {
		this.composite.setFocus();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
}
