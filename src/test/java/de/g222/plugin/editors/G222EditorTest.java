/*
 * Drives the graph editor end to end on sample.graphml in a project named editor. It covers page
 * setup, which actions are enabled on each page, zoom and layout, the filters, coloured source
 * text, saving from the source page, SVG and PNG export through the save dialog, the SVG viewer,
 * and menu entries from the exampleAction extension point. Each test rewrites the sample file and
 * deletes earlier exports; open() then shows it and waits for the view to get a width and for one
 * pass of the AWT event queue, so that the layout has run. Actions are found by their text in the
 * G222 menu and its submenus, the toolbar or the view's context menu.
 */
package de.g222.plugin.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.Workbench;
import de.g222.plugin.actions.ExportToPNGAction;
import de.g222.plugin.actions.ExportToSVGAction;
import de.g222.plugin.editors.xml.IXMLColorConstants;
import de.postfuse.core.GView;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.apache.batik.swing.JSVGCanvas;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import prefuse.visual.VisualItem;

public class G222EditorTest {

	/**
	 * Contributed to the exampleAction extension point by a test.
	 */
	public static class ExampleAction extends Action {
		/**
		 * Public with a no-argument constructor, as the extension registry needs to create it; its
		 * text is how the test finds it in the menu.
		 */
		public ExampleAction() {
			super("Example from a test");
		}
	}

	private IFile file;
	private G222Editor editor;
	private G222ViewEditorPart viewPage;
	private TextEditor sourcePage;
	private G222EditorContributor contributor;

	@BeforeEach
	public void openGraph() throws Exception {
		Workbench.page().closeAllEditors(false);
		IProject project = Workbench.project("editor");
		file = Workbench.file(project, "sample.graphml", Workbench.GRAPH);
		// Deleting a resource that does not exist has no effect, so this clears exports from an
		// earlier test without failing.
		project.getFile("sample.svg").delete(true, null);
		project.getFile("sample.png").delete(true, null);
	}

	private void open() throws Exception {
		editor = (G222Editor) G222Plugin.showGraphInEditor(file);
		// Both pages share the editor's input, so findEditors returns the view page and then the
		// source page.
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		assertEquals(2, pages.length);
		viewPage = (G222ViewEditorPart) pages[0];
		sourcePage = (TextEditor) pages[1];
		// The action tests query this contributor for the G222 menu and the toolbar.
		contributor = (G222EditorContributor) editor.getEditorSite().getActionBarContributor();
		Workbench.waitFor(() -> viewPage.getView().getWidth() > 0);
		// the view lays the graph out on the AWT thread once it has a size: wait for that
		boolean[] laidOut = new boolean[1];
		// The AWT queue runs events in order, so once this runnable has run, any layout queued
		// before it has run too.
		EventQueue.invokeLater(() -> laidOut[0] = true);
		Workbench.waitFor(() -> laidOut[0]);
	}

	/**
	 * Unwraps any SubContributionItem so that the instanceof checks see the real MenuManager or
	 * ActionContributionItem.
	 */
	private static List<IContributionItem> items(IContributionItem[] items) {
		List<IContributionItem> result = new ArrayList<IContributionItem>();
		for (IContributionItem item : items) {
			result.add(item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item);
		}
		return result;
	}

	/**
	 * Matches the menu text exactly, including the & mnemonic marker, and returns null when
	 * nothing matches.
	 */
	private MenuManager menu(IContributionItem[] items, String text) {
		for (IContributionItem item : items(items)) {
			if (item instanceof MenuManager && text.equals(((MenuManager) item).getMenuText())) {
				return (MenuManager) item;
			}
		}
		return null;
	}

	/**
	 * The first action whose text equals the given one, or null.
	 */
	private IAction action(IContributionItem[] items, String text) {
		for (IContributionItem item : items(items)) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		return null;
	}

	private MenuManager g222Menu() {
		return menu(contributor.getActionBars().getMenuManager().getItems(), "&G222");
	}

	private IAction g222Action(String text) {
		return action(g222Menu().getItems(), text);
	}

	/**
	 * Looks one level down: the named submenu of the G222 menu, then the action inside it.
	 */
	private IAction filter(String submenu, String name) {
		return action(menu(g222Menu().getItems(), submenu).getItems(), name);
	}

	/**
	 * Counts only items that pass the view's predicate and are visible, so items hidden by a
	 * filter are not counted.
	 */
	private int count(GView view, String group) {
		int n = 0;
		for (Iterator<?> it = view.getVisualization().items(group, view.getPredicate()); it.hasNext();) {
			if (((VisualItem) it.next()).isVisible()) n++;
		}
		return n;
	}

