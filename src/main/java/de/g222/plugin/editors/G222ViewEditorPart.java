/*
 * Shows a graph in an Eclipse editor by embedding a Swing graph view (GView) into an SWT composite
 * through the SWT_AWT bridge, and exports that view to SVG or PNG workspace files. init stores the
 * site and runs doSetInput once; createPartControl then builds the chain composite, AWT frame,
 * panel and JRootPane, hooks the context menu, and runs doSetInput again. doSetInput chooses a
 * loading path by input type and hands the graph's view to doSetView, which ignores calls made
 * before root exists, so only the call from createPartControl installs a view. The context menu,
 * outline page and exports all work on the installed view field, and each of them expects a view
 * to be set.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.actions.ExportToPNGAction;
import de.g222.plugin.actions.ExportToSVGAction;
import de.g222.plugin.actions.LayoutGraphAction;
import de.g222.plugin.actions.ZoomInAction;
import de.g222.plugin.actions.ZoomOutAction;
import de.g222.plugin.actions.ZoomToFitAction;
import de.postfuse.core.GRootGraph;
import de.postfuse.core.GView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import prefuse.data.io.DataIOException;

public class G222ViewEditorPart extends EditorPart
    implements
        ISelectionProvider
{
    /**
     * SWT parent created with SWT.EMBEDDED; it hosts the AWT frame and carries the SWT context
     * menu.
     */
    private Composite composite;



    /**
     * AWT frame returned by SWT_AWT.new_Frame for the composite; it holds panel.
     */
    private Frame frame;

    /**
     * Heavyweight AWT container between the frame and the Swing root pane.
     */
    private Panel panel;

    /**
     * Its content pane holds exactly the current GView; doSetView does nothing while this is still
     * null.
     */
    private JRootPane root;


    /**
     * Graph view now shown; null until doSetView runs with a non-null view, and used by the menu
     * actions, outline and exports.
     */
    private GView view;


    /**
     * Replaced by a fresh outline page on every outline adapter request.
     */
    private G222ViewOutline outline;



    /**
     * Created in hookContextMenu before any view is installed, because the mouse listener from
     * doSetView opens its menu.
     */
    private MenuManager menuMgr;



    /**
     * Does nothing; isDirty always returns false, so the workbench never asks for a save.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {}


    /**
     * Does nothing; files are written only by the SVG and PNG export methods.
     */
    @Override
    public void doSaveAs() {}

    /**
     * Runs doSetInput inside the workbench window's runnable context. CoreException is wrapped so
     * it can leave run, and both wrapped and interrupted failures are swallowed, so loading
     * problems never turn into a PartInitException.
     */
    protected final void internalInit(IWorkbenchWindow window, IEditorSite site, IEditorInput input)
    throws PartInitException {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
                try {
                    doSetInput(input);
                }
                catch (CoreException x) {
                    throw new InvocationTargetException(x);
                }
            }
        };
        try {
            // fork=false runs the runnable in the calling UI thread, and cancelable=true lets the
            // user cancel.
            getSite().getWorkbenchWindow().run(false, true, runnable);
        }
        catch (InterruptedException x) {
            // unexpected - ignore
        }
        catch (InvocationTargetException x) {
            // unexpected - ignore
        }
    }



    /**
     * Needs a view installed by doSetView, because the field is null before that.
     */
    public void rebuildView() {
        view.rebuildGraph();
    }

    /**
     * Swaps the shown graph: the root pane's content is cleared, the new view is added, and
     * validate lays out the pane again so the view is sized at once.
     */
    protected void doSetView(final GView view) {
        if (root != null && view != null) {
            this.view = view;
            root.getContentPane().removeAll();
            root.getContentPane().add(view);
            root.getContentPane().validate();


            // The listener is added to the view passed in, so each call adds one listener to that
            // view.
            view.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // AWT delivers mouse events on its own thread, and workbench page calls must
                    // run on the SWT display thread, so the work is posted there.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up this editor by its input and activates it only if another
                            // editor is active, so clicks in the embedded view still make this
                            // editor current.
                            IEditorPart part = G222Plugin.getActiveWorkbenchPage().findEditor(getEditorInput());
                            if (part != null && G222Plugin.getActiveWorkbenchPage().getActiveEditor() != part) {
                                G222Plugin.getActiveWorkbenchPage().activate(part);
                            }
                            // A right click inside the AWT view does not reach SWT either, so the
                            // context menu is shown here.
                            if (e.isPopupTrigger()) {
                                // The manager's menu is shown directly because the AWT frame
                                // covers the composite that the menu is attached to.
                                menuMgr.getMenu().setVisible(true);
                            }
                        }
                    });



                }
            });
        }
    }

    /**
     * Null until a view has been installed.
     */
    public GView getView() {
        return view;
    }


    /**
     * Picks a load path from the input type. setInput runs first so getEditorInput returns the new
     * input. The adapter is fetched up front but used only when the input matches none of the
     * three types; the recursive call then gets an IFileEditorInput and ends in the second branch.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        if (input == null) {
            // close is empty, so a null input leaves the editor open and unchanged.
            close(isSaveOnCloseNeeded());
        }
        else {
            setInput(input);
            IFileEditorInput fileAdapter = input.getAdapter(IFileEditorInput.class);
            // A graph already in memory is reused as it is: its view is installed and nothing is
            // loaded.
            if (input instanceof GraphStorageEditorInput) {

                // core case here - opening a graph in memory.
                doSetView(((GRootGraph)((GraphStorageEditorInput)input).getRootGraph()).getView());
            }
            else if (input instanceof IFileEditorInput) {

                // A new graph is filled from the workspace file. Its view is installed even when
                // loading fails, so the editor still opens and the error shows up only in the log.
                final GRootGraph graph = new GRootGraph();
                try {

                    // Runs the load as a workspace operation, with progress, in the active window
                    // without forking.
                    IRunnableWithProgress op =
                        new WorkspaceModifyOperation() {
                        @Override
                        public void execute(IProgressMonitor monitor)
                        throws InvocationTargetException
                        {
                            try {
                                IFile file = ((IFileEditorInput)input).getFile();
                                graph.loadGraph(file,monitor);
                            }
                            catch (DataIOException e) {
                                throw new InvocationTargetException(e);
                            }
                            finally{
                                // Ends the progress display whether loading succeeded or threw.
                                monitor.done();
                            }

                        }
                    };
                    try {
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, op);
                    } catch (InterruptedException e) {
                        // An interrupted load is logged as an error and does not stop the editor
                        // from opening.
                        IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                                "Error loading graph", e);
                        G222Plugin.getDefault().getLog().log(status);
                    } catch (InvocationTargetException e) {
                        // handle exception
                        Throwable realException = e.getTargetException();
                        // Logs the unwrapped cause, so the entry shows the loader's own exception
                        // and not the InvocationTargetException around it.
                        IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                                "Error loading graph", realException);
                        G222Plugin.getDefault().getLog().log(status);
                    }
                }
                catch (Exception e) {
                    // Catches any other failure while setting up or running the operation, for
                    // example a runtime exception.
                    IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                            "Error loading graph", e);
                    G222Plugin.getDefault().getLog().log(status);
                }

                doSetView(graph.getView());
            }
            else if (input instanceof IStorageEditorInput) {

                // Same flow as the file branch, but it reads from the storage's content stream for
                // inputs that are not workspace files.
                final GRootGraph graph = new GRootGraph();
                try {

                    IRunnableWithProgress op =
                        new WorkspaceModifyOperation() {
                        @Override
                        public void execute(IProgressMonitor monitor)
                        throws InvocationTargetException
                        {
                            // try-with-resources closes the stream after loading. Any failure,
                            // including one from getContents, is wrapped so run can rethrow it.
                            try (InputStream in = ((IStorageEditorInput)input).getStorage().getContents()) {
                                graph.loadGraph(in,monitor);
                            }
                            catch (Exception e) {
                                throw new InvocationTargetException(e);
                            }
                            finally{
                                monitor.done();
                            }

                        }
                    };
                    try {
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, op);
                    } catch (InterruptedException e) {
                        IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                                "Error loading graph", e);
                        G222Plugin.getDefault().getLog().log(status);
                    } catch (InvocationTargetException e) {
                        // handle exception
                        Throwable realException = e.getTargetException();
                        IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                                "Error loading graph", realException);
                        G222Plugin.getDefault().getLog().log(status);
                    }
                }
                catch (Exception e) {
                    IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                            "Error loading graph", e);
                    G222Plugin.getDefault().getLog().log(status);
                }

                doSetView(graph.getView());
            }
            else if (fileAdapter != null) {
                doSetInput(fileAdapter);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The site must be set first because internalInit reads the workbench window through
        // getSite().
        setSite(site);
        internalInit(site.getWorkbenchWindow(), site, input);
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#getTitle()
     */
    public String getTitle() {
        // Every instance shows the fixed title "View" whatever input it has.
        return "View";
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    public boolean isDirty() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        // Reports that Save As is possible, although doSaveAs itself is empty.
        return true;
    }


    /**
     * With remove-all-when-shown, the menu is emptied and refilled by fillContextMenu each time it
     * opens, so its actions always refer to the current view. Registering it with the site lets
     * other plug-ins contribute entries at the "additions" group.
     */
    protected void hookContextMenu() {
        menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                G222ViewEditorPart.this.fillContextMenu(manager);

            }
        });

        // The menu is attached to the SWT composite; right clicks in the AWT area reach it only
        // through the listener added in doSetView.
        Menu menu = menuMgr.createContextMenu(composite);

        composite.setMenu(menu);
        getSite().registerContextMenu(menuMgr, this);
    }

    /**
     * Creates new action objects each time the menu opens, passing the current view, or this
     * editor for the two exports. The view may still be null if none is installed.
     */
    protected void fillContextMenu(IMenuManager manager) {
        manager.add(new ZoomToFitAction(view));
        manager.add(new LayoutGraphAction(view));
        manager.add(new ZoomInAction(view));
        manager.add(new ZoomOutAction(view));
        manager.add(new ExportToSVGAction(this));
        manager.add(new ExportToPNGAction(this));
        manager.add(new Separator("additions"));
    }




    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        // Switches Swing to the system look and feel only when another one is active. A failure is
        // logged and the default look stays.
        try {
            //create system specific look and feel
            if (!UIManager.getLookAndFeel().getClass().getName().equals(
                UIManager.getSystemLookAndFeelClassName()))
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                    "Error loading system look and feel", e);
            G222Plugin.getDefault().getLog().log(status);
        }


        // SWT.EMBEDDED is required before SWT_AWT.new_Frame can create a frame in this composite.
        // SWT.NO_BACKGROUND stops SWT from painting a background under the AWT content.
        composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);

        // disable background erasing of AWT components
        try {
            // Tells AWT not to erase component backgrounds before painting, which reduces flicker
            // in the embedded view.
            System.setProperty("sun.awt.noerasebackground","true");
        }
        catch (NoSuchMethodError nsme) {
            IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                    "Error loading graph", nsme);
            G222Plugin.getDefault().getLog().log(status);
        }




        frame = SWT_AWT.new_Frame(composite);
        // update is overridden to call paint directly, skipping the background clear that AWT's
        // default update can do.
        panel = new Panel(new BorderLayout()) {
            private static final long serialVersionUID = 1L;

            public void update(Graphics g) {
                paint(g);
            }
        };
        frame.add(panel);
        // The Swing root pane gives a content pane for the lightweight GView inside the
        // heavyweight panel, with a lowered bevel as its border.
        root = new JRootPane();
        root.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        panel.add(root);


        // Must run before doSetInput, because the mouse listener installed with the view uses
        // menuMgr.
        hookContextMenu();

        try {
            // This call comes after root exists, so here doSetView really installs the loaded
            // view.
            doSetInput(getEditorInput());
        }
        catch (CoreException e) {
            IStatus status = new Status(IStatus.ERROR, G222Plugin.PLUGIN_ID, -1,
                    "Error initializing view.", e);
            G222Plugin.getDefault().getLog().log(status);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        // Gives focus to the SWT composite that hosts the AWT frame.
        composite.setFocus();
    }


    /**
     * Empty; calls from doSetInput with a null input have no effect.
     */
    public void close(boolean save) {}

    /**
     * A Menu request returns the context menu. An outline request builds a new outline page from
     * the current view's outline, which needs a view to be set. All other types go to the
     * superclass.
     */
    public Object getAdapter(Class adapter)    {


        if (Menu.class.equals(adapter)) {
            return menuMgr.getMenu();
        }
        else if (IContentOutlinePage.class.equals(adapter)) {
            outline = new G222ViewOutline(view.getOutline());
            return outline;
        }
        return super.getAdapter(adapter);
    }

    /**
     * Selection support is a no-op: listeners are never stored or notified, and getSelection
     * always returns null.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public ISelection getSelection() {
        return null;
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public void setSelection(ISelection selection) {
    }

    /**
     * Exports the current view as SVG into the given workspace file. Returns silently when no view
     * is set. The work runs forked under the progress service, and failures reach the caller
     * wrapped in InvocationTargetException.
     */
    public void doSaveAsSVG(final IFile file)
    throws InvocationTargetException, InterruptedException {
        if (view == null) return;
        IRunnableWithProgress op =
            new WorkspaceModifyOperation() {
            public void execute(IProgressMonitor monitor)
            throws InvocationTargetException {
                try {

                    monitor.beginTask("Exporting to SVG ...",3);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Renders into a memory buffer first, so the file is touched only after
                    // rendering has finished.
                    view.exportToSVG(out);
                    monitor.worked(1);
                    // Cancelling at either check returns before the file is written, so an
                    // existing file keeps its contents.
                    if (monitor.isCanceled()) return;

                    InputStream in = new ByteArrayInputStream(out.toByteArray());

                    monitor.worked(2);
                    if (monitor.isCanceled()) return;

                    // An existing file is overwritten with force and local history kept; a missing
                    // one is created.
                    if (file.exists()) {
                        file.setContents(in, true, true, monitor);
                    }
                    else{
                        file.create(in, true, monitor);
                    }

                    monitor.worked(1);
                    monitor.done();
                }
                catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
                finally {
                    monitor.done();
                }
            }
        };

        PlatformUI.getWorkbench().getProgressService().run(true, true, op);
    }


    /**
     * Same flow as the SVG export, but the view is rendered with exportToImage and the bytes are
     * written as the PNG file.
     */
    public void doSaveAsPNG(final IFile file)
    throws InvocationTargetException, InterruptedException {
        if (view == null) return;
        IRunnableWithProgress op =
            new WorkspaceModifyOperation() {
            public void execute(IProgressMonitor monitor)
            throws InvocationTargetException {
                try {

                    monitor.beginTask("Exporting to PNG ...",3);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    view.exportToImage(out);
                    monitor.worked(1);
                    if (monitor.isCanceled()) return;

                    InputStream in = new ByteArrayInputStream(out.toByteArray());


                    monitor.worked(2);
                    // Cancelling here returns before the file is written.
                    if (monitor.isCanceled()) return;

                    if (file.exists()) {
                        file.setContents(in, true, true, monitor);
                    }
                    else{
                        file.create(in, true, monitor);
                    }

                    monitor.worked(1);
                    monitor.done();
                }
                catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
                finally {
                    monitor.done();
                }
            }
        };
        PlatformUI.getWorkbench().getProgressService().run(true, true, op);
    }

    /**
     * Cuts the name at its last dot: "graph.xml" gives "graph", "a.b.c" gives "a.b", "graph" stays
     * "graph", and ".hidden" gives an empty string because the dot is at index 0.
     */
    protected String fileNameWithoutSuffix(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return name;
        return name.substring(0, dot);
    }

    protected IFile setFileExtension(IFile file, String ext) {
        // Replaces the last extension of the full workspace path, so /proj/g.xml becomes
        // /proj/g.svg. The workspace root returns a file handle whether or not that file exists.
        IPath path = file.getFullPath().removeFileExtension().addFileExtension(ext);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        return workspace.getRoot().getFile(path);
    }

    /**
     * Asks for a target with a Save As dialog, then exports. A workspace-file input suggests the
     * same path with an .svg extension; otherwise the suggested name comes from the view's name,
     * or "untitled.svg" when it has none.
     */
    public void doSaveAsSVG() {
        if (view == null) return;


        Shell                shell  = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        SaveAsDialog dialog = new SaveAsDialog(shell);

        if (getEditorInput() instanceof FileEditorInput) {
            IFile originalFile = ((FileEditorInput)getEditorInput()).getFile();
            dialog.setOriginalFile(setFileExtension(originalFile, "svg"));
        }
        else {
            if (view.getName() == null) {
                dialog.setOriginalName("untitled.svg");
            }
            else {
                dialog.setOriginalName(fileNameWithoutSuffix(view.getName())+".svg");
            }
        }

        dialog.create();
        // Cancel, a null result or a missing handle ends the method without exporting.
        if (dialog.open() == Window.CANCEL)  return;

        IPath filePath= dialog.getResult();

        if (filePath == null) return;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile file = workspace.getRoot().getFile(filePath);
        if (file == null) return;
        try {
            // Any export failure, including cancellation, is logged as a warning and not shown to
            // the user.
            doSaveAsSVG(file);

        } catch(Exception x) {
            IStatus status = new Status(IStatus.WARNING, G222Plugin.PLUGIN_ID, -1,
                    "Error exporting to SVG", x);
            G222Plugin.getDefault().getLog().log(status);
        }

    }

    /**
     * Same dialog and export flow as the SVG method, using the .png extension and "untitled.png"
     * as the fallback name.
     */
    public void doSaveAsPNG() {
        if (view == null) return;


        Shell                shell  = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        SaveAsDialog dialog = new SaveAsDialog(shell);

        if (getEditorInput() instanceof FileEditorInput) {
            IFile originalFile = ((FileEditorInput)getEditorInput()).getFile();
            dialog.setOriginalFile(setFileExtension(originalFile, "png"));
        }
        else {
            if (view.getName() == null) {
                dialog.setOriginalName("untitled.png");
            }
            else {
                dialog.setOriginalName(fileNameWithoutSuffix(view.getName())+".png");
            }
        }

        dialog.create();

        // Nothing is exported when the dialog is cancelled or returns no path.
        if (dialog.open() == Window.CANCEL) return;

        IPath filePath= dialog.getResult();
        if (filePath == null) return;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile file = workspace.getRoot().getFile(filePath);
        if (file == null) return;
        try {
            doSaveAsPNG(file);

        } catch(Exception x) {
            // Export failures are logged at warning level only.
            IStatus status = new Status(IStatus.WARNING, G222Plugin.PLUGIN_ID, -1,
                    "Error exporting to PNG", x);
            G222Plugin.getDefault().getLog().log(status);
        }

    }
}
