/*
 * Replacement of the graph library de.postfuse, which no registry serves: only what the
 * plug-in calls, handing the work on to prefuse.
 */
package de.postfuse.core;

import de.postfuse.ui.ScriptEnvironment;

public class GScriptEnvironment implements ScriptEnvironment {

}
