/*
 * Supplies the menu and toolbar of a multi-page editor with graph view pages and text source
 * pages. The graph actions are built once around this contributor and read the active page through
 * getActiveEditorPart when they run. Each page switch enables them only for a view page, refills
 * both filter submenus from that view, and moves a text page's global action handlers onto the
 * shared action bars.
 */
package de.g222.plugin.editors;

import de.g222.plugin.G222Plugin;
import de.g222.plugin.actions.ExportToPNGAction;
import de.g222.plugin.actions.ExportToSVGAction;
import de.g222.plugin.actions.LayoutGraphAction;
import de.g222.plugin.actions.ZoomInAction;
import de.g222.plugin.actions.ZoomOutAction;
import de.g222.plugin.actions.ZoomToFitAction;
import de.postfuse.core.GView;
import de.postfuse.ui.filter.Filter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class G222EditorContributor extends MultiPageEditorActionBarContributor {

	/**
	 * Last page passed to setActivePage; the graph actions look it up on each run.
	 */
	private IEditorPart activeEditorPart;

	/**
	 * Both filter submenus stay null until contributeToMenu creates them; until then the rebuild
	 * methods do nothing.
	 */
	private IMenuManager postLayoutFilterMenu;
	private IMenuManager preLayoutFilterMenu;
	private Action exportToSVG;
	private Action exportToPNG;
	private Action zoomToFitAction;
	private Action zoomIn;
	private Action zoomOut;
	private Action layoutGraphAction;
	
	/**
	 * Text editor contributor on its own sub action bars, switched on only while a text page is
	 * active.
	 */
	private TextEditorActionContributor fSourceContributor;
	private SubActionBars fSourceActionBars;

	public G222EditorContributor() {
		super();
		createActions();
		fSourceContributor = createSourceContributor();
	}

	protected IAction getAction(ITextEditor editor, String actionId) {
		return editor == null ? null : editor.getAction(actionId);
	}
	
	protected void createPostLayoutFilterMenu (final GView view) {
		if(postLayoutFilterMenu == null) return;
		// Items from a previous view are dropped so the menu lists only the current view's
		// filters.
		postLayoutFilterMenu.removeAll();
		List<Filter> list = view.getPostLayoutFilterList();
		for(final Filter f : list) {
			postLayoutFilterMenu.add(new Action(f.getName()) {
				// Sets the filter as the view's predicate and repaints, without laying the graph
				// out again.
				public void run() {
					view.setPredicate(f);
					view.getVisualization().repaint();
				}
			});
		}
	}
		
	protected void createPreLayoutFilterMenu (final G222ViewEditorPart viewPart) {
		if(preLayoutFilterMenu == null) return;
		preLayoutFilterMenu.removeAll();	
		List<Filter> list = viewPart.getView().getPreLayoutFilterList();

		for(final Filter f : list) {
			preLayoutFilterMenu.add(new Action(f.getName()) {
				// A pre-layout filter changes the root graph, so the whole view is rebuilt instead
				// of just repainted.
				public void run() {
					viewPart.getView().getRootGraph().setPreLayoutFilter(f);
					viewPart.rebuildView();
				}
			});
		}
		
	}

	public void setActivePage(IEditorPart part) {
		IActionBars bars = getActionBars();
		IStatusLineManager status = bars.getStatusLineManager();
		// Status messages are cleared on every call, even when the page has not changed.
		status.setMessage(null);
		status.setErrorMessage(null);
		
		if(activeEditorPart == part) return;
		activeEditorPart = part;
		
		// enable/disable the graph actions for the View Editor
		boolean viewActive = (part instanceof G222ViewEditorPart);
		exportToSVG.setEnabled(viewActive);
		exportToPNG.setEnabled(viewActive);
		zoomToFitAction.setEnabled(viewActive);
		layoutGraphAction.setEnabled(viewActive);
		zoomIn.setEnabled(viewActive);
		zoomOut.setEnabled(viewActive);
		
		// Filter menus follow the newly active view; on other pages they keep the last view's
		// items.
		if(viewActive) {
			G222ViewEditorPart viewPart = (G222ViewEditorPart) part;
			createPostLayoutFilterMenu(viewPart.getView());
			createPreLayoutFilterMenu(viewPart);
		}
		
		boolean isSourcePage = (part instanceof ITextEditor);
		
		// Every page, not only text pages, is passed on, so the text contributor tracks the active
		// editor.
		fSourceContributor.setActiveEditor(part);
		
		setSourceActionBarsActive(isSourcePage);
	}
	
	protected void setSourceActionBarsActive(boolean isSourcePage) {
		IActionBars rootBars= getActionBars();
		// Handlers of the previous page are cleared first, so a view page ends up with none.
		rootBars.clearGlobalActionHandlers();
		rootBars.updateActionBars();

		if (isSourcePage) {
			fSourceActionBars.activate();
			// Copies each global handler of the text page onto the shared bars so workbench
			// commands reach the text editor.
			Map handlers= fSourceActionBars.getGlobalActionHandlers();
			if (handlers != null) {
				Set keys= handlers.keySet();
				Iterator iter= keys.iterator();
				while (iter.hasNext()) {
					String id= (String) iter.next();
					rootBars.setGlobalActionHandler(id, (IAction) handlers.get(id));
				}
			}
		} else {
			fSourceActionBars.deactivate();
		}
		
		rootBars.updateActionBars();
	}

	
	/*
	 * Initialize all actions that will be contributed to the menu and toolbar
	 */
	private void createActions() {
		
		exportToSVG = new ExportToSVGAction(this);
		
		exportToPNG = new ExportToPNGAction(this);
		
		zoomToFitAction = new ZoomToFitAction(this);

		layoutGraphAction = new LayoutGraphAction(this);

		zoomIn = new ZoomInAction(this);
		zoomOut = new ZoomOutAction(this);
		
	}
	
	protected List<Action> collectAllExamples() {
	// Actions gathered from the example extension point, added to the G222 menu.
	List<Action> actions = G222Plugin.getAllExecutableExtensions(Action.class, G222Plugin.EXAMPLE_ACTION_POINT);
	
	System.out.println(actions);
	
	return actions;
		
	}

	public void contributeToMenu(IMenuManager manager) {
		
		IMenuManager menu = new MenuManager("&G222");
		// The G222 menu goes at the front of the host menu's additions group.
		manager.prependToGroup("additions", menu);
		
		menu.add(zoomToFitAction);		
		menu.add(layoutGraphAction);		
		menu.add(zoomIn);		
		menu.add(zoomOut);		
		
		menu.add(exportToSVG);
		menu.add(exportToPNG);

		for (Action example : collectAllExamples()) {
			menu.add(example);
		}

		// The filter submenus are created on the first call only and are refilled later by
		// setActivePage.
		if (preLayoutFilterMenu == null) {
			preLayoutFilterMenu = new MenuManager("&Pre-Layout-Filter");
			menu.add(preLayoutFilterMenu);
		}
		
		if (postLayoutFilterMenu == null) {
			postLayoutFilterMenu = new MenuManager("&Post-Layout-Filter");
			menu.add(postLayoutFilterMenu);
		}
		
	}
	
	public void contributeToToolBar(IToolBarManager manager) {
		manager.add(zoomToFitAction);
		manager.add(layoutGraphAction);
		manager.add(zoomIn);
		manager.add(zoomOut);
		manager.add(exportToSVG);
		manager.add(exportToPNG);
	}

	
	public IEditorPart getActiveEditorPart() {
		return activeEditorPart;
	}
	
	@Override
	public void init(IActionBars bars) {
		super.init(bars);
		// The sub action bars wrap the shared bars and exist only after init, so setActivePage
		// must not run earlier.
		fSourceActionBars = new SubActionBars(bars);
		fSourceContributor.init(fSourceActionBars);
	}

	protected TextEditorActionContributor createSourceContributor() {
		return new TextEditorActionContributor();
	}
	
}
