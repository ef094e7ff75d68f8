/*
 * Exercises the plug-in's static API against a workspace project named api: extension loading and
 * the warnings it logs, saving graphs as GraphML, showing graphs in editors and the view, jumping
 * to lines in files, and reading text. Each test starts with all editors closed and the project
 * created and opened. Most tests use loadedGraph, which parses the four-node, two-edge sample into
 * a fresh graph. Failures that the API reports by logging are caught through Workbench.logged and
 * then filtered by severity with messages.
 */
package de.g222.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.g222.plugin.editors.G222Editor;
import de.g222.plugin.editors.GraphStorageEditorInput;
import de.postfuse.core.GRootGraph;
import de.postfuse.ui.RootGraph;
import de.postfuse.ui.ScriptFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleWiring;

public class G222PluginTest {

	/**
	 * Contributed to the scriptFactory extension point by a test.
	 */
	public static class CountingFactory implements ScriptFactory {
		/**
		 * Static, so it keeps counting across tests; readers compare it with a value taken
		 * beforehand rather than with a fixed number.
		 */
		static int made;

		public CountingFactory() {
			made++;
		}
	}

	private IProject project;

	/**
	 * closeAllEditors(false) discards unsaved changes without a prompt, so a dirty editor left by
	 * an earlier test cannot block this one.
	 */
	@BeforeEach
	public void closeEditors() throws Exception {
		Workbench.page().closeAllEditors(false);
		project = Workbench.project("api");
	}

	/**
	 * Keeps, in logged order, the messages of statuses whose severity equals the given one
	 * exactly; statuses of any other severity are dropped.
	 */
	private static List<String> messages(List<IStatus> statuses, int severity) {
		List<String> messages = new ArrayList<String>();
		for (IStatus status : statuses) {
			if (status.getSeverity() == severity) {
				messages.add(status.getMessage());
			}
		}
		return messages;
	}

	/**
	 * Rewrites sample.graphml from Workbench.GRAPH on every call, so each graph starts from the
	 * same four named nodes and two edges.
	 */
	private RootGraph loadedGraph() throws Exception {
		GRootGraph graph = (GRootGraph) G222Plugin.createGraph();
		graph.loadGraph(Workbench.file(project, "sample.graphml", Workbench.GRAPH), null);
		return graph;
	}

