package de.g222.plugin;

import de.g222.plugin.editors.GraphStorageEditorInput;
import de.g222.plugin.views.G222View;
import de.postfuse.core.GRootGraph;
import de.postfuse.core.GScriptEnvironmentFactory;
import de.postfuse.core.GScriptFactory;
import de.postfuse.core.ScriptEnvironmentFactory;
import de.postfuse.core.eclipse.EclipseUI;
import de.postfuse.core.internal.export.ExtGraphMLReader;
import de.postfuse.ui.RootGraph;
import de.postfuse.ui.ScriptFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class G222Plugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "de.g222.plugin";
	
	// The console name
	public static final String CONSOLE_NAME = "G222 Script Console";
	
	// extension point ids
	public static final String EXAMPLE_ACTION_POINT = "exampleAction";
	public static final String SCRIPT_ENVIRONMENT_POINT = "scriptEnvironment";
	public static final String SCRIPT_FACTORY_POINT = "scriptFactory";
	
	public static final String LAUNCH_INTERFACE_NAME = "de.g222.plugin.launch.GraphConstructor";

	// The shared instance
	private static G222Plugin plugin;
	
	private static GScriptFactory scriptFactory;
	
	/**
	 * The constructor
	 */
	public G222Plugin() {
		// The shared instance is set in the constructor so getDefault() works before start();
		// stop() clears it, after which static helpers calling getDefault() get null.
		plugin = this;
	}

	/**
	 * Returns the single console attached to this plugin.
	 * @return a MessageConsole
	 */
	public static MessageConsole getConsole() {
		// Consoles are matched by name, so repeated calls reuse one console. Any console with this
		// name is assumed to be a MessageConsole.
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (CONSOLE_NAME.equals(existing[i].getName())) {
				return (MessageConsole) existing[i];
			}
		}
		// Created only when none exists and registered, so the next call finds it.
		MessageConsole myConsole = new MessageConsole(CONSOLE_NAME, getImageDescriptor("icons/console.gif"));
		conMan.addConsoles(new IConsole[] {myConsole});
		return myConsole;
	}
	
	/**
	 * Shows the G222 Script Console.
	 */
	public static void showConsole() {
		IWorkbenchPage page = getActiveWorkbenchPage();
		try {
			// The console view is shown first, then told to display this plug-in's console.
			IConsoleView view = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
			view.display(getConsole());
		} catch (PartInitException e) {
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, -1, "Error initialising the console.", e);
			getDefault().getLog().log(status);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Extension loading failures are logged, not rethrown, so the plug-in still starts. If
		// collecting factories throws, scriptFactory stays null; if attaching the environment
		// throws, the reader is not given the factory.
		try {
			scriptFactory = collectAllScriptFactories();
			// The environment factory is attached before the factory is handed to
			// ExtGraphMLReader, so on success the reader only ever sees a factory with its
			// includes.
			scriptFactory.setScriptEnvironmentFactory(collectAllScriptIncludes());
			ExtGraphMLReader.setScriptFactory(scriptFactory);
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, -1, "Error loading extension points", e);
			getDefault().getLog().log(status);
		}
		
		// G222 core
		// The progress runner, log and plug-in id are set before the workbench is marked running.
		EclipseUI.setProgressRunner(new G222ProgressRunner());
		EclipseUI.setLog(getLog());
		EclipseUI.setPluginId(PLUGIN_ID);
		EclipseUI.setWorkbenchRunning(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// From here on getDefault() returns null.
		plugin = null;
		// G222 core
		EclipseUI.setWorkbenchRunning(false);
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static G222Plugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Returns the G222 script factory.
	 * @return a ScriptFactory
	 */
	public static ScriptFactory getScriptFactory() {
		// Null before start() and after a failed factory collection.
		return scriptFactory;
	}
	
	/**
	 * Creates a new GRootGraph and returns it.
	 * @return a new RootGraph.
	 */
	public static RootGraph createGraph() {
		return new GRootGraph();
	}
	
	/**
	 * Saves graph g to file.
	 * @param g the graph to save
	 * @param file the file to which the graph should be saved
	 * @param monitor the progress monitor
	 * @throws Exception if something goes wrong
	 */
	protected static void saveGraph(RootGraph g, IFile file, IProgressMonitor monitor) throws Exception{
		// Errors from g.saveGraph are rethrown, so the wrapping workspace operation logs them and
		// the boolean saveGraph returns false.
		monitor.beginTask("Creating " + file.getName(), 4);
		try {
			g.saveGraph(file, monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Saves graph g to file with a Dialog.
	 * @param g the graph to save
	 */
	public static IFile saveGraph(RootGraph g) {
		SaveAsDialog dialog = new SaveAsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.setOriginalName("untitled.gml");
		dialog.create();
		
		// Cancel and an empty result both return null and write nothing.
		if (dialog.open() == Window.CANCEL) {
			return null;
		}
		IPath filePath = dialog.getResult();
		if (filePath == null) {
			return null;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(filePath);
		// The file handle is returned whatever the boolean save result is.
		saveGraph(g, file);
		return file;
	}

	/**
	 * Creates a new file with the given name in the given Eclipse project and
	 * saves the graph g to this file.
	 * 
	 * @param g the graph to save
	 * @param containerName the name of the container
	 * @param fileName the name of the file
	 * @throws IOException if the container does not exist
	 */
	public static IFile saveGraph(RootGraph g, String containerName, String fileName) throws IOException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(containerName));
		// A missing container is logged and yields null, while an existing non-container resource
		// throws IOException.
		if (resource == null) {
			// no project with this name exists
			final String message = "File " + fileName + " in Container " + containerName + " not found.";
			IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, message, new NullPointerException());
			G222Plugin.getDefault().getLog().log(status);
			return null;
		}

		if (!resource.exists() || !(resource instanceof IContainer)) {
			throw new IOException("Container \"" + containerName + "\" does not exist.");
		}
		IContainer container = (IContainer) resource;
		// This is only a handle; the file itself is written by the save.
		IFile file = container.getFile(new Path(fileName));
		G222Plugin.saveGraph(g, file);
		return file;
	}
	
	/**
	 * Saves graph g to file without a Dialog.
	 * @param g the graph to save
	 * @param file the file to which the graph should be saved
	 */
	public static boolean saveGraph(final RootGraph g, final IFile file) {
		// The save runs as one workspace operation; exceptions are wrapped so run() can report
		// them.
		IRunnableWithProgress op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					saveGraph(g, file, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		// run the new operation
		try {
			// fork=false runs the save on the calling thread, cancelable=true allows cancelling;
			// an active workbench window is required.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, true, op);
			return true;
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, -1, "Error writing graph", e);
			getDefault().getLog().log(status);
		} catch (InvocationTargetException e) {
			// The wrapped exception is unwrapped so the log shows the original cause.
			Throwable realException = e.getTargetException();
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, -1, "Error writing graph", realException);
			getDefault().getLog().log(status);
		}
		
		return false;
	}

	/**
	 * Opens an editor to edit the given file
	 *
	 * @param file the file to open
	 * @return the opened editor
	 */
	public static IEditorPart showGraphInEditor(IFile file) throws PartInitException {
		if (file == null)
			return null;
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
      .openEditor(new FileEditorInput(file), "de.g222.plugin.editors.G222Editor");

	}

	/**
	 * Saves the given Graph and opens an editor to edit it.
	 *
	 * @param g     the graph
	 * @param file the file to open
	 */
	public static void showGraphInEditor(RootGraph g, IFile file) throws CoreException {
		// The editor is opened even when the save returned false.
		saveGraph(g, file);
		showGraphInEditor(file);
	}
	
	/**
	 * Opens an editor to edit the given graph.
	 *
	 * @param g the graph
	 */
	public static void showGraph(RootGraph g) throws CoreException {
		showGraphInEditor(g);
	}
	
	/**
	 * Opens an editor to edit the given graph.
	 *
	 * @param g the graph
	 */
	public static void showGraphInEditor(RootGraph g) throws CoreException {
		// The editor works on an in-memory storage input; no workspace file is written.
		GraphStorageEditorInput input = new GraphStorageEditorInput(g);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
    .openEditor(input, "de.g222.plugin.editors.G222Editor");
	}
	
	/**
	 * Opens the view to edit the given graph.
	 *
	 * @param g the graph
	 */
	public static void showGraphInView(RootGraph g) throws CoreException {
		// The view registered under this id is assumed to be a G222View.
		G222View view = (G222View)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
        .showView("de.g222.plugin.views.G222View");
		view.showGraph(g);
	}

	/**
	 * Collects all ScriptFactories in the extension point
	 * @return the combined script factory
	 */
	protected GScriptFactory collectAllScriptFactories() {
		// Each contributed factory class is printed to standard output.
		System.out.println("script-factories:");
		GScriptFactory result = new GScriptFactory();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(PLUGIN_ID, SCRIPT_FACTORY_POINT);
		for (int i = 0; i < elements.length; i++) {
			System.out.println(elements[i].getAttribute("class"));
			try {
				// Each contribution is instantiated on its own; a failing one is logged as a
				// warning and skipped, the others are still added in registry order.
				result.add((ScriptFactory) elements[i].createExecutableExtension("class"));
			} catch (Exception e) {
				IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, -1, "Error instantiating ScriptFactory", e);
				getDefault().getLog().log(status);
			}
		}
		return result;
	}
	
	/**
	 * Collects all ScriptIncludes in the extension point
	 * @return the script environment factory
	 */
	protected ScriptEnvironmentFactory collectAllScriptIncludes() {
		System.out.println("script-includes:");
		ScriptEnvironmentFactory result = new GScriptEnvironmentFactory();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(PLUGIN_ID, SCRIPT_ENVIRONMENT_POINT);
		for (int i = 0; i < elements.length; i++) {
			String scriptClass = elements[i].getAttribute("class");
			System.out.println(scriptClass + " - " + elements[i].getAttribute("resource"));
			try {
				// The resource path is resolved inside the contributing bundle, not this plug-in.
				// A missing "resource" attribute makes the Path constructor throw, which is logged
				// as a warning.
				IPath path = new Path(elements[i].getAttribute("resource"));
				Bundle bundle = Platform.getBundle(elements[i].getDeclaringExtension().getContributor().getName());
				URL url = FileLocator.find(bundle, path, null);
				// An unresolvable resource is skipped with a warning; the remaining includes are
				// still added.
				if (url == null) {
					IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, -1, "Resource not found", new IOException());
					getDefault().getLog().log(status);
				} else {
					result.addURL(scriptClass, url);
				}
			} catch (Exception e) {
				IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, -1, "Error finding Resource", e);
				getDefault().getLog().log(status);
			}
		}
		return result;
	}
	
	/**
	 * Returns the active workbench page.
	 * @return the active page of the active workbench window
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		return getActiveWorkbenchWindow().getActivePage();
	}
	
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// getDefault() is null after stop(). A null active window usually means the call is not on
		// the UI thread.
		IWorkbenchWindow win = getDefault().getWorkbench().getActiveWorkbenchWindow();
		if (win == null) {
			throw new SWTException("Invalid thread access: active workbench window is null");
		}
		return win;
	}
	
	public static Shell getActiveWorkbenchShell() {
		return getActiveWorkbenchWindow().getShell();
	}
	
	/**
	 * Moves the given editor to an Eclipse marker.
	 */
	public static void gotoMarker(IEditorPart editor, IMarker marker) {
		// Editors without IGotoMarker support are logged and left unchanged.
		IGotoMarker gotoMarker = editor.getAdapter(IGotoMarker.class);
		if (gotoMarker == null) {
			IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, "Editor " + editor + " does not support goto.", null);
			getDefault().getLog().log(status);
			return;
		}
		gotoMarker.gotoMarker(marker);
	}
	
	/**
	 * Attempts to jump to the given file and the given linenumber. Sets a marker at the line
	 * and goes to the marker.
	 *
	 * @param file the file to jump to
	 * @param lineNumber the number of the line to jump to
	 *
	 */
	public static void jumpToCode(IFile file, int lineNumber){
		if (file == null || !file.exists()) {
			String message = file == null ? "File not found."
					: "File " + file.getName() + " in Container " + file.getProject().getName() + " not found.";
			IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, message, new IOException());
			G222Plugin.getDefault().getLog().log(status);
			return;
		}

		try {
			// Each call creates a new text marker on the file; none is deleted here.
			IMarker marker = file.createMarker(IMarker.TEXT);
			// The marker line number is 1-based.
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);

			IEditorDescriptor ied = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
			// A file type with no editor of its own opens in the text editor.
			if (ied == null) {
				ied = PlatformUI.getWorkbench().getEditorRegistry().findEditor(EditorsUI.DEFAULT_TEXT_EDITOR_ID);
			}
			// Markers only work in internal editors; external ones are logged and skipped.
			if (ied.isInternal()) {
				IWorkbenchWindow window = getActiveWorkbenchWindow();
				IEditorPart editor = window.getActivePage().openEditor(new FileEditorInput(file), ied.getId());
				IGotoMarker gotoMarker = editor.getAdapter(IGotoMarker.class);
				// Without goto support the editor stays open at its default position.
				if (gotoMarker == null)
					return;
				gotoMarker.gotoMarker(marker);

			} else {
				IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, "Cannot use markers in external editors",
						new NullPointerException());
				G222Plugin.getDefault().getLog().log(status);
				return;
			}
		} catch (CoreException e) {
			IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, "Error while going to marker", e);
			G222Plugin.getDefault().getLog().log(status);
		}
	}

	/**
	 * Looks up the file in the given folder and jumps to the given line in it.
	 *
	 * @param containerName the name of the folder containing the file
	 * @param fileName the name of the file to jump to
	 * @param lineNumber the number of the line to jump to
	 *
	 */
	public static void jumpToCode( String containerName, String fileName,
			int lineNumber) {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(containerName));
		// All three failures are logged and return without throwing, unlike saveGraph with a
		// container name.
		if (resource == null || !resource.exists() || !(resource instanceof IContainer)) {
			String message = "Container \"" + containerName + "\" does not exist.";
			IStatus status = new Status(IStatus.CANCEL, PLUGIN_ID, -1, message, new NullPointerException());
			G222Plugin.getDefault().getLog().log(status);
			return;
		}

		IContainer container = (IContainer) resource;
		IFile file = container.getFile(new Path(fileName));

		jumpToCode(file, lineNumber);
	}
	
	/**
	 * Returns a String containing the content of the given file.
	 * @param f the file to read
	 * @throws IOException if the file cannot be read
	 */
	public static String fileToString(File f) throws IOException {
		FileInputStream file = new FileInputStream(f);
		
		byte[] b = new byte[file.available()];
		file.read(b);
		file.close();
		// Bytes are decoded with the platform default charset.
		return new String(b);
	}
	
	public static String streamToString(InputStream in) throws IOException {
		
		// The given stream is closed here, also when reading fails; callers must not reuse it.
		try (in) {
			byte[] b = in.readAllBytes();
			return new String(b);
		}
	}
	
	public static String loadStringFromPluginFile(String pluginId, String path) {
		IPath ipath = new Path(path);
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			return null;
		}
		URL url = FileLocator.find(bundle, ipath, null);
		if (url == null) {
			return null;
		}
		try {
			return streamToString(url.openStream());
		} catch (IOException e) {
			// Null means a missing bundle, a missing resource or a read error alike.
			return null;
		}
	}
	
	/**
	 * The cast to A is unchecked, so a contribution of the wrong class is not rejected here; it
	 * shows up as a ClassCastException where the caller uses the element.
	 */
	public static <A> List<A> getAllExecutableExtensions(Class<A> clazz, String extensionPoint) {
		List<A> list = new LinkedList<A>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// An unknown extension point yields an empty list.
		IExtensionPoint point = registry.getExtensionPoint(PLUGIN_ID, extensionPoint);
		if (point == null) {
			return list;
		}
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				try {
					@SuppressWarnings("unchecked")
					A element = (A) elements[j].createExecutableExtension("class");
					if (element != null) {
						list.add(element);
					}
				} catch (Exception e) {
					IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, -1, "Error instantiating objects of extensin point " + extensionPoint, e);
					getDefault().getLog().log(status);
				}
			}
		}
		
		return list;
	}

}
