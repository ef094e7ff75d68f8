package de.g222.plugin.actions;

import org.eclipse.jface.action.Action;

/**
 * Base of the graph actions that the editor's menu, toolbar and context menu show.
 */
public abstract class AbstractAction extends Action {

}