	@Test
	public void failingScriptContributionsAreWarningsAndTheOthersLoad() throws Exception {
		// Contributes one factory class that cannot be found and one that can, plus three
		// includes: one whose resource does not exist, one with no resource attribute, and one
		// naming plugin.xml.
		Workbench.contribute("<extension point=\"de.g222.plugin.scriptFactory\">"
				+ "<factory class=\"no.such.Factory\"/><factory class=\"" + CountingFactory.class.getName() + "\"/></extension>"
				+ "<extension point=\"de.g222.plugin.scriptEnvironment\">"
				+ "<include class=\"js\" resource=\"missing.js\"/><include class=\"js\"/>"
				+ "<include class=\"js\" resource=\"plugin.xml\"/></extension>");
		// Read before collecting, since the static count may already hold instances made by
		// earlier loads.
		int made = CountingFactory.made;
		// Both collections run inside logged, so every warning they report is captured.
		List<IStatus> statuses = Workbench.logged(() -> {
			G222Plugin.getDefault().collectAllScriptFactories();
			G222Plugin.getDefault().collectAllScriptIncludes();
		});
		// Exactly one new instance is made: the failing entry does not stop the good factory from
		// being built, and collecting the includes builds none.
		assertEquals(made + 1, CountingFactory.made);
		// Exactly three warnings, in this order: the unknown factory class gives the first, and
		// two of the three includes give the others, so loading goes on past each failure.
		assertEquals(List.of("Error instantiating ScriptFactory", "Resource not found", "Error finding Resource"),
				messages(statuses, IStatus.WARNING));
		// other plug-ins see the factory type and the API
		List<Object> exported = Platform.getBundle(G222Plugin.PLUGIN_ID).adapt(BundleWiring.class)
				.getCapabilities(PackageNamespace.PACKAGE_NAMESPACE).stream()
				.map(capability -> capability.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE)).toList();
		// Each package capability of the bundle's wiring carries its package name under the
		// namespace key, so both packages must appear in that list.
		assertTrue(exported.containsAll(List.of(ScriptFactory.class.getPackageName(), G222Plugin.class.getPackageName())));
	}

	@Test
	public void saveGraphWritesGraphMLThatLoadsBack() throws Exception {
		RootGraph graph = loadedGraph();
		// Called with a project name and a file name, saveGraph returns the workspace file it
		// wrote.
		IFile copy = G222Plugin.saveGraph(graph, "api", "copy.graphml");
		assertEquals(project.getFile("copy.graphml"), copy);
		GRootGraph loaded = new GRootGraph();
		loaded.loadGraph(copy, null);
		// The round trip keeps the node names in their order as well as the edges counted next.
		assertEquals(Workbench.nodeNames(((GRootGraph) graph).getView()), Workbench.nodeNames(loaded.getView()));
		assertEquals(2, loaded.getView().getVisualization().getGroup("graph.edges").getTupleCount());

		// An unknown project gives null and a CANCEL status that names the file and the container,
		// rather than an exception.
		List<IStatus> statuses = Workbench.logged(() -> assertNull(G222Plugin.saveGraph(graph, "nope", "x.graphml")));
		assertEquals(List.of("File x.graphml in Container nope not found."), messages(statuses, IStatus.CANCEL));
		// A file's path given where the container goes throws IOException instead of logging.
		assertThrows(IOException.class, () -> G222Plugin.saveGraph(graph, "api/copy.graphml", "x.graphml"));
		// a write that fails is no success
		assertFalse(G222Plugin.saveGraph(graph, project.getFile("missing/x.graphml")));
	}

	@Test
	public void graphsShowInEditorsAndTheView() throws Exception {
		RootGraph graph = loadedGraph();
		IFile file = project.getFile("shown.graphml");
		// The test expects showGraphInEditor to write the graph to the given file, which must then
		// exist, and to open an editor titled with the file name.
		G222Plugin.showGraphInEditor(graph, file);
		assertTrue(file.exists());
		assertEquals("shown.graphml", Workbench.page().getActiveEditor().getTitle());

		// A graph with no file opens on a GraphStorageEditorInput named untitled, and its source
		// page is read-only.
		G222Plugin.showGraph(G222Plugin.createGraph());
		G222Editor editor = (G222Editor) Workbench.page().getActiveEditor();
		assertTrue(editor.getEditorInput() instanceof GraphStorageEditorInput);
		assertEquals("untitled", editor.getPartName());
		// findEditors returns the pages in page order, so index 1 is the source page.
		assertFalse(((ITextEditor) editor.findEditors(editor.getEditorInput())[1]).isEditable());
		// For a graph loaded from sample.graphml, the test expects an editor titled with that file
		// name.
		G222Plugin.showGraph(graph);
		assertEquals("sample.graphml", Workbench.page().getActiveEditor().getTitle());

		RootGraph inView = loadedGraph();
		G222Plugin.showGraphInView(inView);
		// showGraphInView must make the G222 view the active part.
		assertSame(Workbench.page().findView("de.g222.plugin.views.G222View"), Workbench.page().getActivePart());
		// A parent shows that the graph's view component was placed into the view.
		assertTrue(((GRootGraph) inView).getView().getParent() != null);
	}

	@Test
	public void jumpToCodeOpensTheFileAtTheLine() throws Exception {
		IFile code = Workbench.file(project, "code.txt", "one\ntwo\nthree\nfour\n");
		G222Plugin.jumpToCode("api", "code.txt", 3);
		ITextEditor editor = (ITextEditor) Workbench.page().getActiveEditor();
		assertEquals(2, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
		assertEquals(1, code.findMarkers(IMarker.TEXT, false, 0).length);
		// a file type with no editor of its own opens in the text editor
		Workbench.file(project, "code.unknown", "one\ntwo\n");
		G222Plugin.jumpToCode("api", "code.unknown", 2);
		assertEquals(1, ((ITextSelection) ((ITextEditor) Workbench.page().getActiveEditor()).getSelectionProvider().getSelection()).getStartLine());

		IMarker marker = code.createMarker(IMarker.TEXT);
		marker.setAttribute(IMarker.LINE_NUMBER, 4);
		G222Plugin.gotoMarker(editor, marker);
		assertEquals(3, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());

		List<IStatus> statuses = Workbench.logged(() -> {
			G222Plugin.jumpToCode("api", "nope.txt", 1);
			G222Plugin.jumpToCode("nope", "code.txt", 1);
			// A graph editor cannot go to a marker, so this call logs the third CANCEL status
			// checked below.
			G222Plugin.gotoMarker(G222Plugin.showGraphInEditor(Workbench.file(project, "sample.graphml", Workbench.GRAPH)), marker);
		});
		// subList(0, 2) takes the missing-file and missing-project errors in the order the calls
		// were made.
		assertEquals(List.of("File nope.txt in Container api not found.", "Container \"nope\" does not exist."),
				messages(statuses, IStatus.CANCEL).subList(0, 2));
		assertTrue(messages(statuses, IStatus.CANCEL).get(2).endsWith("does not support goto."));
	}

	@Test
	public void textIsReadFromFilesStreamsAndPlugins() throws Exception {
		IFile file = Workbench.file(project, "text.txt", "some text");
		// fileToString takes a java.io.File, and the resource's workspace location gives that file
		// on disk.
		assertEquals("some text", G222Plugin.fileToString(file.getLocation().toFile()));
		assertEquals("some text", G222Plugin.streamToString(file.getContents()));
		// a stream that has more than it says is available
		assertEquals("some text", G222Plugin.streamToString(new SequenceInputStream(
				new ByteArrayInputStream("some ".getBytes()), new ByteArrayInputStream("text".getBytes()))));
		// The expected text is the bundle's plugin.xml read directly, so loadStringFromPluginFile
		// must return the whole file unchanged.
		URL pluginXml = FileLocator.find(Platform.getBundle(G222Plugin.PLUGIN_ID), new Path("plugin.xml"), null);
		assertEquals(new String(pluginXml.openStream().readAllBytes()),
				G222Plugin.loadStringFromPluginFile(G222Plugin.PLUGIN_ID, "plugin.xml"));
		// An unknown bundle and a missing path both give null, not an exception.
		assertNull(G222Plugin.loadStringFromPluginFile("no.such.bundle", "plugin.xml"));
		assertNull(G222Plugin.loadStringFromPluginFile(G222Plugin.PLUGIN_ID, "no/such/file"));
		// An extension point that does not exist yields an empty collection, not null.
		assertTrue(G222Plugin.getAllExecutableExtensions(Action.class, "noSuchPoint").isEmpty());
	}
}