	/**
	 * Depth-first search of the AWT component tree for the first JSVGCanvas.
	 */
	private static JSVGCanvas canvas(Container container) {
		for (Component child : container.getComponents()) {
			JSVGCanvas found = child instanceof JSVGCanvas ? (JSVGCanvas) child
					: child instanceof Container ? canvas((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void graphFileOpensWithViewAndSourcePages() throws Exception {
		open();
		assertEquals("sample.graphml", editor.getPartName());
		GView view = viewPage.getView();
		// Four nodes and two edges, as in Workbench.GRAPH; the names come back in file order.
		assertEquals(4, count(view, "graph.nodes"));
		assertEquals(2, count(view, "graph.edges"));
		assertEquals(List.of("Alpha", "Beta", "Gamma", "Delta"), Workbench.nodeNames(view));
		assertTrue(sourcePage.getDocumentProvider().getDocument(sourcePage.getEditorInput()).get().contains("Gamma"));
		// The editor supplies an outline page through getAdapter.
		assertNotNull(editor.getAdapter(IContentOutlinePage.class));
	}

	@Test
	public void graphActionsAreEnabledOnlyOnTheViewPage() throws Exception {
		open();
		// While the view page is active, each of these actions must be enabled both in the G222
		// menu and on the toolbar.
		String[] texts = {"Zoom to Fit", "Layout Graph", "Zoom in", "Zoom out", "Export to SVG", "Export to PNG"};
		for (String text : texts) {
			// The action text is the assertion message, so a failure names the action.
			assertTrue(g222Action(text).isEnabled(), text);
			assertTrue(action(contributor.getActionBars().getToolBarManager().getItems(), text).isEnabled(), text);
		}
		// Switching to the source page must disable every one of them in the menu.
		editor.setActiveEditor(sourcePage);
		for (String text : texts) {
			assertFalse(g222Action(text).isEnabled(), text);
		}
		// run there all the same, an export that has found no view does nothing
		new ExportToSVGAction(contributor).run();
		new ExportToPNGAction(contributor).run();
	}

	@Test
	public void zoomAndLayoutChangeTheView() throws Exception {
		open();
		GView view = viewPage.getView();
		// Zooming in and then out must return to the same scale within 1e-9, so the two steps undo
		// each other.
		double scale = view.getScale();
		g222Action("Zoom in").run();
		assertTrue(view.getScale() > scale);
		g222Action("Zoom out").run();
		assertEquals(scale, view.getScale(), 1e-9);

		// the context menu's actions work on the same view
		MenuManager context = new MenuManager();
		viewPage.fillContextMenu(context);
		action(context.getItems(), "Zoom out").run();
		assertTrue(view.getScale() < scale);
		action(context.getItems(), "Layout Graph").run();
		// After the layout, each visible item's bounds, mapped through the view transform, lie
		// within the view's bounds.
		for (Iterator<?> it = view.getVisualization().visibleItems(); it.hasNext();) {
			VisualItem item = (VisualItem) it.next();
			assertTrue(view.getBounds().contains(view.getTransform().createTransformedShape(item.getBounds()).getBounds()));
		}
		view.zoomIn();
		g222Action("Zoom to Fit").run();
		assertNotEquals(scale * 1.25, view.getScale(), 1e-9);

		// a right click in the view shows the context menu
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		// The view page adapts to its SWT context Menu; the right press must make it visible, and
		// it is then hidden again.
		Menu menu = (Menu) viewPage.getAdapter(Menu.class);
		Workbench.waitFor(() -> menu.isVisible());
		menu.setVisible(false);
	}

	@Test
	public void sourcePageColoursQuotedValues() throws Exception {
		open();
		editor.setActiveEditor(sourcePage);
		StyledText text = (StyledText) sourcePage.getAdapter(Control.class);
		// One past the opening quote of the first "name" lands inside the quoted id value of the
		// key element.
		int offset = text.getText().indexOf("\"name\"") + 1;
		// The style is applied after the page is shown, so the test waits until a range exists at
		// that offset.
		Workbench.waitFor(() -> text.getStyleRangeAtOffset(offset) != null);
		assertEquals(IXMLColorConstants.STRING, text.getStyleRangeAtOffset(offset).foreground.getRGB());
	}

	@Test
	public void savingTheSourceShowsTheSavedGraph() throws Exception {
		open();
		GView view = viewPage.getView();
		editor.setActiveEditor(sourcePage);
		// Editing the source document makes the whole editor dirty; doSave then saves it and
		// reloads the view.
		sourcePage.getDocumentProvider().getDocument(sourcePage.getEditorInput()).set(Workbench.GRAPH.replace("Gamma", "Omega"));
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertTrue(view.getVisualization().items("graph.nodes").hasNext());
		// Skips Alpha and Beta, so the third node is the one renamed to Omega.
		Iterator<?> nodes = view.getVisualization().items("graph.nodes");
		nodes.next();
		nodes.next();
		assertEquals("Omega", ((VisualItem) nodes.next()).getString("name"));
	}

	@Test
	public void filterMenusHideAndDrop() throws Exception {
		open();
		GView view = viewPage.getView();
		// Post-layout filters only hide items: Nodes only hides both edges, while all four nodes
		// stay.
		filter("&Post-Layout-Filter", "Nodes only").run();
		assertEquals(0, count(view, "graph.edges"));
		assertEquals(4, count(view, "graph.nodes"));
		filter("&Post-Layout-Filter", "All").run();
		assertEquals(2, count(view, "graph.edges"));

		// The pre-layout Connected nodes filter drops Delta, which has no edge, and leaves three
		// nodes and both edges.
		filter("&Pre-Layout-Filter", "Connected nodes").run();
		assertEquals(3, count(view, "graph.nodes"));
		assertEquals(2, count(view, "graph.edges"));
		filter("&Pre-Layout-Filter", "All").run();
		assertEquals(4, count(view, "graph.nodes"));
	}

	@Test
	public void exportsWriteSvgAndPngThroughTheSaveAsDialog() throws Exception {
		open();
		IFile svg = file.getProject().getFile("sample.svg");
		IFile png = file.getProject().getFile("sample.png");
		// A one-element array lets the dialog callback pass the proposed file name back to the
		// test.
		String[] name = new String[1];
		// The answer is queued before run(), which blocks in the modal dialog until the timer
		// presses Cancel.
		Workbench.whenDialogOpens(shell -> Workbench.press(Workbench.find(shell, Button.class,
				b -> b.getText().equals("Cancel"))));
		g222Action("Export to SVG").run();
		// A cancelled dialog writes no file.
		assertFalse(svg.exists());

		// Reads the proposed name from the first text field ending in .svg, then accepts it with
		// the default button.
		Workbench.whenDialogOpens(shell -> {
			name[0] = Workbench.find(shell, Text.class, t -> t.getText().endsWith(".svg")).getText();
			Workbench.press(shell.getDefaultButton());
		});
		g222Action("Export to SVG").run();
		// The proposed name is the graph file's name with the svg extension.
		assertEquals("sample.svg", name[0]);
		// The node label Gamma must appear in the written SVG.
		assertTrue(new String(svg.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("Gamma"));

		Workbench.whenDialogOpens(shell -> Workbench.press(shell.getDefaultButton()));
		g222Action("Export to PNG").run();
		// A PNG file begins with byte 0x89 followed by the letter P.
		try (InputStream in = png.getContents()) {
			assertEquals(0x89, in.read());
			assertEquals('P', in.read());
		}

		// the SVG viewer opens the exported file
		IEditorPart viewer = Workbench.page().openEditor(new FileEditorInput(svg), "de.g222.plugin.editors.G222SVGViewer");
		assertTrue(viewer instanceof G222SVGViewer);
		// The canvas sits in an AWT frame, so the test scans every frame; the first canvas with a
		// loaded document decides, and its URL must end with the exported file's name.
		JSVGCanvas[] shown = new JSVGCanvas[1];
		Workbench.waitFor(() -> {
			for (Frame frame : Frame.getFrames()) {
				JSVGCanvas canvas = canvas(frame);
				if (canvas != null && canvas.getSVGDocument() != null) {
					shown[0] = canvas;
					return canvas.getSVGDocument().getURL().endsWith("/sample.svg");
				}
			}
			return false;
		});
		// a reload, as on every resize, adds no more focus listeners
		int listeners = shown[0].getFocusListeners().length;
		((G222SVGViewer) viewer).reload();
		// Equal counts before and after one reload show that the reload added no listener.
		assertEquals(listeners, shown[0].getFocusListeners().length);
	}

	@Test
	public void exampleActionsShowInTheG222Menu() throws Exception {
		// Contributed before open(), the action must appear among the G222 menu's items under its
		// own text.
		Workbench.contribute("<extension point=\"de.g222.plugin.exampleAction\"><action class=\""
				+ ExampleAction.class.getName() + "\"/></extension>");
		open();
		assertNotNull(g222Action("Example from a test"));
	}
}
